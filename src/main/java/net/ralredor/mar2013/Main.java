/*
 * Runs a two-gun arcade shooter on the StdGame engine base, where the player sits at the playfield
 * centre and enemy waves fly in toward it from both edges. The engine calls the title hooks to
 * pick a start level, defineLevel to lay background and path tiles and put a Level entry into
 * curlev, and doFrameInGame each frame to move objects, route collisions and spawn waves on timers
 * taken from curlev. Player aims its guns from touches or keys and fires Bullets; Enemy objects
 * fire EnemyBullets, take hits and spawn Explo effects. A level ends after gametime 2000 once no
 * enemies remain, and incrementLevel then advances level and stage.
 */
package net.ralredor.mar2013;

import zenvalin.JGColor;
import zenvalin.JGFont;
import zenvalin.JGObject;
import zenvalin.JGPoint;
import zenvalin.platform.StdGame;

public class Main extends StdGame {
	
    /**
     * Zero-based start level picked on the title screen; it steps 0, 5, 10, 15, wraps back to 0,
     * and is shown plus one.
     */
    int startlevel=0;
    
    JGFont instrfont = new JGFont("Arial",0,20);

    public static void main(String[] args) {
	new Main(parseSizeArgs(args,0));
    }
    public Main() { initEngineApplet(); }
    public Main(JGPoint size) { initEngine(size.x,size.y); }

    public void initCanvas() {
	// 26 by 18 tiles of 24 pixels give a 624 by 432 pixel playfield, which the centre-based layout
	// below splits into halves, thirds and quarters.
	setCanvasSettings(26,18,24,24, // canvas size in tiles, tile size in pixels
			  null, // use default background color
			  null, // use default font
			  null); // use default tile images
    }
    
    public void initGame() {
	defineMedia("media.tbl");
	if (isMidlet()) {
	    setFrameRate(20,1);
	    setGameSpeed(1.4);
	} else {
	    setFrameRate(30,1);
	}
	startgame_ingame=true;
	leveldone_ingame=true;
	title_font = new JGFont("Arial",0,36);
	status_font = new JGFont("Arial",0,20);
	status_color = JGColor.black;
	// Sensitivity option with one decimal, range 0.5 to 5 in steps of 0.1 and default 2;
	// Player.move reads it back with the same default of 2.
	optsAddNumber("sensitivity","Control sensitivity","Sets sensitivity of gun rotation",1,0.5,5,0.1,2);
    }
    
    public void initNewLife() {
	// Clears the playfield before a fresh Player goes in; the Player constructor shifts by 12 so
	// the given point becomes its centre.
	removeObjects(null,0);
	// set up
	new Player(pfWidth()/2,pfHeight()/2);
    }
    
    public void startTitle() {
	setBGImage("bgtitle");
	fillBG("");
    }
    
    /**
     * Shared colour cycle: doFrame steps the title colour through it, and Explo stripes step
     * through it every 4 frames.
     */
    JGColor[] cyclecol = {
	    JGColor.red,
	    JGColor.yellow,
	    JGColor.green,
	    JGColor.cyan,
	    JGColor.blue,
	    JGColor.magenta,
    };
    
    /**
     * With seqtimer at 7, 7/2 is 3, so the title turns cyan; the six colours repeat every 12
     * ticks.
     */
    public void doFrame() {
	super.doFrame();
	// The colour changes every 2 ticks.
	title_color = cyclecol[seqtimer/2 % cyclecol.length];
    }
    
    public void doFrameTitle() {
	// With a 432-pixel playfield, a click between y 144 and 288 advances the start level, one
	// below 288 starts the game, and the top third does nothing. Clearing the button makes a held
	// press act once.
	if (getMouseButton(1)) {
	    clearMouseButton(1);
	    if (getMouseY() >= pfHeight()/3 && getMouseY() <= pfHeight()*2/3) {
		startlevel += 5;
		if (startlevel >= 20)
		    startlevel = 0;
	    } else if (getMouseY() > pfHeight()*2/3) {
		// start level depends on which field they touch
		startGame(startlevel);
	    }
	}
    }
    
