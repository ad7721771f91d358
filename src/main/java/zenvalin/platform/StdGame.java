/*
 * Runs the game's state machine and object world. doFrame advances the state and calls the
 * subclass hooks for that state. moveObjects and the collision checks act on the shared object
 * map, and paintFrame draws background, tiles, objects and status text through the Surface. start
 * sets the surface and JGObject.engine before any hook runs. Input state in keys, mouse_buttons,
 * mouse_y and touches is written by the surface and only read here.
 */
package zenvalin.platform;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.*;
import zenvalin.*;

// The engine, the same on every platform; it draws and plays sound through a Surface.
public abstract class StdGame {
	// set by the hosting activity before it creates the game (initEngineApplet)
	public static Surface hosted_surface;

	Surface surface;
	/**
	 * fps stays 30 until setFrameRate; the tile fields stay 0, and the playfield 0×0, until
	 * setCanvasSettings.
	 */
	int tilesx, tilesy, tilew, tileh, fps = 30;
	JGColor bg_color;
	String bg_image;
	/**
	 * Media names indexed [x][y]; null means an empty cell.
	 */
	String[][] tiles;
	Map<String, String> media = new HashMap<>();
	/**
	 * Tile collision ids from the media table's third column; tiles without one count as 0 and
	 * match no mask.
	 */
	Map<String, Integer> tile_cids = new HashMap<>();
	/**
	 * Insertion-ordered, so objects move, collide and paint in creation order; a name replaced by
	 * a new object keeps its old position in the order.
	 */
	public Map<String, JGObject> objects = new LinkedHashMap<>();
	Set<Integer> keys = new HashSet<>(), mouse_buttons = new HashSet<>();
	int mouse_y;
	boolean multitouch;
	/**
	 * Pointer id mapped to playfield {x, y}, rebuilt by the Android surface on each touch event.
	 */
	Map<Integer, double[]> touches = new LinkedHashMap<>();
	/**
	 * One numeric option, offered in the Android menu as choices from lower to upper in steps of
	 * step.
	 */
	record Option(String key, String title, int decimals, double lower, double upper, double step) {}
	List<Option> options = new ArrayList<>();
	/**
	 * Current option values by key, seeded from the surface's load and updated by the options
	 * dialog.
	 */
	Map<String, Double> store = new HashMap<>();
	Random rnd = new Random();

	public String state;
	/**
	 * startGame sets level and stage to the start level; the status line shows stage+1. gametime
	 * counts in-game frames and seqtimer counts frames since the last state change.
	 */
	public int level, stage, score, lives, gametime, seqtimer;
	public double gamespeed = 1;
	/**
	 * When set, doFrameInGame also runs during the StartLevel or LevelDone sequence.
	 */
	public boolean startgame_ingame, leveldone_ingame;
	public JGFont title_font, status_font;
	public JGColor title_color = JGColor.black, status_color = JGColor.black;

	public abstract void initCanvas();
	public abstract void initGame();
	public abstract void initNewLife();
	public abstract void defineLevel();
	public abstract void incrementLevel();
	public abstract void startTitle();
	public abstract void startLifeLost();
	public abstract void startGameOver();
	public abstract void doFrameTitle();
	public abstract void paintFrameTitle();
	public abstract void doFrameInGame();
	public abstract void paintFrameInGame();

	public static JGPoint parseSizeArgs(String[] args, int offset) {
		if (args.length < offset + 2)
			return new JGPoint(0, 0); // the playfield's own size
		// Non-numeric arguments throw NumberFormatException.
		return new JGPoint(Integer.parseInt(args[offset]), Integer.parseInt(args[offset + 1]));
	}

	public void initEngine(int width, int height) { start(new AwtSurface(width, height)); }
	public void initEngineApplet() { start(hosted_surface); }

	/**
	 * Order matters: JGObject.engine must be set before initGame creates objects, initCanvas must
	 * size the playfield before the surface sizes its window, and the Title state must exist
	 * before the surface's first frame calls doFrame.
	 */
	void start(Surface surface) {
		this.surface = surface;
		JGObject.engine = this;
		initCanvas();
		initGame();
		title();
		surface.start(this);
	}

