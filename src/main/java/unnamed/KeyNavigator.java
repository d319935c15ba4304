package unnamed;

import java.util.Vector;

// Used for modeling <key navigator>
public final class KeyNavigator extends Group {
  public Vector items;
  public boolean cyclic = false;
  private int cursor = 0;
  private Action current;
  // flags indexed: 0 left, 1 right, 2 ctrl-r, 3 ctrl-q, 4 enter, 5 down, 6 up
  private boolean[] keyFlags = { false, false, false, false, false, false, false };

  public KeyNavigator(SceneController app, String idv, int start, int duration
          , int ordinal, String keys, String source)
  {
    super(app, idv, start, duration, ordinal, source);

    String s = ";" + keys;
    int numFlags = 0;
    for(int p = 0; (p = s.indexOf(";")) != -1; ) {
      String n = s.substring(0, p);
      s = s.substring(p + 1);
      if(n.equals("VK_RIGHT") || s.equals("VK_RIGHT")) {
        keyFlags[1] = true;
        numFlags++;
      }

      if(n.equals("VK_LEFT") || s.equals("VK_LEFT")) {
        keyFlags[0] = true;
        numFlags++;
      }

      if(n.equals("VK_CTRL-VK_R") || s.equals("VK_CTRL-VK_R")) {
        keyFlags[2] = true;
      }

      if(n.equals("VK_CTRL-VK_Q") || s.equals("VK_CTRL-VK_Q")) {
        keyFlags[3] = true;
      }

      if(n.equals("VK_ENTER") || s.equals("VK_ENTER")) {
        keyFlags[4] = true;
      }

      if(n.equals("VK_DOWN") || s.equals("VK_DOWN")) {
        keyFlags[5] = true;
        numFlags++;
      }

      if(n.equals("VK_UP") || s.equals("VK_UP")) {
        keyFlags[6] = true;
        numFlags++;
      }
    }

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

    app.canvas.addKeyListener(this);
    if(items != null) {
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
    boolean wasWrapAround = true;

    if(state != 2)
      return wasWrapAround;


    switch(key) {
      case 6: // down
        if(keyFlags[5]) {
          if(cyclic) {
            enterChild(2);
          } else {
            wasWrapAround = moveNext();
          }
        }
        break;
      case 1: // up
        if(keyFlags[6]) {
          if(cyclic) {
            enterChild(0);
          } else {
            wasWrapAround = movePrevious();
          }
        }
        break;
      case 2: // left
        if(keyFlags[0]) {
          if(cyclic) {
            enterChild(3);
          } else {
            wasWrapAround = movePrevious();
          }
        }
        break;
      case 5: // right
        if(keyFlags[1]) {
          if(cyclic) {
            enterChild(1);
          } else {
            wasWrapAround = moveNext();
          }
        }
        break;
      case 8: // enter
        if(keyFlags[4]) {
          if(items != null) {
            Action current;

            if(cyclic && (current = this.current) != null) {
              current.trigger(0);
            } else if(cursor != -1) {
              current = (Action) items.elementAt(cursor);
              current.trigger(0);
            }
          }
          wasWrapAround = false;
        }
        break;

    }

    return wasWrapAround;
  }

  // helper for handleKey() key <r>
  private boolean moveNext() {
    boolean wasWrapped = true;
    if(items != null) {
      int last = items.size() - 1;

      if(cursor != -1) {
        // switch off current item's subtree selection
        ((Action) items.elementAt(cursor)).selectFirst();
      }
      cursor = (cursor < last) ? cursor + 1 : 0;
      ((Action) items.elementAt(cursor)).descendToLeaf();
      wasWrapped = false;
    } else if(name.equals("seq") || name.equals("excl")) {
      cursor = (cursor == -1) ? 1 : (cursor >= ((Element)this).children.size() - 1) ? 0 : cursor + 1;
      wasWrapped = false;
      selectChild((Action) ((Element)this).children.getItem(cursor));
    }

    return wasWrapped;
  }

  // helper for handleKey() key <l>
  private boolean movePrevious() {
    boolean wasWrapped = true;

    if(items != null) {
      int last = items.size() - 1;

      if(cursor != -1) {
        // switch off current subtree item selection
        ((Action) items.elementAt(cursor)).selectFirst();
      }
      cursor = (cursor > 0) ? cursor - 1 : last;
      ((Action) items.elementAt(cursor)).descendToLeaf();
      wasWrapped = false;
    } else if(name.equals("seq") || name.equals("excl")) {
      cursor = (cursor == -1) ? ((Element)this).children.size() : (cursor > 0) ? cursor : ((Element)this).children.size();
      cursor--;
      wasWrapped = false;
      selectChild((Action) ((Element)this).children.getItem(cursor));
    }

    return wasWrapped;
  }

  // helper for handleKey() cyclic key navigation
  private void enterChild(int index) {
    Action child;

    if(items != null) {
      if( (child = current.getNeighbor(index)) != null) {
        current.selectFirst();
        current = child;
        current.descendToLeaf();
      }
    }
  }
}
