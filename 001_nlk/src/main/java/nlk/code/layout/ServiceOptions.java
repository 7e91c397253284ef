package nlk.code.layout;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.jorphan.gui.JLabeledChoice;
import org.apache.jorphan.gui.JLabeledTextField;

public class ServiceOptions {
	public ServiceOptions(CmapService cms) {
		_cms = cms;
	}

	/**
	 * Creates an option dialog from the options information in a CmapService object. All of the options are placed in
	 * a scrolling jpanel.
	 *
	 * @return the options dialog
	 */
	public OptionDialog getOptionsDialog() {
		// Rebuilt on every call, so each dialog gets fresh components.
		_components = new Vector();
		Vector options = _cms.getOptions();
		Enumeration e = options.elements();
		while (e.hasMoreElements()) {
			Option opt = (Option) e.nextElement();
			Vector vals = opt.getValues();
			// An option with values becomes a drop-down list; one without values becomes a text
			// field holding its default.
			if (vals.size() > 0) {
				// This is a pull down list
				int defIndex = -1;
				String boxElements[] = new String[vals.size()];
				int i = 0;
				Enumeration e2 = vals.elements();
				while (e2.hasMoreElements()) {
					Value val = (Value) e2.nextElement();
					boxElements[i] = val.getName();
					JLabel jl = new JLabel(val.getName());
					jl.setToolTipText(val.getDesc());
					// Select the default value, if any. If none selected, the first one will be chosen.
					if (val.getDefault() != null) {
						defIndex = i;
					}
					i++;
				}
				JLabeledChoice jlc = new JLabeledChoice(opt.getName(), boxElements);
				// jorphan 5.6 adds the label without a place, so the list hides it: put it at the left.
				jlc.add((JComponent) jlc.getComponentList().get(0), java.awt.BorderLayout.WEST);

				// Index 0 is skipped because the first entry is shown anyway when nothing is
				// selected.
				if (defIndex > 0) {
					jlc.setText(boxElements[defIndex]);
				}
				_components.add(jlc);
			} else {
				// This is an edit box
				JLabeledTextField jltf = new JLabeledTextField(opt.getName());
				jltf.setText(opt.getDefault());
				_components.add(jltf);
			}
		}
		// Now package everything up
		OptionDialog dialog = new OptionDialog();
		JPanel jp = new JPanel();
		BoxLayout bl = new BoxLayout(jp, BoxLayout.Y_AXIS);
		jp.setLayout(bl);
		Enumeration e1 = _components.elements();
		while (e1.hasMoreElements()) {
			JComponent jc = (JComponent) e1.nextElement();
			// Components are stacked top to bottom in the same order as the options in the file.
			jp.add(jc);
		}
		jp.setVisible(true);
		dialog.addContent(new JScrollPane(jp));
		return dialog;
	}

	CmapService _cms;

	Vector _components;
}
