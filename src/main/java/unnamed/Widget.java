/*
 * Base for screen widgets, holding an action binding, its resources and an integer state set by
 * the lifecycle methods: 5 on construction and reset, 1 on show, 0 on hide, 2 on activate and
 * resume, 3 on stop, 4 on pause, 6 on destroy and release. update and reload are empty hooks that
 * refresh, release and destroy reach through update(null).
 */
package unnamed;

public abstract class Widget
{
	public int state;
	public ActionBinding context;
	public AttributeNode resources;

	public Widget(ActionBinding context)
	{
		bindContext(context);
		this.state = 5;
	}

	public final void bindContext(ActionBinding context)
	{
		this.context = context;
		this.resources = context.resources;
	}


	public boolean isActive()
	{
		return state == 1;
	}

	public boolean isFocusable()
	{
		return false;
	}

	public void reset()
	{
		this.resources = null;
		this.context = null;
		this.state = 5;
	}

	public final void destroy()
	{
		refresh();
		this.state = 6;
	}

	public void show()
	{
		this.state = 1;
	}

	public void pause()
	{
		this.state = 4;
	}

	public void resume()
	{
		markRunning();
	}

	public final void markRunning()
	{
		this.state = 2;
	}

	public void activate()
	{
		this.state = 2;
	}

	public void stop()
	{
		this.state = 3;
	}

	public void release()
	{ 
		update(null);
		this.state = 6;
	}

	public void hide()
	{
		this.state = 0;
	}

	public final void refresh()
	{
		update(null);
	}

	public void update(String action)
	{
	}

	public void reload()
	{
	}
	
	/**
	 * Without "{$" the text is parsed as a decimal int, "12" giving 12 and "abc" giving -1; with a
	 * template it is expanded and the app's default index is returned.
	 */
	public final int resolveInt(String expression)
	{
		int result = 0; //start with a default value 
		if (expression.indexOf("{$") != -1)  { //can be a constant or a template variable
			resources.expandTemplate(expression, this);
			result = resources.app.app.getDefaultIndex();
		}
		else {
			try {
				result = Integer.parseInt(expression);
			}
			catch (Exception e) {
				result = -1;
			}
		}
		return result;
	}
}
