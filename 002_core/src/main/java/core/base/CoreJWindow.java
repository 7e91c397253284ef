/*
 * Borderless window with an optional CoreWnd owner, centered on its screen or over that owner.
 * dispose clears the owner link, so a disposed window then centers on the screen.
 */
package core.base;

import core.util.ScreenInfo;
import core.util.SysUtils;

import java.awt.Dimension;
import java.awt.Rectangle;

import us.quadenia.swing.SafeJWindow;

public class CoreJWindow extends SafeJWindow {
	
	public CoreJWindow() {
        super();
    }

    public CoreJWindow(CoreWnd coreWnd) {
		// A null CoreWnd gives no owner frame; centering then uses the screen.
		super(coreWnd == null ? null : coreWnd.getFrame());
		_parent = coreWnd;
	}	

	/**
	 * Centers within the bounds of the screen containing the window; positions are clamped
	 * to that screen's origin.
	 */
	public void centerOnScreen(){
		ScreenInfo si = SysUtils.getScreenContaining( getLocation() );
		
		// Calculates the y/x pos
		
		Dimension windowSize = getSize();

        int xPos = si.rBnds.x + ( si.rBnds.width - windowSize.width )/2;
        int yPos = si.rBnds.y + ( si.rBnds.height - windowSize.height )/2;
        
        if( xPos < si.rBnds.x )
        	xPos=si.rBnds.x;
        if( yPos < si.rBnds.y )
        	yPos=si.rBnds.y;

        setLocation(xPos, yPos);
	}
	
	public void centerOnCoreWnd(){
        if( _parent == null ) {
            centerOnScreen();
            return;
        }

		Rectangle rectParent = _parent.getBounds();
		Rectangle rectDlg = getBounds();
		// Equals parent.x + (parent.width - width)/2; e.g. parent x=0, width=1000, window
		// width=400 gives 300.
		int xPos = (2*rectParent.x + rectParent.width - rectDlg.width)/2;
        int yPos = (2*rectParent.y + rectParent.height - rectDlg.height)/2;
        
        // Clamped to absolute 0, not to the parent's screen origin.
        if( xPos < 0 )
        	xPos=0;
        if( yPos < 0 )
        	yPos=0;
		setLocation(xPos, yPos);
	}
	
	public CoreWnd getParentWnd(){
		return _parent;
	}
	
	public void dispose(){
		super.dispose();
		// Cleared after disposal, so getParentWnd returns null afterwards.
		_parent = null;
	}

	
	protected CoreWnd _parent = null;
}
