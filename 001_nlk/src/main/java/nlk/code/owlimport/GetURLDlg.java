/*
 * Asks for an ontology URL in a modal dialog prefilled with the previous value. The caller
 * constructs and shows the dialog, which blocks while it is open. Once it is hidden, the caller
 * reads wasOkayed and getUrlText. Ok and Cancel only set _okayed and hide the dialog without
 * disposing it, so the text stays readable afterwards. Enter triggers Ok because Ok is the root
 * pane's default button, and key events in the field disable Ok while the field is empty.
 */
package nlk.code.owlimport;

import core.util.SysUtils;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import nlk.util.GeneralUtils;

import us.quadenia.swing.SafeJDialog;

public class GetURLDlg extends SafeJDialog {


    private GetURLDlg _thisDlg = this;
    private JLabel _label;
    private JButton _okButton;
    private JButton _cancelButton;

    private OWLImportMod _mod;
    
    private JFrame _pframe;
    private JTextField _url;
    
    /**
     * Reset to false on construction, so closing the window without pressing Ok leaves it false.
     */
    private boolean _okayed;
    
    
    public GetURLDlg(JFrame parentFrame,OWLImportMod mod,String previousUrl) {
        super(parentFrame);
        
        _pframe = parentFrame;
        _mod=mod;
        
        initComponents(previousUrl);
    }
    
    
    private void initComponents(String url) {
    	
    	final Insets PBUTTON_TXT_INSETS = new Insets(1,12,1,12);

    	Font dialog_font = GeneralUtils.FONT_TAHOMA_11;
    	
    	_okayed=false;
       	_label = new JLabel("Ontology URL: ");
        _okButton = new JButton("Ok");
        _cancelButton = new JButton("Cancel");
        
        _okButton.setMargin(PBUTTON_TXT_INSETS);
        _cancelButton.setMargin(PBUTTON_TXT_INSETS);
       
        _label.setFont(dialog_font);
        _okButton.setFont(dialog_font);
        _cancelButton.setFont(dialog_font);

        // A null previous URL becomes empty text. Ok's enabled state is updated only by key events
        // in this field, so Ok starts enabled whatever the initial text.
        _url = new JTextField(url==null?"":url);
        _url.setFont(dialog_font);
        _url.setColumns(45);
        _url.setAutoscrolls(true);
        
        _okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	_okayed = true;
            	setVisible(false);
            }
        });

        _cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	_okayed = false;
            	setVisible(false);
            }
        });
        
        // All three key callbacks rerun the empty-text check; only keyTyped passes true as the
        // second argument.
        _url.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent k) {
				checkNullTextAndCtrlFG(k,true);
			}

			public void keyPressed(KeyEvent k) {
				checkNullTextAndCtrlFG(k,false);
			}

			public void keyReleased(KeyEvent k) {
				checkNullTextAndCtrlFG(k,false);
			}        	
        });


        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new javax.swing.BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.add(_okButton);
        // sep1's 12-pixel left border is the gap between the Ok and Cancel buttons.
        JLabel sep1=new JLabel("");
        JLabel sep2=new JLabel("");
        sep1.setBorder(new EmptyBorder(0,12,0,0));
        buttonPanel.add(sep1);
        buttonPanel.add(_cancelButton);
        buttonPanel.setBorder(new EmptyBorder(18,0,8,0));
        
        JPanel mainPanel = new JPanel();
        GridBagConstraints c = new GridBagConstraints();
        mainPanel.setLayout(new GridBagLayout());
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.BOTH; 
        // The label sits in column 0 and the field spans columns 1–3. The button row below spans
        // all four columns and is anchored to the east.
        c.gridx = 0; c.gridy = 0;
        c.gridwidth = 1;
        mainPanel.add(_label,c);
        c.gridx = 1; 
        c.gridwidth = 3;
        mainPanel.add(_url,c);
        c.gridwidth = 4;
        c.gridy = 1; c.gridx=0;
        c.anchor = GridBagConstraints.EAST;
        c.fill = GridBagConstraints.NONE; 
        mainPanel.add(buttonPanel,c);
        mainPanel.setBorder( new EmptyBorder(18,12,0,12) ); 
             
        setTitle("Web Ontology URL");
        
        setContentPane(mainPanel);
        
        setModal(true);
        setResizable(false);
        
        setLocationRelativeTo(getParent());
        getRootPane().setDefaultButton(_okButton);
        
        // The dialog is packed before it is centred, so its final size is known when it is
        // positioned.
        pack();    
        SysUtils.centerDialog(this,_pframe);

    }

    
    /**
     * Enables Ok only for non-empty text. For example, deleting the last character makes the key
     * event see "" and disable Ok.
     */
    private void checkNullTextAndCtrlFG(KeyEvent kev, boolean testCtrlFG) {
        if (_url.getText().equals("")) {
            _okButton.setEnabled(false);
            return;
        }

        _okButton.setEnabled(true);
        if (!testCtrlFG) return;
        
    }
    
    /**
     * True only if the dialog was last closed with Ok.
     */
    boolean wasOkayed() {
    	return(_okayed);
    }
    
    
    String getUrlText() {
    	return(_url.getText());
    }
    
	/**
	 * Prefixes each message with the dialog name before passing it to the module's logger.
	 */
	protected static void msg(String m) {
		OWLImportMod.msg("(GetURLDlg): " + m);		
	}

}
