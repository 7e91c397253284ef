package core.util;

import core.base.CoreDialog;
import core.base.CoreWnd;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * The <code>CoreOptionPane</code> displays static messages. The types of messages can be
 * Warning, Info, or Error messages. There are ten static <code>showMessage()</code>
 * public methods. There is one non-static public method for displaying messages
 * configured through the constructors. The confirm dialog uses the title
 * <code>OptionPane.titleText</code>, which is defined in <code>UIManager</code>.
 * 
 */
public class CoreOptionPane {

	/**
	 * These type codes belong to this class and are mapped to JOptionPane icon constants in each
	 * showMessage; they are not themselves JOptionPane values.
	 */
	public static final int WARNING = 0;

	public static final int ERROR = 1;

	public static final int INFO = 2;

	/**
	 * Returned when the user makes no choice, or when the dialog has no option buttons.
	 */
	public static final int CLOSED_OPTION = -1;

	/**
	 * Constructor used in conjunction with the non-static <code>showMessage()</code>
	 * method. The message dialog is top level.
	 * 
	 * @param	title		<code>String</code> for the message dialog title.
	 * @param	message		<code>String</code> for the message to be displayed,
	 *						usually non-interactive.
	 * @param	type		<code>int</code> for the type of error message.
	 */
	public CoreOptionPane(String title, String message, int type)
	{
		if (title == null)
			throw new IllegalArgumentException("title");
		if (message == null)
			throw new IllegalArgumentException("message");

		// The type is checked here so that an invalid value fails at construction rather than when
		// the dialog is shown.
		if (type != WARNING && type != ERROR && type != INFO)
			throw new IllegalArgumentException("type");

		_title = title;
		_message = message;
		_type = type;
	}
	
	/**
	 * Constructor used in conjunction with the non-static <code>showMessage()</code>
	 * method. The parent of the message dialog is a wnd.
	 * 
	 * @param	title		<code>String</code> for the message dialog title.
	 * @param	message		<code>String</code> for the message to be displayed,
	 *						usually non-interactive.
	 * @param	type		<code>int</code> for the type of error message.
	 * @param	parentWnd	<code>CoreWnd</code> as the parent of the message dialog.
	 */
	public CoreOptionPane(String title, String message, int type, CoreWnd parentWnd)
	{
		if (title == null)
			throw new IllegalArgumentException("title");
		if (message == null)
			throw new IllegalArgumentException("message");
		if (parentWnd == null)
			throw new IllegalArgumentException("parentWnd");

		if (type != WARNING && type != ERROR && type != INFO)
			throw new IllegalArgumentException("type");

		_title = title;
		_message = message;
		_type = type;
		_parentWnd = parentWnd;
	}

	/**
	 * This is the parent-dialog variant of the typed constructor; parentDig must not be null.
	 */
	public CoreOptionPane(String title, String message, int type, CoreDialog parentDig)
	{
		if (title == null)
			throw new IllegalArgumentException("title");
		if (message == null)
			throw new IllegalArgumentException("message");
		if (parentDig == null)
			throw new IllegalArgumentException("parentDig");

		if (type != WARNING && type != ERROR && type != INFO)
			throw new IllegalArgumentException("type");

		_title = title;
		_message = message;
		_type = type;
		_parentDlg = parentDig;
	}

	/**
	 * Constructor used in conjunction with the non-static <code>showMessage()</code>
	 * method. The message dialog is top level.
	 * <p>
	 * The options are case sensitive.
	 * 
	 * @param	title		<code>String</code> for the message dialog title.
	 * @param	message		<code>String</code> for the message to be displayed,
	 *						interactive.
	 * @param	options		array of <code>String</code> for the options that
	 *						present as buttons.
	 * @param	focus		<code>String</code> option that holds the focus,
	 *						case sensitive
	 */
	public CoreOptionPane(String title, String message, String[] options, String focus)
	{
		if (title == null)
			throw new IllegalArgumentException("title");
		if (message == null)
			throw new IllegalArgumentException("message");
		if (options == null)
			throw new IllegalArgumentException("options");
		if (focus == null)
			throw new IllegalArgumentException("focus");

		// The option constructors leave _type at 0, which equals WARNING; the option display paths
		// ignore it anyway and use the warning icon.
		_title = title;
		_message = message;
		_options = options;
		// checkOptions throws IllegalArgumentException unless focus exactly matches one of the
		// options, case included, so the default button always exists.
		_focus = checkOptions(options, focus);
	}

