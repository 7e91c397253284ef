package nlk.base;

import java.awt.Toolkit;

import javax.swing.ImageIcon;

/**
 * An image stored in a style sheet, e.g. a background bitmap. Built from the bytes of an image
 * file; null bytes give an icon without an image.
 */
public class ExtImageIcon extends ImageIcon {

	public ExtImageIcon(byte[] imageData) {
		// With null bytes getImage stays null, so the icon has no image to draw.
		if (imageData != null)
			setImage(Toolkit.getDefaultToolkit().createImage(imageData));
	}

	private static final long serialVersionUID = -1875660474411931626L;
}
