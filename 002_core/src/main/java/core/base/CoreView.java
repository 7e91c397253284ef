package core.base;

import java.awt.BorderLayout;
import java.awt.Container;

/* ----------------------------------------------------------------------------
   package CORE
   call is:  CoreView.java
  ---------------------------------------------------------------------------
   This is the s(imple) CoreView data class.
  ---------------------------------------------------------------------------
   manipulation:
   -------------
   public getViewType()

  */

public class CoreView
{
  /**
   * Each view owns one content container with a border layout; the view area places it on screen
   * when this view is active.
   */
  protected Container      _cnt;
  protected String         _viewType;
  protected CoreWnd        _coreWnd;
  protected CoreDSHandle   _dsHandle;

  /** CoreView constructor */
  public CoreView(String viewType)
  {
    // By default points to a container
    _cnt = new CoreCnt();
    _cnt.setLayout(new BorderLayout());
    // The type is copied and fixed for the view's life; the view area files the view under it.
    _viewType = new String(viewType);
    _coreWnd  = null;
  }

  /** CoreView constructor with CoreWnd */
  public CoreView(String viewType, CoreWnd coreWnd)
  {
    // By default points to a container
    _cnt = new CoreCnt();
    _cnt.setLayout(new BorderLayout());
    _viewType = new String(viewType);
    _coreWnd  = coreWnd;
  }

  /** Access routine to get the viewable container */
  public Container getViewContainer()
  {
    return _cnt;
  }

  /** Access routine to get the view type (physical) */
  public String getViewType()
  {
    return _viewType;
  }

  /** Access routine to get the parent window */
  public CoreWnd getParentWnd()
  {
    return _coreWnd;
  }

  /** Access routine to set the parent window */
  public void setParentWnd(CoreWnd wnd)
  {
     // Views made by CoreViewArea.addView start with no parent window and get it here.
     _coreWnd = wnd;
  }

  /** Access routine to set the data handle.
   * As defined in Core design, the inactive views do not have a current
   * data set handle selected.  As that is now on a per view basis, we
   * must maintain them in the view - not in the core.
   */
  public void setDataModelHandle(CoreDSHandle dsHandle)
  {
    // Kept per view, so switching views switches the data set handle with it.
    _dsHandle = dsHandle;
  }

  /** Access routine to get the current view data set handle */
  public CoreDSHandle getDataModelHandle()
  {
    return _dsHandle;
  }
}
