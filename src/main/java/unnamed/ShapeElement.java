/*
 * Draws a rectangle, rounded rectangle or ellipse inside the context bounds. The shape type and
 * fill color are resolved once from the resources on the first update(null); line width, arcs and
 * line color are read again on every draw. When both an outline and a fill exist, the whole shape
 * is filled in the line color and the fill color is then painted inset by the line width, leaving
 * a band of line color.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ShapeElement extends Component
{
	public int shapeType = -1;
	public int fillColor = -1;
	
	public ShapeElement(ActionBinding context)
	{
		super(context);
	}
	
	public final void update(String val)
	{
		String fillPaint;
		//quick setup
		if (val == null && shapeType == -1) {
			String type = this.resources.key;
			if (type.equals("RoundRectangle"))  {
				shapeType = 1;
			}
			else if (type.equals("Ellipse"))  {
				shapeType = 2;
			}
			else {					
				// Any other key gives a plain rectangle.
				shapeType = 0;
			}
			
			fillPaint = resources.getAttribute("FillPaint");
			if (!fillPaint.equals(""))  {
				try {
					// FillPaint is parsed as hex RGB, e.g. "FF0000" gives 0xFF0000; text that does
					// not parse as a hex int leaves -1, which means no fill.
					fillColor = Integer.parseInt(fillPaint, 16);
				}
				catch (NumberFormatException e) {
					fillColor = -1;
				}
			}
		}
		super.update(val);
	}
	
	public final void draw(Graphics g)
	{
		final int[] bounds = context.bounds.values;
		final int lineWidth = resources.getAttributeInt("LineWidth");
		final int arcWidth = resources.getAttributeInt("ArcWidth");
		final int arcHeight = resources.getAttributeInt("ArcHeight");
		
		String linePaint = resources.getAttribute("LinePaint");
		// No outline is drawn when LinePaint is empty or LineWidth is not positive.
		if (!linePaint.equals("")) {
			g.setColor(Integer.parseInt(linePaint, 16));
			if (lineWidth > 0) {
				// With a fill, the outline is a solid shape that the inset fill below mostly
				// covers.
				if (fillColor != -1)  {
					switch (shapeType) {
					case 1:// round rect
						g.fillRoundRect(bounds[0], bounds[1], bounds[2], bounds[3], arcWidth, arcHeight);
						break;
					case 2:// ellipse
						g.fillArc(bounds[0], bounds[1], bounds[2], bounds[3], 0, 360);
						break;
					default: // square
						g.fillRect(bounds[0], bounds[1], bounds[2], bounds[3]);
					}
				}
				else {
					switch (shapeType) {
					case 1:// round rect
						g.drawRoundRect(bounds[0], bounds[1], bounds[2], bounds[3], arcWidth, arcHeight);
						break;
					case 2:// ellipse
						g.drawArc(bounds[0], bounds[1], bounds[2], bounds[3], 0, 360);
						break;
					default: // square
						// The rectangle outline is lineWidth nested one-pixel rectangles, each
						// shrunk by one pixel per side; the rounded and elliptical outlines above
						// are drawn once.
						for (int i = 0; i < lineWidth; ++i)  {
							g.drawRect(bounds[0] + i, bounds[1] + i, bounds[2] - 2 * i, bounds[3] - 2 * i);
						}
					}
				}
			}
		}
		// Inset by lineWidth on each side: bounds (10,10,50,30) with lineWidth 2 give a fill at
		// (12,12,46,26).
		if (fillColor != -1)  {
			g.setColor(fillColor);
			switch (shapeType) {
			case 1:
				g.fillRoundRect(bounds[0] + lineWidth, bounds[1] + lineWidth, bounds[2] - 2 * lineWidth, bounds[3] - 2 * lineWidth, arcWidth - lineWidth, arcHeight - lineWidth);
				break;
			case 2:
				g.fillArc(bounds[0] + lineWidth, bounds[1] + lineWidth, bounds[2] - 2 * lineWidth, bounds[3] - 2 * lineWidth, 0, 360);
				break;
			default:
				g.fillRect(bounds[0] + lineWidth, bounds[1] + lineWidth, bounds[2] - 2 * lineWidth, bounds[3] - 2 * lineWidth);
			}
		}
	}
}
