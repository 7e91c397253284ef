/*
 * Shows one ontology as a Swing JTree and lets the user drag its entries out as URI strings. The
 * constructor classifies the Pellet-backed model and looks up owl:Thing and owl:Nothing.
 * getOntologyContents then builds one of two layouts, chosen by the type string. The "flat" layout
 * has four sorted category lists. The "hierarchy" and "classprop" layouts show a subclass tree
 * under Thing, with unsatisfiable classes under Nothing. The category node fields recorded while
 * building are later compared by identity in dragGestureRecognized to pick the data flavor of each
 * drag.
 */
package nlk.code.oc;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.ontology.impl.OntClassImpl;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;
import com.hp.hpl.jena.vocabulary.OWL;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import nlk.code.lint.LintPellet;

/**
 * Acts as the tree view and also as its own drag gesture and drag source listener, so the shared
 * node fields serve both.
 */
public class JTreeOntologyContents implements OntologyContents, DragSourceListener, DragGestureListener {
    protected String _qn;
    protected JTree _tree;
    protected OntModel myPelletModel;
    protected LintPellet myLintPellet;
    /**
     * Named classes equivalent to owl:Nothing. It is filled only by buildClassHierarchy, and both
     * the hierarchy builder and the renderer's red highlighting read it.
     */
    protected Set unsetConcepts;

    protected OntologyContentsManager _myOntologyContentsManager;

    /**
     * Category roots. A field stays null when the current layout does not build that category, and
     * makeComponent then leaves it out of the tree.
     */
    protected DefaultMutableTreeNode _classNode = null;
    protected DefaultMutableTreeNode _indivNode = null;
    protected DefaultMutableTreeNode _dataPropNode = null;
    protected DefaultMutableTreeNode _objPropNode = null;

    /**
     * Looked up after classification, so they are the reasoner's view of owl:Thing and
     * owl:Nothing.
     */
    OntClass owlThing;
    OntClass owlNothing;

    String _type = "flat";  //other values are "hierarchy" and "classprop"

    public JTreeOntologyContents(String qn, String type, OntologyContentsManager myOntologyContentsManager) {
        _myOntologyContentsManager = myOntologyContentsManager;
        _qn = qn;
        _type = type;
        myLintPellet = myOntologyContentsManager.getLintPellet();
        myPelletModel = myLintPellet.getPelletModel();

        // Classification runs before Thing and Nothing are fetched, so later calls such as
        // listSubClasses(true) and listEquivalentClasses see the inferred hierarchy.
        myLintPellet.classifyModel();
        owlThing = myPelletModel.getOntClass(OWL.Thing.getURI());
        owlNothing = myPelletModel.getOntClass(OWL.Nothing.getURI());
    }

    public JComponent getOntologyContents() {
        // Builds the tree once and caches it, so every later call, including all the
        // getPossible/getExisting variants, returns the same component.
        if (_tree != null)
           return _tree;

        _classNode = new DefaultMutableTreeNode("Classes");
        // Both "hierarchy" and "classprop" build the class tree; they differ only inside
        // createClassTree. Any other type value falls through to the flat layout.
        if (_type.equals("hierarchy")) {
            buildClassHierarchy(_classNode);
        } else if (_type.equals("classprop")){
            buildClassHierarchy(_classNode);
        } else {
            _indivNode = new DefaultMutableTreeNode("Individuals");
            _dataPropNode = new DefaultMutableTreeNode("Datatype Properties");
            _objPropNode = new DefaultMutableTreeNode("Object Properties");
            addToNode(_classNode, sortExtendedIterator(_myOntologyContentsManager.getAllClasses()));
            addToNode(_indivNode, sortExtendedIterator(_myOntologyContentsManager.getAllInstances()));
            addToNode(_dataPropNode, sortExtendedIterator(_myOntologyContentsManager.getDatatypeProperties()));
            addToNode(_objPropNode, sortExtendedIterator(_myOntologyContentsManager.getObjectProperties()));
        }

        // The root is labelled with the qualified name passed to the constructor.
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(_qn);
        makeComponent(rootNode);
        return _tree;
    }

    /**
     * Builds a separate tree that is not cached, with one child per class sorted by local name.
     * Each child's own children are the property URIs that LintPellet reports for that class. It
     * also reassigns _classNode.
     */
    public DefaultMutableTreeNode getAlignmentTree(String topName){
        _classNode = new DefaultMutableTreeNode(topName);
        Vector nodes = sortExtendedIterator(_myOntologyContentsManager.getAllClasses());
        for (int i = 0; i < nodes.size(); i++) {
            _classNode.add(getNodeAndProperties((String)nodes.elementAt(i)));
        }
        return _classNode;

    }

