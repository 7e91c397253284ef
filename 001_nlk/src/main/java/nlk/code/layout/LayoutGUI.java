/*
 * Handles the layout menu command for the concept map window in focus. It shows an options dialog,
 * turns the collected label-to-value pairs into LayoutSettings, runs Layout on a copy of the map
 * made by encoding and decoding it as CXL, and opens the returned CXL as a new map.
 * getMyComponents supplies the dialog's input fields to the option listener. A failure at the
 * layout or import step ends in a message box instead of a new window.
 */
package nlk.code.layout;

import att.grappa.Graph;
import att.grappa.GraphParserException;
import att.grappa.GrappaPanel;
import att.grappa.Parser;

import core.base.CoreWnd;
import core.event.MenuItemChosenEvt;
import core.util.CoreOptionPane;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Objects;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import nlk.base.ConceptMap;
import nlk.base.MIMEType;
import nlk.base.ResourceInfo;
import nlk.code.ClassViewGrappaAdapter;
import nlk.refactor.RefactorMod;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;
import nlk.xml.CXLExporter;
import nlk.xml.CXLImporter;

import org.apache.jorphan.gui.JLabeledChoice;
import org.apache.jorphan.gui.JLabeledTextField;

import us.quadenia.swing.SafeJFrame;

public class LayoutGUI {

	/**
	 * Replaced by a fresh Layout on each handleLayout call, whose settings are then replaced from
	 * the dialog results.
	 */
	Layout _layout;
	
