package nlk.code.nssp;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.gui.WritableTableFormat;
import ca.odell.glazedlists.swing.EventTableModel;
import ca.odell.glazedlists.swing.TableComparatorChooser;

import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.Model;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import core.exception.EvtHandlersFailedXcp;
import core.exception.InvalidParameterXcp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.DrawingContext;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.code.Constants;
import nlk.code.InfiniteProgressPanel;
import nlk.code.ShowOntologyTerm;
import nlk.code.lint.LintPellet;
import nlk.code.oc.OntologyContentsManager;
import nlk.code.owlimport.NameSpaceTable;
import nlk.event.cmap.CMapDSChangedEvt;
import nlk.event.cmap.CMapModifyEntityTextEvt;
import nlk.refactor.RefactorMod;
import nlk.util.CMapComponent;

import us.quadenia.swing.SafeJFrame;

public class NameSpaceSidePanel {
    private JPanel mainPanel;
    private JTable namespaceTable;
    private JTextField newAbbrevField;
    private JTextField newURIField;
    private JButton addButton;
    private JButton removeButton;
    private JPanel topPanel;
    private JSplitPane mainSplitPane;
    private JScrollPane entitySP;
    private JPanel entityPanel;
    private JButton importToCOEMapButton;
    private JButton acceptChangesButton;
    private JLabel filterText;
    private JRadioButton flatRadioButton;
    private JRadioButton hierarchyRadioButton;
    private JTextField queryField;
    private JLabel prevResult;
    private JLabel nextResult;
    private JTree entityTree;

    private EventList _nsData;

    private CMapComponent _cmc;
    private ConceptMap _cm;
    private static final int NS_ADD = 0;
    private static final int NS_REM = 1;
    InfiniteProgressPanel _infPane;
    int _rampTime = 300;
    JPopupMenu _jpum;
    Point _jpumPoint = new Point(0, 0);
    private String _treeType = "flat";

    private OntologyContentsManager myOntologyContentsManager;
    private String _oldAbbrev = "";
    private String _oldURI = "";

