/*
 * Draws a fixed 51x18 spring-loaded slider: a horizontal track with tick marks and a vertical
 * thumb. Thumb position runs from -100 to 100 around the centre. Press, drag and click map the
 * mouse x to that range and clamp it. Drag fires DRAGGING, release fires FINISHED and click fires
 * CLICKED to the registered ActionListeners. Release and click then reset the position to 0, so
 * the thumb snaps back to centre.
 */
package nlk.styleSheets;

import core.base.CoreCnt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.Vector;

public class StretchSlider extends CoreCnt implements MouseMotionListener, MouseListener
{
	public StretchSlider()
	{
		// Equal preferred, minimum and maximum sizes keep layouts from stretching the control,
		// which the hard-coded pixel math depends on.
		Dimension d = new Dimension(51, 18);
		setPreferredSize(d);
		setMinimumSize(new Dimension(d));
		setMaximumSize(new Dimension(d));

		addMouseListener(this);
		addMouseMotionListener(this);
	}

	public synchronized void addActionListener(ActionListener al)
	{
		_aListeners.add(al);
	}

	public synchronized void removeActionListener(ActionListener al)
	{
		_aListeners.remove(al);
	}

	public int getSliderPos()
	{
		return _iSliderPos;
	}

	protected void fireValueChanged(ActionEvent ae)
	{
		// Listeners are called in the order they were added, on the calling thread.
		Enumeration en = _aListeners.elements();
		ActionListener al;

		while( en.hasMoreElements() )
		{
			al = (ActionListener)en.nextElement();
			al.actionPerformed(ae);
		}
	}


	transient Vector _aListeners = new Vector(1);

	/**
	 * Range -100..100, with 0 at the centre of the track.
	 */
	protected int _iSliderPos = 0;
	public final static String DRAGGING = "slider_dragging";
	public final static String CLICKED = "slider_clicked";
	public final static String FINISHED = "slider_finished";
	
	public void paintComponent(Graphics g)
	{
		Dimension d = new Dimension(51, 18);
		int iMidY = 7;
		int iHalfWidth = 23;

		int i;
		// Maps position to pixel x: 0 gives 26, 100 gives 49, -100 gives 3.
		int iSliderPos = (int) (2 + iHalfWidth + 1 + iHalfWidth * (_iSliderPos / 100.0));

		// When enabled, a white line offset one pixel is drawn before each black one for a raised
		// look; when disabled only gray is drawn.
		if( isEnabled() )
		{
			g.setColor(Color.white);
			g.drawLine(2, iMidY + 1, d.width - 2, iMidY + 1);
			g.drawLine(iSliderPos + 1, iMidY - 2, iSliderPos + 1, iMidY + 4);
			g.setColor(Color.black);
		}
		else
			g.setColor(Color.gray);
		g.drawLine(2, iMidY, d.width - 2, iMidY);
		g.drawLine(iSliderPos, iMidY - 3, iSliderPos, iMidY + 3);

		// Left ticks fall at x = 5, 9, 13, 17, 21 and right ticks at 46, 42, 38, 34, 30, leaving
		// the centre clear.
		for( i = 5; i < 25; i += 4 )
		{
			if( isEnabled() )
			{
				g.setColor(Color.white);
				g.drawLine(i + 1, iMidY + 4, i + 1, iMidY + 7);
				g.setColor(Color.black);
			}
			else
				g.setColor(Color.gray);
			g.drawLine(i, iMidY + 3, i, iMidY + 6);
		}
		for( i = 46; i > 26; i -= 4 )
		{
			if( isEnabled() )
			{
				g.setColor(Color.white);
				g.drawLine(i + 1, iMidY + 4, i + 1, iMidY + 7);
				g.setColor(Color.black);
			}
			else
				g.setColor(Color.gray);
			g.drawLine(i, iMidY + 3, i, iMidY + 6);
		}
	}

	public void mousePressed(MouseEvent e)
	{
		if( ! isEnabled() )
			return;

		float fHalfWidth = 23.0f;
		// Inverse of the paint mapping, truncated toward zero: x=26 gives 0 and x=49 gives 100.
		// x=0 gives -113, clamped to -100.
		_iSliderPos = (int) ((e.getX() * (1.0) - 2.0 - fHalfWidth - 1.0) / fHalfWidth * 100.0);

		if( _iSliderPos > 100 )
			_iSliderPos = 100;
		if( _iSliderPos < -100 )
			_iSliderPos = -100;

		repaint();
	}

	public void mouseReleased(MouseEvent e)
	{
		if( ! isEnabled() )
			return;

		// FINISHED is fired before the reset, so listeners can still read the last value through
		// getSliderPos.
		fireValueChanged(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, FINISHED, e.getWhen(), e.getModifiersEx()));
		_iSliderPos = 0;
		repaint();
	}

	public void mouseClicked(MouseEvent e)
	{
		if( ! isEnabled() )
			return;

		float fHalfWidth = 23.0f;

		// AWT delivers a click after the release, so listeners see FINISHED first. The position is
		// then recomputed here from x before CLICKED.
		_iSliderPos = (int) ((e.getX() * (1.0) - 2.0 - fHalfWidth - 1.0) / fHalfWidth * 100.0);
		if( _iSliderPos > 100 )
			_iSliderPos = 100;
		if( _iSliderPos < -100 )
			_iSliderPos = -100;
		fireValueChanged(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, CLICKED, e.getWhen(), e.getModifiersEx()));
		_iSliderPos = 0;
		repaint();
	}

	public void mouseEntered(MouseEvent e)
	{
	}
	public void mouseExited(MouseEvent e)
	{
	}
	public void mouseMoved(MouseEvent e)
	{
	}

	public void mouseDragged(MouseEvent e)
	{
		if( ! isEnabled() )
			return;

		float fHalfWidth = 23.0f;
		_iSliderPos = (int) ((e.getX() * (1.0) - 2.0 - fHalfWidth - 1.0) / fHalfWidth * 100.0);
		if( _iSliderPos > 100 )
			_iSliderPos = 100;
		if( _iSliderPos < -100 )
			_iSliderPos = -100;

		// Fired on every drag movement; the position is not reset, so the thumb follows the mouse
		// until release.
		fireValueChanged(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, DRAGGING, e.getWhen(), e.getModifiersEx()));
		repaint();
	}
}
