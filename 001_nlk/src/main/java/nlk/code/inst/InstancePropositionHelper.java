/*
 * Inserts propositions into the concept map held by InsertPropositionHelper and styles the nodes
 * and connections involved. A proposition is either origin, linking phrase and target, or a direct
 * link from origin to target. The outer overloads shorten URIs and typed literals to labels and
 * pick style sheets from a type string and the phrase text. They then call the Object[]-returning
 * insertProposition, which reuses matching concepts and phrases and otherwise creates and attaches
 * new graphical nodes. Afterwards each node's COMMENT_DISPLAY keeps the full original string, and
 * styleProposition finds the graphical connections between the nodes to apply a style array.
 * findBNMatchingConcept is a separate lookup of big nodes by label.
 */
package nlk.code.inst;

import core.base.Core;

import java.util.Enumeration;

import nlk.base.Concept;
import nlk.base.Connection;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.StyleSheet;
import nlk.code.CodeStyles;
import nlk.listView.InsertPropositionHelper;
import nlk.util.CMapComponent;

public class InstancePropositionHelper extends InsertPropositionHelper{



    public InstancePropositionHelper(CMapComponent cmc, Core core){
        super(cmc, core);
    }

    /**
     * Strips a datatype or language suffix, or keeps the text after the first '#', up to the
     * newline after it if there is one.
     */
    private String getLocalNameOrValue(String tmp){
        String val = tmp;
            int caretPos = tmp.indexOf("^^");
            if (caretPos < 0) caretPos = tmp.indexOf("@");
            if (caretPos >= 0)
                val = tmp.substring(0, caretPos);

            else{
            //Get rid of everything up to and including a "#"
            int hashPos = tmp.indexOf("#");
            if (hashPos >= 0){
                int retPos = tmp.indexOf("\n");
                if (retPos >= 0 && retPos > hashPos)
                    val = tmp.substring(hashPos+1, retPos);
                else
                    val = tmp.substring(hashPos+1);
            }

            // If this resource has no localname and/or is a literal then just use the string
            else{
                val = tmp;
            }
        }
        return val;
    }

    public void insertProposition(String originConcept, String lPhrase, String targetConcept, String type){
        insertProposition(null,originConcept, lPhrase, targetConcept, type);
    }

        public void insertProposition(Concept concept, String originConcept, String lPhrase, String targetConcept, String type){
            insertProposition(concept,originConcept,lPhrase,targetConcept,type,true);
        }

    public void insertProposition(Concept concept, String originConcept, String lPhrase, String targetConcept, String type, boolean findTarget){
        StyleSheet targStyle = null;
        StyleSheet firstConnectionStyle = null;

        // "literal" and "class" get their own target styles, and anything else, including null, is
        // styled as an individual. lPhrase must not be null, because its text is searched next.
        if(type != null && type.equals("literal")){
            targStyle = CodeStyles.getLiteralNodeStyles();
        }
        else if(type != null && type.equals("class")){
            targStyle = CodeStyles.getClassNodeStyles();
        }
        else{
            targStyle = CodeStyles.getIndividualNodeStyles();
        }

        if(lPhrase.indexOf("must be") >= 0){
            firstConnectionStyle = CodeStyles.getClassConnectionsStyles();
        }
        else{
            firstConnectionStyle = CodeStyles.getOtherConnectionsStyles();
        }
        // The array slots are origin, phrase, target, origin-to-phrase link and phrase-to-target
        // link. Only the target and the first link are styled here.
        insertProposition(concept, originConcept, lPhrase, targetConcept, new StyleSheet[]{null,null,targStyle,firstConnectionStyle,null}, findTarget);
    }

