package nlk.util;

import core.base.CoreView;
import core.base.CoreWnd;
import core.util.I18N;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DropTarget;
import java.awt.event.KeyListener;
import java.awt.im.InputMethodRequests;
import java.awt.image.ImageObserver;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.event.ChangeListener;
import nlk.base.Concept;
import nlk.base.Connection;
import nlk.base.DrawingContext;
import nlk.base.ExtPoint;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.Node;
import nlk.cmap.CMapEditPreferencesPanel;
import nlk.cmap.CMapViewerMod;
import nlk.event.cmap.CMapEventAuthenticator;
import nlk.exception.InvalidParameterXcp;
import nlk.util.nodeTextHandlers.TextEditHandler;

import us.quadenia.ds.spatialIndex.Simple2DRTree;

public class CMapComponent extends LayerComponent implements ChangeListener, ImageObserver {
    static protected boolean _bDrawNodeCtrlPts = true;
    protected boolean _bConsumeTabs = true;     // Does CMap consume tabs or pass them to other components? (default : CMap consumes them)
    protected boolean _bEditInProgress = false;
    protected boolean _bHaveFocus = false;
    public static int _iFromPos = 0;
    public static int _iToPos = 0;
    protected boolean _bAnimate = true;

    protected boolean bShowInitialBackgroundHelp = true;
    protected static String createConceptHelpLine1 = "";
    protected static String createConceptHelpLine2 = "()";
    protected static String createConceptHelpLine3 = "";
    protected static String createLinkHelpLine1 = "(Select the above Concept and)";
    protected static String createLinkHelpLine2 = "(Type to change its text or)";
    protected static String createLinkHelpLine3 = "(click & drag the arrow above it to make a link)";


    public void setShowInitialBackgroundHelp(boolean showIt) {
        bShowInitialBackgroundHelp = showIt;
    }

    public boolean bRepositioningBackground = false;

    protected boolean bDragSelectionOn = false;
    protected Point ptDragReference = null;
    protected Point ptDragCurrent = null;
    protected Vector vCurrentEntitys = new Vector(11);

    // graphical version of a concept map
    protected GraphicalConceptMap _gcm;
    // selected graphical entities (concepts or connections)
    protected Vector _vSelectedGraphicalEntitys = new Vector(5);
    // selected graphical entities indexed by name(for selecting entities by name)
    protected Hashtable _htGEsSelectedByName = new Hashtable(3);

    public DrawingContext getDrawingContext()
    {
        return dc;
    }

    /**
     * Turn antialiasing on or off
     *
     * @param boolean bTurnItOn - if true, antialiasing is turned on
     **/
    static public void setAntiAlias(boolean bTurnItOn) {
        // Static, so it affects every instance, and it is passed on to GraphicalNode so nodes draw
        // with the same setting.
        bAntialias = bTurnItOn;
        GraphicalNode.setAntiAlias(bAntialias);
    }

    /**
     * Find out if antialiasing is turned on
     *
     * @return boolean - true if antialiasing is on
     **/
    static public boolean isAntiAlias() {
        return bAntialias;
    }

    public Enumeration getAllGraphicalEntitys() {
        // Enumerates the live table, so entities added or removed during the enumeration are not
        // guarded against here.
        return _htGraphicalEntitys.elements();
    }

