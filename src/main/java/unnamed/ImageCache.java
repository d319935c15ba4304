/*
 * Loads images by resource path once, then returns the same Image from a shared static table.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Caches loaded images by path.
 */
public final class ImageCache {
    public static Hashtable cache = new Hashtable(4);

    public static Image loadImage(final String path) {
        Image img = null;
        try {
            // Failed loads return null and aren't cached, so they retry each call.
            if ((img = (Image) cache.get(path)) == null) {
                img = Image.createImage(path);
                cache.put(path, img);
            }
        } catch (IOException e) {
        }
        return img;
    }
}
