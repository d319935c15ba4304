/*
 * A text label that edits its resource's "value" attribute through a separate TextBox screen. show
 * sets numeric or free-text input from the "type" attribute and makes the box current.
 * commandAction stores the text on Ok, restores the old value on Cancel, or empties the box on
 * Clear. Ok and Cancel then switch back to the canvas screen. getText keeps the box in step with
 * the stored value and expands "{$name}" templates for display.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

// used to call TextBox.setCommandListener(this)
public final class TextInputScreen extends TextLabel implements CommandListener {
  private TextBox inputBox;
  private Command okCommand;
  private Command cancelCommand;
  private Command clearCommand;

  public TextInputScreen(ActionBinding context) {
    super(context);
    // Init Text Input Box...
    inputBox = new TextBox("Text Input Box", resources.getAttribute("value"), 120, 0);
    okCommand = new Command("Ok", Command.OK, 1);
    cancelCommand = new Command("Cancel", Command.CANCEL, 1);
    clearCommand = new Command("Clear", Command.SCREEN, 1);
    inputBox.addCommand(okCommand);
    inputBox.addCommand(cancelCommand);
    inputBox.addCommand(clearCommand);
    inputBox.setCommandListener(this);
  }

  public final String getText() {
    // The box is refreshed with the trimmed value each time the text is read, so opening it shows
    // the current value.
    String txt = resources.getAttribute("value").trim();

    inputBox.setString(txt);
    // this is passed as the refresh parameter to every variable the template references.
    return resources.expandTemplate(" " + txt, this);
  }

  // arrow keys are not accepted
  public final boolean acceptsKey(int key) {
    // Every key other than the four arrows is accepted.
    boolean b;
    switch(key) {
      case Canvas.RIGHT:
      case Canvas.DOWN:
      case Canvas.LEFT:
      case Canvas.UP:
        b = false;
        break;
      default:
        b = true;
    }

    return b;
  }

  public final void show() {
    int constraints;
    // A "type" of 1 gives numeric input; any other value, including a missing attribute (-1),
    // allows any text.
    constraints = (resources.getAttributeInt("type") == 1) ? TextField.NUMERIC : TextField.ANY;
    inputBox.setConstraints(constraints);
    Display.getDisplay(screen.app.app).setCurrent(inputBox);
  }

  public final void commandAction(Command command, Displayable displayable) {
    // to distinguish current display
    if(displayable != inputBox) {
      return;
    }

    if(command == clearCommand) {
      // delete all chars
      inputBox.delete(0, inputBox.size());
      return;
    }

    if(command == okCommand) {
      // accept new value as per numeric "type" attribute
      String type = (resources.getAttributeInt("type") == 0) ? "1" : "12";
      ((Settings)resources).updateValue(type, inputBox.getString());

      // Marks the label for redraw with the new value.
      invalidate();
    } else if(command == cancelCommand) {
      // restore old value
      inputBox.setString(resources.getAttribute("value"));
    }

    // Reached only after Ok or Cancel, returning to the canvas screen.
    Display.getDisplay(screen.app.app).setCurrent(screen);
  }

  // draw frame rect onto Canvas
  public final void drawFrame(Graphics g, int[] bounds) {
    // The frame uses bounds[0] and bounds[1] as x and y, and bounds[2] and bounds[3] as width and
    // height.
    g.setColor(0x888800);
    g.drawRect(bounds[0], bounds[1], bounds[2], bounds[3]);
  }

  public final void release() {
    super.release();

    // After release the box and commands are gone, so show and commandAction can no longer be
    // used.
    inputBox = null;
    okCommand = null;
    cancelCommand = null;
    clearCommand = null;
  }
}
