package core.util;

import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * Geometry of one screen, filled in by SysUtils.
 */
public class ScreenInfo {

    public Rectangle rBnds = new Rectangle();
    public Rectangle rUsableBnds = new Rectangle();
    public Dimension dSize = new Dimension();
    /**
     * Starts as ST_UNDETERMINED; the rectangles and size start all zero.
     */
    public int iDSType = SysUtils.ST_UNDETERMINED;
}
