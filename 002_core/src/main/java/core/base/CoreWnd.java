/*
 * Wraps a Swing frame as an application window that reports its lifecycle to a Core object and
 * hosts named view areas, a menu bar built from a menu model, and up to four border toolbars. The
 * constructor wires window and component listeners that turn frame events into window and view
 * events posted through the Core. init then marks the window created, builds the menu bar, posts
 * creation events and installs toolbars, and openWindow sizes, places and shows the frame. View
 * areas live in a hashtable keyed by name, one of which holds the focus, and toolbar entries for
 * all four sides share one ordered vector. Most frame calls drop their exceptions, and destroy
 * posts the closing events once, then tears down the frame and nulls the shared state.
 */
package core.base;

import core.event.MenuItemEvt;
import core.event.ViewActivatedEvt;
import core.event.ViewCreatedEvt;
import core.event.ViewDeactivatedEvt;
import core.event.ViewDestroyedEvt;
import core.event.WndActivatedEvt;
import core.event.WndClosingEvt;
import core.event.WndCreatedEvt;
import core.event.WndDeactivatedEvt;
import core.event.WndDeiconifiedEvt;
import core.event.WndHiddenEvt;
import core.event.WndIconifiedEvt;
import core.event.WndOpenedEvt;
import core.event.WndShownEvt;
import core.event.WndTitleChangedEvt;
import core.exception.InvalidMenuItemParamXcp;
import core.exception.InvalidMenuItemXcp;
import core.exception.InvalidMenuParamXcp;
import core.exception.InvalidMenuXcp;
import core.exception.InvalidViewAreaXcp;
import core.exception.InvalidViewTypeXcp;
import core.util.ScreenInfo;
import core.util.SysUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * Uses _core and _menuBarObjects from CoreMenuContainer; subclasses add view areas and view types
 * and may declare their own static getStaticWndType.
 */
public class CoreWnd extends CoreMenuContainer
{

    public CoreWnd (final Core core)
        {
        super (core);
        // The frame never closes by itself; windowClosing below applies _iDefaultCloseOperation
        // instead, so hiding or destroying the window always goes through this class.
        _frame.setDefaultCloseOperation (JFrame.DO_NOTHING_ON_CLOSE);
        _frame.setSize (300, 300);
        _frame.setParentCoreWnd (this);
        // resetToolbars adds toolbars to this inner panel at the border positions, and its 5-pixel
        // empty border is the extra 5 that getInsets adds on every side.
        _contentPane = new JPanel (new BorderLayout ());
        _frame.getContentPane ().setLayout (new BorderLayout ());
        _contentPane.setBorder (BorderFactory.createEmptyBorder (5, 5, 5, 5));
        _frame.getContentPane ().add (_contentPane, BorderLayout.CENTER);
        _frame.setJMenuBar (_menuBar);
        // The static default icon is read only here, so setDefaultFrameIcon affects only windows
        // constructed after it is called.
        if (_iDefaultIcon != null)
            _frame.setIconImage (_iDefaultIcon);

        _thisCoreWnd = this;

        // The listener is kept in a field so destroy can remove it before disposing the frame.
        // Each handler returns early once destroy has set _bWndClosed, or when there is no Core to
        // post to.
        _frame.addWindowListener (_wndListener = new WindowAdapter ()
            {

            public void windowActivated (WindowEvent evt)
                {
                if (_bWndClosed)
                    return;
                if (_core == null)
                    return;
                _core.postWndEvt (_thisCoreWnd, new WndActivatedEvt (_thisCoreWnd));
                }

            public void windowClosing (final WindowEvent evt)
                {
                if (_bWndClosed)
                    return;
                if (_core == null)
                    return;
                // Only hide and dispose are acted on; any other stored value, such as
                // DO_NOTHING_ON_CLOSE, leaves the window as it is. The default, DISPOSE_ON_CLOSE,
                // asks the Core to destroy the window, and a failure there is only printed.
                switch (_iDefaultCloseOperation)
                    {
                    case JFrame.HIDE_ON_CLOSE:
                        setVisible (false);
                        break;
                    case JFrame.DISPOSE_ON_CLOSE:
                        try
                            {
                            _core.destroyWnd (_thisCoreWnd);
                            }
                        catch (final Exception xcp)
                            {
                            xcp.printStackTrace ();
                            }
                        break;
                    }
                }

            public void windowDeactivated (final WindowEvent evt)
                {
                if (_bWndClosed)
                    return;
                if (_core == null)
                    return;
                _core.postWndEvt (_thisCoreWnd, new WndDeactivatedEvt (_thisCoreWnd));
                }

            public void windowDeiconified (final WindowEvent evt)
                {
                if (_bWndClosed)
                    return;
                if (_core == null)
                    return;
                _core.postWndEvt (_thisCoreWnd, new WndDeiconifiedEvt (_thisCoreWnd));
                }

            public void windowIconified (final WindowEvent evt)
                {
                if (_bWndClosed)
                    return;
                if (_core == null)
                    return;
                _core.postWndEvt (_thisCoreWnd, new WndIconifiedEvt (_thisCoreWnd));
                }

            public void windowOpened (final WindowEvent evt)
                {
                if (_bWndClosed)
                    return;
                if (_core == null)
                    return;
                // The window event goes out first, then one ViewActivatedEvt for each view area
                // that has an active view, in hashtable order rather than the order the areas were
                // added.
                _core.postWndEvt (_thisCoreWnd, new WndOpenedEvt (_thisCoreWnd));
                CoreViewArea cva;
                CoreView v;
                String vt;
                Enumeration en = _viewAreas.elements ();
                while (en.hasMoreElements ())
                    {
                    cva = (CoreViewArea) en.nextElement ();
                    v = cva.getActiveView ();
                    if (v != null)
                        {
                        vt = v.getViewType ();
                        _core.postViewEvt (_thisCoreWnd, v, new ViewActivatedEvt (vt, v, _thisCoreWnd));
                        }
                    }
                // From here on setTitle posts WndTitleChangedEvt; title changes made before the
                // first open post nothing.
                _bHasBeenOpened = true;
                }

        });

        // Shown and hidden events are posted even after _bWndClosed is set, as these handlers test
        // only for a Core. The listener is kept so destroy can remove it.
        _frame.addComponentListener (_compListener = new ComponentAdapter ()
            {

            public void componentShown (final ComponentEvent evt)
                {
                if (_core == null)
                    return;
                _core.postWndEvt (_thisCoreWnd, new WndShownEvt (_thisCoreWnd));
                }

            public void componentHidden (final ComponentEvent evt)
                {
                if (_core == null)
                    return;
                _core.postWndEvt (_thisCoreWnd, new WndHiddenEvt (_thisCoreWnd));
                }
        });

        }