    public void paintFrameTitle() {
	setColor(title_color);
	setFont(new JGFont("Arial",0,30));
	drawString("start level: "+(startlevel+1),pfWidth()/2,pfHeight()/2,0);
	drawString(isMultitouchSupported() ? "Touch here to start!" : "Press space to start!",
		pfWidth()/2,pfHeight()*3/4,0);
	// The splash image is placed 160 pixels left of the centre line.
	drawImage("splash_image",pfWidth()/2-160,pfHeight()/5);
	setFont(new JGFont("Arial",0,16));
	drawString("Visit games.example for more games",pfWidth()/2,pfHeight()/5+40,0);
    }
    
    public void defineLevel() {
	// Backgrounds cycle through five stage themes and path tiles through three, both keyed on
	// stage rather than level.
	setBGImage("bg"+stage % 5);
	fillBG("");
	
	removeObjects(null,0);

	// set up
	new Player(pfWidth()/2,pfHeight()/2);
	// add the path
	int type = stage % 3;
	for (int y=0; y<pfTilesY(); y++) {
	    // The two middle tile columns form the vertical path behind the player, each tile a random
	    // variant of the stage's left or right path graphic.
	    setTile(pfTilesX()/2-1,y,type+"l"+random(0,3,1));
	    setTile(pfTilesX()/2,y,type+"r"+random(0,3,1));
	}
	// The first six stages take their own table entry and later ones cycle entries 6 to 9; for
	// example, stage 13 gives 13 % 4 + 6 = 7.
	if (level < 6)
	    curlev = levels[stage];
	else
	    curlev = levels[(stage % 4)+6];
    }
    
    public void startLifeLost() {
	// explode player
	playAudio("playerexplo");
    }
    
    public void startGameOver() {
	removeObjects(null,0);
    }

    public void doFrameInGame() {
	moveObjects();
	
	// With colids Player 1, Bullet 2, Enemy and EnemyBullet 4, and Star 8, these calls send
	// contacts from enemies, enemy bullets and stars to Player.hit, and contacts from player
	// bullets to Enemy.hit and EnemyBullet.hit.
	checkCollision(12,1);
	checkCollision(2,4);
	checkBGCollision(1,2);
	
	// deploy scrollers (flagships and trembly things)
	if (checkTime(30,2000,curlev.flyer_delay-level*4)) {
	    // Each wave comes as two formations, one starting just off the left edge at -24 and one at
	    // the right edge, both flying inward.
	    deployFormation(curlev.flyer_formation,1,-24,1.5,0,random(-curlev.flyer_drift,curlev.flyer_drift),1,0);
	    deployFormation(curlev.flyer_formation,1,pfWidth(),1.5,0,random(-curlev.flyer_drift,curlev.flyer_drift),1,0);
	}
	if (checkTime(60,2000,curlev.wiggler_delay-level*3)) {
	    deployFormation(curlev.wiggler_formation,2,-24,1,5,random(-curlev.wiggler_drift,curlev.wiggler_drift),1,0);
	    deployFormation(curlev.wiggler_formation,2,pfWidth(),1,5,random(-curlev.wiggler_drift,curlev.wiggler_drift),1,0);
	}
	// mothership
	if (curlev.mothership_delay > 0 && checkTime(100,2000,curlev.mothership_delay-level*5)) {
	    // Keeps the 24-pixel sprite at least 12 pixels inside the top and bottom edges.
	    double ypos = random(12,pfHeight()-24-12);
	    new Enemy(3,-24,ypos,0.4,0,0,0,8,0);
	    ypos = random(12,pfHeight()-24-12);
	    new Enemy(3,pfWidth(),ypos,0.4,0,0,0,8,0);
	}
	// shooters
	if (curlev.shooter_delay > 0 && checkTime(150,2000,curlev.shooter_delay-level*5)) {
	    double ypos = random(12,pfHeight()-24-12);
	    // Shooters drift up or down at 1.5 to 3 pixels per frame, with the sign from
	    // random(-1,1,2), and use bullet class 1.
	    new Enemy(4,-24,ypos,0.3,0,0,random(-1,1,2)*random(1.5,3),4,1);
	    ypos = random(12,pfHeight()-24-12);
	    new Enemy(4,pfWidth(),ypos,0.3,0,0,random(-1,1,2)*random(1.5,3),4,1);
	}
	// end of level
	if (gametime >= 2000 && countObjects("enemy",0) == 0)
	    levelDone();
    }
    
