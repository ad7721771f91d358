/*
 * Runs the game without a window. A java.lang.reflect.Proxy implements Surface with fixed answers,
 * and an anonymous Main subclass records drawn strings, images and sounds in log and reads keys
 * from held. Tests call doFrame directly, so each frame is exactly one call.
 */
package net.ralredor.mar2013;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.*;
import org.junit.Test;
import zenvalin.*;
import zenvalin.platform.*;

// The game's play and the engine's rules, with frames, keys and a log of what is drawn and played.
public class GameTest {
	List<String> log = new ArrayList<>();
	Set<Integer> held = new HashSet<>();
	Main game = start();

	Main start() {
		// Set before Main is built, since the game takes its surface from hosted_surface when it
		// starts.
		StdGame.hosted_surface = (Surface) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] {Surface.class}, (proxy, method, args) -> switch (method.getName()) {
				// The media table and other resources come from the test classpath.
				case "open" -> getClass().getResourceAsStream("/" + args[0]);
				// Every image reports 24×24, which sets the size of all graphic-based collision
				// boxes.
				case "imageSize" -> new JGPoint(24, 24);
				// load returns its default, so options start at their initial values.
				case "load" -> args[1];
				// Drawing, colour, start and sound calls return void, so null is a valid answer
				// for them.
				default -> null;
			});
		return new Main() {
			public void drawString(String s, double x, double y, int align) { log.add(s); }
			public void drawImage(String name, double x, double y) { log.add(name); }
			public void playAudio(String name) { log.add(name); }
			public boolean getKey(int code) { return held.contains(code); }
		};
	}

	void frames(int n) {
		for (int i = 0; i < n; i++)
			game.doFrame();
	}

	@Test
	public void titleShowsStartLevelInCyclingColourAndSpaceStarts() {
		Set<JGColor> colours = new HashSet<>();
		// Twelve title frames must show six different title colours.
		for (int i = 0; i < 12; i++, colours.add(game.title_color))
			frames(1);
		assertEquals(6, colours.size());
		game.paintFrame();
		assertTrue(log.containsAll(List.of("bgtitle", "splash_image", "start level: 1", "Press space to start!")));
		// 32 is the space key that the title frame checks.
		held.add(32);
		frames(1);
		assertEquals("StartLevel", game.state);
	}

	@Test
	public void wavesFollowTheLevelTable() {
		game.startGame(4); // entry 4: flyers and wigglers in fives, motherships, shooters
		game.removeObjects("player", 0);
		frames(151);
		// After 151 frames the level-4 waves have put 24 enemies in play.
		assertEquals(24, game.countObjects("enemy", 0));
		// With the player removed, every object is an enemy, so the cast holds; setting bultimer
		// to 1 makes them fire on the next frame.
		game.objects.values().forEach(o -> ((Main.Enemy) o).bultimer = 1);
		frames(1);
		for (JGObject o : game.objects.values())
			if (o.colid == 4 && o.name.startsWith("bullet")) // two shooters aim at the centre
				assertEquals(Math.atan2(312 - o.x, 216 - o.y), Math.atan2(o.xspeed, o.yspeed), 0.2);
		assertEquals(2, game.countObjects("bullet", 4));
		game.removeObjects(null, 0);
		game.gametime = 244; // flyers come every 230 - 4*4 frames at this level
		frames(1);
		assertEquals(10, game.countObjects("enemy", 0));
	}

	@Test
	public void bulletsHitEnemiesAndEnemyBulletsWithExplosions() {
		game.startGame(0);
		game.removeObjects(null, 0);
		Main.Enemy mothership = game.new Enemy(3, 100, 100, 0.4, 0, 0, 0, 8, 0);
		for (int i = 0; i < 8; i++) {
			// One bullet per frame aimed at the mothership's centre, 12 into its 24×24 box.
			game.new Bullet(mothership.x + 12, mothership.y + 12, 1, 0);
			frames(1);
		}
		assertTrue(!mothership.alive && mothership.x < 100); // knocked back against its travel
		game.new EnemyBullet(1, 150, 100);
		game.new Bullet(150, 100, 1, 0);
		frames(1);
		assertEquals(30, game.score);
		assertEquals(2, game.countObjects("Explo", 0));
		frames(27);
		assertEquals(0, game.countObjects("Explo", 0));
		for (String sound : List.of("hit", "bigexplo", "exploa"))
			assertTrue(log.stream().anyMatch(s -> s.startsWith(sound)));
	}

	@Test
	public void levelOneSaysHowToAimAndEnemyAtTheCentreCostsALifeUntilGameOver() {
		game.startGame(0);
		game.lifeLost(); // not in play yet
		frames(80);
		game.paintFrame();
		assertTrue(log.containsAll(List.of("Use keys A/Z to aim left gun.", "Score " + game.score, "Lives 4", "Level 1")));
		for (int lives = 3; lives >= 0; lives--) {
			JGObject player = game.objects.get("player");
			game.new Enemy(1, 290, 100, 0, 0, 0, 0, 1, 0);
			frames(1);
			game.lifeLost(); // acts once
			frames(80);
			// After 80 LifeLost frames the game resumes with a new player object, or enters
			// GameOver after the fourth loss.
			assertEquals(lives > 0 ? "InGame" : "GameOver", game.state);
			assertNotSame(player, game.objects.get("player"));
		}
		// One player explosion sound per lost life.
		assertEquals(4, Collections.frequency(log, "playerexplo"));
		// Another 80 frames end the GameOver sequence back at the title.
		frames(80);
		assertEquals("Title", game.state);
	}

	@Test
	public void clearedLevelAdvancesWithBonusBackgroundPathAndEntry() {
		game.startGame(5);
		frames(80);
		game.removeObjects("enemy", 0);
		int score = game.score;
		game.gametime = 2000;
		frames(82); // levelDone acts once, then the LevelDone sequence
		// Clearing the level adds 250 points.
		assertEquals(score + 250, game.score);
		assertSame(game.levels[8], game.curlev); // level 6: from here on entries 6 to 9 rotate
		log.clear();
		game.paintFrame();
		assertTrue(log.containsAll(List.of("bg1", "Level 7")));
		assertTrue(log.stream().anyMatch(s -> s.matches("0l[0-3]")) && log.stream().noneMatch(s -> s.matches("[12]l.")));
	}

	@Test
	public void onlyObjectsWithABoxCollideAndShotsEndOffThePlayfield() {
		// boxless has neither a box nor a graphic; shot starts at (9, 9) with expiry -2, so it
		// ends once it leaves the playfield.
		JGObject boxless = new JGObject("boxless", false, 105, 105, 2, null), shot = new JGObject("shot", false, 9, 9, 2, null, -2);
		shot.xspeed = -6;
		// The enemy's 24×24 box from (100, 100) covers boxless's point, yet no hit follows,
		// because boxless has no box.
		game.new Enemy(1, 100, 100, 0, 0, 0, 0, 1, 0);
		game.checkCollision(2, 4);
		game.moveObjects();
		assertTrue(boxless.alive && shot.alive);
		// The second move puts the point at x 3 - 6 = -3, left of 0, so the shot is removed.
		game.moveObjects();
		assertFalse(shot.alive);
	}

	@Test
	public void randomWithStepGivesOnlyItsSteps() {
		Set<Integer> values = new HashSet<>();
		for (int i = 0; i < 200; i++)
			values.add(game.random(-1, 1, 2) * 10 + game.random(0, 3, 1));
		assertEquals(Set.of(-10, -9, -8, -7, 10, 11, 12, 13), values);
	}
}