	/**
	 * Constructor used in conjunction with the non-static <code>showMessage()</code>
	 * method. The parent of the message dialog is a wnd.
	 * <p>
	 * The options are case sensitive.
	 * 
	 * @param	title		<code>String</code> for the message dialog title.
	 * @param	message		<code>String</code> for the message to be displayed,
	 *						usually non-interactive.
	 * @param	parentWnd	<code>CoreWnd</code> as the parent of the message dialog.
	 * @param	options		array of <code>String</code> for the options that
	 *						present as buttons.
	 * @param	focus		<code>String</code> option that holds the focus,
	 *						case sensitive
	 */
	public CoreOptionPane(String title, String message, CoreWnd parentWnd, String[] options, String focus)
	{
		if (title == null)
			throw new IllegalArgumentException("title");
		if (message == null)
			throw new IllegalArgumentException("message");
		if (parentWnd == null)
			throw new IllegalArgumentException("parentWnd");
		if (options == null)
			throw new IllegalArgumentException("options");
		if (focus == null)
			throw new IllegalArgumentException("focus");

		_title = title;
		_message = message;
		_parentWnd = parentWnd;
		_options = options;
		_focus = checkOptions(options, focus);
	}
	
	/*
	 * Constructor used in conjunction with the non-static <code>showMessage()</code>
	 * method. The parent of the message dialog is a dialog.
	 * <p>
	 * The options are case sensitive.
	 * 
	 * @param	title		<code>String</code> for the message dialog title.
	 * @param	message		<code>String</code> for the message to be displayed,
	 *						usually non-interactive.
	 * @param	parentDig	<code>CoreDialog</code> as the parent of the message dialog.
	 * @param	options		array of <code>String</code> for the options that
	 *						present as buttons.
	 * @param	focus		<code>String</code> option that holds the focus,
	 *						case sensitive
	 */
	public CoreOptionPane(String title, String message, CoreDialog parentDig, String[] options, String focus)
	{
		if (title == null)
			throw new IllegalArgumentException("title");
		if (message == null)
			throw new IllegalArgumentException("message");
		if (options == null)
			throw new IllegalArgumentException("options");
		if (focus == null)
			throw new IllegalArgumentException("focus");
		if (parentDig == null)
			throw new IllegalArgumentException("parentDig");

		_title = title;
		_message = message;
		_parentDlg = parentDig;
		_options = options;
		_focus = checkOptions(options, focus);
	}

	/**
	 * Displays the message dialog as defined by the constructor used.
	 * Returns the index of the selected option, or <code>CLOSED_OPTION</code>
	 * if there are no options or none was selected.
	 * 
	 */
	public int showMessage()
	{
		// A parent window takes precedence over a parent dialog, and a top-level dialog is used if
		// neither is set. With options, the call returns the chosen index; without options, it
		// falls through to CLOSED_OPTION.
		if (_parentWnd != null)
			if (_options != null)
				return showMessage(_parentWnd, _title, _message, _options, _focus);
			else
				showMessage(_parentWnd, _title, _message, _type);
		else if (_parentDlg != null)
			if (_options != null)
				return showMessage(_parentDlg, _title, _message, _options, _focus);
			else
				showMessage(_parentDlg, _title, _message, _type);
		else
			if (_options != null)
				return showMessage(_title, _message, _options, _focus);
			else
				showMessage(_title, _message, _type);

		// Reached only by the plain message paths, which have no choice to report.
		return CLOSED_OPTION;
	}	

