/*
 * Shows a modal dialog in which the user sets page orientation, how many pages wide and tall a
 * concept map is spread over, the margin and the printer DPI, with a scaled live preview of the
 * tiled pages. The constructor works on its own clone of the given PageFormat, and the caller
 * reads the result back through getPageFormat, getPagesWide, getPagesHigh and iRetVal once the
 * dialog has closed. Text-field edits reach redrawVisuals through the DocumentListener methods; it
 * writes a changed margin into the paper and repaints the inner preview pane. That pane's
 * paintComponent reads the page-count fields again, then draws the white sheet, the map through a
 * SimpleCMapComp clipped to the imageable area, and the page boundary lines. Closing the window
 * frees the pane's computed map data and drops the references to the window, the map and the pane.
 */
package nlk.cmap;

import core.base.CoreCnt;
import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.I18N;
import core.util.graphics.CoreGraphicsUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.GeneralPath;
import java.awt.image.ImageObserver;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import nlk.base.GraphicalConceptMap;
import nlk.util.DecimalTextField;
import nlk.util.SimpleCMapComp;
import nlk.util.WholeNumberField;

public class CMapPrintPreviewDLG extends CoreDialog implements ActionListener, DocumentListener
{
	protected CoreWnd _cwnd = null;
	protected GraphicalConceptMap _gcm = null;
	
	/**
	 * Result codes stored in iRetVal; it starts as BTN_CANCEL, so a dialog closed by the frame or
	 * by Cancel reports 0.
	 */
	public static final int BTN_CANCEL = 0;
	public static final int BTN_OK = 1;
	public static final int BTN_PRINT = 2;
	
	/**
	 * Working page format, edited by the orientation buttons, the margin field and the page
	 * dialog; the page dialog may replace the whole object.
	 */
	protected PageFormat _pageFormat = null;
	/**
	 * Page counts are kept at 1 or more: setPageLayout and paintComponent both ignore values below
	 * 1.
	 */
	protected int iPgsWide = 1;
	protected int iPgsHigh = 1;
	public int iRetVal = BTN_CANCEL;
	
	/**
	 * Static, so the DPI chosen in one dialog carries over to later ones; it is written from
	 * jtfDPI only when Ok or Print is pressed.
	 */
	protected static int _iPrinterDPI = 600;
	
	public static void setPrinterDPI (int iDPI) { _iPrinterDPI = iDPI; }
	public static int getPrinterDPI () { return _iPrinterDPI; }
	
	
	protected JButton bOk = new JButton("Ok");
	protected JButton bPrint = new JButton("Print");
	
	protected JRadioButton jrbPort = new JRadioButton("Portrait");
	protected JRadioButton jrbLand = new JRadioButton("LandScape");
	
	protected WholeNumberField jtfWide = new WholeNumberField(1, 3);
	protected WholeNumberField jtfHigh = new WholeNumberField(1, 3);
	protected WholeNumberField jtfDPI = new WholeNumberField(1, 3);
	
	protected DecimalTextField dtfMargin = new DecimalTextField(0.0, 3);
	/**
	 * Margin in points (72 per inch); the constructor overwrites this 18 with the page format's
	 * left imageable offset.
	 */
	protected double _dMargin = 18.0;
	
	public CMapPrintPreviewDLG (CoreWnd cwnd, GraphicalConceptMap gcm, String title, PageFormat pageFormat)
	{
		this(cwnd, gcm, title, pageFormat, true);
	}
	
