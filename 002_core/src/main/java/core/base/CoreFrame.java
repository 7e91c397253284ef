/*
 * Base frame that starts one shared daemon thread the first time any CoreFrame is activated. That
 * thread checks every 30 seconds that the Swing event thread still runs queued tasks and prints a
 * thread listing when it does not. All frames share the activation listener, counters and request
 * queue as static state. MySetVisibleHandler shows frames taken from that static queue one at a
 * time through protectedShowIt.
 */
package core.base;

import java.awt.GraphicsConfiguration;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;
import java.util.Vector;

import javax.swing.SwingUtilities;

import us.quadenia.swing.SafeJFrame;

public class CoreFrame extends SafeJFrame {
	public CoreFrame(){
		super();
		initContainers();
	};
	public CoreFrame(String title, GraphicsConfiguration gc){
		super(title, gc);
		initContainers();
	};
	public CoreFrame(String title){
		super(title);
		initContainers();
	};
	public CoreFrame(GraphicsConfiguration gc){
		super(gc);
		initContainers();
	};
	protected void initContainers() {
		// One listener instance is created and shared by every frame; each frame still registers
		// it on itself.
		if(_mal == null) _mal = new myActivationListener(); 
		addWindowListener(_mal);
	};
    
	protected void protectedShowIt() { 
		// Calls the superclass setVisible directly, so any subclass override of setVisible is
		// skipped.
		super.setVisible(true); 
	}

	protected class helloSwing implements Runnable
	{
		/**
		 * Runs on the event thread; its increment is the proof that the event thread processed the
		 * queue.
		 */
		public void run() { swingCounter++; }
	}

	protected class mySwingThreadChecker implements Runnable
	{
		// Every 30 seconds checks whether the swing-thread still runs.
		// If it does not, prints debug info
		public void run()
		{
			for(;;)
			{
				// The snapshot is taken before posting, so an unchanged counter after the sleep
				// means the posted task did not run within 30 s.
				swingCounterOld = swingCounter;
				SwingUtilities.invokeLater( new helloSwing() );
				try {Thread.sleep(30000);} catch (Exception e) {}

				// seems to be frozen print status
				if( swingCounterOld == swingCounter )
				{
					System.out.println("***>>>> Swing seems to be frozen. <<<<****");
					ThreadGroup tg = Thread.currentThread().getThreadGroup();
                    Thread[] threads = new Thread[tg.activeCount()];
                    // enumerate may fill fewer slots than activeCount, which is why null entries
                    // are skipped below.
                    tg.enumerate(threads);
                    // Prints the group's thread tree to standard output before the per-thread
                    // status lines.
                    tg.list();
                    for (int i = 0; i < threads.length; i++) 
					{
                        if (threads[i] != null) {
							System.out.println("========================================");
							System.out.println(i + ". " + threads[i].toString() + "\t " +
											   	(threads[i].isAlive() ? "ALIVE" : "DEAD ") + "\t " +
											   	(threads[i].isInterrupted() ? "INTERUP" : "RUNNING"));
						}
                    }
				}
			}
		}

	}

	protected static int swingCounterOld = 0;
	protected static int swingCounter = 0;
	protected static mySwingThreadChecker mstc = null;

	protected class myActivationListener extends WindowAdapter
	{
		public void windowActivated(WindowEvent e)
		{
			// Window events arrive on the event thread, so this check starts at most one checker
			// thread, shared by every frame.
			if( mstc == null )
			{
				mstc = new mySwingThreadChecker();
				Thread t = new Thread( mstc, "CoreFrame - swing checker" );
				t.setPriority( Thread.MIN_PRIORITY );
				// Daemon status keeps the endless checker loop from holding the JVM open.
				t.setDaemon( true );
				t.start();
			}
		}
	}

	protected class MySetVisibleHandler implements Runnable
	{
		// shows the queued frames one after another, polling every 500 ms
		public void run() 
		{
			while(true) 
			{
				if( ! _vSetVisibleRequests.isEmpty() )
				{
					
					// Requests are handled oldest first, at most one every 500 ms.
					CoreFrame f = (CoreFrame)_vSetVisibleRequests.elementAt(0);
					_vSetVisibleRequests.removeElementAt(0);
					f.protectedShowIt();
				}
				try { Thread.sleep(500); } catch(Exception e) {}
			}
		}
	}

	public void setParentCoreWnd(CoreWnd cwnd)
	{
		_parentCoreWnd = cwnd;
	}
	public CoreWnd getParentCoreWnd()
	{
		return _parentCoreWnd;
	}

	protected static Thread _setVisibleThread = null;
	protected static Vector _vSetVisibleRequests = new Vector(10);
	protected static boolean _bWaitForReFocus = false;
	protected static myActivationListener _mal = null;
	protected static CoreFrame _cfLast = null;
	protected static long _lastTime=new Date().getTime();
	protected static long TIME_DIFF = 400;
	protected CoreWnd _parentCoreWnd = null;
}