    /**
     * Places len enemies in a slanted line that trails outward from the entry edge: dx points away
     * from the centre by 24 to 56 pixels per member, and dy shifts each member by up to 30 pixels.
     */
    void deployFormation(int len, int enemytype, double xpos, double speed, double wiggle, double drift, int hp, int bulclass) {
	double dx,dy,miny,maxy,ypos;
	if (xpos < pfWidth()/2)
	    dx = -1;
	else
	    dx = 1;
	dx *= random(24,56);
	dy = random(-30,30);
	// The y bounds shrink by the slant span and by 10*wiggle, the amplitude of the
	// wiggle*cos(0.1t) steps that Enemy.move adds each frame, so the whole line stays between 24
	// and pfHeight-48. For len 3, dy -20 and wiggle 5, miny is 24+60+50 = 134.
	miny = 24 + (dy < 0 ? -dy*len : 0);
	maxy = pfHeight()-48 - (dy > 0 ? len*dy : 0);
	miny += 10*wiggle;
	maxy -= 10*wiggle;
	ypos = random(miny,maxy);
	double phase = random(0,30);
	// A per-member phase offset makes the formation ripple instead of wiggling in unison.
	double dphase = random(-10,10);
	for (int i = 0; i < len; i++) {
	    new Enemy(enemytype,xpos+i*dx,ypos+i*dy,speed,wiggle,phase+i*dphase,drift,hp,bulclass);
	}
    }

    public void paintFrameInGame() {
	// Tutorial text shows only on level 0: aiming hints on each half for frames 50 to 250, then a
	// sensitivity hint for frames 280 to 480 on touch devices only.
	if (level == 0) {
	    setFont(instrfont);
	    setColor(title_color);
	    if (gametime > 50 && gametime < 250) {
		drawString(isMultitouchSupported() ? "Swipe on the left side to"
			:"Use keys A/Z to aim left gun.",viewWidth()/4,60,0);
		drawString(isMultitouchSupported() ? "aim left gun. Use left thumb." : "",viewWidth()/4,100,0);
		drawString(isMultitouchSupported() ? "Swipe on the right side to"
			:"Use keys K/M to aim right gun.",
			viewWidth()*3/4,60,0);
		drawString(isMultitouchSupported() ? "aim right gun. Use right thumb." : "",viewWidth()*3/4,100,0);
	    } else if (gametime > 280 && gametime < 480) {
		if (isMultitouchSupported()) {
		    drawString("Set control sensitivity",viewWidth()/4,60,0);
		    drawString("in options menu.",viewWidth()/4,100,0);
		    drawString("set control sensitivity",viewWidth()*3/4,60,0);
		    drawString("in options menu.",viewWidth()*3/4,100,0);
		}
	    }
	}
    }
    
    public void incrementLevel() {
	// Level is capped at 22 because it shortens spawn and fire delays; stage keeps growing and
	// picks the visuals and the table entry.
	score += 250;
	if (level < 22)
	    level++;
	stage++;
    }
    
    /**
     * Spawn parameters for one level: delays are frame intervals, formation values are enemies per
     * formation, and drift values bound the vertical drift speed.
     */
    class Level {
	int flyer_delay;
	int flyer_formation;
	int flyer_drift;
	int wiggler_delay;
	int wiggler_formation;
	int wiggler_drift;
	int mothership_delay;
	int shooter_delay;
	Level(int flyer_delay, int flyer_formation, int flyer_drift, int wiggler_delay, int wiggler_formation, int wiggler_drift, int mothership_delay, int shooter_delay) {
	    this.flyer_delay = flyer_delay;
	    this.flyer_formation = flyer_formation;
	    this.flyer_drift = flyer_drift;
	    this.wiggler_delay = wiggler_delay;
	    this.wiggler_formation = wiggler_formation;
	    this.wiggler_drift = wiggler_drift;
	    this.mothership_delay = mothership_delay;
	    this.shooter_delay = shooter_delay;
	}
    }
    