    /**
     * Each child node holds a property URI string, so the tree renders the local name after '#'.
     */
    private DefaultMutableTreeNode getNodeAndProperties(String uri){
    DefaultMutableTreeNode node = new DefaultMutableTreeNode(uri);
    Set props = myLintPellet.getProperties(uri);
    Iterator iterator = props.iterator();
    while (iterator.hasNext()){
        Property p = (Property)iterator.next();
        node.add(new DefaultMutableTreeNode(p.getURI()));
    }
    return node;
    }


    public JComponent getExistingOntologyInformationForClass(String conceptName, Set conceptSuperclasses) {
        return getOntologyContents();
    }

    public JComponent getExistingOntologyInformationForInstance(String conceptName, Set conceptTypes, HashMap propertiesValues) {
        return getOntologyContents();
    }

    public JComponent getExistingOntologyInformationForProperty(String conceptName, Set conceptSuperProperties , String propertyDomain, String propertyRange, String myContext) {
        return getOntologyContents();
    }

    public JComponent getPossibleOntologyContentsForClass(String conceptName, Set conceptSuperclasses) {
        return getOntologyContents();
    }

    public JComponent getPossibleOntologyContentsForInstance(String conceptName, Set conceptTypes, HashMap propertiesValues) {
        return getOntologyContents();
    }

    public JComponent getPossibleOntologyContentsForProperty(String conceptName, Set conceptSuperProperties , String propertyDomain, String propertyRange, String myContext) {
        return getOntologyContents();
    }

    /**
     * Attaches only the categories built by the current layout. The hierarchy layouts end up with
     * a single "Classes" child.
     */
    private void makeComponent(DefaultMutableTreeNode rootNode) {

        if (_classNode != null)
            rootNode.add(_classNode);
        if (_indivNode != null)
            rootNode.add(_indivNode);
        if (_dataPropNode != null)
            rootNode.add(_dataPropNode);
        if (_objPropNode != null)
            rootNode.add(_objPropNode);

        _tree = new JTree(rootNode);
        // Registration is needed for the tooltips set by the renderer to appear.
        ToolTipManager.sharedInstance().registerComponent(_tree);


        _tree.setVisible(true);
        _tree.setRootVisible(true);
        // Dragging supports only copying, and this object serves as the gesture listener.
        _tree.setCellRenderer(new PrefixTreeCellRenderer());

        // Create drag and drop
        DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(_tree, DnDConstants.ACTION_COPY, this);
    }