    /**
     * Applies the pending open-time adjustments in a fixed order: pack, then fit to preferred
     * size, then clamp to the visible area, so the clamp works on the final size. The frame is
     * then shown and raised.
     */
    public void openWindow ()
        {
        // Call pack on the frame, if necessary..
        if (_bPackWhenOpened)
            pack ();

        // Fit the JFrame contents
        if (_bFitContentsOnOpen)
            {
            // Fitting is one-shot because the flag is cleared below, so later opens keep the size
            // the window has by then. setSize is skipped when the frame already has its preferred
            // size.
            Dimension d = getFrame ().getPreferredSize ();
            Dimension d2 = getFrame ().getSize ();
            if (d.width != d2.width || d.height != d2.height)
                setSize (d);
            _bFitContentsOnOpen = false;
            }

        // Resize, if necessary, to stay within the visible screen
        if (_bRestrictSizeToVisibleArea)
            {
            // The screen is chosen by the frame's top-left corner. The screen's usable bounds are
            // used only when no rectangle was given, and they then stay in _rVisibleArea for later
            // opens until a restrict call replaces them.
            Dimension fs = _frame.getSize ();
            Point pt = _frame.getLocation ();
            ScreenInfo si = SysUtils.getScreenContaining (pt);
            boolean bFix = false;

            if (_rVisibleArea == null)
                _rVisibleArea = si.rUsableBnds;

            // Window location
            if (pt.x + fs.width > _rVisibleArea.x + _rVisibleArea.width)
                {
                // The first pass moves an overflowing edge back to the area's origin, not by the
                // amount of overflow. Example: area x 0 and width 1920, frame at x 1500 and width
                // 600; 2100 exceeds 1920, so x becomes 0 and the frame now fits.
                pt.x = _rVisibleArea.x;
                bFix = true;
                }
            if (pt.y + fs.height > _rVisibleArea.y + _rVisibleArea.height)
                {
                pt.y = _rVisibleArea.y;
                bFix = true;
                }
            if (bFix)
                setLocation (pt);

            // Window size
            bFix = false;
            // The second pass uses the possibly moved point and trims only what still overflows.
            // Example: area x 0 and width 1920, frame at x 0 and width 2000; the first pass leaves
            // x at 0, and here the width drops by 2000 minus 1920, to 1920.
            if (pt.x + fs.width > _rVisibleArea.x + _rVisibleArea.width)
                {
                fs.width -= (pt.x + fs.width) - (_rVisibleArea.x + _rVisibleArea.width);
                bFix = true;
                }
            if (pt.y + fs.height > _rVisibleArea.y + _rVisibleArea.height)
                {
                fs.height -= (pt.y + fs.height) - (_rVisibleArea.y + _rVisibleArea.height);
                bFix = true;
                }
            if (bFix)
                setSize (fs);

            // Clamping is also one-shot and must be requested again before another open.
            _bRestrictSizeToVisibleArea = false;
            }

        // toFront also makes the frame visible and restores it from iconified, so it runs after
        // the frame is shown.
        setVisible (true);
        toFront ();
        }

    /**
     * Static, so it is never overridden: a subclass's own version hides this one and is reached
     * only through that subclass's name.
     */
    public static void registerViewTypes (final Core core)
        {
        // Subclasses should register their view types here
        }

    public static String getStaticWndType ()
        {
        return "CoreWnd";
        }

    public String getContainerType ()
        {
        // getStaticWndType is static, so the subclass's own one is found by reflection.
        try
            {
            // getMethod finds the public static method seen from the runtime class, which is the
            // subclass's own version when it declares one and this one otherwise. invoke takes
            // null because a static call has no instance.
            return (String) getClass ().getMethod ("getStaticWndType").invoke (null);
            }
        catch (final Exception e)
            {
            // If the reflective call fails in any way, this class's value is returned.
            return getStaticWndType ();
            }
        }

    /**
     * Forwards to the Core with this window as source. Without a Core the event is dropped, and
     * any exception is printed to standard output instead of reaching the caller.
     */
    public void postMenuItemEvt (final String menuSpec, final MenuItemEvt menuItemEvt)
        {
        if (_core == null)
            return;
        try
            {
            _core.postWndMenuItemEvt (this, menuSpec, menuItemEvt);
            }
        catch (final Exception e)
            {
            System.out.println ("***** XCP posting Menu Item Evt: ");
            System.out.println("*****      " + e);
            }
        }

    /**
     * Return true if the given Menu Item is enabled.  Subclasses should check the state
     * of the menu item, and return true or false.  The default behavior is to return true.
     */
    public boolean okToEnableMenuItem (final String menuSpec)
        {
        return true;
        }

