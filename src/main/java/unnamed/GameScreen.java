/*
 * Keeps a list of components sorted by the fifth bounds entry, paints them in that order under a
 * translation of offsetX/offsetY, and routes key presses. A key goes to the first of these that
 * applies: the focus component, if it accepts the game action; an Action bound to the raw key
 * code; an Action bound to the game action; the key listeners, when there are no commands;
 * otherwise arrow and FIRE navigation over the commands list through selectedIndex. While app.busy
 * is set, painting shows only the app's wait screen and keys are ignored.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameScreen extends Canvas
{
	/**
	 * Drawn in list order, so later elements paint over earlier ones; paint holds this vector's
	 * lock while iterating.
	 */
	public Vector items;
	public Vector keyListeners;
	public Vector commands;
	/**
	 * Keys are decimal strings of either a raw key code or a game action, as built in keyPressed.
	 */
	public Hashtable keyCommands;

	/**
	 * -1 means no command is selected; otherwise an index into commands.
	 */
	public int selectedIndex;
	/**
	 * offsetX and offsetY shift everything painted and every repaint region requested through this
	 * class.
	 */
	public int offsetX;
	public int offsetY;
	public Component focus;
	public SceneController app;

	public GameScreen(SceneController app)
	{
		super();
		items = new Vector(10);
		keyListeners = new Vector(4);
		commands = new Vector(4);
		keyCommands = new Hashtable(4);
		selectedIndex = -1;
		offsetX = offsetY = 0;
		focus = null;
		this.app = app;
	}

	public final int toScreenX(final int x)
	{
		return x + offsetX;
	}

	public final int toScreenY(final int y)
	{
		return y + offsetY;
	}

	public final void paint(final Graphics g)
	{
		if (app.busy) {
			g.setGrayScale(255);
			g.fillRect(0, 0, this.getWidth() + 1, this.getHeight() + 1);
			app.paintWait(g);
			return;
		}
		// Black background behind the components.
		g.setGrayScale(0);
		g.fillRect(0, 0, this.getWidth() + 1, this.getHeight() + 1);
		// adds offset to graphics position
		g.translate(this.offsetX, this.offsetY);
		synchronized (items)  {
			final int itemCount = items.size();
			for (int i = 0; i < itemCount; ++i)  {
				Component component = (Component)items.elementAt(i);
				component.render(g);
			}
		}
		// Undoes the translation so the Graphics origin is back where it started once paint
		// returns.
		g.translate(-this.offsetX, -this.offsetY);
	}

	public final void keyPressed(int keyCode)
	{
		if (app.busy) return;
		//Get the string value of the pressed key
		String key = keyCode + "";
		//Get the gamecode value of the pressed key
		final int gameAction = this.getGameAction(keyCode);
		// A binding under the raw key code is looked up before one under its game action, so it
		// wins when both exist.
		String actionKey = gameAction + "";	
		//process key
		if (this.focus != null && focus.acceptsKey(gameAction))
			this.focus.select();
		else if (keyCommands.get(key) != null)
			((Action) keyCommands.get(key)).perform(1);
		else if (keyCommands.get(actionKey) != null)
			((Action) keyCommands.get(actionKey)).perform(1);
		else if (commands.isEmpty())  {
			// Newest listener first; a listener that returns false stops the key from reaching
			// older listeners, while true passes it on.
			for (int i = keyListeners.size() - 1; i >= 0; --i)  {
				if (!((KeyNavigator) keyListeners.elementAt(i)).handleKey(gameAction))
					break;
			}
		}
		else
			handleAction(gameAction);
	}

	private void handleAction(int gameAction) {
		if (Canvas.LEFT == gameAction || gameAction == Canvas.UP) {
			// previous menu item
			moveSelection(false);
		} else if (Canvas.RIGHT == gameAction || gameAction == Canvas.DOWN) {
			// next menu item
			moveSelection(true);
		} else if (selectedIndex > -1 && Canvas.FIRE == gameAction) {
			((Action) commands.elementAt(selectedIndex)).perform(4);
		}
	}
	
	/**
	 * The region is given in unshifted coordinates and is widened by one pixel in each direction
	 * before the repaint.
	 */
	public final void removeItem(Widget comp, final int vx, final int vy, final int vwidth, final int vheight)
	{
		this.items.removeElement(comp);
		this.repaint(this.offsetX + vx, this.offsetY + vy, vwidth + 1, vheight + 1);
	}

	public final void repaintRegion(final int x, final int y, final int width, final int height)
	{
		this.repaint(this.offsetX + x, this.offsetY + y, width, height);
	}

	public final boolean containsItem(Widget component)
	{
		return this.items.contains(component);
	}

	public final void addItem(Component component)
	{
		if (component != null)  {
			final int size = this.items.size();
			if (size == 0)  {
				this.items.addElement(component);
			}
			else  {
				// With existing items, the new one is placed by its sort key rather than appended.
				this.insertSorted(component, component.context.bounds.values[4], size);
			}
			component.attach(this);
		}
	}

	// keeps items ordered by the layout's fifth bounds entry
	private void insertSorted(Widget comp, int z, int size)
	{
		// Scans from the end and inserts after the last element whose key is less than or equal to
		// z, so equal keys keep their adding order; with keys [1,3,3], z=3 goes to index 3, z=2 to
		// index 1 and z=0 to index 0.
		for (int i = size - 1; i >= 0; --i) {
			Widget element = (Widget)this.items.elementAt(i);
			if (z >= element.context.bounds.values[4])  {
				this.items.insertElementAt(comp, i + 1);
				return;
			}
		}
		this.items.insertElementAt(comp, 0);
	}

	public final void addKeyListener(KeyNavigator comp)
	{
		this.keyListeners.addElement(comp);	
	}

	public final void removeKeyListener(KeyNavigator comp)
	{ 
		this.keyListeners.removeElement(comp);
	}

	public final void addCommand(Action btn)
	{
		this.commands.addElement(btn);
	}
	
	public final void removeCommand(Action btn)
	{
		// Keeps selectedIndex on the same command: removing the selected one clears it, and
		// removing an earlier one shifts it down, e.g. selected 2 with index 0 removed becomes 1.
		if (this.selectedIndex != -1)  {
			final int commandIndex = this.commands.indexOf(btn);
			if (commandIndex == this.selectedIndex)  {
				this.selectedIndex = -1;
			}
			else if (commandIndex != -1 && commandIndex < this.selectedIndex) {
				this.selectedIndex  -= 1;
			}
		}
		
		this.commands.removeElement(btn);
		if (this.commands.isEmpty()) {
			this.selectedIndex = -1;
		}
	}

	/**
	 * Blurs the current command, then steps; one past the end becomes -1 (nothing selected), and
	 * stepping back from -1 wraps to the last command. With 3 commands: forward 2 goes to -1, then
	 * 0; back from 0 goes to -1, back from -1 goes to 2.
	 */
	private void moveSelection(boolean forward)
	{
		if (selectedIndex != -1)
			((Action)commands.elementAt(selectedIndex)).onBlur();
		if (forward)
			selectedIndex++;
		else {
			selectedIndex = ((selectedIndex == -1) ? commands.size() : selectedIndex) - 1;
		}
		if (selectedIndex >= commands.size())
			selectedIndex = -1;
		else {
			// onFocus is called only when the new index names a real command.
			if (selectedIndex >= 0)
				((Action)commands.elementAt(selectedIndex)).onFocus();
		}
	}

	public final void clearAll()
	{
		this.items.removeAllElements();
		this.keyListeners.removeAllElements();
		this.commands.removeAllElements();
		// keyListeners and commands are left null, so their add and remove methods and the
		// listener and command paths of keyPressed need fresh vectors before further use.
		this.keyListeners = null;
		this.commands = null;
	}
}
