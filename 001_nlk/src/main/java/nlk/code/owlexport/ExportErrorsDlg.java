/*
 * Shows the export errors of a concept map in a non-modal, resizable dialog: an ExportErrorsPanel
 * built from the error table and map component fills the centre, and a Close button below it hides
 * the dialog.
 */
package nlk.code.owlexport;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.SysUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

import nlk.util.CMapComponent;

public class ExportErrorsDlg extends CoreDialog {
	ExportErrorsDlg _this = this;
	Hashtable _errors;
	/**
	 * Public so a caller can check the panel's listed-error count before deciding whether to show
	 * the dialog.
	 */
	public ExportErrorsPanel _eep;
	
	public ExportErrorsDlg(CoreWnd parentWnd, Hashtable exportErrors, CMapComponent cmc) {
		super(parentWnd);
		_errors = exportErrors;
		setTitle("Export Exceptions");
		
	    _eep = new ExportErrorsPanel(_errors, cmc);		
		
		JButton okBtn = new JButton(" Close ");
		okBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				_this.setVisible(false);
			}
		});
		
		JPanel okCancelPanel = new JPanel();
		okCancelPanel.add(okBtn);
		okCancelPanel.setBorder(BorderFactory.createEmptyBorder(5, 11, 11, 11));
		
		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.add(_eep, BorderLayout.CENTER);
		topPanel.add(okCancelPanel, BorderLayout.SOUTH);
		setContentPane(topPanel);

		// Non-modal, so setVisible returns at once and the map stays usable while list clicks
		// recentre and select entities.
		setModal(false);
		// Sizing must happen before centring, because centring depends on the dialog's final size.
		pack();
		setResizable(true);

		SysUtils.centerDialog(this);
	}
	
	static private void msg(String m) {
		OntologyExportMod.msg(" (ExportErrorsDlg): " + m);
	}
	
}