    /**
     * Order matters: _bWindowCreated must be true before updateMenuContainer and resetToolbars
     * run, and clearing _bWndClosed lets the listeners post again. Creation events go out before
     * the window is shown, WndCreatedEvt first and then one ViewCreatedEvt per view.
     */
    public void init (final boolean bWndVisible)
        {
        _bWindowCreated = true;
        _bWndClosed = false;
        updateMenuContainer ();
        if (_core != null)
            {
            _core.postWndEvt (_thisCoreWnd, new WndCreatedEvt (_thisCoreWnd));
            postViewCreatedEvts ();
            }
        resetToolbars ();
        setVisible (bWndVisible);
        // Only a visible window is raised; a hidden one stays hidden, because toFront would show
        // it.
        if (bWndVisible)
            toFront ();
        }

    /**
     * Re-adds each existing toolbar to the content pane at the border position matching its index,
     * following NORTH 0, SOUTH 1, EAST 2, WEST 3. Each toolbar is removed first, ignoring any
     * failure, and then added again. init calls this, and addToolBarItem calls it only after init,
     * so toolbars created before init are placed at init.
     */
    protected void resetToolbars ()
        {
            String bLayout[] =
                {BorderLayout.NORTH, BorderLayout.SOUTH, BorderLayout.EAST, BorderLayout.WEST};
            for (int i = 0; i < _toolbars.length; i++)
                {
                if (_toolbars[i] != null)
                    {
                    try
                        {
                        _contentPane.remove (_toolbars[i]);
                        }
                    catch (final Exception e)
                        {
                        }
                    _contentPane.add (_toolbars[i], bLayout[i]);
                    }
                }
        }

    /**
     * Like the other frame wrappers below, any exception is dropped, including the
     * NullPointerException once destroy has cleared _frame, so these calls do nothing after the
     * window is destroyed.
     */
    public void invalidate ()
        {
        try
            {
            _frame.invalidate ();
            }
        catch (final Exception e)
            {
            }
        }

    public void pack ()
        {
        try
            {
            _frame.pack ();
            }
        catch (final Exception e)
            {
            }
        }

    /**
     * Showing or hiding the frame fires the component listener, which posts WndShownEvt or
     * WndHiddenEvt when a Core is present.
     */
    public void setVisible (final boolean bWndVisible)
        {
        try
            {
            _frame.setVisible (bWndVisible);
            }
        catch (final Exception e)
            {
            }
        }

    /**
     * Unlike the fit and clamp flags, openWindow never clears this one, so every open packs again.
     */
    public void packWhenOpened (final boolean bPackWhenOpened)
        {
        _bPackWhenOpened = bPackWhenOpened;
        }

    // Issuing a pack when containing just one JPanel will resize the window
    // to fit the preferred size of that panel, not the actual size, which may
    // be larger.  Calling this method will cause the frame size to be fit
    // the contents the next time the frame is opened.
    public void fitContentsOnOpen (final boolean bFitContentsOnOpen)
        {
        // Passing false cancels a fit that was requested but has not happened yet.
        _bFitContentsOnOpen = bFitContentsOnOpen;
        }

    // Resize the window when open to contain only what will be visible on the current monitor
    // as it is located.
    public void restrictSizeToVisibleAreaOnOpen (final boolean bRestrictSizeToVisibleArea)
        {
        _bRestrictSizeToVisibleArea = bRestrictSizeToVisibleArea;
            // Clearing the rectangle makes openWindow use the usable bounds of the screen under
            // the frame at open time.
            _rVisibleArea = null;
        }

    // Resize the window when open to contain only what will be visible within the given rectangle
    public void restrictSizeToVisibleAreaOnOpen (final boolean bRestrictSizeToVisibleArea, final Rectangle rVisibleArea)
        {
        _bRestrictSizeToVisibleArea = bRestrictSizeToVisibleArea;
        // A null rectangle behaves like the one-argument form.
        _rVisibleArea = rVisibleArea;
        }

    public void toFront ()
        {
        try
            {
            // A hidden frame is shown and an iconified one restored to normal before raising,
            // since raising alone would leave either one out of sight.
            if (!_frame.isVisible ())
                setVisible (true);
            if (_frame.getState () == Frame.ICONIFIED)
                _frame.setState (Frame.NORMAL);
            _frame.toFront ();
            }
        catch (final Exception e)
            {
            }
        }

    public void toBack ()
        {
        try
            {
            _frame.toBack ();
            }
        catch (final Exception e)
            {
            }
        }

    public void setGlassPane (final Component glassPane)
        {
        try
            {
            _frame.setGlassPane (glassPane);
            }
        catch (final Exception e)
            {
            }
        }

    public boolean isShowing ()
        {
        try
            {
            return _frame.isShowing ();
            }
        catch (final Exception e)
            {
            return false;
            }
        }

    /**
     * Set by destroy and cleared by init; the listeners and setTitle check it.
     */
    public boolean isClosed ()
        {
        return _bWndClosed;
        }

    public boolean isActive ()
        {
        // Becomes false only when destroy sets _frame to null; a constructed but hidden window
        // still counts as active.
        return _frame != null;
        }

    public void setLocation (final int x, final int y)
        {
        try
            {
            _frame.setLocation (x, y);
            }
        catch (final Exception e)
            {
            }
        }

    public void setLocation (final Point p)
        {
        try
            {
            _frame.setLocation (p);
            }
        catch (final Exception e)
            {
            }
        }

    public Point getLocation ()
        {
        // Unlike the setters, the getters are not wrapped, so after destroy clears _frame they
        // throw NullPointerException.
        return _frame.getLocation ();
        }

    public void setResizable (final boolean resizable)
        {
        try
            {
            _frame.setResizable (resizable);
            }
        catch (final Exception e)
            {
            }
        }

    public void setSize (final int width, final int height)
        {
        try
            {
            _frame.setSize (width, height);
            }
        catch (final Exception e)
            {
            }
        }

    public void setSize (final Dimension d)
        {
        try
            {
            _frame.setSize (d);
            }
        catch (final Exception e)
            {
            }
        }

