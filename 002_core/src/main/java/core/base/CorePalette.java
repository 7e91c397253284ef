package core.base;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

/* ----------------------------------------------------------------------------
 * package: core.base
 * file: CorePalette.java
 * ----------------------------------------------------------------------------
 * This class extends CoreDialog and makes a non-modal, always on top palette.
 * Palettes are hidden while none of the application's windows is active and
 * shown again once one of them is activated.
 * Constructors that specify Owner objects are not needed for this dialog.
 * ----------------------------------------------------------------------------
 * manipulation:
 * -------------
 *   public void setVisible(boolean vis)
 *   public static void enablePalettes(boolean bEnable)
 *
 * uses:
 * -----
 *  Java:   java.awt.Toolkit;
 *          java.awt.Window;
 *          java.awt.event.AWTEventListener;
 *          java.awt.event.WindowEvent;
 *          java.util.Vector;
 * ----------------------------------------------------------------------------
 */

public class CorePalette extends CoreDialog
{
  //----------------
  // declarations
  //----------------
  /** True while one of the application's windows is active */
  protected static volatile boolean _bCoreFrameActivated = false;
  /** Set this to false to disable popups */
  protected boolean _bEnabled = true;
  /** True if this popup should be visible now. */
  protected boolean _bShouldBeVisible = false;
  /** Vector of all created CorePalettes */
  protected static Vector<CorePalette> _vCurrentPopups = new Vector<CorePalette>();
  /** Listens for Awt events on all frames (and dialogs and popup menus!). */
  protected static AWTEventListener _cpWindowListener = null;

  /** The serialize UID. */
  private static final long serialVersionUID = 1L;

  //---------------
  // constructors
  //---------------
  public CorePalette()
  {
    // All constructors go through init so the shared window listener and the palette list are set
    // up the same way.
    init("", true);
  }

  public CorePalette(String title)
  {
    init(title, true);
  }

  public CorePalette(boolean  bShowTitle)
  {
    init("", bShowTitle);
  }

  /**
   * Records the wanted state even when nothing changes on screen, so a palette hidden by
   * deactivation reappears only if it should be visible.
   */
  public void setVisible(boolean bVisible)
  {
    _bShouldBeVisible = bVisible;

    // No need to make visible if already visible
    if (!bVisible || !isVisible())
      super.setVisible(bVisible);
  }

  /**
   * Used for automatic hiding and showing; it never shows a disabled palette and leaves the wanted
   * state untouched.
   */
  protected void internalSetVisible(boolean bVisible)
  {
    if (_bEnabled)
      super.setVisible(bVisible);
    else
      super.setVisible(false);
  }

  public CorePalette(String title, boolean  bShowTitle)
  {
    init(title, bShowTitle);
  }

  protected void init(String title, boolean  bShowTitle)
  {
    // One listener for the whole process watches activation of every window, so it is registered
    // only by the first palette.
    if (_cpWindowListener == null)
    {
      _cpWindowListener = new AWTEventListener() {
        public void eventDispatched(AWTEvent event) {
          if (!(event instanceof WindowEvent))
            return;

          WindowEvent e = (WindowEvent)event;
          switch (e.getID()) {
            case WindowEvent.WINDOW_ACTIVATED:
              setActiveCoreFrame(e.getWindow());
              break;
            case WindowEvent.WINDOW_DEACTIVATED:
              setDeactivatedCoreFrame(e.getWindow());
              break;
          }
        }
      };

      long eventMask = AWTEvent.WINDOW_EVENT_MASK;
      Toolkit.getDefaultToolkit().addAWTEventListener(_cpWindowListener, eventMask);
    }

    setTitle(title);
    // Don't do decorated unless really needed
    setUndecorated(!bShowTitle);
    setResizable(false);
    setModal(false);

    // Palettes float above the application's windows; they are hidden instead when no window of
    // the application is active.
    setAlwaysOnTop(true);
    _vCurrentPopups.add(this);
  }

  // override dispose to hide the palette and drop our reference to it.
  public void dispose()
  {
    // Clearing the wanted state first keeps a later activation from showing a disposed palette.
    setVisible(false);

    super.dispose();
    // Stop tracking this palette.
    _vCurrentPopups.remove(this);
  }

  protected static void setActiveCoreFrame(Window f)
  {
    // A null window means the delayed check found nothing active, and every visible palette is
    // hidden.
    if (f != null)
      _bCoreFrameActivated = true;

    Enumeration<CorePalette> en = _vCurrentPopups.elements();
    while (en.hasMoreElements())
    {
      CorePalette cp = en.nextElement();
      if (f == null)
      {
        if (cp.isVisible())
          cp.internalSetVisible(false);
      }
      else
      {
        if (!cp.isVisible() && cp._bShouldBeVisible)
          cp.internalSetVisible(true);
      }
    }
  }

  protected static void setDeactivatedCoreFrame(Window f)
  {
    // Cleared at once, and re-set if another window is activated within the wait below.
    _bCoreFrameActivated = false;

    // Give an activation time to happen; if another window of ours is
    // activated meanwhile the flag is set again and the palettes stay,
    // otherwise they are hidden.
    Thread thrd = new Thread(new Runnable()
    {
      public void run()
      {
        try
        {
          // Switching between two of our windows sends a deactivate then an activate; 200 ms lets
          // the activate arrive so the palettes do not flicker.
          Thread.sleep(200);
        }
        catch (InterruptedException e)
        {
        }
        EventQueue.invokeLater(new Runnable()
        {
          public void run()
          {
            if (!_bCoreFrameActivated)
              setActiveCoreFrame(null);
          }
        });
      }
    });

    // Daemon so a pending check never keeps the virtual machine alive at exit.
    thrd.setDaemon(true);
    thrd.start();
  }

  public static void enablePalettes(boolean bEnable)
  {
    Enumeration<CorePalette> en = _vCurrentPopups.elements();
    while (en.hasMoreElements())
    {
      CorePalette cp = en.nextElement();
      // Enabling also shows every palette, even one whose wanted state is hidden.
      cp._bEnabled = bEnable;
      cp.internalSetVisible(bEnable);
    }
  }
}
