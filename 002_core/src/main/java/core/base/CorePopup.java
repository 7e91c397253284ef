package core.base;

import core.event.MenuItemEvt;
import core.event.PopupClosingEvt;
import core.event.PopupOpeningEvt;
import core.util.ScreenInfo;
import core.util.SysUtils;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/* ----------------------------------------------------------------------------
 * package: core.base
 * file: CorePopup.java
 * ----------------------------------------------------------------------------
 * Represents a menu container type of JPopupMenu.
 * ----------------------------------------------------------------------------
 * manipulation:
 * -------------
 * uses:
 * -----
 * java: java.awt.Component;
 *       java.awt.Point;
 *       java.awt.Rectangle;
 *       java.util.Enumeration;
 *
 * ---------------------------------------------------------------------------
 */

public class CorePopup extends CoreMenuContainer implements PopupMenuListener
{
  protected CoreWnd _wnd;
  protected CoreView _view;
  protected String _popupMenuType;
  protected Component _component;
  protected JPopupMenu _popup;
  
  public CorePopup(Core core,
                   CoreWnd wnd,
                   CoreView view,
                   String popupMenuType,
                   Component component)
  {
    super(core);
    // Remember variables
    _wnd = wnd;
    _view = view;
    _popupMenuType = popupMenuType;
    _component = component;
    // Create the popup
    _popup = new JPopupMenu();
    _popup.addPopupMenuListener(this);
    // Put some extra space at the start to prevent truncation
    // caused by popup menu display not being able to display
    // full menu when some items have icons and others dont and
    // some have accelerator text and some dont.
    _popup.add("          ");
  }

  /** Return the menu container name (popup menu type) */
  public String getContainerType()
  {
    return _popupMenuType;
  }

  /** Called be CoreMenu to invoke actionPerformed after initialized. */
  public void postMenuItemEvt(String menuSpec, MenuItemEvt menuItemEvt)
  {
    try
    {
      _core.postPopupMenuItemEvt(this, menuSpec, menuItemEvt);
    }
    catch(Exception xcp)
    {
      System.out.println("***** XCP posting popup Menu Item Evt: ");
      System.out.println("*****      " + xcp);
    }
  }

  public void popupMenuWillBecomeVisible(PopupMenuEvent e)
  {
    _core.postPopupEvt(this, new PopupOpeningEvt(this));
  }

  public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
  {
    _core.postPopupEvt(this, new PopupClosingEvt(this));
  }

  public void popupMenuCanceled(PopupMenuEvent e)
  {
  }

  public CoreWnd getComponentsWindow()
  {
    return _wnd;
  }

  public CoreView getComponentsView()
  {
    return _view;
  }

  public Component getPopupComponent()
  {
    return _component;
  }

  public void show(Component invoker, int x, int y)
  {
    // The popup is shown first so its bounds hold a real size for the screen check below.
    _popup.show(invoker, x, y);
    // We are ready to handle setVisible now.
    _bShownOnce = true;
    // If popup is offscreen, reposition it.
    Point ptM = new Point(x, y);
    SwingUtilities.convertPointToScreen(ptM, invoker);
    Rectangle r = _popup.getBounds();
    r.x = ptM.x;
    r.y = ptM.y;
    ScreenInfo si = SysUtils.getScreenContaining(ptM);
    boolean bRelocate = false;
    // If the right edge reaches the screen's usable edge the popup is moved to open left of the
    // point; for x 1900, width 200 on a 1920 screen it moves to 1700.
    if ((r.x + r.width) >= (si.rUsableBnds.x + si.rUsableBnds.width))
    {
      bRelocate = true;
      r.x -= r.width;
    }
    // Applied after the flip so a popup wider than the room to the left is pinned at the screen's
    // left edge.
    if (r.x < si.rUsableBnds.x)
    {
      bRelocate = true;
      r.x = si.rUsableBnds.x;
    }
    // The same flip vertically: a popup that would run past the bottom opens upward from the
    // point.
    if ((r.y + r.height) >= (si.rUsableBnds.y + si.rUsableBnds.height))
    {
      bRelocate = true;
      r.y -= r.height;
    }
    if (r.y < si.rUsableBnds.y)
    {
      bRelocate = true;
      r.y = si.rUsableBnds.y;
    }
    if (bRelocate)
      setLocation(r.x, r.y);
  }

  public void setVisible(boolean bWndVisible)
  {
    // Before the first show the popup has no invoker, so a first setVisible shows it at the origin
    // of its component regardless of the argument.
    if (_bShownOnce)
      _popup.setVisible(bWndVisible);
    else
      show(_component, 0, 0);
  }

  public boolean isShowing()
  {
    return _popup.isShowing();
  }

  public void setLocation(int x, int y)
  {
    _popup.setLocation(x,y);
  }
	
  public void setLocation(Point p)
  {
    setLocation(p.x,p.y);
  }
  
  public JPopupMenu getPopupMenu()
  {
    return _popup;
  }
  
  protected void updateMenuContainer()
  {
    // Starting from scratch just rebuild
    // the entire list of menu objects.
    _popup.removeAll();
    // Menus and items are added in their sort order; other object kinds are skipped.
    Enumeration en = _menuBarObjects.getMenusOrdered();
    while(en.hasMoreElements())
    {
      Object obj = en.nextElement();
      if (obj instanceof CoreMenu)
        _popup.add(((CoreMenu)obj).getMenuContainer());
      else if (obj instanceof CoreMenuItem)
        _popup.add(((CoreMenuItem)obj).getMenuComponent());
    }
  }
  
  protected boolean _bShownOnce = false;
}
