package nlk.base;

import java.awt.Color;

/**
 * A style colour, which may be marked transparent (then nothing is painted with it).
 */
public class ExtColor extends Color {

	public ExtColor(Color c) {
		// Keeps the alpha of c. The other constructors make an opaque colour.
		super(c.getRGB(), true);
	}

	public ExtColor(int r, int g, int b) {
		super(r, g, b);
	}

	/**
	 * @param rgb the colour as a number, decimal or "#"/"0x" hexadecimal, as Color.decode reads it
	 */
	public ExtColor(String rgb) {
		// A string Color.decode cannot read throws NumberFormatException.
		super(Color.decode(rgb).getRGB());
	}

	public boolean isTransparent() {
		return _bTransparent;
	}

	public void setTransparent(boolean bTransparent) {
		_bTransparent = bTransparent;
	}

	private boolean _bTransparent = false;

	private static final long serialVersionUID = 3373581279214398457L;
}
