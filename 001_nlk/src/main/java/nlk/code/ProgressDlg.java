/*
 * Modal dialog that shows a message and a progress bar for a Cancelable task, optionally with a
 * Cancel button. A positive maxProgress gives a bar from zero to that value with painted text;
 * zero or a negative value gives an indeterminate bar, and both updateProgress methods then do
 * nothing. Cancelling by the button or by closing the window hides the dialog and calls the
 * caller's cancel.
 */
package nlk.code;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.SysUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import nlk.util.GeneralUtils;



public class ProgressDlg extends CoreDialog
{

	private Cancelable _caller;
	private String _title;
	private JLabel _label;
	private JLabel _candybar;
	private ProgressDlg _thisDlg;
	private JProgressBar _progressBar;
	private int _maxProgress = 0;

	/** Creates a new instance of ProgressDlg */
	public ProgressDlg(CoreWnd parentWnd, Cancelable caller, String title, String msg, boolean cancelButton, int maxProgress)
	{
		super(parentWnd);
		setVisible(false);
		_caller = caller;
		// Kept for the listeners below, where this refers to the anonymous class.
		_thisDlg = this;

		GridBagConstraints c = new GridBagConstraints();
		JPanel panel = new JPanel(new GridBagLayout());

		c.fill = GridBagConstraints.BOTH;
		c.weightx = 0.5;
		c.weighty = .5;
		c.gridx = 0;
		c.gridy = 0;
		// Rows stack by incrementing gridy: label, then bar, then the optional button, which is
		// not stretched.
		c.insets = new Insets(11, 31, 0, 31);

		_title = title;
		_label = new JLabel(msg);

		if(maxProgress > 0)
		{
			_maxProgress = maxProgress;
			_progressBar = new JProgressBar(0, _maxProgress);
			_progressBar.setValue(0);
			_progressBar.setStringPainted(true);
			_progressBar.setBorder(BorderFactory.createLineBorder(Color.darkGray));
			_progressBar.setPreferredSize(new Dimension(280,25));
			setTitle(_title);
			panel.add(_label, c);
			c.insets = new Insets(11, 21, 11, 21);
			c.gridy++;
			panel.add(_progressBar,  c);
		}
		else
		{
			msg("Using indeterminate progress bar");
			JProgressBar jpb = new JProgressBar();
			jpb.setIndeterminate(true);
			jpb.setMinimumSize(new Dimension(10, 15));
			jpb.setPreferredSize(new Dimension(100, 15));
			setTitle(_title);
			panel.add(_label, c);
			c.insets = new Insets(11, 21, 11, 21);
			c.gridy++;
			panel.add(jpb,  c);
		}

		if(cancelButton)
		{
			JButton bcancel = new JButton("Cancel");
			bcancel.setMinimumSize(GeneralUtils.BUTTON_SIZE);
			bcancel.setPreferredSize(GeneralUtils.BUTTON_SIZE);

			c.fill = GridBagConstraints.NONE;
			c.insets = new Insets(11, 31, 11, 31);
			c.gridy++;
			panel.add(bcancel, c);
			bcancel.addActionListener(
					new ActionListener()
					{
						@Override
						public void actionPerformed(ActionEvent e)
						{
							_thisDlg.setVisible(false);
							if(_caller != null)
								_caller.cancel();
						}
					});
		}

		setModal(true);
		panel.setDoubleBuffered(true);
		setContentPane(panel);
		pack();
		setResizable(false);
		SysUtils.centerDialog(this);
		// Centred by SysUtils, then shifted 250 pixels down from that position.
		setLocation (getX(), getY()+250);

		// Closing the window counts as cancelling; the Cancel button does the same but hides the
		// dialog first.
		addWindowListener(
				new WindowAdapter()
				{
					@Override
					public void windowClosing(WindowEvent e)
					{
						if(_caller != null)
							_caller.cancel();
						_thisDlg.setVisible(false);
					}
				});

	}




	public void updateProgress(int p)
	{
		// Guards the indeterminate case, where _progressBar was never created.
		if(_maxProgress == 0)
			return;
		_progressBar.setValue(p);
	}


	public void updateProgress(int p, String msg)
	{
		// In indeterminate mode the message is not updated either.
		if(_maxProgress == 0)
			return;
		_label.setText(msg);
		_progressBar.setValue(p);
	}

	protected void msg(String x)
	{
		System.out.println("nlk.code.ProgressDlg: " + x);
	}


}