	/**
	 * With bShowOk false there is no Ok button, bOk is set to null and Print becomes the
	 * default-capable button.
	 */
	public CMapPrintPreviewDLG (CoreWnd cwnd, GraphicalConceptMap gcm, String title, PageFormat pageFormat, boolean bShowOk)
	{
		super(cwnd, title, true);
		
		_cwnd = cwnd;
		_gcm = gcm;
		
		// Cloning keeps orientation and margin edits away from the caller's PageFormat; the caller
		// gets the edited copy from getPageFormat.
		if (pageFormat != null)
			_pageFormat = (PageFormat)pageFormat.clone();
		else
			_pageFormat = new PageFormat();
		
		// Only the left offset is read, and the same margin is later written to all four sides by
		// redrawVisuals.
		_dMargin = _pageFormat.getImageableX();
		
		// Small starting size only; windowOpened calls pack so the dialog takes its contents'
		// preferred size.
		setSize(100, 100);
		initComponents(bShowOk);
		centerOnScreen();
		
		addWindowListener(
				new WindowAdapter()
				{
					// Closing from the window frame counts as cancelling.
					public void windowClosing (WindowEvent e) { iRetVal = BTN_CANCEL; }
					
					// Runs after dispose: it releases the preview's computed map data and clears
					// the references so the dialog does not keep the map or window reachable.
					public void windowClosed (WindowEvent e)
					{
						if (_preview != null)
							_preview.cleanUp();
						
						_cwnd = null;
						_gcm = null;
						_preview = null;
					}
					
					// Packs when first shown, then gives focus to Ok if it exists and is visible,
					// otherwise to Print.
					public void windowOpened (WindowEvent e)
					{
						pack();
						
						if (bOk != null && bOk.isVisible() == true)
							bOk.requestFocus();
						else if (bPrint != null)
							bPrint.requestFocus();
					}
				}
			);
	}
	
	
	/**
	 * Each dimension is checked on its own, so setPageLayout(3, 0) sets 3 pages wide and leaves
	 * the height alone; setting a field fires its document listener, which calls redrawVisuals.
	 */
	public void setPageLayout (int iWide, int iHigh)
	{
		if (iWide >= 1)
		{
			iPgsWide = iWide;
			jtfWide.setValue(iPgsWide);
		}
		
		if (iHigh >= 1)
		{
			iPgsHigh = iHigh;
			jtfHigh.setValue(iPgsHigh);
		}
	}
	
	
	public int getPagesWide () { return iPgsWide; }
	public int getPagesHigh () { return iPgsHigh; }
	public PageFormat getPageFormat () { return _pageFormat; }
	
	
	/**
	 * Labels start in English and are replaced once from the I18N bundle; the flag is static, so
	 * the lookup happens once for all dialogs.
	 */
	protected static boolean bi18NDone = false;
	protected static String sOrientation = "Orientation";
	protected static String sPortrait = "Portrait";
	protected static String sLandscape = "Landscape";
	protected static String sPageLayout = "Page Layout";
	protected static String sPgsWide = "Pages Wide";
	protected static String sPgsHigh = "Pages Tall";
	protected static String sPrinter = "Printer Info";
	protected static String sMargin = "Margin";
	protected static String sMarginUnits = "inches";
	protected static String sPrinterDPI = "Resolution (DPI)";
	protected static String sPgSetup = "Page Setup";
	protected static String sCancel = "Cancel";
	protected static String sOk = "Ok";
	protected static String sPrint = "Print";
	
	protected static void i18NTextStrings()
	{
		if (bi18NDone == true)
			return ;
		
		I18N _i18N = new I18N("nlk.cmap.encodings.PrintPreview");
		
		sOrientation = _i18N.getString("Orientation_Grp_Text");
		sPortrait = _i18N.getString("Portrait_Btn_Text");
		sLandscape = _i18N.getString("Landscape_Btn_Text");
		sPageLayout = _i18N.getString("PageLayout_Grp_Text");
		sPgsWide = _i18N.getString("Pages_Wide_Text");
		sPgsHigh = _i18N.getString("Pages_High_Text");
		sPrinter = _i18N.getString("Printer_Info_Text");
		sMargin = _i18N.getString("Printer_Margin_Text");
		sMarginUnits = _i18N.getString("Printer_Margin_Units_text");
		sPrinterDPI = _i18N.getString("Printer_Info_DPI_Text");
		sPgSetup = _i18N.getString("Page_Setup_Btn_Text");
		sCancel = _i18N.getString("Cancel_Btn_Text");
		sOk = _i18N.getString("Ok_Btn_Text");
		sPrint = _i18N.getString("Print_Btn_Text");
		
		bi18NDone = true;
	}
	
	
	/**
	 * Created by initComponents and set to null in windowClosed; the document listener methods
	 * repaint it.
	 */
	CMapPrintPreviewPane _preview = null;
	
