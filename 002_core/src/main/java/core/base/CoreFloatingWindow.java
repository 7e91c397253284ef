/*
 * Undecorated floating window that draws its own title bar, close box and raised bevel border, and
 * holds user content in a panel placed by absolute bounds. setSize computes the content rectangle
 * and the close-box rectangle, which the mouse handlers then test. A press on the close box hides
 * the window. A drag that starts outside the content area moves the window.
 */
package core.base;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

import us.quadenia.swing.SafeWindow;

public class CoreFloatingWindow extends SafeWindow{
	
	public CoreFloatingWindow(CoreWnd coreWnd) {
		// coreWnd is dereferenced here, so it must not be null.
		super(coreWnd.getFrame());
		_parent=coreWnd;
		setLayout(null);
		addMouseMotionListener(
			new MouseMotionAdapter() {
				public void mouseDragged(MouseEvent me) {
					// Only drags that began on the bar or border move the window; drags inside the
					// content are left to the content.
					if(!_contentPaneArea.contains(_mStartPos)) {
						// The press point is relative to the window; e.g. location (200,100),
						// press at (50,7), drag event at (60,9) moves the window to (210,102).
						int x = getLocation().x + me.getX() - _mStartPos.x;
						int y = getLocation().y + me.getY() - _mStartPos.y;
						setLocation(x,y);
					}
				}
				public void mouseMoved(MouseEvent me) { }
			}
		);	
		addMouseListener(
			new MouseAdapter() {
				public void mousePressed(MouseEvent me) {
					_mStartPos = me.getPoint();
					// This matches the gray square painted in paint, 12 px in from the right edge.
					if(_closeBoxArea.contains(_mStartPos)) setVisible(false); 
				}
			}
		);	
		add(_contentPane);
	}

	public void paint(Graphics g){
		// Drawing after super.paint puts the bar and border over the children.
		super.paint(g);
		g.setColor(SystemColor.activeCaption);
		g.fillRect(0,0,getBounds().width,_upperBarHeight);
		g.setColor(Color.gray);
		g.fillRect(getBounds().width-12,5,8,8);
		_border.paintBorder(this,g,0,0,getBounds().width,getBounds().height);
	}

	public void setSize(Dimension d){
		setSize(d.width, d.height);
	}

	/**
	 * The hit rectangles exist only after one of these setSize overloads runs, so size the window
	 * this way before it gets mouse events.
	 */
	public void setSize(int width, int height){
		super.setSize(width, height);
		Insets borderInsets = _border.getBorderInsets(this);
		// Content area is the border interior minus the bar height; e.g. 200x100 with 2 px insets
		// gives (2,17,196,81).
		_contentPaneArea = new Rectangle(0 + borderInsets.left,
								 0 + _upperBarHeight + borderInsets.top,
								 getBounds().width - borderInsets.left - borderInsets.right,
								 getBounds().height - _upperBarHeight - borderInsets.top - borderInsets.bottom);
		_contentPane.setBounds(_contentPaneArea);
		_closeBoxArea = new Rectangle(getBounds().width-12,5,8,8);
	}

	/**
	 * Children must be added to this panel so they sit below the painted bar.
	 */
	public Container getContentPane(){
		return _contentPane;
	}

	public CoreWnd getParentWnd(){
		return _parent;
	}
	
	private CoreWnd _parent;
	private Point _mStartPos;
	private Container _contentPane = new JPanel();
	private Rectangle _contentPaneArea;
	private Rectangle _closeBoxArea;
	private BevelBorder _border = new BevelBorder(BevelBorder.RAISED);
	private static int _upperBarHeight = 15;

}