    public Level[] levels = {
	    // flagship wiggler (mothership) (shooter)
	    new Level(198,3,0,246,3,0,0,0),
	    new Level(234,5,1,180,3,0,0,0),
	    new Level(250,5,2,280,3,1,456,0),
	    new Level(250,3,1,355,3,1,0,300),
	    new Level(230,5,2,255,5,1,456,511),
	    new Level(190,5,2,185,3,1,431,390),
	    new Level(234,3,1,258,3,1,0,185),
	    new Level(220,5,1,245,5,1,465,355),
	    new Level(246,4,2,258,4,2,201,455),
	    new Level(219,3,2,155,3,2,390,365),
    };
    
    /**
     * defineLevel replaces this at each level start.
     */
    public Level curlev = levels[0];
    
    JGFont scoring_font = new JGFont("Arial",0,8);
    
    /**
     * Two auto-firing guns, index 0 on the left and index 1 on the right. Angles use x = sin and y
     * = cos, so 0 points down, pi/2 right, pi up and 3pi/2 left; each gun rests pointing outward
     * and is kept within its own half.
     */
    public class Player extends JGObject {
	double timer = 0;
	/**
	 * Counts the frames a gun's keys have been held; past 15, turning doubles from 0.04 to 0.08
	 * radians per frame.
	 */
	int[] keyheld = {0,0};
	boolean[] keypressed = {false,false};
	int[] bultimer = {0,0};
	/**
	 * A prev value of -1 marks that side as untouched in the last frame.
	 */
	double[] prevx = {-1,-1},prevy = {-1,-1},angles = {3*Math.PI/2,Math.PI/2};
	public Player(double x, double y) {
	    // Offset by 12 so the given point is the player's centre; the guns sit at x and x+24.
	    super("player",false,x-12,y-12,1,null); 
	}
	public void move() {
	    timer += gamespeed;
	    int i;
	    if (isMultitouchSupported()) {
		int[] ids = touchGetIDs();
		int[] idxes = {-1,-1};
		double[] curx = {-1,-1},cury = {-1,-1};
		// Touches are split by playfield half; if two touches share a half, the later one in ids
		// wins.
		for (i=0; i < ids.length; i++) {
		    if (touchGetX(ids[i]) < pfWidth()/2) {
			idxes[0] = i;
			curx[0] = touchGetX(ids[i]);
			cury[0] = touchGetY(ids[i]);
			if (cury[0] < 0)
			    cury[0] = 0;
		    } else {
			idxes[1] = i;
			curx[1] = touchGetX(ids[i]);
			cury[1] = touchGetY(ids[i]);
			if (cury[1] < 0)
			    cury[1] = 0;
		    }
		}
		for (i=0; i < 2; i++) {
		    if (idxes[i] != -1) {
			// The first frame of a touch only records its position, so the gun turns by finger
			// movement instead of jumping to the touch point.
			if (prevy[i] != -1) {
			    double dist,xdist,ydist;
			    int xsign=0,ysign;
			    // These signs make a downward swipe turn either gun downward: the left gun's angle
			    // grows toward 2pi and the right gun's shrinks toward 0.
			    if (i==0)
				ysign = 1;
			    else
				ysign = -1;
			    xdist = curx[i] - prevx[i];
			    ydist = cury[i] - prevy[i];
			    // horizontal swipes count once the gun is turned
			    // more than pi/5 away from its rest angle
			    if (i == 0) {
				// Between the bounds xsign stays 0, so only vertical swipes turn the gun.
				if (angles[i] < 3*Math.PI/2-Math.PI/5) {
				    xsign = -1;
				} else if (angles[i] > 3*Math.PI/2+Math.PI/5)
				    xsign = 1;
			    } else {
				// The same pi/5 band around the right gun's rest angle pi/2.
				if (angles[i] < Math.PI/2-Math.PI/5)
				    xsign = 1;
				else if (angles[i] > Math.PI/2+Math.PI/5)
				    xsign = -1;
			    }
			    // Example: the left gun at 5.5 radians is past 3pi/2+pi/5 (about 5.34), so xsign
			    // is 1, and a 20-pixel swipe right at the default sensitivity of 2 adds 2*0.005*20
			    // = 0.2 radians.
			    dist = xsign*xdist + ysign*ydist;
			    angles[i] += storeReadDouble("sensitivity",2)*0.005*dist;
			    
			    // keep left gun in (pi+0.1, 2pi-0.1), right gun in (0.1, pi-0.1)
			    if (i == 0) {
				if (angles[i] < Math.PI+0.1)
				    angles[i] = Math.PI+0.1;
				if (angles[i] >= 2*Math.PI-0.1)
				    angles[i] = 2*Math.PI-0.1;
			    } else {
				if (angles[i] < 0.1)
				    angles[i] = 0.1;
				if (angles[i] >= Math.PI-0.1)
				    angles[i] = Math.PI-0.1;
			    }			    
			}
			prevx[i] = curx[i];
			prevy[i] = cury[i];
		    } else {
			prevx[i] = -1;
			prevy[i] = -1;
		    }
		    // shoot
		    if (bultimer[i] <= 0) {
			bultimer[i] = 5;
			new Bullet(x+12+(i==0?-12:12),y+12,Math.sin(angles[i]),Math.cos(angles[i]));
		    }
		}
	    } else {
		keypressed[0] = false;
		keypressed[1] = false;
		// Given the angle convention, A and K turn their guns upward and Z and M turn them
		// downward.
		if (getKey('A')) {
		    angles[0] -= keyheld[0] > 15 ? 0.08 : 0.04;
		    keyheld[0]++;
		    keypressed[0] = true;
		}
		if (getKey('Z')) {
		    angles[0] += keyheld[0] > 15 ? 0.08 : 0.04;
		    keyheld[0]++;
		    keypressed[0] = true;
		}
		if (getKey('K')) {
		    angles[1] += keyheld[1] > 15 ? 0.08 : 0.04;
		    keyheld[1]++;
		    keypressed[1] = true;
		}
		if (getKey('M')) {
		    angles[1] -= keyheld[1] > 15 ? 0.08 : 0.04;
		    keyheld[1]++;
		    keypressed[1] = true;
		}
		// Releasing both keys of a gun resets its acceleration.
		for (i=0; i < 2; i++) {
		    if (!keypressed[i])
			keyheld[i] = 0;
		}
		for (i=0; i < 2; i++) {
		    if (i == 0) {
			if (angles[i] < Math.PI+0.1)
			    angles[i] = Math.PI+0.1;
			if (angles[i] >= 2*Math.PI-0.1)
			    angles[i] = 2*Math.PI-0.1;
		    } else {
			if (angles[i] < 0.1)
			    angles[i] = 0.1;
			if (angles[i] >= Math.PI-0.1)
			    angles[i] = Math.PI-0.1;
		    }
		    // shoot
		    if (bultimer[i] <= 0) {
			bultimer[i] = 5;
			new Bullet(x+12+(i==0?-12:12),y+12,Math.sin(angles[i]),Math.cos(angles[i]));
		    }
		}
	    }
	    for (i=0; i < bultimer.length; i++) {
		if (bultimer[i] > 0)
		    bultimer[i]--;
	    }
	}
	public void paint() {
	    // draw body
	    setColor(JGColor.black);
	    drawOval(x,y+12,20,20,true,true);
	    drawOval(x+24,y+12,20,20,true,true);
	    // draw guns
	    drawOval(x+12*Math.sin(angles[0]),y+12+12*Math.cos(angles[0]),
		    6,6,true,true);
	    drawOval(x+24+12*Math.sin(angles[1]),y+12+12*Math.cos(angles[1]),
		    6,6,true,true);

	    // draw crosshairs
	    for (int i=0; i < 2; i++) {
		// Crosshairs sit 160 pixels from the playfield centre along each gun's angle, and on touch
		// devices only while that side is touched. The image changes every 3 ticks: timer 7 gives
		// (int)2.33 = 2, so "crosshairs2".
		if (prevy[i] != -1 || !isMultitouchSupported())
		    drawImage("crosshairs"+(int) (timer*0.3333)%3,
			    pfWidth()/2 + 160*Math.sin(angles[i]) - 16,
			    pfHeight()/2 + 160*Math.cos(angles[i]) - 16);
	    }
	}
	public void hit(JGObject obj) {
	    // Colid 4 means an enemy or enemy bullet and costs a life; anything else that reaches
	    // here, such as stars with colid 8, scores 5 and is removed.
	    if (and(obj.colid,4)) {
		lifeLost();
	    } else {
		score += 5;
		obj.remove();
	    }
	}
    }
    
