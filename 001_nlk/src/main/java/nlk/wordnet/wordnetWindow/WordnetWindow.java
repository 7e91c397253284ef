/*
 * Builds and drives a Swing dictionary window that looks words up through a WordnetDisplaySupplier
 * and hands edits back to a WordnetEditionListener. Typed or passed text goes through
 * processStringText, which moves the words found to the top of the history list. A history
 * selection fills the definitions list, and a definition selection fills the related-words list,
 * each step run by its own selection listener. A related word can be copied into the replacement
 * field, looked up in turn, or sent to the edition listener either to replace a word picked in the
 * combo or as a new concept. The window is shown only while the server is reported online, and
 * going offline clears every list and field except the history entries whose wordnet object is a
 * String. Localized strings must be loaded before the components that show them are built, and
 * listeners are attached last.
 */
package nlk.wordnet.wordnetWindow;

import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import nlk.util.GeneralUtils;
import nlk.wordnet.util.StyledList;
import nlk.wordnet.util.StyledListSelectionEvent;
import nlk.wordnet.util.StyledListSelectionListener;

import us.quadenia.swing.SafeJFrame;
import us.quadenia.wordnet.client.WNCommListener;

/**
 * Receives online and offline announcements through announceWnServerOnline and
 * announceWnServerOffline. These set and clear the flag that gates both showing the window and
 * every lookup.
 */
public class WordnetWindow extends SafeJFrame implements WNCommListener
{
	public static final String WN_WINDOW_NAME = "Dictionary and Thesaurus";

	/**
	 * When the listener is null, only the frame title is set: no supplier, strings or components
	 * are created, and isShowable stays false.
	 */
	public WordnetWindow(WordnetEditionListener wnEditionListener, ImageIcon icon)
	{
		super(WN_WINDOW_NAME);
		if (wnEditionListener != null)
		{
			_wnEditionListener = wnEditionListener;
			_wnServerOnLine = false;
			_wnSupplier = new WordnetDisplaySupplier(this);
			// Must run before createInterfaceObjects, because the labels, list titles and button
			// texts read the static strings it fills; otherwise they would be built with null
			// text.
			initializeI18N();
			// The inner listener classes reach the window through _windowObject, so it is set
			// before any listener is attached.
			_windowObject = this;

			// assign icon
			this.setIconImage(icon.getImage());
			
			// Components must exist first, since createInterfaceObjectListeners dereferences every
			// component field.
			createInterfaceObjects();
			createInterfaceObjectListeners();
		}
	}


	/**
	 * True only between an announceWnServerOnline and the next announceWnServerOffline; it starts
	 * false, so a new window cannot be shown until the server has been announced online.
	 */
	public boolean isShowable() { return _wnServerOnLine; }


	/**
	 * Static, so the strings are shared by every instance and reloaded on each call; each
	 * constructor calls it again before building its components. Every key is read from the same
	 * bundle name.
	 */
	public static void initializeI18N()
	{
		_i18n = new I18N("nlk.wordnet.encodings.WordnetWindow");
		WORD_TO_DEFINE_BOTTOM_LABEL_TEXT = _i18n.getString("WORD_TO_DEFINE_BOTTOM_LABEL_TEXT");
		WORD_HISTORY_TITLE = _i18n.getString("WORD_HISTORY_TITLE");
		WORD_HISTORY_BOTTOM_MESSAGE = _i18n.getString("WORD_HISTORY_BOTTOM_MESSAGE");
		POSSIBLE_DEFINITIONS_TITLE = _i18n.getString("POSSIBLE_DEFINITIONS_TITLE");
		RELATED_WORDS_TITLE = _i18n.getString("RELATED_WORDS_TITLE");
		RELATED_WORDS_BOTTOM_MESSAGE = _i18n.getString("RELATED_WORDS_BOTTOM_MESSAGE");
		SELECTED_CONCEPT_WORDS_SIDE_LABEL_TEXT = _i18n.getString("SELECTED_CONCEPT_WORDS_SIDE_LABEL_TEXT");
		SELECTED_CONCEPT_WORDS_BOTTOM_LABEL_TEXT = _i18n.getString("SELECTED_CONCEPT_WORDS_BOTTOM_LABEL_TEXT");
		REPLACE_WITH_WORD_SIDE_LABEL_TEXT = _i18n.getString("REPLACE_WITH_WORD_SIDE_LABEL_TEXT");
		WORD_DOES_NOT_EXIST_MESSAGE = _i18n.getString("WORD_DOES_NOT_EXIST_MESSAGE");
		EMPTY_WORD_MESSAGE = _i18n.getString("EMPTY_WORD_MESSAGE");
		LOOK_UP_BUTTON_TEXT = _i18n.getString("LOOK_UP_BUTTON_TEXT");
		LOOK_UP_RELATED_BUTTON_TEXT = _i18n.getString("LOOK_UP_RELATED_BUTTON_TEXT");
		REPLACE_BUTTON_TEXT = _i18n.getString("REPLACE_BUTTON_TEXT");
		ADD_BUTTON_TEXT = _i18n.getString("ADD_BUTTON_TEXT");
		CLOSE_BUTTON_TEXT = _i18n.getString("CLOSE_BUTTON_TEXT");
    }

