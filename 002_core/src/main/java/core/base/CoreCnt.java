package core.base;

import java.awt.AWTEventMulticaster;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
* CoreCnt extends JComponent and is the base class for all
* generic GUI elements desiring to have the multiclick capability.
* It also provides member functions for both adding and removing 
* MouseListener and MouseMotionListener objects to the component. <br>
* 
* Mouse presses within the multiclick time of the previous one
* increase the click count passed on to the listeners. A click is
* only reported when the mouse was not dragged beyond the click zone. <br>
* 
* NOTE:
* The internal listeners are removed by CleanUp() when the component
* or a CoreFrame ancestor is removed, and installed again by Reset().
*/

public class CoreCnt extends JComponent implements AncestorListener{
    
    /**
     * Reset() runs first. _bCleanedUp starts true, so the internal listeners are installed here.
     * The click count starts at 1.
     */
    public CoreCnt(){
        Reset();
        _mListener 			= null;
        _mMotionListener 	= null; 
        _bDragging 			= false;
        _iNumClicks 		= 1;
        _iLastClick 		= 0;
    }//End of constructor
    
    /**
     * Static, so the zone and the multiclick time apply to every CoreCnt.
     */
    public static void setClickZone(int iClickZone)	{
    	_iClickZone 	= iClickZone;
    }//End of setClickZone()
    
    public static void setMultiClickTime(int iClickTime){
    	_iClickTime = iClickTime;
    }//End of setMultiClickTime()
        
    ///:::::: OVER LOADED ADD FUNCTIONS::::::::::::::
    public synchronized void addMouseListener(MouseListener l){
        // Client listeners go into a separate chain, not the component's. They receive only the
        // events forwarded by the internal listeners, carrying the recomputed click count.
        _mListener = AWTEventMulticaster.add(_mListener,l); 
        
    }//End of addMouseListener()
    
    public synchronized void removeMouseListener(MouseListener l){
        _mListener = AWTEventMulticaster.remove(_mListener,l);
        
    }//End of removeMouseListener()
    
    public synchronized void addMouseMotionListener(MouseMotionListener l){
        _mMotionListener = AWTEventMulticaster.add(_mMotionListener,l);
        
    }//End of addMouseMotionListener()
    
    public synchronized void removeMouseMotionListener(MouseMotionListener l){
        _mMotionListener = AWTEventMulticaster.remove(_mMotionListener,l);           
    }//End of removeMouseMotionListener()

    ///:::::::: ANCESTOR Listening, for _bCleanedUp :::::::::::::::
    public void ancestorAdded(AncestorEvent event){
    }//End of ancestorAdded()
 
    /**
     * After cleanup the client listeners are dropped, and Reset() must be called before events
     * flow again.
     */
    public void ancestorRemoved(AncestorEvent event){
        //If this component is removed as a child or its
        //CoreFrame is removed, remove all the listeners and null each
        //of the member pointers.
        if(event.getAncestor() == this
        				|| event.getAncestor() instanceof CoreFrame )
            CleanUp();
    }//End of ancestorRemoved()
 
    public void ancestorMoved(AncestorEvent event){  }            
    
    /**
    * Installs the internal mouse listeners that forward mouse
    * events with multiclick counting to the client listeners,
    * if they have been cleaned up.
    */
    public void Reset(){
        // The _bCleanedUp guard keeps repeated calls from installing the internal listeners twice.
        if(_bCleanedUp){
            _ml = new MyMouseListener(); 
            _mml = new MyMouseMotionListener();
                    
            super.addMouseListener(_ml);  
            super.addMouseMotionListener(_mml);
       addAncestorListener(this);
        
       _bCleanedUp = false;
        }
    }//End of Reset()
     
     
    /// Removes all listeners from this component.
    public void CleanUp(){
        if(!_bCleanedUp){
            
            System.out.println("&&& CoreCnt Cleanup Was called.");
                                
            super.removeMouseListener(_ml);
            super.removeMouseMotionListener(_mml);
            
            //Can't have anybody else eating after 'em...
            removeMouseListener(_mListener);
            removeMouseMotionListener(_mMotionListener);
        
            _ml = null;
            _mml = null;
            _mListener = null;
            _mMotionListener = null;
           
            removeAncestorListener(this);
        
            _bCleanedUp = true;
        }
    }//End of Cleanup()
       
	/**
 	* MyMouseListener is the member class that forwards mouse events
 	* of this component
    * to the object to which the client added a MouseListener.
	*/                       
    public class MyMouseListener implements MouseListener{
        public void mousePressed(MouseEvent e){
            if(_mListener != null){
                // With the default 600 ms, presses at 1000, 1400 and 1900 give counts 1, 2 and 3,
                // and a press at 2600 resets to 1. A drag or a forwarded move sets _iLastClick to
                // 0, so the next press counts 1.
                if(e.getWhen() - _iLastClick < _iClickTime)	_iNumClicks++;
                else 										_iNumClicks = 1;
                                                            _iLastClick = e.getWhen();
                MouseEvent me = new MouseEvent(e.getComponent(),
                                               MouseEvent.MOUSE_PRESSED,
                                               e.getWhen(),
                                               e.getModifiersEx(),
                                               e.getX(),
                                               e.getY(),
                                               _iNumClicks,
                                               e.isPopupTrigger(),
                                               e.getButton());
                                               
                _mListener.mousePressed(me);
            }
           // Recorded even without a client listener, because drag detection needs the start point
           // and pressed state.
           _ptStart = e.getPoint();
           _bPressed = true;
        }
 
