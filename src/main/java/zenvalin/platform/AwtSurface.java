/*
 * Implements Surface with Java2D on a JPanel. start sizes the panel, wires key and mouse
 * listeners, opens a frame and starts a Swing timer that calls doFrame and repaint. paintComponent
 * stores the current Graphics2D in g, so the drawing calls paintFrame makes go through it, scaled
 * to the panel. Images and audio load from the classpath root.
 */
package zenvalin.platform;

import java.awt.*;
import java.awt.event.*;
import java.awt.geom.*;
import java.io.*;
import java.util.*;
import javax.sound.sampled.*;
import javax.swing.*;
import zenvalin.JGColor;
import zenvalin.JGFont;
import zenvalin.JGPoint;

// Desktop side of the engine: a window that runs the game on a Swing timer, scaled to its size.
public class AwtSurface extends JPanel implements Surface {
	StdGame game;
	Graphics2D g;
	Map<String, Image> images = new HashMap<>();

	/**
	 * A width or height of 0, which parseSizeArgs gives when no arguments are passed, is replaced
	 * by the playfield size in start.
	 */
	AwtSurface(int width, int height) {
		setPreferredSize(new Dimension(width, height));
	}

	public void start(StdGame game) {
		this.game = game;
		Dimension size = getPreferredSize();
		// Works because StdGame.start calls this after initCanvas, when pfWidth and pfHeight are
		// known; for example, a preferred size of 0×0 becomes the full playfield size.
		setPreferredSize(new Dimension(size.width > 0 ? size.width : game.pfWidth(),
			size.height > 0 ? size.height : game.pfHeight()));
		// Being focusable, together with requestFocus once the frame shows, is what lets the key
		// listener receive events.
		setFocusable(true);
		addKeyListener(new KeyAdapter() {
			// Stores AWT key codes, which getKey compares with the codes a game passes; space is
			// 32 in both.
			public void keyPressed(KeyEvent e) { game.keys.add(e.getKeyCode()); }

			public void keyReleased(KeyEvent e) { game.keys.remove(e.getKeyCode()); }
		});
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// Integer arithmetic: y 500 in a 600-high panel with a 480-high playfield gives
				// 500*480/600 = 400. Only presses update the position.
				game.mouse_y = e.getY() * game.pfHeight() / getHeight();
				// getButton is 1 for the primary button, the same number the Android touch handler
				// uses.
				game.mouse_buttons.add(e.getButton());
			}

			public void mouseReleased(MouseEvent e) { game.mouse_buttons.remove(e.getButton()); }
		});
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(this);
		frame.pack();
		frame.setVisible(true);
		requestFocus();
		// Swing timers fire on the event thread, so frames, input listeners and painting never run
		// at the same time.
		new javax.swing.Timer(1000 / game.fps, e -> {
			game.doFrame();
			repaint();
		}).start();
	}

	protected void paintComponent(Graphics graphics) {
		g = (Graphics2D) graphics;
		// Scales each axis separately, so the playfield stretches to whatever size the window is
		// given.
		g.scale(getWidth() / (double) game.pfWidth(), getHeight() / (double) game.pfHeight());
		game.paintFrame();
	}

	public InputStream open(String file) { return new BufferedInputStream(getClass().getResourceAsStream("/" + file)); }

	Image image(String file) {
		// ImageIcon loads the image fully before returning, so the sizes read from it below are
		// known rather than -1.
		return images.computeIfAbsent(file, f -> new ImageIcon(getClass().getResource("/" + f)).getImage());
	}

	public JGPoint imageSize(String file) { return new JGPoint(image(file).getWidth(null), image(file).getHeight(null)); }
	public void setColor(JGColor c) { g.setColor(new Color(c.r, c.g, c.b)); }
	public void setFont(JGFont f) { g.setFont(new Font(f.name, f.style, (int) f.size)); }
	public void setStroke(double width) { g.setStroke(new BasicStroke((float) width)); }
	/**
	 * Shifts left by (align+1)/2 of the text width: by 0 for -1, by half for 0 and by all of it
	 * for 1, so x is the left edge, centre or right edge.
	 */
	public void drawString(String s, double x, double y, int align) { g.drawString(s, (float) (x - g.getFontMetrics().stringWidth(s) * (align + 1) / 2.0), (float) y); }
	/**
	 * Coordinates truncate to whole playfield units before scaling, while the shapes below keep
	 * fractions.
	 */
	public void drawImage(String file, double x, double y) { g.drawImage(image(file), (int) x, (int) y, null); }

	void shape(Shape s, boolean filled) {
		if (filled)
			g.fill(s);
		else
			g.draw(s);
	}

	public void drawOval(double x, double y, double w, double h, boolean filled) { shape(new Ellipse2D.Double(x, y, w, h), filled); }
	public void drawRect(double x, double y, double w, double h, boolean filled) { shape(new Rectangle2D.Double(x, y, w, h), filled); }
	public void drawLine(double x1, double y1, double x2, double y2) { g.draw(new Line2D.Double(x1, y1, x2, y2)); }

	public void playAudio(String file) {
		try {
			// A new Clip for each call lets sounds overlap; the STOP listener closes it when
			// playback ends.
			Clip clip = AudioSystem.getClip();
			clip.addLineListener(e -> {
				if (e.getType() == LineEvent.Type.STOP)
					clip.close();
			});
			clip.open(AudioSystem.getAudioInputStream(open(file)));
			clip.start();
		} catch (Exception e) {
			// no sound device: stay silent
		}
	}

	/**
	 * Nothing is saved on the desktop, so options start at their initial value on every run.
	 */
	public double load(String key, double def) { return def; }
}
