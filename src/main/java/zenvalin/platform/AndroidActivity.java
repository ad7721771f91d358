/*
 * Implements Surface on an Android Canvas. A runnable posted to the view steps the game,
 * invalidates the view and reposts itself. The resulting onDraw paints through the canvas kept in
 * the canvas field, scaled from playfield units to view pixels. Touches are scaled the other way
 * into the game's touch map and mouse state. Bitmaps are decoded once from assets and cached, and
 * option values persist as strings in the "options" shared preferences.
 */
package zenvalin.platform;

import static android.view.MotionEvent.*;

import android.app.*;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.*;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.*;
import java.io.*;
import java.util.*;
import net.zenvalin.net.tmtg.mar2013.R;
import zenvalin.*;

// Android side of the engine: the launcher activity creates the game class that the manifest's
// meta-data "game" names, runs it on the main looper in its view and edits its options in the menu.
public class AndroidActivity extends Activity implements Surface, Runnable {
	/**
	 * Layout view that forwards drawing and touches to its activity; its context must be an
	 * AndroidActivity, or the casts throw ClassCastException.
	 */
	public static class GameView extends View {
		public GameView(Context context, AttributeSet attrs) { super(context, attrs); }
		protected void onDraw(Canvas c) { ((AndroidActivity) getContext()).draw(c); }
		public boolean onTouchEvent(MotionEvent e) { return ((AndroidActivity) getContext()).touch(e); }
	}

	View view;
	StdGame game;
	Canvas canvas;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Map<String, Bitmap> images = new HashMap<>();