	/**
	 * Displays a message dialog using <code>JOptionPane</code>.
	 * The parent frame or dialog is null. The <code>title</code> is
	 * displayed on the message dialog's title bar and the type of icon
	 * is determined by <code>type</code>, which can be WARNING, ERROR, or
	 * INFO.
	 * 
	 * @param	title		<code>String</code> for the message dialog title.
	 * @param	message		<code>String</code> for the message to be displayed.
	 * @param	type		<code>int</code> for the type of error message.
	 */
 	public static void showMessage(String title, String message, int type)
	{
		int iconType;
		if (type == WARNING)
			iconType = JOptionPane.WARNING_MESSAGE;
		else if (type == ERROR)
			iconType = JOptionPane.ERROR_MESSAGE;
		else if (type == INFO)
			iconType = JOptionPane.INFORMATION_MESSAGE;
		else
			throw new IllegalArgumentException("type");

		// DEFAULT_OPTION gives a single acknowledgement button.
		WrappingJOptionPane optionPane = new WrappingJOptionPane(message, iconType, JOptionPane.DEFAULT_OPTION);
		JDialog dialog = optionPane.createDialog(null, title);
		// With DO_NOTHING_ON_CLOSE, the window's close control does not dismiss the dialog; the
		// user has to press the button.
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		dialog.setResizable(false);

		// Centering runs after createDialog, so the bounds used are the dialog's packed size.
		centerOnScreen(dialog);
		// The dialog from createDialog is modal, so showing it waits for the user's response
		// before disposal follows.
		SysUtils.safelySetVisible(dialog, true);

		// When currentOS() returns 4, the code waits 80 ms before disposing; an interrupt only
		// ends the wait early.
		if (SysUtils.currentOS() == 4)
		{
			try
			{
				Thread.sleep(80);
			}
			catch (InterruptedException e) {}
		}

		SysUtils.safelyDispose(dialog);
	}

	/**
	 * Displays a centered message dialog using <code>JOptionPane</code>.
	 * The <code>title</code> is displayed on the message dialog's title bar.
	 * 
	 * @param	coreDialog	<code>CoreDialog</code> as the parent of <code>dialog</code>
	 * @param	title		<code>String</code> for the message dialog title.
	 * @param	message		<code>String</code> for the message to be displayed.
	 * @param	type		<code>int</code> for the type of error message.
	 */
	public static void showMessage(CoreDialog coreDialog, String title, String message, int type)
	{
		int iconType;
		if (type == WARNING)
			iconType = JOptionPane.WARNING_MESSAGE;
		else if (type == ERROR)
			iconType = JOptionPane.ERROR_MESSAGE;
		else if (type == INFO)
			iconType = JOptionPane.INFORMATION_MESSAGE;
		else
			throw new IllegalArgumentException("type");

		WrappingJOptionPane optionPane = new WrappingJOptionPane(message, iconType, JOptionPane.DEFAULT_OPTION);

		Component parent;
		// If the dialog has a parent window, that window's dialog-parent frame is used as the
		// owner instead of the dialog itself.
		if (coreDialog.getParentWnd() != null)
			parent = coreDialog.getParentWnd().getDialogParentFrame();
		else
			parent = coreDialog;

		JDialog dialog = optionPane.createDialog(parent, title);
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		dialog.setResizable(false);

		centerOnScreen(dialog);
		SysUtils.safelySetVisible(dialog, true);

		if (SysUtils.currentOS() == 4)
		{
			try
			{
				Thread.sleep(80);
			}
			catch (InterruptedException e) {}
		}

		SysUtils.safelyDispose(dialog);
	}
	
