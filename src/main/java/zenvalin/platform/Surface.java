/*
 * Platform interface that StdGame draws, loads and plays sounds through. Both implementations draw
 * on the graphics context kept from their latest paint callback, so drawing belongs inside
 * paintFrame. Colour, font and stroke stay set across calls. start hands control to the platform's
 * own frame loop.
 */
package zenvalin.platform;

import java.io.InputStream;
import zenvalin.JGColor;
import zenvalin.JGFont;
import zenvalin.JGPoint;

// What a platform does for StdGame (AwtSurface, AndroidActivity); drawing is in playfield coordinates.
public interface Surface {
	void start(StdGame game);
	InputStream open(String file);
	JGPoint imageSize(String file);
	void setColor(JGColor color);
	void setFont(JGFont font);
	void setStroke(double width);
	void drawString(String s, double x, double y, int align);
	void drawImage(String file, double x, double y);
	void drawOval(double x, double y, double w, double h, boolean filled);
	void drawRect(double x, double y, double w, double h, boolean filled);
	void drawLine(double x1, double y1, double x2, double y2);
	void playAudio(String file);
	/**
	 * Returns a saved option value, or def when none is saved.
	 */
	double load(String key, double def);
}
