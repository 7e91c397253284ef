/*
 * Collects where and what to search from check boxes and the folder selected in Views, and reports
 * it to its listeners after each change. Every box change, and each folder reply, runs changed,
 * which rebuilds the field and type lists from the checked boxes' shown labels and passes five
 * flags on. The folder and server ids come from a reply fetched on a thread of its own and applied
 * back on the event thread.
 */
package nlk.indexer;

import core.base.Core;
import core.base.Module;
import core.util.EventSynchronizer;
import core.util.I18N;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;

/**
 * Where and what a SearchPanelGUI searches: My Cmaps, Places and the Web (all checked at start),
 * the folder selected in Views, and the fields and types the words must be in. The restriction
 * Vectors hold the labels (fields, types) and ids (folders, servers) the query is built from.
 */
public class RestrictPanel extends JPanel {
	public JCheckBox _cmapCheckBox;
	public JCheckBox _placesCheckBox;
	public JCheckBox _webCheckBox;
	public JCheckBox restrictSearchButton;
	public Vector _folderRestriction = new Vector();
	public Vector _serverRestriction = new Vector();
	public Vector _typeRestriction = new Vector();
	public Vector _fieldRestriction = new Vector();
	/**
	 * Set only from the selected folder's reply: true for one side when the folder is local or on
	 * a place, and both false when no folder is restricted.
	 */
	public boolean _placesRestriction = false;
	public boolean _myCmapsRestriction = false;
	public SearchFilter _sf;

	public RestrictPanel(Core core, Module module, I18N i18n) {
		_core = core;
		_module = module;
		_i18n = i18n;
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(BorderFactory.createEmptyBorder(13, 0, 13, 13));
		add(new JLabel(_i18n.getString("searchIn")));
		// Boxes made checked fire no event here, since the listener is added after the state is
		// set; the folder box starts unchecked.
		_cmapCheckBox = box("MyCMaps", true, this, e -> changed());
		_placesCheckBox = box("Places", true, this, e -> changed());
		_webCheckBox = box("theWeb", true, this, e -> changed());
		restrictSearchButton = box("restrictFolder", false, this, e -> readSelectedFolder());
		add(_folderLabel);
		_sf = new SearchFilter();
		add(_sf);
		// BoxLayout lines children up by their X alignment, so all are set to the left edge.
		for (Component c : getComponents())
			((JComponent) c).setAlignmentX(LEFT_ALIGNMENT);
	}

	/**
	 * Adds a listener told of every change.
	 */
	public void addListener(RestrictPanelListener l) {
		_listeners.add(l);
	}

	/**
	 * The field and type check boxes.
	 */
	public class SearchFilter extends JPanel {
		SearchFilter() {
			super(new GridLayout(0, 2));
			setOpaque(false);
			add(new JLabel(_i18n.getString("onlyFields")));
			add(new JLabel());
			// In the two-column grid each heading is followed by an empty cell, so the boxes start
			// on a fresh row.
			for (String key : FIELDS)
				_fields.add(box(key, false, this, e -> changed()));
			add(new JLabel(_i18n.getString("onlyTypes")));
			add(new JLabel());
			for (String key : TYPES)
				_types.add(box(key, false, this, e -> changed()));
		}

		/**
		 * Checks the boxes whose labels the Vectors hold, and unchecks the others.
		 */
		public void setBoxes(Vector fields, Vector types) {
			// Matching is by the boxes' translated labels; each box whose state changes fires its
			// listener, so the listeners hear of the new filter.
			Vector f = new Vector(fields), t = new Vector(types);
			for (JCheckBox b : _fields)
				b.setSelected(f.contains(b.getText()));
			for (JCheckBox b : _types)
				b.setSelected(t.contains(b.getText()));
		}

		private Vector<JCheckBox> _fields = new Vector<>(), _types = new Vector<>();
	}

	private JCheckBox box(String key, boolean selected, JPanel panel, ItemListener l) {
		JCheckBox b = new JCheckBox(_i18n.getString(key), selected);
		b.setOpaque(false);
		b.addItemListener(l);
		panel.add(b);
		return b;
	}