	/**
	 * Does nothing while offline. With cleanCurrentSelection, history entries are kept but
	 * unselected, and the definitions and related-words lists are emptied, so the window reopens
	 * without the previous lookup on screen.
	 */
	public void showWindow(boolean cleanCurrentSelection)
	{
		if (isShowable())
		{
			if (cleanCurrentSelection)
			{
				_wordHistorySList.setSelectedIndex(-1, true);
				_definitionsSList.removeAllElements();
				_relatedWordsSList.removeAllElements();
			}
			this.setVisible(true);
		}
	}

	public void hideWindow()
	{
		this.setVisible(false);
	}


	/**
	 * lookForLabel()
	 * This method takes a label and looks it up right away in wordnet
	 */
	public void lookForLabel (String label)
	{
		// Runs the lookup, which also refreshes history and lists, then refills the concept combo
		// with the original text of each word found; a null result empties the combo and disables
		// it.
		WordnetDisplayObject[] newWordList = processStringText(label);
		setSelectedConceptWords(newWordList);
	}


	/**
	 * Same two steps as lookForLabel: look up newLabel, then rebuild the concept combo from the
	 * result.
	 */
	public void updateSelectedConceptWords(String newLabel)
	{
		WordnetDisplayObject[] newWordList = processStringText(newLabel);
		setSelectedConceptWords(newWordList);
	}

	/**
	 * The null check matches the constructor: without an edition listener nothing was built, so
	 * the online flag is left false and no announcement is passed on.
	 */
	public void announceWnServerOnline(String description)
	{
		// Only announce if initialization is correct
		if (_wnEditionListener != null)
		{
			_wnServerOnLine = true;
			_wnEditionListener.announceConnectionRestored(description);
		}
	}

	/**
	 * Marks the window offline, then strips the history down to text entries and empties every
	 * other list, both text fields and the combo.
	 */
	public void announceWnServerOffline(String description)
	{

		_wnServerOnLine = false;

		// Keep only the history entries whose wordnet object is a String; delete the rest.
		for (int i=0; i<_wordHistorySList.getItemCount(); )
		{
			// The index advances only when an entry is kept, because removeElementAt shifts the
			// later entries down into slot i. Example: entries [s, a, b] where only s holds a
			// String: i=0 keeps s, i=1 removes a, b moves to slot 1 and is removed next, leaving
			// [s].
			WordnetDisplayObject wndo = (WordnetDisplayObject) _wordHistorySList.getElementAt(i);
			if (wndo.getWordnetObject() instanceof String)
			{
				i++;
				continue;
			}
			_wordHistorySList.removeElementAt(i);
		}
		_wordToDefineTF.setText("");
		_definitionsSList.removeAllElements();
		_relatedWordsSList.removeAllElements();
		_selectedConceptWordsJCombo.removeAllItems();
		_replaceWithWordTF.setText("");

		// The boolean tells the edition listener whether the window was open and has just been
		// hidden by this call.
		if (this.isVisible())
		{
			setVisible(false);
			_wnEditionListener.announceConnectionLost(description, true);
		}
		else
			_wnEditionListener.announceConnectionLost(description, false);
	}



