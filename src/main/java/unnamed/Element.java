/*
 * A tree node identified by its tag name, holding a keyed list of string attributes and an
 * optional list of child elements that point back through parent. attach creates the child list on
 * first use and sets parent before appending. Attribute reads fall back to defaults when a name is
 * missing, sibling lookups go through the parent's child list, and findById searches the subtree
 * depth-first on the "ID" attribute. expandTemplate replaces "{$name}" placeholders with the
 * "value" attribute of elements found under app.variables.
 */
package unnamed;

public class Element extends KeyedItem {
  public SceneController app;
  public Element parent;
  public ItemList children;
  public ItemList attributes;

  public Element(SceneController app, String tagName) {
    this.app = app;
    attributes = new ItemList();
    // key and name both take the tag name, so the element is found in an ItemList by its tag.
    key = name = tagName;
  }

  public boolean isSelectable() {
          return false ;
  }

  public final void appendChild(Element child) {
    // Precondition: children must already exist; only attach creates the list, so calling this
    // first on a childless element throws NullPointerException.
    children.moveToEnd(child);
  }

  public final void attach(Element child) {
    if(children == null) {
      children = new ItemList();
    }
    // parent is set before appending so nextSibling and previousSibling can reach the list that
    // now holds this child.
    child.parent = this;
    appendChild(child);
  }

  public final void setAttribute(String name, String value) {
    ensureAttribute(name).value = value;
  }

  // helper for setAttribute()
  private Attribute ensureAttribute(String name) {
    // Reusing an existing entry means setting the same name twice overwrites the value instead of
    // adding a duplicate attribute.
    Attribute attr = findAttribute(name);

    if(attr == null) {
      // allocate a new Attribute
      attr = new Attribute(name);
      // add new attr to the attributes list
      attributes.putItem(attr);
    }
    return attr;
  }

  public final String getAttribute(String name) {
    KeyedItem attr = attributes.getByKey(name);

    // A missing attribute reads as an empty string here, while findAttribute returns null and
    // getAttributeInt returns -1.
    return attr != null ? attr.getValue() : "";
  }

  // returns null if no such Attribute
  public final Attribute findAttribute(String name) {
    return (Attribute) attributes.getByKey(name);
  }

  public final KeyedItem nextSibling() {
    // Requires a parent; on a root element parent is null and this throws NullPointerException.
    ItemList siblings = parent.children;
    int i = siblings.indexOf(this);

    // For the last child there is no next one: with 3 siblings and i = 2, 2 < 2 fails and null is
    // returned.
    if(i < (siblings.size() - 1)) {
      return siblings.getItem(i + 1);
    }

    return null;
  }

  public final KeyedItem previousSibling() {
    ItemList siblings = parent.children;
    int i = siblings.indexOf(this);
    i--;
    if(i >= 0) {
      return siblings.getItem(i);
    }

    return null;
  }

  public final Element findById(String id) {
    // Blank or whitespace-only ids never match, so the search ends at once.
    if(id.trim().equals("")) {
      return null;
    }

    // Pre-order search: this node is checked before its children, so the first match in
    // depth-first order wins.
    if(id.equals(getAttribute("ID"))) {
      return this;
    }

    if(hasChildren()) {
      int j = children.size();
      Element e = null;
      for(int i = 0; i < j; i++) {
        if((e = ((Element)children.getItem(i)).findById(id)) != null) {
          return e;
        }
      }
    }

    return null;
  }

  public final boolean hasChildren() {
    return (children != null) && children.size() > 0;
  }

  public final int getAttributeInt(String name) {
    Attribute attr;
    // -1 is the result when the attribute is absent.
    int rc = -1;

    attr = (Attribute) attributes.getByKey(name);
    if(attr != null) {
      rc = attr.getIntValue();
    }

    return rc;
  }

  public final KeyedItem firstChild() {
    return hasChildren() ? children.getItem(0) : null;
  }

  public final String expandTemplate(String args, Object param) {
    String rest = args, s = "";
    StringBuffer n = new StringBuffer("");
    int i, pos;
    Element ref;

    // Each pass needs a "{$" and a later "}"; for "a{$x}b", pos = 1 and i = 4, so name is "x", "a"
    // plus its value is appended and rest becomes "b". An unclosed placeholder ends the loop and
    // is copied unchanged.
    while( (pos = rest.indexOf("{$")) != -1 
         && (i = rest.indexOf("}", pos + 2)) != -1
         && (pos + 2 < rest.length()) ) 
    {
            String name = rest.substring(pos + 2, i);
            if( (ref = app.variables.findById(name)) != null ) {
              // The value is read before refresh(param) runs, so the refresh affects later reads,
              // not this substitution.
              s = ref.getAttribute("value");
              if(param != null) {
                ref.refresh(param);
              }
            } else {
              // An unknown variable is replaced by an empty string.
              s = "";
              System.out.println(" ******* ATTENTION var name = "+name+" not exsite");
            }
            n.append(rest.substring(0, pos)).append(s);
            if( (i + 1) < rest.length() )
              rest = rest.substring(i + 1);
            else
              rest = "";
    }
    n.append(rest);

    return n.toString();
  }

  /**
   * Empty hook called by expandTemplate; subclasses override it to update their state from param.
   */
  public void  refresh(Object params){

  } 	

}
