/*
 * Runs a subclass's doTask on its own thread while a progress dialog appears only if the work
 * outlasts a delay. The constructor builds the ProgressDlg and starts the task thread at once. run
 * then starts a daemon thread that waits dlgDelay milliseconds and, on the event thread, shows the
 * dialog unless the task is done, cancelled or showDialog is false, while run itself executes
 * doTask and afterwards hides the dialog. Cancellation is only a flag, which doTask has to poll
 * through isCancelled.
 */
package nlk.code;

import core.base.CoreWnd;

import java.awt.EventQueue;

public abstract class MonitoredTask implements Runnable, Cancelable
{
	public MonitoredTask(CoreWnd parentWnd, String dlgTitle, String dlgLabel, boolean cancelButton, int maxProgress, int dlgDelay)
	{
		this(parentWnd, dlgTitle, dlgLabel, cancelButton, maxProgress, dlgDelay, true);
	}

	public MonitoredTask(CoreWnd parentWnd, String dlgTitle, String dlgLabel, boolean cancelButton, int maxProgress, int dlgDelay, boolean show)
	{
		msg("Entering Constructor");
		this.parentWnd = parentWnd;
		this.dlgTitle = dlgTitle;
		this.dlgLabel = dlgLabel;
		this.cancelButton = cancelButton;
		this.maxProgress = maxProgress;
		this.dlgDelay = dlgDelay;
		this.showDialog = show;
		progDlg = new ProgressDlg(this.parentWnd, this, this.dlgTitle, this.dlgLabel, this.cancelButton, this.maxProgress);
		// The thread starts inside this constructor, so doTask can begin before a subclass
		// constructor body has run.
		taskThread = new Thread(this);
		msg("Ending Constructor, about to start taskThread");
		taskThread.start();
	}

	protected CoreWnd parentWnd;
	String dlgTitle; 
	String dlgLabel; 
	boolean cancelButton; 
	int maxProgress; 
	int dlgDelay; 
	boolean showDialog = true;

	ProgressDlg progDlg;
	Thread taskThread;
	Thread dlgThread;
	boolean cancelled = false;
	boolean done = false;

	@Override
	public final void run()
	{
		final ProgressDlg dlg = progDlg;
		dlgThread = new Thread(
				new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							if(dlgDelay > 0)
								Thread.sleep(dlgDelay);
							// The check is made once, after the delay, on the event thread, so a task
							// that finishes or is cancelled first never shows the dialog.
							EventQueue.invokeLater(new Runnable()
							{
								@Override
								public void run()
								{
									dlg.setVisible(!done && !cancelled && showDialog);
								}
							});
						}
						catch(Exception xcp)
						{
							System.out.println("\n\nInterrupted: ");
							xcp.printStackTrace();
						}
					}
				});
		// Daemon, so a pending delay never keeps the application alive.
		dlgThread.setDaemon(true);
		dlgThread.start();
		try
		{
			doTask();
		}
		catch(Exception xcp)
		{
			xcp.printStackTrace();
		}
		// Set even when doTask throws, so a later visibility check keeps the dialog hidden; the
		// hide is queued on the event thread after any pending show.
		done = true;
		EventQueue.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				dlg.setVisible(false);
			}
		});
		// After this, getProgressDlg returns null and updateProgress can no longer be used.
		progDlg = null;
	}

	protected final void updateProgress(int p)
	{
		progDlg.updateProgress(p);
	}

	protected final void updateProgress(int p, String msg)
	{
		progDlg.updateProgress(p, msg);
	}

	public abstract void doTask();

	public final Thread getTaskThread()
	{
		return taskThread;
	}

	public final ProgressDlg getProgressDlg()
	{
		return progDlg;
	}

	@Override
	public final boolean isCancelled()
	{
		return cancelled;
	}

	@Override
	public final void cancel()
	{
		cancelled = true;
	}


	
	protected void msg(String x)
	{
		System.out.println("MonitoredTask: " + x);
	}
	
}