    public void insertProposition(Concept concept, String originConcept, String lPhrase, String targetConcept, StyleSheet[] ss, boolean findTarget) {

        System.out.println("Inserting " + originConcept + " -- " + lPhrase + " --> " + targetConcept);
        // Lookup and creation use the shortened labels, while the untouched strings are kept as
        // COMMENT_DISPLAY. For example, a URI ending in #Person is placed as Person but still
        // remembers the full URI.
        String ocLocalName = getLocalNameOrValue(originConcept);
        String lpLocalName = getLocalNameOrValue(lPhrase);
        String tcLocalName = getLocalNameOrValue(targetConcept);

        // res holds the origin, the target and the linking phrase, in that order.
        Object[] res = insertProposition(concept,ocLocalName,lpLocalName,tcLocalName,findTarget);

        Concept origConc = (Concept)res[0];
        Concept targetConc = (Concept) res[1];
        LinkingPhrase lp = (LinkingPhrase) res[2];

        System.out.println("OrigConc is " + origConc.getLabel());
        System.out.println("TargetConc is " + targetConc.getLabel());


        if(origConc != null && targetConc != null){
            origConc.put("COMMENT_DISPLAY",originConcept);
            targetConc.put("COMMENT_DISPLAY",targetConcept);


            // The linking phrase returned by the insert is used; only when there is none is one
            // found among the target's incoming links, or else the origin's outgoing links.
            Enumeration en = targetConc.getIncomingConnectionRefs();

            // If the origin's outgoing refs are also absent, the method returns without storing
            // any display text or styles.
            if (lp == null && en == null){
                en = origConc.getOutgoingConnectionRefs();
                if (en == null){
                    System.out.println("No concept has a linking phrase!!!!!");
                    return;
                }
                lp = findLinkingPhrase(lpLocalName, en,false);
            }
            else if (lp == null){
                lp = findLinkingPhrase(lpLocalName, en,true);
            }

            lp.put("COMMENT_DISPLAY", lPhrase);
            styleProposition(origConc, lp, targetConc, ss);
        }

        else{
            System.out.println("\n\n\nCant find " + originConcept + " or "  + targetConcept);
        }

    }

    public void insertProposition(String originConcept, String targetConcept, StyleSheet[] ss){

        // Builds a direct origin-to-target link with no linking phrase. The ss slots are origin,
        // target and the connection between them.
        String ocLocalName = getLocalNameOrValue(originConcept);
        String tcLocalName = getLocalNameOrValue(targetConcept);

        // Check to see if either origin and/or target concept already
        // exists in the cmap
        Concept origConc = findMatchingConcept(ocLocalName);
        Concept targetConc = findMatchingConcept(tcLocalName);

        GraphicalConcept gcOrigin, gcTarget;

        // Have to create nodes
        if (origConc == null){
            origConc = new Concept(ocLocalName);
            gcOrigin = new GraphicalConcept(origConc);

            // If target exists then create parent node
            if (targetConc != null  && !areNodesConnected(origConc,targetConc) ) {
                gcTarget = (GraphicalConcept) targetConc.getGraphicalRepRefs().nextElement();
                addParentNode(gcOrigin,gcTarget);
                return;
            }
            else
                addConcept(gcOrigin);
        }

        else{
            gcOrigin = (GraphicalConcept) origConc.getGraphicalRepRefs().nextElement();
        }

        // If we have existing target then create parent node
        if (targetConc != null) {
            if (!areNodesConnected(origConc,targetConc)) {
                gcTarget = (GraphicalConcept) targetConc.getGraphicalRepRefs().nextElement();
                addParentNode(gcOrigin,gcTarget);
            }
        }
        else{
            // A missing target is created as a child of the origin.
            targetConc = new Concept(tcLocalName);
            gcTarget = new GraphicalConcept(targetConc);

            addChildNode(gcOrigin, gcTarget);
        }

        origConc.put("COMMENT_DISPLAY", originConcept);
        targetConc.put("COMMENT_DISPLAY", targetConcept);

        styleProposition(origConc, targetConc, ss);
    }

            public void insertProposition(Concept concept, String originConcept, String lPhrase, String targetConcept) {
                    insertProposition(concept, originConcept, lPhrase, targetConcept, true);
            }