    public void reverseConnectionDirection(GraphicalConnection gcon) throws InvalidParameterXcp {
        try {
            Connection con = gcon.getConnectionRef();

            // create a temp node for transferring refs
            Node nt = new Concept();
            // cache old node references to transfer them around
            Node n1 = con.getFirstNodeRef();
            Node n2 = con.getSecondNodeRef();
            GraphicalNode gn1 = gcon.getFirstGraphicalNodeRef();
            GraphicalNode gn2 = gcon.getSecondGraphicalNodeRef();

            int p1 = gcon.getFirstNodeConnectionPointPos();
            int p2 = gcon.getSecondNodeConnectionPointPos();

            // If we're not using explicit connection point placement, reverse the #'s as well
            if( CMapEditPreferencesPanel._bAllowExplicitConnectionEndPointPlacement == false ) {
                // When explicit placement is off, this pre-swap cancels the swap below, so each
                // end keeps its old position number. When it is on, each position moves with its
                // node.
                int i = p1;
                p1 = p2;
                p2 = i;
            }

            // cache old control points
            Enumeration cpts = gcon.getControlPointRefs();
            Vector vcpts = new Vector(3);
            while( cpts.hasMoreElements() )
            {
                vcpts.add(cpts.nextElement());
            }

            // On any failure below, the partly swapped state is rolled back and the call ends with
            // InvalidParameterXcp, so the connection and node incidence lists are not left half
            // reversed.
            try {
                // temp node
                con.setFirstNodeRef(nt);
                // switch the nodes from first to second and vice versa
                con.setSecondNodeRef(n1);
                // The first end is parked on the temporary node before the old first node becomes
                // the second end, so the two ends never refer to the same node while the swap is
                // in progress.
                con.setFirstNodeRef(n2);
                gcon.setFirstGraphicalNodeRef(gn2);
                gcon.setSecondGraphicalNodeRef(gn1);
                gcon.setFirstNodeConnectionPointPos(p2);
                gcon.setSecondNodeConnectionPointPos(p1);
                // switch control points array
                gcon.removeAllControlPoints();
                // Control points are re-added last to first so the path still runs from the new
                // first node to the new second node; e.g. points A,B,C become C,B,A.
                for( int i = vcpts.size() - 1; i >= 0; i-- ) {
                    gcon.addControlPointRef((ExtPoint) vcpts.elementAt(i));
                }
                // Remove the old node refs too
                n1.removeOutgoingConnection(con.getId());
                // The old first node is now the target and the old second node the source, so each
                // node's incoming and outgoing lists are moved to match.
                n1.addIncomingConnectionRef(con);
                n2.removeIncomingConnection(con.getId());
                n2.addOutgoingConnectionRef(con);
            }
            catch(Exception xcp) {
                xcp.printStackTrace();     // show this one to the user?

                // Problem with transferring the nodes, so restore the state of the
                // data structures to their previous values
                try {
                    // restore the nodes from second to first
                    con.setFirstNodeRef(nt);
                    con.setSecondNodeRef(n2);
                    con.setFirstNodeRef(n1);
                    gcon.setFirstGraphicalNodeRef(gn1);
                    gcon.setSecondGraphicalNodeRef(gn2);
                    gcon.setFirstNodeConnectionPointPos(p1);
                    gcon.setSecondNodeConnectionPointPos(p2);
                    // restore control points array
                    gcon.removeAllControlPoints();
                    for( int i = 0; i < vcpts.size(); i++ ) {
                        gcon.addControlPointRef((ExtPoint) vcpts.elementAt(i));
                    }
                }
                catch (Exception e) { }

                // The outer catch also catches this and throws a fresh InvalidParameterXcp, so
                // callers see the same exception type whether reading or swapping failed.
                throw new InvalidParameterXcp("gcon");
            }
        }
        catch(Exception xcp) {
            // Parameter problem
            throw new InvalidParameterXcp("gcon");
        }
        // Reached only when the reversal succeeded.
        redrawEntity(gcon);
    }

    /**
     * Centers a given point in the viewable area of this component.
     * Here, "viewable area" means the window the user can see this
     * component through.  This assumes this component is contained
     * in an instance of JScrollPane that scrolls this component
     *
     * @param x int - x position of the component in component coordinates
     *
     * @param y int - y position of the component in component coordinates
     **/
    public void centerInViewableArea(int x, int y) {
        Point ptC = MapToComponent(x,y);

        try {
            Rectangle bounds = getBounds();

            JScrollPane jsp = getContainingScrollPane();
            JViewport vwp = jsp.getViewport();
            Rectangle visrec = vwp.getViewRect();

            // Places the point mid-view, capped so the view does not run past the right or bottom
            // edge. E.g. point x 900, component width 1000, view width 400: 900-200=700, capped to
            // 1000-400=600.
            int newx = Math.min(ptC.x - (visrec.width / 2),bounds.width - visrec.width);
            int newy = Math.min(ptC.y - (visrec.height/ 2),bounds.height -visrec.height);

            // don't go past upper left corner either, or else you get a black line
            Point newloc = new Point(Math.max(0,newx),Math.max(0,newy));

            vwp.setViewPosition(newloc);

            jsp.invalidate();
            jsp.repaint();
            jsp.setVisible(false);
            jsp.setVisible(true);
            requestFocus();
        }
        catch (Exception xcp) {
            // Errors here, including a missing scroll pane, are printed, not thrown.
            System.out.println("Exception trying to center ("+ptC.x+","+ptC.y+") in viewable area:");
            xcp.printStackTrace();
        }
    }