	/**
	 * Adds the preview pane to the content pane first with no constraint, then a controls panel at
	 * SOUTH holding the orientation and page-layout row, the printer and margin row, and the
	 * button row.
	 */
	protected void initComponents (boolean bShowOk)
	{
		// Must run before any control text is set, so the labels below use the localized strings.
		i18NTextStrings();
		
		Font fDialog = new Font("Dialog", Font.PLAIN, 12);
		
		EtchedBorder etchedBrd = new EtchedBorder();

		CMapPrintPreviewPane preview = new CMapPrintPreviewPane();
		_preview = preview;
		getContentPane().add(_preview);
		
		JPanel pControlsPanel = new JPanel(new BorderLayout());
		
		Box bTopControlsBox = new Box(BoxLayout.X_AXIS);
		
		bTopControlsBox.add(Box.createGlue());
		bTopControlsBox.add(Box.createHorizontalStrut(5));

		JPanel pOrientationPanel = new JPanel(new BorderLayout());
		pOrientationPanel.setBorder(BorderFactory.createTitledBorder(etchedBrd, sOrientation, TitledBorder.LEFT, TitledBorder.TOP, fDialog));

		jrbPort.setText(sPortrait);
		jrbPort.setFont(fDialog);
		jrbLand.setText(sLandscape);
		jrbLand.setFont(fDialog);
		jrbPort.setActionCommand("Portrait");
		jrbPort.addActionListener(this);
		jrbLand.setActionCommand("LandScape");
		jrbLand.addActionListener(this);

		ButtonGroup bg = new ButtonGroup();
		bg.add(jrbPort);
		bg.add(jrbLand);
		// Radio selection follows the incoming format; REVERSE_LANDSCAPE selects neither button.
		switch (_pageFormat.getOrientation())
		{
		case PageFormat.LANDSCAPE:
			jrbLand.setSelected(true);
			break;
		case PageFormat.PORTRAIT:
			jrbPort.setSelected(true);
			break;
		default:
			break;
		}

		JPanel pPortLandPanel = new JPanel(new GridLayout(0, 1));
		pPortLandPanel.setBorder(new EmptyBorder(0, 5, 0, 0));
		pPortLandPanel.add(jrbPort);
		pPortLandPanel.add(jrbLand);
		pOrientationPanel.add(pPortLandPanel, BorderLayout.CENTER);
		bTopControlsBox.add(pOrientationPanel);
		
		bTopControlsBox.add(Box.createHorizontalStrut(5));
		
		JPanel pPageLayoutPanel = new JPanel(new BorderLayout());
		pPageLayoutPanel.setBorder(BorderFactory.createTitledBorder(etchedBrd, sPageLayout, TitledBorder.LEFT, TitledBorder.TOP, fDialog));
		
		JPanel pPagesPanel = new JPanel(new BorderLayout());
		pPagesPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		
		// The value is set before the listener is added, so filling the field here does not start
		// a redraw.
		jtfWide.setValue(iPgsWide);
		jtfWide.setFont(fDialog);
		jtfWide.getDocument().addDocumentListener(this);
		
		jtfHigh.setValue(iPgsHigh);
		jtfHigh.setFont(fDialog);
		jtfHigh.getDocument().addDocumentListener(this);
		
		JPanel pEntryPanel = new JPanel(new GridLayout(0, 1));
		pEntryPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		
		JPanel pTextBorder = new JPanel(new BorderLayout());
		pTextBorder.setBorder(new EmptyBorder(0, 0, 2, 0));
		pTextBorder.add(jtfWide);
		
		pEntryPanel.add(pTextBorder);
		
		pTextBorder = new JPanel(new BorderLayout());
		pTextBorder.setBorder(new EmptyBorder(2, 0, 0, 0));
		pTextBorder.add(jtfHigh);
		pEntryPanel.add(pTextBorder);

		JPanel pLabelPanel = new JPanel(new GridLayout(0, 1));
		pLabelPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		
		JLabel lTmp = new JLabel(sPgsWide);
		lTmp.setBorder(new EmptyBorder(0, 0, 3, 0));
		lTmp.setFont(fDialog);
		pLabelPanel.add(lTmp);

		lTmp = new JLabel(sPgsHigh);
		lTmp.setFont(fDialog);
		pLabelPanel.add(lTmp);
		
		pPagesPanel.add(pEntryPanel, BorderLayout.WEST);
		pPagesPanel.add(pLabelPanel, BorderLayout.CENTER);
		
		pPageLayoutPanel.add(pPagesPanel, BorderLayout.CENTER);
		bTopControlsBox.add(pPageLayoutPanel);
		
		bTopControlsBox.add(Box.createGlue());
		bTopControlsBox.add(Box.createHorizontalStrut(5));
		
		pControlsPanel.add(bTopControlsBox, BorderLayout.NORTH);
		
		JPanel pPrinterInfoPanel = new JPanel(new BorderLayout());
		pPrinterInfoPanel.setBorder(
				BorderFactory.createCompoundBorder(
					BorderFactory.createEmptyBorder(5, 5, 5, 5), 
					BorderFactory.createTitledBorder(etchedBrd, sPrinter, TitledBorder.LEFT, TitledBorder.TOP, fDialog)
				)
			);
		
		Box bPrinterInfoBox = Box.createHorizontalBox();
		bPrinterInfoBox.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		lTmp = new JLabel(sPrinterDPI);
		lTmp.setFont(fDialog);
		
		// The DPI field has no document listener; its value is read only when Ok or Print is
		// pressed.
		jtfDPI.setValue(_iPrinterDPI);
		jtfDPI.setFont(fDialog);
		// Capping the maximum size at the preferred size stops the horizontal Box from stretching
		// the field.
		Dimension d = jtfDPI.getPreferredSize();
		jtfDPI.setMaximumSize(d);
		
		bPrinterInfoBox.add(Box.createHorizontalStrut(5));
		bPrinterInfoBox.add(lTmp);
		bPrinterInfoBox.add(Box.createHorizontalStrut(5));
		bPrinterInfoBox.add(jtfDPI);
		bPrinterInfoBox.add(Box.createHorizontalGlue());
		
		pPrinterInfoPanel.add(bPrinterInfoBox);
		
		Box bSecondRow = Box.createHorizontalBox();
		bSecondRow.add(pPrinterInfoPanel);
		bSecondRow.add(Box.createHorizontalStrut(5));
		
		// margin is kept in points and shown in inches (72 points per inch)
		dtfMargin.setValue(_dMargin / 72.0);
		dtfMargin.getDocument().addDocumentListener(this);
		
		JPanel pMargins = new JPanel(new BorderLayout());
		pMargins.setBorder(
				BorderFactory.createCompoundBorder(
					BorderFactory.createEmptyBorder(5, 5, 5, 5), 
					BorderFactory.createTitledBorder(etchedBrd, sMargin, TitledBorder.LEFT, TitledBorder.TOP, fDialog)
				)
			);
		
		JPanel pInnerMargin = new JPanel(new FlowLayout(FlowLayout.LEFT));
		pInnerMargin.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		lTmp = new JLabel(sMarginUnits);
		lTmp.setFont(fDialog);
		
		pInnerMargin.add(dtfMargin);
		pInnerMargin.add(lTmp);
		pMargins.add(pInnerMargin);

		bSecondRow.add(pMargins);
		pControlsPanel.add(bSecondRow, BorderLayout.CENTER);
		
		JPanel pButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		
		JButton bPageSetup = new JButton(sPgSetup);
		bPageSetup.setFont(fDialog);
		bPageSetup.setActionCommand("PgSetup");
		bPageSetup.addActionListener(this);

		JButton bCancel = new JButton(sCancel);
		bCancel.setFont(fDialog);
		bCancel.setActionCommand("Cancel");
		bCancel.addActionListener(this);
		
		// Ok is set up only when it will be shown; otherwise bOk becomes null, which windowOpened
		// checks before giving focus.
		if (bShowOk == true)
		{
			bOk.setText(sOk);
			bOk.setFont(fDialog);
			bOk.setDefaultCapable(true);
			bOk.setActionCommand("Ok");
			bOk.addActionListener(this);
		}
		else
			bOk = null;
		
		// Replaces the button made by the field initializer with one carrying the localized text.
		bPrint = new JButton(sPrint);
		bPrint.setFont(fDialog);
		if (bShowOk == false)
			bPrint.setDefaultCapable(true);
		bPrint.setActionCommand("Print");
		bPrint.addActionListener(this);
		
		pButtonPanel.add(bPageSetup);
		pButtonPanel.add(bCancel);
		if (bShowOk == true)
			pButtonPanel.add(bOk);
		pButtonPanel.add(bPrint);
		
		pControlsPanel.add(pButtonPanel, BorderLayout.SOUTH);
		
		getContentPane().add(pControlsPanel, BorderLayout.SOUTH);
	}
	
