/*
 * A timed container whose tag name decides how its Action children are scheduled: "par" activates
 * every child whose time window covers the current time, "seq" runs one child at a time and starts
 * the next sibling when one finishes, and "excl" keeps a single selected child. activeChildren
 * tracks which children are activated, and layoutChildren, selectChild, finishItem and reset keep
 * it in step with activate and deactivate calls. Selection and finishing only act while state is
 * 2. When bindings are set, children are built at run time through app.buildTree and are released
 * again on reset.
 */
package unnamed;

import java.util.Vector;

// Used to implements <seq>, <par> or <excl> conteiners
public class Group extends Action {
  /**
   * Activated children; allocated in initChildren, so initChildren must run before layoutChildren,
   * selectChild or reset use it.
   */
  public Vector activeChildren;
  /**
   * When non-null, passed to app.buildTree on initChildren and enter to build children at run
   * time, and marks those children as releasable by releaseChildren.
   */
  public String[][] bindings = null;

  public Group(SceneController app, String tagName, int start, int duration) {
    super(app, tagName);
    super.start = start;
    super.duration = duration;
  }

  public Group(SceneController app, String tagName, int start, int duration, int ordinal, String label){
        this(app,tagName,start,duration); // calls (1) ctor
        this.ordinal = ordinal;
        // Storing the label as the "ID" attribute lets findById locate this group.
        setAttribute("ID", label);
 }
  
  public final void selectFirst() {
    if(isExclusive()) {
      selectChild((Action) firstChild());
    }
  }

  public final void descendToLeaf() {
    if(isExclusive()) {
      // The walk starts at the second child (index 1) and follows siblings until one reports
      // isLeaf, then selects it.
      Action sel, item = (Action) children.getItem(1);
      while((sel = item) != null) {
        if(sel.isLeaf()) {
          break;
        }
        item = (Action) sel.nextSibling();
      }
      selectChild(sel);
    }
  }

  public final boolean isExclusive() {
    return (name.equals("excl"));
  }

  public final boolean isLeaf() {
    return true;
  }

  public final void selectItem(Action item) {
    selectChild(item);
  }

  public final void finishItem(Action item) {
    // Finishing is ignored unless the group is running (state 2).
    if (state == 2) {
      activeChildren.removeElement(item);
      item.deactivate();

      // In a sequence the finished item's next sibling starts at offset 0; after the last item
      // nothing further is activated.
      if(name.equals("seq")) {
        Action next = (Action) item.nextSibling();
        if(next != null) {
          activeChildren.addElement(next);
          next.activate(0);
        }
      }
      item.onFinished();
    }
  }

  public final void detachChildren() {
    if(children != null) {
      int j = children.size();
      // Clears each child's own children before the inherited detach runs.
      for(int i = 0; i < j; i++) {
        ((Action)children.getItem(i)).clearChildren();
      }
    }
    super.detachChildren();
  }

  public final void initChildren() {
    // Run-time children are built before the inherited initialization, so that initialization
    // covers them too.
    applyBindings();
    super.initChildren();

    // Allocated once: "par" needs room for every child, the other kinds hold at most one active
    // child.
    if(activeChildren == null) {
      if(name.equals("par") && children != null)
        activeChildren = new Vector(children.size());
      else
        activeChildren = new Vector(1);
    }
  }

  private void applyBindings() {
    if(bindings != null) {
      app.buildTree(bindings, this);
    }
  }

  public final boolean hasBindings() {
    return bindings != null;
  }

  public final void releaseChildren() {
    // releases run-time alocated children (only)
    if(bindings != null) {
      int j = children.size();
      for(int i = 0; i < j; i++) {
        ((Action)children.getItem(i)).clearChildren();
      }
      children.removeAllElements();
      children = null;
      System.gc();
    }
  }

  public final void enter() {
    applyBindings();
    super.enter();
  }

  public void layoutChildren() {
    super.layoutChildren();

    if(hasChildren()) {
      final int j = children.size();
      if(name.equals("par")) {
        for(int i = 0; i < j; i++) {
          Action action = (Action)children.getItem(i);

          // A start of Integer.MAX_VALUE leaves the child unscheduled; a duration of
          // Integer.MAX_VALUE never ends. A child with start 2 and duration 5 at currentTime 4 is
          // activated at offset 2.
          if(action.start != Integer.MAX_VALUE) {
            if(action.duration == Integer.MAX_VALUE
                    || (action.start + action.duration) > currentTime)
            {
              action.activate(currentTime - action.start);
              activeChildren.addElement(action);
            }
          }
        }
      }
      else if(name.equals("seq")) {
        // sum accumulates start + duration per child as a cumulative end time; the first child
        // ending after currentTime is activated at currentTime - (sum - duration). With children
        // (0,3) and (1,4) at currentTime 5: sum goes 3, then 8 > 5, so the second child starts at
        // offset 5 - 8 + 4 = 1.
        int sum = 0;

        for(int i = 0; i < j; i++) {
          Action action = (Action)children.getItem(i);

          sum += (action.start + action.duration);
          if(sum > currentTime) {
            activeChildren.addElement( children.getItem(i) );
            action.activate(currentTime - sum + action.duration);
            break;
          }
        }
      }
      else if(name.equals("excl")) {
        selectExclusive();
      }
    }
  }

  // helper for layoutChildren()
  private void selectExclusive() {
    // A child listed in app.exclusiveNodes takes priority over the timing rules.
    Action selected = null;
    final int j = children.size();
    for(int i = 0; i < j; i++) {
      if(app.exclusiveNodes.contains( children.getItem(i) )) {
        selected = (Action) children.getItem(i);
        break;
      }
    }
    if (selected == null) {
      // Fallback: among in-window children, the last one already started wins because later
      // iterations overwrite selected; children not yet started get a negative offset, e.g. start
      // 10 at currentTime 4 gives activate(-6).
      for (int i = 0; i < j; i++) {
        Action action = (Action) children.getItem(i);
        if(action.start != Integer.MAX_VALUE
                && (action.duration == Integer.MAX_VALUE
                || (action.start + action.duration) > currentTime))
        {
          if (currentTime - action.start >= 0)
            selected = action;
          else
            action.activate(currentTime - action.start);
        }
      }
    }

    if(selected != null) {
      selectChild(selected);
    }
  }

  public final void selectChild(Action child) {
    // Selection is ignored unless the group is running.
    if(state != 2)
      return;

    // "excl" deactivates every active child and "seq" only the first; for "par" the others stay
    // active and the new child is added.
    if(isExclusive()) {
      int j = activeChildren.size();
      for(int i = 0; i < j; i++) {
        ((Action)activeChildren.elementAt(i)).deactivate();
      }
      activeChildren.removeAllElements();
    } else if(name.equals("seq") && !activeChildren.isEmpty()) {
      ((Action)activeChildren.elementAt(0)).deactivate();
      activeChildren.removeAllElements();
    }

    activeChildren.addElement(child);
    child.activate(0);
  }

  public final void reset() {
    super.reset();

    // deactivate any selected children 
    int j = activeChildren.size();
    // Every active child is deactivated before run-time children are released.
    for(int i = 0; i < j; i++) {
      ((Action)activeChildren.elementAt(i)).deactivate();
    }
    activeChildren.removeAllElements();
    releaseChildren(); // releases only run-time alocated subtress...

   }

   public final void clearChildren() {
    // The child list is dropped entirely; a later attach creates a new one.
    super.clearChildren();
    if(children != null) {
      children.removeAllElements();
      children = null;
    }
  }
}