	protected void onCreate(Bundle saved) {
		super.onCreate(saved);
		setContentView(view = getLayoutInflater().inflate(R.layout.main, null));
		// Set before the game is built, so that initEngineApplet, which starts the game on
		// hosted_surface, finds this activity.
		StdGame.hosted_surface = this;
		try {
			String name = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData
				.getString("game");
			// The named class needs a public no-argument constructor; any lookup or construction
			// failure ends onCreate with a RuntimeException.
			game = (StdGame) Class.forName(name).getConstructor().newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// frames run while the activity is in front
	protected void onResume() {
		super.onResume();
		// Queues the first frame; run reposts itself, so a single chain of frames runs until
		// onPause removes it.
		view.post(this);
	}

	protected void onPause() {
		super.onPause();
		view.removeCallbacks(this);
	}

	/**
	 * Only marks touch support; frames are driven by onResume and run, not from here.
	 */
	public void start(StdGame game) { game.multitouch = true; }

	public void run() {
		game.doFrame();
		view.invalidate();
		// Integer delay in ms, so fps must be positive: at the default 30 fps it is 1000/30 = 33
		// ms, slightly faster than the target rate.
		view.postDelayed(this, 1000 / game.fps);
	}

	void draw(Canvas c) {
		canvas = c;
		// Maps playfield units to view pixels on each axis separately: for example, a 640×480
		// playfield in a 1280×720 view draws at 2× across and 1.5× down, so the aspect ratio is
		// not kept.
		c.scale(view.getWidth() / (float) game.pfWidth(), view.getHeight() / (float) game.pfHeight());
		game.paintFrame();
	}

	boolean touch(MotionEvent e) {
		int action = e.getActionMasked();
		// On a lifting action, the pointer at getActionIndex is leaving, so the loop below leaves
		// it out.
		boolean lifted = action == ACTION_UP || action == ACTION_POINTER_UP || action == ACTION_CANCEL;
		// Inverse of draw's scale: view pixels to playfield units.
		double sx = game.pfWidth() / (double) view.getWidth(), sy = game.pfHeight() / (double) view.getHeight();
		// Rebuilt on every event, so the map holds exactly the pointers still down, keyed by their
		// stable pointer ids.
		game.touches.clear();
		for (int i = 0; i < e.getPointerCount(); i++)
			if (!lifted || i != e.getActionIndex())
				game.touches.put(e.getPointerId(i), new double[] {e.getX(i) * sx, e.getY(i) * sy});
		// Only y is kept, and only from the first pointer.
		game.mouse_y = (int) (e.getY() * sy);
		// Only the first pointer down and the final up or cancel toggle button 1; the other
		// pointers change just the touch map.
		if (action == ACTION_DOWN)
			game.mouse_buttons.add(1);
		else if (action == ACTION_UP || action == ACTION_CANCEL)
			game.mouse_buttons.remove(1);
		// Consuming every event, including ACTION_DOWN, is what makes the view receive the rest of
		// the gesture.
		return true;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		for (int i = 0; i < game.options.size(); i++)
			menu.add(0, i, i, game.options.get(i).title());
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		StdGame.Option o = game.options.get(item.getItemId());
		// One choice per step from lower to upper inclusive; rounding absorbs floating-point
		// error, so 0.5 to 5 by 0.1 gives round(45.0…) + 1 = 46 entries.
		String[] values = new String[(int) Math.round((o.upper() - o.lower()) / o.step()) + 1];
		for (int i = 0; i < values.length; i++)
			values[i] = String.format(Locale.ROOT, "%." + o.decimals() + "f", o.lower() + i * o.step());
		// Index of the stored value; for example, 2.0 with lower 0.5 and step 0.1 gives
		// round(15.0) = 15.
		int current = (int) Math.round((game.storeReadDouble(o.key(), o.lower()) - o.lower()) / o.step());
		new AlertDialog.Builder(this).setTitle(o.title()).setSingleChoiceItems(values, current, (dialog, i) -> {
			// Updates the live value at once and saves the label text, which load parses when the
			// activity is next created.
			game.store.put(o.key(), Double.parseDouble(values[i]));
			getSharedPreferences("options", MODE_PRIVATE).edit().putString(o.key(), values[i]).apply();
			dialog.dismiss();
		}).show();
		return true;
	}

	public double load(String key, double def) {
		String value = getSharedPreferences("options", MODE_PRIVATE).getString(key, null);
		// Values are the strings the dialog wrote; a missing key falls back to def.
		return value == null ? def : Double.parseDouble(value);
	}

	public InputStream open(String file) {
		try {
			return getAssets().open(file);
		} catch (IOException e) {
			// A missing asset becomes an unchecked exception, so callers such as defineMedia need
			// no IOException handling.
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Decodes each asset once and caches it by file name; if decodeStream returns null,
	 * computeIfAbsent stores nothing.
	 */
	Bitmap bitmap(String file) { return images.computeIfAbsent(file, f -> BitmapFactory.decodeStream(open(f))); }
	public JGPoint imageSize(String file) { return new JGPoint(bitmap(file).getWidth(), bitmap(file).getHeight()); }
	public void setColor(JGColor c) { paint.setColor(Color.rgb(c.r, c.g, c.b)); }

	public void setFont(JGFont f) {
		paint.setTypeface(Typeface.create(f.name, f.style));
		paint.setTextSize((float) f.size);
	}

	public void setStroke(double width) { paint.setStrokeWidth((float) width); }

	public void drawString(String s, double x, double y, int align) {
		// Maps align -1, 0 and 1 to LEFT, CENTER and RIGHT through the enum's declaration order.
		paint.setTextAlign(Paint.Align.values()[align + 1]);
		// Text is drawn filled whatever style the last shape left.
		canvas.drawText(s, (float) x, (float) y, style(true));
	}

	public void drawImage(String file, double x, double y) { canvas.drawBitmap(bitmap(file), (float) x, (float) y, null); }

	/**
	 * One Paint is shared, so colour, font, stroke width and alignment persist across calls until
	 * changed.
	 */
	Paint style(boolean filled) {
		paint.setStyle(filled ? Paint.Style.FILL : Paint.Style.STROKE);
		return paint;
	}

	public void drawOval(double x, double y, double w, double h, boolean filled) {
		canvas.drawOval(new RectF((float) x, (float) y, (float) (x + w), (float) (y + h)), style(filled));
	}

	public void drawRect(double x, double y, double w, double h, boolean filled) {
		canvas.drawRect((float) x, (float) y, (float) (x + w), (float) (y + h), style(filled));
	}

	public void drawLine(double x1, double y1, double x2, double y2) {
		canvas.drawLine((float) x1, (float) y1, (float) x2, (float) y2, paint);
	}

	public void playAudio(String file) {
		// Each call creates its own MediaPlayer, so sounds can overlap; each player releases
		// itself when playback completes.
		try (AssetFileDescriptor fd = getAssets().openFd(file)) {
			MediaPlayer player = new MediaPlayer();
			player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			player.setOnCompletionListener(MediaPlayer::release);
			player.prepare();
			player.start();
		} catch (Exception e) {
			// no audio: stay silent
		}
	}
}
