/*
 * Shows a modal, non-resizable progress dialog for a long export. With a positive maxProgress it
 * shows a determinate bar, and updateProgress moves that bar and changes the message label.
 * Otherwise it shows an indeterminate bar, and updateProgress does nothing. The Cancel button and
 * the window close box follow the same rule. If a Cancelable caller was given, they only call its
 * cancel() and leave hiding the dialog to that caller; with no caller they hide and dispose the
 * dialog themselves.
 */
package nlk.code.owlexport;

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

public class RecursionProgressDlg extends CoreDialog {

    private  Cancelable _caller;
	private JLabel _label;
	private JLabel _candybar;

	/**
	 * Holds this dialog so the anonymous listeners below can hide and dispose it, since inside
	 * them `this` is the listener.
	 */
	private RecursionProgressDlg _thisDlg;
	private JProgressBar _progressBar;
	/**
	 * Stays 0 in indeterminate mode, where _progressBar is never created; updateProgress returns
	 * early on that 0.
	 */
	private int _maxProgress=0;
    
	public RecursionProgressDlg(CoreWnd parentWnd,
			                    Cancelable caller,
			                    String msg,
			                    boolean cancelButton,
			                    int maxProgress) {		
		super(parentWnd);
		setVisible(false);
		_caller=caller;
		_thisDlg = this;
		
		GridBagConstraints c = new GridBagConstraints();
        JPanel panel = new JPanel(new GridBagLayout());
		c.fill = GridBagConstraints.BOTH;
        c.weightx = .5; 
        c.weighty = .5; 
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(11,31,0,31);
		_label = new JLabel(msg);

		// Picks the mode. For example, maxProgress 10 gives a bar from 0 to 10 that paints its
		// percentage, while 0 or a negative value gives an indeterminate bar.
		if (maxProgress > 0) {
			_maxProgress = maxProgress;
	        _progressBar =  new JProgressBar(0,_maxProgress);
	        _progressBar.setValue(0);
	        _progressBar.setStringPainted(true);
	        _progressBar.setBorder(BorderFactory.createLineBorder(Color.darkGray));
	        _progressBar.setPreferredSize(new Dimension(280,25));
		    
			setTitle("Exporting Ontology Folder");		    
		    
		    panel.add(_label,c);
			c.insets = new Insets(11,21,11,21);
	        c.gridy++;
            panel.add(_progressBar,c);
		    
		} else { 
			JProgressBar jpb = new JProgressBar();
			jpb.setIndeterminate(true);
			jpb.setMinimumSize(new Dimension(10,15));
			jpb.setPreferredSize(new Dimension(100,15));
			
			setTitle("CODE Ontology Export");

			panel.add(_label,c);
			c.insets = new Insets(11,21,11,21);
	        c.gridy++;
			panel.add(jpb,c);
		}
		if (cancelButton) {
			JButton bcancel = new JButton("Cancel");
			bcancel.setMinimumSize(CodeOntologyFolderRecurser.BUTTON_SIZE);
			bcancel.setPreferredSize(CodeOntologyFolderRecurser.BUTTON_SIZE);
			// NONE keeps the button at its preferred size instead of stretching it across the cell
			// like the label and bar.
			c.fill = GridBagConstraints.NONE;
			c.insets = new Insets(11,31,11,31);
	        c.gridy++;
			panel.add(bcancel,c);
			bcancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) { 
					if (_caller != null) {
						_caller.cancel();
					} else {
						_thisDlg.setVisible(false);
						_thisDlg.dispose();
					}
				}
			});
		}
		
        // Because the dialog is modal, making it visible blocks the thread that shows it until the
        // dialog is hidden.
        setModal(true);
		panel.setDoubleBuffered(true);
		setContentPane(panel);
		
        pack();
		
        setResizable(false);
		SysUtils.centerDialog(this);
        
		// Closing the window is treated exactly like pressing Cancel.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) { 
				if (_caller != null) {
					_caller.cancel();
				} else {
					_thisDlg.setVisible(false);
					_thisDlg.dispose();
				}
			} 
		});
    }

	/**
	 * progress is an absolute position in 0..maxProgress, not an increment. With a maximum of 10,
	 * updateProgress(4, msg) shows 40% and replaces the label with msg.
	 */
	protected void updateProgress(int progress,String msg) {
		if (_maxProgress==0) return;
		_label.setText(msg);
		_progressBar.setValue(progress);
	}
	
}