    public void setTitle (final String title)
        {
        // A null title is ignored, and setting the same text again changes nothing and posts no
        // event.
        if (title == null)
            return;
        final String oldTitle = _frame.getTitle ();
        if (oldTitle.equals (title))
            return;
        try
            {
            _frame.setTitle (title);

            // The event carries the old title and is posted only after the first open and before
            // close.
            if (_bHasBeenOpened)
                {
                if (!_bWndClosed)
                    _core.postWndEvt (this, new WndTitleChangedEvt (this, oldTitle));
                }
            }
        catch (final Exception e)
            {
            }
        }

    public String getTitle ()
        {
        return _frame.getTitle ();
        }

    public static void setDefaultFrameIcon (final Image icon)
        {
        // Stored statically for windows built later; windows already built keep their icon unless
        // setIcon is called.
        _iDefaultIcon = icon;
        }

    public void setIcon (final Image iconImage)
        {
        try
            {
            _frame.setIconImage (iconImage);
            }
        catch (final Exception e)
            {
            }
        }

    public void setCursor (final Cursor cursor)
        {
        try
            {
            _frame.setCursor (cursor);
            }
        catch (final Exception e)
            {
            }
        }

    public Cursor getCursor ()
        {
        return _frame.getCursor ();
        }

    public void setBackground (final Color color)
        {
        try
            {
            _frame.setBackground (color);
            }
        catch (final Exception e)
            {
            }
        }

    public void setForeground (final Color color)
        {
        try
            {
            _frame.setForeground (color);
            }
        catch (final Exception e)
            {
            }
        }

    public Dimension getSize ()
        {
        return _frame.getSize ();
        }

    public Rectangle getBounds ()
        {
        return _frame.getBounds ();
        }

    public Component getGlassPane ()
        {
        return _frame.getGlassPane ();
        }

    /**
     * Computes the border around the area left for views: frame insets, plus the 5-pixel content
     * pane border, plus the menu bar height and the size of each toolbar box on its side. Example:
     * frame top 30, menu bar 20 high, north box 25 high gives top 30 + 5 + 20 + 25 = 80.
     */
    public Insets getInsets ()
        {
        final Insets insets = _frame.getInsets ();
        insets.top += 5;
        insets.bottom += 5;
        insets.left += 5;
        insets.right += 5;

        final JMenuBar mb = _frame.getJMenuBar ();
        Dimension d = new Dimension (0, 0);
        if (mb != null)
            {
            d = mb.getSize ();
            insets.top += d.height;
            }
        // Box sizes are used, not toolbar sizes; north and south add height, east and west add
        // width.
        for (int i = 0; i < _myToolbarContainers.length; i++)
            if (_myToolbarContainers[i] != null)
                {
                d = _myToolbarContainers[i].getSize ();
                switch (i)
                    {
                    case NORTH:
                        insets.top += d.height;
                        break;
                    case SOUTH:
                        insets.bottom += d.height;
                        break;
                    case EAST:
                        insets.right += d.width;
                        break;
                    case WEST:
                        insets.left += d.width;
                        break;
                    }
                }
        return insets;
        }

    public Dimension getPreferredMenuBarSize ()
        {
        final JMenuBar mb = _frame.getJMenuBar ();
        // Returns a new Dimension holding the menu bar's preferred size, so the caller may change
        // it without affecting the bar.
        return new Dimension (mb.getPreferredSize ());
        }

    public JComponent getContentPane ()
        {
        return _contentPane;
        }

    public void repaintContentPane ()
        {
        _contentPane.repaint ();
        }

    /**
     * Records the old active view and its type before switching, so the deactivation event names
     * the view that was replaced. The switch happens even without a Core, and only the events are
     * skipped. Passing the view that is already active still posts both a deactivation and an
     * activation for it.
     */
    public void setActiveView (final String viewArea, final CoreView view)
            throws InvalidViewAreaXcp, InvalidViewTypeXcp
        {
        final CoreViewArea cva = (CoreViewArea) _viewAreas.get (viewArea);
        if (cva == null)
            throw new InvalidViewAreaXcp ();

        CoreView v = cva.getActiveView ();
        String vt = cva.getActiveViewType ();
        cva.setActiveView (view);

        if (_core == null)
            return;
        if (v != null)
            _core.postViewEvt (_thisCoreWnd, v, new ViewDeactivatedEvt (vt, v, _thisCoreWnd));
        // The type is read from the area again after the switch, so it belongs to the new view.
        vt = cva.getActiveViewType ();
        _core.postViewEvt (_thisCoreWnd, view, new ViewActivatedEvt (vt, view, _thisCoreWnd));
        }

    public CoreView getViewInFocus ()
        {
        // Returns null when no area is registered under the focus name; otherwise the focused
        // area's active view, which may itself be null.
        final CoreViewArea cva = (CoreViewArea) _viewAreas.get (_focusArea);
        if (cva == null)
            return null;
        final CoreView focusView = cva.getActiveView ();
        return focusView;
        }

    /**
     * One element per view area, in hashtable order, with null where an area has no active view.
     */
    public Vector getActiveViews ()
        {
        final Vector activeViews = new Vector ();
        final Enumeration en = _viewAreas.elements ();
        while (en.hasMoreElements ())
            {
            final CoreViewArea viewArea = (CoreViewArea) en.nextElement ();
            activeViews.addElement (viewArea.getActiveView ());
            }
        return activeViews;
        }

    /**
     * These shorter overloads default the group to empty, which removeToolBarItems ignores, and
     * the side to NORTH.
     */
    public void addToolBarItem (final Component comp, final int iPos, final int alignment)
        {
        addToolBarItem (comp, iPos, alignment, "");
        }

    public void addToolBarItem (final Component comp, final int iPos, final int alignment, final String group)
        {
        addToolBarItem (comp, iPos, alignment, NORTH, group);
        }

