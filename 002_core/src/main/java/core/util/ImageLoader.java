/*
 * Resolves an image name against the owner's class with Class.getResource and reads the whole
 * resource into a byte array, which getImageAsImageIcon wraps as an icon.
 */
package core.util;

import core.exception.ImageNotFoundXcp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Loads image resources that sit beside the owner's class (optionally in a sub-folder).
 * It throws ImageNotFoundXcp and never returns null.
 */
public class ImageLoader {

    public static ImageIcon getImageAsImageIcon(Object owner, String name) throws ImageNotFoundXcp {
        return new ImageIcon(getImageAsByteArray(owner, name, null));
    }

    public static byte[] getImageAsByteArray(Object owner, String name, String subdir) throws ImageNotFoundXcp {
        // A Class owner is used as it is, so static code can pass its own class; any other object
        // gives its runtime class.
        Class cl = (owner instanceof Class) ? (Class)owner : owner.getClass();
        String path = (subdir == null || subdir.length() == 0) ? name : subdir + "/" + name;
        // A relative path resolves in the class's package, so "open.png" in subdir "img" under a
        // class in core.util is looked up as core/util/img/open.png.
        URL url = cl.getResource(path);
        if (url == null)
            throw new ImageNotFoundXcp("Image " + path + " not found beside " + cl.getName());
        try (InputStream in = url.openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        } catch (IOException xcp) {
            throw new ImageNotFoundXcp("Image " + path + " could not be read: " + xcp);
        }
    }
}
