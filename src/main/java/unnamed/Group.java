package unnamed;

import java.util.Vector;

// Used to implements <seq>, <par> or <excl> conteiners
public class Group extends Action {
  public Vector children;
  public String[][] bindings = null;

  public Group(SceneController app, String id, int start, int duration) {
    super(app, id);
    super.start = start;
    super.duration = duration;
  }

  public Group(SceneController app, String id, int start, int duration, int ordinal, String label){
        this(app,id,start,duration); // calls (1) ctor
        this.ordinal = ordinal;
        setAttribute("ID", label);
 }
  
  public final void selectFirst() {
    if(isExclusive()) {
      selectChild((Action) firstChild());
    }
  }

  public final void descendToLeaf() {
    if(isExclusive()) {
      Action sel, item = (Action) ((Element)this).children.getItem(1);
      while((sel = (Action) item) != null) {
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
    if (state == 2) {
      children.removeElement(item);
      item.deactivate();

      if(name != "par") {
        if(name.equals("seq")) {
          Action ni;

          ni = (Action) item.nextSibling();
          if(ni != null) {
            children.addElement(ni);
            ni.activate(0);
          }
        } else if(isExclusive()) {
        }
      }
      item.onFinished();
    }
  }

  public final void detachChildren() {
    if(((Element)this).children != null) {
      int j = ((Element)this).children.size();
      for(int i = 0; i < j; i++) {
        ((Action)((Element)this).children.getItem(i)).clearChildren();
      }
    }
    super.detachChildren();
  }

  public final void initChildren() {
    applyBindings();
    super.initChildren();

    if(children == null) {
      if(name == "par" && ((Element)this).children != null)
        children = new Vector(((Element)this).children.size());
      else
        children = new Vector(1);
    }
  }

  private void applyBindings() {
    if(bindings != null) {
      app.buildTree(bindings, this);
    }
  }

  public final boolean hasBindings() {
    boolean b = (bindings != null) ? true : false;
    return b;
  }

  public final void releaseChildren() {
    // releases run-time alocated children (only)
    if(bindings != null) {
      int j = ((Element)this).children.size();
      for(int i = 0; i < j; i++) {
        ((Action)((Element)this).children.getItem(i)).clearChildren();
      }
      ((Element)this).children.removeAllElements();
      ((Element)this).children = null;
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
      final int j = ((Element)this).children.size();
      if(name.equals("par")) {
        for(int i = 0; i < j; i++) {
          Action action = (Action)((Element)this).children.getItem(i);

          if(action.start != Integer.MAX_VALUE) {
            if(action.duration == Integer.MAX_VALUE
                    || (action.start + action.duration) > currentTime)
            {
              action.activate(currentTime - action.start);
              children.addElement(action);
            }
          }
        }
      }
      else if(name.equals("seq")) {
        int sum = 0;

        for(int i = 0; i < j; i++) {
          Action action = (Action)((Element)this).children.getItem(i);

          sum += (action.start + action.duration);
          if(sum > currentTime) {
            children.addElement( ((Element)this).children.getItem(i) );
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
    Action selected = null;
    final int j = ((Element)this).children.size();
    for(int i = 0; i < j; i++) {
      if(app.exclusiveNodes.contains( ((Element)this).children.getItem(i) )) {
        selected = (Action) ((Element)this).children.getItem(i);
        break;
      }
    }
    if (selected == null) {
      if((selected == null)) {
        for (int i = 0; i < j; i++) {
          Action action = (Action) ((Element)this).children.getItem(i);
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
    }

    if(selected != null) {
      selectChild(selected);
    }
  }

  public final void selectChild(Action child) {
    if(state != 2)
      return;

    if( (isExclusive()) ) {
      int j = children.size();
      for(int i = 0; i < j; i++) {
        ((Action)children.elementAt(i)).deactivate();
      }
      children.removeAllElements();
    } else if(name.equals("seq") && !children.isEmpty()) {
      ((Action)children.elementAt(0)).deactivate();
      children.removeAllElements();
    }

    children.addElement(child);
    child.activate(0);
  }

  public final void reset() {
    super.reset();

    // deactivate any selected children 
    int j = children.size();
    for(int i = 0; i < j; i++) {
      ((Action)children.elementAt(i)).deactivate();
    }
    children.removeAllElements();
    releaseChildren(); // releases only run-time alocated subtress...

   }

   public final void clearChildren() {
    super.clearChildren();
    if(((Element)this).children != null) {
      ((Element)this).children.removeAllElements();
      ((Element)this).children = null;
    }
  }
}