    /**
     * Inserts the entry into the one vector that all sides share, creates that side's toolbar on
     * first use, then rebuilds that side's box from the vector.
     */
    public void addToolBarItem (final Component comp, final int iPos, final int alignment, final int orientation, final String group)
        {
        if (comp == null)
            return;
        final ToolbarCompInfo inf = new ToolbarCompInfo ();
        inf.comp = comp;
        inf.order = iPos;
        inf.alignment = alignment;
        inf.orientation = orientation;
        inf.group = group;

        // Finds the insert index: a left item goes before the first left item with a larger order,
        // or before the first right item. A right item goes before the first right item with a
        // smaller order. Equal orders go after existing entries, and with no match the entry is
        // appended. Example: [L1, L3, R5, R2]; adding L2 stops at L3, index 1; adding R4 passes
        // L1, L3 and R5 and stops at R2, index 3.
        boolean bFoundIt = false;
        int i;
        for (i = 0; i < _vToolBarComps.size (); i++)
            {
            final ToolbarCompInfo inf2 = (ToolbarCompInfo) _vToolBarComps.elementAt (i);
            switch (inf2.alignment)
                {
                case LEFT_ALIGNMENT :
                    if (inf.alignment == LEFT_ALIGNMENT)
                        if (inf.order < inf2.order)
                            bFoundIt = true;
                    break;
                case RIGHT_ALIGNMENT :
                    if (inf.alignment != LEFT_ALIGNMENT)
                        {
                        if (inf.order > inf2.order)
                            bFoundIt = true;
                        }
                    else
                        bFoundIt = true;
                    break;
                }
            if (bFoundIt)
                break;
            }
        _vToolBarComps.insertElementAt (inf, i);

        // Each side gets a box laid out horizontally for north and south and vertically for east
        // and west. Its 5-pixel empty border is below for north, above for south, on the right for
        // east and on the left for west. The box sits in a non-floating JToolBar with a
        // BorderLayout.
        if (_myToolbarContainers[inf.orientation] == null)
            {
            // Create toolbar and container
            switch (inf.orientation)
                {
                case NORTH:
                    _myToolbarContainers[inf.orientation] = new Box (BoxLayout.X_AXIS);
                    _myToolbarContainers[inf.orientation].setBorder (BorderFactory.createEmptyBorder (0, 0, 5, 0));
                    break;
                case SOUTH:
                    _myToolbarContainers[inf.orientation] = new Box (BoxLayout.X_AXIS);
                    _myToolbarContainers[inf.orientation].setBorder (BorderFactory.createEmptyBorder (5, 0, 0, 0));
                    break;
                case EAST:
                    _myToolbarContainers[inf.orientation] = new Box (BoxLayout.Y_AXIS);
                    _myToolbarContainers[inf.orientation].setBorder (BorderFactory.createEmptyBorder (0, 0, 0, 5));
                    break;
                case WEST:
                    _myToolbarContainers[inf.orientation] = new Box (BoxLayout.Y_AXIS);
                    _myToolbarContainers[inf.orientation].setBorder (BorderFactory.createEmptyBorder (0, 5, 0, 0));
                    break;
                }

            _toolbars[inf.orientation] = new JToolBar ();
            _toolbars[inf.orientation].setFloatable (false);
            _toolbars[inf.orientation].setLayout (new BorderLayout ());
            _toolbars[inf.orientation].add (_myToolbarContainers[inf.orientation]);

            // Before init the toolbar is only stored; init's resetToolbars adds it to the content
            // pane.
            if (_bWindowCreated)
                resetToolbars ();
            }

        // Fix orientation of separators
        if (inf.comp instanceof JToolBar.Separator)
            {
            // Separator orientation depends on the running Java version string. When it starts
            // with the tested prefix, separators on north and south bars are set horizontal and
            // those on east and west vertical; otherwise the reverse.
            if (SysUtils.currentJavaVersion ().startsWith ("1.4.1"))
                switch (inf.orientation)
                    {
                    case NORTH:
                    case SOUTH:
                        ((JToolBar.Separator) inf.comp).setOrientation (SwingConstants.HORIZONTAL);
                        break;
                    case EAST:
                    case WEST:
                        ((JToolBar.Separator) inf.comp).setOrientation (SwingConstants.VERTICAL);
                        break;
                    }
            else
                switch (inf.orientation)
                    {
                    case NORTH:
                    case SOUTH:
                        ((JToolBar.Separator) inf.comp).setOrientation (SwingConstants.VERTICAL);
                        break;
                    case EAST:
                    case WEST:
                        ((JToolBar.Separator) inf.comp).setOrientation (SwingConstants.HORIZONTAL);
                        break;
                    }
            }

        // Redo the toolbar container
        final Box _myToolbarContainer = _myToolbarContainers[inf.orientation];
        // The box is emptied and refilled from the whole vector, so its order follows the insert
        // index found above.
        _myToolbarContainer.removeAll ();

        // A single glue goes before the first non-left entry and splits left items from right
        // ones. Example: L1, L2, R4 gives L1, L2, glue, R4.
        boolean bFoundMiddle = false;
        for (i = 0; i < _vToolBarComps.size (); i++)
            {
            final ToolbarCompInfo inf2 = (ToolbarCompInfo) _vToolBarComps.elementAt (i);
            if (inf2.orientation == inf.orientation)
                {
                if (inf2.alignment == LEFT_ALIGNMENT)
                    _myToolbarContainer.add (inf2.comp);
                else
                    {
                    if (!bFoundMiddle)
                        {
                        bFoundMiddle = true;
                        _myToolbarContainer.add (Box.createGlue ());
                        }
                    _myToolbarContainer.add (inf2.comp);
                    }
                }
            }
        // With no right items the glue goes last, so left items stay packed at the start.
        if (!bFoundMiddle)
            {
            bFoundMiddle = true;
            _myToolbarContainer.add (Box.createGlue ());
            }

        _myToolbarContainer.revalidate ();
        }

