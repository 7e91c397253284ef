package nlk.util;

import core.base.CoreView;
import core.base.CoreWnd;

import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.dnd.DropTarget;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.InputMethodEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.font.TextHitInfo;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.im.InputMethodRequests;
import java.awt.image.ImageObserver;
import java.io.Serializable;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.InputMap;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import nlk.base.DrawingContext;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalResourceGroup;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;
import nlk.util.nodeTextHandlers.TextEditHandler;

public class CMapComponent extends LayerComponent 
                           implements ChangeListener,
                                      ImageObserver{

    private FocusListener _focusListener = null;
    private MouseListener _mouseListener = null;

    public GraphicalResourceGroup _grgListVisible = null;

    // ComponentListener on the CoreWnd's dialog parent frame
    public ComponentListener _ResLinkParentWndListener = null; 

    // listens for changes to the scrollpanes viewport
    public ChangeListener _ResLinkScrollPaneChangeListener = null;
    /**
     * Kept so that clearOutEveryThing can remove the resize listener from the viewport.
     */
    public ComponentListener _viewportResizeListener = null; //listen for viewport resize events
    
    // Current Entitys Handling
    protected Vector vCurrentEntitys = new Vector(11);

    protected GraphicalConceptMap _gcm;
    
    protected Vector _vSelectedGraphicalEntitys = new Vector(5);
    protected Hashtable _htGEsSelectedByName = new Hashtable(3);
    protected GraphicalEntity _geLastFocusOfMouse = null;
    
    transient CMapUpdateListener myCMapUpdateListener = null;

    protected DrawingContext dc = new DrawingContext();

    protected boolean _bConsumeTabs = true;

    transient KeyListener myKeyListener = null;
    
    protected TextEditHandler _txtEditHandler = null;
    protected GraphicalConnection _geNewConnection = null;

    protected CMapListener _cml = null;
    
    protected DropTarget _dropTarget = null;
    protected CMapListener _dropListener = null;
    GraphicalEntity _highlightge = null;
    
    /**
     * Holds every graphical entity on the map. Both selection queries walk it, and
     * clearOutEveryThing empties it.
     */
    protected Hashtable _htGraphicalEntitys = new Hashtable(11);
    
    protected CoreWnd _coreWnd = null; //the CoreWnd associated with this cmapcompo

    protected CoreView _coreView = null;
    protected JScrollPane _scrollpane = null;  
    
    /**
     * Gives anonymous listener classes a reference to this component. It is set to null in
     * clearOutEveryThing.
     */
    protected CMapComponent _thisCMC = this;

    private InputMethodRequests inputMethodRequestsHandler;

    /**
     * These three values define the map-to-component transform that MapToComponent and
     * ComponentToMap use.
     */
    protected double _dScaleFactor = 1.0;
    protected double _dTransX = 0.0;
    protected double _dTransY = 0.0;

    /**
     * Resolves ID references in vGEs to object references. The lookup table covers the whole
     * concept map, plus each incoming entity and its entity ref under their ID strings. A later
     * put with the same key replaces the earlier object.
     */
    public void ConvertIDsToRefs(Vector vGEs) throws IncompatibleVersionXcp, EssentialFieldMissingXcp,
            VersionMismatchXcp{
        Hashtable htIdToRef = generateIdObjectHashtable(_gcm, null, false);
        Enumeration en = vGEs.elements();
        while(en.hasMoreElements()){
            GraphicalEntity ge = (GraphicalEntity)en.nextElement();
            htIdToRef.put(ge.getIdNonTransient().toString(), ge);
            htIdToRef.put(ge.getEntityRefNonTransient().getIdNonTransient().toString(), ge.getEntityRefNonTransient());
        }
        //resolve all non connections first, connections afterwards
        en = vGEs.elements();
        Vector vProcessedObjects = new Vector(11);
        while(en.hasMoreElements()){
            Object obj = en.nextElement();
            if(obj != null && !(obj instanceof GraphicalConnection)){
                GraphicalEntity ge = (GraphicalEntity)obj;
                ge.ConvertIDsToRefs(htIdToRef, vProcessedObjects);
                // Objects reached from ge are registered in the table, so connections resolved in
                // the next pass can find them.
                generateIdObjectHashtable(ge, htIdToRef, true);
            }
        }
        en = vGEs.elements();
        while(en.hasMoreElements()){
            Object obj = en.nextElement();
            if(obj != null && obj instanceof GraphicalConnection){
                GraphicalEntity ge = (GraphicalEntity)obj;
                ge.ConvertIDsToRefs(htIdToRef, vProcessedObjects);
                // Only connections have their transient data rebuilt here, after both passes are
                // done.
                ge.updateTransients();
            }
        }
    }

    private final int BOUNDING_SELECTION_SIZE = 1;

    /**
     * Returns the visible entities lying completely inside p. Connections
     * are tested segment by segment, each line segment widened to a thin polygon.
     */
    public Vector getSelectableEntitiesIn(Polygon p){
        Vector v = new Vector(11);
        GraphicalEntity ge = null;
        Rectangle eBounds = null;
        Enumeration en = null;
        System.currentTimeMillis();
        en = _htGraphicalEntitys.elements();
        while(en.hasMoreElements()){
            ge = (GraphicalEntity)en.nextElement();
            if(!ge.isVisible()){
                continue;
            }
            // A visible concept map is always included, whatever p covers.
            if(ge instanceof GraphicalConceptMap){
                v.addElement(ge);
                continue;
            }
            eBounds = ge.getShape(dc).getBounds();
            // Polygon.contains never reports an empty rectangle as contained. A horizontal or
            // vertical entity is therefore widened to 1 pixel, and one with no extent at all is
            // skipped.
            if(eBounds.height == 0){
                if(eBounds.width == 0){
                    continue;
                }
                eBounds.height = 1;
            }else if(eBounds.width == 0){
                eBounds.width = 1;
            }
            // This cheap bounds test runs before the costlier Area arithmetic below.
            if(!p.contains(eBounds)){
                continue;
            }
            if(ge instanceof GraphicalConnection){
                boolean isInside = true;
                double[] array = new double[6];
                int returnValue = 0;
                Point lastPoint = new Point(0, 0);
                Shape boundingShape = ((GraphicalConnection)ge).getShape(dc);
                if(boundingShape instanceof GeneralPath){
                    PathIterator pi = ((GeneralPath)boundingShape).getPathIterator(new AffineTransform());
                    // Only straight segments are tested. Cubic and quad segments are printed and
                    // skipped without moving lastPoint, and the first SEG_CLOSE ends the walk.
                    while(!pi.isDone()){
                        returnValue = pi.currentSegment(array);
                        if(PathIterator.SEG_CLOSE == returnValue){
                            System.out.println("SEG_CLOSE");
                            break;
                        }
                        if(PathIterator.SEG_CUBICTO == returnValue){
                            System.out.println("SEG_CUBICTO");
                        }else if(PathIterator.SEG_LINETO == returnValue){
                            Polygon poly = new Polygon();
                            int y1 = 0;
                            int y2 = 0;
                            int x1 = 0;
                            int x2 = 0;
                            // Each line segment becomes a quadrilateral offset by one pixel to
                            // each side of it. For (0,0)->(10,0) the x test gives y1=-1 and y2=1
                            // and the x offsets stay 0, so the strip is
                            // (0,-1),(0,1),(10,1),(10,-1). For (0,0)->(10,10) the corners are
                            // (1,-1),(-1,1),(9,11),(11,9).
                            if(lastPoint.x != array[0]){
                                if(lastPoint.x < array[0]){
                                    y1 = -1;
                                    y2 = 1;
                                }else{
                                    y1 = 1;
                                    y2 = -1;
                                }
                            }
                            if(lastPoint.y != array[1]){
                                if(lastPoint.y < array[1]){
                                    x1 = 1;
                                    x2 = -1;
                                }else{
                                    x1 = -1;
                                    x2 = 1;
                                }
                            }
                            poly.addPoint(lastPoint.x + x1, lastPoint.y + y1);
                            poly.addPoint(lastPoint.x + x2, lastPoint.y + y2);
                            poly.addPoint((int)array[0] + x2, (int)array[1] + y2);
                            poly.addPoint((int)array[0] + x1, (int)array[1] + y1);
                            Area a = new Area(p);
                            Area b = new Area(poly);
                            // Whatever is left of the strip after removing p lies outside p, so a
                            // non-empty remainder means this segment is not fully enclosed.
                            b.subtract(a);
                            if(!b.isEmpty()){
                                isInside = false;
                                break;
                            }
                            lastPoint.x = (int)array[0];
                            lastPoint.y = (int)array[1];
                        }else if(PathIterator.SEG_MOVETO == returnValue){
                            lastPoint.x = (int)array[0];
                            lastPoint.y = (int)array[1];
                        }else if(PathIterator.SEG_QUADTO == returnValue){
                            System.out.println("SEG_QUADTO");
                        }
                        pi.next();
                    }
                    if(isInside){
                        v.addElement(ge);
                    }
                }
                // A connection whose shape is not a GeneralPath never gets added, because this
                // continue also runs when the branch above is skipped.
                continue;
            }
            // For other entities the whole shape must lie inside p. An empty remainder after
            // subtracting p means full containment.
            Shape boundingShape = ge.getShape(dc);
            Area a = new Area(p);
            Area b = new Area(boundingShape);
            b.subtract(a);
            if(b.isEmpty()){
                v.addElement(ge);
            }
        }
        System.currentTimeMillis();
        return v;
    }

    public Vector getSelectableEntitiesIn(Rectangle r){
        Vector v = new Vector(11);
        GraphicalEntity ge = null;
        Rectangle eBounds = null;
        System.currentTimeMillis();
        Enumeration en = _htGraphicalEntitys.elements();
        while(en.hasMoreElements()){
            ge = (GraphicalEntity)en.nextElement();
            eBounds = ge.getBounds(dc);
            if(!ge.isVisible()){
                continue;
            }
            if(!(ge instanceof GraphicalConnection)){
                // computeIntersection overwrites eBounds in place. Selection here goes by overlap
                // with r, not by containment.
                SwingUtilities.computeIntersection(r.x, r.y, r.width, r.height, eBounds);
                if(eBounds.width != 0){
                    v.addElement(ge);
                }
                continue;
            }
            // Connections are tested against their own geometry rather than their bounding box.
            if(((GraphicalConnection)ge).intersects(dc, r)){
                v.addElement(ge);
            }
        }
        System.currentTimeMillis();
        return v;
    }

    public void setContainingCoreWnd(CoreWnd coreWnd){
        _coreWnd = coreWnd;
    }

    public CoreWnd getContainingCoreWnd(){
        return _coreWnd;
    }

    public void setContainingCoreView(CoreView coreView){
        _coreView = coreView;
    }

    public CoreView getContainingCoreView(){
        return _coreView;
    }

    /**
     * Only one viewport at a time has this component as its ChangeListener. Passing null just
     * detaches from the old viewport.
     */
    public void setContainingScrollPane(JScrollPane scrollpane){
    	if(_scrollpane != null)
            _scrollpane.getViewport().removeChangeListener(this);
    	_scrollpane = scrollpane;
        if(_scrollpane == null) return;
        
    	//grow the component if the viewport gets larger than it
        _scrollpane.getViewport().addComponentListener(_viewportResizeListener = 
            new ComponentAdapter(){
                // The component only ever grows to cover the viewport's view rect and never
                // shrinks. For example, with a view rect at x=300, width 700, and a component 800
                // wide, the width becomes 1000.
                public void componentResized(ComponentEvent e){
                    Rectangle vr2 = ((JViewport)e.getComponent()).getViewRect();
                    Dimension dSize = CMapComponent.this.getSize();
                    boolean bChange = false;
                    if(vr2.x + vr2.width > dSize.width){
                        dSize.width = vr2.x + vr2.width;
                        bChange = true;
                    }
                    if(vr2.y + vr2.height > dSize.height){
                        dSize.height = vr2.y + vr2.height;
                        bChange = true;
                    }
                    if(bChange){
                        CMapComponent.this.setSize(dSize);
                    }
                }
            });
        //update the gcm if the viewport changes
        _scrollpane.getViewport().addChangeListener(this);
    }

    
    public void stateChanged(ChangeEvent e){
            Rectangle vr = ((JViewport)e.getSource()).getViewRect();
            // An empty view rect, for example before layout, is ignored. Any exception, including
            // one from a null _gcm after clearOutEveryThing, is printed and swallowed.
            if(vr.width > 0 && vr.height > 0){
                try{
					_gcm.setViewportXPos(vr.x);
					_gcm.setViewportYPos(vr.y);
					_gcm.setViewportWidth(vr.width);
					_gcm.setViewportHeight(vr.height);
                    //update components size if neccessary
                    Dimension d = getSize();
                    boolean bUpdateSize = false;
                    if(vr.x + vr.width > d.width){
                        d.width = vr.x + vr.width;
                        bUpdateSize = true;
                    }
                    if(vr.y + vr.height > d.height){
                        d.height = vr.y + vr.height;
                        bUpdateSize = true;
                    }
                    if(bUpdateSize){
                        setSize(d);
                    }
                } catch (Exception xcp) {
                    xcp.printStackTrace();
                }
            }
        }

    public JScrollPane getContainingScrollPane(){
	return _scrollpane;
    }

    /**
     * Disabling maps each key to the action name "Ignore" in this component's focused input map.
     * Enabling removes exactly those entries, so lookup falls back to the parent input map again.
     */
    public void setJScrollPaneArrowKeysEnabled(boolean enable){
        if(enable){
            InputMap im = getInputMap();
            try{im.remove(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0));}catch(Exception xcp){xcp.printStackTrace();}
            try{im.remove(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0));}catch(Exception xcp){xcp.printStackTrace();}
            try{im.remove(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0));}catch(Exception xcp){xcp.printStackTrace();}
            try{im.remove(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0));}catch(Exception xcp){xcp.printStackTrace();}
            try{im.remove(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0));}catch(Exception xcp){xcp.printStackTrace();}
            try{im.remove(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0));}catch(Exception xcp){xcp.printStackTrace();}
            try{im.remove(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, InputEvent.CTRL_MASK));}catch(Exception xcp){xcp.printStackTrace();}
            try{im.remove(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, InputEvent.CTRL_MASK));}catch(Exception xcp){xcp.printStackTrace();}
            try{im.remove(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, InputEvent.CTRL_MASK));}catch(Exception xcp){xcp.printStackTrace();}
            try{im.remove(KeyStroke.getKeyStroke(KeyEvent.VK_END, InputEvent.CTRL_MASK));}catch(Exception xcp){xcp.printStackTrace();}
        }else if(!enable){
            InputMap im = getInputMap();
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0),"Ignore");
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0),"Ignore");
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "Ignore");
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "Ignore");
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), "Ignore");
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), "Ignore");
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, InputEvent.CTRL_MASK), "Ignore");
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, InputEvent.CTRL_MASK), "Ignore");
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, InputEvent.CTRL_MASK), "Ignore");
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_END, InputEvent.CTRL_MASK), "Ignore");
        }
    }
    
    public GraphicalConceptMap getGraphicalConceptMapRef(){
        return _gcm;
    }

    /**
     * Reporting that this component manages focus, and naming itself as the next focusable
     * component, keeps focus on the map so Tab reaches processKeyEvent.
     */
    public boolean isManagingFocus(){return true;}
    public Component getNextFocusableComponent(){return this;}
    
    public void setConsumeTabs(boolean bConsumeTabs){
        _bConsumeTabs = bConsumeTabs;
    }

    /**
     * Causes events of this CMapComponent to be routed to cml
     * First removes the listeners of the current _cml and then sets _cml = cml and 
     * then adds cml as listener.  If cml is null then the routing 
     * of events from this CMapComponent is stopped and _cml is set to null.
     */
    public void addCMapListener(CMapListener cml){
        if(_cml != null){
            removeMouseListener(_cml);
            removeMouseWheelListener(_cml);
            removeMouseMotionListener(_cml);
            removeMyKeyListener(_cml);
            _cml = null;
        }
        if(cml != null){
            _cml = cml;
            addMouseListener(_cml);
            addMouseWheelListener(_cml);
            addMouseMotionListener(_cml);
            addMyKeyListener(_cml);
        }
    }

    /**
     * Precondition: _dropTarget is non-null. This method also nulls dc, _gcm and _dropTarget, so
     * the component cannot be used or cleared again afterwards.
     */
    public void clearOutEveryThing(){
        //remove relevant listeners
        if(_coreWnd != null && _coreWnd.getDialogParentFrame() != null){
            _coreWnd.getDialogParentFrame().removeComponentListener(_ResLinkParentWndListener);
        }
    
        removeFocusListener(_focusListener);

        removeMouseListener(_mouseListener);

        
        //remove all Actions from the ActionMap
        getActionMap().clear();
    
        // removeDropTargetListener is called on _dropTarget without a null check.
        _dropTarget.removeDropTargetListener(_dropListener);
        _dropTarget = null;
        _dropListener = null;
        
        setDropTarget((DropTarget)null);
        
        vCurrentEntitys.removeAllElements();
        
        // Passing null detaches the current CMapListener from mouse, wheel, motion and key events.
        addCMapListener(null);
        
        _vSelectedGraphicalEntitys.removeAllElements();
        _htGEsSelectedByName.clear();
        
        _txtEditHandler = null;
        
        _geNewConnection = null;
        _highlightge = null;
        
        _htGraphicalEntitys.clear();

        if(_scrollpane != null){
            //remove the scrollviewport listener
            _scrollpane.getViewport().removeComponentListener(_viewportResizeListener);
            _scrollpane.getViewport().removeChangeListener(_ResLinkScrollPaneChangeListener);
            // Listeners come off the viewport before its components are removed, so no resize or
            // change event reaches a half-cleared component.
            _scrollpane.getViewport().removeChangeListener(this);
        
            //remove the CMapComponent from the Scrollpane
            Component comps[] = _scrollpane.getViewport().getComponents();
            for(int i = 0; i < comps.length; i++){
                _scrollpane.getViewport().remove(comps[i]);
            }

            if(_coreView != null){
                _coreView.getViewContainer().remove(_scrollpane);
            }
        }

        if(_gcm != null){
            // Concept map data is cleared before clearComputedData, which still needs dc. For that
            // reason dc is nulled only further down.
            _gcm.getConceptMapRef().removeAllData();
            
            _gcm.clearComputedData(dc);
            _gcm.removeAllData();
            _gcm = null;
        }

        dc.geRolloverFocus = null;
        dc.graphics = null;
        dc.styleSheet = null;
        dc.imgObserver = null;
        if(dc.htSelected != null){
            dc.htSelected.clear();
            dc.htSelected = null;
        }
        dc = null;
        
        _scrollpane = null;
        _coreView = null;
        _coreWnd = null;
        
        
        _thisCMC = null;
        _geLastFocusOfMouse = null;

        _ResLinkParentWndListener = null;
        
        _grgListVisible = null;
        
        inputMethodRequestsHandler = null;
        
        myCMapUpdateListener = null;
        
        myKeyListener = null;
        
        if(getParent() != null){
            getParent().remove(this);
        }
        
        return;
    }
 
    public synchronized void addCMapUpdateListener(CMapUpdateListener l) {
        myCMapUpdateListener = l;
    }
 
    /**
     * There is a single listener slot. The argument is ignored, and whatever listener is
     * registered gets cleared.
     */
    public synchronized void removeCMapUpdateListener(CMapUpdateListener l) {
        myCMapUpdateListener = null;
    }
    
    public synchronized void addMyKeyListener(KeyListener l){
        //See AWT Component for multicaster model
        myKeyListener = AWTEventMulticaster.add(myKeyListener, l);
    }
    public synchronized void removeMyKeyListener(KeyListener l){
        //See AWT Component for multicaster model
        myKeyListener = AWTEventMulticaster.remove(myKeyListener, l);
    }

    protected void processKeyEvent(KeyEvent e){
        super.processKeyEvent(e);
        KeyEvent e2 = e;
        // && binds tighter than ||. Navigation keys are copied only while a text edit handler is
        // active, but Tab is copied every time.
        if(_txtEditHandler != null && (
                    e.getKeyCode() == KeyEvent.VK_UP ||
                    e.getKeyCode() == KeyEvent.VK_DOWN ||
                    e.getKeyCode() == KeyEvent.VK_LEFT ||
                    e.getKeyCode() == KeyEvent.VK_RIGHT ||
                    e.getKeyCode() == KeyEvent.VK_PAGE_UP ||
                    e.getKeyCode() == KeyEvent.VK_PAGE_DOWN) ||
                e.getKeyCode() == KeyEvent.VK_TAB ||
                e.getKeyChar() == '\t'){
            //consume the original event and pass an unconsumed copy on to myKeyListener
            e2 = new KeyEvent(e.getComponent(), e.getID(), 
                    e.getWhen(), e.getModifiers(), e.getKeyCode(), 
                    e.getKeyChar());
            // The original event is consumed only after super.processKeyEvent has handled it.
            // myKeyListener still receives an unconsumed copy.
            e.consume();
        }
        
    
        if(myKeyListener != null){
           // The copy is dispatched by event ID to the single multicast chain, and other IDs are
           // ignored.
           switch(e2.getID()) {
                case KeyEvent.KEY_TYPED:
                    myKeyListener.keyTyped(e2);
                    break;
                case KeyEvent.KEY_PRESSED:
                    myKeyListener.keyPressed(e2);
                    break;
                case KeyEvent.KEY_RELEASED:
                    myKeyListener.keyReleased(e2);
                    break;
           }
        }
    }
    
    protected void processInputMethodEvent(InputMethodEvent e){
        super.processInputMethodEvent(e);
        // Input method events go to the text edit handler only while text is being edited.
        if(_txtEditHandler != null){
            _txtEditHandler.processInputMethodEvent(e);
        }
    }

    public InputMethodRequests getInputMethodRequests() {
        // The handler is created lazily, once per component, and reused after that.
        if (inputMethodRequestsHandler == null) {
            inputMethodRequestsHandler = new InputMethodRequestsHandler();
        }
        return inputMethodRequestsHandler;
    }
   
   /** Dummy implementation of InputMethodRequests interface. */
    class InputMethodRequestsHandler implements InputMethodRequests, Serializable {

        /**
         * Committed text is always reported as an empty iterator of length 0. Location, hit info
         * and selected text are null.
         */
        public AttributedCharacterIterator cancelLatestCommittedText(
                                    AttributedCharacterIterator.Attribute[] attributes) {
            return new AttributedString("").getIterator();
        }

        public AttributedCharacterIterator getCommittedText(int beginIndex, int endIndex,
                                    AttributedCharacterIterator.Attribute[] attributes) {
            return new AttributedString("").getIterator();
        }
        
        public int getCommittedTextLength() {
            return 0;
        }

        public int getInsertPositionOffset() {
            return 0;
        }

        public TextHitInfo getLocationOffset(int x, int y) {
            return null;
        }

        public Rectangle getTextLocation(TextHitInfo offset) {
            Rectangle r = null;
            return r;
        }
        public AttributedCharacterIterator getSelectedText(AttributedCharacterIterator.Attribute[] attributes) {
            return null;
        }
    }

    /**
     * The result is the scaled canvas size, clamped to at least 500 x 500. For example, a canvas
     * of 800 x 300 at scale 1.5 gives 1200 x 450, which becomes 1200 x 500. Without a concept map,
     * which includes after clearOutEveryThing, the result is 500 x 500.
     */
    public Dimension getPreferredSize(){
        if(_gcm == null){
            return new Dimension(500, 500);
        }
        //scaled canvas size, at least 500 x 500
        Dimension d = new Dimension((int)(_gcm.getCanvasWidth() * _dScaleFactor),
                (int)(_gcm.getCanvasHeight() * _dScaleFactor));
        if(d.width < 500){
            d.width = 500;
        }
        if(d.height < 500){
            d.height = 500;
        }
        return d;
    }

    protected Rectangle _helpRedrawRect = null;

    public Rectangle MapToComponent(Rectangle r){
        return MapToComponent(r.x, r.y, r.width, r.height);
    }

    /**
     * Maps map coordinates to component coordinates as component = map * scale + trans. Sizes are
     * only scaled. With scale 2 and trans 10, the map point (5,7) becomes (20,24). The int cast
     * truncates toward zero.
     */
    public Rectangle MapToComponent(int x, int y, int width, int height){
        return new Rectangle((int)(x * _dScaleFactor + _dTransX), (int)(y * _dScaleFactor + _dTransY),
                (int)(width * _dScaleFactor), (int)(height * _dScaleFactor));
    }

    public Point MapToComponent(Point pt){
        return MapToComponent(pt.x, pt.y);
    }

    public Point MapToComponent(int x, int y){
        return new Point((int)(x * _dScaleFactor + _dTransX), (int)(y * _dScaleFactor + _dTransY));
    }

    public Rectangle ComponentToMap(Rectangle r){
        return ComponentToMap(r.x, r.y, r.width, r.height);
    }

    /**
     * This is the inverse of MapToComponent: (x - trans) / scale, truncated toward zero. (20,24)
     * maps back to (5,7), but rounding can drift by one pixel on a round trip. _dScaleFactor must
     * be non-zero here.
     */
    public Rectangle ComponentToMap(int x, int y, int width, int height){
        return new Rectangle((int)((x - _dTransX) / _dScaleFactor), (int)((y - _dTransY) / _dScaleFactor),
                (int)(width / _dScaleFactor), (int)(height / _dScaleFactor));
    }

    public Point ComponentToMap(Point pt){
        return ComponentToMap(pt.x, pt.y);
    }

    public Point ComponentToMap(int x, int y){
        return new Point((int)((x - _dTransX) / _dScaleFactor), (int)((y - _dTransY) / _dScaleFactor));
    }

    protected boolean _bNeedRecomputeGraphicalData = true;

    public static final String MOVED_ENTITIES = "moved_entities";
    public static final String ORIG_POS_INFO = "orig_pos_info";
    public static final String NEW_POS_INFO = "new_pos_info";
    public static final String TRANS_X = "trans_x";
    public static final String TRANS_Y = "trans_y";
}
