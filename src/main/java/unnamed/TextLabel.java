/*
 * Draws multi-line text inside the context bounds. The first update(null) expands the TextValue
 * template, builds a Font from the face, style and size attributes, splits the text at newlines
 * and word-wraps each paragraph to the bounds width into lines, then reads the color and
 * alignment. draw paints those lines top-down; reload discards them and rebuilds, and reset clears
 * them, which requires they have been built.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextLabel extends Component
{
	public Font font;
	public Vector lines;
	public int lineColor;
	public int alignment;
	
	public TextLabel(ActionBinding context)
	{
		super(context);
	}
	
	public void reset()
	{
		super.reset();
		lines.removeAllElements();
		lines = null;
		font = null;
	}

	/**
	 * Case-insensitive; anything unrecognised, including "", is LEFT. The result is a Graphics
	 * anchor constant used as-is by draw.
	 */
	private static int parseAlignment(String val)
	{
		int align;
		val = val.toLowerCase();
		if (val.equals("right"))
			align = Graphics.RIGHT;
		else if (val.equals("left"))
			align = Graphics.LEFT;
		else if (val.equals("center"))
			align = Graphics.HCENTER;
		else 
			align = Graphics.LEFT;
		return align;
	}
	
	private static int parseFace(String val)
	{
		int face;
		// Case-sensitive exact names; anything else, including "", is monospace.
		if (val.equals("FACE_SYSTEM"))
			face = Font.FACE_SYSTEM;
		else if (val.equals("FACE_PROPORTIONAL"))
			face = Font.FACE_PROPORTIONAL;
		else 
			face = Font.FACE_MONOSPACE;
		return face;
	}
	
	private static int parseSize(String val)
	{
		int size;
		// Unrecognised sizes fall back to SIZE_SMALL.
		if (val.equals("MEDIUM"))
			size = Font.SIZE_MEDIUM;
		else if (val.equals("LARGE"))
			size = Font.SIZE_LARGE;
		else 
			size = Font.SIZE_SMALL;
		
		return size;
	}
	
	private static int parseStyle (String val)
	{
		int style;
		// Case-insensitive; "bold italic" must have exactly one space, and anything else is plain.
		val = val.toLowerCase();
		if (val.equals("bold"))
			style = Font.STYLE_BOLD;
		else if (val.equals("italic"))
			style = Font.STYLE_ITALIC;
		else if (val.equals("bold italic"))
			style = Font.STYLE_BOLD | Font.STYLE_ITALIC;
		else 
			style = Font.STYLE_PLAIN;
		
		return style;
	}
	
	public final void reload()
	{
		// Clearing lines is what lets update's guard rebuild; a label never built is left alone.
		if (lines != null)  {
			lines.removeAllElements();
			lines = null;
			update(null);
		}
	}
	
	public final void update(String val)
	{
		// Builds only once, for a null value while no lines exist.
		if (val == null && lines == null)  {			
			String text = getText();
			font = Font.getFont(parseFace(resources.getAttribute("FontFamily")), parseStyle(resources.getAttribute("FontStyle")), parseSize(resources.getAttribute("FontSize")));
			
			//collect lines
			Vector paragraphs = new Vector(3);
			int ndx;
			// Each piece and the rest are trimmed, so blank lines collapse: "a\n\nb" gives
			// paragraphs "a" and "b".
			while ((ndx  = text.indexOf("\n")) != -1)  {
				paragraphs.addElement(text.substring(0, ndx).trim());
				text = text.substring(ndx + 1).trim();
			}
			paragraphs.addElement(text);
			//reformat lines
			int hconstraint = context.bounds.values[2];
			byte labelRows = (byte)paragraphs.size();
			ndx = 0;

			this.lines = new Vector(3);
			while (ndx < labelRows)  {
				String line = (String)paragraphs.elementAt(ndx);
				wrapText(this.lines, line, hconstraint);
				ndx++;
			}
			lineColor = 0;
			//get attributes
			String linePaint = resources.getAttribute("LinePaint");
			if (!linePaint.equals(""))  {
				try {
					// LinePaint is hex RGB; empty or unparsable text leaves black.
					lineColor = Integer.parseInt(linePaint, 16);
				}
				catch (Exception e) {
					lineColor = 0;
				}
			}
			
			alignment = parseAlignment(resources.getAttribute("Alignment"));
			paragraphs.removeAllElements();
		}
		super.update(val);
	}
	
	//wrap small text lines and add them to a Vector
	private void wrapText(Vector lines, String text, int width)
	{
		//add words to array
		int ndx;
		short i;
		
		short singularWordCount;
		String line;
		String newLine;

		Vector singularWords = new Vector();
		//text is divided into words at spaces
		while ((ndx = findSpace(text)) != -1)  {
			singularWords.addElement(text.substring(0, ndx));
			text = text.substring(ndx + 1, text.length());
		}
		singularWords.addElement(text); //add last word
		
		//begin to build text rows
		singularWordCount = (short)singularWords.size();
		line = "";
		
		i = 0;
		
		// Greedy fill: a word joins the current line unless the combined string measures wider
		// than width, in which case the line is emitted and the word starts a new one; a single
		// word wider than width still gets its own line.
		while (i < singularWordCount)  {
			String word = (String) singularWords.elementAt(i);
			if (!line.equals("")) {
				
				if (font.stringWidth(word + " " + line) > width) {
					lines.addElement(line);
					newLine = word;
				}
				else
					newLine = line + " " + word;
			}
			else
				newLine = word;
			
			line = newLine;
			i++;
		}
		
		// The last line is always added, so every paragraph yields at least one line.
		lines.addElement(line);
	}

	public final void draw(Graphics g)
	{
		final int[] bounds = context.bounds.values;
		final int labelCount = lines.size();
		int y = bounds[1];
		final int width = bounds[2];
		int x;
		// The anchor x is the right edge, the center or the left edge, matching the alignment
		// passed to drawString.
		switch (alignment) {
			case Graphics.RIGHT:
				x = bounds[0] + width;
				break;
			case Graphics.HCENTER:
				x = bounds[0] + width / 2;
				break;
			default:
				x = bounds[0];
		}
		
		g.setFont(font);
		g.setColor(lineColor);

		// One pixel of spacing between lines: with font height 14, lines start at top, top+15,
		// top+30.
		final int lineHeight = font.getHeight() + 1;
		for (int j = 0; j < labelCount; ++j) {
 			String text = (String) lines.elementAt(j);
 			g.drawString(text, x, y, Graphics.TOP | alignment);
 			y += lineHeight;
		}
	}
	
	//helper method to find the index of a white space char
	private static int findSpace(final String value)
	{
		final int len = value.length();
		int i = 0;
		int ndx = value.indexOf(" ");
		while (ndx == i && i < len - 1)  {
			i++;
			ndx = value.indexOf(" ", i);
		}
		return ndx;
	}
	
	public String getText() 
	{
		// The trimmed TextValue is expanded as a template against this widget.
		String source = resources.getAttribute("TextValue").trim();	
		return resources.expandTemplate(source, this);
	}
}
