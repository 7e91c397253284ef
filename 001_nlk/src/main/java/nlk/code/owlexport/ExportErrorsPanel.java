package nlk.code.owlexport;

import core.event.ModuleEvt;
import core.util.EventSynchronizer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.event.cmap.CMapCenterViewPortEvt;
import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
import nlk.event.cmap.CMapSelectEntityEvt;
import nlk.util.CMapComponent;
import nlk.util.GeneralUtils;

public class ExportErrorsPanel extends JPanel {

	Hashtable _errorsTable;
	Vector _elements;
	Vector _mapping;
	CMapComponent _cmc;
	JScrollPane _scrollPane;
	JList _list;

	/**
	 * Constructs an ExportErrorsPanel listing every export error. Each list
	 * entry is mapped to the graphical entity it refers to, if one is found.
	 * 
	 * @param errors
	 *            table of the offending elements to the Vector of their error
	 *            descriptions
	 * @param cmc
	 *            the cmap component the errors belong to
	 */
	public ExportErrorsPanel(Hashtable errors, CMapComponent cmc) {
		_errorsTable = errors;
		_elements = new Vector();
		_mapping = new Vector();
		_cmc = cmc;
		ObjectId gcmapid = null;
		try {
			gcmapid = cmc.getGraphicalConceptMapRef().getId();
		} catch (Exception xcp) {			
			msg("Couldn't get ID for Graphical Concept Map");
		}
		
		setLayout(new BorderLayout());
		setDoubleBuffered(true);

		Enumeration e = _errorsTable.keys();
		
		_elements = new Vector();
		GraphicalEntity ge;
		while (e.hasMoreElements()) {
			Object key = e.nextElement();
			String keytxt = null;
			ParsedNode parsedNode = null;
			Node nd = null;
			if (key instanceof ParsedNode) {
				parsedNode = (ParsedNode)key;
				nd = parsedNode._n;
				keytxt = parsedNode._label;
			}
			else if (key instanceof Node) {
				nd = (Node)key;
				keytxt = nd.getLabel();
			}
			else {
				keytxt = key.toString();
			}
			
			ge = null;
			// Without a graphical map id nothing can be located, so all rows map to the empty
			// string.
			if (nd != null && gcmapid != null) {
				try {
					ge = (GraphicalEntity)nd.getGraphicalRepRef(gcmapid);
				}
				catch (Exception xcp) {
					msg("Couldn't find graphical entity");
					ge = null;
				}
			}
			// Labels are trimmed and cut to 30 characters before normalizing, so long labels
			// cannot widen the fixed-width list.
			keytxt = GeneralUtils.normalizeString(GeneralUtils.noLongerThan(keytxt.trim(), 30));
			// Every key is assumed to map to a Vector; a non-Vector value or a null key label
			// would throw here and abort the constructor.
			Vector vxcps = (Vector)_errorsTable.get(key);
			Enumeration excps = vxcps.elements();
			while(excps.hasMoreElements()) {
				try {
					Object descr = excps.nextElement();			
					// One list row per description, so a key with three descriptions gives three
					// rows sharing the same label prefix.
					_elements.addElement("[" + keytxt  + "]  " +  descr);		
					// _mapping is kept index-parallel to _elements: exactly one entry is added per
					// row, an empty string when no graphical entity was found.
					if (ge != null) {
						_mapping.addElement(ge);
					}
					else {
						_mapping.addElement("");
					}
				}				
				catch (Exception e1) {
				}
			}
		}
		msg("# elements in list: " + _elements.size());
		_list = new JList(_elements);
		_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_list.setFixedCellWidth(380);
		_list.setFont(new Font("Courier", Font.PLAIN, 14));
		_list.addMouseListener(new MouseAdapter() {
			// Both press and release are handled, so the selection made by the press is acted on
			// once it is final.
			public void mousePressed(MouseEvent e) {
				handleMouseClicked(e);
			}

			public void mouseReleased(MouseEvent e) {
				handleMouseClicked(e);
			}
		});

		GeneralUtils.setFontTahoma11(_list);

		_scrollPane = new JScrollPane(_list);
		_scrollPane.setMinimumSize(new Dimension(300, 200));
		_scrollPane.setPreferredSize(new Dimension(300, 200));
		
		_scrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);		

		GridBagConstraints c;
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTH;
		c.insets = new Insets(0, 5, 5, 5);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;

		JPanel p = new JPanel();

		// Repeats the layout set earlier; the GridBagConstraints above are never applied.
		setLayout(new BorderLayout());

		add(_scrollPane, BorderLayout.CENTER);

		setBorder(BorderFactory.createEmptyBorder(5, 11, 11, 11));

	}

	private void handleMouseClicked(MouseEvent e) {
		try {
			int selectedError = _list.getSelectedIndex();
			// A row with no entity holds an empty string, so this cast throws and the catch below
			// ends the handling. An empty list gives index -1, which also throws.
			GraphicalNode gn = (GraphicalNode)_mapping.elementAt(selectedError);
			if (gn == null) {
				return;
			}
			Rectangle rn = gn.getBounds(_cmc.getDrawingContext());
			// Center of the node's bounds, e.g. x=100, width=40 gives 120.
			Point p = new Point(rn.x + rn.width/2, rn.y + rn.height/2);
			
			OntologyExportMod oemod = (OntologyExportMod)OntologyExportMod.getModule();
			CMapCenterViewPortEvt cvpevt = new CMapCenterViewPortEvt(oemod, _cmc, p.x, p.y);
			// Posted from the Swing thread, the map's handler centres the view before this returns,
			// so the select events act on the recentered view (waiting for the reply here would
			// block the Swing thread the handler runs on).
			oemod.getCore().postModuleEvt(cvpevt);
			
			CMapDeselectAllEntitiesEvt devt = new CMapDeselectAllEntitiesEvt(oemod);
			devt._cmapComp = _cmc;
			oemod.getCore().postModuleEvt(devt);
			
			CMapSelectEntityEvt sevt = new CMapSelectEntityEvt(oemod);
			sevt._cmapComp = _cmc;
			sevt._ge = gn;
			oemod.getCore().postModuleEvt(sevt);
		}
		catch (Exception xcp) {
			msg("Exception center viewport and selecting node:");
			xcp.printStackTrace();
		}

	}
	
	public int getNumListedExceptions() {
		return _elements.size();
	}
	
	/**
	 * Synchronizes the given event with one reply event.
	 * 
	 * @param m
	 *            module which is sending event and waiting for reply.
	 * @param evt
	 *            event to post to the core
	 * @param replyEvt
	 *            a prototype of the reply event we are expecting back
	 */
	protected EventSynchronizer synchronize(OntologyExportMod m, ModuleEvt evt, ModuleEvt replyEvt) throws Exception {
		EventSynchronizer es = new EventSynchronizer(m.getCore(), m);
		es.reset();
		es.addEventToPost(evt);
		es.addExpectedReplyEvent(replyEvt);
		es.setNrExpectedReplies(1);
		// A timeout of -1 together with go(0L, 17) is passed as is to EventSynchronizer; its
		// meaning is defined there.
		es.setTimeout(-1);
		es.go(0L, 17);
		return es;
	}
	
	static private void msg(String m) {
		OntologyExportMod.msg(" (ExportErrorsPanel): " + m);
	}
	
}
