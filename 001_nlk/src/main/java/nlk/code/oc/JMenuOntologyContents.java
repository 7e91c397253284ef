/*
 * Builds a menu titled with the qualified name that holds three submenus, Classes, Individuals and
 * Properties, each added with no items. While building it, getOntologyContents walks all classes
 * from the manager and prints each one to standard output. All other query methods return null.
 */
package nlk.code.oc;

import com.hp.hpl.jena.util.iterator.ExtendedIterator;

import java.util.HashMap;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JMenu;

public class JMenuOntologyContents implements OntologyContents {
  public JMenuOntologyContents(String qn, OntologyContentsManager myOntologyContentsManager) {
   _qn = qn;
     _myOntologyContentsManager = myOntologyContentsManager;
  }  

  /**
   * Builds a new menu tree on every call; nothing is cached between calls.
   */
  public JComponent getOntologyContents() {
      JMenu rootMenu = new JMenu(_qn);
      JMenu classMenu = new JMenu("Classes");
      JMenu instMenu = new JMenu("Individuals");
      JMenu propMenu = new JMenu("Properties");
      // The class iterator is read to the end and each entry is only printed, so the submenus take
      // no part in this loop.
      ExtendedIterator ei = _myOntologyContentsManager.getAllClasses();
      while (ei.hasNext()){
          Object o = ei.next();
          System.out.println("Working on object "+o.toString());
      }
      rootMenu.add(classMenu);
      rootMenu.add(instMenu);
      rootMenu.add(propMenu);
      return rootMenu;
  }

  /**
   * Returns null for any arguments, so callers must handle a null component.
   */
  public JComponent getExistingOntologyInformationForClass(String conceptName,
						    Set conceptSuperclasses) {
     return null;
  }

   public JComponent getExistingOntologyInformationForInstance(String conceptName,
			                                      Set conceptTypes,
						              HashMap propertiesValues) {
      return null;
   }

   public JComponent getExistingOntologyInformationForProperty(String conceptName,
						      Set conceptSuperProperties,
						      String propertyDomain,
						      String propertyRange,
						      String myContext) {
      return null;
    }

   public JComponent getPossibleOntologyContentsForClass(String conceptName,
					     Set conceptSuperclasses) {
      return null;
   } 

    public JComponent getPossibleOntologyContentsForInstance(String conceptName,
			                                   Set conceptTypes,
						           HashMap propertiesValues) {
      return null;
    } 

    public JComponent getPossibleOntologyContentsForProperty(String conceptName,
					         Set conceptSuperProperties,
					         String propertyDomain,
					         String propertyRange,
					         String myContext) {
      return null;
    } 

  String _qn;
  protected OntologyContentsManager _myOntologyContentsManager;
}