    /**
     * Matches by identity and removes only the first entry for the component. If its side has no
     * box, the call ends and the entry is kept; a failed removal is ignored and the scan goes on.
     * The glue stays in the box.
     */
    public void removeToolBarItem (final Component comp)
        {
        for (int i = 0; i < _vToolBarComps.size (); i++)
            {
            final ToolbarCompInfo inf2 = (ToolbarCompInfo) _vToolBarComps.elementAt (i);
            if (inf2.comp == comp)
                {
                if (_myToolbarContainers[inf2.orientation] == null)
                    return;
                try
                    {
                    _myToolbarContainers[inf2.orientation].remove (comp);
                    _myToolbarContainers[inf2.orientation].revalidate ();
                    _vToolBarComps.remove (inf2);
                    return;
                    }
                catch (final Exception e) {}
                }
            }
        }

    public void removeToolBarItems (final String group)
        {
        // Empty group names are ignored, so items added without a group cannot be removed here.
        if (group.equals (""))
            return;
        // Walking backward keeps the remaining indices valid as entries are removed. A matching
        // entry whose side has no box ends the whole call, and any matches not yet scanned stay in
        // place.
        for (int i = _vToolBarComps.size () - 1; i >= 0; i--)
            {
            final ToolbarCompInfo inf2 = (ToolbarCompInfo) _vToolBarComps.elementAt (i);
            if (inf2.group.equals (group))
                {
                if (_myToolbarContainers[inf2.orientation] == null)
                    return;
                try
                    {
                    _myToolbarContainers[inf2.orientation].remove (inf2.comp);
                    _myToolbarContainers[inf2.orientation].revalidate ();
                    _vToolBarComps.remove (inf2);
                    }
                catch (final Exception e) {}
                }
            }
        }

    /**
     * Enumerates the shared vector itself, all sides together, in display order.
     */
    public Enumeration getToolBarItems ()
        {
        return _vToolBarComps.elements ();
        }

    public JFrame getFrame ()
        {
        return _frame;
        }

    public JFrame getDialogParentFrame ()
        {
        return _frame;
        }

    /**
     * Read by windowClosing, where only HIDE_ON_CLOSE and DISPOSE_ON_CLOSE have an effect.
     */
    protected void setDefaultCloseOperation (final int operation)
        {
        _iDefaultCloseOperation = operation;
        }

    protected int getDefaultCloseOperation ()
        {
        return _iDefaultCloseOperation;
        }

    protected void addWindowListener (final WindowListener l)
        {
        try
            {
            // Adds to the frame next to this class's own listener, which stays in place.
            _frame.addWindowListener (l);
            }
        catch (final Exception e)
            {
            }
        }

    protected void removeWindowListener (final WindowListener l)
        {
        try
            {
            _frame.removeWindowListener (l);
            }
        catch (final Exception e)
            {
            }
        }

    /**
     * Posts one ViewCreatedEvt for every view of every type in every area; init calls it right
     * after WndCreatedEvt.
     */
    protected void postViewCreatedEvts ()
        {
        if (_core== null) return;
        final Enumeration enVA = _viewAreas.elements ();
        while (enVA.hasMoreElements ())
            {
            final CoreViewArea va = (CoreViewArea) enVA.nextElement ();
            final Enumeration enVT = va.getViewTypes ();
            while (enVT.hasMoreElements ())
                {
                final String vt = (String) enVT.nextElement ();
                final Enumeration enV = va.getViews (vt);
                while (enV.hasMoreElements ())
                    {
                    final CoreView v = (CoreView) enV.nextElement ();
                    _core.postViewEvt (_thisCoreWnd, v, new ViewCreatedEvt (vt, v, this));
                    }
                }
            }
        }

    // Adds a new view area and gives it the focus; the name must not be in use yet.
    protected void addViewArea (final String viewArea) throws InvalidViewAreaXcp
        {
        // Throws when the name already exists. The new area also takes the focus, so the area
        // added last is focused unless setFocusToViewArea moves the focus.
        CoreViewArea cva = (CoreViewArea) _viewAreas.get (viewArea);
        if (cva != null)
            throw new InvalidViewAreaXcp ();

        cva = new CoreViewArea ();

        _viewAreas.put (viewArea, cva);
        _focusArea = viewArea;
        }

    protected void addViewType (final String viewArea, final String viewType) throws InvalidViewAreaXcp
        {
        final CoreViewArea cva = (CoreViewArea) _viewAreas.get (viewArea);
        if (cva == null)
            throw new InvalidViewAreaXcp ();
        // The area creates the view for the type, and this window becomes its parent. _viewTypes
        // holds each type name once across all areas.
        final CoreView cv = cva.addView (viewType);
        cv.setParentWnd (this);
        if (!_viewTypes.contains (viewType))
            _viewTypes.addElement (viewType);
        }

    // Moves the focus to an existing view area.
    protected void setFocusToViewArea (final String viewArea) throws InvalidViewAreaXcp
        {
        final CoreViewArea cva = (CoreViewArea) _viewAreas.get (viewArea);
        if (cva == null)
            throw new InvalidViewAreaXcp ();
        _focusArea = viewArea;
        }

    protected Container getViewAreaContainer (final String viewArea) throws InvalidViewAreaXcp
        {
        // Like the other area lookups, an unknown area name throws InvalidViewAreaXcp.
        final CoreViewArea cva = (CoreViewArea) _viewAreas.get (viewArea);
        if (cva == null)
            throw new InvalidViewAreaXcp ();
        return cva.getContainer ();
        }

    protected Enumeration getViewsFromViewArea (final String viewArea, final String viewType)
        throws InvalidViewAreaXcp
        {
        final CoreViewArea cva = (CoreViewArea) _viewAreas.get (viewArea);
        if (cva == null)
            throw new InvalidViewAreaXcp ();
        return cva.getViews (viewType);
        }

