/*
 * End-to-end desktop test: launches Main with an 800×600 window, then sends mouse and key events
 * on the event thread. Frames run on the Swing timer, so each send polls the game until the
 * expected state appears.
 */
package net.ralredor.mar2013;

import static org.junit.Assert.*;

import java.awt.*;
import java.awt.event.*;
import java.util.function.BooleanSupplier;
import javax.swing.*;
import org.junit.Test;
import zenvalin.JGObject;

// A real window (under Xvfb) running on its timer, with input sent to it.
public class DesktopTest {
	Component view;

	void send(AWTEvent event, BooleanSupplier until) throws Exception {
		SwingUtilities.invokeAndWait(() -> view.dispatchEvent(event));
		// Polls up to 500 times at 10 ms, about 5 seconds, then fails if the condition still does
		// not hold.
		for (int i = 0; i < 500 && !until.getAsBoolean(); i++)
			Thread.sleep(10);
		assertTrue(until.getAsBoolean());
	}

	void click(int y, BooleanSupplier until) throws Exception {
		// Button 1 at x 400, with y in window pixels, which the surface scales to the playfield.
		send(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0, 0, 400, y, 1, false, 1), until);
		// The release is not waited on.
		send(new MouseEvent(view, MouseEvent.MOUSE_RELEASED, 0, 0, 400, y, 1, false, 1), () -> true);
	}

	@Test
	public void windowScalesThePlayfieldAndTakesClicksAndKeys() throws Exception {
		Class.forName(MouseEvent.class.getName()); // before any window: its init can deadlock with AWT's thread
		Main.main(new String[] {"800", "600"});
		Main game = (Main) JGObject.engine;
		view = ((JFrame) Frame.getFrames()[0]).getContentPane().getComponent(0);
		assertEquals(new Dimension(800, 600), view.getSize());
		// Each click steps the start level through 5, 10, 15, back to 0, then 5.
		for (int level : new int[] {5, 10, 15, 0, 5})
			click(300, () -> game.startlevel == level); // the middle third
		click(500, () -> game.level == 5 && game.state.equals("StartLevel")); // the lower third
		Main.Player player = (Main.Player) game.objects.get("player");
		// Pressing A turns the left gun; the wait ends once angles[0] equals π + 0.1.
		send(new KeyEvent(view, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_A, 'a'), () -> player.angles[0] == Math.PI + 0.1);
		assertTrue(game.countObjects("bullet", 2) > 0);
	}
}