	public class URLTreeCellRenderer extends DefaultTreeCellRenderer {
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			Object displayValue = value;
            if (value instanceof DefaultMutableTreeNode) {
                DefaultMutableTreeNode cvt = (DefaultMutableTreeNode)value;
                String label = (String)cvt.getUserObject();
                int pos = label.indexOf("#");
                if (pos >= 0) {
                    displayValue = label.substring(pos + 1);
                }
				if (leaf) {
					setToolTipText(label);
				}
            }
			return super.getTreeCellRendererComponent(tree, displayValue, selected, expanded, leaf, row, hasFocus);
		}
	}

	/**
	 * Handles two kinds of node user object. Flat nodes and category labels are plain strings.
	 * Hierarchy nodes are sets of equivalent OntResources, shown joined by " = " inside brackets,
	 * for example "[A = B]".
	 */
	public class PrefixTreeCellRenderer extends DefaultTreeCellRenderer {
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
            Object nodeUserObject = node.getUserObject();
            Set setNodeUserObject;
            // Strings are wrapped in a one-element set so that both kinds share the labelling code
            // below.
            if (nodeUserObject instanceof Set){
                setNodeUserObject = (Set)node.getUserObject();
            }
            else if (nodeUserObject instanceof String) {
                setNodeUserObject = new HashSet();
                setNodeUserObject.add(nodeUserObject);
            }
            else{
                // Any other user object keeps the text and icon that the super call has already
                // set.
                return this;
            }
            String label = "";
            if (setNodeUserObject.size() > 1)
                label = label + "[";

            Iterator i = setNodeUserObject.iterator();
            // Only the first element decides whether the tooltip is set and whether the red colour
            // applies. The remaining elements are appended as short forms.
            Object c = i.next();
			if (c instanceof String) {
				label = (String)c;
                int pos = label.indexOf("#");
                if (pos >= 0) {
                    label = label.substring(pos + 1);
                }
				if (leaf) {
					setToolTipText(label);
				}
			}
			else {
				OntResource r = (OntResource)c;
				// shortForm gives prefix:local for URIs with a known prefix. Text after a '#' is
				// then cut off.
				label += myPelletModel.shortForm(r.getURI());
                int pos = label.indexOf("#");
                if (pos >= 0) {
                    label = label.substring(pos + 1);
                }
				if (leaf) {
					setToolTipText(label);
				}
				// Unsatisfiable classes are drawn in red. The super call resets the foreground on
				// each call, so the red does not carry over to other rows.
				if (unsetConcepts.contains(r))
				setForeground(Color.RED);
			}
            // Later elements are cast to OntResource, so a multi-element set must hold only
            // resources.
            while (i.hasNext()) {
                OntResource r = (OntResource)i.next();
                label = label + " = ";
                label += myPelletModel.shortForm(r.getURI());
            }
            if (setNodeUserObject.size() > 1)
                label = label + "]";
            // A default-prefix short form such as ":Dog" becomes "Dog".
            if (label.startsWith(":")) {
                label = label.substring(1);
            }
			setText(label);
			setIcon(getDefaultClosedIcon());
			return this;
		}
	}

    /**
     * Adds the contents of a Vector to a node in the JTree
     * @param treeNode - Node of the JTree.
     * @param v - Vector of strings (JTree subnodes).
     */

    private void addToNode(DefaultMutableTreeNode treeNode, Vector v) {
        if (v != null) {
            for (int i = 0; i < v.size(); i++) {
                Object o = v.elementAt(i);
                // Anonymous classes get no node. Every other element becomes a leaf holding its
                // toString().
                if ((o instanceof OntClass) && ((OntClass)o).isAnon()) {
                }
                else {
                    DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(o.toString());
                    treeNode.add(newNode);
                }
            }
        }
    }

    /**
     * Turns an ExtendedIterator into a sorted Vector with ignore prefix. Prefix separator: '#'.
     * @param eiToBeSorted
     * @return Sorted Vector
     */
    private Vector sortExtendedIterator(ExtendedIterator eiToBeSorted) {
        // A null iterator returns null, and addToNode treats that as an empty list.
        if (eiToBeSorted != null) {
            Vector v = new Vector();
            while (eiToBeSorted.hasNext()) {
                Object o = eiToBeSorted.next();
                v.add(o.toString());
            }
            Collections.sort(v, new StripPrefixComparator());
            return v;
        }
        return null;
    }

   /**
     * Comparator that can compare Strings of the form PREFIX#NAME. The comparison is case insensitive.
     */
    public class StripPrefixComparator implements Comparator {
        /**
         * Cuts at the first '#'. A string with no '#' is compared whole.
         */
        public String removePrefix(String s) {
            int hashPos = s.indexOf("#");
            String tmp = "";
            if (hashPos < 0){
                return s;
            }
            else {
                tmp = s.substring(hashPos + 1);
            }
            return tmp;
        }

        /**
         * Both arguments must be Strings, or the cast throws ClassCastException.
         */
        public int compare(Object o1, Object o2) {
            String s1 = removePrefix((String)o1);
            String s2 = removePrefix((String)o2);
            return s1.toLowerCase().compareTo(s2.toLowerCase());
        }
    }

    /**
     * The reasoner's unsatisfiable classes are collected first, because createClassTree reads them
     * to prune the tree under Thing.
     */
    private void buildClassHierarchy(DefaultMutableTreeNode classNode) {
        unsetConcepts = collectOntResources(owlNothing.listEquivalentClasses());
        DefaultMutableTreeNode thing = createClassTree(owlThing);
        Iterator i = unsetConcepts.iterator();
        // A Nothing node is added under Thing only when at least one unsatisfiable named class
        // exists.
        if (i.hasNext()) {
            DefaultMutableTreeNode nothing = createSingletonNode(owlNothing);
            while (i.hasNext()) {
                OntClass unsat = (OntClass)i.next();
                // Nothing is equivalent to itself. Skipping it here stops the Nothing node from
                // listing itself as a child.
                if (unsat.equals(owlNothing)) {
                    continue;
                }
                DefaultMutableTreeNode node = createSingletonNode(unsat);
                nothing.add(node);
            }
            thing.add(nothing);
        }
        classNode.add(thing);
    }

    /**
     * Keeps only the named resources, in a HashSet, so they come out in no fixed order.
     */
    private Set collectOntResources(Iterator i) {
        Set set = new HashSet();
        while (i.hasNext()) {
            OntResource res = (OntResource)i.next();
            if (res.isAnon()) {
                continue;
            }
            set.add(res);
        }
        return set;
    }

    DefaultMutableTreeNode createClassTree(OntClass cls) {
        // Unsatisfiable classes are left out here because buildClassHierarchy lists them under
        // Nothing.
        if (unsetConcepts.contains(cls)) {
            return null;
        }
        DefaultMutableTreeNode root = createClassNode(cls);
        // Holds every class already shown through an equivalence set. If A and B are equivalent
        // direct subclasses, the node for A also covers B, and B is skipped.
        Set processedSubs = new HashSet();
        // With the direct flag true, only immediate subclasses are listed, so each class appears
        // at its inferred level. Recursion descends one level at a time.
        Iterator subs = cls.listSubClasses(true);
        while (subs.hasNext()) {
            OntClass sub = (OntClass)subs.next();
            if (sub.isAnon()) {
                continue;
            }
            if (processedSubs.contains(sub)) {
                continue;
            }
            DefaultMutableTreeNode node = createClassTree(sub);
            // In "classprop" mode, each statement on the subclass whose predicate URI starts with
            // a selected ontology URL becomes a predicate node with the object as its child. These
            // nodes are attached to the current class node, not to the subclass node.
            if (_type.equals("classprop")){
                StmtIterator si = sub.listProperties();
                while (si.hasNext()){
                    Statement st = si.nextStatement();
                    Triple trip = st.asTriple();
                    Node obj = trip.getObject();
                    Node pred = trip.getPredicate();
                    myPelletModel.shortForm(pred.toString());

                    Iterator iterator = _myOntologyContentsManager._currentlySelectedOntURLs.iterator();
                    while (iterator.hasNext()){
                        String url = (String)iterator.next();
                        if (pred.toString().startsWith(url)){
                            DefaultMutableTreeNode predNode = new DefaultMutableTreeNode(pred.toString());
                            predNode.add(new DefaultMutableTreeNode(obj.toString()));
                            root.add(predNode);
                        }
                    }
                }


            }
            if (node != null) {
                root.add(node);
                // Relies on createClassNode storing a Set as the user object.
                processedSubs.addAll((Set)node.getUserObject());
            }
        }
        // Instances become singleton leaves under their class, after its subclass nodes.
        Iterator subs1 = cls.listInstances();
        while (subs1.hasNext()) {
            OntResource sub = (OntResource)subs1.next();
            DefaultMutableTreeNode instNode = createSingletonNode(sub);
            root.add(instNode);
        }
        return root;
    }

    /**
     * A one-element set lets individuals and Nothing share the set-based renderer and the drag
     * code.
     */
    DefaultMutableTreeNode createSingletonNode(OntResource cls) {
        return new DefaultMutableTreeNode(Collections.singleton(cls));
    }

    /**
     * The node's user object is the set of named classes equivalent to cls.
     */
    DefaultMutableTreeNode createClassNode(OntClass cls) {
        Set eqs = collectOntResources(cls.listEquivalentClasses());
        return new DefaultMutableTreeNode(eqs);
    }

    /*********************************************************************************************************************
     * DnD stuff
     *********************************************************************************************************************/

    /**
     * Recognizes a drag gesture
     * @param e
     */
	public void dragGestureRecognized(DragGestureEvent e) {
        // Make sure based on the position of the event a drag can be initiated

        // Get the drag origin
        Point ptDragOrigin = e.getDragOrigin();

        // Determine the tree path at the drag origin
        TreePath path = _tree.getPathForLocation(ptDragOrigin.x, ptDragOrigin.y);
        // A press outside any row starts no drag.
        if (path == null) {
            return;
        }

        // Determine the node to perform the drag

        DefaultMutableTreeNode dragNode = (DefaultMutableTreeNode)path.getLastPathComponent();
        if (dragNode != null) {
            // Walk up the ancestors to find the category that decides the data flavor
            DefaultMutableTreeNode parent = (DefaultMutableTreeNode)dragNode.getParent();
            if (parent != null) {
                Vector parentsVisited = new Vector();
                DataFlavor flavor = null;
                // The walk climbs until it finds a category node, stopping before the root. A
                // category node itself has the root as its parent, so its loop never runs and it
                // cannot be dragged. A subclass several levels below "Classes" climbs to
                // _classNode and gets the class flavor.
                while (parent.getParent() != null && !parentsVisited.contains(parent) && flavor == null) {
                    parentsVisited.add(parent);
                    if (parent == _classNode) {
                        flavor = OntologyClassURLFlavor;
                    }
                    else if (parent == _indivNode) {
                        flavor = OntologyIndividualURLFlavor;
                    }
                    else if (parent == _dataPropNode) {
                        flavor = OntologyDatatypePropertyURLFlavor;
                    }
                    else if (parent == _objPropNode) {
                        flavor = OntologyObjectPropertyURLFlavor;
                    }
                    else {
                        parent = (DefaultMutableTreeNode)parent.getParent();
                    }
                }
                if (flavor != null) {
                    Object dragObject = dragNode.getUserObject();
                    String transferString = "";
                    // Hierarchy nodes carry a set of resources, and the first one returned by the
                    // iterator is transferred. Since set order is unspecified, which equivalent
                    // class gets transferred is arbitrary. A singleton node for an individual or
                    // Nothing holds a singleton set and is handled the same way.
                    if (dragObject instanceof Set) {
                        Object res = ((Set)dragObject).iterator().next();
                        transferString = res.toString();
                    }
                    else {
                        transferString = (String)dragObject;
                    }

                    OntologyTransferable transferable = new OntologyTransferable(transferString, flavor);

                    // Begin the drag
                    e.startDrag(null, transferable, this);
                }
            }
        }
    }



    // Data flavors
    public static final DataFlavor OntologyClassURLFlavor = new DataFlavor("x-ontology-url/x-class", "Ontology Class URL");
    /**
     * Each category has its own MIME type, so a drop target can accept only classes, only
     * properties, and so on.
     */
    public static final DataFlavor OntologyIndividualURLFlavor = new DataFlavor("x-ontology-url/x-individual", "Ontology Individual URL");
    public static final DataFlavor OntologyDatatypePropertyURLFlavor = new DataFlavor("x-ontology-url/x-datatype-prop", "Ontology Datatype Property URL");
    public static final DataFlavor OntologyObjectPropertyURLFlavor = new DataFlavor("x-ontology-url/x-object-prop", "Ontology Object Property URL");

	/**
	 *
	 * Inner class to define a means of transporting Ontology resource objects.
	 */

    public class OntologyTransferable implements Transferable {


        /**
         * Carries one string under exactly one flavor, chosen by the category that the drag
         * started from.
         */
        public OntologyTransferable(String data, DataFlavor flavor) {
            super();
            _dataFlavors[0] = flavor;
            _data = data;
        }

        /**
         * Defined by the <code>Transferable</code> interface.
         * @param flavor
         * @throws UnsupportedFlavorException
    	 * @throws IOException
         * @return
         */
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
            // Any flavor other than the one given at construction throws.
            if (!isDataFlavorSupported(flavor)) {
                throw new UnsupportedFlavorException(flavor);
            }
            return _data;
        }

        /**
         * Defined by the <code>Transferable</code> interface.
         * @return
         */
        public DataFlavor[] getTransferDataFlavors() {
            return _dataFlavors;
        }

        /**
         * Defined by the <code>Transferable</code> interface.
         * @param flavor
         * @return
         */
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            // Relies on DataFlavor equality, which compares MIME types, not object identity.
            if (flavor.equals(_dataFlavors[0])) {
                return true;
            }
            return false;
        }

        /**
         * Returned directly by getTransferDataFlavors, so callers receive this array itself.
         */
        protected DataFlavor[] _dataFlavors = new DataFlavor[1];
        protected String _data = null;
    }

    /**
     * Entering a target uses the same cursor rule as moving over it.
     */
    public void dragEnter(DragSourceDragEvent dsde) {
        dragOver(dsde);
    }

    public void dragOver(DragSourceDragEvent dsde) {
        // The copy cursor shows only when the target's actions equal ACTION_COPY exactly. A target
        // that accepts copy or move gets the default cursor.
        if (dsde.getTargetActions() == DnDConstants.ACTION_COPY) {
            dsde.getDragSourceContext().setCursor(DragSource.DefaultCopyDrop);
        }
        else {
            dsde.getDragSourceContext().setCursor(null);
        }
    }

    public void dropActionChanged(DragSourceDragEvent dsde) {
    }

    /**
     * Leaving a target restores the default cursor.
     */
    public void dragExit(DragSourceEvent dse) {
        dse.getDragSourceContext().setCursor(null);
    }

    /**
     * No cleanup is needed after a drop, since the transfer only copies a string.
     */
    public void dragDropEnd(DragSourceDropEvent dsde) {
    }
}