	public void setCanvasSettings(int tilesx, int tilesy, int tilew, int tileh, JGColor bgcolor, JGFont font, String tiles) {
		this.tilesx = tilesx;
		this.tilesy = tilesy;
		this.tilew = tilew;
		this.tileh = tileh;
		// A null colour falls back to white.
		bg_color = bgcolor != null ? bgcolor : JGColor.white;
		// Every cell starts empty (null) until fillBG or setTile fills it.
		this.tiles = new String[tilesx][tilesy];
	}

	// Each line of the table: name file [tile collision id].
	public void defineMedia(String file) {
		// Lines split on whitespace; blank and one-word lines are skipped, a non-integer third
		// word throws NumberFormatException, and a repeated name replaces the earlier entry. For
		// example, "wall wall.png 1" maps wall to wall.png with tile id 1.
		new BufferedReader(new InputStreamReader(surface.open(file))).lines().map(l -> l.trim().split("\\s+"))
			.filter(w -> w.length > 1).forEach(w -> {
				media.put(w[0], w[1]);
				if (w.length > 2)
					tile_cids.put(w[0], Integer.parseInt(w[2]));
			});
	}

	public void setFrameRate(int fps, int maxframeskip) { this.fps = fps; }
	public void setGameSpeed(double speed) { gamespeed = speed; }
	public boolean isMidlet() { return false; }

	// States: Title, StartLevel, InGame, LifeLost, LevelDone, GameOver.
	void setState(String state) {
		this.state = state;
		// Every state change restarts the 80-frame sequence count.
		seqtimer = 0;
	}

	void title() {
		setState("Title");
		startTitle();
	}

	public void startGame(int startlevel) {
		level = stage = startlevel;
		score = 0;
		// LifeLost decrements before testing, so the fourth lost life ends the game.
		lives = 4;
		startLevel();
	}

	void startLevel() {
		gametime = 0;
		// The level is built before the StartLevel sequence starts, so its objects exist during
		// those frames.
		defineLevel();
		setState("StartLevel");
	}

	public void lifeLost() {
		// Ignored outside InGame, so a second call in the same frame or during a sequence has no
		// effect.
		if (state.equals("InGame")) {
			setState("LifeLost");
			startLifeLost();
		}
	}

	public void levelDone() {
		if (state.equals("InGame"))
			setState("LevelDone");
	}

	public void doFrame() {
		if (state.equals("Title")) {
			// Space (code 32) starts level 0 on any title frame; otherwise the title hook runs.
			if (getKey(' '))
				startGame(0);
			else
				doFrameTitle();
		} else if (state.equals("InGame") || state.equals("StartLevel") && startgame_ingame
				|| state.equals("LevelDone") && leveldone_ingame) {
			doFrameInGame();
			gametime++;
		}
		// A state set outside doFrame switches on the 80th following frame; one set during a hook
		// counts that frame as the first. Title and InGame have no case below, so they last until
		// changed explicitly.
		if (++seqtimer < 80) // frames of each sequence
			return;
		switch (state) {
		case "StartLevel" -> setState("InGame");
		case "LevelDone" -> {
			// incrementLevel moves the counters on, then startLevel rebuilds the level and resets
			// gametime.
			incrementLevel();
			startLevel();
		}
		case "LifeLost" -> {
			// With 4 lives, the losses leave 3, 2 and 1, and the fourth reaches 0 and goes to
			// GameOver.
			if (--lives > 0) {
				initNewLife();
				setState("InGame");
			} else {
				setState("GameOver");
				startGameOver();
			}
		}
		case "GameOver" -> title();
		}
	}