	/**
	 * Displays a centered message dialog using <code>JOptionPane</code>.
	 * The <code>title</code> is displayed on the message dialog's title bar.
	 * 
	 * @param	coreWnd		<code>CoreWnd</code> as the parent of <code>dialog</code>
	 * @param	title		<code>String</code> for the message dialog title.
	 * @param	message		<code>String</code> for the message to be displayed.
	 * @param	type		<code>int</code> for the type of error message.
	 */
	public static void showMessage(CoreWnd coreWnd, String title, String message, int type)
	{
		int iconType;
		if (type == WARNING)
			iconType = JOptionPane.WARNING_MESSAGE;
		else if (type == ERROR)
			iconType = JOptionPane.ERROR_MESSAGE;
		else if (type == INFO)
			iconType = JOptionPane.INFORMATION_MESSAGE;
		else
			throw new IllegalArgumentException("type");

		WrappingJOptionPane optionPane = new WrappingJOptionPane(message, iconType, JOptionPane.DEFAULT_OPTION);
		// coreWnd must not be null here, unlike the option overloads, which fall back to no
		// parent.
		JDialog dialog = optionPane.createDialog(coreWnd.getDialogParentFrame(), title);

		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		dialog.setResizable(false);

		centerOnScreen(dialog);
		SysUtils.safelySetVisible(dialog, true);

		if (SysUtils.currentOS() == 4)
		{
			try
			{
				Thread.sleep(80);
			}
			catch (InterruptedException e) {}
		}

		SysUtils.safelyDispose(dialog);
	}

	/**
	 * Displays a message dialog using <code>JOptionPane</code>.
	 * The parent frame or dialog is null. The <code>title</code> is
	 * displayed on the message dialog's title bar and the icon is
	 * the one for WARNING.
	 * 
	 * @param	title		<code>String</code> for the message dialog title.
	 * @param	message		<code>String</code> for the message to be displayed.
	 * @param	options		array of <code>String</code> for the options that
	 *						present as buttons.
	 * @param	focus		<code>String</code> option that holds the focus,
	 *						case sensitive
	 */
 	public static int showMessage(String title, String message, String[] options, String focus)
	{
		return showMessage((Component)null, title, message, options, focus);
	}

	/**
	 * Displays a centered message dialog using <code>JOptionPane</code>.
	 * The <code>title</code> is displayed on the message dialog's title bar.
	 * 
	 * @param	coreDialog	<code>CoreDialog</code> as the parent of <code>dialog</code>
	 * @param	title		<code>String</code> for the message dialog title.
	 * @param	message		<code>String</code> for the message to be displayed.
	 * @param	options		array of <code>String</code> for the options that
	 *						present as buttons.
	 * @param	focus		<code>String</code> option that holds the focus,
	 *						case sensitive
	 */
	public static int showMessage(CoreDialog coreDialog, String title, String message, String[] options, String focus)
	{
		return showMessage((Component)coreDialog, title, message, options, focus);
	}

	/**
	 * Displays a centered message dialog using <code>JOptionPane</code>.
	 * The <code>title</code> is displayed on the message dialog's title bar.
	 * 
	 * @param	coreWnd		<code>CoreWnd</code> as the parent of <code>dialog</code>
	 * @param	title		<code>String</code> for the message dialog title.
	 * @param	message		<code>String</code> for the message to be displayed.
	 * @param	options		array of <code>String</code> for the options that
	 *						present as buttons.
	 * @param	focus		<code>String</code> option that holds the focus,
	 *						case sensitive
	 */
	public static int showMessage(CoreWnd coreWnd, String title, String message, String[] options, String focus)
	{
		// A null window gives an unparented dialog; otherwise the window's content pane becomes
		// the parent component.
		return showMessage(coreWnd != null? coreWnd.getContentPane() : (Component)null, title, message, options, focus);
	}

	/**
	 * Displays a message dialog using <code>JOptionPane</code>.
	 * The parent frame or dialog is null. The <code>title</code> is
	 * displayed on the message dialog's title bar and the type of icon
	 * is determined by <code>type</code>, which can be WARNING, ERROR, or
	 * INFO.
	 * 
	 * @param	title		<code>String</code> for the message dialog title.
	 * @param	message		<code>String</code> for the message to be displayed.
	 * @param	options		array of <code>String</code> for the options that
	 *						present as buttons.
	 * @param	focus		<code>String</code> option that holds the focus,
	 *						case sensitive
 	 * @param	type		<code>int</code> for the type of error message.
	 */
 	public static int showMessage(String title, String message, String[] options, String focus, int type)
	{
		return showMessage((Component)null, title, message, options, focus, type);
	}

