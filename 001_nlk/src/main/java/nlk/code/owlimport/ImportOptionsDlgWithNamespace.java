/*
 * Adds a one-line text field for the default namespace above the options the base dialog already
 * builds, and returns the field's current text on request.
 */
package nlk.code.owlimport;

import core.util.SysUtils;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import nlk.util.GeneralUtils;

/**
 * The import options dialog with a field for the default namespace, used when importing from a
 * file.
 */
public class ImportOptionsDlgWithNamespace extends ImportOptionsDlg {

	private JTextField _namespace;

	public ImportOptionsDlgWithNamespace(JFrame parentFrame, OWLImportMod mod, String defaultNs) {
		super(parentFrame, mod);
		JLabel label = new JLabel("Default namespace: ");
		label.setFont(GeneralUtils.FONT_TAHOMA_11);
		// A null default shows an empty field; 40 columns sets the preferred width that pack()
		// uses.
		_namespace = new JTextField(defaultNs == null ? "" : defaultNs, 40);
		_namespace.setFont(GeneralUtils.FONT_TAHOMA_11);
		JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row.add(label);
		row.add(_namespace);
		row.setAlignmentX(Component.LEFT_ALIGNMENT);
		// Index 0 puts the row ahead of the inherited options.
		_optionsPanel.add(row, 0);
		// Packing and centering come after the row is added, so the dialog's size and position
		// include it.
		pack();
		SysUtils.centerDialog(this, _pframe);
	}

	public String getMyNamespaceText() {
		return _namespace.getText();
	}
}