	public void paintFrame() {
		surface.setColor(bg_color);
		// Clears the whole playfield with the background colour on every frame.
		surface.drawRect(0, 0, pfWidth(), pfHeight(), true);
		// bg_image must name a media entry whose image has a nonzero size, because that size is
		// the step of the tiling loops.
		JGPoint size = surface.imageSize(media.get(bg_image));
		// Tiles from the origin: for example, a 100×100 image on a 320×240 playfield draws at x 0,
		// 100, 200, 300 and y 0, 100, 200.
		for (int x = 0; x < pfWidth(); x += size.x)
			for (int y = 0; y < pfHeight(); y += size.y)
				drawImage(bg_image, x, y);
		for (int x = 0; x < tilesx; x++)
			for (int y = 0; y < tilesy; y++)
				if (tiles[x][y] != null)
					drawImage(tiles[x][y], x * tilew, y * tileh);
		// Objects paint above the tiles in map order, so later ones draw on top.
		for (JGObject o : list(null, 0))
			o.paint();
		// The title screen shows no status line and no sequence message.
		if (state.equals("Title")) {
			paintFrameTitle();
			return;
		}
		paintFrameInGame();
		setFont(status_font);
		setColor(status_color);
		// Baselines sit at y 20: score left-aligned at x 8, level centred, lives right-aligned 8
		// from the right edge.
		drawString("Score " + score, 8, 20, -1);
		drawString("Level " + (stage + 1), pfWidth() / 2, 20, 0);
		drawString("Lives " + lives, pfWidth() - 8, 20, 1);
		// Only the sequence states have a message; InGame has none.
		String message = Map.of("StartLevel", "Level " + (stage + 1), "LevelDone", "Level " + (stage + 1) + " done",
			"LifeLost", "Life lost", "GameOver", "Game over").get(state);
		if (message != null) {
			setFont(title_font);
			setColor(title_color);
			drawString(message, pfWidth() / 2, pfHeight() / 2, 0);
		}
	}

	// null prefix and 0 cidmask match all
	List<JGObject> list(String prefix, int cidmask) {
		// Returns an unmodifiable snapshot, so callers may create or remove objects while
		// iterating it; removed objects stay in the snapshot, and loops skip them by their alive
		// flag.
		return objects.values().stream()
			.filter(o -> (prefix == null || o.name.startsWith(prefix)) && (cidmask == 0 || and(o.colid, cidmask))).toList();
	}

	// {x1, y1, x2, y2}: the box set by setBBox, else the graphic's, else the point
	double[] box(JGObject o) {
		int[] b = o.bbox;
		if (b == null && o.graphic != null) {
			JGPoint size = surface.imageSize(media.get(o.graphic));
			b = new int[] {0, 0, size.x, size.y};
		}
		if (b == null)
			b = new int[4];
		// For example, an object at (10, 20) with setBBox(2, 3, 8, 8) gives {12, 23, 20, 31}; an
		// object with no box and no graphic gives the point {10, 20, 10, 20}.
		return new double[] {o.x + b[0], o.y + b[1], o.x + b[0] + b[2], o.y + b[1] + b[3]};
	}

	public void moveObjects() {
		for (JGObject o : list(null, 0)) {
			// Skips objects removed earlier in the same pass, for example by another object's
			// move.
			if (!o.alive)
				continue;
			// move runs before speed is applied, so a speed change made in move counts this frame.
			o.move();
			o.x += o.xspeed * gamespeed;
			o.y += o.yspeed * gamespeed;
			double[] b = box(o);
			// A positive expiry counts down by gamespeed (10 at speed 2 ends after 5 moves), and
			// -2 ends once the box lies wholly outside the playfield; other values never expire
			// here.
			if (o.expiry > 0 && (o.expiry -= gamespeed) <= 0
					|| o.expiry == -2 && (b[2] < 0 || b[3] < 0 || b[0] > pfWidth() || b[1] > pfHeight()))
				o.remove();
		}
	}

