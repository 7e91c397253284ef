package core.base;

import core.exception.InvalidViewTypeXcp;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/* ----------------------------------------------------------------------------
   package CORE
   file: CoreViewArea.java
  ---------------------------------------------------------------------------
   This is the CoreViewArea data class.
  ---------------------------------------------------------------------------
   manipulation:
   -------------
   public CoreView addView(String viewType)
   public void removeView(CoreView view)

   // This must be called:
   public void setActiveView(CoreView view) throws InvalidViewTypeXcp

   // These are for the convience of those finding out
   // the current view...
   public CoreView getActiveView()
   public String getActiveViewType()

   // These are for those that need to map/modify the internal
   // view space.
   public Enumeration getViewTypes()
   public Enumeration getViews(String viewType)


  uses:
  -----
  java: java.util.Enumeration
        java.util.Hashtable
        java.util.Vector
*/

public class CoreViewArea
{
  protected Hashtable      _views;
  protected CoreView       _activeView;
  protected Container      _cnt;

  /** CoreViewArea constructor */
  public CoreViewArea()
  {
    _views      = new Hashtable(3);
    _activeView = null;
    _cnt = new CoreCnt();
    _cnt.setLayout(new BorderLayout());
  }

  /** Handle to view add.
   *  This will add a new viewType if one is not already defined.
   *  A new view is added to the viewType, always.
   *  The new view (CoreView) created is returned.
   */
  public CoreView addView(String viewType)
  {
    // Views are grouped by type string, each type mapping to a Vector of its views.
    Vector vecVT = (Vector)_views.get(viewType);
    if(vecVT == null)
    {
      vecVT = new Vector();
      _views.put(viewType, vecVT);
    }
    CoreView cv = new CoreView(viewType); // remember we only know the type.
    vecVT.addElement(cv);
    try
    {
      // Every new view becomes active at once; it was just added, so the lookup in setActiveView
      // always finds it.
      setActiveView(cv);
    }
    catch(Exception e)
    {
      System.out.println("Error Setting the Active View: " + e);
    }
    return(cv);
  }

  /** Handle to view removal.
   *  This will remove the view specified.
   *  If this is the last view of the specify type, that type is removed.
   */
  public void removeView(CoreView view)
  {
    Vector vecVT = (Vector)_views.get(view.getViewType());
    if(vecVT == null)
      return;

    // Removing the active view leaves _activeView pointing at it; callers must pick another active
    // view.
    vecVT.removeElement(view);
    // Empty types are dropped so getViewTypes lists only types that still have views.
    if(vecVT.size() <= 0)
    {
      _views.remove(view.getViewType());
    }
  }

  /** Access routine to get a list of view types (strings) */
  public Enumeration getViewTypes()
  {
    return _views.keys();
  }

  /** Access routine to get a list of view Vectors for a specify vt */
  public Enumeration getViews(String viewType)
  {
    Vector vecVT = (Vector)_views.get(viewType);
    if(vecVT != null)
      return vecVT.elements();
    // Null, not an empty enumeration, for an unknown type; callers must check.
    return(null);
  }

  /** Access routine to the current view */
  public CoreView getActiveView()
  {
    return _activeView;
  }

  /** Access routine to get the current view TYPE (physical string) */
  public String getActiveViewType()
  {
    // Throws a NullPointerException while no view has been made active.
    return _activeView.getViewType();
  }

  /** Access routine to set the active view */
  public void setActiveView(CoreView view) throws InvalidViewTypeXcp
  {
    // Only views added through this area are accepted; any other view raises InvalidViewTypeXcp
    // and leaves the active view unchanged.
    Enumeration enVT = getViewTypes();
    while(enVT.hasMoreElements())
    {
      String strVT = (String)enVT.nextElement();
      Vector vecVT = (Vector)_views.get(strVT);
      if(vecVT != null)
      {
        if(vecVT.contains(view))
        {
          _activeView = view;
          // The area shows exactly one view, so the old view's container is removed before the new
          // one is added.
          _cnt.removeAll();
          _cnt.add(view.getViewContainer());
          _cnt.validate();
          _cnt.repaint();
          return;
        }
      }
    }
    throw new InvalidViewTypeXcp();
  }

  /** Access routine to get the viewable container */
  public Container getContainer()
  {
    return _cnt;
  }
}