	/**
	 * Converts the margin field from inches to points and applies it only if it is positive, below
	 * half the page width and half the page height, and different from the current margin. For
	 * example, 0.5 in gives 36 pt; on a 612 x 792 pt page, 36 < 306 and 36 < 396, so the imageable
	 * area becomes (36, 36, 540, 720). A margin that fails these checks is ignored and the old one
	 * stays.
	 */
	public void redrawVisuals ()
	{
		int iTmp = jtfWide.getValue();
		int iTmp2 = jtfHigh.getValue();
		
		double margin = dtfMargin.getValue() * 72.0;
		
		boolean bRedraw = false;
		
		if (margin > 0 && 
				margin < (_pageFormat.getHeight() / 2) && 
				margin < (_pageFormat.getWidth() / 2) &&
				margin != _dMargin)
		{
			// PageFormat.getPaper returns a copy, so the edited paper must be stored back with
			// setPaper before the format sees the change.
			Paper p = _pageFormat.getPaper();
			
			_dMargin = margin;
			p.setImageableArea(_dMargin, _dMargin, p.getWidth() - _dMargin - _dMargin, p.getHeight() - _dMargin - _dMargin);
			bRedraw = true;
			
			_pageFormat.setPaper(p);

//// DEBUG STUFF ////

			System.out.printf("PageFormat: \n");
			System.out.printf("  num pages w/t  : %d x %d\n", iPgsWide, iPgsHigh);
			System.out.printf("  width height   : %f x %f\n", _pageFormat.getHeight(), _pageFormat.getWidth());
			System.out.printf("  imageable area : (%f, %f, %f, %f)\n", _pageFormat.getImageableX(), _pageFormat.getImageableY(), _pageFormat.getImageableWidth(), _pageFormat.getImageableHeight());
			System.out.printf("  orientation    : %d\n", _pageFormat.getOrientation());

			Paper paper = _pageFormat.getPaper();
			System.out.printf("Paper: \n");
			System.out.printf("  width height   : %f x %f\n", paper.getHeight(), paper.getWidth());
			System.out.printf("  imageable area : (%f, %f, %f, %f)\n", paper.getImageableX(), paper.getImageableY(), paper.getImageableWidth(), paper.getImageableHeight());

		}
		
		// Repaints only when a page count differs from the last painted value or the margin
		// changed. Counts outside 1..100 are corrected later through invokeLater, because Swing
		// does not allow a document to be changed while it is notifying its listeners.
		if (iTmp != iPgsWide || iTmp2 != iPgsHigh || bRedraw == true)
		{
			if (iTmp < 1 || iTmp > 100 || iTmp2 < 1 || iTmp2 > 100)
				SwingUtilities.invokeLater(new fixBadValues());
			
			_preview.repaint();
		}
	}
	