        public void mouseReleased(MouseEvent e){
           if(_mListener != null){
                MouseEvent me = new MouseEvent(e.getComponent(),
                                               MouseEvent.MOUSE_RELEASED,
                                               e.getWhen(),
                                               e.getModifiersEx(),
                                               e.getX(),
                                               e.getY(),
                                               _iNumClicks,
                                               e.isPopupTrigger(),
                                               e.getButton());

               _mListener.mouseReleased(me);
            }
 
            // A click is synthesized only when the press did not become a drag. After a drag, the
            // flag is cleared for the next press instead.
            if( !_bDragging) {
               if(_mListener != null){
                    MouseEvent me = new MouseEvent(e.getComponent(),
                                                   MouseEvent.MOUSE_CLICKED,
                                                   e.getWhen(),
                                                   e.getModifiersEx(),
                                                    e.getX(),
                                                    e.getY(),
                                                    _iNumClicks,
                                                    e.isPopupTrigger(),
                                                    e.getButton());   
                                                      
                    _mListener.mouseClicked(me);
                }
            }
            else _bDragging = false;
            _bPressed = false;
        }
        
        public void mouseEntered(MouseEvent e){
            if( _mListener != null )
                _mListener.mouseEntered(e);  
        }
        
        public void mouseExited(MouseEvent e){
             if( _mListener != null )
                _mListener.mouseExited(e);
        }
        
        public void mouseClicked(MouseEvent e){}
    }//End of MyMouseListener


	/**
 	* MyMouseMotionListener is the member class that forwards mouse motion
 	* events of this component
    * to the object to which the client added a MouseMotionListener.
	*/                       
    public class MyMouseMotionListener implements MouseMotionListener{
        public void mouseDragged(MouseEvent e){
            Point ptCurrent = e.getPoint();
            // If no press was seen, the first drag point becomes the start.
            if( _ptStart == null ) _ptStart = ptCurrent;
            
            // Movement within _iClickZone pixels of the press point is swallowed. With zone 2 and
            // start x 10, x 13 or x 7 begins a drag, and every later drag event is forwarded until
            // release.
            if( _bDragging || Math.abs(ptCurrent.x) > Math.abs(_ptStart.x) + _iClickZone 
                || Math.abs(ptCurrent.y) > Math.abs(_ptStart.y) + _iClickZone
                || Math.abs(ptCurrent.x) < Math.abs(_ptStart.x) - _iClickZone 
                || Math.abs(ptCurrent.y) < Math.abs(_ptStart.y) - _iClickZone ){
                    
               if( _mMotionListener != null ){
                    _mMotionListener.mouseDragged(e);
               }
                _bDragging = true;
                _iLastClick = 0;
            }
        }//End of MouseDragged
        
        private Point _ptLastMouseMovePos = new Point();
        public void mouseMoved(MouseEvent e){
            
            Point ptmm = e.getPoint();
            // Repeated move events at the same position are ignored.
            if(ptmm.x == _ptLastMouseMovePos.x && ptmm.y == _ptLastMouseMovePos.y)
                return;
            _ptLastMouseMovePos.x = ptmm.x;
            _ptLastMouseMovePos.y = ptmm.y;
            
            if(_bDragging){
                 // While still dragging, moves are forwarded to the client as MOUSE_DRAGGED
                 // events.
                 MouseEvent me = new MouseEvent(e.getComponent(), MouseEvent.MOUSE_DRAGGED, e.getWhen(),
                            e.getModifiersEx(), e.getX(), e.getY(), _iNumClicks, e.isPopupTrigger(), e.getButton());
                if(_mMotionListener != null)	_mMotionListener.mouseDragged(me);
            }
            else{
                // Moves while pressed but not yet dragging are swallowed. A forwarded move also
                // resets the multiclick timer.
                if( _mMotionListener != null && !_bPressed) {
                    _mMotionListener.mouseMoved(e);
                    _iLastClick = 0;
                }
            }          
        }//End Mouse Moved function       
    }//End MyMouseMotionListener
 
    protected boolean       _bPressed; 
    protected Point         _ptStart;
    protected int           _iNumClicks;
    protected long          _iLastClick;
    
    /**
     * Stays true until Reset() installs the internal listeners.
     */
    protected boolean		_bCleanedUp = true;

    protected boolean       _bDragging;
      
    private static int      _iClickZone = 2; 
    private static int      _iClickTime	= 600;
    
        
    private MyMouseListener 		_ml;
    private MyMouseMotionListener 	_mml;
    
    ///The listeners added by clients of this component.
    transient MouseListener 			_mListener;
    transient MouseMotionListener 		_mMotionListener;
  
}//End of class CoreCnt