	/**
	 * Displays a centered message dialog using <code>JOptionPane</code>.
	 * The <code>title</code> is displayed on the message dialog's title bar.
	 * 
	 * @param	coreDialog	<code>CoreDialog</code> as the parent of <code>dialog</code>
	 * @param	title		<code>String</code> for the message dialog title.
	 * @param	message		<code>String</code> for the message to be displayed.
	 * @param	options		array of <code>String</code> for the options that
	 *						present as buttons.
	 * @param	focus		<code>String</code> option that holds the focus,
	 *						case sensitive
	 * @param	type		<code>int</code> for the type of error message.
	 */
	public static int showMessage(CoreDialog coreDialog, String title, String message, String[] options, String focus, int type)
	{
		return showMessage((Component)coreDialog, title, message, options, focus, type);
	}

	/**
	 * Displays a centered message dialog using <code>JOptionPane</code>.
	 * The <code>title</code> is displayed on the message dialog's title bar.
	 * 
	 * @param	coreWnd		<code>CoreWnd</code> as the parent of <code>dialog</code>
	 * @param	title		<code>String</code> for the message dialog title.
	 * @param	message		<code>String</code> for the message to be displayed.
	 * @param	options		array of <code>String</code> for the options that
	 *						present as buttons.
	 * @param	focus		<code>String</code> option that holds the focus,
	 *						case sensitive
	 * @param	type		<code>int</code> for the type of error message.
	 */
	public static int showMessage(CoreWnd coreWnd, String title, String message, String[] options, String focus, int type)
	{
		// A null window gives an unparented dialog; otherwise the content pane becomes the parent
		// component.
		return showMessage(coreWnd != null? coreWnd.getContentPane() : (Component)null, title, message, options, focus, type);
	}

	/**
	 * Displays a centered message dialog using <code>JOptionPane</code>.
	 * The <code>title</code> is displayed on the message dialog's title bar.
	 * 
	 * @param	coreWnd		<code>CoreWnd</code> as the parent of <code>dialog</code>
	 * @param	title		<code>String</code> for the message dialog title.
	 * @param	message		<code>String</code> for the message to be displayed.
	 * @param	options		array of <code>String</code> for the options that
	 *						present as buttons.
	 * @param	focus		<code>String</code> option that holds the focus,
	 *						case sensitive
	 * @param	type		<code>int</code> for the type of error message.
	 * @param	bottomComponent	A component to be placed at the bottom of the message dialog
	 */
	public static int showMessage(CoreWnd coreWnd, String title, String message, String[] options, String focus, int type, Component bottomComponent)
	{
		// bottomComponent is passed through and may be null, in which case nothing extra is added.
		return showMessage(coreWnd != null? coreWnd.getContentPane() : (Component)null, title, message, options, focus, type, bottomComponent);
	}

