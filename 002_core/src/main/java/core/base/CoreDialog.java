/*
 * Base dialog that links itself to an owning CoreWnd or to a parent CoreDialog and disposes itself
 * whenever it is hidden. The constructors record the parent and then call initAutoDispose.
 * centerOnScreen and centerOnCoreWnd place the dialog using its current size, so call them after
 * sizing or packing.
 */
package core.base;

import core.util.ScreenInfo;
import core.util.SysUtils;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import us.quadenia.swing.SafeJDialog;

public class CoreDialog extends SafeJDialog {
	
	public CoreDialog() {
        super();
        initAutoDispose();
    }

    public CoreDialog(CoreWnd coreWnd) {
		// A null CoreWnd gives the dialog no owner frame and leaves _parent null, so centering
		// falls back to the screen.
		super(coreWnd == null ? null : coreWnd.getFrame());
		_parent = coreWnd;
		initAutoDispose();
	}	

    public CoreDialog(CoreWnd coreWnd, boolean modal) {
		super(coreWnd == null ? null : coreWnd.getFrame(), modal);
		_parent = coreWnd;
		initAutoDispose();
	}	

    public CoreDialog(CoreWnd coreWnd, String title) {
		super(coreWnd == null ? null : coreWnd.getFrame(), title);
		_parent = coreWnd;
		initAutoDispose();
	}	

    public CoreDialog(CoreWnd coreWnd, String title, boolean modal) {
		super(coreWnd == null ? null : coreWnd.getFrame(), title, modal);
		_parent = coreWnd;
		initAutoDispose();
	}	

    // takes a dialog as parent
    public CoreDialog(CoreDialog coreDLG, String title, boolean modal ) {
        super(coreDLG, title, modal );
        if( coreDLG != null ) {
            // The top-level window is taken from the parent dialog, so getParentWnd reports the
            // same window for a whole chain of nested dialogs.
            _parent = coreDLG.getParentWnd();
            _parentDLG = coreDLG;
        }
        initAutoDispose();
    }

    /**
     * Hiding a dialog (setVisible(false)) also disposes it while the close operation is
     * DISPOSE_ON_CLOSE; a subclass that reuses a hidden dialog must change the close operation
     * first.
     */
    private void initAutoDispose() {
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        addComponentListener(new ComponentAdapter()
        {
            public void componentHidden(ComponentEvent e)
            {
                if (getDefaultCloseOperation() == DISPOSE_ON_CLOSE)
                    dispose();
            }
        });
    }

	public void centerOnScreen(){
		// The screen is picked from the dialog's current location, so move it onto the intended
		// screen before centering.
		ScreenInfo si = SysUtils.getScreenContaining( getLocation() );
		
		// Calculates the y/x pos
		
		Dimension dialogSize = getSize();

        // Example: screen bounds x=1920, width=1920, dialog width 400 gives 1920 + (1920-400)/2 =
        // 2680.
        int xPos = si.rBnds.x + ( si.rBnds.width - dialogSize.width )/2;
        int yPos = si.rBnds.y + ( si.rBnds.height - dialogSize.height )/2;
        
        // A dialog larger than the screen is pinned at the screen's origin rather than placed off
        // its top or left edge.
        if( xPos < si.rBnds.x )
        	xPos=si.rBnds.x;
        if( yPos < si.rBnds.y )
        	yPos=si.rBnds.y;

        setLocation(xPos, yPos);
	}
	
	public void centerOnCoreWnd(){
        if( _parentDLG == null && _parent==null ) {
            centerOnScreen();
            return;
        }

        Rectangle rectParent = null;

        // A parent dialog takes precedence over the parent window.
        if( _parentDLG == null )
            rectParent = _parent.getBounds();
        else
            rectParent = _parentDLG.getBounds();

		Rectangle rectDlg = getBounds();
		// Same as parent.x + (parent.width - dlg.width)/2; e.g. parent x=100, width=800, dialog
		// width=300 gives (200+800-300)/2 = 350.
		int xPos = (2*rectParent.x + rectParent.width - rectDlg.width)/2;
        int yPos = (2*rectParent.y + rectParent.height - rectDlg.height)/2;
        
        // Clamping is against absolute 0, not against the origin of the screen the parent is on.
        if( xPos < 0 )
        	xPos=0;
        if( yPos < 0 )
        	yPos=0;
		setLocation(xPos, yPos);
	}
	
	public CoreWnd getParentWnd(){
		return _parent;
	}

    public CoreDialog getParentDLG(){
        return _parentDLG;
    }
    
    public void dispose(){
		super.dispose();
	}


    protected CoreWnd _parent = null;
    protected CoreDialog _parentDLG = null;
}