    class Bullet extends JGObject {
	// bullet travels along the vector (dx,dy) from its initial position
	double ang;
	public Bullet(double x,double y,double dx,double dy) {
	    super("bullet",true,x,y,2,null,-2);
	    // atan2 takes the x part first so that ang matches the sin/cos angle convention, and the
	    // speed is fixed at 12 pixels per frame whatever the vector's length.
	    ang = atan2(dx, dy);
	    xspeed = 12*Math.sin(ang);
	    yspeed = 12*Math.cos(ang);
	    // The bounding box is centred on the bullet's origin.
	    setBBox(-10,-10,20,20);
	}
	/**
	 * Motion comes only from xspeed and yspeed, which moveObjects applies.
	 */
	public void move() {
	}
	public void paint() {
	    setColor(JGColor.black);
	    setStroke(3);
	    // Draws a 24-pixel streak along the velocity, centred on the bullet.
	    drawLine(x-xspeed,y-yspeed,x+xspeed,y+yspeed);
	}
    }
    
    class EnemyBullet extends JGObject {
	double timer = 0;
	int bulclass;
	double ang;
	public EnemyBullet(int bulclass,double x,double y) {
	    super("bullet",true,x,y,4,null);
	    this.bulclass = bulclass;
	    // Aimed at the playfield centre where the player sits, with up to 0.2 radians of random
	    // spread, moving at 4 pixels per frame.
	    ang = atan2(pfWidth()/2-x,pfHeight()/2-y);
	    ang += random(-0.2,0.2);
	    xspeed = 4*Math.sin(ang);
	    yspeed = 4*Math.cos(ang);
	    setBBox(-12,-12,24,24);
	}
	public void move() {
	    timer += gamespeed;
	    // Reaching the player's central column costs a life even without a collision.
	    if (x >= pfWidth()/2 - 12 && x <= pfWidth()/2+12)
		lifeLost();
	}
	public void paint() {
	    setColor(JGColor.black);
	    drawOval(x,y,16+3*Math.sin(0.5*timer),16-3*Math.sin(0.5*timer),true,true);
	
	}
	/**
	 * Shot down by a player bullet: both are removed, the player scores 5, and a small class 0
	 * explosion appears.
	 */
	public void hit(JGObject o) {
	    remove();
	    score += 5;
	    o.remove();
	    new Explo(0,x,y,0);
	}
    }
    