	/**
	 * Asks Views for its selected folder (off the Swing thread) when the folder box is checked;
	 * forgets it when unchecked.
	 */
	private void readSelectedFolder() {
		// Any old folder is dropped first, so unchecking leaves no restriction and a new check
		// starts from empty while its reply is awaited.
		_folderRestriction.clear();
		_serverRestriction.clear();
		_myCmapsRestriction = _placesRestriction = false;
		_folderLabel.setText(" ");
		if (!restrictSearchButton.isSelected()) {
			changed();
			return;
		}
		// The request waits for the Views reply, so it runs here rather than on the event thread;
		// on failure rep stays null and setFolder shows the no-folder message.
		new Thread(() -> {
			GetSelectedViewNodeRepEvt rep = null;
			try {
				EventSynchronizer es = new EventSynchronizer(_core, _module);
				es.addEventToPost(new GetSelectedViewNodeEvt(_module));
				es.addExpectedReplyEvent(new GetSelectedViewNodeRepEvt());
				es.setNrExpectedReplies(1);
				es.setTimeout(-1);
				es.go(0, 17);
				rep = (GetSelectedViewNodeRepEvt) es.getReplyEvent();
			} catch (Exception xcp) {
				xcp.printStackTrace();
			}
			// A copy the lambda can capture, since rep is assigned more than once.
			GetSelectedViewNodeRepEvt r = rep;
			SwingUtilities.invokeLater(() -> setFolder(r));
		}, "RestrictPanel-Folder").start();
	}

	private void setFolder(GetSelectedViewNodeRepEvt rep) {
		// The box is checked again because it may have been unchecked while the reply was awaited.
		if (rep == null || rep._serverId == null || !restrictSearchButton.isSelected()) {
			_folderLabel.setText(_i18n.getString("noFolder"));
		} else {
			// A selected folder is itself the restriction; for anything else the folder that holds
			// it is used.
			Object folder = rep._isFolder ? rep._resourceId : rep._folderId;
			_folderRestriction.add(folder == null ? null : folder.toString());
			_serverRestriction.add(rep._serverId.toString());
			_myCmapsRestriction = rep._isLocal;
			_placesRestriction = !rep._isLocal;
			String name = (rep._resourceInfo != null) ? rep._resourceInfo.getResourceName()
					: rep._serverInfo.getServerName();
			_folderLabel.setText("   " + name);
		}
		changed();
	}

	private void changed() {
		_fieldRestriction.clear();
		for (JCheckBox b : _sf._fields)
			if (b.isSelected())
				_fieldRestriction.add(b.getText());
		_typeRestriction.clear();
		for (JCheckBox b : _sf._types)
			if (b.isSelected())
				_typeRestriction.add(b.getText());
		// A folder restriction turns on My Cmaps or Places even when its box is unchecked: with
		// both unchecked and a folder on a place, cmap is false and place true.
		boolean folder = restrictSearchButton.isSelected();
		for (RestrictPanelListener l : _listeners)
			l.searchChanged(_cmapCheckBox.isSelected() || (folder && _myCmapsRestriction),
					_placesCheckBox.isSelected() || (folder && _placesRestriction), _webCheckBox.isSelected(),
					folder, !_fieldRestriction.isEmpty() || !_typeRestriction.isEmpty());
	}

	private static final String[] FIELDS = { "sConcept", "sLinkingPhrase", "sTitle", "sDescription", "sKeyword",
			"sDisplayedComment", "sHiddenComment", "sCreator" };
	private static final String[] TYPES = { "sCMap", "sImage", "sSound", "sMovie", "sText", "sMOM", "sDT", "sProject",
			"sKnowledgeModel", "sKnowledgeSoup" };

	private Core _core;
	private Module _module;
	private I18N _i18n;
	private JLabel _folderLabel = new JLabel(" ");
	private Vector<RestrictPanelListener> _listeners = new Vector<>();
}
