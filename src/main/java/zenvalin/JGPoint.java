/*
 * Integer x/y pair, used for image sizes and parsed window sizes.
 */
package zenvalin;

public class JGPoint {
	public int x, y;

	public JGPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
