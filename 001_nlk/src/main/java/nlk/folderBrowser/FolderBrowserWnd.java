package nlk.folderBrowser;

import core.base.Core;
import core.base.CoreDialog;
import core.base.CoreWnd;
import core.event.WndEvt;
import core.util.I18N;
import core.util.ImageLoader;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

import nlk.event.folderBrowser.ChangedTabbedViewPaneEvt;
import nlk.util.DirectoryUserInfoPanel;

/**
 * The folder browser window. The main window shows the views My Cmaps (1), Places (3, with the
 * tabs My Places, All Places and Home Folders), History (5) and Favorites (4), chosen with the
 * buttons on its left, plus any tab other modules add; the windows opened from it show one view.
 * A view shows a tree or, for My Cmaps and Places, thumbnails of the folder's contents. Each
 * change of the component showing is reported with a ChangedTabbedViewPaneEvt.
 */
public class FolderBrowserWnd extends CoreWnd {

	public FolderBrowserWnd(Core core) {
		super(core);
		_toolBar.add(_thumbnailBtn);
		_toolBar.add(_trashBtn);
		_thumbnailBtn.setToolTipText(_i18N.getString("thumbnailsTip"));
		_trashBtn.setToolTipText(_i18N.getString("deleteTip"));
		_thumbnailBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Toolbar buttons click the menu items of the same name, so the same handlers run.
				// If no such item is found, nothing happens.
				clickMenuItem(_thumbnailBtn.isSelected() ? "Window/View/Thumbnails" : "Window/View/Tree");
			}
		});
		_trashBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				clickMenuItem("Edit/Delete");
			}
		});
		// Disabled until setTrashEnabled turns it on.
		_trashBtn.setEnabled(false);
		_iconsOnlyBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				setIconsOnly(_iconsOnlyBox.isSelected());
			}
		});
		getContentPane().add(_toolBar, BorderLayout.NORTH);
		getContentPane().add(_cardPanel, BorderLayout.CENTER);
	}

	public static String getStaticWndType() {
		return "FolderBrowserWnd";
	}

	public void setDefaultCloseOperation(int operation) {
		super.setDefaultCloseOperation(operation);
	}

	/**
	 * Builds the main window with all of its views.
	 */
	public void buildViews(JTree myViewTree, SortableTreeModel myViewModel, JTree myPlacesTree,
			SortableTreeModel myPlacesModel, JTree allPlacesTree, SortableTreeModel allPlacesModel,
			FBTree homeFoldersTree, SortableTreeModel homeFoldersModel, JTable historyTable, JTree favoritesTree) {
		// Only the main window gets view buttons; windows showing one view have none.
		getContentPane().add(_buttonPanel, BorderLayout.WEST);
		_buttonPanel.add(_buttons, BorderLayout.NORTH);
		_buttonPanel.add(_iconsOnlyBox, BorderLayout.SOUTH);
		// Kept so setMyViewComponent can swap between tree and thumbnails.
		addView(MY_VIEW, _i18N.getString("myCmapsView"), icon("myView.gif"), _myView = new JScrollPane(myViewTree));
		addView(PLACES_VIEW, _i18N.getString("placesView"), icon("placesView.gif"),
				placesTabs(myPlacesTree, allPlacesTree, homeFoldersTree));
		addView(HISTORY_VIEW, _i18N.getString("historyView"), icon("historyView.gif"), new JScrollPane(historyTable));
		addView(FAVORITES_VIEW, _i18N.getString("favoritesView"), icon("favoritesView.gif"),
				new JScrollPane(favoritesTree));
		changeView(MY_VIEW);
	}

	/**
	 * Builds a window showing one tree: My Cmaps (view 1) or Favorites (view 4).
	 */
	public void buildScrollPane(JTree tree, int view) {
		JScrollPane pane = new JScrollPane(tree);
		// _myView is set only in windows showing My Cmaps.
		if (view == MY_VIEW)
			_myView = pane;
		setTitle(view == FAVORITES_VIEW ? _i18N.getString("favoritesView")
				: ((ViewNode) tree.getModel().getRoot()).getLabel());
		// A null name adds the card without a button.
		addView(view, null, null, pane);
		changeView(view);
	}

	/**
	 * Builds a window showing the thumbnails of a folder of My Cmaps.
	 */
	public void buildScrollPane(FBThumbTable table, DefaultTreeModel treeModel, int view) {
		_myView = new JScrollPane(table);
		setTitle(((ViewNode) treeModel.getRoot()).getLabel());
		addView(view, null, null, _myView);
		changeView(view);
	}

	/**
	 * Builds a window showing the History.
	 */
	public void buildScrollPane(JTable historyTable) {
		setTitle(_i18N.getString("historyView"));
		addView(HISTORY_VIEW, null, null, new JScrollPane(historyTable));
		changeView(HISTORY_VIEW);
	}

	/**
	 * Builds a window showing the Places tabs, with My Places, All Places or (view 2) Home Folders
	 * in front.
	 */
	public void buildPlacesView(JTree myPlacesTree, JTree allPlacesTree, JTree homeFoldersTree, int view,
			boolean showMyPlaces) {
		JTabbedPane tabs = placesTabs(myPlacesTree, allPlacesTree, homeFoldersTree);
		// View 2 has no card of its own; it only brings the Home Folders tab to the front.
		JTree front = view == 2 ? homeFoldersTree : showMyPlaces ? myPlacesTree : allPlacesTree;
		// Tab indexes follow the order in placesTabs: 0 My Places, 1 All Places, 2 Home Folders.
		tabs.setSelectedIndex(view == 2 ? 2 : showMyPlaces ? 0 : 1);
		setTitle(((ViewNode) front.getModel().getRoot()).getLabel());
		addView(PLACES_VIEW, null, null, tabs);
		changeView(PLACES_VIEW);
	}

	/**
	 * Adds a view for a tab of another module and returns its number.
	 */
	public int addTab(FolderBrowserTab tab) {
		// Added views are numbered after the built-in 1 to 5: the first gets 6, the next 7.
		int view = _nextView++;
		addView(view, tab.getTitle(), tab.getIcon(), tab);
		return view;
	}

	/**
	 * An unknown view number is ignored.
	 */
	public void changeView(int view) {
		for (int i = 0; i < _views.size(); i++) {
			View v = (View) _views.elementAt(i);
			if (v._view == view) {
				_currentView = v;
				// Cards are named by their view number as a string.
				_cards.show(_cardPanel, String.valueOf(view));
				if (v._button != null)
					v._button.setSelected(true);
				showingChanged();
				return;
			}
		}
	}

	/**
	 * The tree, table or tab the user sees at the moment.
	 */
	public JComponent getComponentShowing() {
		if (_currentView == null)
			return null;
		Component c = _currentView._card;
		if (c instanceof JTabbedPane)
			c = ((JTabbedPane) c).getSelectedComponent();
		return content(c);
	}

	/**
	 * The trees of the view (1 or 3) in this window; a view showing thumbnails has none.
	 */
	public Vector getTrees(int view) {
		Vector trees = new Vector();
		Vector components = getViewComponents(view);
		for (int i = 0; i < components.size(); i++) {
			if (components.elementAt(i) instanceof JTree)
				trees.addElement(components.elementAt(i));
		}
		return trees;
	}

	/**
	 * The trees or thumbnail tables of the view (1 or 3) in this window, whichever are showing.
	 */
	public Vector getViewComponents(int view) {
		Vector components = new Vector();
		if (view == MY_VIEW && _myView != null) {
			components.addElement(content(_myView));
		} else if (view == PLACES_VIEW && _placesTabs != null) {
			for (int i = 0; i < _placesTabs.getTabCount(); i++)
				components.addElement(content(_placesTabs.getComponentAt(i)));
		}
		return components;
	}

	/**
	 * The tree models of the view in this window: the My Cmaps model for view 1, the My Places and
	 * All Places models for view 3.
	 */
	public Vector getViewModels(int view) {
		Vector models = new Vector();
		Vector components = getViewComponents(view);
		// Only the first two tabs. The Home Folders model comes from getHomeFoldersModel.
		int n = view == PLACES_VIEW ? Math.min(2, components.size()) : components.size();
		for (int i = 0; i < n; i++)
			models.addElement(model((JComponent) components.elementAt(i)));
		return models;
	}

	public DefaultTreeModel getHomeFoldersModel() {
		if (_placesTabs == null)
			return null;
		return (DefaultTreeModel) model(content(_placesTabs.getComponentAt(2)));
	}

	public void setMyViewComponent(JComponent component) {
		_myView.setViewportView(component);
		showingChanged();
	}

	/**
	 * The casts rely on placesTabs wrapping every tab in a JScrollPane.
	 */
	public void setPlacesComponents(JComponent myPlaces, JComponent allPlaces, JComponent homeFolders) {
		((JScrollPane) _placesTabs.getComponentAt(0)).setViewportView(myPlaces);
		((JScrollPane) _placesTabs.getComponentAt(1)).setViewportView(allPlaces);
		((JScrollPane) _placesTabs.getComponentAt(2)).setViewportView(homeFolders);
		showingChanged();
	}

	/**
	 * Brings the My Places tab to the front and returns its tree or table.
	 */
	public JComponent focusMyPlacesComponent() {
		_placesTabs.setSelectedIndex(0);
		return content(_placesTabs.getComponentAt(0));
	}

	public boolean isThumbnailView() {
		return _thumbnailView;
	}

	public void setThumbnailView(boolean thumbnailView) {
		_thumbnailView = thumbnailView;
		// setSelected fires no ActionEvent, so no menu item is clicked.
		_thumbnailBtn.setSelected(thumbnailView);
	}

	public void setThumbnailBtnEnabled(boolean enabled) {
		_thumbnailBtn.setEnabled(enabled);
	}

	public void setTrashEnabled(boolean enabled) {
		_trashBtn.setEnabled(enabled);
	}

	/**
	 * Shows the view buttons with their icons only, or with their names too.
	 */
	public void setIconsOnly(boolean iconsOnly) {
		_iconsOnlyBox.setSelected(iconsOnly);
		for (int i = 0; i < _views.size(); i++) {
			View v = (View) _views.elementAt(i);
			if (v._button != null)
				v._button.setText(iconsOnly ? null : v._name);
		}
		_buttonPanel.revalidate();
	}

	public CreateCloudFolderDlg getCreateCloudFolderDlg() {
		if (_createCloudFolderDlg == null)
			_createCloudFolderDlg = new CreateCloudFolderDlg(this);
		return _createCloudFolderDlg;
	}

	/**
	 * Asks for the account with which to open the user's folder on the cloud server: an existing
	 * one, or a new one to create.
	 */
	public class CreateCloudFolderDlg extends CoreDialog {

		public CreateCloudFolderDlg(CoreWnd parent) {
			super(parent, _i18N.getString("cloudFolderTitle"), true);
			_userInfoPanel = new DirectoryUserInfoPanel("", "", "", "", "");
			ButtonGroup group = new ButtonGroup();
			group.add(_signInBtn);
			group.add(_createBtn);
			_signInBtn.setSelected(true);
			JPanel choice = new JPanel(new GridLayout(2, 1));
			choice.add(_signInBtn);
			choice.add(_createBtn);
			JButton okBtn = new JButton(_i18N.getString("ok"));
			JButton cancelBtn = new JButton(_i18N.getString("cancel"));
			okBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					_selected = 1;
					setVisible(false);
				}
			});
			cancelBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					setVisible(false);
				}
			});
			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			buttons.add(okBtn);
			buttons.add(cancelBtn);
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(choice, BorderLayout.NORTH);
			getContentPane().add(_userInfoPanel, BorderLayout.CENTER);
			getContentPane().add(buttons, BorderLayout.SOUTH);
			pack();
		}

		/**
		 * Returns 1 when the user chose OK.
		 */
		public int showDlg() {
			// Reset first, so Cancel or closing the window returns 0.
			_selected = 0;
			setVisible(true);
			return _selected;
		}

		/** Social sign-in is not offered, so it is never chosen. */
		public boolean isSocialLoginSelected() {
			return false;
		}

		public boolean isCreateSelected() {
			return _createBtn.isSelected();
		}

		public DirectoryUserInfoPanel _userInfoPanel;
		private JRadioButton _signInBtn = new JRadioButton(_i18N.getString("signIn")),
				_createBtn = new JRadioButton(_i18N.getString("createAccount"));
		private int _selected;
	}

	private void addView(int view, String name, Icon icon, JComponent card) {
		View v = new View();
		v._view = view;
		v._name = name;
		v._card = card;
		_views.addElement(v);
		_cardPanel.add(card, String.valueOf(view));
		if (name != null) {
			final int viewF = view;
			// Whether the button shows its name follows the check box at the time the view is
			// added.
			v._button = new JToggleButton(_iconsOnlyBox.isSelected() ? null : name, icon);
			v._button.setToolTipText(name);
			v._button.setHorizontalAlignment(AbstractButton.LEFT);
			v._button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					changeView(viewF);
				}
			});
			// A popup trigger on a view button opens the view popup.
			v._button.addMouseListener(_tabPopupListener);
			_buttonGroup.add(v._button);
			_buttons.add(v._button);
		}
	}

	private JTabbedPane placesTabs(JTree myPlacesTree, JTree allPlacesTree, JTree homeFoldersTree) {
		_placesTabs = new JTabbedPane();
		_placesTabs.addTab(_i18N.getString("myPlacesTab"), new JScrollPane(myPlacesTree));
		_placesTabs.addTab(_i18N.getString("allPlacesTab"), new JScrollPane(allPlacesTree));
		_placesTabs.addTab(_i18N.getString("homeFoldersTab"), new JScrollPane(homeFoldersTree));
		_placesTabs.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent ce) {
				showingChanged();
			}
		});
		_placesTabs.addMouseListener(_tabPopupListener);
		return _placesTabs;
	}

	/**
	 * Reports a change of the component showing; changes made while the window is being built are
	 * not reported.
	 */
	private void showingChanged() {
		// The window is not showing while it is being built, so nothing is reported until it is
		// visible.
		if (!isShowing())
			return;
		WndEvt evt = new ChangedTabbedViewPaneEvt();
		evt._coreWnd = this;
		_core.postWndEvt(this, evt);
	}

	private void clickMenuItem(String menuSpec) {
		AbstractButton item = menuItem(getFrame().getJMenuBar().getSubElements(), menuSpec);
		if (item != null)
			item.doClick();
	}

	/**
	 * Depth-first; the first leaf item whose component name matches, ignoring case, wins. JMenus
	 * are searched into but never returned.
	 */
	private static AbstractButton menuItem(MenuElement[] elements, String menuSpec) {
		for (int i = 0; i < elements.length; i++) {
			Component c = elements[i].getComponent();
			if (c instanceof AbstractButton && !(c instanceof JMenu) && menuSpec.equalsIgnoreCase(c.getName()))
				return (AbstractButton) c;
			AbstractButton item = menuItem(elements[i].getSubElements(), menuSpec);
			if (item != null)
				return item;
		}
		return null;
	}

	private static JComponent content(Component c) {
		// Views are wrapped in scroll panes; this returns what they show.
		if (c instanceof JScrollPane)
			return (JComponent) ((JScrollPane) c).getViewport().getView();
		return (JComponent) c;
	}

	/**
	 * Null for components without a tree model, such as the History table.
	 */
	private static TreeModel model(JComponent c) {
		if (c instanceof JTree)
			return ((JTree) c).getModel();
		if (c instanceof FBThumbTable)
			return ((FBThumbTable) c).getTreeModel();
		return null;
	}

	private Icon icon(String name) {
		try {
			return ImageLoader.getImageAsImageIcon(this, name);
		} catch (Exception xcp) {
			xcp.printStackTrace();
			// With no icon the button shows only its text.
			return null;
		}
	}

	/** A view of the window: its number, name, button and card. */
	private static class View {
		int _view;
		String _name;
		JComponent _card;
		JToggleButton _button;
	}

	/** Offers to open the view under the pointer in a window of its own. */
	private MouseAdapter _tabPopupListener = new MouseAdapter() {
		public void mousePressed(MouseEvent me) {
			// Both press and release are checked, because platforms differ in which one is the
			// popup trigger.
			popup(me);
		}

		public void mouseReleased(MouseEvent me) {
			popup(me);
		}

		private void popup(MouseEvent me) {
			if (!me.isPopupTrigger())
				return;
			// On a view button, first switches to that view, then builds the popup.
			if (me.getSource() instanceof AbstractButton)
				((AbstractButton) me.getSource()).doClick();
			try {
				_core.createPopup(FolderBrowserWnd.this, getViewInFocus(), "TabbedPanePopup", me.getComponent())
						.show(me.getComponent(), me.getX(), me.getY());
			} catch (Exception xcp) {
				xcp.printStackTrace();
			}
		}
	};

	/**
	 * View 2 has no constant; buildPlacesView uses it for Home Folders.
	 */
	public static final int MY_VIEW = 1, PLACES_VIEW = 3, FAVORITES_VIEW = 4, HISTORY_VIEW = 5;

	public JCheckBox _iconsOnlyBox = new JCheckBox(_i18N.getString("iconsOnly"));

	private static I18N _i18N = new I18N("nlk.folderBrowser.encodings.FolderBrowserWnd");

	private Vector _views = new Vector();
	private View _currentView;
	/**
	 * Numbers for added views start after the built-in ones.
	 */
	private int _nextView = 6;
	private JScrollPane _myView;
	private JTabbedPane _placesTabs;
	private CardLayout _cards = new CardLayout();
	private JPanel _cardPanel = new JPanel(_cards);
	private JPanel _buttonPanel = new JPanel(new BorderLayout());
	private JPanel _buttons = new JPanel(new GridLayout(0, 1, 0, 2));
	private ButtonGroup _buttonGroup = new ButtonGroup();
	private JPanel _toolBar = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
	private JToggleButton _thumbnailBtn = new JToggleButton(icon("thumbnails.gif"));
	private JButton _trashBtn = new JButton(icon("trash.gif"));
	private boolean _thumbnailView;
	private CreateCloudFolderDlg _createCloudFolderDlg;
}