    public Object[] insertProposition(Concept concept, String originConcept, String lPhrase, String targetConcept, boolean findTarget) {

        Concept origConc;
        // A supplied concept is used as the origin without any label lookup.
        if(concept != null) origConc = concept;
        else origConc = findMatchingConcept(originConcept);
        Concept targetConc;
        // With findTarget false or target text "????", no existing concept is reused and a new
        // target concept is created.
        if(!findTarget || targetConcept.equals("????")) targetConc = null;
        else targetConc = findMatchingConcept(targetConcept);

        GraphicalConcept gcOrigin, gcTarget;

        // Have to create nodes
        if (origConc == null){
            origConc = new Concept(originConcept);
            gcOrigin = new GraphicalConcept(origConc);

            // If target exists then create parent node
            if (targetConc != null ) {
                // A new origin is made the parent of a phrase with this label that already points
                // into the target, so that phrase is reused. If no such phrase is found, the
                // origin is added on its own and processing continues below.
                LinkingPhrase lp = findLinkingPhrase(lPhrase, targetConc.getIncomingConnectionRefs(),true);
                if (lp != null){
                    GraphicalLinkingPhrase glp = (GraphicalLinkingPhrase) lp.getGraphicalRepRefs().nextElement();
                    addParentNode(gcOrigin, glp);
                    return new Object[]{origConc,targetConc, lp};
                }
            }

            addConcept(gcOrigin);
        }

        else{
            gcOrigin = (GraphicalConcept) origConc.getGraphicalRepRefs().nextElement();
        }

        // When such a phrase is found on the origin's outgoing refs, it is shared rather than
        // duplicated, and the target hangs off it.
        LinkingPhrase lp = findLinkingPhrase(lPhrase, origConc.getOutgoingConnectionRefs(),false);
        if (lp != null){
            GraphicalLinkingPhrase glp = (GraphicalLinkingPhrase)getGraphicalRepRef(lp);

            if ( targetConc == null){
                targetConc = new Concept( targetConcept );
                gcTarget = new GraphicalConcept( targetConc );
                addChildNode( glp, gcTarget );
            }
            else if (!areNodesConnected(lp, targetConc)){
                gcTarget = (GraphicalConcept)targetConc.getGraphicalRepRefs().nextElement();
                addConnection( glp, gcTarget );
            }
            else{
                // A target that is already connected is left alone, and the existing triple is
                // still returned.
                System.out.println("looks like this proposition is already part of the map");
            }

        }
        else{
            // Without a reusable phrase, a new one is made the origin's child. Then either a new
            // target is added under it or the existing target is connected to it.
            lp = new LinkingPhrase(lPhrase);
            GraphicalLinkingPhrase glp = new GraphicalLinkingPhrase(lp);

            addChildNode(gcOrigin, glp);

            if (targetConc == null){
                targetConc = new Concept(targetConcept);
                gcTarget = new GraphicalConcept(targetConc);
                addChildNode(glp, gcTarget);
            }
        else{
                gcTarget = (GraphicalConcept)targetConc.getGraphicalRepRefs().nextElement();
                addConnection(glp, gcTarget);

            }
        }

        return new Object[]{origConc,targetConc, lp};
    }

