package nlk.indexer;

import javax.swing.ImageIcon;

import nlk.base.MIMEType;
import nlk.exception.InvalidParameterXcp;

import us.quadenia.util.Base64Transcoders;

/**
 * A result as XML: one element per stored field, e.g.
 * &lt;sid&gt;C:..&lt;/sid&gt;&lt;pid&gt;..&lt;/pid&gt;&lt;rid&gt;..&lt;/rid&gt;&lt;title&gt;..&lt;/title&gt;&lt;score&gt;0.5&lt;/score&gt;,
 * with &amp;, &lt; and &gt; escaped in the values.
 */
public class XMLResult {

	/**
	 * The value of the first element of that name, or null.
	 */
	public static String getXML(String xml, String tag) {
		if (xml == null)
			return null;
		int start = xml.indexOf("<" + tag + ">");
		if (start < 0)
			return null;
		// Skips the opening tag: for "sid", "<sid>" is 3+2 = 5 characters.
		start += tag.length() + 2;
		int end = xml.indexOf("</" + tag + ">", start);
		if (end < 0)
			return null;
		// &amp; is undone last, so an escaped "&amp;lt;" comes back as "&lt;", not "<".
		return xml.substring(start, end).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
	}

	/**
	 * The stored fields a result keeps (ResourceSearchResult._indexData): the XML without the
	 * thumbnail.
	 */
	public static String getDefaultRSRInfo(String xml) {
		// Removes every thumbnail element; Base64 text holds no '<', so the match stops at its own
		// close tag.
		return xml.replaceAll("<thumbnail>[^<]*</thumbnail>", "");
	}

	/**
	 * The element for the value, or "" for a null value.
	 */
	public static String element(String tag, Object value) {
		if (value == null)
			return "";
		// & is escaped first, so the & of the &lt; and &gt; added next is not escaped again.
		String s = value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + tag + ">" + s + "</" + tag + ">";
	}

	/**
	 * The result the XML stands for, as RemoteQueryThread reads a server's results.
	 */
	public static ResourceSearchResult toResult(String xml) {
		MIMEType mt;
		try {
			mt = new MIMEType(getXML(xml, "mimetype"));
		} catch (InvalidParameterXcp xcp) {
			// A mimetype the MIMEType constructor rejects gives x-unknown/x-unknown instead of
			// losing the result.
			mt = new MIMEType("x-unknown", "x-unknown");
		}
		byte[] thumb = null;
		try {
			if (getXML(xml, "thumbnail") != null)
				thumb = Base64Transcoders.convertB64StringToByteArray(getXML(xml, "thumbnail"));
		} catch (Exception xcp) {
			thumb = null;
		}
		String score = getXML(xml, "score");
		ResourceSearchResult rsr = new ResourceSearchResult(getXML(xml, "title"), getXML(xml, "description"), mt,
				getXML(xml, "sid"), getXML(xml, "pid"), getXML(xml, "rid"),
				Float.valueOf(score == null ? 0f : Float.parseFloat(score)),
				thumb == null ? null : new ImageIcon(thumb), getDefaultRSRInfo(xml));
		rsr.setThumbnailBytes(thumb);
		return rsr;
	}
}
