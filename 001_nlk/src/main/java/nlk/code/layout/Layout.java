/*
 * Lays out a concept map with an external Graphviz program. It writes the map's concepts, linking
 * phrases and connections to a DOT file, runs the configured program on that file with a timeout,
 * parses node positions out of the program's output and writes them onto the map's graphical
 * nodes. The string entry point decodes CXL and forces mode hier before handing the map on, and
 * both entry points return the moved map re-encoded as CXL. Every call reuses the fixed files
 * conceptMap.dot and autoLayout.dot in the working directory, so the write, run and read steps
 * must happen in that order. The shared public settings object supplies the command, the timeout
 * and the graph attributes.
 */
package nlk.code.layout;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.DrawingContext;
import nlk.base.Entity;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.exception.InvalidParameterXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.util.ProcessRunner;
import nlk.xml.CXLExporter;
import nlk.xml.CXLImporter;

public class Layout {

	/**
	 * Read on every call by the DOT writer and the process launcher, so replacing or editing it
	 * between calls changes the next layout; LayoutGUI swaps in a new instance built from dialog
	 * choices.
	 */
	public LayoutSettings _settings;
	
	public Layout()
	{
		_settings = new LayoutSettings();
	}
	
	public Layout(LayoutSettings ls)
	{
		_settings = ls;
	}
	
	
	/**
	 * Decodes the CXL text, which getBytes converts with the platform default charset, logs the
	 * map's title and counts, then runs the ConceptMap overload.
	 */
	public String layout(String cxlmap)
	{

		System.out.println(cxlmap);
		ConceptMap cm = CXLImporter.getDecodedMap(new ByteArrayInputStream(cxlmap.getBytes()));
		System.out.println("CMap title " + cm.getResourceInfoRef().getResourceName());
		System.out.println("  concepts " + cm.getNumConcepts());
		System.out.println("   phrases " + cm.getNumLinkingPhrases());
		
		// Overwrites the mode on the shared settings object, so it sticks for later calls on this
		// instance, including direct calls to the ConceptMap overload.
		_settings.setMode("hier");
		
		
		return layout(cm);
	}
	
	/**
	 * layoutToCM moves the nodes of cm in place and returns that same map, so the map passed in is
	 * what gets encoded; a null result, which comes from the layout program not succeeding, yields
	 * the error element string instead of CXL.
	 */
	public String layout(ConceptMap cm)
	{
		ConceptMap res = layoutToCM(cm);
		if (res != null){
			return CXLExporter.getEncodedMap(cm);
		}
		
		return "<error name=\"Could not complete in time.  Try again with a longer timeout\"/>";
	}
	
