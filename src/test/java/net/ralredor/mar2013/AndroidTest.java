/*
 * Robolectric tests that launch the activity with its manifest game and drive it through touches
 * and the options menu. Frames run when the main looper is idled, because that fires the
 * activity's posted frame runnable, so the touch helper lets time pass before any assertion. The
 * game is reached through the static JGObject.engine.
 */
package net.ralredor.mar2013;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.*;
import android.widget.ListView;
import java.time.Duration;
import java.util.List;
import java.util.stream.Stream;
import net.zenvalin.net.tmtg.mar2013.R;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import zenvalin.JGObject;
import zenvalin.platform.AndroidActivity;

// The manifest's launcher activity under Robolectric, with touches sent to the game's view.
@RunWith(RobolectricTestRunner.class)
public class AndroidTest {
	ActivityController<AndroidActivity> activity;
	Main game;
	View view;

	@Before
	public void start() {
		// setup runs onCreate through onResume, so the game exists and its first frame is already
		// posted.
		activity = Robolectric.buildActivity(AndroidActivity.class).setup();
		game = (Main) JGObject.engine;
		// The view inflated from the main layout is the first child of the content frame.
		view = ((ViewGroup) activity.get().findViewById(android.R.id.content)).getChildAt(0);
	}

	// A touch at the given fractions of the view, then two frames.
	void touch(int action, float x, float y) {
		// x and y are view pixels, which the activity scales back to playfield units, so fractions
		// reach the same playfield spot at any view size.
		view.dispatchTouchEvent(obtain(0, 0, action, x * view.getWidth(), y * view.getHeight(), 0));
		// 68 ms covers two 33 ms frame delays (1000/30).
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(68));
	}

	@Test
	public void launcherShowsTheTitleAndTouchesCycleAndStart() {
		assertEquals(List.of(R.drawable.icon, R.layout.main, R.string.app_name), Stream.of("drawable/icon", "layout/main",
			"string/app_name").map(n -> activity.get().getResources().getIdentifier("net.zenvalin.net.tmtg.mar2013:" + n, null, null)).toList());
		assertTrue(game.isMultitouchSupported()); // "Touch here to start!"
		// On the title screen, a tap at the centre changes the start level and a lower tap (0.9 of
		// the height) starts the game at it.
		touch(ACTION_DOWN, 0.5f, 0.5f);
		touch(ACTION_UP, 0.5f, 0.5f);
		assertEquals(5, game.startlevel);
		touch(ACTION_DOWN, 0.5f, 0.9f);
		touch(ACTION_UP, 0.5f, 0.9f);
		assertTrue(game.level == 5 && game.state.equals("StartLevel"));
	}

	// A vertical swipe of 54 playfield pixels on the left (i 0) or right (i 1) half; returns the gun's turn.
	double swipe(int i) {
		Main.Player player = (Main.Player) game.objects.get("player");
		double angle = player.angles[i];
		// x 0.25 or 0.75 is the middle of the left or right half; the finger moves from 0.4 to
		// 0.525 of the height.
		touch(ACTION_DOWN, 0.25f + i / 2f, 0.4f);
		touch(ACTION_MOVE, 0.25f + i / 2f, 0.525f);
		assertTrue(player.prevy[i] != -1 && player.prevy[1 - i] == -1); // its crosshair alone shows
		touch(ACTION_UP, 0.25f + i / 2f, 0.525f);
		// Lifting the finger resets that side's tracking to -1.
		assertEquals(-1, player.prevy[i], 0);
		return player.angles[i] - angle;
	}

	@Test
	public void verticalSwipesTurnTheGunOfTheirHalf() {
		game.startGame(0);
		// The same downward swipe turns the left gun by +0.54 and the right gun by -0.54.
		assertEquals(0.54, swipe(0), 1e-3);
		assertEquals(-0.54, swipe(1), 1e-3);
		// The swipes leave at least one bullet with collision bit 2 in play.
		assertTrue(game.countObjects("bullet", 2) > 0);
	}

	@Test
	public void optionsMenuSetsALastingSensitivityThatSwipesUse() {
		RoboMenu menu = new RoboMenu(activity.get());
		activity.get().onCreateOptionsMenu(menu);
		assertEquals("Control sensitivity", menu.getItem(0).getTitle());
		activity.get().onOptionsItemSelected(menu.getItem(0));
		ListView values = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals(46, values.getCount()); // 0.5 to 5 by 0.1
		// Item 25 is 0.5 + 25 × 0.1 = 3.0.
		values.performItemClick(null, 25, 25);
		game.startGame(0);
		// At sensitivity 3 the turn is 3 × 0.005 × 54 = 0.81, where the previous test's 0.54
		// equals 2 × 0.005 × 54.
		assertEquals(3 * 0.005 * 54, swipe(0), 1e-3);
		// Tears the activity down fully, then builds a new one, so the value must be read back
		// from shared preferences.
		activity.pause().stop().destroy();
		start();
		assertEquals(3.0, game.storeReadDouble("sensitivity", 2), 0);
	}
}
