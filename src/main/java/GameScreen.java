/*
 * Runs the driving game: update advances speed, distance, steering, nitro, pickup spawns and score
 * once per tick, and render draws a frame from that state, back to front. The road is 88
 * pre-rendered one-pixel rows whose centres are bent each frame by curvature plus a triangular
 * wave, and dots, trees, palms and pickups are placed by mapping their distance ahead to one of
 * those rows. Drawing helpers use the Graphics that render stores for the call and shared scratch
 * fields, so they only work inside render. Pickup hits are detected while drawing, and update then
 * runs the crash countdown.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Screen
{
    
    
    private Image smokeImage;
	private Image[] carImages;
	private Image[] digitImages;
	/**
	 * Per-row bend factor, largest at row 0 (the top, farthest row) and 0 at row 87;
	 * updateRoadOffsets scales it by curvature.
	 */
	private int[] curveOffsets;
	/**
	 * Screen x of each road row's centre, recomputed on every render.
	 */
	private int[] segmentScreenX;
	/**
	 * Half the road width per row in px; it also scales lane positions of dots and pickups.
	 */
	private int[] segmentHalfWidths;
	/**
	 * Triangle wave sampled by distance to add a slowly swinging bend to the road.
	 */
	private int[] sineTable;
	/**
	 * Row images for the two stripe colours; the dark set adds a centre line.
	 */
	private Image[] roadSegmentsLight;
	private Image[] roadSegmentsDark;
	private TrafficCar[] trafficCars;
	private Pickup[] pickups;
	private Scenery scenery;
	private Engine engine;
	private ExplosionEffect explosion;
    
    /**
     * Lateral position in world units, clamped to ±450; divided by 10 it gives the car's pixel
     * offset from screen centre, so at most 45 px.
     */
    public int playerX;
    public int steerDir;
    private int spriteScale;
    /**
     * Distance units added per tick; update caps it at 140 minus wearTimer / 40.
     */
    private int speed;
    /**
     * -2 while DOWN is held, otherwise 0.
     */
    private int throttleInput;
    private int distance;
    private int curvature;
    private int introTimer;
    public int scoreTicks;
    public int score;
    private int bonus;
    private int skidTimer;
    private int brakeTimer;
    /**
     * Spent one per tick while nitroOn is set.
     */
    private int nitroFuel;
    private boolean nitroOn;
    private int nitroTicks;
    public int stage;
    private int wearTimer;
    /**
     * Ticks left in a crash, set to 20 by a kind 1 pickup hit; it also drives the car's fly-off
     * offset.
     */
    private int crashTimer;
    
    private int screenW;
    private int screenH;
	private int curveWave;
	private int centerX;
	private int roadBaseY;
	/**
	 * Scratch fields written by the drawing helpers; a helper that loops on one of them, as
	 * drawPalmRows does on tmpIndex, relies on the helpers it calls leaving that field alone.
	 */
	private int tmpX;
	private int tmpY;
	private int tmpValue;
	private int tmpWidth;
	private int loopIndex;
	private int tmpIndex;
	private int tmpShade;
	private Image tmpImage;
    /**
     * Null outside render, so the drawing helpers must only be called from it.
     */
    private Graphics canvasGraphics;
    
    
    
    
    /**
     * Loads images and builds every lookup table and the 88 road-row images once; screen size is
     * read here, so the tables fit the size at construction.
     */
    public GameScreen()
    {
        this.smokeImage = GameApp.assets.loadImage("smoke");
        this.carImages = new Image[6];
        this.digitImages = new Image[10];
        this.curveOffsets = new int[88];
        this.segmentScreenX = new int[88];
        this.segmentHalfWidths = new int[88];
        this.sineTable = new int[32];
        this.roadSegmentsLight = new Image[88];
        this.roadSegmentsDark = new Image[88];
        this.trafficCars = new TrafficCar[10];
        this.pickups = new Pickup[20];
        this.scenery = new Scenery();
        this.engine = new Engine();
        this.explosion = new ExplosionEffect();
        this.playerX = 0;
        this.steerDir = 0;
        this.spriteScale = 0;
        this.speed = 0;
        this.throttleInput = 0;
        this.distance = 0;
        this.curvature = 0;
        this.introTimer = 0;
        this.scoreTicks = 0;
        this.score = 0;
        this.bonus = 0;
        this.skidTimer = 0;
        this.brakeTimer = 0;
        this.nitroFuel = 0;
        this.nitroOn = false;
        this.nitroTicks = 0;
        this.stage = 1;
        this.wearTimer = 0;
        this.crashTimer = 0;
        this.screenW = GameApp.screenWidth;
        this.screenH = GameApp.screenHeight;
        this.curveWave = 0;
        this.centerX = this.screenW / 2;
        // Road row r is drawn at roadBaseY + 1 + r, so the 88 rows fill the bottom of the screen.
        this.roadBaseY = this.screenH - 88;
        // Indices 0 to 2 are the left, centre and right steering poses; 3 to 5 are the same poses
        // for the alternate frame.
        this.carImages[0] = GameApp.assets.loadImage("dml0");
        this.carImages[1] = GameApp.assets.loadImage("dmc0");
        this.carImages[2] = GameApp.assets.loadImage("dmr0");
        this.carImages[3] = GameApp.assets.loadImage("dml1");
        this.carImages[4] = GameApp.assets.loadImage("dmc1");
        this.carImages[5] = GameApp.assets.loadImage("dmr1");
        this.loopIndex = 0;
        while(this.loopIndex < 10)
            this.trafficCars[this.loopIndex++] = new TrafficCar();
        this.loopIndex = 0;
        while(this.loopIndex < 20)
            this.pickups[this.loopIndex++] = new Pickup();
        this.loopIndex = 0;
        while(this.loopIndex < 10)
        {
            this.digitImages[this.loopIndex] = GameApp.assets.loadImage("d" + this.loopIndex);
            this.loopIndex++;
        }
        this.loopIndex = 0;
        while(this.loopIndex < 88)
        {
            // Quadratic in distance from the bottom row: with centerX 64, row 0 gets (87 + 1513) *
            // 64 / 1636 = 62 and row 87 gets 0, so far rows swing most.
            this.curveOffsets[87 - this.loopIndex] = (this.loopIndex + (this.loopIndex * this.loopIndex) / 5) * this.centerX / 1636;
            this.loopIndex++;
        }
        this.loopIndex = 0;
        while(this.loopIndex < 88)
        {
            this.segmentScreenX[this.loopIndex] = this.centerX;
            // Half-width 12 + row / 2 makes row 0 24 px wide and row 87 110 px wide.
            this.segmentHalfWidths[this.loopIndex] = 12 + this.loopIndex / 2;
            this.loopIndex++;
        }
        this.loopIndex = 0;
        while(this.loopIndex < 8)
        {
            // Four quarters of eight steps: rise 0..7, fall 7..0, then the mirrored negative half,
            // -1..-8 and -8..-1.
            this.sineTable[this.loopIndex] = this.loopIndex;
            this.sineTable[8 + this.loopIndex] = 7 - this.loopIndex;
            this.sineTable[16 + this.loopIndex] = -this.loopIndex - 1;
            this.sineTable[24 + this.loopIndex] = -(8 - this.loopIndex);
            this.loopIndex++;
        }
        this.tmpIndex = 311;
        // Pre-render one scanline image per road row, with shaded edges
        this.loopIndex = 0;
        while(this.loopIndex < 88)
        {
            this.tmpWidth = this.segmentHalfWidths[this.loopIndex] * 2;
            this.roadSegmentsLight[this.loopIndex] = Image.createImage(this.tmpWidth, 1);
            Graphics lightGraphics = this.roadSegmentsLight[this.loopIndex].getGraphics();
            this.roadSegmentsDark[this.loopIndex] = Image.createImage(this.tmpWidth, 1);
            Graphics darkGraphics = this.roadSegmentsDark[this.loopIndex].getGraphics();
            // Base colour rises with depth: red and green by row * 2 / 3, blue by row.
            this.tmpValue = this.loopIndex * 2 / 3;
            lightGraphics.setColor(101 + this.tmpValue, 86 + this.tmpValue, 59 + this.loopIndex);
            lightGraphics.fillRect(0, 0, this.tmpWidth, 1);
            // Edge stripes are 1 + width / 35 px plus one on odd rows, in a grey from 128 at row 0
            // to 246 at row 87; row 87, 110 px wide, gets 5 px edges.
            this.tmpValue = 1 + this.tmpWidth / 35 + this.loopIndex % 2;
            this.tmpShade = 128 + this.loopIndex * 120 / 88;
            lightGraphics.setColor(this.tmpShade, this.tmpShade, this.tmpShade);
            lightGraphics.fillRect(0, 0, this.tmpValue, 1);
            lightGraphics.fillRect(this.tmpWidth - this.tmpValue, 0, this.tmpValue, 1);
            // The dark row starts as a copy of the finished light row, so both share base colour
            // and edges.
            darkGraphics.drawImage(this.roadSegmentsLight[this.loopIndex], 0, 0, Graphics.TOP | Graphics.LEFT);
            // The dark rows add a centre line, 1 + width / 60 px wide.
            this.tmpValue = 1 + this.tmpWidth / 60;
            darkGraphics.setColor(this.tmpShade, this.tmpShade, this.tmpShade);
            // Row 87 is 110 px wide, so its 2 px line starts at x 54.
            darkGraphics.fillRect((this.tmpWidth - this.tmpValue) / 2, 0, this.tmpValue, 1);
            this.loopIndex++;
        }
    }
    
    /**
     * Restarts a run: speed, position, score and timers go to zero, the ten traffic cars are set
     * at fixed distances in twos and threes, nitro gets 150 fuel, and stage drops to 0 so update
     * can assign it again past distance 150000.
     */
    public final void resetGame()
    {
        super.resetGame();
        this.speed = 0;
        this.distance = 0;
        this.throttleInput = 0;
        this.curvature = 0;
        this.steerDir = 0;
        this.stage = 0;
        this.scenery.reset(0);
        this.engine.setGear(3);
        this.trafficCars[9].reset(1300, 1);
        this.trafficCars[8].reset(1300, -1);
        this.trafficCars[7].reset(1100, 1);
        this.trafficCars[6].reset(1100, 0);
        this.trafficCars[5].reset(1100, -1);
        this.trafficCars[4].reset(700, 1);
        this.trafficCars[3].reset(700, 0);
        this.trafficCars[2].reset(700, -1);
        this.trafficCars[1].reset(100, 1);
        this.trafficCars[0].reset(100, -1);
        this.playerX = 0;
        this.wearTimer = 0;
        this.crashTimer = 0;
        // A value under 10 lets update run the driving block from the first tick.
        this.introTimer = 1;
        this.skidTimer = 0;
        this.brakeTimer = 0;
        this.scoreTicks = 0;
        this.score = 0;
        this.bonus = 0;
        this.nitroFuel = 150;
        this.nitroOn = false;
    }
    
    /**
     * Draws value as exactly digits images, 8 px apart, filling from the right: 1234 with 6 digits
     * shows 001234, and digits above the count are dropped, so 1234567 shows 234567. loopIndex is
     * its counter.
     */
    private void drawNumber(int x, int y, int value, int digits)
    {
        this.loopIndex = 0;
        while(this.loopIndex < digits)
        {
            this.canvasGraphics.drawImage(this.digitImages[value % 10], x + digits * 8 - (this.loopIndex + 1) * 8, y, Graphics.TOP | Graphics.LEFT);
            value /= 10;
            this.loopIndex++;
        }
    }
    
    private void drawScore()
    {
        // Six 8 px digits are 48 px wide, so starting 24 px left of centre centres the score.
        this.drawNumber(super.width / 2 - 24, 4, this.score, 6);
    }
    
    private void drawHud()
    {
        this.drawScore();
    }
    
    /**
     * Must run before anything in render reads segmentScreenX, or objects would be placed on the
     * previous frame's bend.
     */
    private void updateRoadOffsets()
    {
        this.tmpY = 0;
        while(this.tmpY < 88)
        {
            // Shift is offset times (curvature + curveWave) / 100. A horizon offset of 62 with a
            // sum of 50 moves that row 31 px, while row 87 never moves.
            this.segmentScreenX[this.tmpY] = this.centerX + this.curveOffsets[this.tmpY] * (this.curvature + this.curveWave) / 100;
            this.tmpY++;
        }
    }
    
    private void drawRoad()
    {
        // The colour of the first band flips every 280 distance units.
        int darkRow = this.distance % 560 > 280 ? 1 : 0;
        // loopIndex counts rows left in the current band: the first band spans loopIndex + 1 rows
        // and later ones 15, so with loopIndex 3, rows 0 to 3 keep the start colour and rows 4 to
        // 18 take the other.
        this.loopIndex = this.distance / 20 % 14;
        this.tmpY = 0;
        while(this.tmpY < 88)
        {
            this.tmpImage = this.roadSegmentsLight[this.tmpY];
            if(darkRow != 0)
                this.tmpImage = this.roadSegmentsDark[this.tmpY];
            // Each row image is centred on its bent x.
            this.canvasGraphics.drawImage(this.tmpImage, this.segmentScreenX[this.tmpY] - this.segmentHalfWidths[this.tmpY], this.roadBaseY + 1 + this.tmpY, Graphics.TOP | Graphics.LEFT);
            if(this.loopIndex == 0)
            {
                this.loopIndex = 15;
                darkRow = darkRow == 0 ? 1 : 0;
            }
            this.loopIndex--;
            this.tmpY++;
        }
    }
    
    /**
     * Draws one road dot that recurs every 3000 distance units: a cycle position v between 500 and
     * 2500 maps to row (v - 500) / 20, so the dot moves one row nearer per 20 units, and only rows
     * 3 to 87 are drawn. With v 1300 it lands on row 40 with size index 1, a 4 px bar set
     * laneShift tenths of the row's half-width from centre.
     */
    private void drawDistanceDot(int offset, int laneShift)
    {
        this.tmpValue = (this.distance + offset) % 3000;
        if(this.tmpValue > 500 && this.tmpValue < 2500)
        {
            this.loopIndex = (this.tmpValue - 500) / 20;
            if(this.loopIndex < 88 && this.loopIndex > 2)
            {
                this.tmpIndex = this.loopIndex / 22;
                if(this.tmpIndex > 3)
                    this.tmpIndex = 3;
                if(this.tmpIndex < 0)
                    this.tmpIndex = 0;
                this.tmpImage = this.scenery.signImages[this.tmpIndex];
                this.tmpX = this.segmentScreenX[this.loopIndex] + this.segmentHalfWidths[this.loopIndex] * laneShift / 10;
                // The sign image is not drawn here; its height only lifts the bar above the row.
                this.tmpY = this.roadBaseY + 1 + this.loopIndex - this.tmpImage.getHeight();
                this.canvasGraphics.setColor(10066329);
                this.canvasGraphics.fillRect(this.tmpX, this.tmpY, 3 + this.tmpIndex, 1);
            }
        }
    }
    
    private void drawDistanceDots()
    {
        // Twenty dots 150 units apart; the lane shift cycles -4, 2, -2, 4, 0 every five dots.
        for(int i = 0; i < 20; i++)
            this.drawDistanceDot(50 + i * 150, (i * 3 % 5 - 2) * 2);
    }
    
    /**
     * Places one tree on the same 3000-unit cycle and row mapping as drawDistanceDot, picking the
     * tree image by row / 30, from 0 to 2.
     */
    private void drawRoadsideObject(int offset, boolean leftSide, int spread)
    {
        this.tmpValue = (this.distance + offset) % 3000;
        if(this.tmpValue > 500 && this.tmpValue < 2500)
        {
            this.loopIndex = (this.tmpValue - 500) / 20;
            if(this.loopIndex < 88 && this.loopIndex > 2)
            {
                this.tmpIndex = this.loopIndex / 30;
                if(this.tmpIndex > 2)
                    this.tmpIndex = 2;
                if(this.tmpIndex < 0)
                    this.tmpIndex = 0;
                this.tmpImage = this.scenery.treeImages[this.tmpIndex];
                if(leftSide)
                {
                    // Left trees end 2 * spread + row * spread / 8 px outside the road edge and
                    // right trees start that far past it, so the gap widens toward the bottom:
                    // spread 5 at row 80 gives 10 + 50 = 60 px.
                    this.tmpX = this.segmentScreenX[this.loopIndex] - this.segmentHalfWidths[this.loopIndex] - 2 * spread - this.tmpImage.getWidth() - this.loopIndex * spread / 8;
                    this.tmpY = this.roadBaseY + 1 + this.loopIndex - this.tmpImage.getHeight();
                } else
                {
                    this.tmpX = this.segmentScreenX[this.loopIndex] + this.segmentHalfWidths[this.loopIndex] + 2 * spread + this.loopIndex * spread / 8;
                    this.tmpY = this.roadBaseY + 1 + this.loopIndex - this.tmpImage.getHeight();
                }
                this.canvasGraphics.drawImage(this.tmpImage, this.tmpX, this.tmpY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Fifteen fixed trees over one 3000-unit cycle, so the same pattern repeats every 3000 units.
     */
    private void drawRoadsideObjects()
    {
        this.drawRoadsideObject(0, true, 1);
        this.drawRoadsideObject(160, false, 2);
        this.drawRoadsideObject(330, false, 3);
        this.drawRoadsideObject(540, true, 1);
        this.drawRoadsideObject(700, true, 5);
        this.drawRoadsideObject(960, false, 3);
        this.drawRoadsideObject(1100, false, 1);
        this.drawRoadsideObject(1230, true, 2);
        this.drawRoadsideObject(1500, true, 3);
        this.drawRoadsideObject(1750, false, 5);
        this.drawRoadsideObject(2050, false, 2);
        this.drawRoadsideObject(2170, true, 3);
        this.drawRoadsideObject(2300, true, 1);
        this.drawRoadsideObject(2570, false, 2);
        this.drawRoadsideObject(2700, false, 5);
    }

    /**
     * Palms use a slower cycle, one row per 50 distance units and repeating every 7500 units; a
     * cycle position v between 25 and 125 becomes row v - 50, so only rows 3 to 74 are drawn.
     */
    private void drawPalmRow(int offset, boolean leftSide, int spread)
    {
        this.tmpValue = (this.distance / 50 + offset) % 150;
        if(this.tmpValue > 25 && this.tmpValue < 125)
        {
            this.loopIndex = this.tmpValue - 50;
            if(this.loopIndex < 88 && this.loopIndex > 2)
            {
                this.tmpImage = this.scenery.palmImage;
                if(leftSide)
                {
                    this.tmpX = this.segmentScreenX[this.loopIndex] - this.segmentHalfWidths[this.loopIndex] - 2 * spread - this.tmpImage.getWidth() - this.loopIndex * spread / 8;
                    this.tmpY = this.roadBaseY + 1 + this.loopIndex - this.tmpImage.getHeight();
                } else
                {
                    this.tmpX = this.segmentScreenX[this.loopIndex] + this.segmentHalfWidths[this.loopIndex] + 2 * spread + this.loopIndex * spread / 8;
                    this.tmpY = this.roadBaseY + 1 + this.loopIndex - this.tmpImage.getHeight();
                }
                // A palm is drawn only if its x lies between -20 and the screen width, and a
                // second palm 40 px further out is tried only when the first was drawn.
                if(this.tmpX > -20 && this.tmpX < super.width)
                {
                    this.canvasGraphics.drawImage(this.tmpImage, this.tmpX, this.tmpY, Graphics.TOP | Graphics.LEFT);
                    if(leftSide)
                        this.tmpX -= 40;
                    else
                        this.tmpX += 40;
                    if(this.tmpX > -20 && this.tmpX < super.width)
                        this.canvasGraphics.drawImage(this.tmpImage, this.tmpX, this.tmpY, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }
    
    private void drawPalmRows()
    {
        this.tmpIndex = 0;
        while(this.tmpIndex < 50)
        {
            // Fifty palms 3 cycle steps apart, even indices on the left and odd on the right, with
            // spread cycling 4, 4, 7, 7, 5, 5, 8, 8; the loop counter tmpIndex is left untouched
            // by drawPalmRow.
            this.drawPalmRow(this.tmpIndex * 3, this.tmpIndex % 2 == 0, 4 + 1 * (this.tmpIndex / 4 % 2) + 3 * (this.tmpIndex / 2 % 2));
            this.tmpIndex++;
        }
    }
    
    private static int absInt(int value)
    {
        if(value > 0)
            return value;
        else
            return -value;
    }
    
    /**
     * Draws each active pickup from 300 units behind to 1400 ahead and tests it for a hit.
     * Distance ahead d sets both size and row: d 800 gives size (1400 - 800) / 16 = 37, image
     * index 1, and row 89 - 50 = 39.
     */
    private void drawPickups()
    {
        for(int slot = 0; slot < 20; slot++)
        {
            Pickup pickup;
            if((pickup = this.pickups[slot]).active)
            {
                this.tmpValue = pickup.worldZ - this.distance;
                if(this.tmpValue > -300 && this.tmpValue < 1400)
                {
                    this.spriteScale = (1400 - this.tmpValue) / 16;
                    this.tmpY = this.spriteScale / 22;
                    if(this.tmpY > 3)
                        this.tmpY = 3;
                    if(this.tmpY < 0)
                        this.tmpY = 0;
                    this.tmpImage = this.scenery.coinImages[this.tmpY];
                    if(pickup.kind == 1)
                        this.tmpImage = this.scenery.signImages[this.tmpY];
                    this.tmpY = 89 - this.tmpValue / 16;
                    // spriteScale keeps the unclamped row for the y position, so pickups just
                    // behind the player keep sliding below row 87; only the table lookups use the
                    // clamped row.
                    this.spriteScale = this.tmpY;
                    if(this.tmpY < 0)
                        this.tmpY = 0;
                    if(this.tmpY > 87)
                        this.tmpY = 87;
                    // A lane of ±450 lands exactly on the road edge, since lane * halfWidth / 450
                    // then equals the half-width.
                    this.tmpX = this.segmentScreenX[this.tmpY] + pickup.lane * this.segmentHalfWidths[this.tmpY] / 450 - this.tmpImage.getWidth() / 2;
                    this.tmpY = this.roadBaseY + this.spriteScale + 1 - this.tmpImage.getHeight();
                    this.canvasGraphics.drawImage(this.tmpImage, this.tmpX, this.tmpY, Graphics.TOP | Graphics.LEFT);
                    // A hit needs the pickup between 100 behind and 400 ahead and within 150
                    // lateral units of playerX; kind 0 adds 100 bonus, and any other kind starts a
                    // 20-tick crash with an explosion at the image centre.
                    if(this.tmpValue < 400 && this.tmpValue > -100 && absInt(pickup.lane - this.playerX) < 150)
                    {
                        pickup.active = false;
                        if(pickup.kind == 0)
                            this.bonus += 100;
                        else
                        {
                            this.crashTimer = 20;
                            this.explosion.start(this.tmpX + this.tmpImage.getWidth() / 2, this.tmpY + this.tmpImage.getHeight() / 2);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Five puffs at the car's rear, shifted 7 px against the steering; each jitters by distance
     * modulo a different small number, so they shuffle as the car moves.
     */
    private void drawTireSmoke()
    {
        this.tmpX = GameApp.screenWidth / 2 + this.playerX / 10 - this.smokeImage.getWidth() / 2;
        this.tmpX -= this.steerDir * 7;
        this.tmpY = GameApp.screenHeight - 5 - 3;
        this.tmpValue = this.distance % 13 - 7;
        this.canvasGraphics.drawImage(this.smokeImage, this.tmpX + this.tmpValue, this.tmpY, Graphics.TOP | Graphics.LEFT);
        this.tmpValue = this.distance % 17 - 8;
        this.canvasGraphics.drawImage(this.smokeImage, this.tmpX + this.tmpValue + 1, this.tmpY, Graphics.TOP | Graphics.LEFT);
        this.tmpValue = this.distance % 19 - 9;
        this.canvasGraphics.drawImage(this.smokeImage, this.tmpX + this.tmpValue - 1, this.tmpY, Graphics.TOP | Graphics.LEFT);
        this.tmpValue = this.distance % 9 - 5;
        this.canvasGraphics.drawImage(this.smokeImage, this.tmpX + this.tmpValue + 1, this.tmpY, Graphics.TOP | Graphics.LEFT);
        this.tmpValue = this.distance % 11 - 6;
        this.canvasGraphics.drawImage(this.smokeImage, this.tmpX + this.tmpValue, this.tmpY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Picks the pose from steerDir and, while moving, alternates between the two frame sets on
     * each frame by adding 3 to the index.
     */
    private void drawPlayerCar()
    {
        this.tmpValue = 0;
        if(this.speed > 0)
            this.tmpValue = super.frame % 2 * 3;
        this.tmpImage = this.carImages[1 + this.tmpValue];
        if(this.steerDir < 0)
            this.tmpImage = this.carImages[0 + this.tmpValue];
        if(this.steerDir > 0)
            this.tmpImage = this.carImages[2 + this.tmpValue];
        this.tmpX = GameApp.screenWidth / 2 - this.tmpImage.getWidth() / 2 + this.playerX / 10;
        this.tmpY = GameApp.screenHeight - this.tmpImage.getHeight() - 5;
        if(this.crashTimer > 0)
        {
            // During a crash the car climbs 3 px and moves 10 px right per elapsed tick, reaching
            // 57 px up and 190 px right at crashTimer 1.
            this.tmpY -= (20 - this.crashTimer) * 3;
            this.tmpX += (20 - this.crashTimer) * 10;
        }
        this.canvasGraphics.drawImage(this.tmpImage, this.tmpX, this.tmpY, Graphics.TOP | Graphics.LEFT);
        // These timers count down per render, not per update; each remaining tick takes 5 from a
        // speed above 80.
        if(this.skidTimer > 0)
        {
            this.skidTimer--;
            if(this.speed > 80)
                this.speed -= 5;
        }
        if(this.brakeTimer > 0)
        {
            this.brakeTimer--;
            if(this.speed > 80)
                this.speed -= 5;
        }
        if(this.speed > 0 && this.crashTimer == 0)
            this.drawTireSmoke();
    }

    /**
     * Fills the first free slot with a pickup 2000 units ahead at a random lane from the -400 to
     * 400 range, so at most one spawns per call and none when all 20 are active. Pickups more than
     * 200 behind are freed, but only in slots scanned before the first free one.
     */
    private void spawnPickup()
    {
        int slot = 0;
        while(slot < 20)
        {
            Pickup pickup;
            if((pickup = this.pickups[slot]).worldZ < this.distance - 200)
                pickup.active = false;
            if(pickup.active)
            {
                slot++;
                continue;
            }
            pickup.reset(this.distance + 2000, GameApp.random.range(-400, 400));
            pickup.kind = 0;
            // The threshold starts at 95 and drops one per 1500 units to a floor of 30: at
            // distance 30000 it is 75, so a roll above 75 makes kind 1.
            this.tmpIndex = 95 - this.distance / 1500;
            if(this.tmpIndex < 30)
                this.tmpIndex = 30;
            if(GameApp.random.range(0, 100) > this.tmpIndex)
                pickup.kind = 1;
            break;
        }
    }
    
    public final void render(Graphics graphics)
    {
        this.canvasGraphics = graphics;
        this.scenery.drawBackdrop(this.canvasGraphics, this.roadBaseY);
        // Row centres must be updated before the palms, road and objects read them.
        this.updateRoadOffsets();
        // Palms go down before the road, so the road covers any part that overlaps it.
        this.drawPalmRows();
        this.drawRoad();
        this.drawDistanceDots();
        this.drawPickups();
        this.drawRoadsideObjects();
        this.drawPlayerCar();
        // The explosion and HUD are drawn last so they sit on top.
        this.explosion.render(this.canvasGraphics);
        this.drawHud();
        this.canvasGraphics = null;
    }

    /**
     * UP, FIRE or the star key turn nitro on only while fuel remains and introTimer is under 10;
     * LEFT and RIGHT set the steering direction, and DOWN sets throttleInput to -2.
     */
    public final void keyPressed(int keyCode)
    {
        switch(keyCode)
        {
            case Canvas.UP:
            case Canvas.FIRE:
            case Canvas.KEY_STAR:
                if(this.introTimer < 10 && this.nitroFuel > 0)
                    this.nitroOn = true;
                break;

            case Canvas.LEFT:
                this.steerDir = -1;
                return;

            case Canvas.RIGHT:
                this.steerDir = 1;
                return;

            case Canvas.DOWN:
                this.throttleInput = -2;
                return;
        }
    }

    /**
     * Releasing either direction key clears steerDir, even while the other is still held.
     */
    public final void keyReleased(int keyCode)
    {
        switch(keyCode)
        {
            case Canvas.UP:
            case Canvas.FIRE:
            case Canvas.KEY_STAR:
                this.nitroOn = false;
                break;

            case Canvas.LEFT:
                this.steerDir = 0;
                return;

            case Canvas.RIGHT:
                this.steerDir = 0;
                return;

            case Canvas.DOWN:
                this.throttleInput = 0;
                return;
        }
    }
    
    public final void update()
    {
        super.update();
        // Stage is assigned once, on the first tick past 150000 units after a reset: 1 plus one
        // per traffic car whose threshold exceeds 350000.
        if(this.stage == 0 && this.distance > 150000)
        {
            this.stage = 1;
            this.loopIndex = 0;
            while(this.loopIndex < 10) 
            {
                if(this.trafficCars[this.loopIndex].threshold > 350000)
                    this.stage++;
                this.loopIndex++;
            }
        }
        if(this.introTimer < 10)
        {
            if(this.nitroOn && this.speed < 140)
                this.speed += 3;
            if(this.throttleInput > 0)
            {
                if(this.speed < 120)
                    this.speed += this.throttleInput;
            } else
            {
                this.speed += this.throttleInput;
            }
            if(this.throttleInput > 0 && this.speed < 60)
                this.speed += (60 - this.speed) / 20;
            if(this.steerDir != 0 && this.speed > 115)
                this.speed -= 4;
            // The speed cap falls from 140 by one per 40 ticks of wearTimer.
            if(this.speed > 140 - this.wearTimer / 40)
                this.speed = 140 - this.wearTimer / 40;
            if(this.speed < 0)
                this.speed = 0;
            // Below 80 the car gains 5 after the clamps, so braking with throttleInput -2 only
            // cycles speed through 80, 83, 81, 84, 82.
            if(this.speed < 80)
                this.speed += 5;
            // Scenery scrolls against the curve in proportion to speed.
            this.scenery.scrollOffset += -(this.curvature * this.speed) / 120;
            this.distance += this.speed;
            this.engine.update(this.speed);
            this.playerX += this.steerDir * this.speed;
            // The curve pushes the car sideways; with speed capped at 140 the divisor 520 / (1 +
            // speed) stays at least 3. At speed 100 it is 5, so curvature 50 moves playerX by -10
            // per tick.
            this.playerX += -this.curvature / (520 / (1 + this.speed));
            if(this.playerX < -450)
                this.playerX = -450;
            if(this.playerX > 450)
                this.playerX = 450;
            // Beyond ±400, a speed above 80 loses 4 per tick.
            if((this.playerX < -400 || this.playerX > 400) && this.speed > 80)
                this.speed -= 4;
            // The spawn interval falls from 20 ticks by one per 2500 units down to 3: at distance
            // 25000 a spawn is tried on frames where frame % 10 == 1.
            this.tmpValue = 20 - this.distance / 2500;
            if(this.tmpValue < 3)
                this.tmpValue = 3;
            if(super.frame % this.tmpValue == 1)
                this.spawnPickup();
            this.score++;
            // Bonus drains into score a fifth at a time, then one per tick below 10: 100 gives 20,
            // then 16 of the remaining 80.
            if(this.bonus > 0)
                if(this.bonus < 10)
                {
                    this.score++;
                    this.bonus--;
                } else
                {
                    this.tmpValue = this.bonus / 5;
                    this.score += this.tmpValue;
                    this.bonus -= this.tmpValue;
                }
            if(this.distance < 350000)
                this.scoreTicks++;
            // The wave advances one step per 100 units, a full cycle per 3200.
            this.curveWave = this.sineTable[this.distance / 100 % 32];
        }
        // Counts down the crash started in drawPickups; at 1 the remaining bonus is added to score
        // and command 25 is sent.
        if(this.crashTimer > 0)
        {
            this.crashTimer--;
            if(this.crashTimer == 1)
            {
                this.score += this.bonus;
                GameApp.command(25);
            }
        }
        // Curvature is read after the movement above, so this tick moved with the previous tick's
        // value.
        this.curvature = this.engine.curvature;
        if(this.nitroOn)
            this.nitroFuel--;
        // Fuel that falls under 50 is set back to 75 once the nitro is off, so a held nitro runs
        // out at 0.
        if(this.nitroFuel < 50 && !this.nitroOn)
            this.nitroFuel = 75;
        // Empty fuel forces nitro off even while the key is held.
        if(this.nitroFuel == 0)
            this.nitroOn = false;
        if(this.introTimer > 0)
            this.introTimer--;
        if(!this.nitroOn)
            this.nitroTicks = 0;
        else
            this.nitroTicks++;
        if(this.wearTimer > 0)
            this.wearTimer--;
        // Sent on every tick once score passes 1000.
        if(this.score > 1000)
            GameApp.command(97);
    }

}
