/*
 * Shows profile panels grouped by title: a single-selection list on the left names the groups, and
 * a CardLayout panel on the right shows the chosen group under a bold title label. Each title maps
 * in _groupPanels to one GridBagLayout panel that holds every profile panel added under that
 * title. Selecting a list row makes valueChanged show the matching card. _profilePanels keeps all
 * added panels in the order they were added.
 */
package nlk.profile;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * @class ProfileTabbedPane
 * A panel that groups profile panels by title; a list on the left
 * selects which group is shown.
 * 
 */
public class ProfileTabbedPane extends JPanel implements ListSelectionListener  {

	private CardLayout _cardLayout;
	private JPanel _panel;
	private JList _list;
	private JPanel _listPane;
	private JLabel _titleLabel;
	private JPanel _titleLabelPane;
	/**
	 * Every panel passed to addProfilePanel, across all groups, in the order added.
	 */
	private Vector _profilePanels;
	
	public ProfileTabbedPane(){
		_list = new JList(new DefaultListModel());
		_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_list.getSelectionModel().addListSelectionListener(this);
		_listPane = new JPanel(new GridBagLayout());
		_listPane.setBorder(BorderFactory.createLoweredBevelBorder());
		_listPane.setBackground(Color.white);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = new Insets(0,2,0,0);
		gbc.weighty = 1.0;
		gbc.gridx = 0;
		gbc.gridy = 0;	
		_listPane.add(_list, gbc);

		
		_cardLayout = new CardLayout();
		_panel = new JPanel(_cardLayout);
		_panel.setBorder(BorderFactory.createLoweredBevelBorder());
		_titleLabel = new JLabel("");
		_titleLabel.setFont(getFont().deriveFont(Font.BOLD,getFont().getSize2D()+2));
		
		_titleLabelPane = new JPanel(new GridBagLayout());
		_titleLabelPane.setBackground(new Color(225, 231, 237));
		_titleLabelPane.setBorder(BorderFactory.createLoweredBevelBorder());
		_titleLabelPane.setOpaque(true);
		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(0,2,0,0);
		gbc.weightx = 1.0;		
		gbc.weighty = 1.0;
		gbc.gridx = 0;
		gbc.gridy = 0;	 
		_titleLabelPane.add(_titleLabel,gbc);
		

		setLayout(new GridBagLayout());
		gbc = new GridBagConstraints();
		gbc.insets = new Insets(0,0,0,5);
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.weighty = 1.0;
		gbc.gridy = 0;
		gbc.gridx = 0;
		// The list column spans both rows, so it runs beside both the title bar and the card area.
		gbc.gridheight = 2;		
		add (_listPane, gbc);
		gbc = new GridBagConstraints();
		gbc.insets = new Insets(0,0,5,0);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 0.9;
		gbc.weighty = 0;
		gbc.gridx = 1;
		gbc.gridy = 0;
		add(_titleLabelPane,gbc);
		
		gbc.insets = new Insets(0,0,0,0);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weighty = 1.0;
		gbc.weightx = 0.9;
		gbc.gridy = 1;
		gbc.gridx = 1;
		add(_panel, gbc);		
		_profilePanels = new Vector();
	}

	
	/**
	 * Creates the group panel and list entry the first time a title is seen, then adds
	 * profilePanel to that group with the caller's constraints.
	 */
	public void addProfilePanel(ProfilePanel profilePanel,String title,GridBagConstraints gbc){
		DefaultListModel dlm = (DefaultListModel)_list.getModel();		
		JPanel panelAux = (JPanel)_groupPanels.get(title);
		if (panelAux == null){
			panelAux = new JPanel();
			panelAux.setLayout(new GridBagLayout());
			
			// Filler that takes up the spare space below the group's panels
			GridBagConstraints gbc2 = new GridBagConstraints();
			// A filler at row 100 with tiny weights takes the spare space, so panels placed in
			// lower rows with zero weight stay packed at the top.
			gbc2.gridy = 100;
			gbc2.fill = GridBagConstraints.BOTH;
			gbc2.weightx = 0.0000001;
			gbc2.weighty = 0.0000001;
			JPanel emptyPanel = new JPanel();
			emptyPanel.setOpaque(false);
			emptyPanel.setMinimumSize(new Dimension(0,0));
			emptyPanel.setPreferredSize(new Dimension(0,0));
			panelAux.add(emptyPanel, gbc2);
			// The General group is inserted as the first row; every other title is appended in the
			// order first seen.
			if (title.equals(ProfileMod.GENERAL_PROFILE_TAB))
				dlm.add(0,title);
			else				
				dlm.addElement(title);
			_panel.add(panelAux,title);
			_groupPanels.put(title,panelAux);
			// Reselecting row 0 keeps the first group selected, and whenever this changes the
			// selection valueChanged shows its card and title.
			_list.getSelectionModel().setSelectionInterval(0,0);
		}
		
		GridBagLayout gbl = (GridBagLayout)panelAux.getLayout();
		gbl.setConstraints(profilePanel, gbc);
		panelAux.add(profilePanel);

		// Clearing the preferred size lets the list recompute it from its current entries before
		// 20 pixels of width are added.
		_list.setPreferredSize(null);
		_list.setPreferredSize(new Dimension(_list.getPreferredSize().width+20, _list.getPreferredSize().height));
		_list.setMinimumSize(_list.getPreferredSize());
		_profilePanels.add(profilePanel);
	}
	
	
	public Vector getProfilePanels(){
		return _profilePanels;
	}

	
	/**
	 * Finds the title whose group panel equals c and shows that card; the list selection is left
	 * unchanged.
	 */
	public void setSelectedComponent(Component c){
		Enumeration keys = _groupPanels.keys();
		while (keys.hasMoreElements()){
			String title = (String)keys.nextElement();
			if (_groupPanels.get(title).equals(c)){
				_cardLayout.show(_panel,title);
				_titleLabel.setText(title);
			}
		}		
	}
	
	@Override
	public void valueChanged(ListSelectionEvent evt){
		int index = _list.getSelectionModel().getMinSelectionIndex();
		// The index is -1 when the selection is cleared; the current card stays visible.
		if (index < 0)
			return;
		DefaultListModel dlm = (DefaultListModel)_list.getModel();		
		String str = (String)dlm.getElementAt(index);
		_cardLayout.show(_panel,str);
		_titleLabel.setText(str);
	}
	
	
	/**
	 * Maps each group title to its GridBagLayout panel; as a field initializer it is set before
	 * the constructor body runs.
	 */
	private Hashtable _groupPanels = new Hashtable();
}
