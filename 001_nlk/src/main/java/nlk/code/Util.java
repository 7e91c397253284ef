/*
 * Static helpers for concept maps. One path classifies a concept as class, individual or literal,
 * first from its "node_type" property and, failing that, by matching its border shape against the
 * CodeStyles sheets. The other path converts between one list of tagged keyword strings and
 * separate namespace and import lists; generateHeaderInfo writes the same tag format that
 * parseKeywords reads.
 */
package nlk.code;

import java.util.Enumeration;
import java.util.Vector;

import nlk.base.Concept;
import nlk.base.ExtVector;
import nlk.base.GraphicalConcept;
import nlk.base.StyleSheet;

public class Util {
    
    /**
     * Returns an empty ExtVector when "node_type" is absent and wraps a String value in a
     * one-element ExtVector. A stored ExtVector is returned as is, so callers share it. Any other
     * value type gives null.
     */
    public static ExtVector getNodeType(Concept concept)
    {
        
        ExtVector res = null;
      	Object value = concept.get("node_type");
		if(value == null)
		{
			return new ExtVector();
		}
		
        if(value instanceof String)
        {
            res = new ExtVector();
            res.addElement(value);
            return res;
        }
		
		if(value instanceof ExtVector)
		{
			return(ExtVector)value;
		}
        //if it is not a String and not an ExtVector then return nulls.
		return null;
    }
    
    /**
     * A non-empty stored type wins. Otherwise the border shape integer is compared against the
     * class, individual and literal style sheets in that order, and the first match gives "Class",
     * "individual" or "literal". The result is null when the style sheet has no shape or nothing
     * matches.
     */
    public static ExtVector determineNodeType(GraphicalConcept gConcept){
        
        ExtVector nodeType = getNodeType(gConcept.getConceptRef());
        if(!nodeType.isEmpty()){
            return nodeType;
        }
        
        //otherwise, check the style too know what type of node it is.
        StyleSheet styles = gConcept.getStyleSheet();
        StyleSheet owlClassStyles = CodeStyles.getClassNodeStyles();
        Integer borderShape = (Integer) styles.get("nlk.base.graphicalconcept.border.shape");
        if (borderShape == null) return null;

        ExtVector res = new ExtVector();
        //determine if it is a OWL:CLass by comparing the border shape
        if (borderShape.intValue() == ( (Integer) owlClassStyles.
                                        get("nlk.base.graphicalconcept.border.shape")).intValue()) {
            res.addElement("Class");
            return res;
        }
        
        //determine if it is a OWL:Individual
        StyleSheet individualStyles = CodeStyles.getIndividualNodeStyles();
        if (borderShape.intValue() == ( (Integer) individualStyles.
                                        get("nlk.base.graphicalconcept.border.shape")).intValue()) {
            res.addElement("individual");
            return res;
        }

         //determine if it is a literal
        StyleSheet literalStyles = CodeStyles.getLiteralNodeStyles();
        if (borderShape.intValue() == ( (Integer) literalStyles.
                                        get("nlk.base.graphicalconcept.border.shape")).intValue()) {
            res.addElement("literal");
            return res;
        }
        
        //failed
        return null;
    }
    
    /**
     * parses keywords of the import elements and retrieve the namespace and uri of its imports
     */
    public static void parseKeywords(Vector keywords,Vector namespaces,Vector imports)
    {
        // The tag lengths strip the prefix, so "<namespace>abc" (tag length 11) yields "abc".
        final int    NAMESPACE_TAG_LENGTH = "<namespace>".length();
        final int    IMPORTS_TAG_LENGTH   = "<import>".length();
        Enumeration  enumKeywords    = keywords.elements();
        
        while (enumKeywords.hasMoreElements() ) {
            String keyword =(String) enumKeywords.nextElement();
            
            // A keyword with neither tag is only reported on stderr and dropped. Results are
            // appended, so the caller's vectors keep their earlier elements.
            if ( keyword.startsWith("<namespace>") ) {
                String namespace = keyword.substring(NAMESPACE_TAG_LENGTH);
                
                namespaces.add(namespace);
            }
            else if ( keyword.startsWith("<import>") ) {
                String  importURI = keyword.substring(IMPORTS_TAG_LENGTH);
                
                imports.add(importURI);
            }
            else {
                System.err.println("Util: unknown tag in keyword " + keyword);
            }
        }
    }

    /**
     * generate header info from the given namespace and imports
     */
    public static Vector generateHeaderInfo(Vector namespaces, Vector imports)
    {
    // Capacity is the exact total. All namespaces come before all imports, and each gets its tag
    // back, so parseKeywords can split the list again.
    Vector               headerInfo = new Vector(namespaces.size() + imports.size());
    
    Enumeration enumNamespaces = namespaces.elements();
    while (enumNamespaces.hasMoreElements())
    {
        String namespace = (String)enumNamespaces.nextElement();
        
        headerInfo.addElement("<namespace>" + namespace);
    }
    
    Enumeration enumImports = imports.elements();
    while (enumImports.hasMoreElements())
    {
        String importURI = (String)enumImports.nextElement();
        headerInfo.addElement("<import>" + importURI);
    }
    
    return headerInfo;
    }
    
    
}
