package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A widget that the {@link GameScreen} draws at its binding's bounds.
 */
public abstract class Component extends Widget {
    public GameScreen screen;

    public Component(ActionBinding context) {
        super(context);
    }

    /**
     * Called by {@link GameScreen#addItem}: lays the widget out for it.
     */
    public final void attach(GameScreen screen) {
        this.screen = screen;
        refresh();
    }

    public final void render(Graphics g) {
        draw(g);
        if (screen.focus == this) {
            drawFrame(g, context.bounds.values);
        }
    }

    public abstract void draw(Graphics g);

    public void drawFrame(Graphics g, int[] bounds) {
    }

    /**
     * @return whether the key goes to {@link #select} while focused.
     */
    public boolean acceptsKey(int key) {
        return false;
    }

    public void select() {
        show();
    }

    public void update(String val) {
        if (screen != null) {
            final int[] bounds = context.bounds.values;
            screen.repaintRegion(bounds[0], bounds[1], bounds[2] + 1, bounds[3] + 1);
        }
    }

    /**
     * Reloads what the widget shows and repaints it.
     */
    public final void invalidate() {
        reload();
        refresh();
    }

    public void hide() {
        super.hide();
        final int[] bounds = context.bounds.values;
        screen.removeItem(this, bounds[0], bounds[1], bounds[2], bounds[3]);
    }
}
