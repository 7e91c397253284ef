/*
 * Declares how a view supplies Swing components showing an ontology's contents, either in general
 * or for a class, an instance or a property given its name and context.
 */
package nlk.code.oc;

import java.util.HashMap;
import java.util.Set;

import javax.swing.JComponent;

public interface OntologyContents {



    /**
     * Returns the component showing the whole ontology's contents.
     */
    public JComponent getOntologyContents();
    public JComponent getPossibleOntologyContentsForInstance(String qn, Set superClasses, HashMap propVal);
    public JComponent getPossibleOntologyContentsForClass(String qn, Set superClasses);
    public JComponent getPossibleOntologyContentsForProperty(String qn, Set superProperties, String domain, String range, String myContext);
    public JComponent getExistingOntologyInformationForInstance(String qn, Set superClasses, HashMap propVal);
    public JComponent getExistingOntologyInformationForClass(String qn, Set superClasses);
    public JComponent getExistingOntologyInformationForProperty(String qn, Set superProperties, String domain, String range, String myContext);
}