     /**
      * Scans the phrase's incoming and outgoing connections for the origin-to-phrase and
      * phrase-to-target links; when several match, the last one wins. Nothing is styled when lp is
      * null, and connection styles are applied only when both links are found.
      */
     public void styleProposition(Concept origConc, LinkingPhrase lp , Concept targetConc, StyleSheet[] styleSheets){
        GraphicalNode gOrigConc = (GraphicalNode) origConc.getGraphicalRepRefs().nextElement();
        GraphicalNode gTargConc = (GraphicalNode) targetConc.getGraphicalRepRefs().nextElement();
        Connection oc2lp = null;
        Connection lp2tc = null;
        Enumeration incoming, outgoing;

        if(lp != null){

        incoming = lp.getIncomingConnectionRefs();
        while(incoming.hasMoreElements()){

            Connection connection = (Connection)incoming.nextElement();
            if(connection.getFirstNodeRef().equals(origConc) && connection.getSecondNodeRef().equals(lp)) oc2lp = connection;
        }

        outgoing = lp.getOutgoingConnectionRefs();
        while(outgoing.hasMoreElements()){

             Connection connection = (Connection)outgoing.nextElement();
             if(connection.getFirstNodeRef().equals(lp) && connection.getSecondNodeRef().equals(targetConc)) lp2tc = connection;
        }

        GraphicalNode gLp = (GraphicalNode) lp.getGraphicalRepRefs().nextElement();
        GraphicalEntity gc1 = null;
        GraphicalEntity gc2 = null;

        if(oc2lp != null && lp2tc != null){
        gc1 = (GraphicalEntity) oc2lp.getGraphicalRepRefs().nextElement();
        gc2 = (GraphicalEntity) lp2tc.getGraphicalRepRefs().nextElement();
        }
        // Slots map as 0 origin, 1 phrase, 2 target, 3 origin-to-phrase link and 4
        // phrase-to-target link, so the array needs five entries. A null slot leaves that
        // element's current style unchanged.
        if(styleSheets[0] != null && gOrigConc != null) gOrigConc.setStyleSheet(styleSheets[0]);
        if(styleSheets[1] != null && gLp != null) gLp.setStyleSheet(styleSheets[1]);
        if(styleSheets[2] != null && gTargConc != null) gTargConc.setStyleSheet(styleSheets[2]);
        if(styleSheets[3] != null && gc1 != null) gc1.setStyleSheet(styleSheets[3]);
        if(styleSheets[4] != null && gc2 != null) gc2.setStyleSheet(styleSheets[4]);
        }
    }
    /**
     * In this two-node variant, slots 0, 1 and 2 style the origin, the target and the last
     * origin-to-target connection found among the origin's outgoing refs.
     */
    public void styleProposition(Concept origConc, Concept targetConc, StyleSheet[] styleSheets){

        GraphicalNode gOrigConc = (GraphicalNode) origConc.getGraphicalRepRefs().nextElement();
        GraphicalNode gTargConc = (GraphicalNode) targetConc.getGraphicalRepRefs().nextElement();
        Connection oc2tc = null;
        Enumeration outgoing = origConc.getOutgoingConnectionRefs();
        while(outgoing.hasMoreElements()){
             Connection connection = (Connection)outgoing.nextElement();
             if(connection.getFirstNodeRef().equals(origConc) && connection.getSecondNodeRef().equals(targetConc)) oc2tc = connection;
        }
        GraphicalEntity gc1 = null;
        if(oc2tc != null){
            gc1 = (GraphicalEntity) oc2tc.getGraphicalRepRefs().nextElement();
        }
        if(styleSheets[0] != null && gOrigConc != null) gOrigConc.setStyleSheet(styleSheets[0]);
        if(styleSheets[1] != null && gTargConc != null) gTargConc.setStyleSheet(styleSheets[1]);
        if(styleSheets[2] != null && gc1 != null) gc1.setStyleSheet(styleSheets[2]);
    }


    public Concept findBNMatchingConcept(String conceptText){
        Enumeration en = _cmap.getConceptRefs();

        while( en.hasMoreElements() )
        {
            Concept     conc = (Concept)en.nextElement();
            String lbl = conc.getLabel();
            // Labels have whitespace runs collapsed and are trimmed, but conceptText is compared
            // as given, ignoring case. For example, " Big\n  Node " matches "big node" but not
            // "big  node". Only big nodes qualify; the first match in the map's order is returned,
            // or null if none matches.
            lbl = lbl.replaceAll("\\s+", " ").trim();
            if(lbl.equalsIgnoreCase(conceptText) && conc.isBigNode()){
                return conc;
            }
        }

        return null;
    }
}