    /**
     * Striped explosion that lasts 27 frames; class 0 is small, classes 1 and 2 are normal, and
     * class 3 is the big sheared form used for multi-hit enemies.
     */
    class Explo extends JGObject {
	double dist = 1.25;
	int exploclass;
	int cyclephase;
	int wait;
	Explo(int exploclass,double x,double y,int cyclephase) {
	    super("Explo",true,x,y,0,null);
	    this.exploclass = exploclass;
	    this.cyclephase = cyclephase;
	    wait = 1;
	    expiry = 27;
	    if (exploclass == 3)
		playAudio("bigexplo"+random(0,1,1));
	    else if (exploclass == 2)
		playAudio("explob"+random(0,2,1));
	    else
		playAudio("exploa"+random(0,2,1));
	}
	public void move() {
	    // wait holds back the expansion for the first move.
	    wait--;
	    if (wait < 0)
		dist += (exploclass == 0 ? 0.3 : 0.5);
	    cyclephase++;
	}
	public void paint() {
	    int width = 16;
	    if (exploclass == 0)
		width = 12;
	    // As expiry falls from 27, innerlen grows to 11 so the stripes spread outward; once expiry
	    // drops below 11, outerlen hides the inner stripes. Expiry 20 gives eight stripes, i = -8
	    // to 6, while expiry 5 leaves only i = -11, -9, -7, 7, 9.
	    int innerlen = 28-(int)expiry;
	    if (innerlen > 11)
		innerlen = 11;
	    int outerlen = 11-(int)expiry;
	    for (int i = -innerlen; i < innerlen; i+=2) {
		if (Math.abs(i) >= outerlen) {
		    if (exploclass == 3) {
			setColor(JGColor.black);
			// Class 3 draws each stripe twice, sheared left and right by 0.2*dist per step, with a
			// black border under the colour.
			drawRect(x-width-2 - i*0.2*dist,y+i*dist-2,width*2+4,8,true,false);
			drawRect(x-width-2 + i*0.2*dist,y+(i+1)*dist-2,width*2+4,8,true,false);
			setColor(cyclecol[(cyclephase/4) % cyclecol.length]);
			drawRect(x - width - i*0.2*dist,y+i*dist,width*2,4,true,false);
			drawRect(x - width + i*0.2*dist,y+(i+1)*dist,width*2,4,true,false);
		    } else {
			setColor(JGColor.black);
			drawRect(x - width - 2,y+i*dist-2,width*2+4,8,true,false);
			setColor(cyclecol[(cyclephase/4) % cyclecol.length]);
			drawRect(x - width,y+i*dist,width*2,4,true,false);
		    }
		}
	    }
	}
    }

