package unnamed;

/**
 * Binds an actor's definition (its resources) and its bounds to the nodes
 * that show it, and makes the actor's widget by its type.
 */
public final class ActionBinding extends Element {
    public AttributeNode resources;
    public Bounds bounds;
    public boolean variable;

    public ActionBinding(SceneController app) {
        super(app, "ActionBinding");
    }

    /**
     * Begins the actor: returns a new widget for it or, for an SMS actor,
     * sends its message on a thread of its own and returns null.
     */
    public final Widget start() {
        final String type = resources.key;
        if (variable) {
            return new TextInputScreen(this);
        } else if (type.equals("Text")) {
            return new TextLabel(this);
        } else if (type.equals("Image")) {
            return new ImageElement(this);
        } else if (type.equals("Audio")) {
            return new SoundPlayer(this);
        } else if (type.equals("Video")) {
            return new VideoPlayer(this);
        } else if (type.equals("SMS")) {
            SmsSender sender = new SmsSender();
            sender.address = resources.getAttribute("Address");
            sender.body = resources.expandTemplate(resources.getAttribute("TextValue"), null);
            new Thread(sender).start();
            return null;
        }
        return new ShapeElement(this);
    }
}
