/*
 * A Group that moves a selection among navigation items in response to canvas key presses. The
 * constructor turns a semicolon-separated key list into flags for allowed keys, and four or more
 * direction matches make navigation cyclic. Cyclic moves follow current.getNeighbor; otherwise a
 * cursor steps through items, or through children for "seq" and "excl" groups without items. The
 * navigator registers as a key listener in layoutChildren and unregisters in deactivate, and each
 * move calls selectFirst on the old item and descendToLeaf on the new one.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

// Used for modeling <key navigator>
public final class KeyNavigator extends Group {
  /**
   * Navigation targets added through addItem; created on the first call.
   */
  public Vector items;
  public boolean cyclic = false;
  /**
   * Index into items, or into children when there are no items; -1 is treated as no position.
   */
  private int cursor = 0;
  /**
   * Item selected in cyclic mode; set from cursor in layoutChildren and required by enterChild.
   */
  private Action current;
  // flags indexed: 0 left, 1 right, 2 ctrl-r, 3 ctrl-q, 4 enter, 5 down, 6 up
  private boolean[] keyFlags = { false, false, false, false, false, false, false };

  public KeyNavigator(SceneController app, String tagName, int start, int duration
          , int ordinal, String keys, String label)
  {
    super(app, tagName, start, duration, ordinal, label);

    // The leading ";" makes the first pass see an empty key; after that key is the token before
    // each ";" and rest the text after it, so the last token is caught by the rest.equals checks.
    // For "VK_UP;VK_DOWN" the second pass has key "VK_UP" and rest "VK_DOWN", setting both flags.
    String rest = ";" + keys;
    int numFlags = 0;
    for(int p = 0; (p = rest.indexOf(";")) != -1; ) {
      String key = rest.substring(0, p);
      rest = rest.substring(p + 1);
      if(key.equals("VK_RIGHT") || rest.equals("VK_RIGHT")) {
        keyFlags[1] = true;
        numFlags++;
      }

      if(key.equals("VK_LEFT") || rest.equals("VK_LEFT")) {
        keyFlags[0] = true;
        numFlags++;
      }

      if(key.equals("VK_CTRL-VK_R") || rest.equals("VK_CTRL-VK_R")) {
        keyFlags[2] = true;
      }

      if(key.equals("VK_CTRL-VK_Q") || rest.equals("VK_CTRL-VK_Q")) {
        keyFlags[3] = true;
      }

      if(key.equals("VK_ENTER") || rest.equals("VK_ENTER")) {
        keyFlags[4] = true;
      }

      if(key.equals("VK_DOWN") || rest.equals("VK_DOWN")) {
        keyFlags[5] = true;
        numFlags++;
      }

      if(key.equals("VK_UP") || rest.equals("VK_UP")) {
        keyFlags[6] = true;
        numFlags++;
      }
    }

    // Only the four direction keys add to numFlags; ctrl and enter keys never count toward cyclic
    // mode.
    if(numFlags >= 4)
      cyclic = true;
  }

  public final boolean isSelectable() {
    return true;
  }

  public final void addItem(Action item) {
    if(items == null) {
      items = new Vector(4);
    }
    items.addElement(item);
  }

  public final void layoutChildren() {
    super.layoutChildren();

    // The listener is added on every layout and removed in deactivate.
    app.canvas.addKeyListener(this);
    if(items != null) {
      // current is only set when cursor is a valid index into items.
      if(cursor >= 0 && cursor < items.size()) {
        current = (Action) items.elementAt(cursor);
        current.descendToLeaf();
      }
    }
  }

  public final void deactivate() {
    super.deactivate();
    app.canvas.removeKeyListener(this);
  }

  public final boolean handleKey(int key) {
    boolean unhandled = true;

    // Returns true (unhandled) while the navigator is not running.
    if(state != 2)
      return unhandled;


    switch(key) {
      case Canvas.DOWN:
        if(keyFlags[5]) {
          // Neighbor indexes passed to enterChild: 0 up, 1 right, 2 down, 3 left.
          if(cyclic) {
            enterChild(2);
          } else {
            unhandled = moveNext();
          }
        }
        break;
      case Canvas.UP:
        if(keyFlags[6]) {
          if(cyclic) {
            enterChild(0);
          } else {
            unhandled = movePrevious();
          }
        }
        break;
      case Canvas.LEFT:
        if(keyFlags[0]) {
          if(cyclic) {
            enterChild(3);
          } else {
            unhandled = movePrevious();
          }
        }
        break;
      case Canvas.RIGHT:
        if(keyFlags[1]) {
          if(cyclic) {
            enterChild(1);
          } else {
            unhandled = moveNext();
          }
        }
        break;
      // FIRE triggers current in cyclic mode, otherwise the item at cursor, and counts as handled
      // even when items is null.
      case Canvas.FIRE:
        if(keyFlags[4]) {
          if(items != null) {
            if(cyclic && current != null) {
              current.trigger(0);
            } else if(cursor != -1) {
              ((Action) items.elementAt(cursor)).trigger(0);
            }
          }
          unhandled = false;
        }
        break;

    }

    return unhandled;
  }

  // helper for handleKey() key <r>
  private boolean moveNext() {
    boolean unhandled = true;
    if(items != null) {
      int last = items.size() - 1;

      if(cursor != -1) {
        // switch off current item's subtree selection
        ((Action) items.elementAt(cursor)).selectFirst();
      }
      // Wraps around: with 3 items, cursor 2 moves to 0.
      cursor = (cursor < last) ? cursor + 1 : 0;
      ((Action) items.elementAt(cursor)).descendToLeaf();
      unhandled = false;
    } else if(name.equals("seq") || name.equals("excl")) {
      // Over children: -1 moves to 1, the last index or beyond wraps to 0, otherwise it advances
      // by one.
      cursor = (cursor == -1) ? 1 : (cursor >= children.size() - 1) ? 0 : cursor + 1;
      unhandled = false;
      selectChild((Action) children.getItem(cursor));
    }

    return unhandled;
  }

  // helper for handleKey() key <l>
  private boolean movePrevious() {
    boolean unhandled = true;

    if(items != null) {
      int last = items.size() - 1;

      if(cursor != -1) {
        // switch off current subtree item selection
        ((Action) items.elementAt(cursor)).selectFirst();
      }
      // Wraps around: cursor 0 moves to the last item.
      cursor = (cursor > 0) ? cursor - 1 : last;
      ((Action) items.elementAt(cursor)).descendToLeaf();
      unhandled = false;
    } else if(name.equals("seq") || name.equals("excl")) {
      // A cursor of -1 or 0 becomes the child count, so the decrement lands on the last index;
      // with 4 children cursor 0 becomes 3.
      cursor = (cursor == -1) ? children.size() : (cursor > 0) ? cursor : children.size();
      cursor--;
      unhandled = false;
      selectChild((Action) children.getItem(cursor));
    }

    return unhandled;
  }

  // helper for handleKey() cyclic key navigation
  private void enterChild(int index) {
    Action child;

    if(items != null) {
      // When there is no neighbor in that direction the selection stays unchanged.
      if( (child = current.getNeighbor(index)) != null) {
        current.selectFirst();
        current = child;
        current.descendToLeaf();
      }
    }
  }
}