    protected void createMenuBar ()
        {
        // Rebuilds the whole bar from the model's ordered top-level entries, which may be menus or
        // plain items, and skips any other kind. validate then lays out the frame again.
        _menuBar.removeAll ();
        final Enumeration en = _menuBarObjects.getMenusOrdered ();
        while (en.hasMoreElements ())
            {
            final Object obj = en.nextElement ();
            if (obj instanceof CoreMenu)
                _menuBar.add (((CoreMenu) obj).getMenuContainer ());
            else if (obj instanceof CoreMenuItem)
                _menuBar.add (((CoreMenuItem) obj).getMenuComponent ());
            }
        _frame.validate ();
        }

    protected void updateMenuContainer ()
        {
        // Rebuilds only after init, before close, and only when the model reports a change.
        if (_bWindowCreated)
            if (!isClosed ())
                if (_menuBarObjects.menuHasChanged ())
                    createMenuBar ();
        }

    /**
     * Internal routine - add a menu to the menubar
     */
    protected void addMenu (final String menuSpec,
                            final MenuParams menuParams)
              throws InvalidMenuXcp,
                     InvalidMenuParamXcp
        {
        // The model is updated first and fixes the position. Its index in the ordered list is used
        // when the bar already holds more components than that index; otherwise the menu is
        // appended.
        final CoreMenu cm = _menuBarObjects.addMenu (menuSpec, menuParams);
        final Container jm = cm.getMenuContainer ();
        final int pos = _menuBarObjects._orderedMenus.indexOf (cm);
        if (pos >= 0 && pos < _menuBar.getComponentCount ())
            _menuBar.add (jm, pos);
        else
            _menuBar.add (jm);
        }

    /**
     * Internal routine - add an item to an existing menu
     */
    protected void addMenuItem (final String menuSpec,
                                final MenuItemParams menuItemParams) throws InvalidMenuItemXcp, InvalidMenuItemParamXcp
        {
        final CoreMenuItem cmi = _menuBarObjects.addMenuItem (menuSpec, menuItemParams);
        final Component jmi = cmi.getMenuComponent ();
        // The parent is the spec up to the last '/', so for "File/Open" it is "File". A spec
        // without '/' makes substring throw StringIndexOutOfBoundsException.
        final String parentMenuSpec = menuSpec.substring (0, menuSpec.lastIndexOf ('/'));
        final CoreMenu cm = (CoreMenu) _menuBarObjects.getActualMenuObject (parentMenuSpec);
        if (cm == null)
            throw new InvalidMenuItemXcp ("Can't find parent menu for added menu item " + menuSpec);

        try // Add menu item sequentially
            {
            // Uses the same position rule as addMenu, against the parent's ordered entries and its
            // current item count. Any failure is printed and rethrown as InvalidMenuItemXcp.
            final int pos = cm._orderedMenus.indexOf (cmi);
            final int menuItemCnt = ((JMenu) cm.getMenuContainer ()).getMenuComponentCount ();
            if (pos >= 0 && pos < menuItemCnt)
                cm.getMenuContainer ().add (jmi, pos);
            else
                cm.getMenuContainer ().add (jmi);
            }
        catch (final Exception e)
            {
            e.printStackTrace ();
            throw new InvalidMenuItemXcp ("Error adding menu item to parent menu " + menuSpec);
            }
        }

    /**
     * Internal routine - remove a menu from the menubar.
     */
    protected void removeMenu (final String menuSpec) throws InvalidMenuXcp
        {
        // The Swing menu is looked up through the model before the model entry is removed, and
        // then taken off the bar.
        final CoreMenu cm = (CoreMenu) _menuBarObjects.getActualMenuObject (menuSpec);
        final JMenu jm = (JMenu) cm.getMenuContainer ();
        _menuBarObjects.removeMenu (menuSpec);
        _menuBar.remove (jm);
        }

    /**
     * Internal routine - remove an item from its parent menu.
     */
    protected void removeMenuItem (final String menuSpec) throws InvalidMenuItemXcp
        {
        // The entry may be a plain item or a submenu. Either way its Swing component is taken off
        // the parent menu first, and the model entry is removed only if that succeeds.
        final Object menuObj = _menuBarObjects.getActualMenuObject (menuSpec);
        Component jmi = null;
        if (menuObj instanceof CoreMenuItem)
            jmi = ((CoreMenuItem) menuObj).getMenuComponent ();
        else if (menuObj instanceof CoreMenu)
            jmi = ((CoreMenu) menuObj).getMenuContainer ();

        final String parentMenuSpec = menuSpec.substring (0, menuSpec.lastIndexOf ('/'));
        CoreMenu cm = (CoreMenu) _menuBarObjects.getActualMenuObject (parentMenuSpec);
        if (cm == null)
            throw new InvalidMenuItemXcp ("Can't find parent menu for removed menu item " + menuSpec);

        try
            {
            cm.getMenuContainer ().remove (jmi);
            }
        catch (final Exception e)
            {
            e.printStackTrace ();
            throw new InvalidMenuItemXcp ("Error removing menu item from parent menu " + menuSpec);
            }
        _menuBarObjects.removeMenuItem (menuSpec);
        }

