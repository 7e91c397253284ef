/*
 * Holds a qualified name and an OntologyContentsManager, and every query method,
 * getOntologyContents included, returns null.
 */
package nlk.code.oc;

import java.util.HashMap;
import java.util.Set;

import javax.swing.JComponent;

public class JTableOntologyContents implements OntologyContents {
  /**
   * Only stores its two arguments; no model is touched and nothing is classified here.
   */
  public JTableOntologyContents(String qn, OntologyContentsManager myOntologyContentsManager) {
  _qn = qn;
    _myOntologyContentsManager = myOntologyContentsManager;
  }  

  /**
   * Always null, so callers get no component from this implementation.
   */
  public JComponent getOntologyContents() {
     return null;
  }
  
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
  private OntologyContentsManager _myOntologyContentsManager;
}