	/**
	 * Clamps the page counts to 1..100 and resets a DPI below 1 to 600. Each run corrects at most
	 * one page count; the document events from that correction call redrawVisuals again, which
	 * schedules another run if the other count is still out of range.
	 */
	public class fixBadValues implements Runnable
	{
		public void run ()
		{
			if (jtfWide.getValue() < 1)
				jtfWide.setValue(1);
			else if (jtfWide.getValue() > 100)
				jtfWide.setValue(100);
			else if (jtfHigh.getValue() < 1)
				jtfHigh.setValue(1);
			else if (jtfHigh.getValue() > 100)
				jtfHigh.setValue(100);
			
			if (jtfDPI.getValue() < 1)
				jtfDPI.setValue(600);
		}
	}
	
	/**
	 * Insertion runs the full check. Removal only repaints, and paintComponent reads the page
	 * counts itself, so a margin edit made only by deleting is applied at the next insertion.
	 */
	public void insertUpdate (DocumentEvent e) { redrawVisuals(); }
	public void removeUpdate (DocumentEvent e) { _preview.repaint(); }
	public void changedUpdate (DocumentEvent e) { }

	/**
	 * PgSetup, Portrait and Landscape change the page format and return with the dialog still
	 * open. Cancel, Ok and Print set iRetVal and fall through to dispose; Ok and Print also store
	 * the DPI in the static field. Because matching ignores case, the "LandScape" command matches
	 * "Landscape".
	 */
	public void actionPerformed (ActionEvent e)
	{
		if (e.getActionCommand().equalsIgnoreCase("PgSetup") == true)
		{
			PrinterJob pj = PrinterJob.getPrinterJob();
			
			// pageDialog returns the format the user accepted, or the one passed in if the user
			// cancels.
			_pageFormat = pj.pageDialog(_pageFormat);
			pj.cancel();
			
			// Brings the radio buttons into line with any orientation chosen in the page dialog.
			switch (_pageFormat.getOrientation())
			{
			case PageFormat.LANDSCAPE:
				jrbLand.setSelected(true);
				break;
			case PageFormat.PORTRAIT:
				jrbPort.setSelected(true);
				break;
			default:
				break;
			}

			getContentPane().repaint();

//// DEBUG STUFF ////

			System.out.printf("PageFormat: \n");
			System.out.printf("  num pages w/t  : %d x %d\n", iPgsWide, iPgsHigh);
			System.out.printf("  width height   : %f x %f\n", _pageFormat.getHeight(), _pageFormat.getWidth());
			System.out.printf("  imageable area : (%f, %f, %f, %f)\n", _pageFormat.getImageableX(), _pageFormat.getImageableY(), _pageFormat.getImageableWidth(), _pageFormat.getImageableHeight());
			System.out.printf("  orientation    : %d\n", _pageFormat.getOrientation());

			Paper paper = _pageFormat.getPaper();
			System.out.printf("Paper: \n");
			System.out.printf("  width height   : %f x %f\n", paper.getHeight(), paper.getWidth());
			System.out.printf("  imageable area : (%f, %f, %f, %f)\n", paper.getImageableX(), paper.getImageableY(), paper.getImageableWidth(), paper.getImageableHeight());

			return;
		}
		else if (e.getActionCommand().equalsIgnoreCase("Portrait") == true)
		{
			_pageFormat.setOrientation(PageFormat.PORTRAIT);
			repaint();
			return;
		}
		else if (e.getActionCommand().equalsIgnoreCase("Landscape") == true)
		{
			_pageFormat.setOrientation(PageFormat.LANDSCAPE);
			repaint();
			return;
		}
		else if (e.getActionCommand().equalsIgnoreCase("Cancel") == true)
			iRetVal = BTN_CANCEL;
		else if (e.getActionCommand().equalsIgnoreCase("Ok") == true)
		{
			_iPrinterDPI = jtfDPI.getValue();
			iRetVal = BTN_OK;
		}
		else if (e.getActionCommand().equalsIgnoreCase("Print") == true)
		{
			_iPrinterDPI = jtfDPI.getValue();
			iRetVal = BTN_PRINT;
		}
		
		// Reached only by Cancel, Ok, Print or an unknown command; dispose then triggers the
		// windowClosed cleanup.
		dispose();
	}
	