    /**
     * Runs once: _bWndClosed is set first, so repeated calls return, and the window listener
     * ignores frame events fired during teardown. With a Core, events go out in this order:
     * ViewDeactivatedEvt for each active view, ViewDestroyedEvt for every view, then
     * WndClosingEvt.
     */
    protected void destroy ()
        {
        if (_bWndClosed)
            return;
        _bWndClosed = true;

        if (_core != null)
            {
            CoreViewArea cva;
            CoreView v;
            String vt;

            Enumeration en = _viewAreas.elements ();
            while (en.hasMoreElements ())
                {
                cva = (CoreViewArea) en.nextElement ();
                v = cva.getActiveView ();
                if (v != null)
                    {
                    vt = v.getViewType ();
                    _core.postViewEvt (_thisCoreWnd, v, new ViewDeactivatedEvt (vt, v, _thisCoreWnd));
                    }
                }

            en = _viewAreas.elements ();
            while (en.hasMoreElements ())
                {
                cva = (CoreViewArea) en.nextElement ();
                Enumeration et = cva.getViewTypes ();
                while (et.hasMoreElements ())
                    {
                    vt = (String) et.nextElement ();
                    Enumeration ev = cva.getViews (vt);
                    while (ev.hasMoreElements ())
                        {
                        v = (CoreView) ev.nextElement ();
                        if (v != null)
                            _core.postViewEvt (_thisCoreWnd, v, new ViewDestroyedEvt (vt, v, _thisCoreWnd));
                        }
                    }
                }

            _core.postWndEvt (_thisCoreWnd, new WndClosingEvt (_thisCoreWnd));
            }

        // The area and type registries are emptied only after the events, which walk them.
        _viewAreas.clear ();
        _viewTypes.removeAllElements ();

        // Each entry drops its component before the vector is cleared.
        for (int i = 0; i < _vToolBarComps.size (); i++)
            {
            final ToolbarCompInfo inf2 = (ToolbarCompInfo) _vToolBarComps.elementAt (i);
            inf2.comp = null;
            }
        _vToolBarComps.removeAllElements ();

        for (int i = 0; i < _toolbars.length; i++)
            if (_toolbars[i] != null)
                {
                try
                    {
                    _contentPane.remove (_toolbars[i]);
                    }
                catch (final Exception e)
                    {
                    }
                }

        // Frame teardown hides the frame, detaches both listeners, drops the menu bar and the
        // frame's reference to this window, then disposes it. A failure is printed, and the fields
        // below are cleared anyway.
        try
            {
            if (_frame.isVisible ())
                _frame.setVisible (false);
            _frame.removeWindowListener (_wndListener);
            _frame.removeComponentListener (_compListener);
            _frame.setJMenuBar (null);
            _menuBarObjects.removeAll();
            _frame.setParentCoreWnd (null);
            _frame.dispose();
            }
        catch (final Exception xcp)
            {
            xcp.printStackTrace ();
            }
        _frame = null;
        _wndListener = null;
        _compListener = null;
        _thisCoreWnd = null;
        _vToolBarComps = null;
        _toolbars = null;
        _myToolbarContainers = null;
        // Unlike the other fields, the menu model is replaced by a new one owned by this window
        // instead of being set to null.
        _menuBarObjects = new CoreMenu(this);
        _menuBar = null;
        _focusArea = null;
        _contentPane = null;
        }

    /**
     * Kept so destroy can detach the listeners added in the constructor.
     */
    protected ComponentListener _compListener = null;
    protected WindowListener _wndListener = null;
    /**
     * Swing bar that createMenuBar, addMenu and removeMenu fill from _menuBarObjects.
     */
    protected JMenuBar _menuBar = new JMenuBar ();
    /**
     * Distinct view type names across all areas, filled by addViewType.
     */
    protected Vector _viewTypes = new Vector ();
    /**
     * Set to this by the constructor and used as the event source; destroy sets it to null.
     */
    protected CoreWnd _thisCoreWnd = null;

    /**
     * View areas by name; looking up an unknown name throws InvalidViewAreaXcp.
     */
    private Hashtable _viewAreas = new Hashtable (7);
    /**
     * Name of the focused area, set by addViewArea and setFocusToViewArea and read by
     * getViewInFocus.
     */
    private String _focusArea = "";

    private CoreFrame _frame = new CoreFrame ();
    /**
     * Set by init; until then menu rebuilds and toolbar placement wait.
     */
    private boolean _bWindowCreated = false;
    protected boolean _bWndClosed = false;
    /**
     * Set by the first windowOpened and checked by setTitle before posting title changes.
     */
    protected boolean _bHasBeenOpened = false;
    protected JComponent _contentPane;
    /**
     * Controls how windowClosing reacts; the frame itself is set to do nothing on close.
     */
    protected int _iDefaultCloseOperation = JFrame.DISPOSE_ON_CLOSE;
    protected static Image _iDefaultIcon = null;
    protected boolean _bPackWhenOpened = false;
    protected boolean _bFitContentsOnOpen = false;
    protected boolean _bRestrictSizeToVisibleArea = false;
    /**
     * Area that openWindow clamps to; null means the usable bounds of the screen under the frame.
     */
    protected Rectangle _rVisibleArea = null;

    /**
     * Indexed by NORTH, SOUTH, EAST and WEST; a slot stays null until an item is added on that
     * side.
     */
    protected JToolBar[] _toolbars = new JToolBar[4];
    protected Box[] _myToolbarContainers = new Box[4];
    /**
     * Entries for all four sides in display order: left items ascending by order, then right items
     * descending.
     */
    protected Vector _vToolBarComps = new Vector (5);
    /**
     * A new entry with any other alignment is inserted like a right one, and the rebuild places
     * every non-left entry after the glue.
     */
    public static final int LEFT_ALIGNMENT = -1;
    public static final int RIGHT_ALIGNMENT = 1;
    public static final int LEFT_TOP_ALIGNMENT = LEFT_ALIGNMENT;
    public static final int RIGHT_BOTTOM_ALIGNMENT = RIGHT_ALIGNMENT;
    /**
     * Side indices into _toolbars and _myToolbarContainers, in the order that resetToolbars maps
     * to border positions.
     */
    public static final int NORTH = 0;
    public static final int SOUTH = 1;
    public static final int EAST = 2;
    public static final int WEST = 3;

    /**
     * One toolbar entry; its group lets removeToolBarItems remove related entries together.
     */
    public class ToolbarCompInfo
        {
        public String group = "";
        public Component comp = null;
        public int order = 0;
        public int  alignment = LEFT_ALIGNMENT;
        public int orientation = NORTH;
        }

    }
