/*
 * Font name, platform style flags and size, read by each Surface's setFont.
 */
package zenvalin;

public class JGFont {
	public String name;
	public int style;
	public double size;

	public JGFont(String name, int style, double size) {
		this.name = name;
		this.style = style;
		this.size = size;
	}
}