	/**
	 * Holds the SimpleCMapComp as a child, but draws it only from paintComponent, scaled and
	 * placed on the preview sheet.
	 */
	public class CMapPrintPreviewPane extends CoreCnt implements ImageObserver
	{
		protected SimpleCMapComp _scmc = null;
		
		public CMapPrintPreviewPane ()
		{
			// A null layout means the child's bounds come only from the setLocation and setSize
			// calls here and in paintComponent.
			setLayout(null);
			_scmc = new SimpleCMapComp(_gcm);
			_scmc.drawHeadersAndFooters(true);
			
			add(_scmc);
			_scmc.setSize(_scmc.getPreferredSize());
			_scmc.setLocation(0, 0);
		}
		
		public void cleanUp ()
		{
			_scmc.cleanUpComputedData();
			_scmc = null;
		}
		
		/**
		 * Preferred size of the preview area when pack sizes the dialog.
		 */
		public Dimension getPreferredSize () { return new Dimension(200, 200); }
		
		/**
		 * Empty overrides stop Swing's usual child painting, so the map is drawn once, explicitly,
		 * in paintComponent.
		 */
		public void paintComponents (Graphics g) { }
		protected void paintChildren (Graphics g) { }
		
		/**
		 * Builds one combined sheet: the page imageable areas are laid side by side with no gaps,
		 * and the margins appear only around the outside. It then fits that sheet into the panel,
		 * less a 10-pixel border on each side. Example: a 612 x 792 pt page with 36 pt margins, 2
		 * pages wide and 1 high, gives a 1080 x 720 imageable area and a 1152 x 792 sheet. In a
		 * 420 x 320 panel the usable area is 400 x 300, the width scale is about 0.347 and the
		 * height scale about 0.379. The smaller width scale wins, so transY = 10 + (300 - 275) / 2
		 * = 22.5.
		 */
		protected void paintComponent (Graphics g)
		{
			// A field value below 1 leaves the previous count in use.
			int iTmp = jtfWide.getValue();
			if (iTmp >= 1)
				iPgsWide = iTmp;
			
			iTmp = jtfHigh.getValue();
			if (iTmp >= 1)
				iPgsHigh = iTmp;
			
			Graphics2D g2d = (Graphics2D)g;
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			
			Dimension dPanelSize = getSize();
			Dimension dPaperSize = new Dimension((int)_pageFormat.getWidth(), (int)_pageFormat.getHeight());
			Dimension dTrueImageableSize = new Dimension((int)_pageFormat.getImageableWidth(), (int)_pageFormat.getImageableHeight());
			Dimension dImageableSize = new Dimension(dTrueImageableSize);
			
			Insets insets = new Insets(0, 0, 0, 0);
			
			insets.top = (int)_pageFormat.getImageableY();
			insets.left = (int)_pageFormat.getImageableX();
			// Bottom and right insets are the space left over, so an uneven imageable area from
			// the page dialog keeps its offsets.
			insets.bottom = (int)(_pageFormat.getHeight() - dImageableSize.height- insets.top);
			insets.right = (int)(_pageFormat.getWidth() - dImageableSize.width - insets.left);
			
			dImageableSize.width *= iPgsWide;
			dImageableSize.height *= iPgsHigh;
			dPaperSize.width = insets.left + insets.right + dImageableSize.width;
			dPaperSize.height = insets.top + insets.bottom + dImageableSize.height;
			
			dPanelSize.width -= 20;
			dPanelSize.height -= 20;
			
			double dWidthScale = (1.0 * dPanelSize.width) / (1.0 * dPaperSize.width);
			double dHeightScale = (1.0 * dPanelSize.height) / (1.0 * dPaperSize.height);
			double dScaleFactor = 1.0;
			
			double dTransX = 10.0;
			double dTransY = 10.0;
			
			// Scales by the tighter axis and centers the sheet along the other one.
			if (dWidthScale < dHeightScale)
			{
				dTransY += (dPanelSize.height - (dWidthScale * dPaperSize.height)) / 2.0;
				dScaleFactor = dWidthScale;
			}
			else
			{
				dTransX += (dPanelSize.width - (dHeightScale * dPaperSize.width)) / 2.0;
				dScaleFactor = dHeightScale;
			}
			
			g2d.translate(dTransX, dTransY);
			g2d.scale(dScaleFactor, dScaleFactor);
			
			g2d.setColor(Color.white);
			g2d.fillRect(0, 0, dPaperSize.width, dPaperSize.height);
			
			g2d.setColor(Color.black);
			g2d.drawRect(0, 0, dPaperSize.width, dPaperSize.height);
			
			// Goes back to device pixels so the map component is placed and sized in screen units
			// at the scaled imageable origin.
			g2d.scale(1.0 / dScaleFactor, 1.0 / dScaleFactor);
			g2d.translate(-dTransX, -dTransY);
			
			double dmTransX = dTransX + (_pageFormat.getImageableX() * dScaleFactor);
			double dmTransY = dTransY + (_pageFormat.getImageableY() * dScaleFactor);
			
			// Adding 0.5 before the int cast rounds to the nearest pixel.
			int imWidth = (int)((dImageableSize.width * dScaleFactor) + 0.5);
			int imHeight = (int)((dImageableSize.height * dScaleFactor) + 0.5);
			
			// Saves the current clip so it can be restored after the map is drawn inside the
			// imageable area.
			Shape clip = g2d.getClip();
			g2d.setClip((int)(dmTransX + 0.5), (int)(dmTransY + 0.5), imWidth, imHeight);
			
			g2d.translate(dmTransX, dmTransY);
			
			_scmc.setLocation((int)dmTransX, (int)dmTransY);
			_scmc.setSize(imWidth, imHeight);
			// Registers this pane so images that arrive later trigger repaints through
			// imageUpdate.
			_scmc.setImageObserver(this);
			_scmc.paint(g);
			
			g2d.translate(-dmTransX, -dmTransY);
			
			g2d.setClip(clip);
			
			// Returns to sheet coordinates to outline the whole imageable area and draw the page
			// boundaries.
			g2d.translate(dTransX, dTransY);
			g2d.scale(dScaleFactor, dScaleFactor);
			
			g2d.setColor(Color.black);
			g2d.setStroke(CoreGraphicsUtils.getStroke(1.0, 4));
			g2d.drawRect((int)_pageFormat.getImageableX(), (int)_pageFormat.getImageableY(), dImageableSize.width, dImageableSize.height);
			
			g2d.setColor(Color.black);
			g2d.setStroke(CoreGraphicsUtils.getStroke(1.0, 4));
			
			// page boundary lines, at most about 20 per direction
			GeneralPath gp = new GeneralPath();
			
			int x1 = insets.left;
			int y1 = 0;
			
			int y2 = dPaperSize.height;
			
			// Keeps the number of lines bounded. For example, with 45 pages wide the step is 2, so
			// the loop runs for pages 1, 3, ..., 43 and draws 22 lines, each 2 imageable widths
			// after the one before.
			int iStep = 1;
			if (iPgsWide > 20)
				iStep = (iPgsWide / 20);
			
			int iPage;
			
			for (iPage = 1; iPage < iPgsWide; iPage += iStep)
			{
				// Each line moves right from the left inset by whole unscaled imageable widths and
				// runs the full sheet height.
				x1 += (dTrueImageableSize.width * iStep);
				gp.moveTo(x1, y1);
				gp.lineTo(x1, y2);
			}
		
			x1 = 0;
			int x2 = dPaperSize.width;
			
			y1 = insets.top;
			
			iStep = 1;
			if (iPgsHigh > 20)
				iStep = (iPgsHigh / 20);
			
			// Same scheme for rows: lines start at the top inset and span the full sheet width,
			// margins included.
			for (iPage = 1; iPage < iPgsHigh; iPage += iStep)
			{
				y1 += (dTrueImageableSize.height * iStep);
				gp.moveTo(x1, y1);
				gp.lineTo(x2, y1);
			}
			
			g2d.draw(gp);
			
			// Undoes the scale and translation so the Graphics returns in the state it arrived in.
			g2d.scale(1.0 / dScaleFactor, 1.0 / dScaleFactor);
			g2d.translate(-dTransX, -dTransY);
		}
		
