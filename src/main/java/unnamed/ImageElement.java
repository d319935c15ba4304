/*
 * Draws the image named by the FileName attribute, asked of ImageCache on every draw, with its
 * top-left corner at the first two bounds values; with no image it draws nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws an Image actor's FileName at its bounds.
 */
public final class ImageElement extends Component {

    public ImageElement(ActionBinding context) {
        super(context);
    }

    public final void draw(Graphics g) {
        final Image image = ImageCache.loadImage(resources.getAttribute("FileName"));
        if (image != null) {
            final int[] bounds = context.bounds.values;
            g.drawImage(image, bounds[0], bounds[1], Graphics.TOP | Graphics.LEFT);
        }
    }
}
