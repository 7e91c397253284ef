package nlk.code.inst;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.TransformedList;
import ca.odell.glazedlists.UniqueList;
import ca.odell.glazedlists.event.ListEvent;
import ca.odell.glazedlists.event.ListEventListener;
import ca.odell.glazedlists.gui.WritableTableFormat;
import ca.odell.glazedlists.matchers.AbstractMatcherEditor;
import ca.odell.glazedlists.matchers.Matcher;
import ca.odell.glazedlists.swing.EventListModel;
import ca.odell.glazedlists.swing.EventSelectionModel;
import ca.odell.glazedlists.swing.EventTableModel;
import ca.odell.glazedlists.swing.TableComparatorChooser;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.ontology.OntDocumentManager;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.rdf.model.impl.ResourceImpl;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;

import core.base.Core;
import core.exception.EvtHandlersFailedXcp;
import core.exception.InvalidParameterXcp;
import core.util.CoreProgressDialog;
import core.util.SysUtils;

import edu.cyverix.ds.graph.AutolayoutParameters;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import nlk.base.Concept;
import nlk.base.Connection;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalEntity;
import nlk.base.LinkingPhrase;
import nlk.base.MIMEType;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapWnd;
import nlk.code.owlexport.OntologyExportMod;
import nlk.event.autolayout.AutolayoutReqEvt;
import nlk.event.cmap.CMapDeleteSelectedEntitiesEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.indexer.ShowResult;
import nlk.refactor.RefactorMod;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;

import org.mindswap.pellet.jena.OWLReasoner;

import us.quadenia.swing.TableSorter;

/**
 *
 * Manages a table view of OWL Instance data given an RDF Model.
 * What this does is take an RDFModel and use it to populate a table.
 * The columns are the properties for an rdf type and the rows are the
 * data elements of that type.  The cells may be populated with instance
 * data as needed and there is a JComboBox cell editor to manage multivalued
 * issues.
 */
public class ManageInstances implements TableModelListener {
    private JPanel mainPanel;
    private JButton addButton;
    private JButton deleteButton;
    private JTable instanceTable; //!< The table view of the data
    private EventList _evData = new BasicEventList();

    private Model _model = null; //!< The model associated with this table view.
    private String[] _columnHeadings = null; //!< The dynamically generated column labels
    private TableModel _tm = null; //!< The table model
    private Vector _data = new Vector(); //!< All of the data in the table, indexed by subject.  Rows are in this order.
    private Core _core; //!< the core
    private core.base.Module _module; //!< The module
    private CMapComponent _cmc; //!< The map created to view the data
    private String[][] _valueTypes = null;
    private Vector _newColumnHeadings = null;
    private boolean _inInitialize = true; //!< Are we initializing?
    private OWLReasoner _reasoner;
    private Vector _headings;
    private Vector _stmtData;
    private Hashtable classProperties;
    private Hashtable instanceProperties;


    /**
     * The constructor.  Builds the UI.
     *
     * @param c the core
     * @param m the module
     */
    public ManageInstances(Core c, core.base.Module m) {
        this.$$$setupUI$$$();

        _core = c;
        _module = m;
    }