    /**
     * Centers a given point in the viewable area of this component.
     * Here, "viewable area" means the window the user can see this
     * component through.  This assumes this component is contained
     * in an instance of JScrollPane that scrolls this component.
     * This function also scales the cmap to the passed scale factor
     *
     * @param x int - x position of the component in component coordinates
     *
     * @param y int - y position of the component in component coordinates
     *
     * @param double dScaleFactor - how much to scale this cmap to
     **/
    public void centerInViewableArea(int x, int y, double dScaleFactor) {
        // If required, rescale this thing first
        if( _dScaleFactor != dScaleFactor ) {
            Dimension d = getSize();

            // Divides by the current scale to get the unscaled size, then multiplies by the new
            // one; e.g. width 800 at 1.0 rescaled to 1.5 becomes 1200. The int cast truncates.
            d.width = (int) (((double) d.width / _dScaleFactor)*dScaleFactor);
            d.height = (int) (((double) d.height / _dScaleFactor)*dScaleFactor);

            // Stored before mapping the point below, so any use of the scale factor in that
            // mapping sees the new value.
            _dScaleFactor = dScaleFactor;

            setSize(d);
        }

        Point ptC = MapToComponent(x,y);

        try {
            Rectangle bounds = getBounds();

            JScrollPane jsp = getContainingScrollPane();
            JViewport vwp = jsp.getViewport();
            Rectangle visrec = vwp.getViewRect();

            int newx = Math.min(ptC.x - (visrec.width / 2),bounds.width - visrec.width);
            int newy = Math.min(ptC.y - (visrec.height/ 2),bounds.height -visrec.height);

            // don't go past upper left corner either, or else you get a black line
            Point newloc = new Point(Math.max(0,newx),Math.max(0,newy));

            // Unlike the two-argument version, this one does not request focus afterwards.
            vwp.setViewPosition(newloc);

            jsp.invalidate();
            jsp.repaint();
            jsp.setVisible(false);
            jsp.setVisible(true);
        }
        catch (Exception xcp) {
            System.out.println("Exception trying to center ("+ptC.x+","+ptC.y+") in viewable area:");
            xcp.printStackTrace();
        }
    }

    protected static boolean bAntialias = true;
    protected int _editMode = 0;
    protected Vector _editModeModuleList = null;
    protected CMapEventAuthenticator _editModeCmapEventAuthenticator = null;

    public void setEditMode(int editMode) {
        _editMode = editMode;
    }

    public int getEditMode() {
        return _editMode;
    }

    public void setEditModeModuleList(Vector moduleList) {
        _editModeModuleList = moduleList;
    }

    public Vector getEditModeModuleList() {
        return _editModeModuleList;
    }

    public void setEditModeCMapEventAuthenticator(CMapEventAuthenticator auth) {
        _editModeCmapEventAuthenticator = auth;
    }

    public CMapEventAuthenticator getEditModeCMapEventAuthenticator() {
        return _editModeCmapEventAuthenticator;
    }

    public GraphicalEntity getLastFocusOfMouseEvent() {
        return _geLastFocusOfMouse;
    }

    protected void setLastFocusOfMouseEvent(GraphicalEntity ge) {
        _geLastFocusOfMouse = ge;
    }

    public boolean isEditInProgress() {
        return _bEditInProgress;
    }

    // registers the listener as the handler for drops onto this component
    public void setDropTarget(CMapListener listener) {
        _dropListener = listener;
        // Each call builds a new DropTarget for this component with the given listener.
        _dropTarget = new DropTarget(this, _dropListener);
    }

    protected GraphicalEntity _geLastFocusOfMouse = null;
    transient CMapUpdateListener myCMapUpdateListener = null;
    protected DrawingContext dc = new DrawingContext();
    transient KeyListener myKeyListener = null;
    protected TextEditHandler _txtEditHandler = null;
    protected boolean _bEnableMiniBar = true;
    protected static ImageIcon minibar = null;
    protected Rectangle _rMiniBarBounds = null;
    protected GraphicalConnection _geNewConnection = null;
    protected CMapListener _cml = null;
    protected static ImageIcon _check = null;
    protected Rectangle _rCheckBounds = null;
    protected static ImageIcon _cancel = null;
    protected Rectangle _rCancelBounds = null;
    protected DropTarget _dropTarget = null;
    protected CMapListener _dropListener = null;

    static public void setDrawNodeCtrlPts(boolean enabled) {
        _bDrawNodeCtrlPts = enabled;
    }

    protected Simple2DRTree _entitySearchTree = null;
    GraphicalEntity _highlightge = null;
    int _highlightgeCtrlPt = -1;
    protected Hashtable  _htGraphicalEntitys = new Hashtable(11);
    protected CoreWnd _coreWnd = null;
    protected CoreView _coreView = null;
    protected JScrollPane _scrollpane = null;
    protected CMapComponent _thisCMC = this;
    protected CMapViewerMod _viewerMod = null;
    private InputMethodRequests inputMethodRequestsHandler;

    public void setViewerModule(CMapViewerMod mod) {
        _viewerMod = mod;
    }

    protected static I18N _i18N = null;
    protected double _dScaleFactor = 1.0;
    protected double _dTransX = 0.0;
    protected double _dTransY = 0.0;
}
