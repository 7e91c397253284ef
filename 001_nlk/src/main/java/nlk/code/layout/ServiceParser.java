package nlk.code.layout;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.digester.Digester;
import org.xml.sax.SAXException;

/**
 * This parser for the Layout options configuration file. See LayoutOptions.xml for details.
 * 
 */
public class ServiceParser {
	private void addRules(Digester d) {
		// DTD validation is off, so no DTD has to be reachable when parsing.
		d.setValidating(false);
		// Do not resolve external entities
		try {
			// Turning off external entities stops the parser from reading outside files or URLs
			// that the document refers to; a parser lacking these features throws, and the catch
			// keeps going without them.
			d.setFeature("http://xml.org/sax/features/external-general-entities", false);
			d.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
		}
		// Rule patterns and methods
		String opts = "cmapservice";
		String addMeth = "addMenu";
		d.addObjectCreate(opts, CmapService.class);
		d.addSetProperties(opts);

		opts = "cmapservice/menu";
		d.addObjectCreate(opts, Menu.class);
		d.addSetProperties(opts);
		// When a menu element closes, it is passed to the parent CmapService's addMenu.
		d.addSetNext(opts, addMeth);
		
		opts = "cmapservice/option";
		d.addObjectCreate(opts, Option.class);
		d.addSetProperties(opts);

		opts = "cmapservice/option/value";
		addMeth = "addValue";
		d.addObjectCreate(opts, Value.class);
		d.addSetProperties(opts);
		// Each value element is added to its enclosing Option through addValue.
		d.addSetNext(opts, addMeth);

		addMeth="addOption";
		// Added after the value rules, so on closing an option element its values are attached
		// before addOption runs; the other rules are all registered on the same path.
		d.addSetNext("cmapservice/option", addMeth);		

	}

	/**
	 * Parses a document
	 * 
	 * @param file
	 *                full path and name of the XML doc
	 */
	public CmapService parse(String file) throws IOException, SAXException {
		// A new Digester per call, because a Digester instance holds parse state.
		Digester d = new Digester();
		addRules(d);
		CmapService o = (CmapService) d.parse(new java.io.File(file));
		System.out.println("Done.");
		return o;
	}

	/**
	 * Parses a document from an input stream
	 * 
	 * @param fis
	 *                The input stream
	 */
	public CmapService parse(InputStream fis) throws IOException, SAXException {
		Digester d = new Digester();
		addRules(d);
		CmapService o = (CmapService) d.parse(fis);
		System.out.println("Done.");
		return o;
	}

	/**
	 * Quick manual check that parses LayoutOptions.xml from the working directory; errors are
	 * silently ignored.
	 */
	static public void main(String[] args) {
		ServiceParser sp = new ServiceParser();
		try {
			sp.parse("LayoutOptions.xml");
		} catch (Exception e) {
		}
		System.out.println("Done.");
	}
}