	/**
	 * Creates every component, arranges them in nested panels and sizes the window; all component
	 * fields are assigned here.
	 */
	private void createInterfaceObjects()
	{
		setVisible(false);

		_wordToDefineTF = new JTextField();
		_wordToDefineTF.setFont(GENERAL_FONT);
		_wordToDefineTF.setMargin(new Insets(0, 2, 0, 0));

		_wordHistorySList = new StyledList(WORD_HISTORY_TITLE, null, 2, false);
		_wordHistorySList.setFont(GENERAL_FONT);
		_definitionsSList = new StyledList(POSSIBLE_DEFINITIONS_TITLE, null, 3, true);
		_definitionsSList.setFont(GENERAL_FONT);
		_relatedWordsSList = new StyledList(RELATED_WORDS_TITLE, RELATED_WORDS_BOTTOM_MESSAGE, 1, false);
		_relatedWordsSList.setFont(GENERAL_FONT);

		_selectedConceptWordsJCombo = new JComboBox();
		_selectedConceptWordsJCombo.setFont(GENERAL_FONT);
		_selectedConceptWordsJCombo.setPreferredSize(new Dimension(GENERAL_LIST_WIDTH, GENERAL_TEXT_HEIGHT));
		// The combo and the replace button start disabled; setSelectedConceptWords enables them
		// together once the combo has items.
		_selectedConceptWordsJCombo.setEnabled(false);

		_replaceWithWordTF = new JTextField();
		_replaceWithWordTF.setFont(GENERAL_FONT);
		_replaceWithWordTF.setMargin(new Insets(GENERAL_SMALL_MARGIN, GENERAL_SMALL_MARGIN, GENERAL_SMALL_MARGIN, 0));

		JLabel wordToDefineBottomLabel = new JLabel(WORD_TO_DEFINE_BOTTOM_LABEL_TEXT);
		wordToDefineBottomLabel.setHorizontalAlignment(SwingConstants.LEFT);
		wordToDefineBottomLabel.setVerticalAlignment(SwingConstants.TOP);
		wordToDefineBottomLabel.setFont(LABEL_FONT);
		JLabel selectedConceptWordsSideLabel = new JLabel(SELECTED_CONCEPT_WORDS_SIDE_LABEL_TEXT);
		selectedConceptWordsSideLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		selectedConceptWordsSideLabel.setVerticalAlignment(SwingConstants.TOP);
		selectedConceptWordsSideLabel.setFont(GENERAL_FONT);
		JLabel selectedConceptWordsBottomLabel = new JLabel(SELECTED_CONCEPT_WORDS_BOTTOM_LABEL_TEXT);
		selectedConceptWordsBottomLabel.setHorizontalAlignment(SwingConstants.LEFT);
		selectedConceptWordsBottomLabel.setVerticalAlignment(SwingConstants.TOP);
		selectedConceptWordsBottomLabel.setFont(LABEL_FONT);
		JLabel replaceWithWordSideLabel = new JLabel(REPLACE_WITH_WORD_SIDE_LABEL_TEXT);
		replaceWithWordSideLabel.setHorizontalAlignment(SwingConstants.LEFT);
		replaceWithWordSideLabel.setVerticalAlignment(SwingConstants.TOP);
		replaceWithWordSideLabel.setFont(GENERAL_FONT);

		_lookUpButton = new JButton(LOOK_UP_BUTTON_TEXT);
		_lookUpButton.setFont(GENERAL_FONT);
		_lookUpRelatedWordButton = new JButton(LOOK_UP_RELATED_BUTTON_TEXT);
		_lookUpRelatedWordButton.setFont(GENERAL_FONT);
		_replaceButton = new JButton(REPLACE_BUTTON_TEXT);
		_replaceButton.setFont(GENERAL_FONT);
		_replaceButton.setEnabled(false);
		_addButton = new JButton(ADD_BUTTON_TEXT);
		_addButton.setFont(GENERAL_FONT);
		_closeButton = new JButton(CLOSE_BUTTON_TEXT);
		_closeButton.setFont(GENERAL_FONT);

		// build an appropiete panel
		JPanel wordToDefinePane = new JPanel(new BorderLayout(GENERAL_OBJECT_MARGIN, GENERAL_SMALL_MARGIN));
		wordToDefinePane.add(_wordToDefineTF, BorderLayout.CENTER);
		wordToDefinePane.add(wordToDefineBottomLabel, BorderLayout.SOUTH);
		wordToDefinePane.add(_lookUpButton, BorderLayout.EAST);

		// keep the default insets
		GridBagConstraints c = new GridBagConstraints();
		// GridBagLayout.setConstraints copies the constraints it is given, so one object c is
		// reused for each component, and its insets are put back to this default after each call.
		Insets defaultInsets = c.insets;


		// First panel
		JPanel listPane = new JPanel();
		GridBagLayout listGridBag = new GridBagLayout();
		c = new GridBagConstraints();
		listPane.setLayout(listGridBag);

		// History column: fixed extra width through ipadx, weightx 0 so it takes no spare width,
		// and vertical fill only.
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 1;
		c.fill = GridBagConstraints.VERTICAL;
		c.ipadx = 137;
		c.ipady = GENERAL_LIST_HEIGHT;
		listGridBag.setConstraints(_wordHistorySList, c);
		listPane.add(_wordHistorySList);

		// The definitions column is the only one with weightx 1, so it absorbs all spare width
		// when the window grows; the ipadx and ipady set for the history column are still in c and
		// apply here too.
		c.gridx = 1;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(0, INTER_COLUMN_MARGIN, 0, INTER_COLUMN_MARGIN);
		listGridBag.setConstraints(_definitionsSList, c);
		c.insets = defaultInsets;
		listPane.add(_definitionsSList);

		// Related-words column: fixed, with narrower padding than history (40 against 137) and
		// vertical fill only.
		c.gridx = 2;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 1;
		c.fill = GridBagConstraints.VERTICAL;
		c.ipadx = 40;
		c.ipady = GENERAL_LIST_HEIGHT;
		listGridBag.setConstraints(_relatedWordsSList, c);
		listPane.add(_relatedWordsSList);


		// Second panel
		JPanel selectAndReplacePane = new JPanel();
		GridBagLayout selectAndReplaceGridBagLayout = new GridBagLayout();
		c = new GridBagConstraints();
		selectAndReplacePane.setLayout(selectAndReplaceGridBagLayout);

		// Row 0 holds side label, combo, side label and text field in columns 0 to 3; row 1 holds
		// the combo's bottom label under column 1.
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0, 0, 0, GENERAL_OBJECT_MARGIN);
		selectAndReplaceGridBagLayout.setConstraints(selectedConceptWordsSideLabel, c);
		c.insets = defaultInsets;
		selectAndReplacePane.add(selectedConceptWordsSideLabel);
		c.gridx = 1;
		c.gridy = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.ipadx = SELECTED_CONCEPT_WORDS_WIDTH;
		c.insets = new Insets(0, 0, GENERAL_SMALL_MARGIN, INTER_FIELD_HORIZONTAL_MARGIN);
		selectAndReplaceGridBagLayout.setConstraints(_selectedConceptWordsJCombo, c);
		c.insets = defaultInsets;
		// ipadx is reset so the combo's width padding does not carry over to the bottom label
		// placed next.
		c.ipadx = 0;
		selectAndReplacePane.add(_selectedConceptWordsJCombo);
		c.gridx = 1;
		c.gridy = 1;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		selectAndReplaceGridBagLayout.setConstraints(selectedConceptWordsBottomLabel, c);
		selectAndReplacePane.add(selectedConceptWordsBottomLabel);