	/**
	 * Returns the same map with its graphical nodes moved, or null when the external program does
	 * not succeed. If reading positions or finding an entity throws, the error is printed and the
	 * map is still returned, with only the nodes handled before the failure moved. A failure
	 * writing the DOT file is only logged inside createDotFile, so the program still runs.
	 */
	public ConceptMap layoutToCM(ConceptMap cm)
	{
		String resultCxlMap = "";
		
		createDotFile("conceptMap.dot", cm);
		
		boolean success = autolayout("conceptMap.dot", "autoLayout.dot");
		if (success){
			try {
				Hashtable ht;
				
				// Graphviz coordinates (all its programs) are flipped vertically
				ht = getDotPositions("autoLayout.dot", true);
				
				resultCxlMap = createCxlFile("autoLayout.dot");
				
				// Plug the new positions into our loaded concept map
				
				Enumeration e = ht.keys();
				while (e.hasMoreElements()) {
					String key = (String)e.nextElement();
					Point loc = (Point) ht.get(key);
					
					// Keys are the id strings createDotFile wrote for each node, so they map back
					// to entities; if building the ObjectId or the lookup throws, the catch below
					// ends the whole loop and the remaining nodes keep their old positions.
					ObjectId entityId = new ObjectId(key);
					Entity ent = cm.getEntityRef(entityId);
					Enumeration reps = ent.getGraphicalRepRefs();
					
					// Positions are set on the graphical representations of the entity
					while (reps.hasMoreElements()){
						GraphicalEntity ge = (GraphicalEntity) reps.nextElement();
						// Every graphical node of the entity gets the same point, in Graphviz's
						// units rounded to whole numbers; other representations are left unchanged
						// and only logged.
						if (ge instanceof GraphicalNode) {
							GraphicalNode gn = (GraphicalNode)ge;
							gn.setX(loc.x);
							gn.setY(loc.y);
							
						} else {
							System.out.println("Ge " + key + " is not a node.");
						}
					}
			}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (ItemNotFoundXcp itemNotFoundXcp) {
				itemNotFoundXcp.printStackTrace();
			} catch (InvalidParameterXcp invalidParameterXcp) {
				invalidParameterXcp.printStackTrace();
			}
			
			return cm;
			
		} else {
			return null;
		}
	}
	
	
	/**
	 * Builds one command line from the configured program and the two file names, e.g. with an
	 * algorithm of dot it runs 'dot -o autoLayout.dot conceptMap.dot', and returns the runner's
	 * success flag, which layoutToCM uses to decide whether to read positions.
	 */
	private boolean autolayout(String filename, String outputFile)
	{
		ProcessRunner pr = new ProcessRunner(_settings.algorithm + " -o " + outputFile +
								" " + filename, _settings.timeout);
		boolean success = pr.run();
		
		return success;
	}
	
	/**
	 * Flattens the label for a quoted DOT string: newlines and tabs become spaces, then
	 * backslashes are doubled before quotes are escaped, so the backslash added for a quote is not
	 * doubled again. Example: the label a"b\c becomes a\"b\\c.
	 */
	private String getCleanLabel(Node n)
	{
		String label = n.getLabel();
		return label.replace('\n', ' ').replace('\t', ' ').replace("\\", "\\\\").replace("\"", "\\\"");
	}
	
	
	/**
	 * Dots per inch used to turn pixel bounds into the inch sizes DOT expects; any failure, such
	 * as having no display, falls back to 96.
	 */
	public double getScreenResolution() {
		try{
			Toolkit tk = Toolkit.getDefaultToolkit();
			double res = (double) tk.getScreenResolution();
			System.out.println("Resolution is " + res);
			return res;
		} catch (Throwable t) {
			System.out.println("Error getting screen resolution");
			return (double)96;
		}
	}
	
	/**
	 * Writes a digraph with a fixed graph preamble, then one node statement per concept and per
	 * linking phrase, then one edge per connection, using node ids as DOT names so getDotPositions
	 * can map positions back. Write errors are only logged, leaving a partial or missing file for
	 * the program to read.
	 */
	private void createDotFile(String filename, ConceptMap cm)
	{
		System.out.println("Dumping a DOT file of concept map " +
							cm.getResourceInfoRef().getResourceName());
		FileWriter outStream = null;
		double resolution = getScreenResolution();
		
		try
		{
			File f = new File(filename);
			System.out.println("Output file is " + f.getAbsolutePath()
							+ " R: " + f.canRead() + " W: " + f.canWrite());
			outStream = new FileWriter(f.getAbsolutePath());
		
			// Settings values are inserted unquoted, so each must already be a valid DOT value.
			outStream.write("digraph \"Test Graph\" {\n");
			outStream.write("edge [ style = \"linewidth(1)\" ];\n");
			outStream.write("graph [\tsize = \"8.5,11\",\n");
			outStream.write("ranksep = " + _settings.ranksep +  ",\n");
			outStream.write("center = " + _settings.center +  ",\n");
			outStream.write("rankdir = " + _settings.rankdir +  ",\n");
			outStream.write("mode = " + _settings.mode +  ",\n");
			outStream.write("model = " + _settings.model +  ",\n");
			outStream.write("orientation = " + _settings.orientation +  ",\n");
			outStream.write("overlap = " + _settings.overlap +  ",\n");
			outStream.write("splines = " + _settings.splines +  ",\n");
			outStream.write("fixedsize = true ];\n");
			// In DOT, \N stands for the node's name; each node statement below gives its own label
			// anyway.
			outStream.write("node [\tlabel = \"\\N\" ];\n");
			outStream.write("node [    shape = box ];\n");
			
			DrawingContext dc = new DrawingContext();
			
			// Concepts for which hasIncomingConnections is false; each of them is passed to
			// writeNode with the root flag set.
			Vector roots = findRoots(cm);
			
			boolean isRoot = false;
			Enumeration conceptRefs = cm.getConceptRefs();
			while(conceptRefs.hasMoreElements()){
				isRoot = false;
				Concept c = (Concept)conceptRefs.nextElement();
				
				if (roots.contains(c)) isRoot = true;
				writeNode(c, dc, resolution, outStream, isRoot);
			}
			
			Enumeration phraseRefs = cm.getLinkingPhraseRefs();
			while (phraseRefs.hasMoreElements()){
				Node n = (Node)phraseRefs.nextElement();
				// Linking phrases go through the four-argument overload, which always passes
				// isRoot as false.
				writeNode(n, dc, resolution, outStream);
			}
			
			Enumeration connectionRefs = cm.getConnectionRefs();
			while(connectionRefs.hasMoreElements()){
				Connection conn = (Connection)connectionRefs.nextElement();
				Node firstNode = conn.getFirstNodeRef();
				Node secondNode = conn.getSecondNodeRef();
				
				// Connections touching an "are" phrase are written reversed
				if (firstNode instanceof Concept && secondNode instanceof LinkingPhrase
					&& secondNode.getLabel().equals("are") ||
					firstNode instanceof LinkingPhrase&& secondNode instanceof Concept
					&& firstNode.getLabel().equals("are")) {
					// Since && binds tighter than ||, this covers concept to "are" and "are" to
					// concept; both are flipped, so A -> are is written as are -> A and are -> B
					// as B -> are.
					outStream.write("\"" + secondNode.getId().toString()  +
										"\" -> \"" + firstNode.getId().toString() +
										"\" ; \n");
				} else if (firstNode instanceof LinkingPhrase && secondNode instanceof LinkingPhrase){
						// Phrase-to-phrase edges keep their direction, the same as the default
						// branch below.
						outStream.write("\"" + firstNode.getId().toString()  +
								"\" -> \"" + secondNode.getId().toString() +
								"\"  ; \n");
				} else {
					outStream.write("\"" + firstNode.getId().toString()  +
																"\" -> \"" + secondNode.getId().toString() +
																"\" ; \n");
				}
				
				
			}
		
			outStream.write("\n}");
			// Closing flushes the buffered text, so the file is complete before the layout program
			// reads it.
			outStream.close();
	
		}
		catch(IOException ioe)
		{
			System.err.println("Error writing preamble to dot file " + ioe);
		}
	}
	
	/**
	 * Collects concepts in enumeration order; linking phrases are never considered, and a map
	 * where every concept has incoming connections gives an empty vector.
	 */
	private Vector findRoots(ConceptMap cm){
		Vector roots = new Vector();
		Enumeration e = cm.getConceptRefs();
		while(e.hasMoreElements()){
			Concept c = (Concept) e.nextElement();
			if (!c.hasIncomingConnections()) roots.add(c);
		}
		return roots;
	}
	
	private void writeNode(Node n, DrawingContext dc, double resolution, FileWriter outStream)
		throws IOException
	{
		writeNode(n, dc, resolution, outStream, false);
	}
	
	/**
	 * Sizes come from the bounds of the node's graphical representations divided by the
	 * resolution. If there are several, the last one wins, and with none the width and height are
	 * written as -1. Example: a 120 by 48 pixel box at 96 dpi gives width 1.25 and height 0.5.
	 */
	private void writeNode(Node n, DrawingContext dc, double resolution, FileWriter outStream,
						boolean isRoot)
		throws IOException
	{
		double width = -1;
		double height = -1;
		
		Enumeration reps = n.getGraphicalRepRefs();
		
		while (reps.hasMoreElements()){
			GraphicalNode gn = (GraphicalNode)reps.nextElement();
			Rectangle r = gn.getBounds(dc);
			
			width = r.getWidth()/resolution;
			height = r.getHeight()/resolution;
		}
		
			outStream.write("\"" + n.getId().toString() + "\" [label=\"" +
					getCleanLabel(n) + "\", width=\"" + width + "\", height=\"" + height
					+ "\"] ; \n");
	}
	
	private void createDotFile2(String filename, ConceptMap cm){
		System.out.println("Dumping a DOT file of concept map " +
				cm.getResourceInfoRef().getResourceName());
		FileWriter outStream = null;
		
		double resolution = getScreenResolution();
		
		try
		{
			File f = new File(filename);
			System.out.println("Output file is " + f.getAbsolutePath()
					+ " R: " + f.canRead() + " W: " + f.canWrite());
			outStream = new FileWriter(f.getAbsolutePath());
		
			outStream.write("digraph \"Test Graph\" {\n");
			outStream.write("edge [ style = \"linewidth(1)\" ];\n");
			outStream.write("graph [\tsize = \"8.5,11\",\n");
			outStream.write("center = " + _settings.center +  ",\n");
			outStream.write("rankdir = " + _settings.rankdir +  ",\n");
			outStream.write("mode = " + _settings.mode +  ",\n");
			outStream.write("model = " + _settings.model +  ",\n");
			outStream.write("orientation = " + _settings.orientation +  ",\n");
			outStream.write("overlap = " + _settings.overlap +  ",\n");
			outStream.write("splines = " + _settings.splines +  ",\n");
			outStream.write("pack = " + _settings.pack + ",\n");
			outStream.write("pack = compress,\n");
			outStream.write("fixedsize = true ];\n");
			outStream.write("node [\tlabel = \"\\N\" ];\n");
			outStream.write("node [    shape = box ];\n");
			
			DrawingContext dc = new DrawingContext();
		
			Enumeration e = cm.getConceptRefs();
			while (e.hasMoreElements()){
				Concept c = (Concept)e.nextElement();
				
				double width = -1;
				double height = -1;
				
				Enumeration reps = c.getGraphicalRepRefs();
				while (reps.hasMoreElements()) {
					GraphicalConcept gc = (GraphicalConcept)reps.nextElement();
					Rectangle r = gc.getBounds(dc);
					width = r.getWidth()/resolution;
					height = r.getHeight()/resolution;
				}
				
				outStream.write("\"" + c.getId().toString() + "\" [label=\"" +
								getCleanLabel(c) + "\", width=\"" + width + "\", height=\"" + height
								+ "\"] ; \n");
				
				Enumeration co = c.getOutgoingConnectionRefs();
				while (co.hasMoreElements()) {
					Connection conceptOut = (Connection) co.nextElement();
					Node coEndPt = conceptOut.getSecondNodeRef();
					
					// We go for the rep to get the bounds
					Enumeration coEndReps = coEndPt.getGraphicalRepRefs();
					while (coEndReps.hasMoreElements()){
						GraphicalNode gc = (GraphicalNode) coEndReps.nextElement();
						Rectangle r = gc.getBounds(dc);
						width = r.getWidth()/resolution;
						height = r.getHeight()/resolution;
							
					}
					
					
					outStream.write("\"" + coEndPt.getId().toString() + "\" [label=\"" +
									getCleanLabel(coEndPt) + "\", width=\"" + width + "\", height=\"" + height
									+ "\"] ; \n");
					
					outStream.write("\"" + c.getId().toString() +
										"\" -> \"" + coEndPt.getId().toString() +
										"\" ; \n");
				
				}
				
				Enumeration ci = c.getIncomingConnectionRefs();
				while (ci.hasMoreElements()){
					Connection conceptIn = (Connection) ci.nextElement();
					Node ciStartPt = conceptIn.getFirstNodeRef();
					
					// We go for the rep to get the bounds
					Enumeration ciStartReps = ciStartPt.getGraphicalRepRefs();
					while (ciStartReps.hasMoreElements()){
						GraphicalNode gc = (GraphicalNode) ciStartReps.nextElement();
						Rectangle r = gc.getBounds(dc);
						width = r.getWidth()/resolution;
						height = r.getHeight()/resolution;
					
					}
				
					outStream.write("\"" + ciStartPt.getId().toString() + "\" [label=\"" +
									getCleanLabel(ciStartPt) + "\", width=\"" + width + "\", height=\"" + height
									+ "\"] ; \n");
					
					outStream.write("\"" + ciStartPt.getId().toString() +
								"\" -> \"" + c.getId().toString() + "\" ; \n");
					
					
				}
				
			}
				
		
			outStream.close();
	
		}
		catch(IOException ioe)
		{
			System.err.println("Error writing preamble to dot file " + ioe);
		}
	}
	
	private Hashtable getDotPositions(String dotFile) throws FileNotFoundException
	{
		return getDotPositions(dotFile, false);
	}
		
	/**
	 * Reads a laid-out DOT file and maps each node id to its pos coordinates rounded to ints.
	 * Records that start with a quote and contain label after the start are treated as nodes, and
	 * all others are skipped. A read error is printed and the positions found so far are returned.
	 * A node record without pos=" throws StringIndexOutOfBoundsException.
	 */
	private Hashtable getDotPositions(String dotFile, boolean reflectVertical)
								throws FileNotFoundException
	{
		Hashtable ht = new Hashtable();
		
		BufferedReader br = new BufferedReader(new FileReader(dotFile));
		
		String line = null;
		
		// Needed for flipping the coordinates
		int maxX = -1;
		// maxY and minY bound the y values seen, for the flip below; minY starts at
		// Integer.MAX_VALUE so the first node sets it.
		int maxY = -1;
		int minY = Integer.MAX_VALUE;
		
		try {
			line = br.readLine();
			if (line != null) {
				line = line.replace('\t', ' ');
				line = line.trim();
			}
			while (line != null) {
			
				// Handle the case where entries spread out over a couple of lines
				while(!line.endsWith(";"))
				{
					
					// Continuation lines are trimmed and appended with no separator, e.g. '"a"
					// [label=x,' then 'pos="10,20"];' give '"a" [label=x,pos="10,20"];'. At end of
					// file the endoffile; record ends this loop and is skipped as a non-node, and
					// the next read returns null to end the outer loop.
					String newLine = br.readLine();
					if (newLine != null) {
						line += newLine.replace('\t', ' ').trim();
					} else
					{
						// We're at the end of the file
						line = "endoffile;";
					}
						
				}
				
				// Now we have our record but we need to determine its type
				// ie, node, edge or other stuff
				// We only want nodes
				if (line.startsWith("\"") && line.indexOf("label") > 0)
				{
					// It starts with a quote and is a node record.
					// Lets get the id;
					
					// Get rid of the beginning quote
					String subLine = line.substring(1);
					
					// id is the text between the opening quote and the next quote, which is the
					// node name createDotFile wrote.
					int pos = subLine.indexOf("\"");
					String id = subLine.substring(0, pos);
					String rest = subLine.substring(pos + 1);
					String posStr = rest.substring(rest.indexOf("pos=\""));
					// Drops the five characters of pos=" so numStr holds x,y; e.g.
					// pos="123.5,40.2" gives x 124 and y 40 after Math.round.
					posStr = posStr.substring(5);
					String numStr = posStr.substring(0, posStr.indexOf("\""));
					
					int commaPos = numStr.indexOf(",");
					String xStr = numStr.substring(0, commaPos);
					String yStr = numStr.substring(commaPos+1);
					
					int x = (int) Math.round(Double.parseDouble(xStr));
					int y = (int) Math.round(Double.parseDouble(yStr));
					
					if (x > maxX) maxX = x;
					if (y > maxY) maxY = y;
					if (y < minY) minY = y;
					
					Point p = new Point(x,y);
					
					ht.put(id, p);
				}
			
				line = br.readLine();
				if (line != null) {
					line = line.replace('\t', ' ');
					line = line.trim();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if (reflectVertical) {
		// flip the y coords, keeping them in the range Graphviz gave (its margins included)
		Enumeration e = ht.keys();
		while (e.hasMoreElements()) {
			String id = (String)e.nextElement();
			Point p = (Point) ht.get(id);
			// Graphviz puts y upward, so each y is mirrored within the observed range: with minY
			// 18 and maxY 162, a node at 18 moves to 162, one at 162 moves to 18, and one at 90
			// stays at 90.
			p.y = maxY + minY - p.y;
			ht.put(id, p);
			}
		}
		
		return ht;
	}
	
	private String createCxlFile(String dotFile) {
		return "to be implemented";
	}

}