	private void showDotFile(String filename, boolean process)
	{
		System.out.println("You press InitItem: Displaying graph");
		
		Graph graf;
	
		String af;
	
		if (filename == null )
		{
			af = (new File("tmp/rh.dot")).getAbsolutePath();
		} else {
			af = (new File(filename)).getAbsolutePath();
		}
		try {
		
			if (process) {
				Process p = Runtime.getRuntime().exec(_layout._settings.algorithm + " -o " +  af +
				" " + filename);
				p.waitFor();
			}
		
		   	Parser program = new Parser(new FileInputStream(af));
				
			try { program.parse(); }
			catch (Exception ex) {
				System.err.println("Exception: "+ex.getMessage());
				ex.printStackTrace(System.err);
				System.exit(1);
			}

			graf = program.getGraph();
			GrappaPanel gp = new GrappaPanel(graf);
			gp.addGrappaListener(new ClassViewGrappaAdapter());
			gp.setScaleToFit(false);
			graf.setEditable(true);

			System.out.println("The graph contains "
				+ graf.countOfElements(7) + " elements.");
				
			SafeJFrame jf = new SafeJFrame();
			jf.setSize(500,500);
			
			JScrollPane jsp = new JScrollPane();
			jf.getContentPane().add(jsp);
			jsp.setViewportView(gp);

			jf.setVisible(true);
			
			graf.repaint();
			
		} catch (GraphParserException gpe) {
			System.out.println("Problem with the parser");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Does nothing unless the menu container implements CMapComponentWndInterface; such a
	 * container is also cast to CoreWnd, so it must be one. Nothing is laid out either when the
	 * dialog gives no results.
	 */
	public void handleLayout(MenuItemChosenEvt evt) {
		CMapComponent cmc = null;
		CoreWnd cwnd = null;
		
		String queryString = "";
		System.out.println("event " + evt);
		System.out.println("menucontainer " + evt.menuContainer);
		
			
			
		String cxl = "";
		if(evt.menuContainer instanceof CMapComponentWndInterface) {
			_layout = new Layout();
			
			cwnd = (CoreWnd)evt.menuContainer;
					
			cmc = ((CMapComponentWndInterface)cwnd).getCMapComponentInFocus();
					
			ConceptMap cm = cmc.getGraphicalConceptMapRef().getConceptMapRef();
			
			ServiceOptions so = ServiceMod.getServiceOptions(evt.menuSpec);
			OptionDialog od = so.getOptionsDialog();
			// Packs every JLabeledChoice and JLabeledTextField found under the panel into
			// label-to-text pairs; a repeated label keeps the last value found.
			od.addListener(new OptionListener(){
			@Override
			public Object packageOptions(JPanel sp) {
				Hashtable ht = new Hashtable();
				Vector compList = getMyComponents(sp, new Class[] {JLabeledChoice.class, JLabeledTextField.class});
				for (int i=0;i<compList.size();i++) {
					// do instance of on every jlc or jlabeledtextfield
					// add to hashtable
					if (compList.elementAt(i) instanceof JLabeledChoice) {
						JLabeledChoice jlc = (JLabeledChoice)compList.elementAt(i);
						System.out.println("Choice: " + jlc.getLabel() + " " + jlc.getText());
						ht.put(jlc.getLabel(), jlc.getText());
					} else if (compList.elementAt(i) instanceof JLabeledTextField) {
						JLabeledTextField jlf = (JLabeledTextField)compList.elementAt(i);
						System.out.println("Choice: " + jlf.getLabel() + " " + jlf.getText());
						ht.put(jlf.getLabel(), jlf.getText());
					}
				}
				return ht;
			}
			});
		
			od.setTitle("Layout Options");
			od.pack();
			od.setVisible(true);
			
			// The first result is cast to a Hashtable and becomes the settings, replacing the
			// defaults set by the Layout constructor.
			Vector results = od.getResults();
			if (results != null) {
				_layout._settings = new LayoutSettings((Hashtable)results.elementAt(0));
				
				// Run the layout and time it
				long before = System.currentTimeMillis();
				// The ConceptMap overload is called, so the mode from the dialog is kept; only the
				// string overload forces mode hier. Any exception shows a message and returns
				// before the timing or the import.
				try {
					// Lays out a copy: Layout moves the nodes of the map it is given.
					cxl = _layout.layout(CXLImporter.getDecodedMap(new ByteArrayInputStream(CXLExporter.getEncodedMap(cm).getBytes())));
				} catch (Exception e) {
					System.out.println("Error running web service proxy " + e);
					e.printStackTrace();

					CoreOptionPane.showMessage("Error in Layout",
					"There was an error contacting the Autolayout Web Service",
					1);
					return;
				}
				
				long after = System.currentTimeMillis();
				
				// Wall-clock milliseconds for the layout call, used only for the log line.
				long time = after - before;
				
				System.out.println("*****Layout took " + time + " msec.");
					
				ConceptMap cm2 = null;
				
				try {
					// cxl may be Layout's error element rather than a map; requireNonNull makes a
					// null decode throw, so it reaches the catch below like any other import
					// failure.
					cm2 = Objects.requireNonNull(CXLImporter.getDecodedMap(new ByteArrayInputStream(cxl.getBytes())));
					
					ResourceInfo origInfo = cm.getResourceInfoRef();
					
					// The new map reuses the original's description, owner and MIME type, gets
					// creator AUTOLAYOUT, and has " layout" added to its name, e.g. Plants becomes
					// Plants layout.
					String name = origInfo.getResourceName() + " layout";
					String desc = origInfo.getResourceDescription();
					String owner = origInfo.getResourceOwner();
					String creator = "AUTOLAYOUT";
					
					MIMEType mimeType = origInfo.getResourceMIMETypeRef();
					
					RefactorMod.getRefactorMod().showCMC(cm2, new ResourceInfo(name, desc, owner,
							creator, mimeType));
					
				} catch (Exception e) {
					// If it doesn't import, no window is shown
					CoreOptionPane.showMessage("Error in Layout",
					"There was an error importing the map returned from autolayout",
					1);
				}
			}
		}
		
	}

	/**
	 * Depth-first walk that collects, in component order, the children that are instances of any
	 * listed class. A matching component is not searched inside, and one matching two classes is
	 * added twice. Returns null rather than an empty vector when nothing matches, including for an
	 * empty container.
	 */
	public Vector getMyComponents(Container container, Class[] classList) {
		Vector res = null;
		Component[] comps = container.getComponents();
		if (comps != null) {
			for (int i=0;i<comps.length;i++) {
				boolean found = false;
				for (int j=0;j<classList.length;j++) {
					if (classList[j].isInstance(comps[i])) {
						if (res==null) {
							res = new Vector();
						}
						res.add(comps[i]);
						found = true;
					}
				}
				// Don't search inside components that already matched
				if (!found && comps[i] instanceof Container) {
					// Nested matches are appended after those already found, keeping the overall
					// order of the component tree.
					Vector newRes = getMyComponents((Container)comps[i], classList);
					if (newRes!=null) {
						if (res==null) {
							res = newRes;
						} else {
							for (Enumeration e = newRes.elements();e.hasMoreElements();) {
								res.add(e.nextElement());
							}
						}
					}
				}
			}
		}
		return res;
	}
	
}