    /**
     * Enemy that flies horizontally toward the centre and can wiggle, drift and shoot.
     */
    public class Enemy extends JGObject {
	double timer = 0,wiggle = 0;
	int hp = 1;
	boolean multihp = false;
	int bulclass = 0;
	double bultimer = 0;
	int type;
        public Enemy(int type, double xpos, double ypos, double speed, double wiggle, double phase, double drift, int hp, int bulclass) {
            super("enemy",true,xpos,ypos,4,null,-1);
            this.wiggle = wiggle;
            timer = phase;
            this.hp = hp;
            if (hp > 1)
        	multihp = true;
            this.bulclass = bulclass;
            bultimer = random(80,200);
            // The stored type is shifted down by one, so 0 means a flyer, while the graphic index
            // uses the raw type: type 2 at stage 7 gives 2+2*4 = 10, which is "enemy10r" when
            // entering from the left.
            this.type = type - 1;
            int i = type+(stage%5)*4;
            if (x < pfWidth()/2) {
        	xspeed = speed;
        	setGraphic("enemy"+i+"r");
            } else {
        	xspeed = -speed;
        	setGraphic("enemy"+i+"l");
            }
            yspeed = drift;
        }
	public void move() {
	    timer += gamespeed;
	    y += wiggle*Math.cos(0.1*timer);
	    // The band from pfWidth/2-24 to pfWidth/2 is where the player's body starts; an enemy that
	    // reaches it costs a life.
	    if (x >= pfWidth()/2 - 12 - 12 && x <= pfWidth()/2 - 12 + 12) {
		lifeLost();
	    }
	    // bounce off screen edges
	    if (y >= pfHeight()-24 && yspeed > 0)
		yspeed = -yspeed;
	    if (y <= 0 && yspeed < 0)
		yspeed = -yspeed;
	    if (bulclass > 0) {
		bultimer--;
		if (bultimer <= 0) {
		    // The refire interval shrinks with level: 70 to 140 frames at level 0 and 48 to 96 at
		    // level 22.
		    bultimer = random(70-level,140-level*2);
		    new EnemyBullet(bulclass,x+12,y+12);
		    playAudio("enemyshoot0");
		}
	    }
	}
	public void hit(JGObject o) {
	    hp--;
	    // Enemies created with more than one hp (motherships 8, shooters 4) score 25 and give a
	    // big explosion; single-hit ones score 5, with class 1 for flyers and class 2 for the
	    // rest.
	    if (hp <= 0) {
        	score += (multihp ? 25 : 5);
        	remove();
        	new Explo((multihp ? 3 : type==0 ? 1 : 2),x+12,y+12,0);
	    } else {
		playAudio("hit"+random(0,1,1));
		// A surviving enemy is knocked 5 pixels back against its motion and jittered up or down.
		x += xspeed > 0 ? -5 : 5;
		y += random(-2,2);
	    }
	    o.remove();
	}
    }
    
    /**
     * Pickup with colid 8, placed by tile coordinates, which Player.hit scores.
     */
    class Star extends JGObject {
	public Star(int tilex,int tiley) {
	    super("star",true,tileWidth()*tilex,tileHeight()*tiley,8,"star2"); 
	}
    }    

}
