/*
 * Plain RGB colour with 0–255 components, which each Surface converts to its own colour type; the
 * named constants are shared instances, so changing their fields changes every use.
 */
package zenvalin;

public class JGColor {
	public static final JGColor black = new JGColor(0, 0, 0), white = new JGColor(255, 255, 255),
		red = new JGColor(255, 0, 0), yellow = new JGColor(255, 255, 0), green = new JGColor(0, 255, 0),
		cyan = new JGColor(0, 255, 255), blue = new JGColor(0, 0, 255), magenta = new JGColor(255, 0, 255);
	public int r, g, b;

	public JGColor(int r, int g, int b) {
		this.r = r;
		this.g = g;
		this.b = b;
	}
}
