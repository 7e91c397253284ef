/*
 * Shows the ontology entries of one kind from an OntologyContentsManager as a combo box of their
 * names, sorted by local name without regard to case. The kind is "class", "individual",
 * "dataproperty" or "objectproperty". Construction has the manager's Pellet wrapper classify its
 * model and looks up owl:Thing and owl:Nothing in that model. The box is built on first request
 * and cached, and all six query methods return that same box whatever arguments they get.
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

import javax.swing.JComboBox;
import javax.swing.JComponent;

import nlk.code.lint.LintPellet;

public class JComboOntologyContents implements OntologyContents {
  /**
   * Classification runs here, once for every instance built, before any contents are requested.
   */
  public JComboOntologyContents(String qn, String type, OntologyContentsManager myOntologyContentsManager) {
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
   * The first call builds the box and later calls return it; a type string other than the four
   * handled leaves _box null, so each call tries again and returns null.
   */
  public JComponent getOntologyContents() {
    if ((null != _box)) return _box;
    if (_type.equals("class")){
        _box = new JComboBox(sortExtendedIterator(_myOntologyContentsManager.getAllClasses()));
    }else if(_type.equals("individual")){
        _box = new JComboBox(sortExtendedIterator(_myOntologyContentsManager.getAllInstances()));
    }else if(_type.equals("dataproperty")){
        _box = new JComboBox(sortExtendedIterator(_myOntologyContentsManager.getDatatypeProperties()));
    }else if(_type.equals("objectproperty")){
        _box = new JComboBox(sortExtendedIterator(_myOntologyContentsManager.getObjectProperties()));
    }
    return _box;
  }
  
  /**
   * The concept name and superclasses are not consulted; the result is the cached box.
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
   * Turns each element into its toString form, consuming the iterator; a null iterator yields null
   * instead of an empty Vector.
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
   * Compares the text after the first '#', lowercased: "base#dog" against "other#Cat" compares
   * "dog" with "cat", so Cat sorts first. Names that differ only by prefix or case compare equal
   * and keep their iterator order, since Collections.sort is stable.
   */
  public class StripPrefixComparator implements Comparator {
      /*Want to remove the first '#' and everything up to that 
       * position for comparison reasons
       */
      public String removePrefix(String s) {
          int hashPos = s.indexOf("#");
          if (hashPos < 0)
              return s;
          else return s.substring(hashPos+1);
      }
      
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
  protected JComboBox _box;
  protected String _type;
  protected OntModel myPelletModel;
  protected LintPellet myLintPellet;
  protected Set unsetConcepts;
  protected OntologyContentsManager _myOntologyContentsManager;
  OntClass owlThing;
  OntClass owlNothing;
}