	// objects with no box and no graphic do not collide
	public void checkCollision(int srccid, int dstcid) {
		// Sources are listed once, so objects created inside hit are not checked until the next
		// call.
		List<JGObject> sources = list(null, srccid);
		for (JGObject dst : list(null, dstcid))
			for (JGObject src : sources) {
				// Dead objects are skipped, so an object removed by one hit takes no more; an
				// object in both groups is never tested against itself.
				if (!dst.alive || !src.alive || dst == src || dst.bbox == null && dst.graphic == null
						|| src.bbox == null && src.graphic == null)
					continue;
				double[] a = box(dst), b = box(src);
				// Strict comparisons, so boxes that only touch at an edge do not collide; only dst
				// is told, with src as the argument.
				if (a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3])
					dst.hit(src);
			}
	}

	public void checkBGCollision(int tilecid, int objcid) {
		for (JGObject o : list(null, objcid)) {
			// Uses the object's origin, not its box; floor sends negative positions below 0 (x -5
			// with 16-wide tiles gives -1), and the bounds check then rejects them.
			int x = (int) Math.floor(o.x / tilew), y = (int) Math.floor(o.y / tileh);
			if (o.alive && x >= 0 && y >= 0 && x < tilesx && y < tilesy
					&& and(tile_cids.getOrDefault(tiles[x][y], 0), tilecid))
				o.hitBG(tilecid);
		}
	}

	public int countObjects(String prefix, int cidmask) { return list(prefix, cidmask).size(); }
	public void removeObjects(String prefix, int cidmask) { list(prefix, cidmask).forEach(JGObject::remove); }
	/**
	 * Playfield size in pixels is the tile count times the tile size.
	 */
	public int pfWidth() { return tilesx * tilew; }
	public int pfHeight() { return tilesy * tileh; }
	public int pfTilesX() { return tilesx; }
	public int pfTilesY() { return tilesy; }
	public int tileWidth() { return tilew; }
	public int tileHeight() { return tileh; }
	public int viewWidth() { return pfWidth(); }
	public void setBGImage(String name) { bg_image = name; }

	public void fillBG(String tilename) {
		for (String[] column : tiles)
			Arrays.fill(column, tilename.isEmpty() ? null : tilename);
	}

	/**
	 * Coordinates outside the grid throw ArrayIndexOutOfBoundsException.
	 */
	public void setTile(int x, int y, String tilename) { tiles[x][y] = tilename; }
	public void setColor(JGColor color) { surface.setColor(color); }
	public void setFont(JGFont font) { surface.setFont(font); }
	public void setStroke(double width) { surface.setStroke(width); }

	// align: -1 left, 0 centred, 1 right of x; y is the baseline.
	public void drawString(String s, double x, double y, int align) { surface.drawString(s, x, y, align); }
	/**
	 * Turns a media name into its file name before the surface draws it.
	 */
	public void drawImage(String name, double x, double y) { surface.drawImage(media.get(name), x, y); }

	public void drawOval(double x, double y, double w, double h, boolean filled, boolean centred) {
		// With centred set, x and y are the centre: a 20×10 oval centred at (50, 50) starts at
		// (40, 45).
		surface.drawOval(centred ? x - w / 2 : x, centred ? y - h / 2 : y, w, h, filled);
	}

	public void drawRect(double x, double y, double w, double h, boolean filled, boolean centred) {
		surface.drawRect(centred ? x - w / 2 : x, centred ? y - h / 2 : y, w, h, filled);
	}

	public void drawLine(double x1, double y1, double x2, double y2) { surface.drawLine(x1, y1, x2, y2); }

	public boolean checkTime(int from, int to, int period) {
		// True on frames from, from+period and so on up to to: from 100, to 200, period 30 fires
		// at 100, 130, 160 and 190. period must be nonzero.
		return gametime >= from && gametime <= to && (gametime - from) % period == 0;
	}

	/**
	 * Uniform in [min, max).
	 */
	public double random(double min, double max) { return min + rnd.nextDouble() * (max - min); }

	/**
	 * Picks one of min, min+step and so on, up to max: (0, 3, 1) gives 0 to 3, and (-1, 1, 2)
	 * gives -1 or 1. max below min makes nextInt's bound non-positive, and nextInt throws.
	 */
	public int random(int min, int max, int step) { return min + step * rnd.nextInt((max - min) / step + 1); }
	public double atan2(double y, double x) { return Math.atan2(y, x); }
	/**
	 * True when the two masks share any bit.
	 */
	public boolean and(int a, int b) { return (a & b) != 0; }
	public boolean getKey(int code) { return keys.contains(code); }
	public boolean getMouseButton(int button) { return mouse_buttons.contains(button); }
	/**
	 * The button reads as up until the surface reports its next press.
	 */
	public void clearMouseButton(int button) { mouse_buttons.remove(button); }
	public int getMouseY() { return mouse_y; }
	public boolean isMultitouchSupported() { return multitouch; }
	public int[] touchGetIDs() { return touches.keySet().stream().mapToInt(i -> i).toArray(); }
	/**
	 * An id not currently down throws NullPointerException.
	 */
	public double touchGetX(int id) { return touches.get(id)[0]; }
	public double touchGetY(int id) { return touches.get(id)[1]; }
	public void playAudio(String name) { surface.playAudio(media.get(name)); }

	public void optsAddNumber(String key, String title, String desc, int decimals, double lower, double upper,
			double step, double initial) {
		options.add(new Option(key, title, decimals, lower, upper, step));
		// A value the surface has saved takes precedence over initial; the desktop's load returns
		// initial unchanged.
		store.put(key, surface.load(key, initial));
	}

	public double storeReadDouble(String key, double def) { return store.getOrDefault(key, def); }
}