		c.gridx = 2;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0, 0, 0, GENERAL_OBJECT_MARGIN);
		selectAndReplaceGridBagLayout.setConstraints(replaceWithWordSideLabel, c);
		c.insets = defaultInsets;
		selectAndReplacePane.add(replaceWithWordSideLabel);
		c.gridx = 3;
		c.gridy = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.ipadx = REPLACE_WITH_WORD_WIDTH;
		c.insets = new Insets(0, 0, GENERAL_SMALL_MARGIN, 0);
		selectAndReplaceGridBagLayout.setConstraints(_replaceWithWordTF, c);
		c.insets = defaultInsets;
		c.ipadx = 0;
		c.ipady = 0;
		selectAndReplacePane.add(_replaceWithWordTF);


		// the buttons panel
		JPanel buttonPane = new JPanel();
		GridBagLayout buttonGridBagLayout = new GridBagLayout();
		c = new GridBagConstraints();
		buttonPane.setLayout(buttonGridBagLayout);

		// Four buttons in one row, each followed by a right gap except the last one, Close.
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0, 0, 0, GENERAL_OBJECT_MARGIN);
		buttonGridBagLayout.setConstraints(_lookUpRelatedWordButton, c);
		c.insets = defaultInsets;
		buttonPane.add(_lookUpRelatedWordButton);

		c.gridx = 1;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0, 0, 0, GENERAL_OBJECT_MARGIN);
		buttonGridBagLayout.setConstraints(_replaceButton, c);
		c.insets = defaultInsets;
		buttonPane.add(_replaceButton);

		c.gridx = 2;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0, 0, 0, GENERAL_OBJECT_MARGIN);
		buttonGridBagLayout.setConstraints(_addButton, c);
		c.insets = defaultInsets;
		buttonPane.add(_addButton);

		c.gridx = 3;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0, 0, 0, 0);
		buttonGridBagLayout.setConstraints(_closeButton, c);
		c.insets = defaultInsets;
		c.ipadx = 0;
		buttonPane.add(_closeButton);


		// All
		JPanel allPane = new JPanel();
		GridBagLayout allGridBag = new GridBagLayout();
		c = new GridBagConstraints();
		allPane.setLayout(allGridBag);

		// The outer grid stacks four rows: lookup field, lists, combo-and-replace, buttons. Only
		// the list row (weights 1, fill BOTH) grows with the window.
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.ipadx = WORD_TO_DEFINE_WIDTH;
		c.insets = new Insets(0, 0, INTER_FIELD_VERTICAL_MARGIN, 0);
		allGridBag.setConstraints(wordToDefinePane, c);
		c.insets = defaultInsets;
		c.ipadx = 0;
		allPane.add(wordToDefinePane);

		c.gridx = 0;
		c.gridy = 1;
		c.anchor = GridBagConstraints.WEST;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(0, 0, INTER_FIELD_VERTICAL_MARGIN, 0);
		allGridBag.setConstraints(listPane, c);
		c.insets = defaultInsets;
		allPane.add(listPane);

		c.gridx = 0;
		c.gridy = 2;
		c.anchor = GridBagConstraints.WEST;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0, 0, INTER_FIELD_VERTICAL_MARGIN, 0);
		allGridBag.setConstraints(selectAndReplacePane, c);
		c.insets = defaultInsets;
		allPane.add(selectAndReplacePane);

		c.gridx = 0;
		c.gridy = 3;
		// The buttons anchor EAST, so they sit at the right edge, while the rows above anchor
		// WEST.
		c.anchor = GridBagConstraints.EAST;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(INTER_FIELD_VERTICAL_MARGIN, 0, 0, 0);
		allGridBag.setConstraints(buttonPane, c);
		c.insets = defaultInsets;
		allPane.add(buttonPane);


		// final window structure
		JPanel finalPane = new JPanel();
		GridBagLayout gblFinal = new GridBagLayout();
		c = new GridBagConstraints();
		finalPane.setLayout(gblFinal);

		// A single cell fills the content pane, with the same margin on all four sides.
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(FINAL_WINDOW_MARGIN, FINAL_WINDOW_MARGIN, FINAL_WINDOW_MARGIN, FINAL_WINDOW_MARGIN);
		gblFinal.setConstraints(allPane, c);
		finalPane.add(allPane);


		// assign the whole panel and pack the window
		this.setContentPane(finalPane);
		// pack lays out the components, then setSize replaces the packed size with the 700 x 400
		// default.
		this.setLocation(300, 300);
		this.pack();
		this.setSize(WINDOW_WIDTH, WINDOW_HEIGHT);

		// set some window manager details
		this.addComponentListener(new ResizeComponentListener());
	}


	/**
	 * Each listener is a separate inner-class instance; the combo's listener has an empty body, so
	 * picking a combo item triggers nothing here.
	 */
	private void createInterfaceObjectListeners()
	{
		// Add listeners:
		_wordToDefineTF.addActionListener(new WordToDefineActionListener());
		_wordHistorySList.addStyledListSelectionListener(new WordHistoryListSelectionListener());
		_definitionsSList.addStyledListSelectionListener(new DefinitionsListSelectionListener());
		_relatedWordsSList.addStyledListSelectionListener(new RelatedWordsListSelectionListener());
		_selectedConceptWordsJCombo.addActionListener(new SelectedConceptWordsListener());
		_lookUpButton.addActionListener(new LookUpListener());
		_lookUpRelatedWordButton.addActionListener(new LookUpRelatedWordListener());
		_replaceButton.addActionListener(new ReplaceListener());
		_addButton.addActionListener(new AddListener());
		_closeButton.addActionListener(new CloseListener());
	}


	/**
	 * processStringText
	 *
	 * Looks up the given text and updates the history, definitions and related words lists
	 * accordingly. Returns the words found, or null if none.
	 */
	public WordnetDisplayObject[] processStringText(String text)
	{
		// While offline, or for null text, the method returns null without touching any list.
		// Otherwise it returns exactly what the supplier gave, so the result may be an empty array
		// rather than null.
		WordnetDisplayObject[] wnWords = null;
		boolean thereAreWords = false;
		if (isShowable() && text != null)
		{
			// Leading and trailing blanks are dropped before the emptiness check, so "  " is
			// treated as empty.
			text = text.trim();
			if (!text.equals(""))
			{
				wnWords = _wnSupplier.getWords(text);
				if (wnWords != null && wnWords.length > 0)
				{
					// there are words for that text
					thereAreWords = true;
					// remove the items that are already in the list so they are added again at the top
					int index;
					// Two passes move the found words to the top, in their returned order.
					// Example: history [a, b, c], found [b, d]: pass one removes b, giving [a, c];
					// pass two inserts b at 0 and d at 1, giving [b, d, a, c].
					for (int i=0; i<wnWords.length; i++)
					{
						index = _wordHistorySList.getIndexOf(wnWords[i]);
						if (index >= 0)
							_wordHistorySList.removeElementAt(index);
					}

					// add the found words at the beginning of the list
					for (int i=0; i<wnWords.length; i++)
					{
						// Checked again because the supplier's array may hold equal entries; only
						// the first of them is inserted.
						if (_wordHistorySList.getIndexOf(wnWords[i]) < 0)
							_wordHistorySList.addElement(wnWords[i], i, false);
					}
					if (_wordHistorySList.getItemCount() > 0)
						_wordHistorySList.setSelectedIndex(0, true);
				}
				// Reached when the supplier returns null or an empty array: the definitions list
				// shows the not-found message, related words are cleared, and no history entry
				// stays selected.
				if (!thereAreWords)
				{
					_definitionsSList.removeAllElements();
					_definitionsSList.addElement(WORD_DOES_NOT_EXIST_MESSAGE);
					_relatedWordsSList.removeAllElements();
					_wordHistorySList.setSelectedIndex(-1);
				}
			}
			else
			{
				// Blank text shows its own message and never calls the supplier.
				_definitionsSList.removeAllElements();
				_definitionsSList.addElement(EMPTY_WORD_MESSAGE);
				_relatedWordsSList.removeAllElements();
				_wordHistorySList.setSelectedIndex(-1);
			}
		}
		return wnWords;
	}

	/**
	 * Turns the selected related word into a history entry at position 0 and selects it, the same
	 * way processStringText selects a new top entry. Unlike processStringText, it does not first
	 * remove an equal entry already in the history. With no selection it does nothing.
	 */
	private void relatedWordLookUpAction()
	{
		if (!_relatedWordsSList.isSelectionEmpty())
		{
			WordnetDisplayObject wndo = (WordnetDisplayObject) _relatedWordsSList.getSelectedValue();
			_wordHistorySList.addElement(_wnSupplier.getWNDisplayObjectForWord(wndo), 0, false);
			_wordHistorySList.setSelectedIndex(0, true);
		}
	}


	/**
	 * This method selects the entry in _selectedConceptWordsJCombo equal to the text
	 * received, or clears the selection if there is none.  The intention is that when an element
	 * is selected in _wordHistorySList the element inside the combo is updated accordingly automatically
	 */
	private void setSelectionInConceptWordList(String currentWord)
	{
		// Linear search by equals, so currentWord must not be null. Example: with items ["cat",
		// "dog"], "dog" stops the loop at 1 and is selected; "cow" runs the loop to 2, which
		// equals itemCount, so -1 clears the selection.
		int itemCount = _selectedConceptWordsJCombo.getItemCount();
		int indexFound = 0;
		for (indexFound = 0; indexFound < itemCount; indexFound++)
		{
			if (currentWord.equals(_selectedConceptWordsJCombo.getItemAt(indexFound)))
				break;
		}
		indexFound = (indexFound < itemCount)?  indexFound: -1;
		_selectedConceptWordsJCombo.setSelectedIndex(indexFound);
	}


	/**
	 * Refills the combo with each word's original text. The combo and the replace button are kept
	 * enabled exactly when the combo has items, and their state is changed only when it actually
	 * needs to flip.
	 */
	private void setSelectedConceptWords(WordnetDisplayObject[] listOfWords)
	{
		_selectedConceptWordsJCombo.removeAllItems();
		if (listOfWords != null)
			for (int i=0; i<listOfWords.length; i++)
				_selectedConceptWordsJCombo.addItem(listOfWords[i].getOriginalText());

		if (_selectedConceptWordsJCombo.getItemCount() > 0 && !_selectedConceptWordsJCombo.isEnabled())
		{
			_selectedConceptWordsJCombo.setEnabled(true);
			_replaceButton.setEnabled(true);
		}
		else if (_selectedConceptWordsJCombo.getItemCount() == 0 && _selectedConceptWordsJCombo.isEnabled())
		{
			_selectedConceptWordsJCombo.setEnabled(false);
			_replaceButton.setEnabled(false);
		}
	}


	/**
	 * The WordToDefineActionListener searches a word using the _windowObject.processStringText method
	 */
	private class WordToDefineActionListener implements ActionListener
	{
		/**
		 * Fires when Enter is pressed in the lookup field, which is the event source.
		 */
		public void actionPerformed(ActionEvent e)
		{
			JTextField textField = (JTextField) e.getSource();
			_windowObject.processStringText(textField.getText());
		}
	}

	/**
	 * The WordHistoryListSelectionListener adds the senses of the selected value to the definitions list
	 */
	private class WordHistoryListSelectionListener implements StyledListSelectionListener
	{
		/**
		 * Runs on each history selection change; a null selection, as after clearing, does
		 * nothing.
		 */
		public void valueChanged(StyledListSelectionEvent e)
		{
			StyledList wordHistoryList = (StyledList) e.getSource();
			Object o = wordHistoryList.getSelectedValue();
			if (o != null)
			{

				// A String entry is searched again as text, which refreshes the history and lists;
				// only display objects fetch their senses directly.
				if (o instanceof String) // A textual String is being searched by the selection
					_windowObject.processStringText((String) o);
				else // A WordnetDisplayObject was being searched
				{
					// get the encoded active concept map
					String encodedActiveMap = _wnEditionListener.getEncodedActiveCMap();
					// get the sense list
					WordnetDisplayObject[] senseList = _wnSupplier.getSenseList((WordnetDisplayObject) o, encodedActiveMap);
					// Senses are fetched against the edition listener's encoded active map, each
					// is added under its section, and the first one is selected and scrolled into
					// view.
					_definitionsSList.removeAllElements();
					if (senseList != null)
					{
						for (int i=0; i<senseList.length; i++)
							_definitionsSList.addElement((Object) senseList[i], senseList[i].getObjectSection(), true);
						_definitionsSList.setSelectedIndex(0, false);
						_definitionsSList.ensureIndexIsVisible(0);
					}
					else
						_relatedWordsSList.removeAllElements();

					// make the proper concept word selection in the combo
					_windowObject.setSelectionInConceptWordList(((WordnetDisplayObject) o).getOriginalText());
				}

				// The lookup field and the replacement field both take the entry's text, so
				// Replace or Add used right away works on the looked-up word; focus then returns
				// to the history list.
				_wordToDefineTF.setText(o.toString());
				_replaceWithWordTF.setText(o.toString());
				_wordHistorySList.requestFocus();
			}
		}
	}

	/**
	 * The DefinitionsListSelectionListener searches the words related to the selected definition
	 */
	private class DefinitionsListSelectionListener implements StyledListSelectionListener
	{
		/**
		 * Each definition selection rebuilds the related-words list from scratch; an emptied
		 * selection only clears it.
		 */
		public void valueChanged(StyledListSelectionEvent e)
		{
			StyledList definitionList = (StyledList) e.getSource();
			if (!definitionList.isSelectionEmpty())
			{
				WordnetDisplayObject wndo = (WordnetDisplayObject) definitionList.getSelectedValue();

				_relatedWordsSList.removeAllElements();
				WordnetDisplayObject[] relatedWordListSelection = _wnSupplier.getRelatedWordList(wndo);
				if (relatedWordListSelection != null)
				{
					for (int i=0; i<relatedWordListSelection.length; i++)
					{
						// Equal entries from the supplier are skipped, so each related word
						// appears once.
						if (_relatedWordsSList.getIndexOf(relatedWordListSelection[i]) < 0)
							_relatedWordsSList.addElement((Object) relatedWordListSelection[i], relatedWordListSelection[i].getObjectSection(), false);
					}
					if (_relatedWordsSList.getItemCount() > 0)
						_relatedWordsSList.ensureIndexIsVisible(0);
				}
				else
				{
					// A null result resets the whole chain: history unselected, definitions and
					// related words emptied.
					_wordHistorySList.setSelectedIndex(-1, false);
					_definitionsSList.removeAllElements();
					_relatedWordsSList.removeAllElements();
				}
			}
			else
				_relatedWordsSList.removeAllElements();
		}
	}

	/**
	 * The RelatedWordsListSelectionListener performs the double clicked and the related words
	 * list selection whenever it is performed.
	 */
	private class RelatedWordsListSelectionListener implements StyledListSelectionListener
	{
		/**
		 * Look Up Related and Add are enabled only while the related list has items and one of
		 * them is selected; both are re-evaluated on every event.
		 */
		public void valueChanged(StyledListSelectionEvent e)
		{
			boolean buttonEnabledState = ((_relatedWordsSList.getItemCount() > 0) && !_relatedWordsSList.isSelectionEmpty());
			boolean enabledLookButton = buttonEnabledState;
			_lookUpRelatedWordButton.setEnabled(enabledLookButton);
			boolean enabledAddButton = buttonEnabledState;
			_addButton.setEnabled(enabledAddButton);

			// A double click looks the word up at once; a single click on a selected item only
			// copies it into the replacement field, ready for Replace or Add.
			if (e.getDoubleClicked())
			{
				_windowObject.relatedWordLookUpAction();
			}
			else if (buttonEnabledState) // mark the selected word
			{
				_replaceWithWordTF.setText(_relatedWordsSList.getSelectedValue().toString());
				_definitionsSList.ensureIndexIsVisible(0);
			}
		}
	}


	/**
	 * The CloseListener sets the current window _windowObject invisible
	 */
	private class CloseListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			// Only hides the window; lists and fields keep their content for the next showWindow.
			_windowObject.setVisible(false);
		}
	}

	private class LookUpListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			// Same lookup as pressing Enter in the field.
			_windowObject.processStringText(_wordToDefineTF.getText());
		}
	}

	private class LookUpRelatedWordListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			_windowObject.relatedWordLookUpAction();
		}
	}

	private class ReplaceListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			// Needs non-empty replacement text and a combo selection. The selected original word
			// and the replacement are passed to the edition listener; otherwise only a console
			// line is printed.
			if (!_replaceWithWordTF.getText().equals("") &&
				_selectedConceptWordsJCombo.getSelectedItem() != null)
				_wnEditionListener.replaceString((String) _selectedConceptWordsJCombo.getSelectedItem(), _replaceWithWordTF.getText());
			else
				System.out.println ("++++++++++  WORDNETWINDOW: replace TF is empty or selection is empty in ReplaceListener ++++++++ +++++++++ ++++++++++");
		}
	}

	private class AddListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			// Sends the replacement text as a new concept; empty text is only reported on the
			// console.
			if (!_replaceWithWordTF.getText().equals(""))
				_wnEditionListener.addStringAsNewConcept(_replaceWithWordTF.getText());
			else
				System.out.println ("++++++++++  WORDNETWINDOW: replace TF is empty in AddListener ++++++++ +++++++++ ++++++++++");
		}
	}


	private class SelectedConceptWordsListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
		}
	}

	private class ResizeComponentListener implements ComponentListener
	{
		public void componentHidden(ComponentEvent e)
		{
		}

		public void componentMoved(ComponentEvent e)
		{
		}

		/**
		 * Keeps the default size as a minimum after each resize. Example: a drag to 600 x 450 is
		 * set back to 700 x 450, while 800 x 500 is kept as it is.
		 */
		public void componentResized(ComponentEvent e)
		{
			Component component = e.getComponent();
			if (component == _windowObject)
			{
				// getSize returns a new Dimension, so raising its fields here has no effect on the
				// window until setSize is called.
				Dimension dim = _windowObject.getSize();
				if (dim.width < WINDOW_WIDTH)
					dim.width = WINDOW_WIDTH;
				if (dim.height < WINDOW_HEIGHT)
					dim.height = WINDOW_HEIGHT;
				_windowObject.setSize(dim);
			}
		}

		public void componentShown(ComponentEvent e)
		{
		}
	}



	// basic attributes
	protected static final Font LABEL_FONT = GeneralUtils.FONT_TAHOMA_9;
	protected static final Font GENERAL_FONT = GeneralUtils.FONT_TAHOMA_11;
	/**
	 * Bold variant of the general font, at the same size.
	 */
	protected static final Font INNER_TITLE_FONT = new Font(GENERAL_FONT.getName(), Font.BOLD, GENERAL_FONT.getSize());

	// protected WordnetWindow strings
	protected static String WORD_TO_DEFINE_BOTTOM_LABEL_TEXT;
	/**
	 * These static strings stay null until initializeI18N fills them from the bundle, and they are
	 * shared by every window.
	 */
	protected static String WORD_HISTORY_TITLE;
	protected static String WORD_HISTORY_BOTTOM_MESSAGE;
	protected static String POSSIBLE_DEFINITIONS_TITLE;
	protected static String RELATED_WORDS_TITLE;
	protected static String RELATED_WORDS_BOTTOM_MESSAGE;
	protected static String SELECTED_CONCEPT_WORDS_SIDE_LABEL_TEXT;
	protected static String SELECTED_CONCEPT_WORDS_BOTTOM_LABEL_TEXT;
	protected static String REPLACE_WITH_WORD_SIDE_LABEL_TEXT;
	protected static String WORD_DOES_NOT_EXIST_MESSAGE;
	protected static String EMPTY_WORD_MESSAGE;
	protected static String LOOK_UP_BUTTON_TEXT;
	protected static String LOOK_UP_RELATED_BUTTON_TEXT;
	protected static String REPLACE_BUTTON_TEXT;
	protected static String ADD_BUTTON_TEXT;
	protected static String CLOSE_BUTTON_TEXT;

	// basic window size
	protected static final int GENERAL_TEXT_HEIGHT = 20;
	protected static final int GENERAL_TITLE_HEIGHT = 20;
	protected static final int GENERAL_LIST_WIDTH = 180;
	/**
	 * Also used as the vertical padding of the history and related-words columns.
	 */
	protected static final int GENERAL_LIST_HEIGHT = 120;
	protected static final int PLAIN_WORD_WIDTH = 180;

	// margins
	protected static final int GENERAL_SMALL_MARGIN = 2;
	protected static final int GENERAL_OBJECT_MARGIN = 11;
	protected static final int FINAL_WINDOW_MARGIN = 13;
	protected static final int INTER_COLUMN_MARGIN = 10;
	protected static final int INTER_FIELD_HORIZONTAL_MARGIN = 20;
	protected static final int INTER_FIELD_VERTICAL_MARGIN = 10;

	// complex window sizes
	protected static final int WORD_TO_DEFINE_WIDTH = 180;
	protected static final int SELECTED_CONCEPT_WORDS_WIDTH = 180;
	protected static final int REPLACE_WITH_WORD_WIDTH = 180;
	protected static final int NAVIGATION_BUTTON_SIZE = 92;
	/**
	 * WINDOW_WIDTH and WINDOW_HEIGHT are both the initial size and the minimum the resize listener
	 * enforces.
	 */
	protected static final int WINDOW_HEIGHT = 400;
	protected static final int WINDOW_WIDTH = 700;

	// WN objects
	protected WordnetDisplaySupplier _wnSupplier = null;
	/**
	 * Gates isShowable, showWindow and processStringText; it is set only by the two server
	 * announcements.
	 */
	protected boolean _wnServerOnLine = false;
	/**
	 * Set to this window by the constructor when a listener is given; the inner listener classes
	 * call through it.
	 */
	protected WordnetWindow _windowObject = null;
	/**
	 * Null means the constructor built nothing. Otherwise it receives connection announcements,
	 * replacements and new concepts.
	 */
	protected WordnetEditionListener _wnEditionListener = null;

	// WN interface objects (selection)
	protected JTextField _wordToDefineTF = null;
	/**
	 * History order is recency: lookups insert their words at the top, and offline cleanup removes
	 * entries in place.
	 */
	protected StyledList _wordHistorySList = null;
	protected StyledList _definitionsSList = null;
	protected StyledList _relatedWordsSList = null;

	// WN interface objects (edition)
	protected JComboBox _selectedConceptWordsJCombo = null;
	/**
	 * Holds the text used by both Replace and Add.
	 */
	protected JTextField _replaceWithWordTF = null;

	// WN interface objects (buttons)
	protected JButton _lookUpButton = null;
	protected JButton _lookUpRelatedWordButton = null;
	protected JButton _replaceButton = null;
	protected JButton _addButton = null;
	protected JButton _closeButton = null;

	/**
	 * Bundle reader created by initializeI18N; null before the first call.
	 */
	protected static I18N _i18n = null;
}