		/**
		 * Repaints and invalidates when all bits, a frame or some bits of an image arrive. It
		 * returns true, asking for more updates, only when HEIGHT, WIDTH, PROPERTIES or SOMEBITS
		 * is set; ALLBITS or FRAMEBITS on their own return false, which ends updates for that
		 * image.
		 */
		public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height)
		{
			boolean bRetVal = false;
			
			if ((infoflags & ImageObserver.ABORT) != 0)
				bRetVal |= false;
			if ((infoflags & ImageObserver.ALLBITS) != 0)
			{
				repaint();
				invalidate();
				bRetVal |= false;
			}
			if ((infoflags & ImageObserver.ERROR) != 0)
				bRetVal |= false;
			if ((infoflags & ImageObserver.FRAMEBITS) != 0)
			{
				repaint();
				invalidate();
				bRetVal |= false;
			}
			if ((infoflags & ImageObserver.HEIGHT) != 0)
				bRetVal |= true;

			if ((infoflags & ImageObserver.WIDTH) != 0)
				bRetVal |= true;
			if ((infoflags & ImageObserver.PROPERTIES) != 0)
				bRetVal |= true;
			if ((infoflags & ImageObserver.SOMEBITS) != 0)
			{
				repaint();
				invalidate();
				bRetVal |= true;
			}
			
			return bRetVal;
		}	
	}
}
