/*
 * Parses five comma-separated integers into an array, then can attach the result to an action
 * looked up by id on a SceneController.
 */
package unnamed;

// creates exception if args === null
public final class Bounds {
  public int[] values;

  public Bounds(String args) {
    values = new int[5];
    int b, e;

    // Needs exactly four commas: "1,2,3,4,5" yields {1,2,3,4,5}, but a missing comma makes indexOf
    // return -1 and substring throw.
    b = args.indexOf(',');
    values[0] = Integer.parseInt(args.substring(0, b));
    e = b + 1;
    b = args.indexOf(',', e);
    values[1] = Integer.parseInt(args.substring(e, b));
    e = b + 1;
    b = args.indexOf(',', e);
    values[2] = Integer.parseInt(args.substring(e, b));
    e = b + 1;
    b = args.indexOf(',', e);
    values[3] = Integer.parseInt(args.substring(e, b));
    e = b + 1;
    values[4] = Integer.parseInt(args.substring(e));
  }

  // links to named ActionBinding (if any)
  public final void linkTo(String id, SceneController app) {
    ActionBinding action;

    if((action = app.findAction(id)) != null) {
      // The action holds this same instance, so later edits to values show through it.
      action.bounds = this;
    }
  }
}
