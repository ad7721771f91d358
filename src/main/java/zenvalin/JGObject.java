/*
 * Base class for game objects: the constructor registers each one in the shared engine's object
 * map under its name. StdGame's moveObjects, checkCollision, checkBGCollision and paintFrame then
 * call move, hit, hitBG and paint on it each frame, and the alive flag tells those loops to skip
 * objects removed mid-pass.
 */
package zenvalin;

import zenvalin.platform.StdGame;

// A new object joins the running game, replacing one of the same name (unique_id adds a suffix).
// Expiry: positive counts down to removal, -1 never ends, -2 ends off the playfield.
public class JGObject {
	public static StdGame engine;
	/**
	 * Static counter, so suffixed names such as "bullet0" and "bullet1" do not repeat while the
	 * class stays loaded.
	 */
	static int next_id;
	public String name, graphic;
	public double x, y, xspeed, yspeed, expiry;
	public int colid;
	public int[] bbox;
	public boolean alive = true;

	public JGObject(String name, boolean unique_id, double x, double y, int colid, String gfxname) {
		this(name, unique_id, x, y, colid, gfxname, -1);
	}

	public JGObject(String name, boolean unique_id, double x, double y, int colid, String gfxname, int expiry) {
		this.name = unique_id ? name + next_id++ : name;
		this.x = x;
		this.y = y;
		this.colid = colid;
		this.expiry = expiry;
		graphic = gfxname;
		// engine must already be set, which StdGame.start does, or creating an object throws
		// NullPointerException.
		JGObject old = engine.objects.put(this.name, this);
		if (old != null)
			old.alive = false;
	}

	public void move() {}

	public void hit(JGObject obj) {}

	public void hitBG(int tilecid) {}

	public void paint() {
		if (graphic != null)
			engine.drawImage(graphic, x, y);
	}

	public void remove() {
		alive = false;
		// The two-argument remove drops the entry only while it still maps to this object, so a
		// removed object cannot evict a newer one of the same name.
		engine.objects.remove(name, this);
	}

	public void setBBox(int x, int y, int w, int h) {
		bbox = new int[] {x, y, w, h};
	}

	public void setGraphic(String gfxname) { graphic = gfxname; }
}
