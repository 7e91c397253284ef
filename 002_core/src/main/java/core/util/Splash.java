package core.util;

import java.awt.Rectangle;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import us.quadenia.swing.SafeJWindow;

/**
 * Undecorated window, centred on the screen, that shows the start-up image until goAway.
 */
public class Splash extends SafeJWindow {

    private volatile boolean _imageLoaded = false;

    public Splash(URL url) {
        // ImageIcon waits for the image; a failed load also counts as done.
        ImageIcon icon = new ImageIcon(url);
        getContentPane().add(new JLabel(icon));
        pack();
        Rectangle b = SysUtils.getDefaultScreenUsableBounds();
        // Centred in the usable bounds: a usable width of 1000 and an image 400 wide give x = b.x
        // + 300.
        setLocation(b.x + (b.width - getWidth()) / 2, b.y + (b.height - getHeight()) / 2);
        setVisible(true);
        // Set only once the window is shown; volatile so another thread polling isImageLoaded sees
        // it.
        _imageLoaded = true;
    }

    public boolean isImageLoaded() {
        return _imageLoaded;
    }

    public void goAway() {
        setVisible(false);
        dispose();
    }
}
