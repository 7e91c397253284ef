/*
 * Shows the ontology entries of one kind from an OntologyContentsManager as a list of their names,
 * sorted by the text after the first '#' without regard to case. The kind is "class",
 * "individual", "dataproperty" or "objectproperty". Construction has the manager's Pellet wrapper
 * classify its model and looks up owl:Thing and owl:Nothing in that model. The list is built on
 * the first request and cached, and every query method returns it regardless of its arguments.
 */
package nlk.code.oc;

import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;
import com.hp.hpl.jena.vocabulary.OWL;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JList;

import nlk.code.lint.LintPellet;

public class JListOntologyContents implements OntologyContents {
  /**
   * Classification runs for each instance built, so it has finished before the list is first
   * requested.
   */
  public JListOntologyContents(String qn, String type, OntologyContentsManager myOntologyContentsManager) {
      _myOntologyContentsManager = myOntologyContentsManager;
    _qn = qn;
    _type = type;
    myLintPellet = myOntologyContentsManager.getLintPellet();
    myPelletModel = myLintPellet.getPelletModel();
  	myLintPellet.classifyModel();
  	owlThing = myPelletModel.getOntClass(OWL.Thing.getURI());
  	owlNothing = myPelletModel.getOntClass(OWL.Nothing.getURI());
  }
  
  

  /**
   * Lazy build: later calls return the cached list. A type other than the four handled leaves
   * _list null, so each call retries and returns null.
   */
  public JComponent getOntologyContents() {
    if ((null != _list)) return _list;
    if (_type.equals("class")){
        _list = new JList(sortExtendedIterator(_myOntologyContentsManager.getAllClasses()));
    }else if(_type.equals("individual")){
        _list = new JList(sortExtendedIterator(_myOntologyContentsManager.getAllInstances()));
    }else if(_type.equals("dataproperty")){
        _list = new JList(sortExtendedIterator(_myOntologyContentsManager.getDatatypeProperties()));
    }else if(_type.equals("objectproperty")){
        _list = new JList(sortExtendedIterator(_myOntologyContentsManager.getObjectProperties()));
    }
    return _list;
  }
  
  /**
   * The concept name and superclasses are ignored; the cached list is returned.
   */
  public JComponent getExistingOntologyInformationForClass(String conceptName,
					       Set conceptSuperclasses){
	  return getOntologyContents();
  }

  public JComponent getExistingOntologyInformationForInstance(String conceptName,
			                                      Set conceptTypes,
						              HashMap propertiesValues){
	  return getOntologyContents();
  }
      
  public JComponent getExistingOntologyInformationForProperty(String conceptName,
						      Set conceptSuperProperties,
						      String propertyDomain,
						      String propertyRange,
						      String myContext){
	  return getOntologyContents();
  }
      
  
  public JComponent getPossibleOntologyContentsForClass(String conceptName,
					        Set conceptSuperclasses){
	  return getOntologyContents();
  }

  public JComponent getPossibleOntologyContentsForInstance(String conceptName,
				                       Set conceptTypes,
						       HashMap propertiesValues){
	  return getOntologyContents();
  }
  
  public JComponent getPossibleOntologyContentsForProperty(String conceptName,
					           Set conceptSuperProperties,
						   String propertyDomain,
						   String propertyRange,
						   String myContext){
	  return getOntologyContents();
  }
  
  
  private void makeComponent(){
  }
  /**
   * Consumes the iterator and collects each element's toString form; a null iterator gives null
   * rather than an empty Vector.
   */
  private Vector sortExtendedIterator (ExtendedIterator eiToBeSorted){
      if (eiToBeSorted != null) {
          Vector v = new Vector();
          while (eiToBeSorted.hasNext()){
              Object o = eiToBeSorted.next();
              v.add(o.toString());
          }
          Collections.sort(v, new StripPrefixComparator());
          return v;
      }
      else return null;
  }
  
  /**
   * Strips the prefix when comparing two items
   */
  public class StripPrefixComparator implements Comparator {
      /*Want to remove the first '#' and everything up to that 
       * position for comparison reasons
       */
      public String removePrefix(String s) {
          // Only the first '#' counts, so in "a#b#c" the compared text is "b#c"; a string without
          // '#' is compared whole.
          int hashPos = s.indexOf("#");
          if (hashPos < 0)
              return s;
          else return s.substring(hashPos+1);
      }
      
      /**
       * Both sides are lowercased first, so "base#Dog" and "other#dog" compare equal and keep the
       * order the stable sort found them in.
       */
      public int compare(Object o1, Object o2) {
          String s1 = removePrefix((String)o1);
          String s2 = removePrefix((String)o2);
          String s1low = s1.toLowerCase();
          String s2low = s2.toLowerCase();
         return  s1low.compareTo(s2low);
      }
  }
  protected String _qn;
  /**
   * Cache for getOntologyContents; null until the first successful build.
   */
  protected JList _list;
  protected String _type;
  protected OntModel myPelletModel;
  protected LintPellet myLintPellet;
  protected Set unsetConcepts;
  protected OntologyContentsManager _myOntologyContentsManager;
  OntClass owlThing;
  OntClass owlNothing;
}
