/*
 * Builds the import options dialog as a column of check boxes, each started from its static field,
 * with Ok and Cancel below. Both buttons only hide the dialog, so a caller blocked in
 * setVisible(true) resumes and can then read _okayed and the static fields, which Ok alone
 * rewrites from the boxes.
 */
package nlk.code.owlimport;

import core.util.SysUtils;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import nlk.util.GeneralUtils;

import us.quadenia.swing.SafeJDialog;

/**
 * Modal dialog for the ontology import options. The choices are kept in static fields, so the
 * next import starts from them; they change only when Ok is pressed.
 */
public class ImportOptionsDlg extends SafeJDialog {

	/**
	 * Each pairs with one check box below and keeps its value from one dialog to the next, because
	 * all instances share it.
	 */
	static boolean _splitMap = false;
	static boolean _openText = false;
	static boolean _excludeImports = true;
	static boolean _hideResourceTypes = true;
	static boolean _separateClassHierarchy = true;
	static boolean _applyCodeConventions = true;
	static boolean _clone = true;

	/** True only if Ok closed the dialog. */
	boolean _okayed = false;

	protected JFrame _pframe;
	protected OWLImportMod _mod;
	/** Holds the option rows; subclasses may add their own. */
	protected JPanel _optionsPanel;

	private JCheckBox _splitMapBox;
	private JCheckBox _openTextBox;
	private JCheckBox _excludeImportsBox;
	private JCheckBox _hideResourceTypesBox;
	private JCheckBox _separateClassHierarchyBox;
	private JCheckBox _applyCodeConventionsBox;
	private JCheckBox _cloneBox;

	public ImportOptionsDlg(JFrame parentFrame, OWLImportMod mod) {
		super(parentFrame);
		_pframe = parentFrame;
		_mod = mod;
		initComponents();
	}

	private void initComponents() {
		// Horizontal padding of 12 pixels around the button text, 1 above and below.
		final Insets PBUTTON_TXT_INSETS = new Insets(1,12,1,12);
		Font dialog_font = GeneralUtils.FONT_TAHOMA_11;

		_optionsPanel = new JPanel();
		_optionsPanel.setLayout(new BoxLayout(_optionsPanel, BoxLayout.Y_AXIS));
		// The boxes appear in this call order, which differs from the field order: the ontology
		// text option comes last.
		_splitMapBox = addBox("Split into several maps (classes, individuals, properties, same-as, different-from)", _splitMap);
		_excludeImportsBox = addBox("Exclude imported ontologies", _excludeImports);
		_hideResourceTypesBox = addBox("Hide resource types in labels", _hideResourceTypes);
		_separateClassHierarchyBox = addBox("Add a separate class hierarchy", _separateClassHierarchy);
		_applyCodeConventionsBox = addBox("Apply the CODE GUI conventions", _applyCodeConventions);
		_cloneBox = addBox("Clone nodes that have several parents", _clone);
		_openTextBox = addBox("Show the ontology text", _openText);

		JButton okButton = new JButton("Ok");
		JButton cancelButton = new JButton("Cancel");
		okButton.setMargin(PBUTTON_TXT_INSETS);
		cancelButton.setMargin(PBUTTON_TXT_INSETS);
		okButton.setFont(dialog_font);
		cancelButton.setFont(dialog_font);

		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Every box is written back before _okayed is set, so a caller that sees _okayed
				// true reads the new values.
				_splitMap = _splitMapBox.isSelected();
				_openText = _openTextBox.isSelected();
				_excludeImports = _excludeImportsBox.isSelected();
				_hideResourceTypes = _hideResourceTypesBox.isSelected();
				_separateClassHierarchy = _separateClassHierarchyBox.isSelected();
				_applyCodeConventions = _applyCodeConventionsBox.isSelected();
				_clone = _cloneBox.isSelected();
				_okayed = true;
				setVisible(false);
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The boxes may now differ from the static fields, but the next dialog starts
				// again from the fields.
				_okayed = false;
				setVisible(false);
			}
		});

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.add(okButton);
		// Empty label with a 12-pixel left border, used as a gap between the two buttons.
		JLabel sep = new JLabel("");
		sep.setBorder(new EmptyBorder(0,12,0,0));
		buttonPanel.add(sep);
		buttonPanel.add(cancelButton);
		buttonPanel.setBorder(new EmptyBorder(18,0,8,0));
		// A JPanel lays out with FlowLayout by default, so the button pair is centred rather than
		// stretched.
		JPanel buttonRow = new JPanel();
		buttonRow.add(buttonPanel);

		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(_optionsPanel, BorderLayout.CENTER);
		mainPanel.add(buttonRow, BorderLayout.SOUTH);
		mainPanel.setBorder(new EmptyBorder(18,12,0,12));

		setTitle("Ontology Import Options");
		setContentPane(mainPanel);
		setModal(true);
		setResizable(false);
		getRootPane().setDefaultButton(okButton);
		// pack sizes the dialog from the boxes' text, and centring needs that size, so pack comes
		// first.
		pack();
		SysUtils.centerDialog(this, _pframe);
	}

	private JCheckBox addBox(String text, boolean selected) {
		// Adds the box to _optionsPanel, so _optionsPanel must exist before the first call.
		JCheckBox box = new JCheckBox(text, selected);
		box.setFont(GeneralUtils.FONT_TAHOMA_11);
		_optionsPanel.add(box);
		return box;
	}
}
