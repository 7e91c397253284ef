package nlk.indexer;

import core.base.Core;
import core.base.Module;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import nlk.code.PropositionDNDList;

/**
 * The "Matching Propositions" side panel of a map: the hits of My Cmaps for the words typed in
 * its field, listed in a PropositionDNDList from which they can be dragged onto the map.
 */
public class PropSidePanel extends JPanel {

	public PropSidePanel(Core core, Module module) {
		super(new BorderLayout());
		_list = new PropositionDNDList(module);
		_list.setTableHeader(null);
		// IndexerMod._i18n must already be set when the panel is built.
		JButton go = new JButton(IndexerMod._i18n.getString("Go"));
		go.addActionListener(e -> search());
		_words.addActionListener(e -> search());
		JPanel top = new JPanel(new BorderLayout());
		top.add(_words, BorderLayout.CENTER);
		top.add(go, BorderLayout.EAST);
		add(top, BorderLayout.NORTH);
		add(new JScrollPane(_list), BorderLayout.CENTER);
	}

	/**
	 * Fills the list with the hits of the words, searched on a thread of its own.
	 */
	private void search() {
		String words = _words.getText().trim();
		// The list's model must be a ResultTableModel, or the cast throws.
		ResultTableModel model = (ResultTableModel) _list.getModel();
		// Cleared first, so empty words leave the list empty and start no search.
		model.clear();
		if (words.length() == 0)
			return;
		new Thread(() -> {
			Vector hits = CMQuery.submitLocal(words);
			SwingUtilities.invokeLater(() -> {
				// The field changed while searching: these hits are stale and are dropped.
				if (!words.equals(_words.getText().trim()))
					return;
				// Cleared again, so two searches of the same words replace each other's hits
				// instead of adding to them.
				model.clear();
				// A failed search (null) leaves the list empty.
				if (hits != null)
					for (Object hit : hits)
						model.add((SearchResult) hit);
			});
		}, "PropSidePanel").start();
	}

	private final JTextField _words = new JTextField();
	private final PropositionDNDList _list;
}
