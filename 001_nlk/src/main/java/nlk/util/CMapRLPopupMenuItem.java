package nlk.util;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JMenuItem;

import nlk.base.DrawingContext;
import nlk.base.GraphicalResourceLink;
import nlk.base.ResourceLink;

/**
 * An item of the list of a resource group's links: the link's name and the icon of its type,
 * written with the link's text styles; its tool tip is the link's address (see
 * SimpleCMapComp.setResourceLinkURLs).
 */
public class CMapRLPopupMenuItem extends JMenuItem {

	public CMapRLPopupMenuItem(GraphicalResourceLink grl, DrawingContext dc) {
		// The icon is the file icon of the link's MIME type, so there is none when no module
		// registered one for that type.
		super(grl.getResourceLinkRef().getResourceName(), IconMapper.getAssociatedIcon(grl.getMIMETypeRef()));
		String prefix = "nlk.base.graphicalresourcelink.text.";
		Object name = dc.get(prefix + "font.name", grl.getStyleSheet());
		Object style = dc.get(prefix + "font.style", grl.getStyleSheet());
		Object size = dc.get(prefix + "font.size", grl.getStyleSheet());
		// The style sheet must give a String name and Integer style and size; a missing style or
		// size throws on unboxing.
		setFont(new Font((String) name, ((Integer) style).intValue(), ((Integer) size).intValue()));
		setForeground((Color) dc.get(prefix + "color", grl.getStyleSheet()));
		_rl = grl.getResourceLinkRef();
		// The tool tip stays null unless setResourceLinkURLs ran on the map first.
		setToolTipText((String) _rl.getTrans(SimpleCMapComp.URL_KEY));
	}

	public ResourceLink getResourceLinkRef() {
		return _rl;
	}

	private ResourceLink _rl;
}