    /**
     * Used to initialize the table.  Basically drives the creation of
     * of the table and the setting of event listeners.
     * 
     * @param model the rdf model with the data
     * @param rootConcept the base rdf uri used to drive rows.  
     * The algorithm finds all nodes that have the rdf type
     * rootConcept and puts them in a row.
     */
    public void initialize(Model model, String rootConcept) {
        _inInitialize = true;
        mainPanel.setSize(700, 500);
        _model = model;
        _newColumnHeadings = new Vector();
        String heading = "Instance";
        if (rootConcept != null) {
            heading = rootConcept.substring(rootConcept.indexOf("#")+1);
        } else {
            rootConcept = null;
        }
        _columnHeadings = getColumnHeadings(heading, rootConcept);
        _tm = new DefaultTableModel(_columnHeadings,50000);
        _stmtData = new Vector();

        _valueTypes = new String[50000][_columnHeadings.length];
        TableSorter ts = new TableSorter(_tm);
        instanceTable.setModel(ts);
        ts.setTableHeader(instanceTable.getTableHeader());
        for (int i = 0; i < _columnHeadings.length; i++) {
            ts.setSortingEnabled(i, true);
        }

        instanceTable.getTableHeader().setReorderingAllowed(false);
        instanceTable.getModel().addTableModelListener(this);
        getAllData(heading, rootConcept);

        instanceTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int row = 0;
                if (e.isMetaDown() && e.getClickCount()==2) {
                    // ctrl double click
                    Point point = new Point(e.getX(), e.getY());
                    row = instanceTable.rowAtPoint(point);
                    instanceTable.getSelectionModel().setSelectionInterval(row, row);
                    if (!e.isShiftDown()) {
                        clearWindow();
                    }
                    getPropsFromTable(row);
                    layoutWindow();
                }
            }
        });
        instanceTable.setDefaultEditor(JComboBox.class, new DefaultCellEditor(new JComboBox()));

        addButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                System.out.println("You selected Add");
            }
        });
        deleteButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                System.out.println("You selected Delete");

            }
        });

      _inInitialize = false;
    }

    /**
     * A list that shows the local names or literal values of its source entries.
     */

    public class AbbreviatedList extends TransformedList {
        public AbbreviatedList(EventList source) {
            super(source);
            source.addListEventListener(this);
        }
        public void listChanged(ListEvent e) {
            updates.forwardEvent(e);
        }
        public Object get(int index) {
            Object val = source.get(index);
            String returnString = "";
            if (val instanceof String) {
                String tmp = ((String)val).replace("\n", "");  // Temp fix for newline issue
                returnString = getLocalNameOrValue(tmp);
            }
            return returnString;
        }
    }

    /**
     * A table format that maps the instances to rows and their properties to columns.
     */

    public class OntologyTableFormat implements WritableTableFormat {
        String[] _cols = null;
        public OntologyTableFormat(String rootConcept) {
            String heading = "Instance";
            if (rootConcept != null) {
                heading = rootConcept.substring(rootConcept.indexOf("#")+1);
            } else {
                rootConcept = null;
            }
            _cols = new String[_headings.size()];
            for (int i=0;i<_headings.size();i++) {
                _cols[i] = (String)_headings.elementAt(i);
            }
        }

        @Override
        public int getColumnCount() {
            return _cols.length;
        }

        @Override
        public String getColumnName(int column) {
            String fullColName = _cols[column];
            return fullColName.substring(fullColName.indexOf("#")+1);
        }

        public String  getColumnFullName(int column) {
            String fullColName = _cols[column];
            return fullColName;
        }

        @Override
        public Object getColumnValue(Object baseObject, int column) {
            if (baseObject instanceof String) {
                return baseObject;
            }
            RDFNode node = (RDFNode)baseObject;

            if (column == 0) {
                return node.toString();
            }

            // Get the property and return the value if there is just one
            Property p = _model.getProperty(getColumnFullName(column)); // Replace the ?p with a prop node
            if (node.isResource()) {
                Statement valStatement = ((Resource)node).getProperty(p);
                if (valStatement != null) {
                    RDFNode val = valStatement.getObject();
                    String retString = val.toString(); //Not sure about the object - might need formatting?
                    return retString;
                }
            }
            return null;
        }

        @Override
        public boolean isEditable(Object object, int i) {
            return true;
        }




        @Override
        public Object setColumnValue(Object baseObject, Object changedObject, int col) {
            Resource node = (Resource)baseObject;
            String newNodeName = (String)changedObject;
            String colName = getColumnFullName(col);

            if (col == 0) {
                // create or link to the element to the new value in col 0
                Resource newRes = _model.createResource(newNodeName);
                return newRes;
            }

            updateTableRow(node.toString(), colName, newNodeName, null);
            // create or link to the element to the new value in other columns
            return baseObject;
        }

    }

    /**
     * Checks to see if target is fully qualifed RDF
     * @param target the string to test
     * @return true if this is a fully specificed entity
     */
    public boolean isFullySpecified(String target) {
        return target.indexOf("#") >= 0;
    }


    public boolean isLiteral(Resource r) {
        return (r.isLiteral() || isLiteral(r.toString()));   // Bit of a hack for uris
    }

    public boolean isLiteral(String r) {
        return (r.indexOf("^^")>= 0 || r.indexOf("@") >= 0);
    }

    public RDFNode updateTableRow(String rootConcept, String rel, String targetConcept, String oldTargetConcept) {
        int row = findInCol(rootConcept, 0);
        int col = findColumn(getLocalNameOrValue(rel));

        if (row >= 0 && col >= 0) {
            // Update the model with the new contents
            Resource rootRes = _model.getResource(rootConcept);  //Key off local name
            Property prop = _model.getProperty(rel);

            // What is in the model instance table for rootConcept, rel

            if (oldTargetConcept == null) {
                Statement oldStmt = rootRes.getProperty(prop);  // This needs to give all possible values
                if (oldStmt != null) {
                    RDFNode oldRes = oldStmt.getObject();
                    oldTargetConcept = oldRes.toString();
                }
            }

            // Add case:
            if (oldTargetConcept == null) {
                RDFNode newTarg;
                // A bare name is taken in the namespace of the row's individual.
                newTarg = _model.getResource(isFullySpecified(targetConcept) ? targetConcept
                        : rootConcept.substring(0, rootConcept.indexOf("#") + 1) + targetConcept);
                // A value for a datatype property is a literal typed as the property's range, or as its
                // other values where the instances hold no range.
                NodeIterator values = _model.listObjectsOfProperty(prop);
                RDFNode value = values.hasNext() ? values.nextNode() : null;
                if ((value != null && value.isLiteral()) || _model.contains(prop, RDF.type, OWL.DatatypeProperty)) {
                    Statement range = prop.getProperty(RDFS.range);
                    String type = range != null ? range.getResource().getURI() : value != null ? ((Literal)value).getDatatypeURI() : null;
                    newTarg = type == null ? _model.createLiteral(targetConcept) : _model.createTypedLiteral(targetConcept, type);
                }
                Statement newStmt = _model.createStatement(rootRes, prop, newTarg);
                _model.add(newStmt);
                return newStmt.getObject();
            } else {
                // Iterate over the instances where the rootRes has property prop and find the one with the value of oldTargetConcept
                StmtIterator si = rootRes.listProperties(prop);
                while (si.hasNext()) {
                    Statement statement = (Statement)si.next();
                    System.out.println(statement.toString());
                    if (statement.getObject().toString().equals(oldTargetConcept)) {
                        System.out.println("Hazzah!!!!!");
                        RDFNode newVal = null;
                        Object o;
                        if (statement.getObject().isLiteral()) {
                            if (getDataType(targetConcept) == null && targetConcept.indexOf("@") >= 0) {
                                o = _model.createLiteral(getLocalNameOrValue(targetConcept), targetConcept.substring(targetConcept.indexOf("@") + 1).replace("\n", ""));
                            } else {
                                o = _model.createTypedLiteral(getLocalNameOrValue(targetConcept), getDataType(targetConcept));
                            }
                        } else {
                            o = _model.createResource(targetConcept);      //This can't just be a plain string
                        }

                        Statement newStatement = statement.changeObject((RDFNode) o);

                        System.out.println("Statement is now " + newStatement.toString());
                        return (RDFNode)o;
                    }
                }
            }

        }
        return null;
    }

    public void clearWindow() {
        _cmc.selectAllGraphicalEntities(null);
        CMapDeleteSelectedEntitiesEvt cme = new CMapDeleteSelectedEntitiesEvt(_module);
        cme._cmapComp = _cmc;
        try {
            _core.postModuleEvt(cme);
        } catch (Exception xcp) {
            System.out.println( "stack trace in ManageInstances::copySelectedComponents" );
            xcp.printStackTrace();
        }
    }
    public void layoutWindow() {
        AutolayoutParameters alp = new AutolayoutParameters();
        alp._lpLayering = true;
        alp._horizHierarchy = false;
        alp._levelExpansionEnabled = false;
        alp._hierarchicalMethod = true;   // Don't like this
        alp._verbose = false;
        alp._lineShape = 1;
        alp._minSpacingX = 32;
        alp._minSpacingY = 48;
        AutolayoutReqEvt alre = new AutolayoutReqEvt(_module, _cmc, alp );
        try {
            _core.postModuleEvt( alre );
        } catch (EvtHandlersFailedXcp evtHandlersFailedXcp) {
            evtHandlersFailedXcp.printStackTrace();
        } catch (InvalidParameterXcp invalidParameterXcp) {
            invalidParameterXcp.printStackTrace();
        }
    }




    public class InstanceTable extends JTable {

        public TableCellEditor getCellEditor(int row, int column) {
            Object value = getValueAt(row, column);
            if (value instanceof JComboBox) return new MultiValueCellEditor((JComboBox) value);
            return super.getCellEditor(row, column);
        }

    }

    public class URIRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus, int row, int column) {
            if (value != null) {
                if (value instanceof String) {
                    return super.getTableCellRendererComponent(table, getLocalNameOrValue((String)value),
                            isSelected, hasFocus, row, column);
                }
            }
            return null;
        }
    }


    public void getPropsFromTable(int row) {
        InstancePropositionHelper iph = new InstancePropositionHelper(_cmc, _core);
        String type = "literal";
        if (row < instanceTable.getRowCount()) {
            String root = (String)instanceTable.getValueAt(row, 0);  // Need to update the instance comment here
            for (int i = 1; i < instanceTable.getColumnCount(); i++) {
                EventTableModel evtTableModel = (EventTableModel)instanceTable.getModel();
                String rel = ((OntologyTableFormat)evtTableModel.getTableFormat()).getColumnFullName(i);

                Object val = instanceTable.getValueAt(row, i);
                if (val != null && val != "") {
                    int rootRow = findData(root);
                    if (rootRow >= 0) {
                        if (val instanceof String) {
                            String valStr = (String)val;
                            Resource valRes = _model.getResource(valStr);
                            Node rn = valRes.asNode();
                            type = "literal";
                            if (rn.isLiteral()) {
                                type = "literal";
                            } else if (rn.isConcrete()) {
                                type = "resource";
                            } else if (rn.isBlank()) {
                                type = "anon";
                            } else if (rn.isURI()) {
                                type = "uriresource";
                            }
                            Property subclassProperty = _model.getProperty("http://www.w3.org/2000/01/rdf-schema#subClassOf");
                            if (_model.contains(valRes, subclassProperty)) {
                                type = "class";
                            };
                            // Special case for literals
                            if ((valStr.indexOf("^^") >= 0) || (valStr.indexOf("@") >= 0)) {
                                type = "literal";
                            }
                            iph.insertProposition(root, rel, valStr, type);
                        } else if (val instanceof JComboBox) {
                            JComboBox jcb = (JComboBox)val;
                            for (int v = 0; v < jcb.getItemCount(); v++) {
                                String aVal = (String)jcb.getItemAt(v);
                                iph.insertProposition(root, rel, aVal, type);
                            }
                        }
                    }
                }
            }
        }

    }

    public void getPropsFromModel(String root) {
        InstancePropositionHelper iph = new InstancePropositionHelper(_cmc, _core);
        String type = "literal";
        for (int i = 1; i < instanceTable.getColumnCount(); i++) {
                        EventTableModel evtTableModel = (EventTableModel)instanceTable.getModel();
                        String rel = ((OntologyTableFormat)evtTableModel.getTableFormat()).getColumnFullName(i);
                        Resource r = _model.getProperty(root);
                        Property p = _model.getProperty(rel);
                        Statement stmt = r.getProperty(p);
                        if (stmt != null) {
                            RDFNode obj = stmt.getObject();
                            String valStr = obj.toString();

                                Resource valRes = _model.getResource(valStr);
                                Node rn = valRes.asNode();
                                type = "literal";
                                if (rn.isLiteral()) {
                                    type = "literal";
                                } else if (rn.isConcrete()) {
                                    type = "resource";
                                } else if (rn.isBlank()) {
                                    type = "anon";
                                } else if (rn.isURI()) {
                                    type = "uriresource";
                                }
                                Property subclassProperty = _model.getProperty("http://www.w3.org/2000/01/rdf-schema#subClassOf");
                                if (_model.contains(valRes, subclassProperty)) {
                                    type = "class";
                                };
                                // Special case for literals
                                if ((valStr.indexOf("^^") >= 0) || (valStr.indexOf("@") >= 0)) {
                                    type = "literal";
                                }

                                iph.insertProposition(root, rel, valStr, type);
                        }


                }

    }

    private String guessType(int column) {
       // Picks the most common value type recorded for the column.
       Hashtable ht = new Hashtable();
       for (int r = 0; r < instanceTable.getRowCount(); r++) {
           String otherType = _valueTypes[r][column];
           if (otherType != null) {
               Integer otherCount = (Integer)ht.get(otherType);
               if (otherCount == null) {
                   ht.put(otherType, 1);
               } else {
                   ht.put(otherType, otherCount+1);
               }
           }
       }
       int maxNum = -1;
       String maxType = "literal";
       for (Enumeration e = ht.keys(); e.hasMoreElements();) {
           String key = (String)e.nextElement();
           Integer v = (Integer)ht.get(key);
           if (v > maxNum) {
               maxNum = v;
               maxType = key;
           }
       }
       System.out.println("Guessing " + maxType);
       return maxType;
   }



    public int findData(String dataName) {
        int dataLoc = _data.indexOf(dataName);
        if (dataLoc < 0) {
            _data.add(dataName);
            dataLoc = _data.indexOf(dataName);
        }
        return dataLoc;
    }

    public int findInCol(String dataName, int col) {
      for (int i = 0; i < instanceTable.getModel().getRowCount(); i++) {
            Object val = instanceTable.getValueAt(i, col);
            if (val != null) {
                if (val instanceof String) {
                    if (val.equals(dataName)) {
                        return i;
                    }
                } else if (val instanceof JComboBox) {
                    JComboBox jcb = (JComboBox)val;
                    for (int v = 0; v < jcb.getItemCount(); v++) {
                        String aVal = (String)jcb.getItemAt(v);
                        if (aVal.equals(dataName)) {
                            return i;
                        }
                    }
                }
            }
        }
        return -1;
    }
    public int findColumn(String columnName) {
        for (int i = 0; i < instanceTable.getColumnCount(); i++) {
            String colName = (String)(instanceTable.getModel().getColumnName(i));
            if (colName.equals(columnName)) {
                 return i;
            }
        }

        return -1;
    }


    public void setVisible(boolean vis) {
        mainPanel.setVisible(vis);
    }

    String[] getColumnHeadings(String firstCol, String rootClass) {
        Vector res = new Vector();
        if (rootClass == null) { rootClass = "?rc"; }
        else if (isFullySpecified(rootClass) && !rootClass.startsWith("<")) { rootClass = "<" + rootClass + ">"; }
        res.add(firstCol);
        String queryString = "PREFIX owl: <http://www.w3.org/2002/07/owl#>\n" +
                "PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n" +
                "PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#>\n" +
                "SELECT DISTINCT ?rel WHERE { " +
                "\t             ?object  rdf:type "+rootClass+" .\n" +
                "\t\t           ?object ?rel ?val " +
                "   }";
        Query query = QueryFactory.create(queryString);
        QueryExecution qexec = QueryExecutionFactory.create(query, _model);
        try {
            ResultSet results = qexec.execSelect() ;
            for ( ; results.hasNext() ; )
            {
                QuerySolution soln = results.nextSolution() ;
                RDFNode rn = soln.get("rel") ;
                String tmp = rn.toString();
                tmp = tmp.substring(tmp.indexOf("#")+1);
                res.add(tmp);
            }
        } finally { qexec.close() ; }
        if (_newColumnHeadings != null) {
            for (int i = 0; i < _newColumnHeadings.size(); i++) {
                String s = (String)_newColumnHeadings.elementAt(i);
                res.add(s);
            }
        }
        String[] finalres = new String[res.size()];
        return (String[]) res.toArray(finalres);
    }

     public void getAllData(String firstCol, String rootClass) {
        _reasoner = new OWLReasoner();
        _headings = new Vector();
        _headings.add(firstCol);

        try {
            _reasoner.load(_model);
            if (_reasoner.getKB().isConsistent()) {
                System.out.println("Ontology is Consistent");
            } else {
                System.out.println("Ontology is not Consistent");
                _reasoner.getKB().ensureConsistency();
            }
        } catch (Exception e) {
            System.out.println("Error Loading reasoner");
            System.out.println(_reasoner.getKB().getExplanation());
            Set errors = _reasoner.getKB().getExplanationSet();
            for (Iterator iterator = errors.iterator(); iterator.hasNext();) {
                Object o =  iterator.next();
                System.out.println("Error " + o.toString());
            }
        }

        if (rootClass == null) {
            CoreProgressDialog cpd = new CoreProgressDialog("Loading ontology intances", "Loading...", "", 2, false);

            Set indiv = _reasoner.getClasses();
            int numIndivs = indiv.size();
            cpd.setRange(0, numIndivs);
            cpd.setVisible(true);
            int numProcessed = 0;
            Resource ind;
            for (Iterator i = indiv.iterator(); i.hasNext();) {
                ind = (Resource)i.next();
                getData(firstCol,ind.toString());
                numProcessed++;
                cpd.updatePercentageCompleted((int)(100 * ((float)numProcessed / (float)numIndivs)));
            }
             cpd.setVisible(false);

        } else {
            getData(firstCol,rootClass);
        }
    }

    /**
     * Takes the model data and puts it into the table.
     *
     * @param firstCol the first column label
     * @param rootClass the rdf:type label to use to get data for the rows
     */

    public void getData(String firstCol, String rootClass) {
        // Find all the Instances with the rdf:type rootConcept
        Resource rClass = _model.getProperty(rootClass);
        Set individuals = null;
        try {
            individuals = _reasoner.getInstances(rClass);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        for (Iterator i = individuals.iterator(); i.hasNext();) {
            Resource ind = (Resource)i.next();
            if (!_evData.contains(ind)) {
                _evData.add(ind);
            }
            String tmp = ind.toString();
            String subject = tmp.substring(tmp.indexOf("#")+1);
            StmtIterator si = ind.listProperties();
            while (si.hasNext()) {
                com.hp.hpl.jena.rdf.model.Statement st = (com.hp.hpl.jena.rdf.model.Statement)si.nextStatement();
                Property p = (Property)st.getPredicate();
                tmp = p.toString();
                if (!_headings.contains(tmp)) {
                   _headings.add(tmp);
                }
                String rel = tmp.substring(tmp.indexOf("#")+1);
                RDFNode vNode = st.getObject();
                String clType = "literal";
                if (vNode.isLiteral()) {
                    clType = "literal";
                } else if (vNode.isResource()) {
                    clType = "resource";
                } else if (vNode.isAnon()) {
                    clType = "anon";
                } else if (vNode.isURIResource()) {
                    clType = "uriresource";
                }
                tmp = vNode.toString();  // Need to handle literals correctly
                tmp = tmp.replace("\n", "");  // Temp fix for newline issue
                String val = tmp;    //Get value and putit in the proper row
                // there appear to be some issues with repeated entires
                if (findData(subject) < 0) {
                   _data.add(subject);
                }
                int row = findData(subject);
                int col = findColumn(rel);
                if (row >= 0 && col >= 0) {
                    Object oldValues = _tm.getValueAt(row, col);
                    if (oldValues != null && (col > 0)) {
                        if (oldValues instanceof String && !oldValues.equals(val)) {
                            JComboBox jcb = new JComboBox();
                            jcb.addItem(oldValues);
                            jcb.addItem(val);
                            _tm.setValueAt(jcb,row,col);
                        } else if (oldValues instanceof JComboBox) {
                            JComboBox ov = (JComboBox)oldValues;
                            ov.addItem(val);
                            _tm.setValueAt(ov,row,col);
                        }
                    }else {
                        _tm.setValueAt(val,row,col);
                    }
                    _valueTypes[row][col] = clType; // Can we get rid of the valuetypes business?
                }
            }
        }

    }



    /**
     * Gets the local name for a uri or the literal for a literal that has a datatype URI.
     * @param tmp The input string
     */
    private String getLocalNameOrValue(String tmp) {
        tmp = tmp.replace("\n", "");
        int caretPos = tmp.indexOf("^^");
        if (caretPos < 0)
            caretPos = tmp.indexOf("@");

        String val;
        if (caretPos >= 0) {
            val = tmp.substring(0,caretPos);
        } else if (tmp.indexOf("#") >= 0) {
            val = tmp.substring(tmp.indexOf("#")+1);
        } else {
            val = tmp;
        }

        return val;
    }

    /**
     * Gets the rdf:datatype for a literal where there is one once the URI is removed
     * @param tmp The input string
     */
    private String getDataType(String tmp) {
        String val = null;
        // Search for the end of the datatype
        tmp = tmp.replace("\n", "");
        int caretPos = tmp.indexOf("^^");
        if (caretPos < 0)
            caretPos = tmp.indexOf("@");

        if (caretPos >= 0 && tmp.startsWith("^^", caretPos)) {
            val = tmp.substring(caretPos + 2);
        }

        return val;
    }

    /**
     * Returns the selected rows; currently always empty.
     */

    public Vector getSelectedRows() {
        Vector res = new Vector();

        return res;
    }
    public class OntologyTextComparator implements Comparator {
        /**
         * Compares two entries by their local names.
         *
         * @param o1 The first entry
         * @param o2 The second entry
         * @return an int <0 if o1 goes before o2, 0 if same and >0 if o1 goes after o2
         */
        public int compare(Object o1, Object o2) {
            String v1,v2;
            if (o1 instanceof String) {
                v1 = (String)o1;
            } else if (o1 instanceof Resource) {
                v1 = ((Resource)o1).getLocalName();
            } else {
                v1 = o1.toString();
            }
            if (o2 instanceof String) {
                v2 = (String)o2;
            } else if (o2 instanceof Resource) {
                v2 = ((Resource)o2).getLocalName();
            } else {
                v2 = o2.toString();
            }
            
            int v1Pos = v1.indexOf("#");
            if (v1Pos >= 0) {
                v1 = v1.substring(v1Pos+1);
            }
            int v2Pos = v2.indexOf("#");
            if (v2Pos >= 0) {
                v2 = v2.substring(v2Pos+1);
            }
            
            return v1.compareTo(v2);
    }

    }
    public CMapComponent show(ResourceInfo ri, String rootConcept) {
      return show(ri, rootConcept, "file:/c:/phenom2.owl");
    }
    
    public CMapComponent show(ResourceInfo ri, String rootConcept, boolean bSetVisible) {
        return show(ri, rootConcept, "file:/c:/phenom2.owl", bSetVisible);
    }


       public CMapComponent show(ResourceInfo ri, String rootConcept, String filename) {
           return show(ri, rootConcept, filename, true);
       }
    public CMapComponent show(ResourceInfo ri, String rootConcept, String filename, boolean bSetVisible  ) {

        OntDocumentManager odm = new OntDocumentManager();
        odm.setProcessImports(false);
        odm.setUseDeclaredPrefixes(true);
        OntModelSpec oms = new OntModelSpec(OntModelSpec.OWL_MEM);
        oms.setDocumentManager(odm);

        System.out.println("URL to show is " + filename);
        //I don't know why, but three slasshes seem to be needed here (on windows). Weird. But it doesn't work otherwise
        if (!filename.startsWith("file:///") && filename.startsWith("file://"))
            filename = filename.replace("file://", "file:///");
        System.out.println("URL to show is after mods is " + filename);
        OntModel mnoimp = ModelFactory.createOntologyModel( oms, null );    // /None, without imports
        mnoimp.read(filename,"RDF/XML-ABBREV" );

        _model = mnoimp;
        System.out.println("Done reading ontology");
        String heading = "Instance";
        if (rootConcept != null) {
            heading = rootConcept.substring(rootConcept.indexOf("#")+1);
        } else {
            rootConcept = null;
        }
        getAllData(heading, rootConcept);
        setVisible(true);
        CMapWnd comp = null;

        try {
            ShowResult shr = new ShowResult(_core, _module);  // Keep this away from draw map
            CMapComponent cm = RefactorMod.getRefactorMod().newCMap(new MIMEType("x-inst","x-storable"), null, true, false, "Instances");
            comp = (CMapWnd)cm.getContainingCoreWnd();
            _cmc = comp.getCMapComponentInFocus();
        } catch (Exception genericXcp) {
            genericXcp.printStackTrace();
        }
        try {
            if (comp != null) {
                JComponent pane = comp.getContentPane();
                if (pane != null) {
                    SortedList sortedIssues = new SortedList(_evData, new OntologyTextComparator());

                    TypeSelect ts = new TypeSelect(sortedIssues);
                    FilterList indivForTypesList = new FilterList(sortedIssues, ts);

                    JPanel panel = new JPanel();
                    panel.setLayout(new BorderLayout());
                    JScrollPane typeListScrollPane = new JScrollPane(ts.getJList());
                    JButton addButton = new JButton("Add");
                    JButton remButton = new JButton("Remove");
                    JButton expButton = new JButton("Expand");
                    JButton dsButton = new JButton("Export Data Set");
                    JButton savButton = new JButton("Save");

                    addButton.addActionListener(new AddActionListener(ts));

                    remButton.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            System.out.println("You selected Delete");
                            _evData.getReadWriteLock().writeLock().lock();
                            try {
                            // Locate the table row
                            if (instanceTable != null) {
                                int selectedRow = instanceTable.getSelectedRow();
                                String selectedElement = (String)instanceTable.getValueAt(selectedRow, 0);
                                // Locate the element and delete it
                                for (int i = 0; i < _evData.size(); i++) {
                                   ResourceImpl ri = (ResourceImpl)_evData.get(i);
                                   if (ri.getURI().equals(selectedElement)) {
                                        _evData.remove(ri);
                                   }
                                }

                            }
                            } finally {
                                _evData.getReadWriteLock().writeLock().unlock();
                            }

                        }
                    });
                    expButton.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            System.out.println("You selected Expand");
                            for (Enumeration en = _cmc.getGraphicalEntities(); en.hasMoreElements();) {
                                GraphicalEntity ge = (GraphicalEntity)en.nextElement();
                                if (ge instanceof GraphicalConcept) {
                                    GraphicalConcept gc = (GraphicalConcept)ge;
                                    Concept c = gc.getConceptRef();
                                    String fullName = (String)c.get("COMMENT_DISPLAY");
                                    if (_data.contains(c.getLabel())) {
                                        getPropsFromModel( fullName );
                                        layoutWindow();
                                    }
                                }

                            }
                        }
                    });
                    dsButton.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            Property from = _model.getProperty("http://ontologies.example/~user1/ontologies/edb#from");
                            Property to = _model.getProperty("http://ontologies.example/~user1/ontologies/edb#to");
                            Property date = _model.getProperty("http://localhost/rdf/alibaba_v41#dateOfAssociation-1017");
                            Property details = _model.getProperty("http://localhost/rdf/alibaba_v41#details-1016");
                            Property name = _model.getProperty("http://localhost/rdf/alibaba_v41#fullName-1069");

                            System.out.println("You selected ExportDataSet");
                            File savFile = getFileToSaveDataSet(_cmc);
                            if (savFile != null) {
                                try {
                                    FileWriter fw = new FileWriter(savFile);
                                    fw.write("BEGIN_HEADER\nACTOR_VARIABLES,Actor1,Actor2\nTOPIC_VARIABLES,Topic1\n" +
                                            "DATE_VARIABLE,Date\nEND_HEADER\nActor1,Actor2,Topic1,Date\n");

                                   for (Iterator dsi = indivForTypesList.listIterator(); dsi.hasNext();) {
                                        Object o = dsi.next();
                                        if (o instanceof ResourceImpl) {
                                            ResourceImpl ri = (ResourceImpl)o;
                                            // Get from and to
                                            ResourceImpl fromNode = (ResourceImpl)safeGetProperty(ri, from);
                                            ResourceImpl toNode = (ResourceImpl)safeGetProperty(ri, to);
                                            RDFNode detailNode = safeGetProperty(ri, details);
                                            RDFNode dateNode = safeGetProperty(ri, date);

                                            RDFNode fromName = safeGetProperty(fromNode, name);
                                            RDFNode  toName = safeGetProperty(toNode, name);
                                            if (fromName != null && toName != null && dateNode != null) {
                                                String fn = fromName.toString().replace(" ","_");
                                                String tn = toName.toString().replace(" ", "_");
                                                String dn;
                                                if (detailNode != null) {
                                                    dn = detailNode.toString().replace(" ","_");
                                                } else {
                                                    dn = "";
                                                }
                                                String dan = (dateNode.isLiteral() ? ((Literal)dateNode).getLexicalForm() : dateNode.toString()).replace(" ", "_");
                                                fw.write(fn + "," + tn + "," + dn + "," + dan + "T01:00:00\n");
                                                System.out.println(fn + "," + tn + "," + dn + "," + dan + "T01:00:00\n");
                                            }

                                        }
                                    }
                                    fw.close();

                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                    JOptionPane.showMessageDialog(_cmc, "Exception:\n" + e1.getMessage(), "Exception ", JOptionPane.ERROR_MESSAGE);
                                }
                            }
                        }
                    });

                    savButton.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            System.out.println("You selected Save");
                            OntologyExportMod oem = (OntologyExportMod) OntologyExportMod.getModule();    // Do the work here for the moment
                            File tempOutputFile = null;
                            try {
                                String tempFileName =
                                        CMapSettings.getCMapSettings().getWorkingDirectory() + File.separator + "O" + ri.getResourceName() + ".owl";
                                tempOutputFile = new File(tempFileName);
                                FileWriter ow = new FileWriter(tempOutputFile);
                                try {
                                    _model.write(ow);
                                } finally {
                                    ow.close();
                                }
                                String saveEvtURL = tempOutputFile.toURL().toExternalForm();
                                SaveResourceEvt sre = new SaveResourceEvt(_module,
                                        ri.getCachedServerId(),
                                        ri.getCachedProjectId(),
                                        ri,
                                        "guest", "guest",
                                        new URL( saveEvtURL ), null);
                                _core.postModuleEvt(sre);
                            } catch (FileNotFoundException e1) {
                                e1.printStackTrace();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            } catch (InvalidParameterXcp invalidParameterXcp) {
                                invalidParameterXcp.printStackTrace();
                            } catch (EvtHandlersFailedXcp evtHandlersFailedXcp) {
                                evtHandlersFailedXcp.printStackTrace();
                            }


                        }
                    });

                    JPanel topPanel = new JPanel();
                    topPanel.add(typeListScrollPane);
                    topPanel.add(addButton);
                    topPanel.add(remButton);
                    topPanel.add(expButton);
                    topPanel.add(dsButton);
                    topPanel.add(savButton);


                    panel.add(topPanel, BorderLayout.NORTH);
                    EventTableModel issuesTableModel = new EventTableModel(indivForTypesList, new OntologyTableFormat(rootConcept));


                    instanceTable = new JTable(issuesTableModel);

                    instanceTable.setDefaultRenderer(Object.class, new URIRenderer());

                    instanceTable.getModel().addTableModelListener(this);

                    sortedIssues.addListEventListener(new ListEventListener() {
                        public void listChanged(ListEvent listEvent) {


                            try {
                                _evData.getReadWriteLock().readLock().lock();
                                if (!listEvent.isReordering()) {
                                    clearWindow();
                                    listEvent.next();
                                    getPropsFromTable(listEvent.getIndex());
                                    layoutWindow();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                _evData.getReadWriteLock().readLock().unlock();
                            }
                        }
                    });
                    instanceTable.setCellSelectionEnabled(true);

                    TableComparatorChooser compChooser = new TableComparatorChooser(instanceTable, sortedIssues, true);
                    JScrollPane issuesTableScrollPane = new JScrollPane(instanceTable);
                    panel.add(issuesTableScrollPane, BorderLayout.CENTER);

                    instanceTable.addMouseListener(new MouseAdapter() {
                        public void mouseClicked(MouseEvent e) {

                            int row = 0;
                            int col = 0;
                            Point point = new Point(e.getX(), e.getY());
                            row = instanceTable.rowAtPoint(point);
                            col = instanceTable.columnAtPoint(point);
                            if (e.isMetaDown() && e.getClickCount() == 2) {
                                instanceTable.getSelectionModel().setSelectionInterval(row, row);
                                if (!e.isShiftDown()) {
                                    clearWindow();
                                }
                                getPropsFromTable(row);
                                layoutWindow();
                            }
                        }
                    });

                    instanceTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                        @Override
                        public void valueChanged(ListSelectionEvent e) {
                            Object source = e.getSource();
                            System.out.println("value changed in selection listener for row " + e.getFirstIndex());

                        }
                    });

                    comp.getSplitPane().setMinimumSize(new Dimension(75, 75));
                    comp.getBotSplitPane().setDividerSize(6);
                    comp.getBotSplitPane().setResizeWeight(0.2);
                    comp.getBotSplitPane().setDividerLocation(0.2);
                    comp.getBotSplitPane().setBottomComponent(panel);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        if (bSetVisible) {
            System.out.println("Now showing...");
            comp.setVisible(true);
        }
        _cmc.putClientProperty("mi", this);  // Save this module to access from map agent
        return _cmc;
    }

    public File getFileToSaveDataSet( Component parentComponent ){
        File myReturneFile = null;
        String suggestedFileName = null;

        SysUtils.HandlePossibleJFileChooserBug();
        JFileChooser jfc = new JFileChooser();
        jfc.setDialogTitle("Export Command Data Set");
          suggestedFileName = "dataset.csv";

        int saveOption;
        File defaultFile = null;
        if(suggestedFileName != null) {
            defaultFile = new File(suggestedFileName);
            if(defaultFile != null)
                jfc.setSelectedFile(defaultFile);
        }
        while (true){
            saveOption = jfc.showSaveDialog( parentComponent );
            if(saveOption == JFileChooser.CANCEL_OPTION)
            {
                return null;
            }
            else if(saveOption == JFileChooser.APPROVE_OPTION)
            {
                try
                {
                    myReturneFile = jfc.getSelectedFile();
                    if(myReturneFile.exists())
                    {
                        int userChoice = JOptionPane.showConfirmDialog(parentComponent, "File " + myReturneFile.getName() + " already exists. Do you want to overwrite it?", "Confirm Overwrite", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                        if(userChoice == JOptionPane.CANCEL_OPTION)
                            return null;
                        else if(userChoice != JOptionPane.OK_OPTION)
                            continue;
                    }
                    if(defaultFile != null && defaultFile.getAbsoluteFile().equals(myReturneFile.getAbsoluteFile()))
                        defaultFile.delete();
                    return myReturneFile;
                }
                catch(Exception xcp)
                {
                    System.out.println("\n\n\nXCP exporting: ");
                    xcp.printStackTrace();
                    JOptionPane.showMessageDialog(parentComponent, "Exception:\n" +
                            xcp.getMessage(),
                            "Exception ",
                            JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    private void showProperties(ResourceImpl ri) {
        for (StmtIterator si = ri.listProperties(); si.hasNext();) {
             Statement s = si.nextStatement();
             System.out.println(s);
       }
    }

    private RDFNode safeGetProperty(ResourceImpl ri, Property prop) {
        if (ri != null && prop != null) {
            Statement s = ri.getProperty(prop);
            if (s != null) {
                return s.getObject();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    // This controls the mechanics of the table update from the instance list
    public void tableChanged(TableModelEvent e) {
        Object o = e.getSource();
        if (!_inInitialize && !(o instanceof TableSorter)) {
            int row = e.getFirstRow();
            int column = e.getColumn();
            TableModel model = (TableModel) e.getSource();
            if (column >= 0 && row >= 0) {
                String columnName = model.getColumnName(column);
                Object data = model.getValueAt(row, column);
                clearWindow();
                getPropsFromTable(row);
                layoutWindow();
            }
        }
    }
    /**
     * Updates the table when an element's set of linking phrases changes
     * @param lp The affected linking phrase
     */
    public void updateTableCol(LinkingPhrase lp) {

        String label = lp.getLabel();
        if (findColumn(label) >= 0) {

            Concept rootConcept = (Concept)((Connection)lp.getIncomingConnectionRefs().nextElement()).getFirstNodeRef();
            // Get all the outgoing connections and use them to generate updates
            for (Enumeration en2 = lp.getOutgoingConnectionRefs(); en2.hasMoreElements();) {
                Connection con2 = (Connection)en2.nextElement();
                Concept targetConcept = (Concept)con2.getSecondNodeRef();
                updateTableRow((String)rootConcept.get("COMMENT_DISPLAY"), (String)lp.get("COMMENT_DISPLAY"), (String)targetConcept.get("COMMENT_DISPLAY"), (String)targetConcept.get("COMMENT_DISPLAY"));
            }

        } else {
            addColumn(label);
        }
    }

    /**
     * Adds a column for single or multi-value columns
     */
    public void addColumn( String headerLabel ){
        instanceTable.setAutoCreateColumnsFromModel(false);

        DefaultTableModel model;
        TableModel tm = instanceTable.getModel();
        if( tm instanceof TableSorter ){
            TableSorter ts = (TableSorter) instanceTable.getModel();
            model = (DefaultTableModel)ts.getTableModel();
        }else{
            model = (DefaultTableModel)tm;
        }
        TableColumn col = new TableColumn(model.getColumnCount());
        Vector values = new Vector(instanceTable.getRowCount());
        if( instanceTable.getAutoCreateColumnsFromModel() )
            throw new IllegalStateException();
        col.setHeaderValue( headerLabel );
        instanceTable.addColumn( col );

        model.addColumn( headerLabel, values );
        instanceTable.setModel( new TableSorter(model) );

        String[][] _valueTypes2 = new String[instanceTable.getRowCount()][instanceTable.getColumnCount()];
        for (int i = 0; i < _valueTypes.length; i++) {
            for (int j = 0; j<_valueTypes[0].length;j++) {
                _valueTypes2[i][j] = _valueTypes[i][j];
            }
        }
        _valueTypes = null;
        _valueTypes = _valueTypes2;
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
        mainPanel.setLayout(new GridBagLayout());
        addButton = new JButton();
        addButton.setText("Add");
        GridBagConstraints gbc;
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 10, 3, 5);
        mainPanel.add(addButton, gbc);
        final JScrollPane scrollPane1 = new JScrollPane();
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 3;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(2, 0, 0, 0);
        mainPanel.add(scrollPane1, gbc);
        instanceTable = new JTable();
        instanceTable.setAutoResizeMode(4);
        instanceTable.setShowHorizontalLines(false);
        instanceTable.putClientProperty("JTable.autoStartsEdit", Boolean.TRUE);
        scrollPane1.setViewportView(instanceTable);
        deleteButton = new JButton();
        deleteButton.setText("Delete");
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 5, 3, 5);
        mainPanel.add(deleteButton, gbc);
        final JPanel spacer1 = new JPanel();
        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 5, 3, 0);
        mainPanel.add(spacer1, gbc);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

    public class IndividualToTypeList extends TransformedList {
        public IndividualToTypeList(EventList source) {
            super(source);
            source.addListEventListener(this);
        }
        public Object get(int index) {
            ResourceImpl ri = (ResourceImpl)_evData.get(index);
            return getResourceType(ri);
        }

        public void listChanged(ListEvent listChanges) {
            updates.forwardEvent(listChanges);
        }
    }
    public class TypesForIndividualsMatcher implements Matcher {
        private Set types = new HashSet();
         public TypesForIndividualsMatcher(Collection types) {
            this.types.addAll(types);
        }
        public boolean matches(Object o) {
            if (o == null) return false;
            if (types.isEmpty()) return true;   // Match everything
            ResourceImpl ri = (ResourceImpl)o;
            String type;
            type = (String)getResourceType(ri);
            return (types.contains(type) || type.equals("Unknown"));
        }
    }

    public class TypeSelect extends AbstractMatcherEditor implements ListSelectionListener {
        EventList typeEventList;
        EventList typeSelectedList;
        JList typeJList;
        public TypeSelect(EventList source) {

            EventList typeNonUnique = new IndividualToTypeList(source);
            typeEventList = new UniqueList(typeNonUnique);
            EventListModel usersListModel = new EventListModel(typeEventList);
            typeJList = new JList(usersListModel);

            EventSelectionModel userSelectionModel = new EventSelectionModel(typeEventList);
            typeJList.setSelectionModel(userSelectionModel);
            typeSelectedList = userSelectionModel.getSelected();
            typeJList.addListSelectionListener(this);
        }
        public JList getJList() {
            return typeJList;
        }
        public void valueChanged(ListSelectionEvent e) {
            Matcher newMatcher = new TypesForIndividualsMatcher(typeSelectedList);
            fireChanged(newMatcher);
        }
    }

    public Object getResourceType(ResourceImpl ri) {
        String type;
        Property p = _model.getProperty( "http://www.w3.org/1999/02/22-rdf-syntax-ns#type" );
        if (p != null) {
            Statement stmt = ri.getProperty(p);
            if (stmt != null) {
                RDFNode val = stmt.getObject();
                type = val.toString();
                return type;
            }
        }
        return "Unknown";
    }
    private class AddActionListener implements ActionListener {
        private final TypeSelect ts;

        public AddActionListener(TypeSelect ts) {
            this.ts = ts;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            System.out.println("You selected Add");
            _evData.getReadWriteLock().writeLock().lock();
            try {

            // Add to the model and GUI
            Resource newResource = _model.createResource("new");

            Property p = _model.getProperty("http://www.w3.org/1999/02/22-rdf-syntax-ns#type");
            RDFNode typeOfInstance;
            if (!ts.typeSelectedList.isEmpty()) {
                String selected = (String)ts.typeSelectedList.get(0);   // Only do this if something is selected
                System.out.println("Selected is " + selected);
                typeOfInstance = _model.getResource(selected);
            } else {
                // Get the type from the first row
                String firstRoot = (String)instanceTable.getModel().getValueAt(0, 0);
                Resource rClass = _model.getProperty(firstRoot);

                typeOfInstance = rClass.getProperty(p).getObject();
            }
            Statement newStmt = _model.createStatement(newResource, p, typeOfInstance);
            _model.add(newStmt);
            System.out.println("New element added is " + newStmt.toString());
            //Now add to the table
            _evData.add(newResource);
            } finally {
                _evData.getReadWriteLock().writeLock().unlock();
            }
        }
    }

}