	//---------------------------------------------------------------------------------------------------------------
	/**
	 * Displays a <code>JOptionPane</code> information message dialog
	 * with an empty title.
	 * <p>
	 * The parent frame or dialog is null.
	 * <p>
	 * The dialog is centered on the screen and default-close-operation is <code>DO_NOTHING_ON_CLOSE</code>.
	 * 
	 * @param	dlgParent		<code>Component</code> as the parent of <code>dialog</code>
	 * @param	message			<code>String</code> for the message to be displayed
	 */
	public static void showMessageDialog(Component dlgParent, String message)
	{
		// dlgParent is not forwarded; null is passed instead, so this message is always top level
		// with an empty title.
		showMessageDialog(null, message, "", JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Displays a <code>JOptionPane</code> message dialog.
	 * <p>
	 * The dialog is centered on the screen and default-close-operation is <code>DO_NOTHING_ON_CLOSE</code>.
	 * 
	 * @param	dlgParent		<code>Component</code> as the parent of <code>dialog</code>
	 * @param	message			<code>String</code> for the message to be displayed
	 * @param	title		 	message dialog's title bar
	 * @param	messageType		type of icon to present.
	 */
	public static void showMessageDialog(Component dlgParent, String message, String title, int messageType)
	{
		// messageType is passed to JOptionPane unchecked, so it must be a JOptionPane message
		// type, not WARNING, ERROR or INFO from this class.
		WrappingJOptionPane optionPane = new WrappingJOptionPane(message, messageType, JOptionPane.DEFAULT_OPTION);
		JDialog dialog = optionPane.createDialog(dlgParent, title);
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		dialog.setResizable(false);

		centerOnScreen(dialog);
		SysUtils.safelySetVisible(dialog, true);

		if (SysUtils.currentOS() == 4)
		{
			try
			{
				Thread.sleep(80);
			}
			catch (InterruptedException e) {}
		}

		SysUtils.safelyDispose(dialog);
	}
	
	/**
	 * Displays a <code>JOptionPane</code> yes/no confirm dialog and returns the response.
	 * <p>
	 * It uses <code>OptionPane.titleText</code> for the message dialog's title bar.
	 * <p>
	 * The dialog is centered on the screen and default-close-operation is 
	 * <code>DO_NOTHING_ON_CLOSE</code>.
	 * 
	 * @param	dlgParent	<code>Component</code> as the parent of <code>dialog</code>
	 * @param	message		<code>String</code> to be displayed
	 * @return	value as defined in <code>JOptionPane</code>, or
	 *			<code>CLOSED_OPTION</code> if there is no selection
	 */
	public static int showConfirmDialog(Component dlgParent, String message)
	{
		WrappingJOptionPane optionPane = new WrappingJOptionPane(message, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
		JDialog dialog = optionPane.createDialog(dlgParent, UIManager.getString("OptionPane.titleText"));
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        // Packing before centering makes the centering use the final size.
        dialog.pack(); // size dialog to fit all components

		dialog.setResizable(false);

		centerOnScreen(dialog);
		SysUtils.safelySetVisible(dialog, true);

		if (SysUtils.currentOS() == 4)
		{
			try
			{
				Thread.sleep(80);
			}
			catch (InterruptedException e) {}
		}

		SysUtils.safelyDispose(dialog);

		// The pane's value is still readable after disposal. Anything other than an Integer,
		// including null when the user made no choice, is reported as CLOSED_OPTION.
		Object selectedValue = optionPane.getValue();

		if (selectedValue == null)
			return CLOSED_OPTION;
		else if (selectedValue instanceof Integer)
			return ((Integer)selectedValue).intValue();
		else
			return CLOSED_OPTION;
	}

	//---------------------------------------------------------------------------------------------------------------
	/**
	 * Utility method to display <code>JOptionPane</code> message dialog
	 * with the WARNING icon.
	 * The <code>title</code> is displayed on the message dialog's title bar.
	 * 
	 * @param	component	<code>Component</code> as the parent of <code>dialog</code>
	 * @param	title		<code>String</code> for the message dialog title.
	 * @param	message		<code>String</code> for the message to be displayed.
	 * @param	options		array of <code>String</code> for the options that
	 *						present as buttons.
	 * @param	focus		<code>String</code> option that holds the focus,
	 *						case sensitive
	 */
 	private static int showMessage(Component component, String title, String message, String[] options, String focus)
	{
		// Option dialogs shown without an explicit type use the warning icon.
		return showMessage(component, title, message, options, focus, WARNING);
	}

	/**
	 * Utility method to display <code>JOptionPane</code> message dialog.
	 * The <code>title</code> is displayed on the message dialog's title bar.
	 * 
	 * @param	component	<code>Component</code> as the parent of <code>dialog</code>
	 * @param	title		<code>String</code> for the message dialog title.
	 * @param	message		<code>String</code> for the message to be displayed.
	 * @param	options		array of <code>String</code> for the options that
	 *						present as buttons.
	 * @param	focus		<code>String</code> option that holds the focus,
	 *						case sensitive
	 * @param	type		<code>int</code> for the type of error message.
	 */
	private static int showMessage(Component component, String title, String message, String[] options, String focus, int type)
	{
		return showMessage(component, title, message, options, focus, type, null);
	}

	/**
	 * Utility method to display <code>JOptionPane</code> message dialog.
	 * The <code>title</code> is displayed on the message dialog's title bar.
	 * Returns the index of the selected option, or <code>CLOSED_OPTION</code>.
	 * 
	 * @param	component	<code>Component</code> as the parent of <code>dialog</code>
	 * @param	title		<code>String</code> for the message dialog title.
	 * @param	message		<code>String</code> for the message to be displayed.
	 * @param	options		array of <code>String</code> for the options that
	 *						present as buttons.
	 * @param	focus		<code>String</code> option that holds the focus,
	 *						case sensitive
	 * @param	type		<code>int</code> for the type of error message.
	 * @param	bottomComponent	A component to be placed at the bottom of the message dialog
	 */
	private static int showMessage(Component component, String title, String message, String[] options, String focus, int type, Component bottomComponent)
	{
		int iconType;
		if (type == WARNING)
			iconType = JOptionPane.WARNING_MESSAGE;
		else if (type == ERROR)
			iconType = JOptionPane.ERROR_MESSAGE;
		else if (type == INFO)
			iconType = JOptionPane.INFORMATION_MESSAGE;
		else
			throw new IllegalArgumentException("type");

		// The options become the buttons and focus becomes the initially selected one.
		WrappingJOptionPane optionPane = new WrappingJOptionPane(message, iconType, JOptionPane.DEFAULT_OPTION,
				null, options, focus);

		// bottomComponent is appended after the pane's own message and button areas.
		if (bottomComponent != null)
			optionPane.add(bottomComponent);

		JDialog dialog = optionPane.createDialog(component, title);
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		dialog.setResizable(false);

		centerOnScreen(dialog);
		SysUtils.safelySetVisible(dialog, true);

		if (SysUtils.currentOS() == 4)
		{
			try
			{
				Thread.sleep(80);
			}
			catch (InterruptedException e) {}
		}

		SysUtils.safelyDispose(dialog);

		Object selectedValue = optionPane.getValue();

		if (selectedValue == null)
			return CLOSED_OPTION;

		// The pane's value is the chosen option string, which is mapped back to its index with
		// equals. For example, choosing "No" from {"Yes","No"} returns 1; with duplicate strings,
		// the first index wins.
		int maxCounter = options.length;
		for (int counter = 0; counter < maxCounter; counter++)
			if (options[counter].equals(selectedValue))
				return counter;

		return CLOSED_OPTION;
	}

	/**
	 * Examine the option to make sure that the focus option is present in
	 * the options array.
	 * 
	 * @param	options		array of <code>String</code> for the options that
	 *						present as buttons.
	 * @param	focus		<code>String</code> option that holds the focus,
	 *						case sensitive
	 */
	private String checkOptions(String[] options, String focus)
				throws IllegalArgumentException
	{
		// The match is exact and case-sensitive, so "ok" does not match "OK".
		for (int i = 0; i < options.length; i++)
			if (focus.equals(options[i]))
				return focus;

		throw new IllegalArgumentException("focus");
	}

	private static void centerOnScreen(JDialog dialog)
	{
		Rectangle r = dialog.getBounds();
		Point pt = new Point(r.x, r.y);
		// The target screen is the one containing the dialog's current top-left corner.
		ScreenInfo si = SysUtils.getScreenContaining(pt);

		// Centering uses the usable bounds of that screen. For example, usable x=0 and width=1280
		// with a 400-wide dialog gives x=440. A dialog larger than the usable area gets a position
		// before the area's origin.
		pt.x = (int)(si.rUsableBnds.x + (si.rUsableBnds.width - r.width) / 2.0);
		pt.y = (int)(si.rUsableBnds.y + (si.rUsableBnds.height - r.height) / 2.0);
		dialog.setLocation(pt);
	}
	
	//----------------------------------------------------------------------------------------------------------
	// object variables

	private String _title;
	private String _message;
	private int _type;
	private CoreWnd _parentWnd;
	private CoreDialog _parentDlg;
	private String _options[];
	private String _focus;
}