    public NameSpaceSidePanel(){
        $$$setupUI$$$();
        _rampTime = 150;
        _infPane = new InfiniteProgressPanel("Loading ontology...",
                 14, 0.7f, 15, _rampTime);
        _nsData = new SortedList(new BasicEventList());
        queryField.setVisible(false);
        prevResult.setVisible(false);
        nextResult.setVisible(false);
        hierarchyRadioButton.setEnabled(false);

        addButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                String uriField = newURIField.getText();

                addNewQnameURIPair(uriField,newAbbrevField.getText() + ":"
                      + uriField);
            }
        });

        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int row = namespaceTable.getSelectedRow();
                if (row < 0) return;
                String newNs = (String) _nsData.get(row);
                System.out.println("Removing " + newNs);

                _nsData.remove(row);
                updateMapNamespaceTables(newNs,NS_REM);
            }
        });

        namespaceTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    namespaceElementContents();
                } else {
                    int selectedRow = namespaceTable.getSelectedRow();
                    String abbrev = (String) namespaceTable.getModel().getValueAt(selectedRow,0);
                    String URI = (String) namespaceTable.getModel().getValueAt(selectedRow,1);
                    newAbbrevField.setText(abbrev);
                    newURIField.setText(URI);
                    _oldAbbrev = abbrev;
                    _oldURI = URI;
                }

            }
        });

        acceptChangesButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                System.out.println("You selected accept Changes");
                String abbrev = newAbbrevField.getText();
                String URI = newURIField.getText();
                boolean abbrevChanged = false;
                boolean uriChanged = false;
                if (!abbrev.equals(_oldAbbrev)) {
                    abbrevChanged = true;
                }
                if (!URI.equals(_oldURI)) {
                    uriChanged = true;
                }

                    if (abbrevChanged && uriChanged) {
                        addNewQnameURIPair(URI,abbrev + ":" + URI);
                    } else if (abbrevChanged) {
                        changeQName(_oldAbbrev,abbrev);
                        updateNameSpaceSPTable();
                        _oldAbbrev = abbrev;
                    } else {
                        changeURL(_oldURI,URI);
                        updateNameSpaceSPTable();
                        _oldURI = URI;
                    }

            }
        });

        importToCOEMapButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                System.out.println("You selected import map");
                Thread importThread = new Thread() {
                    public void run() {
                        importNamespaceElement();
                    }
                };
                importThread.start();
            }
        });

        newURIField.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                System.out.println("You pressed return in the URI textfield");
            }
        });

        newAbbrevField.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                System.out.println("You press return in the qname textfield");
            }
        });

        flatRadioButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                _treeType = "flat";
            }
        });

        hierarchyRadioButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                _treeType = "hierarchy";
            }
        });

        queryField.addKeyListener(new KeyAdapter(){
            public void keyTyped(KeyEvent e) {
                super.keyTyped(e);
                if (e.getKeyChar() == '\n') {
                    queryOntologyComponent(queryField.getText());
                }
            }
        });

        nextResult.addMouseListener(new MouseAdapter(){
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                System.out.println("Get the next Result");
            }
        });

        prevResult.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                System.out.println("Get the previous Result");
            }
        });
    }

    public void queryOntologyComponent(String query) {
     System.out.println("Querying with " + query);
    }


    public void addNewQnameURIPair(String newNs,String uriField) {
        if (uriField.indexOf("#") < 0) {
            uriField = uriField + "#";
        }
        System.out.println("Adding " + newNs);
        if (!_nsData.contains(uriField)) {
            _nsData.add(uriField);
            updateMapNamespaceTables(uriField,NS_ADD);
        }
    }

    private void importNamespaceElement() {
        int[] selectedRows = namespaceTable.getSelectedRows();
        for (int i = 0; i < selectedRows.length; i++) {
            String url = (String) namespaceTable.getValueAt(selectedRows[i], 1);
            System.out.println("Show the ontology for " + url);
            ShowOntologyTerm sot = new ShowOntologyTerm(RefactorMod.getRefactorMod()._core,RefactorMod.getRefactorMod());
            sot.showURI(url);
        }
    }

    public void namespaceElementContents() {
        if (_cmc != null) {
            _cmc.getContainingCoreWnd().getGlassPane();
            _cmc.getContainingCoreWnd().setGlassPane(_infPane);
            _infPane.start();
        }
        Thread t = new Thread(){
            public void run() {
                try {
                    Set URIs = new HashSet();
                    String abbrev = "";
                    String URI = "";
                    int[] selectedRows = namespaceTable.getSelectedRows();
                    for (int i = 0; i < selectedRows.length; i++) {
                        abbrev = (String) namespaceTable.getModel().getValueAt(selectedRows[i],0);
                        URI = (String) namespaceTable.getModel().getValueAt(selectedRows[i],1);
                        final String a = abbrev, u = URI;
                        SwingUtilities.invokeAndWait(() -> {
                            newAbbrevField.setText(a);
                            newURIField.setText(u);
                            entityPanel.removeAll();
                        });
                        URIs.add(URI);
                    }

                    if (selectedRows.length > 1) {
                        abbrev = "Selected Ontologies";
                    }

                   JComponent jcomp = myOntologyContentsManager.getOntologyContents("jtree",abbrev,_treeType,URIs);
                   SwingUtilities.invokeAndWait(() -> {
                       jcomp.setVisible(true);
                       JScrollPane pane = new JScrollPane(jcomp);
                       pane.setVisible(true);
                       entityPanel.add(pane,BorderLayout.CENTER);
                       entityPanel.revalidate();
                       mainPanel.repaint();
                   });
                } catch (Exception ex) {
                    System.out.println("Exception getting ontology contents " + ex);
                    ex.printStackTrace();
                }
                if (_cmc != null)   {
                    try {
                        Thread.sleep(_rampTime + 50);
                    }catch(InterruptedException e1){
                        e1.printStackTrace();
                    }
                    _infPane.stop();
                }

            }
        };

        t.start();
    }

    private void updateMapNamespaceTables(String newNs,int type) {
        NameSpaceTable nst = NameSpaceTable.getMappingsFromCmap(_cm);
        String qn = newNs.substring(0, newNs.indexOf(":"));
        String url = newNs.substring(newNs.indexOf(":") + 1);
        if (type == NS_ADD) {
            nst.addMapping(qn, url);
            NameSpaceTable.addMappingsToCmap(nst, _cm);
            myOntologyContentsManager.addNamespaceToSemanticSpace(url);
        } else {
            String defaultUrl = nst.getMapping("");
            changeQName(qn,"");
            // without a default namespace, the removed one stays as the default
            if (defaultUrl != null)
                changeURL(url,defaultUrl);
        }
        setCmapModified();
    }

    private void setCmapModified() {
        try {
            CMapDSChangedEvt cmapDSChangedEvt = new CMapDSChangedEvt();
            cmapDSChangedEvt._cmapComp = _cmc;
            cmapDSChangedEvt._ge = null;
            RefactorMod.getRefactorMod()._core.postModuleEvt(cmapDSChangedEvt);
        } catch (EvtHandlersFailedXcp evtHandlersFailedXcp) {
            evtHandlersFailedXcp.printStackTrace();
        } catch (InvalidParameterXcp invalidParameterXcp) {
            invalidParameterXcp.printStackTrace();
        }
    }

    public NameSpaceSidePanel(CMapComponent cmc) {
        this();
        _cmc = cmc;
        _cm = _cmc.getGraphicalConceptMapRef().getConceptMapRef();
        updateNameSpaceSPTable();
        setSplitPane(0.75);
    }

    private void clearData() {
        _nsData.clear();
    }


    public void updateNameSpaceSPTable() {
        clearData();
        NameSpaceTable nst = NameSpaceTable.getMappingsFromCmap(_cm);
        Enumeration e = nst.getKeys();
        while (e.hasMoreElements()) {
            String abbrev = (String) e.nextElement();
            String url = nst.getMapping(abbrev);
            if (url != null) {
                addData(abbrev + ":" + url);
            } else {
                System.out.println("URL for key " + abbrev  + " is null ");
            }
        }
    }

    public JPanel getMainPanel() {
        return mainPanel;
    }

    public void addData(String ns) {
        _nsData.add(ns);
    }

    public void setSplitPane(int pos) {
        mainSplitPane.setDividerLocation(pos);
    }

    public void setSplitPane(double pos) {
        mainSplitPane.setDividerLocation(pos);
    }

    public void init() {
        EventTableModel issuesTableModel = new EventTableModel(_nsData,new NamespaceTableFormat());
        namespaceTable.setModel(issuesTableModel);
        namespaceTable.getColumnModel().getColumn(0).setPreferredWidth(100);
        TableComparatorChooser tableSorter = new TableComparatorChooser(namespaceTable,(SortedList) _nsData,true);
        myOntologyContentsManager = new OntologyContentsManager(new HashSet<String>(_nsData));
    }


    /**
     * @oldQn has to be the shortened version, i.e. "" or "ns1" or ns2"...
     * @newQn has to be the shortened version, i.e. "" or "ns1" or ns2"...
     */
    public void changeQName(String oldQn,String newQn) {
        Enumeration e = _cm.getConceptRefs();
        while (e.hasMoreElements()) {
            Concept c = (Concept) e.nextElement();
            updateNodeQname(c,oldQn,newQn);
        }

        Enumeration e1 = _cm.getLinkingPhraseRefs();
        while (e1.hasMoreElements()) {
            LinkingPhrase l = (LinkingPhrase) e1.nextElement();
            updateNodeQname(l,oldQn,newQn);
        }

        NameSpaceTable nst = NameSpaceTable.getMappingsFromCmap(_cm);
        String oldUrl = nst.getMapping(oldQn);
        nst.removeMapping(oldQn);
        nst.addMapping(newQn,oldUrl);
        NameSpaceTable.addMappingsToCmap(nst,_cm);
        setCmapModified();
        _cmc.repaint();

    }

    private void updateNodeQname(Node c,String oldQn, String newQn) {
        String label = c.getLabel();
        for (int i = 0; i < Constants.SIMPLE_PROPERTIES.length; i++) {
            if (label.startsWith(Constants.SIMPLE_PROPERTIES[i])) {
                return;
            }
        }
        if (label.startsWith(oldQn + ":") || (oldQn.equals("") && label.indexOf(":") < 0)) {
            if (oldQn.equals("")) {
                newQn = newQn + ":";
            }

            String newLabel = label.replaceFirst(oldQn,newQn);
            System.out.println("Changing " + label + " to " + newLabel);
            if (newLabel.startsWith(":")) {
                newLabel = newLabel.substring(1);
            }
            setLabel(c,newLabel);
            GraphicalNode gn = (GraphicalNode) c.getGraphicalRepRefs().nextElement();
            gn.computeGraphicalData(new DrawingContext());
        }

    }

    private void setLabel(Node n, String label) {
        n.setLabel(label);
        GraphicalNode gn = (GraphicalNode) n.getGraphicalRepRefs().nextElement();
            CMapModifyEntityTextEvt cmee = new CMapModifyEntityTextEvt(RefactorMod.getRefactorMod());
            cmee._cmapComp = _cmc;
            cmee._ge = gn;
            cmee._text = label;
            try {
                RefactorMod.getRefactorMod()._core.postModuleEvt(cmee);
            } catch (EvtHandlersFailedXcp evtHandlersFailedXcp) {
                evtHandlersFailedXcp.printStackTrace();
            } catch (InvalidParameterXcp invalidParameterXcp) {
                invalidParameterXcp.printStackTrace();
            }
    }

    private void updateNodeUrl(Node c,String oldUrl, String newUrl) {
        String info = (String) c.get("COMMENT_DISPLAY");
        if (info != null && !info.equals("")) {
            if (info.startsWith(oldUrl)) {
                String newInfo = info.replaceFirst(oldUrl,newUrl);
                System.out.println("Changing " + info + " to " + newInfo);
                c.put("COMMENT_DISPLAY",newInfo);
            } else if (info.startsWith("null")) {
                String newInfo = info.replaceFirst("null",newUrl);
                System.out.println("Changing " + info + " to " + newInfo);
                c.put("COMMENT_DISPLAY",newInfo);
            } else {
                System.out.println("Can't change this URL |" + info + "| from " + oldUrl + " to " + newUrl);
            }
        } else {
            NameSpaceTable nst = NameSpaceTable.getMappingsFromCmap(_cm);
            String qn;
            String name;
            int index = c.getLabel().indexOf(":");
            if (index < 0) {
                qn = "";
                name = c.getLabel();
            } else {
                qn = c.getLabel().substring(0,index);
                name = c.getLabel().substring(index + 1);
            }
            String url = nst.getMapping(qn);
            c.put("COMMENT_DISPLAY",url + name);
        }
    }

    public String withoutQname(String uri) {
        int i = uri.indexOf(":");
        if (i < 0) {
            return uri;
        } else {
            return uri.substring(i + 1);
        }
    }

    public void changeURL(String oldUrl,String newUrl) {
        Enumeration e = _cm.getConceptRefs();
        while (e.hasMoreElements()) {
            Concept c = (Concept) e.nextElement();
            updateNodeUrl(c,oldUrl,newUrl);
        }

        Enumeration e1 = _cm.getLinkingPhraseRefs();
        while (e1.hasMoreElements()) {
            LinkingPhrase l = (LinkingPhrase) e1.nextElement();
            updateNodeUrl(l,oldUrl,newUrl);
        }
        NameSpaceTable nst = NameSpaceTable.getMappingsFromCmap(_cm);
        String oldQn = nst.getPrefix(oldUrl);
        if (oldQn != null) {
            nst.removeMapping(oldQn);
            nst.addMapping(oldQn,newUrl);
        }
        NameSpaceTable.addMappingsToCmap(nst, _cm);
        setCmapModified();
        _cmc.repaint();
    }


    public Model getModel() {
        return myOntologyContentsManager.getOntologyContents();
    }

    public OntologyContentsManager getOntologyContentsManager(){
        return myOntologyContentsManager;
    }

    public static void main(String[] args) {
        SafeJFrame jf = new SafeJFrame();
        jf.setSize(600,800);
        NameSpaceSidePanel nssp = new NameSpaceSidePanel();
        nssp.setSplitPane((int) (0.75 * jf.getHeight()));
        nssp.addData("ns1:http://www.cmaps.example/xml/cmap.dtd");
        nssp.addData("ns2:http://golf.example/xml/golf.owl");
        nssp.init();
        jf.getContentPane().add(nssp.mainPanel);
        jf.setVisible(true);
    }

    public Set getSuperClasses(String uri) {
        OntModel m = (OntModel) myOntologyContentsManager.getOntologyContents();
        OntClass oc = m.getOntClass(uri);
        LintPellet lp = myOntologyContentsManager.getLintPellet();
        if (lp != null && oc != null) {
            return lp.getSuperClasses(oc);
        } else {
            return null;
        }
    }

    public Set getSubClasses(String uri) {
        OntModel m = (OntModel) myOntologyContentsManager.getOntologyContents();
        OntClass oc = m.getOntClass(uri);
        LintPellet lp = myOntologyContentsManager.getLintPellet();
        if (lp != null && oc != null) {
            return lp.getSubClasses(oc);
        } else {
            return null;
        }
    }

    public Set getInstances(String uri) {
        OntModel m = (OntModel) myOntologyContentsManager.getOntologyContents();
        OntClass oc = m.getOntClass(uri);
        LintPellet lp = myOntologyContentsManager.getLintPellet();
        if (lp != null && oc != null) {
            return lp.getInstances(oc);
        } else {
            return null;
        }
    }

    public Set getDomains(String uri) {
        OntModel m = (OntModel) myOntologyContentsManager.getOntologyContents();
        OntClass oc = m.getOntClass(uri);
        LintPellet lp = myOntologyContentsManager.getLintPellet();
        if (lp != null && oc != null) {
            return lp.getProperties(oc);
        } else {
            return null;
        }
    }

    public Set getRanges(String uri) {
        OntModel m = (OntModel) myOntologyContentsManager.getOntologyContents();
        OntClass oc = m.getOntClass(uri);
        LintPellet lp = myOntologyContentsManager.getLintPellet();
        if (lp != null && oc != null) {
            return lp.getRangeProperties(oc);
        } else {
            return null;
        }
    }
    public class NamespaceTableFormat implements WritableTableFormat {
        String[] _cols = null;

        public NamespaceTableFormat() {
        }


        public int getColumnCount() {
            return 2;
        }

        public String getColumnName(int column) {
            switch(column) {
                case 0: return "QName";
                case 1: return "URL";
                default: return "";
            }
        }

        public Object getColumnValue(Object baseObject, int column) {
            String ns = (String) baseObject;
            String qn = ns.substring(0, ns.indexOf(":"));
            String url = ns.substring(ns.indexOf(":") + 1);
            if (column == 0) {
                return qn;
            } else {
                return url;
            }
        }

        public boolean isEditable(Object o, int i) {
            return false;
        }

        public Object setColumnValue(Object baseObject, Object changedObject, int col) {
            String fullSpec = (String) baseObject;
            String oldQn = fullSpec.substring(0, fullSpec.indexOf(":"));
            String oldUrl = fullSpec.substring(fullSpec.indexOf(":") + 1);
            String abbrevURLChange = (String) changedObject;
            setCmapModified();
            if (col == 0) {
                changeQName(oldQn,abbrevURLChange);
                return abbrevURLChange + ":" + oldUrl;
            } else {
                changeURL(oldUrl,abbrevURLChange);
                return oldQn + ":" + abbrevURLChange;
            }
        }
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        mainPanel = new JPanel();
        mainPanel.setLayout(new GridLayoutManager(1, 1, new Insets(10, 10, 10, 10), -1, -1));
        mainSplitPane = new JSplitPane();
        mainSplitPane.setDividerLocation(275);
        mainSplitPane.setDividerSize(6);
        mainSplitPane.setOrientation(0);
        mainSplitPane.setResizeWeight(0.75);
        mainPanel.add(mainSplitPane, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, new Dimension(200, 200), null, 0, false));
        topPanel = new JPanel();
        topPanel.setLayout(new GridLayoutManager(4, 2, new Insets(0, 0, 0, 0), -1, -1));
        mainSplitPane.setLeftComponent(topPanel);
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 1, new Insets(5, 5, 5, 5), -1, -1, true, false));
        topPanel.add(panel1, new GridConstraints(1, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:grow", "center:d:grow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        panel1.add(panel2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        final JLabel label1 = new JLabel();
        label1.setText("QName:");
        CellConstraints cc = new CellConstraints();
        panel2.add(label1, cc.xy(1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));
        newAbbrevField = new JTextField();
        panel2.add(newAbbrevField, cc.xy(3, 1, CellConstraints.FILL, CellConstraints.DEFAULT));
        final JLabel label2 = new JLabel();
        label2.setText("Full URI:");
        panel2.add(label2, cc.xy(1, 3, CellConstraints.RIGHT, CellConstraints.DEFAULT));
        newURIField = new JTextField();
        panel2.add(newURIField, cc.xy(3, 3, CellConstraints.FILL, CellConstraints.DEFAULT));
        final JScrollPane scrollPane1 = new JScrollPane();
        topPanel.add(scrollPane1, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        namespaceTable = new JTable();
        scrollPane1.setViewportView(namespaceTable);
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new FormLayout("fill:d:grow,left:4dlu:noGrow,fill:d:grow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:grow", "center:d:noGrow"));
        topPanel.add(panel3, new GridConstraints(3, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        importToCOEMapButton = new JButton();
        importToCOEMapButton.setText("Import to COE Map");
        panel3.add(importToCOEMapButton, cc.xy(1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT));
        final Spacer spacer1 = new Spacer();
        panel3.add(spacer1, cc.xy(3, 1, CellConstraints.FILL, CellConstraints.DEFAULT));
        flatRadioButton = new JRadioButton();
        flatRadioButton.setSelected(true);
        flatRadioButton.setText("Flat");
        panel3.add(flatRadioButton, cc.xy(5, 1));
        hierarchyRadioButton = new JRadioButton();
        hierarchyRadioButton.setSelected(false);
        hierarchyRadioButton.setText("Hierarchy");
        panel3.add(hierarchyRadioButton, cc.xy(7, 1));
        final JPanel panel4 = new JPanel();
        panel4.setLayout(new FormLayout("fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:grow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:grow"));
        topPanel.add(panel4, new GridConstraints(2, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        removeButton = new JButton();
        removeButton.setText("Remove");
        panel4.add(removeButton, cc.xy(5, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));
        addButton = new JButton();
        addButton.setText("Add");
        panel4.add(addButton, cc.xy(7, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));
        acceptChangesButton = new JButton();
        acceptChangesButton.setText("Accept Changes");
        panel4.add(acceptChangesButton, cc.xy(1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));
        final Spacer spacer2 = new Spacer();
        panel4.add(spacer2, cc.xy(3, 1, CellConstraints.FILL, CellConstraints.DEFAULT));
        final JPanel panel5 = new JPanel();
        panel5.setLayout(new GridLayoutManager(2, 1, new Insets(5, 5, 5, 5), -1, -1));
        mainSplitPane.setRightComponent(panel5);
        final JPanel panel6 = new JPanel();
        panel6.setLayout(new GridLayoutManager(1, 4, new Insets(0, 0, 0, 0), -1, -1));
        panel5.add(panel6, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, 0, null, null, null, 0, false));
        filterText = new JLabel();
        filterText.setText("Entities in selected ontology");
        panel6.add(filterText, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        queryField = new JTextField();
        panel6.add(queryField, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null, 0, false));
        nextResult = new JLabel();
        nextResult.setText("+");
        panel6.add(nextResult, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        prevResult = new JLabel();
        prevResult.setText("-");
        panel6.add(prevResult, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        entityPanel = new JPanel();
        entityPanel.setLayout(new BorderLayout(0, 0));
        panel5.add(entityPanel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        entitySP = new JScrollPane();
        entityPanel.add(entitySP, BorderLayout.CENTER);
        final ButtonGroup buttonGroup;
        buttonGroup = new ButtonGroup();
        buttonGroup.add(flatRadioButton);
        buttonGroup.add(hierarchyRadioButton);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }
}
