/*
 * Runs the whole game on one canvas: run is a fixed-rate loop that calls updateGame and then
 * paints, and currentScreen picks the mode (-3 start-up splash and staged loading, -2 menus chosen
 * by screenParam, -1 tile levels, -5 the endless runner). Level play copies a byte grid, turns
 * marker tiles into moving objects and attachable spawns, and moves the player in fixed point with
 * four collision substeps per frame against line segments of the nine tiles around it. Subsystems
 * share the public fields below instead of passing values, so order inside a frame matters:
 * updates run first, then updateView converts world positions into the screen pixels the draw
 * methods read.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends GameCanvas and implements Runnable so run can drive the frame loop; the constructor
 * stores the canvas in the static instance field.
 */
public final class MainCanvas extends GameCanvas implements Runnable {
    public final TextRenderer textRenderer = new TextRenderer();
    public Image menuTitle;
    public Image menuIcon;
    public Image pauseIcon;
    public Image menuJoe;
    public Image menuJoe2;
    public Image menuJoe3;
    public Image joeIcon;
    public Image setBasicTiles;
    public Image decTiles;
    public Image cannonIcon;
    public Image pipeEndIcon;
    public Image pipeIcon;
    public Image teleportIcon;
    public Image hookIcon;
    public Image badJoeIcon;
    public Image joeFireIcon;
    public Image joeGirlIcon;
    public Image littleJoeIcon;
    public Image joeFloraIcon;
    public Image joeHoodIcon;
    public Image joeRobotIcon;
    public Image joeSpiderIcon;
    public Image spikeIcon;
    public Image spikeEndIcon;
    public Image smashXIcon;
    public Image smashYIcon;
    /**
     * Three images cycled by (animTick + f) % 3 when a breaking wall (object 73 or 74) is drawn;
     * loadImages mode 3 sets all three to blankImage.
     */
    public Image[] flameFrames = new Image[3];
    public Image skateIcon;
    public Image arrowIcon;
    public Image wapLinkIcon;
    /**
     * Size of the menuJoe image, set in loadImages mode 3; menu layout treats menuJoeWidth as the
     * usable width and centres it with sideMargin.
     */
    public int menuJoeWidth = 0;
    public int menuJoeHeight = 0;
    /**
     * Two separate uses: while a type-81 spawn runs it grows by 4 per frame and is the size passed
     * to drawBomb; on the level-select menu it holds animTick % 4 from the first press of a
     * direction key, which times the hold-to-repeat steps.
     */
    public int explosionTimer;
    /**
     * -1 while the menu figures are idle, otherwise 0 to 4, the animation picked by updateMenuJoes
     * for the current 32-tick window.
     */
    public int joeAnimType = -1;
    /**
     * tiltA to tiltH are percentage offsets added to the menu figure positions in drawMenuJoes: A
     * and B shift the two large figures sideways, C and D raise them, E to H do the same for the
     * two small ones. updateMenuJoes copies them from JOE_ANIM_CURVES.
     */
    public byte tiltA;
    public byte tiltB;
    public byte tiltC;
    public byte tiltD;
    public byte tiltE;
    public byte tiltF;
    public byte tiltG;
    public byte tiltH;
    /**
     * Half the height of menuJoe3; drawMenuJoes uses it as the clip height, so only part of each
     * small figure shows.
     */
    public byte smallJoeHalfHeight;
    /**
     * Height of menuIcon, also used as the width of one icon frame when drawBottomBar and the
     * text-page arrows cut frames out of menuIcon.
     */
    public byte menuIconSize;
    /**
     * Width of the black bar on each side when the screen is wider than menuJoe: (screenWidth -
     * menuJoeWidth) / 2, e.g. (240 - 176) / 2 = 32.
     */
    public byte sideMargin;
    /**
     * Six 32-entry curves indexed by animTick % 32. Each starts and ends at 0, so switching
     * animation on a 32-tick boundary causes no jump in the figure positions.
     */
    public static final byte[][] JOE_ANIM_CURVES = {{0, 2, 4, 6, 8, 9, 10, 10, 9, 7, 6, 4, 2, 0, 0, 2, 4, 6, 8, 9, 10, 10, 9, 8, 6,
            4, 2, 0, 0, 0, 0, 0},
            {0, 0, 0, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4, 3, 3, 3, 3, 2, 2, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, -1, -2, -3, -3, -3, -3, -2, -2, -1, 1, 2, 3, 5, 6, 8, 9, 9, 10, 11, 11, 11, 10, 9, 9, 7, 6, 4, 3, 1, 0,
            0},
            {0, 2, 3, 5, 6, 8, 9, 11, 12, 14, 15, 16, 16, 16, 16, 14, 13, 12, 10, 9, 7, 6, 4, 3, 1, 0, -1, -2, -2, -1,
            0, 0},
            {0, 2, 4, 6, 7, 9, 10, 11, 11, 12, 12, 13, 13, 14, 14, 15, 15, 14, 14, 13, 13, 12, 12, 11, 11, 10, 9, 7, 6,
            4, 2, 0},
            {0, 0, -1, -1, -2, -2, -3, -3, -3, -3, -2, -1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 11, 10, 9, 8, 7, 6, 4, 2,
            0}};
    /**
     * A third of smashXIcon's height; used as the width of one crack frame of a vertical wall and
     * as the spacing of the flames when a wall breaks.
     */
    public byte smashHeight;
    public byte littleJoeHeight;
    public byte littleJoeRadius;
    /**
     * Top of the scrolling text area: 2 + title height + menuIcon height.
     */
    public byte titleY;
    /**
     * Number of text lines that fit under the title, set in loadImages mode 3; the help and about
     * pages stop scrolling once their last line is within this many lines.
     */
    public byte pageLines;
    /**
     * One row per menu, indexed by screenParam; each entry is a textLines index and -1 marks a
     * hidden slot that counting, drawing and selecting all skip. Rows change at run time: [0][1]
     * becomes 19 when a WAP link exists, row 3 gets the language lines, [1][3] hides the language
     * entry, [4][3] toggles the level-select entry and row 6 grows with unlocked skins.
     */
    public final byte[][] menuItems = {{0, -1, 18, 2, 21, 3, 4}, {33, 34, 35, 12, -1}, {5, 6, 7, 8},
            {-1, -1, -1, -1, -1, -1}, {15, 16, 34, 24, 17, -1}, {15, 6, 16, 17, -1}, {48, -1, -1, -1, -1, -1, -1, -1},
            {15, 6, 16, 17, -1}, {1, -1}, {9, -1}, {25, -1}, {26, -1}, {27, -1}, {46, -1, -1, -1, -1, -1}, {22, -1},
            {56, -1}, {57, -1}};
    /**
     * Cursor of each menu, counted in visible (non -1) items; this and the next two arrays have
     * one entry per menuItems row.
     */
    public byte[] menuCursor = new byte[17];
    /**
     * Number of non -1 entries per menu, recounted by updateMenuScroll.
     */
    public byte[] menuItemCount = new byte[17];
    /**
     * Horizontal scroll of each menu strip in pixels; it eases towards -menuCursor * screenWidth,
     * so cursor 2 on a 240-pixel screen settles at -480.
     */
    public int[] menuScroll = new int[17];
    /**
     * Set to the text height + 1 on every menu change and reduced by 2 per frame; it is added to
     * the label row's y, so new labels slide up into place.
     */
    public int transitionTimer = 0;
    public byte aboutLineCount;
    public byte helpLineCount;
    /**
     * First visible line of the about page and of the help page.
     */
    public byte aboutScroll = 0;
    public byte helpScroll = 0;
    /**
     * Points of one bolt built by drawLightning: 0 to 8 form the main path, 9 to 14 the branches.
     * loadLevel also stores the column and row of the last tile 83 in sparkX[0] and sparkY[0] for
     * spawnEffect to read.
     */
    public int[] sparkX = new int[15];
    public int[] sparkY = new int[15];
    /**
     * Force tiles found in range this frame; reset at the start of every updateLevel, filled by
     * updatePhysics and read by drawPlayerScreen.
     */
    public byte forceTileCount = 0;
    public int[] forceTileX = new int[8];
    public int[] forceTileY = new int[8];
    /**
     * Sixteen shared particles: the level-result animations use positions and velocities, the
     * runner's death uses entries 0 to 2, and breaking walls add velocities into particleTimer to
     * spread their flames.
     */
    public int[] particleX = new int[16];
    public int[] particleY = new int[16];
    public int[] particleVelX = new int[16];
    public int[] particleVelY = new int[16];
    public int[] particleTimer = new int[16];
    /**
     * Down-key presses counted on the skin menu, stopping at 3.
     */
    public byte cheatPresses = 0;
    /**
     * 0 or 1: picks set_basic1/dec1 or set_basic2/dec2 in loadImages mode 1 and the red or green
     * level background.
     */
    public byte themeIndex = 0;
    /**
     * Chosen level pack, 0 to 3, taken from menuCursor[2]; it picks the level file in loadLevel
     * and indexes levelProgress and unlockedLevels.
     */
    public byte levelPack = 0;
    /**
     * Zero-based level inside the pack; the title shows currentLevel + 1.
     */
    public int currentLevel;
    /**
     * Selected level for each pack; the level picker keeps it between 0 and unlockedLevels of that
     * pack.
     */
    public byte[] levelProgress = new byte[4];
    /**
     * In a level it starts at 75: above 60 the level title shows and play is frozen, below 60 the
     * hint text shows while playing. In the runner it starts at 60 and only gates the hint text.
     */
    public byte introTimer;
    /**
     * Frames left in the level-result animation, starting at 20.
     */
    public byte levelEndTimer;
    /**
     * 0 while playing, -1 after a fatal hit, 1 after touching goal tile 47. In the runner it keeps
     * falling from -1 to -25 to time the death animation.
     */
    public byte hitState;
    public String wapLinkUrl;
    public String versionText;
    /**
     * 0 without a WAP-LINK property, 1 for the value NO, 2 for a link, 3 for NO with its image
     * present; odd values mean there is no link to open and values above 1 mean an image is shown.
     */
    public byte wapLinkState = 0;
    /**
     * Level grid, row-major, levelWidth * (levelHeight + 2) bytes; the first row after the map is
     * filled with 63.
     */
    public byte[] levelData;
    public int levelWidth;
    public int levelHeight;
    /**
     * World units per tile. Tiles are drawn 18 pixels wide, so world fixed point turns into screen
     * pixels by (v * 18 >> 8) / TILE_SIZE; one tile, 6144, gives 6144 * 18 >> 8 = 432 and 432 / 24
     * = 18 pixels.
     */
    public byte TILE_SIZE = 24;
    /**
     * Player diameter in world units; (TILE_SIZE - BALL_SIZE) / 2 = 2 is also the upward nudge
     * used when drawing hookIcon.
     */
    public byte BALL_SIZE = 20;
    // positions and speeds are 8.8 fixed point
    public int ballSizeFixed = BALL_SIZE << 8;
    /**
     * Player radius: the division runs before the shift, giving 10 << 8 = 2560.
     */
    public int ballRadius = BALL_SIZE / 2 << 8;
    /**
     * One tile in fixed point, 6144; with halfTileUnit 3072, tile * tileUnit + halfTileUnit is
     * that tile's centre.
     */
    public int tileUnit = TILE_SIZE << 8;
    public int halfTileUnit = TILE_SIZE / 2 << 8;
    /**
     * Manhattan range in tiles of the force-tile scan in updatePhysics.
     */
    public byte forceRangeTiles = 4;
    /**
     * -1 while the camera tours the level at its start, 0 while something other than the player
     * drives it (teleport pan, runner), 1 while it follows the player.
     */
    public int pathMode;
    /**
     * Camera centre in screen pixels. loadLevel uses -1,-1 as a not-yet-chosen marker while
     * picking a goal tile to start on.
     */
    public int cameraX = 0;
    public int cameraY = 0;
    /**
     * Camera speed in pixels per frame, ramped by moveCameraTo.
     */
    public int cameraVelX = 0;
    public int cameraVelY = 0;
    /**
     * Pixel remainder of the scroll and first visible tile column and row, derived from the camera
     * every frame in updateView.
     */
    public int scrollOffsetX;
    public int scrollOffsetY;
    public int tileColumn;
    public int tileRow;
    /**
     * Maps a tile byte to a collision kind that indexes SEGMENT_START and segmentCount. Kind 13
     * has no segments, so tiles mapped to it collide with nothing.
     */
    public static final byte[] TILE_KINDS = {0, 1, 2, 3, 4, 5, 12, 12, 8, 9, 10, 11, 6, 7, 12, 12, 12, 12, 12, 12, 4, 5, 4, 5,
            6, 7, 6, 7, 12, 12, 12, 12, 12, 12, 12, 12, 4, 5, 6, 7, 12, 12, 12, 12, 12, 12, 12, 12, 13, 13, 13, 13, 13,
            13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13,
            13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 12, 12, 12, 12, 12, 12, 12, 12, 13, 13, 13,
            13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13,
            13, 13};
    /**
     * Segment end offsets from the tile's top-left corner, four per segment in the order start x,
     * start y, end x, end y. 128 * TILE_SIZE is half a tile in fixed point and 256 * TILE_SIZE a
     * whole one, so every endpoint sits at 0, half or a whole tile on each axis.
     */
    public final int[] wallOffsets = {0, 0, 128 * TILE_SIZE, 256 * TILE_SIZE, 128 * TILE_SIZE, 256 * TILE_SIZE, 256 * TILE_SIZE, 0, 128 * TILE_SIZE, 0, 256 * TILE_SIZE,
            256 * TILE_SIZE, 0, 256 * TILE_SIZE, 128 * TILE_SIZE, 0, 0, 256 * TILE_SIZE, 256 * TILE_SIZE, 0, 0, 0, 256 * TILE_SIZE, 256 * TILE_SIZE, 0, 0,
            256 * TILE_SIZE, 256 * TILE_SIZE, 0, 256 * TILE_SIZE, 256 * TILE_SIZE, 0, 0, 0, 256 * TILE_SIZE, 128 * TILE_SIZE, 0, 128 * TILE_SIZE, 256 * TILE_SIZE,
            256 * TILE_SIZE, 0, 256 * TILE_SIZE, 256 * TILE_SIZE, 128 * TILE_SIZE, 0, 128 * TILE_SIZE, 256 * TILE_SIZE, 0, 0, 0, 256 * TILE_SIZE, 0, 256 * TILE_SIZE, 0,
            256 * TILE_SIZE, 256 * TILE_SIZE, 256 * TILE_SIZE, 256 * TILE_SIZE, 0, 256 * TILE_SIZE, 0, 256 * TILE_SIZE, 0, 0};
    /**
     * Four values per segment read as two pairs: segA/segB and segC/segD. The second pair, dotted
     * with the player's offset and shifted right by 8, gives the distance along the segment in the
     * units of SEGMENT_LENGTH, and applyPlatformCollision reuses it as the rolling direction.
     */
    public static final int[] SEGMENT_COORDS = {229, -114, 114, 229, -229, -114, 114, -229, 229, -114, 114, 229, -229, -114, 114,
            -229, 181, 181, 181, -181, -181, 181, 181, 181, 181, -181, 181, 181, -181, -181, 181, -181, 114, -229, 229,
            114, 114, -229, 229, 114, -114, -229, 229, -114, -114, -229, 229, -114, 0, -256, 256, 0, 256, 0, 0, 256, 0,
            256, -256, 0, -256, 0, 0, -256};
    /**
     * Offset of each kind's first segment in SEGMENT_COORDS and wallOffsets; further segments of
     * the same kind follow 4 entries apart.
     */
    public static final int[] SEGMENT_START = {0, 4, 8, 12, 16, 20, 24, 28, 32, 36, 40, 44, 48, 64, -1};
    /**
     * Segments per kind: kinds 0 to 11 have one, kind 12 has four, kinds 13 and 14 none.
     */
    public int[] segmentCount = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 4, 0, 0};
    /**
     * Segment length in fixed point, indexed by table offset / 4; the projection is clamped to
     * 0..length so the closest point stays on the segment. The four 6144 entries are the sides of
     * kind 12, one tile each.
     */
    public static final int[] SEGMENT_LENGTH = {6861, 6861, 6861, 6861, 8678, 8678, 8678, 8678, 6861, 6861, 6861, 6861, 6144, 6144,
            6144, 6144, 1};
    /**
     * The 3x3 tiles around the player, filled by updatePlayerTile row by row from the top-left,
     * the same order as neighborDx and neighborDy.
     */
    public byte[] nearbyTileKinds = new byte[9];
    public byte[] nearbyTileFlags = new byte[9];
    /**
     * Offset of each of the nine neighbours from the player's tile corner in fixed point: -1, 0 or
     * +1 tile per axis.
     */
    public final int[] neighborDx = {-256 * TILE_SIZE, 0, 256 * TILE_SIZE, -256 * TILE_SIZE, 0, 256 * TILE_SIZE, -256 * TILE_SIZE, 0, 256 * TILE_SIZE};
    public final int[] neighborDy = {-256 * TILE_SIZE, -256 * TILE_SIZE, -256 * TILE_SIZE, 0, 0, 0, 256 * TILE_SIZE, 256 * TILE_SIZE, 256 * TILE_SIZE};
    /**
     * 1 while the force tiles act: key 4 held past holdLevel, inverted for skin 3 (selectedSkin).
     * Several methods force it to 0 to cancel it.
     */
    public int aimMode = 0;
    /**
     * Player's tile and that tile's top-left corner in fixed point, the origin for the nine
     * neighbour segments.
     */
    public int tileX;
    public int tileY;
    public int tileOriginX;
    public int tileOriginY;
    /**
     * Player position and velocity in fixed point; updatePhysics adds the velocity four times per
     * frame.
     */
    public int playerX;
    public int playerY;
    public int playerVelX;
    public int playerVelY;
    /**
     * Player position in screen pixels (world * 18 / 24); camera and follower
     * trail work in these units.
     */
    public int playerScreenX;
    public int playerScreenY;
    /**
     * Rolling angle 0 to 255; drawing picks one of 16 joeIcon frames, 16 pixels apart, by
     * playerAngle >> 4. playerAngleVel is added after a >> 4 shift.
     */
    public int playerAngle;
    public int playerAngleVel;
    /**
     * Added to playerVelY once per frame; objects use gravity << 2 and the runner gravity << 3.
     */
    public int gravity = 12;
    /**
     * littleJoesEnabled is 1 when the level holds tile 72. littleJoeCount first counts the 72
     * objects for the opening camera tour, then during play counts collected ones; the goal needs
     * three while littleJoesEnabled is 1.
     */
    public byte littleJoesEnabled;
    public byte littleJoeCount;
    /**
     * Holds the tile-centre screen positions of the 72 objects for the opening tour, then, once
     * the camera follows the player, the player's screen movement over the last three frames,
     * which places the followers.
     */
    public int[] trailX = new int[3];
    public int[] trailY = new int[3];
    /**
     * Working values of scanPlatforms kept as fields; segA to segD are the current segment's four
     * SEGMENT_COORDS entries.
     */
    public int segA;
    public int segB;
    public int segC;
    public int segD;
    public int toPlayerX;
    public int toPlayerY;
    public int segDx;
    public int segDy;
    /**
     * Closest point on the current segment and the player's offset from it; recordNearestHit reads
     * them.
     */
    public int hitX;
    public int hitY;
    public int dxToHit;
    public int dyToHit;
    public int distSq;
    public int segLength;
    /**
     * Contacts of one substep, each {table offset of the segment, normal x, normal y, squared
     * distance, hit x, hit y}; recordNearestHit fills at most three rows.
     */
    public int[][] nearestHits = {{0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0}};
    public int hitCount = 0;
    public int nearestDist;
    public int nearestIndex;
    public int segStartX;
    public int segStartY;
    public int segEndX;
    public int segEndY;
    public int projectionDot;
    public int projectionT;
    public int velocityDot;
    /**
     * Squared radius, 2560 * 2560 = 6553600, so contact tests compare squared distances without a
     * root.
     */
    public int hitRadiusSq = ballRadius * ballRadius;
    public int objectCount = 0;
    /**
     * Up to 16 moving objects in parallel arrays indexed by slot; objType is the tile byte that
     * created the object.
     */
    public int[] objType = new int[16];
    public int[] objX = new int[16];
    public int[] objY = new int[16];
    public int[] objVelX = new int[16];
    public int[] objVelY = new int[16];
    /**
     * objState, objLimit and objLimitB mean different things per type: for spikes and spiders a
     * direction of ±1 and the two turning y values; for walls a crack stage or timer, the tile
     * count and the far end; for hoppers the floor y and the landing velocity; the walker keeps
     * its floor y in objState.
     */
    public int[] objState = new int[16];
    public int[] objLimit = new int[16];
    public int[] objLimitB = new int[16];
    /**
     * Object centres in screen pixels, refreshed in updateView.
     */
    public int[] screenObjX = new int[16];
    public int[] screenObjY = new int[16];
    /**
     * liftFinished is set when a type-81 ride ends and keeps the player rising until aimMode is
     * used; onHook is 1 while riding a type-80 rail.
     */
    public byte liftFinished = 0;
    public byte onHook = 0;
    /**
     * Spawn interaction: 0 free, negative while being pulled into spawn activeSpawnIndex, positive
     * while that spawn moves the player.
     */
    public byte phase = 0;
    public byte activeSpawnIndex = 0;
    public int spawnCount = 0;
    /**
     * Up to 16 attachable spawns. spawnVelX and spawnVelY also hold the rail ends for type 80 and
     * the teleport target for type 82; spawnTimer counts frames or, for type 80, holds the ride
     * speed.
     */
    public int[] spawnType = new int[16];
    public int[] spawnX = new int[16];
    public int[] spawnY = new int[16];
    public int[] spawnVelX = new int[16];
    public int[] spawnVelY = new int[16];
    public int[] spawnTimer = new int[16];
    public int[] spawnAnim = new int[16];
    /**
     * Tile column and row of the spawn last attached to; drawGameScreen uses them for the burst
     * and for the sliding hook.
     */
    public byte attachedTileX = 0;
    public byte attachedTileY = 0;
    /**
     * Runner distance in screen columns (playerScreenX / 18). On the level result screen it instead
     * picks the arrow animation style, set by loadImages mode 4.
     */
    public int frameIndex;
    /**
     * Ring buffers of 20 runner columns read at (frameIndex + col) % 20: bgTypeA picks the ground
     * and sky variant, bgTypeB the obstacle column type used as a bgEvents column.
     */
    public byte[] bgTypeA = new byte[20];
    public byte[] bgTypeB = new byte[20];
    /**
     * Runner speed-up per boost, halved once playerVelX reaches 3000.
     */
    public byte accel = 38;
    /**
     * Runner scenery tiles, one row per screen row and one column per bgTypeA value 0 to 7.
     */
    public static final byte[][] GROUND_TILES = {{63, 113, 63, 112, 63, 63, 63, 63}, {6, 6, 6, 6, 6, 6, 6, 6},
            {40, 41, 41, 41, 40, 42, 44, 40}, {41, 40, 44, 42, 41, 40, 42, 46}};
    public static final byte[][] SKY_TILES = {{40, 41, 42, 40, 44, 40, 46, 40}, {18, 18, 18, 18, 18, 18, 18, 18}};
    /**
     * Runner obstacles: one row per lane (playerY / tileUnit, 0 to 4) and one column per bgTypeB
     * value. 64 kills and is drawn with badJoeIcon, 105 draws the distance sign, 63 is empty.
     */
    public byte[][] bgEvents = {{63, 104, 64, 63, 63, 63, 64, 63, 64}, {63, 104, 64, 64, 63, 63, 63, 63, 64},
            {63, 105, 63, 64, 64, 63, 63, 64, 64}, {63, 63, 63, 63, 64, 64, 63, 64, 63},
            {63, 63, 63, 63, 63, 64, 64, 64, 63}};
    /**
     * Set to the canvas by the constructor.
     */
    public static MainCanvas instance;

    /**
     * Order matters: the screen is set to -4 first so paint draws nothing while resources load,
     * keyStates must exist before clearKeyStates, and the descriptor properties are read before
     * the menus are built. The start-up sequence then begins on screen -3 with screenParam -1, the
     * staged-loading step.
     */
    public MainCanvas() {
        instance = this;
        setScreen(-4);
        keyStates = new byte[11];
        clearKeyStates();
        loadAppProperties();
        layoutScreen();
        loadConfig("/cfg.txt");
        setScreenWithParam(-3, -1);
        animTick = 0;
    }

    /**
     * Reads MIDlet-Version and WAP-LINK from the application descriptor, falling back to 1.0 when
     * the version is missing or the call throws. Any WAP-LINK value shows main-menu entry 19; the
     * value NO means there is no link, any other value becomes an http URL, and wapLinkState
     * records which case applies and whether its image resource exists.
     */
    private void loadAppProperties() {
        try {
            versionText = magneticjoe2.instance.getAppProperty("MIDlet-Version");
        } catch (Exception exception) {
            versionText = "1.0";
        }
        if (versionText == null) {
            versionText = "1.0";
        }
        versionText = "V " + versionText;
        try {
            wapLinkUrl = magneticjoe2.instance.getAppProperty("WAP-LINK");
        } catch (Exception exception) {
            wapLinkUrl = null;
        }
        if (wapLinkUrl != null) {
            // Fills the hidden second slot of the main menu so entry 19 appears between items 0
            // and 18.
            menuItems[0][1] = 19;
            if (wapLinkUrl.compareTo("NO") == 0) {
                wapLinkState = 1;
                if (resourceExists("/NoWapLink1.png")) {
                    wapLinkState = 3;
                }
            } else {
                wapLinkUrl = "http://" + wapLinkUrl;
                if (resourceExists("/WapLink1.png")) {
                    wapLinkState = 2;
                }
            }
        }
    }

    private void loadTexts(int index) {
        if (index >= 0 && index < langCount) {
            textLines = readLines(langNames[index]);
            textLines[33] = textLines[10] + " " + textLines[13 + levelPreview];
            if (sound.level == -1) {
                textLines[34] = textLines[11] + " " + textLines[30];
            } else {
                textLines[34] = textLines[11] + " " + textLines[30 + sound.level];
            }
            textLines[35] = textLines[23] + " " + textLines[13 + levelHints];
            textLines[28] = "MAGNETIC JOE 2\n" + versionText + "\n\n" + textLines[28];
            this.textRenderer.drawText(this.textLines[28], 0, 0, this.menuJoeWidth - 10, 0, -1, true, 17, this.drawContext);
            this.aboutLineCount = (byte) this.textRenderer.measuredLines;
            this.textRenderer.drawText(this.textLines[29], 0, 0, this.menuJoeWidth - 10, 0, -1, true, 17, this.drawContext);
            this.helpLineCount = (byte) this.textRenderer.measuredLines;
            this.helpScroll = 0;
            this.aboutScroll = 0;
        } else {
            this.textLines = null;
        }
    }

    /**
     * Adds one force tile's push or pull to the player's velocity. offsetX and offsetY are the
     * tile's column and row offset from the player's tile, and only their signs matter. Every tile
     * in range is applied on its own, so effects stack: tile 18 one row up and one column left
     * gives playerVelY -44 and playerVelX -16, and two of them double that. Tiles not listed do
     * nothing.
     */
    private void applyTileEffect(final int tileType, final int offsetX, final int offsetY) {
        switch (tileType) {
            // Tiles 16 and 17 always add ±32 in x, plus +12 in y when the tile is below the player
            // and -24 when it is above.
            case 16: {
                this.playerVelX += 32;
                if (offsetY > 0) {
                    this.playerVelY += 12;
                }
                if (offsetY < 0) {
                    this.playerVelY -= 24;
                    break;
                }
                break;
            }
            case 17: {
                this.playerVelX -= 32;
                if (offsetY > 0) {
                    this.playerVelY += 12;
                }
                if (offsetY < 0) {
                    this.playerVelY -= 24;
                    break;
                }
                break;
            }
            // Tiles 18 and 19 act mainly in y (-44 and +20) and add 16 in x towards the side the
            // tile is on.
            case 18: {
                this.playerVelY -= 44;
                if (offsetX < 0) {
                    this.playerVelX -= 16;
                }
                if (offsetX > 0) {
                    this.playerVelX += 16;
                    break;
                }
                break;
            }
            case 19: {
                this.playerVelY += 20;
                if (offsetX < 0) {
                    this.playerVelX -= 16;
                }
                if (offsetX > 0) {
                    this.playerVelX += 16;
                    break;
                }
                break;
            }
            // The diagonal tiles ignore the offsets and always add a fixed pair, e.g. 23 and 24
            // give (+24, +16).
            case 23:
            case 24: {
                this.playerVelX += 24;
                this.playerVelY += 16;
                break;
            }
            case 25:
            case 22: {
                this.playerVelX -= 24;
                this.playerVelY += 16;
                break;
            }
            case 26:
            case 21: {
                this.playerVelX -= 24;
                this.playerVelY -= 32;
                break;
            }
            case 27:
            case 20: {
                this.playerVelX += 24;
                this.playerVelY -= 32;
                break;
            }
        }
    }

    /**
     * Replaces the references that loadImages is about to reload with blankImage so the old images
     * can be reclaimed by the System.gc call that follows. Mode 3 also drops the title kept at
     * images[titleFrame] after the splash.
     */
    private void resetImageState(byte mode) {
        switch (mode) {
            case 0:
            case 2:
                for (int i = 0; i < this.images.length; i++) {
                    this.images[i] = this.blankImage;
                }
                break;
            case 1:
                this.wapLinkIcon = this.blankImage;
                this.arrowIcon = this.blankImage;
                this.setBasicTiles = this.blankImage;
                this.decTiles = this.blankImage;
                break;
            case 3:
                this.wapLinkIcon = this.blankImage;
                if (this.images[this.titleFrame] != this.blankImage) {
                    this.images[this.titleFrame] = this.blankImage;
                }
                break;
            case 4:
                this.arrowIcon = this.blankImage;
                break;
            case 5:
                this.wapLinkIcon = this.blankImage;
                break;
        }
    }

    /**
     * Loads one group of images chosen by mode and derives layout values from their sizes: 0
     * splash images, 1 the level tile sheets, 2 the title and character icons, 3 the menu assets
     * and object icons, 5 the WAP image; mode 4 loads nothing and only picks the arrow style. An
     * exception inside a try block silently skips the rest of that block.
     */
    private void loadImages(byte mode) {
        int i = 0;
        resetImageState(mode);
        System.gc();
        switch (mode) {
            case 0:
                // Loads /d0.png, /d1.png, ... until createImage throws; the count becomes
                // titleFrame, the index just after the last splash image.
                try {
                    while (true) {
                        this.images[i] = Image.createImage("/d" + i + ".png");
                        ++i;
                    }
                } catch (Exception ex) {
                    this.titleFrame = (byte) i;
                    break;
                }
            case 1:
                if (this.themeIndex == 0) {
                    try {
                        this.setBasicTiles = Image.createImage(GameData.gfxPath + "/set_basic1.png");
                        this.decTiles = Image.createImage(GameData.gfxPath + "/dec1.png");
                    } catch (Exception ex2) {
                    }
                }
                if (this.themeIndex == 1) {
                    try {
                        this.setBasicTiles = Image.createImage(GameData.gfxPath + "/set_basic2.png");
                        this.decTiles = Image.createImage(GameData.gfxPath + "/dec2.png");
                    } catch (Exception ex3) {
                    }
                }
                break;
            case 2:
                try {
                    // The title goes into the slot after the splash images so drawSplash shows it
                    // as one more frame.
                    this.images[this.titleFrame] = Image.createImage(GameData.gfxPath + "/menutitle.png");
                    this.pauseIcon = Image.createImage(GameData.gfxPath + "/pause.png");
                    this.joeIcon = Image.createImage(GameData.gfxPath + "/joe.png");
                    this.badJoeIcon = Image.createImage(GameData.gfxPath + "/badjoe.png");
                    this.joeFireIcon = Image.createImage(GameData.gfxPath + "/joefire.png");
                    this.joeGirlIcon = Image.createImage(GameData.gfxPath + "/joegirl.png");
                    this.littleJoeIcon = Image.createImage(GameData.gfxPath + "/littlejoe.png");
                    this.joeFloraIcon = Image.createImage(GameData.gfxPath + "/joeflora.png");
                    this.joeRobotIcon = Image.createImage(GameData.gfxPath + "/joerobot.png");
                    this.joeHoodIcon = Image.createImage(GameData.gfxPath + "/joehood.png");
                    this.joeSpiderIcon = Image.createImage(GameData.gfxPath + "/joespider.png");
                } catch (Exception ex7) {
                }
                break;
            case 3:
                try {
                    this.menuTitle = Image.createImage(GameData.gfxPath + "/menutitle.png");
                    this.menuIcon = Image.createImage(GameData.gfxPath + "/menuicon.png");
                    this.menuJoe3 = Image.createImage(GameData.gfxPath + "/menujoe3.png");
                    this.menuJoe2 = Image.createImage(GameData.gfxPath + "/menujoe2.png");
                } catch (Exception ex4) {
                }
                // Lines that fit between the title block and the bottom bar, less one: a 320-pixel
                // screen with a 60-pixel title and 20-pixel icons leaves 320 - 2 - 60 - 40 = 218,
                // which at 12-pixel spacing is 18, so pageLines is 17.
                this.smallJoeHalfHeight = (byte) (this.menuJoe3.getHeight() >> 1);
                this.pageLines = (byte) ((this.screenHeight - 2 - this.menuTitle.getHeight() - 2 * this.menuIcon.getHeight()) / this.textRenderer.lineSpacing - 1);
                this.menuIconSize = (byte) this.menuIcon.getHeight();
                this.titleY = (byte) (2 + this.menuTitle.getHeight() + this.menuIcon.getHeight());
                try {
                    this.menuJoe = Image.createImage(GameData.gfxPath + "/menujoe.png");
                } catch (Exception ex5) {
                }
                this.menuJoeWidth = this.menuJoe.getWidth();
                this.menuJoeHeight = this.menuJoe.getHeight();
                // Centres the menuJoe-wide layout; equal widths need no margin.
                if (this.screenWidth != this.menuJoeWidth) {
                    this.sideMargin = (byte) ((this.screenWidth - this.menuJoeWidth) / 2);
                } else {
                    this.sideMargin = 0;
                }
                // Language 0 is loaded here so textLines exists before any menu draws; the start
                // sequence loads the chosen language afterwards.
                this.loadTexts(0);
                try {
                    this.teleportIcon = Image.createImage(GameData.gfxPath + "/teleport.png");
                    this.cannonIcon = Image.createImage(GameData.gfxPath + "/cannon.png");
                    this.hookIcon = Image.createImage(GameData.gfxPath + "/hook.png");
                    this.smashXIcon = Image.createImage(GameData.gfxPath + "/smashx.png");
                    this.smashYIcon = Image.createImage(GameData.gfxPath + "/smashy.png");
                    this.spikeIcon = Image.createImage(GameData.gfxPath + "/spike.png");
                    this.spikeEndIcon = Image.createImage(GameData.gfxPath + "/spikeend.png");
                    this.pipeEndIcon = Image.createImage(GameData.gfxPath + "/pipeend.png");
                    this.pipeIcon = Image.createImage(GameData.gfxPath + "/pipe.png");
                    this.skateIcon = Image.createImage(GameData.gfxPath + "/skate1.png");
                    this.flameFrames[0] = this.blankImage;
                    this.flameFrames[1] = this.blankImage;
                    this.flameFrames[2] = this.blankImage;
                } catch (Exception ex6) {
                }
                // Reads sizes of smashXIcon and littleJoeIcon, loaded above and in mode 2.
                this.smashHeight = (byte) (this.smashXIcon.getHeight() / 3);
                this.littleJoeHeight = (byte) this.littleJoeIcon.getHeight();
                this.littleJoeRadius = (byte) (this.littleJoeHeight - 2);
                break;
            case 4:
                // On the result screen a 1 from randomBelow(3) selects the looping arrow style,
                // except after a win.
                if (randomBelow(3) + 1 == 2 && this.hitState != 1) {
                    this.frameIndex = 1;
                } else {
                    this.frameIndex = 0;
                }
                break;
            case 5:
                try {
                    // Odd states come from the WAP-LINK value NO, which has its own image.
                    if (this.wapLinkState % 2 == 1) {
                        this.wapLinkIcon = Image.createImage("/NoWapLink1.png");
                    } else {
                        this.wapLinkIcon = Image.createImage("/WapLink1.png");
                    }
                } catch (Exception ex8) {
                }
                break;
        }
    }

    /**
     * Configures textRenderer from GameData tables and the two font sheets in the graphics folder.
     */
    private void loadFonts() {
        this.textRenderer.buildWave(GameData.waveColumns[8]);
        this.textRenderer.loadFonts(GameData.gfxPath + "/font_1.png", GameData.gfxPath + "/font_2.png");
        this.textRenderer.setGlyphs(GameData.fontCharMap, GameData.fontCharXStarts, GameData.fontCharAltXStarts, -1);
    }

    /**
     * Called when the canvas is hidden: sound stops, keys are cleared so none stays pressed
     * afterwards, and a running level (-1) or runner (-5) switches to the pause menu, screenParam
     * 4.
     */
    public final void hideNotify() {
        sound.stop();
        clearKeyStates();
        if (super.currentScreen == -1 || super.currentScreen == -5) {
            this.setScreenWithParam(-2, 4);
        }
    }

    /**
     * Clears key states so presses made while hidden are dropped.
     */
    public final void showNotify() {
        clearKeyStates();
    }

    /**
     * Drives start-up one tick per call. screenParam starts at -1 and rises by one every
     * splashWait ticks; while it is -1 the heavy loading is spread over ticks 2 to 10, one step
     * per tick. Values 0 to titleFrame - 1 show the splash images, titleFrame shows the title,
     * and the next step loads the menu assets and opens the first menu.
     */
    private void updateStartSequence() {
        // Only the last tick of each splashWait period advances; with a splashWait of 30 that is
        // ticks 29, 59, 89 and so on.
        if (this.animTick % this.splashWait == this.splashWait - 1) {
            ++super.screenParam;
        }

        if (super.screenParam == -1) {

            if (this.animTick == 2) {
                sound.load();
            }

            if (this.animTick == 4) {
                this.loadImages((byte) 0);
            }

            if (this.animTick == 6) {
                this.loadFonts();
            }

            if (this.animTick == 8) {
                // Puts the text line index of each available language into menu 3 so the language
                // menu lists them.
                langCount = filterLanguages();
                int i = 0;
                while (i < langCount) {
                    this.menuItems[3][i] = langTextLineIdx[i];
                    ++i;
                }
            }

            if (this.animTick == 10) {
                loadSettings();
                clampSettings();
            }
        }

        // Runs in the same call that moved screenParam onto titleFrame, so the title is loaded
        // just as it becomes the frame shown.
        if (super.screenParam == this.titleFrame && this.animTick % this.splashWait == this.splashWait - 1) {
            this.loadImages((byte) 2);
        }

        // One period after the title: load the menu graphics, hide the language entry when fewer
        // than two languages exist, then open the sound prompt (15) when a language is already
        // chosen or there is nothing to choose, else the language menu (3).
        if (super.screenParam > this.titleFrame) {
            this.loadImages((byte) 3);
            this.updateMenuScroll();
            if (langCount < 2) {
                this.menuItems[1][3] = -1;
            }
            if (this.selectedLanguage != -1 || langCount <= 1) {
                if (this.selectedLanguage > 0) {
                    this.loadTexts(this.selectedLanguage);
                }
                super.screenParam = 15;
            } else {
                super.screenParam = 3;
            }
            this.setScreen(-2);
        }
    }

    /**
     * Creates an object in slot objectCount at the centre of a tile and sets its type-specific
     * motion. Several types scan levelData from their own tile until isBlockingTile reports a
     * wall, to find how far they may move; the scan stops only at such a tile, so one must exist
     * in that direction. Robots (69) take two slots, and objectCount ends one past the last slot
     * used.
     */
    private void spawnObject(final int objId, final int tileX, final int tileY) {
        this.objType[this.objectCount] = objId;
        this.objX[this.objectCount] = tileX * this.tileUnit + this.halfTileUnit;
        this.objY[this.objectCount] = tileY * this.tileUnit + this.halfTileUnit;
        this.objVelX[this.objectCount] = 0;
        this.objVelY[this.objectCount] = 0;
        switch (this.objType[this.objectCount]) {
            // Spike: si ends at the offset of the first blocking tile above (0 if its own tile
            // blocks). It moves 512 per frame between its start (objLimit) and the tile just below
            // that block (objLimitB), upward first; both ends are whole tiles apart, a multiple of
            // 512, so the equality tests in updateObjects are met exactly.
            case 52: {
                int si = 0;
                while (isBlockingTile(this.levelData[this.levelWidth * (tileY + si) + tileX]) != 1) {
                    --si;
                }
                this.objVelY[this.objectCount] = 512;
                this.objLimit[this.objectCount] = this.objY[this.objectCount];
                this.objLimitB[this.objectCount] = this.objY[this.objectCount] + this.tileUnit * (si + 1);
                this.objState[this.objectCount] = -1;
                // objVelX is reused as a screen y, the top edge of the upper limit tile: for
                // objLimitB at the centre of row 3, 21504 - 3072 = 18432, * 18 >> 8 = 1296, / 24 =
                // 54 = 3 * 18. drawGameScreen clips the spike shaft there.
                this.objVelX[this.objectCount] = (this.objLimitB[this.objectCount] - this.halfTileUnit) * 18 >> 8;
                this.objVelX[this.objectCount] /= this.TILE_SIZE;
                break;
            }
            // Vertical breakable wall: objLimit counts the tiles from its own up to just below the
            // first blocking tile (si = -3 gives 3), and objLimitB is that blocking tile's centre
            // y.
            case 73: {
                int si = 0;
                while (isBlockingTile(this.levelData[this.levelWidth * (tileY + si) + tileX]) != 1) {
                    --si;
                }
                this.objState[this.objectCount] = 0;
                this.objLimit[this.objectCount] = -si;
                this.objLimitB[this.objectCount] = this.objY[this.objectCount] + si * this.tileUnit;
                this.objVelX[this.objectCount] = 512;
                break;
            }
            // Horizontal breakable wall, the same scan run to the right.
            case 74: {
                int si = 0;
                while (isBlockingTile(this.levelData[this.levelWidth * tileY + tileX + si]) != 1) {
                    ++si;
                }
                this.objState[this.objectCount] = 0;
                this.objLimit[this.objectCount] = si;
                this.objLimitB[this.objectCount] = this.objX[this.objectCount] + si * this.tileUnit;
                this.objVelY[this.objectCount] = 1024;
                break;
            }
            // Same motion set-up as spike 52; only the contact test and drawing differ.
            case 65: {
                int si = 0;
                while (isBlockingTile(this.levelData[this.levelWidth * (tileY + si) + tileX]) != 1) {
                    --si;
                }
                this.objVelY[this.objectCount] = 512;
                this.objLimit[this.objectCount] = this.objY[this.objectCount];
                this.objLimitB[this.objectCount] = this.objY[this.objectCount] + this.tileUnit * (si + 1);
                this.objState[this.objectCount] = -1;
                this.objVelX[this.objectCount] = (this.objLimitB[this.objectCount] - this.halfTileUnit) * 18 >> 8;
                this.objVelX[this.objectCount] /= this.TILE_SIZE;
                break;
            }
            // Mirror of 52 reaching downward: it moves down first and turns one tile above the
            // blocking tile below; objVelX holds the screen y of that tile's bottom edge.
            case 53: {
                int si = 0;
                while (isBlockingTile(this.levelData[this.levelWidth * (tileY + si) + tileX]) != 1) {
                    ++si;
                }
                this.objVelY[this.objectCount] = 512;
                this.objLimit[this.objectCount] = this.objY[this.objectCount];
                this.objLimitB[this.objectCount] = this.objY[this.objectCount] + this.tileUnit * (si - 1);
                this.objState[this.objectCount] = 1;
                this.objVelX[this.objectCount] = (this.objLimitB[this.objectCount] + this.halfTileUnit) * 18 >> 8;
                this.objVelX[this.objectCount] /= this.TILE_SIZE;
                break;
            }
            // Hopper: objLimit is the centre y at which a body of the player's radius rests on its
            // tile floor, and objLimitB = -256 is the velocity it gets on each landing.
            case 67: {
                this.objLimitB[this.objectCount] = -256;
                this.objLimit[this.objectCount] = this.objY[this.objectCount] + this.halfTileUnit - this.ballRadius;
                break;
            }
            case 69: {
                // a robot also spawns its projectile in the slot before it
                this.objType[this.objectCount] = 58;
                this.objVelY[this.objectCount] = -2048;
                this.objVelX[this.objectCount] = -2048;
                // The robot goes into the next slot with the same position; updateObjects finds it
                // from the projectile as slot i + 1.
                ++this.objectCount;
                this.objType[this.objectCount] = 69;
                this.objX[this.objectCount] = this.objX[this.objectCount - 1];
                this.objY[this.objectCount] = this.objY[this.objectCount - 1];
                this.objLimitB[this.objectCount] = -256;
                this.objLimit[this.objectCount] = this.objY[this.objectCount] + this.halfTileUnit - this.ballRadius;
                break;
            }
            // Collectible: its tile centre in screen pixels (column 5 gives 5 * 18 + 9 = 99) is
            // queued in trailX for the opening camera tour, and it hops like a type 67.
            case 72: {
                this.objState[this.objectCount] = 1;
                this.trailX[this.littleJoeCount] = tileX * 18 + 9;
                this.trailY[this.littleJoeCount] = tileY * 18 + 9;
                ++this.littleJoeCount;
                this.objLimitB[this.objectCount] = -256;
                this.objLimit[this.objectCount] = this.objY[this.objectCount] + this.halfTileUnit - this.ballRadius;
                break;
            }
            // Walker: paces one tile either side of its start at 512 per frame, 12 steps per tile,
            // and keeps its floor y in objState.
            case 66: {
                this.objVelX[this.objectCount] = 512;
                this.objLimit[this.objectCount] = this.objX[this.objectCount] - this.tileUnit;
                this.objLimitB[this.objectCount] = this.objX[this.objectCount] + this.tileUnit;
                this.objState[this.objectCount] = this.objY[this.objectCount] + this.halfTileUnit - this.ballRadius;
                break;
            }
        }
        ++this.objectCount;
    }

    /**
     * Registers an attachable spawn at a tile centre and sets how it moves the player once
     * attached. Pipe entries 84 and 87 move one tile in TILE_SIZE / 3 = 8 frames at 768 per frame
     * (8 * 768 = 6144); cannons 88 to 90 use a quarter of the radius per axis; type 81 moves up
     * 1024 per frame for 6 frames.
     */
    private void spawnEffect(final int fxId, final int tileX, final int tileY) {
        this.spawnType[this.spawnCount] = fxId;
        this.spawnX[this.spawnCount] = tileX * this.tileUnit + this.halfTileUnit;
        this.spawnY[this.spawnCount] = tileY * this.tileUnit + this.halfTileUnit;
        switch (this.spawnType[this.spawnCount]) {
            case 84: {
                this.spawnVelX[this.spawnCount] = 0;
                this.spawnVelY[this.spawnCount] = -768;
                this.spawnTimer[this.spawnCount] = this.TILE_SIZE / 3;
                break;
            }
            case 87: {
                this.spawnVelX[this.spawnCount] = 0;
                this.spawnVelY[this.spawnCount] = 768;
                this.spawnTimer[this.spawnCount] = this.TILE_SIZE / 3;
                break;
            }
            // Rail: counts the run of tile 45 in the row above starting at this column and stores
            // the left and right x in spawnVelX and spawnVelY; three such tiles give an end two
            // tiles right of the start. spawnTimer is the ride speed.
            case 80: {
                this.spawnTimer[this.spawnCount] = 1024;
                int i = 0;
                while (this.levelData[this.levelWidth * (tileY - 1) + tileX + i] == 45) {
                    ++i;
                }
                this.spawnVelX[this.spawnCount] = this.spawnX[this.spawnCount];
                this.spawnVelY[this.spawnCount] = this.spawnX[this.spawnCount] + this.tileUnit * (i - 1);
                this.spawnAnim[this.spawnCount] = 0;
                break;
            }
            case 81: {
                this.explosionTimer = 0;
                this.spawnVelX[this.spawnCount] = 0;
                this.spawnVelY[this.spawnCount] = -1024;
                this.spawnTimer[this.spawnCount] = 6;
                break;
            }
            case 88: {
                this.spawnVelX[this.spawnCount] = 0;
                // Unary minus binds before the shift, so this is (-2560) >> 2 = -640.
                this.spawnVelY[this.spawnCount] = -this.ballRadius >> 2;
                this.spawnTimer[this.spawnCount] = 3;
                break;
            }
            case 89: {
                this.spawnVelX[this.spawnCount] = -this.ballRadius >> 2;
                this.spawnVelY[this.spawnCount] = -this.ballRadius >> 2;
                this.spawnTimer[this.spawnCount] = 3;
                break;
            }
            case 90: {
                this.spawnVelX[this.spawnCount] = this.ballRadius >> 2;
                this.spawnVelY[this.spawnCount] = -this.ballRadius >> 2;
                this.spawnTimer[this.spawnCount] = 3;
                break;
            }
            // Teleport: the target is the centre of the tile 83 found by loadLevel, whose grid
            // pass finishes before any spawn is created.
            case 82: {
                this.spawnVelX[this.spawnCount] = this.sparkX[0] * this.tileUnit + this.halfTileUnit;
                this.spawnVelY[this.spawnCount] = this.sparkY[0] * this.tileUnit + this.halfTileUnit;
                this.spawnTimer[this.spawnCount] = 0;
                break;
            }
        }
        ++this.spawnCount;
    }

    /**
     * Reads the current pack's level file and copies level levelNumber into levelData. Each record
     * is a width byte, a height byte and width * height tiles, so earlier levels are skipped by
     * size; level 2 skips two records. A first pass copies the grid and notes the player start
     * (56), the goal tile the camera starts on (47), the teleport target (83) and whether
     * collectibles (72) exist; a second pass creates objects and spawns against the finished grid.
     */
    private void loadLevel(final int levelNumber) {
        byte[] fileData = null;
        if (this.levelPack == 0) {
            fileData = this.readResource("/lev_tut.dat");
        }
        if (this.levelPack == 1) {
            fileData = this.readResource("/lev_cls.dat");
        }
        if (this.levelPack == 2) {
            fileData = this.readResource("/lev_col.dat");
        }
        if (this.levelPack == 3) {
            fileData = this.readResource("/lev_enm.dat");
        }
        int pos = 0;
        for (int level = 0; level < levelNumber; ++level) {
            // Width and height are single signed bytes.
            this.levelWidth = fileData[pos];
            this.levelHeight = fileData[pos + 1];
            pos += 2 + this.levelWidth * this.levelHeight;
        }
        this.levelWidth = fileData[pos];
        this.levelHeight = fileData[pos + 1];
        this.levelData = new byte[this.levelWidth * (this.levelHeight + 2)];
        this.objectCount = 0;
        this.spawnCount = 0;
        this.littleJoesEnabled = 0;
        this.littleJoeCount = 0;
        // -1,-1 means no goal tile chosen yet; their sum -2 is tested below.
        this.cameraX = -1;
        this.cameraY = -1;
        for (int i = 0; i < this.levelHeight; ++i) {
            for (int j = 0; j < this.levelWidth; ++j) {
                this.levelData[i * this.levelWidth + j] = fileData[pos + 2 + j + i * this.levelWidth];
                if (this.levelData[i * this.levelWidth + j] == 56) {
                    this.playerX = j * this.TILE_SIZE + this.TILE_SIZE / 2 << 8;
                    this.playerY = i * this.TILE_SIZE + this.TILE_SIZE / 2 << 8;
                }
                // The first goal tile is always taken; a later one replaces it when randomBelow(3)
                // returns 0, so the starting view can vary between runs.
                if (this.levelData[i * this.levelWidth + j] == 47 && (this.cameraX + this.cameraY == -2 || (this.cameraX + this.cameraY > 0 && randomBelow(3) == 0))) {
                    this.cameraX = j * 18 + 9;
                    this.cameraY = i * 18 + 9;
                }
                if (this.levelData[i * this.levelWidth + j] == 83) {
                    this.sparkX[0] = j;
                    this.sparkY[0] = i;
                }
                if (this.levelData[i * this.levelWidth + j] == 72) {
                    this.littleJoesEnabled = 1;
                }
            }
        }
        // Fills the row after the map with 63, which isBlockingTile reports as open.
        for (int j = 0; j < this.levelWidth; ++j) {
            this.levelData[this.levelWidth * this.levelHeight + j] = 63;
        }
        for (int i = 0; i < this.levelHeight; ++i) {
            for (int j = 0; j < this.levelWidth; ++j) {
                // The < 31 checks cap how many spawns and objects are created.
                if (isSpawnMarker(this.levelData[i * this.levelWidth + j]) == 1 && this.spawnCount < 31) {
                    this.spawnEffect(this.levelData[i * this.levelWidth + j], j, i);
                }
                if (isObjectTile(this.levelData[i * this.levelWidth + j]) == 1 && this.objectCount < 31) {
                    this.spawnObject(this.levelData[i * this.levelWidth + j], j, i);
                }
            }
        }
    }

    /**
     * Every 32 ticks alternates between idle and a random animation 0..4 from randomBelow(5), then
     * copies this tick's curve entries into the tilt fields. Types 3 and 4 end in the shared tail,
     * which moves the large figures sideways with curve 5, run backwards and negated for A. Idle
     * zeroes every tilt; since every curve ends at 0, the figures are already home when that
     * happens.
     */
    private void updateMenuJoes() {
        if (this.animTick % 32 == 0) {
            if (this.joeAnimType == -1) {
                this.joeAnimType = randomBelow(5);
            } else {
                this.joeAnimType = -1;
            }
        }
        int frame = this.animTick % 32;
        switch (this.joeAnimType) {
            case 0:
                this.tiltG = JOE_ANIM_CURVES[0][frame];
                this.tiltH = JOE_ANIM_CURVES[0][frame];
                return;
            case 1:
                this.tiltA = JOE_ANIM_CURVES[1][frame];
                this.tiltB = (byte) -JOE_ANIM_CURVES[1][frame];
                return;
            case 2:
                this.tiltA = (byte) -JOE_ANIM_CURVES[2][frame];
                this.tiltC = JOE_ANIM_CURVES[3][frame];
                this.tiltB = JOE_ANIM_CURVES[2][frame];
                this.tiltD = JOE_ANIM_CURVES[3][frame];
                return;
            case 3:
                this.tiltC = JOE_ANIM_CURVES[4][frame];
                this.tiltD = JOE_ANIM_CURVES[4][frame];
                break;
            case 4:
                break;
            default:
                this.tiltA = 0;
                this.tiltC = 0;
                this.tiltB = 0;
                this.tiltD = 0;
                this.tiltE = 0;
                this.tiltG = 0;
                this.tiltF = 0;
                this.tiltH = 0;
                return;
        }
        this.tiltA = (byte) -JOE_ANIM_CURVES[5][31 - frame];
        this.tiltB = JOE_ANIM_CURVES[5][frame];
    }

    /**
     * Tiles below 48 and tile 81 count as walls for object scans and projectiles; returns 1 or 0.
     */
    private static int isBlockingTile(final int tile) {
        if (tile == 81) {
            return 1;
        }
        if (tile < 48) {
            return 1;
        }
        return 0;
    }

    /**
     * 1 for tiles 80 to 95 except 83 (the teleport target) and 85 and 86 (where pipe rides end),
     * which stay plain tiles.
     */
    private static int isSpawnMarker(final int tile) {
        if (tile == 83) {
            return 0;
        }
        if (tile <= 79 || tile >= 96) {
            return 0;
        }
        if (tile == 85 || tile == 86) {
            return 0;
        }
        return 1;
    }

    /**
     * 1 for tiles 52, 53 and 64 to 79.
     */
    private static int isObjectTile(final int tile) {
        if (tile == 53 || tile == 52) {
            return 1;
        }
        if (tile > 63 && tile < 72) {
            return 1;
        }
        if (tile > 71 && tile < 80) {
            return 1;
        }
        return 0;
    }

    /**
     * Finds the player's tile and collects the collision kind and a hazard flag for the 3x3 block
     * around it: -1 for tiles 32 to 39, 1 for goal tile 47, else 0. The reads are not
     * bounds-checked, so the player's tile must keep a neighbour on every side inside levelData.
     */
    private void updatePlayerTile() {
        // playerX / 24 >> 8 is the tile index, since 24 << 8 is one tile.
        this.tileX = this.playerX / this.TILE_SIZE >> 8;
        this.tileY = this.playerY / this.TILE_SIZE >> 8;
        this.tileOriginX = this.tileX * this.TILE_SIZE << 8;
        this.tileOriginY = this.tileY * this.TILE_SIZE << 8;
        int loop = 0;
        int i = -1;
        while (i < 2) {
            for (int j = -1; j < 2; ++j) {
                final byte t = this.levelData[(i + this.tileY) * this.levelWidth + j + this.tileX];
                this.nearbyTileKinds[loop] = TILE_KINDS[t];
                if (t > 31 && t < 40) {
                    this.nearbyTileFlags[loop] = -1;
                }
                else if (t == 47) {
                    this.nearbyTileFlags[loop] = 1;
                }
                else {
                    this.nearbyTileFlags[loop] = 0;
                }
                ++loop;
            }
            ++i;
        }
    }

    /**
     * For each segment of the nine neighbouring tiles, projects the player onto it, clamps the
     * projection to the segment, and records a contact when the closest point lies within the
     * player's radius. Touching a flagged tile sets hitState if it is still 0.
     * applyPlatformCollision then resolves only the nearest contact.
     */
    private void scanPlatforms() {
        // Starts above hitRadiusSq (6553600), so any recorded contact becomes the nearest.
        this.nearestDist = 16777216;
        this.nearestIndex = -1;
        this.hitCount = 0;
        for (int i = 0; i < 9; ++i) {
            final byte kind = this.nearbyTileKinds[i];
            for (int j = 0; j < this.segmentCount[kind]; ++j) {
                this.segA = SEGMENT_COORDS[SEGMENT_START[kind] + j * 4];
                this.segB = SEGMENT_COORDS[SEGMENT_START[kind] + j * 4 + 1];
                this.segC = SEGMENT_COORDS[SEGMENT_START[kind] + j * 4 + 2];
                this.segD = SEGMENT_COORDS[SEGMENT_START[kind] + j * 4 + 3];
                this.segStartX = this.tileOriginX + this.neighborDx[i];
                this.segStartY = this.tileOriginY + this.neighborDy[i];
                this.segEndX = this.tileOriginX + this.neighborDx[i];
                this.segEndY = this.tileOriginY + this.neighborDy[i];
                this.segStartX += this.wallOffsets[SEGMENT_START[kind] + j * 4];
                this.segStartY += this.wallOffsets[SEGMENT_START[kind] + j * 4 + 1];
                this.segEndX += this.wallOffsets[SEGMENT_START[kind] + j * 4 + 2];
                this.segEndY += this.wallOffsets[SEGMENT_START[kind] + j * 4 + 3];
                this.toPlayerX = this.playerX - this.segStartX;
                this.toPlayerY = this.playerY - this.segStartY;
                this.segDx = this.segEndX - this.segStartX;
                this.segDy = this.segEndY - this.segStartY;
                this.segLength = SEGMENT_LENGTH[(SEGMENT_START[kind] + j * 4) / 4];
                // projectionT is the distance along the segment from its start; clamping to
                // 0..segLength keeps the closest point between the endpoints.
                this.projectionDot = (this.segA * this.toPlayerX + this.segB * this.toPlayerY >> 8);
                this.projectionT = (this.segC * this.toPlayerX + this.segD * this.toPlayerY >> 8);
                if (this.projectionT < 0) {
                    this.projectionT = 0;
                }
                if (this.projectionT > this.segLength) {
                    this.projectionT = this.segLength;
                }
                // Interpolates by projectionT / segLength: on a kind-12 side (length 6144) a
                // projection of 3072 gives the side's midpoint.
                this.hitX = this.segStartX + this.segDx * this.projectionT / this.segLength;
                this.hitY = this.segStartY + this.segDy * this.projectionT / this.segLength;
                this.dxToHit = this.playerX - this.hitX;
                this.dyToHit = this.playerY - this.hitY;
                this.distSq = this.dxToHit * this.dxToHit + this.dyToHit * this.dyToHit;
                if (this.distSq < this.hitRadiusSq) {
                    // A hazard flag only acts on contact and never overwrites an earlier -1 or 1.
                    if (this.nearbyTileFlags[i] != 0) {
                        if (this.hitState == 0) {
                            this.hitState = this.nearbyTileFlags[i];
                        }
                    }
                    this.recordNearestHit(kind, j, this.distSq);
                }
            }
        }
        this.applyPlatformCollision();
    }

    /**
     * Pushes the player out along the nearest contact's normal to exactly one radius from the hit
     * point; if the player is moving into the surface, 1.5 times the normal velocity is removed,
     * so the bounce keeps half the speed. With normal (0, 256) and playerVelY -400: velocityDot =
     * -102400, dy = -400, and playerVelY becomes -400 + 600 = 200. The velocity along the segment
     * becomes the spin, clamped to ±256.
     */
    private void applyPlatformCollision() {
        if (this.nearestIndex == -1) {
            return;
        }
        this.velocityDot = this.nearestHits[this.nearestIndex][1] * this.playerVelX + this.nearestHits[this.nearestIndex][2] * this.playerVelY;
        this.playerX = this.nearestHits[this.nearestIndex][4] + (this.ballRadius * this.nearestHits[this.nearestIndex][1] >> 8);
        this.playerY = this.nearestHits[this.nearestIndex][5] + (this.ballRadius * this.nearestHits[this.nearestIndex][2] >> 8);
        // Already moving away from the surface: only the position correction applies.
        if (this.velocityDot > 0) {
            return;
        }
        final int dx = this.nearestHits[this.nearestIndex][1] * this.velocityDot >> 8 >> 8;
        final int dy = this.nearestHits[this.nearestIndex][2] * this.velocityDot >> 8 >> 8;
        this.playerVelX -= dx * 3 / 2;
        this.playerVelY -= dy * 3 / 2;
        final int nx = SEGMENT_COORDS[this.nearestHits[this.nearestIndex][0] + 2];
        final int ny = SEGMENT_COORDS[this.nearestHits[this.nearestIndex][0] + 3];
        this.playerAngleVel = (this.playerVelX * nx + this.playerVelY * ny >> 8);
        if (this.playerAngleVel > 256) {
            this.playerAngleVel = 256;
        }
        if (this.playerAngleVel < -256) {
            this.playerAngleVel = -256;
        }
    }

    /**
     * Stores a contact in the next of three rows and keeps nearestIndex on the smallest squared
     * distance; contacts beyond the third are dropped. The normal is the player's offset from the
     * hit point shifted left by 8 and divided by integerSqrt of the squared distance.
     */
    private void recordNearestHit(final int kind, final int segIndex, final int distSq) {
        if (this.hitCount < 3) {
            final int packed = SEGMENT_START[kind] + 4 * segIndex;
            this.nearestHits[this.hitCount][0] = packed;
            this.nearestHits[this.hitCount][1] = (this.dxToHit << 8) / this.integerSqrt(this.distSq);
            this.nearestHits[this.hitCount][2] = (this.dyToHit << 8) / this.integerSqrt(this.distSq);
            this.nearestHits[this.hitCount][3] = distSq;
            this.nearestHits[this.hitCount][4] = this.hitX;
            this.nearestHits[this.hitCount][5] = this.hitY;
            if (this.nearestDist > distSq) {
                this.nearestDist = distSq;
                this.nearestIndex = this.hitCount;
            }
            ++this.hitCount;
        }
    }

    /**
     * One frame of player motion. With aimMode on, every force tile (16 to 27) within
     * forceRangeTiles of Manhattan distance is recorded for drawing and applied to the velocity.
     * Four substeps then each clamp the velocity, resolve collisions and move; gravity and spin
     * are applied once after them.
     */
    private void updatePhysics() {
        this.updatePlayerTile();
        if (this.aimMode == 1) {
            for (int c = -this.forceRangeTiles; c < this.forceRangeTiles + 1; ++c) {
                for (int r = -this.forceRangeTiles; r < this.forceRangeTiles + 1; ++r) {
                    if (this.tileX + r > -1 && this.tileX + r < this.levelWidth) {
                        if (this.tileY + c > -1 && this.tileY + c < this.levelHeight) {
                            // Diamond-shaped range: |r| + |c| <= 4 covers 41 tiles, and both
                            // indices are checked against the map first.
                            if (Math.abs(r) + Math.abs(c) <= this.forceRangeTiles && this.levelData[this.levelWidth * (this.tileY + c) + this.tileX + r] > 15 && this.levelData[this.levelWidth * (this.tileY + c) + this.tileX + r] < 28) {
                                this.forceTileX[this.forceTileCount] = this.tileX + r;
                                this.forceTileY[this.forceTileCount] = this.tileY + c;
                                ++this.forceTileCount;
                                this.applyTileEffect(this.levelData[this.levelWidth * (this.tileY + c) + this.tileX + r], r, c);
                            }
                        }
                    }
                }
            }
        }
        for (int i = 0; i < 4; ++i) {
            // Clamped to half the radius, 1280 per axis, so one substep moves the player at most
            // half its radius on each axis.
            if (this.playerVelX > this.ballRadius / 2) {
                this.playerVelX = this.ballRadius / 2;
            }
            if (this.playerVelX < -this.ballRadius / 2) {
                this.playerVelX = -this.ballRadius / 2;
            }
            if (this.playerVelY > this.ballRadius / 2) {
                this.playerVelY = this.ballRadius / 2;
            }
            if (this.playerVelY < -this.ballRadius / 2) {
                this.playerVelY = -this.ballRadius / 2;
            }
            this.scanPlatforms();
            // A set hitState ends the frame early, except the goal while collectibles are enabled
            // and fewer than three are collected: that touch is cleared and motion goes on.
            if (this.hitState != 0) {
                if (this.hitState != 1 || this.littleJoesEnabled != 1 || this.littleJoeCount >= 3) {
                    return;
                }
                this.hitState = 0;
            }
            this.playerX += this.playerVelX;
            this.playerY += this.playerVelY;
            this.tileX = (this.playerX >> 8) / this.TILE_SIZE;
            this.tileY = (this.playerY >> 8) / this.TILE_SIZE;
        }
        this.playerVelY += this.gravity;
        // Skin 3 halves gravity: 12 - 6 = 6.
        if (this.selectedSkin == 3) {
            this.playerVelY -= this.gravity >> 1;
        }
        this.playerAngle += this.playerAngleVel >> 4;
        // Adding 512 before % 256 wraps small negatives: -5 + 512 = 507, % 256 = 251.
        if (this.playerAngle < 0) {
            this.playerAngle += 512;
        }
        this.playerAngle %= 256;
    }

    /**
     * Runs the player's interaction with spawns. Free (phase 0): coming within one tile of
     * Manhattan distance of a spawn attaches to it (phase -1). Phase -1 pulls the player in by 256
     * per axis per frame until within 512, then snaps it and sets phase 3. Positive phases run the
     * spawn's behaviour until it resets phase to 0; updateLevel skips physics meanwhile.
     */
    private void updateSpawns() {
        if (this.liftFinished == 1 && this.aimMode == 1) {
            this.liftFinished = 0;
            this.explosionTimer = 0;
        }
        // After a type-81 ride the velocity is forced every frame; gravity 12 added in
        // updatePhysics brings it back to -256, so the player keeps rising until aimMode clears
        // liftFinished above.
        if (this.liftFinished == 1) {
            this.playerVelX = 0;
            this.playerVelY = -256 - this.gravity;
        }
        // Turning aimMode on while riding a rail drops the player off.
        if (this.onHook == 1 && this.aimMode == 1) {
            this.phase = 0;
            this.onHook = 0;
            this.aimMode = 0;
            return;
        }
        // Other spawns cancel aimMode while they move the player.
        if (this.aimMode == 1 && this.phase > 0) {
            this.aimMode = 0;
        }
        if (this.phase < 0) {
            // pull the player into the attached spawn
            if (this.playerX > this.spawnX[this.activeSpawnIndex] + 256) {
                this.playerX -= 256;
            }
            if (this.playerX < this.spawnX[this.activeSpawnIndex] - 256) {
                this.playerX += 256;
            }
            if (this.playerY > this.spawnY[this.activeSpawnIndex] + 256) {
                this.playerY -= 256;
            }
            if (this.playerY < this.spawnY[this.activeSpawnIndex] - 256) {
                this.playerY += 256;
            }
            if (Math.abs(this.playerX - this.spawnX[this.activeSpawnIndex]) < 512 && Math.abs(this.playerY - this.spawnY[this.activeSpawnIndex]) < 512) {
                this.playerAngle = 0;
                this.playerAngleVel = 0;
                this.playerX = this.spawnX[this.activeSpawnIndex];
                this.playerY = this.spawnY[this.activeSpawnIndex];
                this.phase = 3;
            }
            // Leftover spin turns the player by ±16 per frame until the angle lands in 0..15,
            // joeIcon's first frame.
            if (this.playerAngle / 16 != 0) {
                this.playerAngle += this.playerAngleVel;
            }
            if (this.playerAngle < 0) {
                this.playerAngle += 512;
            }
            this.playerAngle %= 256;
            return;
        }
        if (this.phase > 0) {
            switch (this.spawnType[this.activeSpawnIndex]) {
                // Rail: the player rides at spawnTimer (±1024) per frame between the rail ends and
                // reverses at each; spawnAnim grows by 3 per frame while riding and decays by 9
                // per frame afterwards in the loop below.
                case 80:
                    this.onHook = 1;
                    this.playerVelX = 0;
                    this.playerVelY = 0;
                    this.playerX += this.spawnTimer[this.activeSpawnIndex];
                    this.spawnAnim[this.activeSpawnIndex] += 3;
                    if (this.playerX < this.spawnVelX[this.activeSpawnIndex]) {
                        this.spawnTimer[this.activeSpawnIndex] = 1024;
                    }
                    if (this.playerX > this.spawnVelY[this.activeSpawnIndex]) {
                        this.spawnTimer[this.activeSpawnIndex] = -1024;
                        return;
                    }
                    break;
                // Type 81: six frames at -1024 while the drawBomb size grows by 4 per frame, then
                // liftFinished takes over.
                case 81:
                    this.explosionTimer += 4;
                    this.playerY += this.spawnVelY[this.activeSpawnIndex];
                    this.spawnTimer[this.activeSpawnIndex]--;
                    if (this.spawnTimer[this.activeSpawnIndex] == 0) {
                        this.liftFinished = 1;
                        this.phase = 0;
                        this.spawnTimer[this.activeSpawnIndex] = 6;
                        return;
                    }
                    break;
                // Teleport: the player is placed at the target and the camera pans there with
                // moveCameraTo, whose arrival flag goes into spawnTimer; pathMode 0 stops
                // updateView snapping the camera meanwhile. On arrival the camera follows the
                // player again and the ride ends.
                case 82:
                    this.playerX = this.spawnVelX[this.activeSpawnIndex];
                    this.playerScreenX = (this.playerX * 18 >> 8) / this.TILE_SIZE;
                    this.playerY = this.spawnVelY[this.activeSpawnIndex];
                    this.playerScreenY = (this.playerY * 18 >> 8) / this.TILE_SIZE;
                    if (this.spawnTimer[this.activeSpawnIndex] != 1) {
                        this.spawnTimer[this.activeSpawnIndex] = this.moveCameraTo(this.playerScreenX, this.playerScreenY);
                        this.pathMode = 0;
                        return;
                    }
                    this.pathMode = 1;
                    this.phase = 0;
                    this.spawnTimer[this.activeSpawnIndex] = 2;
                    break;
                // Pipes: one tile in 8 frames, then the tile reached is read. Pieces 99 to 103 set
                // the next direction, mapped differently for the two entry types; any other tile
                // leaves both components 0 and the player waits out the next 8 frames in place.
                case 84:
                case 87:
                    if (this.spawnTimer[this.activeSpawnIndex] > 0) {
                        this.playerX += this.spawnVelX[this.activeSpawnIndex];
                        this.playerY += this.spawnVelY[this.activeSpawnIndex];
                        this.spawnTimer[this.activeSpawnIndex]--;
                    }
                    if (this.spawnTimer[this.activeSpawnIndex] == 0) {
                        // Fixed point divided by 24 and then shifted right by 8 gives the tile
                        // index.
                        int cellX = this.playerX / this.TILE_SIZE >> 8;
                        int cellY = this.playerY / this.TILE_SIZE >> 8;
                        this.spawnVelX[this.activeSpawnIndex] = 0;
                        this.spawnVelY[this.activeSpawnIndex] = 0;
                        if (this.spawnType[this.activeSpawnIndex] == 87) {
                            if (this.levelData[this.levelWidth * cellY + cellX] == 99) {
                                this.spawnVelY[this.activeSpawnIndex] = 768;
                            }
                            if (this.levelData[this.levelWidth * cellY + cellX] == 100) {
                                this.spawnVelY[this.activeSpawnIndex] = 768;
                            }
                            if (this.levelData[this.levelWidth * cellY + cellX] == 101) {
                                this.spawnVelY[this.activeSpawnIndex] = 768;
                            }
                            if (this.levelData[this.levelWidth * cellY + cellX] == 102) {
                                this.spawnVelX[this.activeSpawnIndex] = 768;
                            }
                            if (this.levelData[this.levelWidth * cellY + cellX] == 103) {
                                this.spawnVelX[this.activeSpawnIndex] = -768;
                            }
                        }
                        if (this.spawnType[this.activeSpawnIndex] == 84) {
                            if (this.levelData[this.levelWidth * cellY + cellX] == 99) {
                                this.spawnVelY[this.activeSpawnIndex] = -768;
                            }
                            if (this.levelData[this.levelWidth * cellY + cellX] == 100) {
                                this.spawnVelX[this.activeSpawnIndex] = 768;
                            }
                            if (this.levelData[this.levelWidth * cellY + cellX] == 101) {
                                this.spawnVelX[this.activeSpawnIndex] = -768;
                            }
                            if (this.levelData[this.levelWidth * cellY + cellX] == 102) {
                                this.spawnVelY[this.activeSpawnIndex] = -768;
                            }
                            if (this.levelData[this.levelWidth * cellY + cellX] == 103) {
                                this.spawnVelY[this.activeSpawnIndex] = -768;
                            }
                        }
                        this.spawnTimer[this.activeSpawnIndex] = this.TILE_SIZE / 3;
                        // Anything but end tiles 85 and 86 keeps the ride going with the direction
                        // just set.
                        if (this.levelData[this.levelWidth * cellY + cellX] != 86 && this.levelData[this.levelWidth * cellY + cellX] != 85) {
                            break;
                        }
                        this.spawnTimer[this.activeSpawnIndex] = this.TILE_SIZE / 3;
                        this.spawnVelX[this.activeSpawnIndex] = 0;
                        if (this.levelData[this.levelWidth * cellY + cellX] == 86) {
                            this.spawnVelY[this.activeSpawnIndex] = 768;
                        } else {
                            this.spawnVelY[this.activeSpawnIndex] = -768;
                        }
                        this.phase = 0;
                        return;
                    }
                    break;
                // Cannons: 3 frames at four times the launch velocity (-640 << 2 = -2560 per axis
                // per frame), then the player leaves with the launch velocity itself.
                case 88:
                case 89:
                case 90:
                    if (this.spawnTimer[this.activeSpawnIndex] > 0) {
                        this.spawnTimer[this.activeSpawnIndex]--;
                    }
                    this.playerX += this.spawnVelX[this.activeSpawnIndex] << 2;
                    this.playerY += this.spawnVelY[this.activeSpawnIndex] << 2;
                    if (this.spawnTimer[this.activeSpawnIndex] == 0) {
                        this.playerVelX = this.spawnVelX[this.activeSpawnIndex];
                        this.playerVelY = this.spawnVelY[this.activeSpawnIndex];
                        this.phase = 0;
                        this.spawnTimer[this.activeSpawnIndex] = 3;
                        return;
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        // Free: attaches to any spawn in range except type 91; when several are in range the last
        // one wins. Rails not in use decay their spawnAnim here.
        for (int i = 0; i < this.spawnCount; i++) {
            if (Math.abs(this.playerX - this.spawnX[i]) + Math.abs(this.playerY - this.spawnY[i]) < this.tileUnit && this.spawnType[i] != 91) {
                this.activeSpawnIndex = (byte) i;
                this.phase = -1;
                this.forceTileCount = 0;
                // The spawn's tile, where the burst is drawn while the player is pulled in.
                this.attachedTileX = (byte) (this.spawnX[i] / this.TILE_SIZE >> 8);
                this.attachedTileY = (byte) (this.spawnY[i] / this.TILE_SIZE >> 8);
                this.playerVelX = 0;
                this.playerVelY = 0;
                if (this.playerAngleVel != 0) {
                    // Keeps only the spin's sign, scaled to 16.
                    this.playerAngleVel = this.playerAngleVel / Math.abs(this.playerAngleVel) * 16;
                }
            }
            if (this.spawnType[i] == 80 && this.spawnAnim[i] > 0) {
                this.spawnAnim[i] -= 9;
                if (this.spawnAnim[i] < 0) {
                    this.spawnAnim[i] = 0;
                }
            }
        }
    }

    /**
     * Advances every object one frame and tests its contact with the player, setting hitState to
     * -1 on a fatal touch. Contact is mostly a Manhattan distance under ballSizeFixed; some skins
     * (selectedSkin 5, 6 and 7) ignore particular enemies, and skin 2 breaks walls in one touch.
     */
    private void updateObjects() {
        for (int i = 0; i < this.objectCount; i++) {
            switch (this.objType[i]) {
                case 52:
                    // objState is ±1, so the spike moves 512 per frame and turns exactly at its
                    // two limits.
                    this.objY[i] += this.objState[i] * this.objVelY[i];
                    if (this.objY[i] == this.objLimit[i]) {
                        this.objState[i] = -1;
                    }
                    if (this.objY[i] == this.objLimitB[i]) {
                        this.objState[i] = 1;
                    }
                    // The test covers the span from the upper limit to the moving tip, so the
                    // shaft is as deadly as the tip.
                    if (Math.abs(this.objX[i] - this.playerX) < this.ballSizeFixed && this.playerY < this.objY[i] + this.ballSizeFixed && this.playerY > this.objLimitB[i] - this.ballSizeFixed) {
                        this.hitState = -1;
                    }
                    break;
                case 53:
                    this.objY[i] += this.objState[i] * this.objVelY[i];
                    if (this.objY[i] == this.objLimit[i]) {
                        this.objState[i] = 1;
                    }
                    if (this.objY[i] == this.objLimitB[i]) {
                        this.objState[i] = -1;
                    }
                    if (Math.abs(this.objX[i] - this.playerX) < this.ballSizeFixed && this.playerY > this.objY[i] - this.ballSizeFixed && this.playerY < this.objLimitB[i] + this.ballSizeFixed) {
                        this.hitState = -1;
                    }
                    break;
                case 58: {
                    // robot projectile, refired from its robot every 50 ticks
                    if (this.animTick % 50 == 0) {
                        this.objX[i] = this.objX[i + 1];
                        this.objY[i] = this.objY[i + 1];
                        if (this.playerX < this.objX[i]) {
                            this.objVelX[i] = -2048;
                        } else {
                            this.objVelX[i] = 2048;
                        }
                        this.objVelY[i] = -2048;
                    }
                    this.objX[i] += this.objVelX[i];
                    this.objY[i] += this.objVelY[i];
                    // A blocking tile under the projectile's centre sends it back to the robot
                    // until the next shot.
                    int cellX = this.objX[i] / this.tileUnit;
                    int cellY = (this.objY[i] + this.halfTileUnit) / this.tileUnit;
                    if (isBlockingTile(this.levelData[cellY * this.levelWidth + cellX]) == 1) {
                        this.objVelX[i] = 0;
                        this.objVelY[i] = 0;
                        this.objX[i] = this.objX[i + 1];
                        this.objY[i] = this.objY[i + 1];
                    }
                    // Skin 5 is not hurt by projectiles.
                    if (Math.abs(this.objX[i] - this.playerX) + Math.abs(this.objY[i] - this.playerY) < this.halfTileUnit && this.hitState == 0 && this.selectedSkin != 5) {
                        this.hitState = -1;
                    }
                    break;
                }
                // Bouncing ball: on a blocking cell this frame's gravity is taken back before the
                // velocity is flipped, so bounces neither gain nor lose height.
                case 64: {
                    this.objVelY[i] += this.gravity << 2;
                    int cellX = this.objX[i] / this.tileUnit;
                    int cellY = (this.objY[i] + this.halfTileUnit) / this.tileUnit;
                    if (isBlockingTile(this.levelData[cellY * this.levelWidth + cellX]) == 1) {
                        this.objVelY[i] -= this.gravity << 2;
                        this.objVelY[i] = -this.objVelY[i];
                    }
                    this.objY[i] += this.objVelY[i];
                    if (Math.abs(this.objX[i] - this.playerX) + Math.abs(this.objY[i] - this.playerY) < this.ballSizeFixed && this.hitState == 0 && this.selectedSkin != 7) {
                        this.hitState = -1;
                    }
                    break;
                }
                case 65:
                    this.objY[i] += this.objState[i] * this.objVelY[i];
                    if (this.objY[i] == this.objLimit[i]) {
                        this.objState[i] = -1;
                    }
                    if (this.objY[i] == this.objLimitB[i]) {
                        this.objState[i] = 1;
                    }
                    if (Math.abs(this.objX[i] - this.playerX) + Math.abs(this.objY[i] - this.playerY) < this.ballSizeFixed && this.hitState == 0) {
                        this.hitState = -1;
                    }
                    break;
                // Walker: x reverses exactly at its limits while y hops on its own floor stored in
                // objState.
                case 66:
                    this.objX[i] += this.objVelX[i];
                    if (this.objX[i] == this.objLimit[i]) {
                        this.objVelX[i] = -1 * this.objVelX[i];
                    }
                    if (this.objX[i] == this.objLimitB[i]) {
                        this.objVelX[i] = -1 * this.objVelX[i];
                    }
                    this.objVelY[i] += this.gravity << 2;
                    this.objY[i] += this.objVelY[i];
                    if (this.objY[i] >= this.objState[i]) {
                        // -v - 48 cancels the +48 gravity added next frame, so every hop reaches
                        // the same height.
                        this.objVelY[i] = -1 * this.objVelY[i] - (this.gravity << 2);
                        this.objY[i] = this.objState[i];
                    }
                    if (Math.abs(this.objX[i] - this.playerX) + Math.abs(this.objY[i] - this.playerY) < this.ballSizeFixed && this.hitState == 0 && this.selectedSkin != 7) {
                        this.hitState = -1;
                    }
                    break;
                // Hopper: each landing restarts it at objLimitB (-256), so every hop is the same
                // height.
                case 67:
                    this.objVelY[i] += this.gravity << 2;
                    this.objY[i] += this.objVelY[i];
                    if (this.objY[i] >= this.objLimit[i]) {
                        this.objVelY[i] = this.objLimitB[i];
                        this.objY[i] = this.objLimit[i];
                    }
                    if (Math.abs(this.objX[i] - this.playerX) + Math.abs(this.objY[i] - this.playerY) < this.ballSizeFixed && this.hitState == 0 && this.selectedSkin != 6) {
                        this.hitState = -1;
                    }
                    break;
                // Collectible: a touch while objState is 1 adds to littleJoeCount and hides it; it
                // keeps hopping but no longer counts.
                case 72:
                    this.objVelY[i] += this.gravity << 2;
                    this.objY[i] += this.objVelY[i];
                    if (this.objY[i] >= this.objLimit[i]) {
                        this.objVelY[i] = this.objLimitB[i];
                        this.objY[i] = this.objLimit[i];
                    }
                    if (Math.abs(this.objX[i] - this.playerX) + Math.abs(this.objY[i] - this.playerY) < this.ballSizeFixed && this.objState[i] == 1) {
                        this.littleJoeCount++;
                        this.objState[i] = 0;
                    }
                    break;
                // While intact (state 0 to 2), a touch pushes the player back one diameter and
                // reverses playerVelX; each touch moving right faster than 192 adds a crack, and
                // skin 2 breaks it at once. States 3 to 59 animate the collapse for 57 frames, and
                // at 60 it is gone.
                case 73:
                    if (this.objState[i] < 3 && Math.abs(this.objX[i] - this.playerX) < this.ballSizeFixed && this.playerY < this.objY[i] + this.halfTileUnit && this.playerY > this.objLimitB[i] - this.halfTileUnit) {
                        if (this.playerVelX > 192) {
                            this.objState[i]++;
                        }
                        if (this.selectedSkin == 2) {
                            this.objState[i] = 3;
                        }
                        if (this.playerX < this.objX[i]) {
                            this.playerX = this.objX[i] - this.ballSizeFixed;
                        } else {
                            this.playerX = this.objX[i] + this.ballSizeFixed;
                        }
                        this.playerVelX = -1 * this.playerVelX;
                    }
                    if (this.objState[i] > 2 && this.objState[i] < 60) {
                        // Every breaking wall adds into the same particleTimer offsets, reset at
                        // state 59.
                        for (int j = 0; j < 16; j++) {
                            this.particleTimer[j] += this.particleVelX[j];
                        }
                        this.objVelY[i] += this.gravity << 2;
                        this.objX[i] += this.objVelX[i];
                        this.objY[i] += this.objVelY[i];
                        if (this.objState[i] == 59) {
                            for (int j = 0; j < 16; j++) {
                                this.particleTimer[j] = 0;
                            }
                        }
                        this.objState[i]++;
                    }
                    break;
                // Same as 73 turned sideways: cracked by an upward touch faster than 128, and it
                // reverses playerVelY.
                case 74:
                    if (this.objState[i] < 3 && Math.abs(this.objY[i] - this.playerY) < this.ballSizeFixed && this.playerX > this.objX[i] - this.halfTileUnit && this.playerX < this.objLimitB[i] + this.halfTileUnit) {
                        if (this.playerVelY < -128) {
                            this.objState[i]++;
                        }
                        if (this.selectedSkin == 2) {
                            this.objState[i] = 3;
                        }
                        if (this.playerY < this.objY[i]) {
                            this.playerY = this.objY[i] - this.ballSizeFixed;
                        } else {
                            this.playerY = this.objY[i] + this.ballSizeFixed;
                        }
                        this.playerVelY = -1 * this.playerVelY;
                    }
                    if (this.objState[i] > 2 && this.objState[i] < 60) {
                        for (int j = 0; j < 16; j++) {
                            this.particleTimer[j] += this.particleVelY[j];
                        }
                        this.objVelY[i] += this.gravity << 2;
                        this.objX[i] += this.objVelX[i];
                        this.objY[i] += this.objVelY[i];
                        if (this.objState[i] == 59) {
                            for (int j = 0; j < 16; j++) {
                                this.particleTimer[j] = 0;
                            }
                        }
                        this.objState[i]++;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Moves the camera centre one frame towards a target in screen pixels and returns 1 once both
     * axes are within 2 pixels, else 0. Each axis speeds up by 1 per frame until it reaches an
     * eighth of the remaining distance and then follows that eighth; a distance under 8 counts as
     * 8, so the step never drops to 0. From rest 100 pixels away the speed runs 1, 2, 3, ... until
     * it meets the shrinking remaining / 8.
     */
    private int moveCameraTo(int targetX, int targetY) {
        int dx = targetX - this.cameraX;
        int dy = targetY - this.cameraY;
        if (Math.abs(dx) < 3 && Math.abs(dy) < 3) {
            this.cameraVelX = 0;
            this.cameraVelY = 0;
            return 1;
        }
        if (dx == 0) {
            this.cameraVelX = 0;
        }
        if (dy == 0) {
            this.cameraVelY = 0;
        }
        if (dx > 0) {
            if (dx < 8) {
                dx = 8;
            }
            if (dx / 8 > this.cameraVelX) {
                this.cameraVelX++;
            } else {
                this.cameraVelX = dx / 8;
            }
        }
        if (dx < 0) {
            if (dx > -8) {
                dx = -8;
            }
            if (dx / 8 < this.cameraVelX) {
                this.cameraVelX--;
            } else {
                this.cameraVelX = dx / 8;
            }
        }
        if (dy > 0) {
            if (dy < 8) {
                dy = 8;
            }
            if (dy / 8 > this.cameraVelY) {
                this.cameraVelY++;
            } else {
                this.cameraVelY = dy / 8;
            }
        }
        if (dy < 0) {
            if (dy > -8) {
                dy = -8;
            }
            if (dy / 8 < this.cameraVelY) {
                this.cameraVelY--;
            } else {
                this.cameraVelY = dy / 8;
            }
        }
        this.cameraX += this.cameraVelX;
        this.cameraY += this.cameraVelY;
        return 0;
    }

    /**
     * Converts world positions into screen pixels and moves the camera. While following the player
     * with collectibles enabled it first shifts the trail and stores how far the player's screen
     * position moved since the last frame (old minus new), so followers are drawn where the player
     * was one, two and three frames earlier.
     */
    private void updateView() {
        if (this.littleJoesEnabled == 1 && this.pathMode == 1) {
            this.trailX[2] = this.trailX[1];
            this.trailY[2] = this.trailY[1];
            this.trailX[1] = this.trailX[0];
            this.trailY[1] = this.trailY[0];
            // Computed before playerScreenX is updated below, so the difference is last frame's
            // position minus this frame's.
            this.trailX[0] = (byte) (this.playerScreenX - (this.playerX * 18 >> 8) / this.TILE_SIZE);
            this.trailY[0] = (byte) (this.playerScreenY - (this.playerY * 18 >> 8) / this.TILE_SIZE);
        }
        this.playerScreenX = (this.playerX * 18 >> 8) / this.TILE_SIZE;
        this.playerScreenY = (this.playerY * 18 >> 8) / this.TILE_SIZE;
        if (this.pathMode == 1) {
            this.cameraX = this.playerScreenX;
            this.cameraY = this.playerScreenY;
        }
        // Splits the view's left edge into whole 18-pixel tiles and a remainder: camera 130 with
        // centreX 120 gives tile 0 and offset 10.
        this.scrollOffsetX = (this.cameraX - this.centerX) % 18;
        this.scrollOffsetY = (this.cameraY - this.centerY) % 18;
        this.tileColumn = (this.cameraX - this.centerX) / 18;
        this.tileRow = (this.cameraY - this.centerY) / 18;
        for (int i = 0; i < this.objectCount; i++) {
            this.screenObjX[i] = (this.objX[i] * 18 >> 8) / this.TILE_SIZE;
            this.screenObjY[i] = (this.objY[i] * 18 >> 8) / this.TILE_SIZE;
        }
        // Key 6 pauses only while no hit is pending, so the result animation plays out.
        if (this.keyStates[6] > this.pressLevel && this.hitState == 0) {
            sound.stop();
            this.setScreenWithParam(-2, 4);
        }
    }

    /**
     * Opening camera tour. With collectibles present it visits their queued positions from the
     * last one back, dropping each on arrival; then it pans to the player while objects move.
     * Reaching the player or pressing key 4 ends the tour (pathMode 1) and clears littleJoeCount,
     * which from then on counts collected items.
     */
    private void updateCameraPath() {
        if (this.littleJoesEnabled == 1 && this.littleJoeCount > 0) {
            if (this.moveCameraTo(this.trailX[this.littleJoeCount - 1], this.trailY[this.littleJoeCount - 1]) == 1) {
                this.littleJoeCount--;
            }
            if (this.keyStates[4] > this.pressLevel) {
                this.aimMode = 0;
                this.pathMode = 1;
                this.littleJoeCount = 0;
                this.cameraVelX = 0;
                this.cameraVelY = 0;
            }
            return;
        }
        int arrived = this.moveCameraTo(this.playerScreenX, this.playerScreenY);
        this.updateObjects();
        if (this.keyStates[4] > this.pressLevel || arrived == 1) {
            this.aimMode = 0;
            this.pathMode = 1;
            this.littleJoeCount = 0;
            this.cameraVelX = 0;
            this.cameraVelY = 0;
        }
    }

    /**
     * Per-frame level update in this order: the result animation once a hit is set, the aimMode
     * key, the camera tour, the 15-frame level title (introTimer 75 down to 60) with the player
     * frozen, then spawns, objects and, in phase 0, player physics.
     */
    private void updateLevel() {
        this.forceTileCount = 0;
        if (this.hitState != 0) {
            this.updateLevelEnd();
            this.updateObjects();
            return;
        }
        if (this.keyStates[4] > this.holdLevel) {
            this.aimMode = 1;
        } else {
            this.aimMode = 0;
        }
        if (this.selectedSkin == 3) {
            this.aimMode = 1 - this.aimMode;
        }
        if (this.pathMode == -1) {
            this.updateCameraPath();
            return;
        }
        if (this.introTimer > 60) {
            this.introTimer--;
            // The hint phase below 60 only continues for pack 0 with levelHints on; otherwise the
            // timer drops straight to 0.
            if (this.introTimer == 60 && (this.levelPack != 0 || this.levelHints == 0)) {
                this.introTimer = 0;
            }
            this.updateObjects();
            this.aimMode = 0;
            this.forceTileCount = 0;
            return;
        }
        if (this.introTimer > 0) {
            this.introTimer--;
        }
        this.updateSpawns();
        this.updateObjects();
        if (this.phase == 0) {
            this.updatePhysics();
        }
    }

    /**
     * Plays the 20-frame result animation, then records progress and opens the result menu. On the
     * first frame a death lays 16 particles on a 4x4 grid 3 pixels apart, and a win sets up a
     * ring: particleX[0] a radius of 8 growing by 2, particleX[1] a diameter of 16 growing by 4 so
     * the ring stays centred, and particleX[3] and [2] the red and green values, bouncing between
     * 20 and 236 by 16 once their random starting velocities carry them past those bounds.
     */
    private void updateLevelEnd() {
        // Zero-based last level of each pack; finishing it shows screen 12 instead of 10.
        byte[] lastLevels = {9, 19, 19, 19, 9};
        this.aimMode = 0;
        if (this.levelEndTimer == 20 && this.hitState == -1) {
            for (int i = 0; i < 16; i++) {
                this.particleX[i] = 3 * (-1 + i % 4);
                this.particleY[i] = 3 * (-1 + i / 4);
            }
            this.levelEndTimer--;
            return;
        }
        if (this.levelEndTimer == 20 && this.hitState == 1) {
            this.particleX[0] = 8;
            this.particleVelX[0] = 2;
            this.particleX[1] = 16;
            this.particleVelX[1] = 4;
            this.particleX[2] = 5;
            this.particleX[3] = 250;
            this.levelEndTimer--;
            return;
        }
        if (this.levelEndTimer != 0) {
            if (this.hitState == -1) {
                for (int i = 0; i < 16; i++) {
                    this.particleX[i] += this.particleVelX[i];
                    this.particleY[i] += this.particleVelY[i];
                    this.particleVelY[i]++;
                }
            }
            if (this.hitState == 1) {
                // The ring grows while more than 10 frames remain and then shrinks: radius 8 + 9 *
                // 2 = 26, then 26 - 10 * 2 = 6.
                if (this.levelEndTimer > 10) {
                    this.particleX[0] += this.particleVelX[0];
                } else {
                    this.particleX[0] -= this.particleVelX[0];
                }
                if (this.levelEndTimer > 10) {
                    this.particleX[1] += this.particleVelX[1];
                } else {
                    this.particleX[1] -= this.particleVelX[1];
                }
                if (this.particleX[2] > 236) {
                    this.particleVelX[2] = -16;
                }
                if (this.particleX[3] > 236) {
                    this.particleVelX[3] = -16;
                }
                if (this.particleX[2] < 20) {
                    this.particleVelX[2] = 16;
                }
                if (this.particleX[3] < 20) {
                    this.particleVelX[3] = 16;
                }
                this.particleX[2] += this.particleVelX[2];
                this.particleX[3] += this.particleVelX[3];
                this.playerAngle = (this.playerAngle + 16) % 256;
            }
            this.levelEndTimer--;
            return;
        }
        sound.stop();
        this.joeAnimType = -1;
        this.updateMenuJoes();
        this.transitionTimer = this.textRenderer.getHeight() + 1;
        if (this.hitState == 1) {
            // Unlocks the next level only when the finished one was the newest unlocked and the
            // pack's last is not yet reached.
            if (this.currentLevel == this.unlockedLevels[this.levelPack] && this.unlockedLevels[this.levelPack] < lastLevels[this.levelPack]) {
                this.unlockedLevels[this.levelPack]++;
            }
            this.saveSettings();
            if (this.currentLevel == lastLevels[this.levelPack]) {
                super.screenParam = 12;
            } else {
                super.screenParam = 10;
            }
            sound.play(1);
        }
        if (this.hitState == -1) {
            super.screenParam = 11;
            sound.play(2);
        }
        this.loadImages((byte) 4);
        this.setScreen(-2);
    }

    /**
     * Starts the runner (screen -5): the player begins one tile right and four tiles down at 1088
     * per frame, all 20 columns get random scenery and empty obstacle types, and the three debris
     * pieces get random scatter velocities for when the run ends. updateView runs once so
     * screen positions are valid for the first paint.
     */
    private void startRunner() {
        this.themeIndex = 0;
        this.loadImages((byte) 1);
        this.introTimer = 60;
        this.objectCount = 0;
        this.spawnCount = 0;
        this.aimMode = 0;
        this.hitState = 0;
        this.playerVelX = 1088;
        this.playerVelY = 0;
        this.playerX = this.tileUnit;
        this.playerY = 4 * this.tileUnit;
        this.playerScreenX = (this.playerX * 18 >> 8) / this.TILE_SIZE;
        this.playerScreenY = (this.playerY * 18 >> 8) / this.TILE_SIZE;
        // In the runner projectionDot counts the frames of landing sparks.
        this.projectionDot = 0;
        this.pathMode = 0;
        this.frameIndex = 1;
        for (int i = 0; i < 20; ++i) {
            this.bgTypeA[i] = (byte) this.randomBelow(8);
            this.bgTypeB[i] = 0;
        }
        this.updateView();
        this.particleX[0] = 0;
        this.particleY[0] = 0;
        this.particleX[1] = 0;
        this.particleY[1] = 0;
        this.particleX[2] = 0;
        this.particleY[2] = 0;
        this.particleVelX[0] = this.randomSigned(7);
        this.particleVelY[0] = this.randomSigned(5) - 5;
        this.particleVelX[1] = this.randomSigned(7);
        this.particleVelY[1] = this.randomSigned(5) - 5;
        this.particleVelX[2] = this.randomSigned(7);
        this.particleVelY[2] = this.randomSigned(5) - 5;
        sound.play(0);
        this.setScreen(-5);
    }

    /**
     * Runner death: hitState counts down from -1 while the three debris pieces fall with gravity
     * 2; after 24 frames the run's distance may unlock a skin, shown on screen 13, otherwise the
     * main menu opens.
     */
    private void updateDeathAnim() {
        this.hitState--;
        this.aimMode = 0;
        for (int i = 0; i < 3; i++) {
            this.particleX[i] += this.particleVelX[i];
            this.particleY[i] += this.particleVelY[i];
            this.particleVelY[i] += 2;
        }
        if (this.hitState == -25) {
            int resultScreen = 0;
            // every 50 tiles of distance unlocks another skin
            if (this.frameIndex / 50 > this.unlockedSkins && this.unlockedSkins < 8) {
                // For example frameIndex 130 gives 130 / 50 = 2, raising unlockedSkins from 1 to
                // 2; the value is capped at 7.
                this.unlockedSkins = (byte) (this.frameIndex / 50);
                if (this.unlockedSkins > 7) {
                    this.unlockedSkins = 7;
                }
                resultScreen = 13;
            }
            this.joeAnimType = -1;
            this.updateMenuJoes();
            this.transitionTimer = this.textRenderer.getHeight() + 1;
            sound.stop();
            this.setScreenWithParam(-2, resultScreen);
        }
    }

    /**
     * Writes obstacle types into the column 17 ahead, 2 + randomBelow(6) on every tenth column and
     * 1 (the distance sign) on every fiftieth, then kills the player when the column under it
     * holds 64 in lane playerY / tileUnit. The column is frameIndex + 1 because the player is
     * drawn in the second screen column, x 10 to 26.
     */
    private void updateBackdrop() {
        if (this.frameIndex % 10 == 0) {
            this.bgTypeB[(this.frameIndex + 17) % 20] = (byte)(2 + this.randomBelow(6));
        }
        if (this.frameIndex % 50 == 0) {
            this.bgTypeB[(this.frameIndex + 17) % 20] = 1;
        }
        final byte columnType = this.bgTypeB[(this.frameIndex + 1) % 20];
        if (this.bgEvents[this.playerY / this.tileUnit][columnType] == 64) {
            this.hitState = -1;
        }
    }

    /**
     * One runner frame: key 4 pushes up by 256, the player moves and bounces off a ceiling at one
     * radius and a floor four tiles down at half speed, and gravity << 3 = 96 applies only above
     * the floor. frameIndex becomes the distance in columns, and every frame spent in a column
     * divisible by 20 adds speed.
     */
    private void updateRunner() {
        if (this.hitState != 0) {
            this.updateDeathAnim();
            return;
        }
        if (this.introTimer > 0) {
            --this.introTimer;
        }
        if (this.keyStates[4] > this.holdLevel) {
            this.aimMode = 1;
        }
        else {
            this.aimMode = 0;
        }
        if (this.aimMode == 1) {
            this.playerVelY -= 256;
        }
        if (this.projectionDot > 0) {
            --this.projectionDot;
        }
        this.playerX += this.playerVelX;
        this.playerY += this.playerVelY;
        if (this.playerY < this.ballRadius) {
            this.playerY = this.ballRadius;
            this.playerVelY = -this.playerVelY / 2;
        }
        if (this.playerY > 4 * this.tileUnit + this.ballRadius) {
            // Landing speed / 256 becomes the number of spark frames; landing at 1536 gives 6.
            this.projectionDot = this.playerVelY / 256;
            this.playerY = 4 * this.tileUnit + this.ballRadius;
            this.playerVelY = -this.playerVelY / 2;
        }
        else {
            this.playerVelY += this.gravity << 3;
        }
        // Keeps the view's left edge 18 pixels behind the player, so the scroll remainder is
        // playerScreenX % 18.
        this.cameraX = this.playerScreenX + this.centerX - 18;
        this.frameIndex = this.playerScreenX / 18;
        this.updateBackdrop();
        // Applied on every frame spent in such a column, not once per column, so a slower run gets
        // more boosts there.
        if (this.frameIndex % 20 == 0) {
            if (this.playerVelX < 3000) {
                this.playerVelX += this.accel;
            }
            else {
                this.playerVelX += this.accel / 2;
            }
        }
        if (this.keyStates[6] > this.pressLevel) {
            sound.stop();
            this.setScreenWithParam(-2, 4);
        }
    }

    /**
     * Starts the selected level of the current pack: picks the tile theme by pack and level, loads
     * the grid and tiles, resets player, spawn and camera state, randomizes the 16 particle
     * velocities used by the result animation and breaking walls, and begins with the camera tour
     * (pathMode -1) and then the 75-frame intro.
     */
    private void startLevel() {
        this.currentLevel = this.levelProgress[this.levelPack];
        if (this.levelPack == 0 && this.currentLevel < 5) {
            this.themeIndex = 1;
        }
        if (this.levelPack == 0 && this.currentLevel > 4) {
            this.themeIndex = 0;
        }
        if (this.levelPack == 1 && this.currentLevel < 15) {
            this.themeIndex = 0;
        }
        if (this.levelPack == 1 && this.currentLevel > 14) {
            this.themeIndex = 1;
        }
        if (this.levelPack == 2 && this.currentLevel < 15) {
            this.themeIndex = 1;
        }
        if (this.levelPack == 2 && this.currentLevel > 14) {
            this.themeIndex = 0;
        }
        if (this.levelPack == 3 && this.currentLevel < 15) {
            this.themeIndex = 0;
        }
        if (this.levelPack == 3 && this.currentLevel > 14) {
            this.themeIndex = 1;
        }
        this.loadLevel(this.currentLevel);
        this.loadImages((byte)1);
        this.playerScreenX = (this.playerX * 18 >> 8) / this.TILE_SIZE;
        this.playerScreenY = (this.playerY * 18 >> 8) / this.TILE_SIZE;
        // With levelPreview 0 the camera starts on the player instead of on a goal tile.
        if (this.levelPreview == 0) {
            this.cameraX = this.playerScreenX;
            this.cameraY = this.playerScreenY;
        }
        this.aimMode = 0;
        this.forceTileCount = 0;
        this.phase = 0;
        this.hitState = 0;
        this.liftFinished = 0;
        this.explosionTimer = 0;
        this.onHook = 0;
        this.playerVelX = 0;
        this.playerVelY = 0;
        this.playerAngle = 0;
        this.playerAngleVel = 0;
        this.pathMode = -1;
        this.cameraVelX = 0;
        this.cameraVelY = 0;
        for (int i = 0; i < 16; ++i) {
            this.particleX[i] = 0;
            this.particleY[i] = 0;
            this.particleVelX[i] = this.randomSigned(5);
            this.particleVelY[i] = -3 + this.randomSigned(3);
            this.particleTimer[i] = 0;
        }
        this.updateView();
        this.introTimer = 75;
        this.levelEndTimer = 20;
        sound.play(0);
        this.setScreen(-1);
    }

    /**
     * Runs one logic frame for the current screen between two key-state passes.
     */
    private void updateGame() {
        // bit 0 marks a new press; shift it into the "pressed this frame" bit
        for (int i = 0; i < 11; i++) {
            this.keyStates[i] += (this.keyStates[i] & 1) << 2;
        }
        switch (super.currentScreen) {
            case -5:
                this.updateRunner();
                this.updateView();
                break;
            case -3:
                this.updateStartSequence();
                break;
            case -2:
                this.updateMenu();
                break;
            case -1:
                this.updateLevel();
                this.updateView();
                break;
            default:
                break;
        }
        // Afterwards values above 3 keep only bit 1 and the rest keep bits 0 and 1, so the
        // new-press bit lasts exactly one update: 1 becomes 5 during the update and 0 after it, 3
        // becomes 7 and then 2.
        for (int i = 0; i < 11; i++) {
            if (this.keyStates[i] > 3) {
                this.keyStates[i] &= 2;
            } else {
                this.keyStates[i] &= 3;
            }
        }
    }

    /**
     * Splash frames sit on white, the title frame (index titleFrame) on black; while screenParam
     * is -1 only the fill is drawn. Anchor 3 centres the image.
     */
    private void drawSplash(final Graphics g) {
        if (super.screenParam >= this.titleFrame) {
            g.setColor(0, 0, 0);
        } else {
            g.setColor(255, 255, 255);
        }
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        if (super.screenParam < 0) {
            return;
        }
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.drawImage(this.images[super.screenParam], this.centerX, this.centerY, 3);
    }

    /**
     * Draws a robot projectile as a three-pixel-wide diagonal slash whose slant flips with the
     * sign of objVelX.
     */
    private void drawProjectile(final Graphics g, final int x, final int y, final int index) {
        int dir;
        if (this.objVelX[index] > 0) {
            dir = -1;
        } else {
            dir = 1;
        }
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.setColor(255, 255, 128);
        g.drawLine(x - dir * 4, y - 4, x + dir * 4, y + 4);
        g.setColor(192, 192, 0);
        g.drawLine(x - dir * 4 + 1, y - 4, x + dir * 4 + 1, y + 4);
        g.drawLine(x - dir * 4 - 1, y - 4, x + dir * 4 - 1, y + 4);
    }

    /**
     * Draws the player and what is attached to it at centre + playerTile - camera. A death
     * replaces the player with 16 coloured squares; a win draws the rotating ring and then the
     * normal layers: followers with their circles, force-tile lightning, the skin sprite, the
     * aimMode halo, the type-81 drawing and the rail hook.
     */
    private void drawPlayerScreen(final Graphics g) {
        if (this.hitState == -1) {
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            final int rx = this.centerX + this.playerScreenX - this.cameraX;
            final int ry = this.centerY + this.playerScreenY - this.cameraY;
            // Squares 0 to 6, 7 to 8 and 9 to 15 get three colours.
            for (int i = 0; i < 16; ++i) {
                if (i < 7) {
                    g.setColor(127, 17, 21);
                } else if (i < 9) {
                    g.setColor(210, 215, 213);
                } else {
                    g.setColor(78, 85, 194);
                }
                g.fillRect(rx + this.particleX[i], ry + this.particleY[i], 3, 3);
            }
            return;
        }
        if (this.hitState == 1) {
            final int rx = this.centerX + this.playerScreenX - this.cameraX;
            final int ry = this.centerY + this.playerScreenY - this.cameraY;
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            g.setColor(this.particleX[3], this.particleX[2], 0);
            for (int i = 0; i < 8; ++i) {
                // Eight 22-degree wedges 44 degrees apart, rotated by 4 degrees per tick over an
                // 11-tick cycle.
                g.fillArc(rx - this.particleX[0], ry - this.particleX[0], this.particleX[1], this.particleX[1], i * 44 + 4 * (this.animTick % 11), 22);
            }
            g.setClip(rx - 8, ry - 8, 16, 16);
            if (this.selectedSkin == 0 || this.selectedSkin == 1 || this.selectedSkin == 3) {
                g.drawImage(this.joeIcon, rx - 8 - (this.playerAngle >> 4) * 16, ry - 8, 20);
            }
        }
        // Followers start from the player shifted left by half littleJoeHeight and 8 down; each
        // trail step is added before the next one is drawn.
        int x = this.centerX + this.playerScreenX - this.cameraX - (this.littleJoeHeight >> 1);
        int y = this.centerY + this.playerScreenY - this.cameraY + 8;
        if (this.littleJoesEnabled == 1 && this.pathMode > -1) {
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            g.setColor(160, 187, 255);
            x += this.trailX[0];
            y += this.trailY[0];
            if (this.littleJoeCount > 0) {
                g.drawImage(this.littleJoeIcon, x, y, 36);
            }
            g.drawArc(x, y - this.littleJoeRadius, this.littleJoeRadius, this.littleJoeRadius, 0, 360);
            x += this.trailX[1];
            y += this.trailY[1];
            if (this.littleJoeCount > 1) {
                g.drawImage(this.littleJoeIcon, x - 1, y - 1, 36);
            }
            g.drawArc(x, y - this.littleJoeRadius, this.littleJoeRadius, this.littleJoeRadius, 0, 360);
            x += this.trailX[2];
            y += this.trailY[2];
            if (this.littleJoeCount > 2) {
                g.drawImage(this.littleJoeIcon, x - 1, y - 1, 36);
            }
            g.drawArc(x, y - this.littleJoeRadius, this.littleJoeRadius, this.littleJoeRadius, 0, 360);
        }
        if (this.aimMode == 1) {
            for (int i = 0; i < this.forceTileCount; ++i) {
                final int tx = this.forceTileX[i] * 18 - this.cameraX + this.centerX + 8;
                final int ty = this.forceTileY[i] * 18 - this.cameraY + this.centerY + 8;
                this.drawLightning(g, this.centerX + this.playerScreenX - this.cameraX, this.centerY + this.playerScreenY - this.cameraY, tx, ty);
            }
        }
        final int frameX = this.centerX + this.playerScreenX - this.cameraX - 8;
        final int frameY = this.centerY + this.playerScreenY - this.cameraY - 8;
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        // Sprite by skin: skin 1 draws none here, sheets with several frames are clipped
        // to one 16x16 frame, and the default rolls through joeIcon frames by playerAngle.
        switch (this.selectedSkin) {
            case 1: {
                break;
            }
            case 2: {
                g.drawImage(this.badJoeIcon, frameX, frameY, 20);
                break;
            }
            case 4: {
                g.setClip(frameX, frameY, 16, 16);
                g.drawImage(this.joeGirlIcon, frameX, frameY, 20);
                break;
            }
            case 5: {
                g.drawImage(this.joeRobotIcon, frameX, frameY, 20);
                break;
            }
            case 6: {
                g.setClip(frameX, frameY, 16, 16);
                g.drawImage(this.joeFireIcon, frameX, frameY, 20);
                break;
            }
            case 7: {
                g.drawImage(this.joeHoodIcon, frameX, frameY, 20);
                break;
            }
            default: {
                g.setClip(frameX, frameY, 16, 16);
                g.drawImage(this.joeIcon, frameX - (this.playerAngle >> 4) * 16, frameY, 20);
                break;
            }
        }
        if (this.aimMode == 1) {
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            g.setColor(231, 225, 255);
            g.drawArc(frameX - 1, frameY - 1, 18, 18, 0, 360);
            g.setColor(160, 187, 255);
            g.drawArc(frameX - 2, frameY - 2, 20, 20, 0, 360);
            g.setColor(107, 97, 255);
            g.drawArc(frameX - 3, frameY - 3, 22, 22, 0, 360);
        }
        if (this.explosionTimer > 0) {
            this.drawBomb(g, frameX + 8, frameY + 18, this.explosionTimer);
        }
        if (this.onHook == 1) {
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            // Centres the 18-pixel hook on the player's 16-pixel frame and raises it by (24 - 20)
            // / 2 = 2 pixels.
            g.drawImage(this.hookIcon, frameX + 8 - 9, frameY + 8 - 9 - (this.TILE_SIZE - this.BALL_SIZE) / 2, 20);
        }
    }

    /**
     * Draws the runner: two sky rows and the ground rows from the scenery buffer, the obstacle
     * lanes from bgEvents, the player and skateboard at a fixed x with debris offsets, landing
     * sparks, the hint and the pause icon. Columns scroll left by scrollOffsetX and read buffer
     * entry (frameIndex + col) % 20.
     */
    private void drawRunner(final Graphics g) {
        g.setColor(127, 26, 0);
        g.fillRect(0, this.panelTop + 18, this.screenWidth, 108);
        for (int row = 0; row < 2; ++row) {
            for (int col = 0; col < this.cellCols; ++col) {
                final int screenX = col * 18 - this.scrollOffsetX;
                final int screenY = row * 18 + this.panelTop;
                final byte value = SKY_TILES[row][this.bgTypeA[(this.frameIndex + col) % 20]];
                g.setClip(screenX, screenY, 18, 18);
                // The tile sheet has 8 tiles per row: tile v is cut from column v % 8 and row v /
                // 8, so 42 comes from column 2, row 5.
                g.drawImage(this.setBasicTiles, screenX - value % 8 * 18, screenY - value / 8 * 18, 20);
            }
        }
        for (int row = 0; row < this.visibleRows; ++row) {
            for (int col = 0; col < this.cellCols; ++col) {
                final int screenX = col * 18 - this.scrollOffsetX;
                final int screenY = row * 18 + this.panelBottom;
                byte value;
                if (row < 4) {
                    value = GROUND_TILES[row][this.bgTypeA[(this.frameIndex + col) % 20]];
                } else {
                    value = 40;
                }
                if (value < 48) {
                    g.setClip(screenX, screenY, 18, 18);
                    g.drawImage(this.setBasicTiles, screenX - value % 8 * 18, screenY - value / 8 * 18, 20);
                }
                // Values from 104 up are decoration tiles in decTiles, numbered from 104.
                if (value > 103) {
                    g.setClip(screenX, screenY, 18, 18);
                    g.drawImage(this.decTiles, screenX - (value - 104) % 8 * 18, screenY - (value - 104) / 8 * 18, 20);
                }
            }
        }
        for (int row = 0; row < 5; ++row) {
            for (int col = 0; col < this.cellCols; ++col) {
                final int screenX = col * 18 - this.scrollOffsetX;
                final int screenY = row * 18 + this.panelTop + 36;
                final byte value = this.bgEvents[row][this.bgTypeB[(this.frameIndex + col) % 20]];
                if (value == 64) {
                    g.setClip(screenX, screenY, 18, 18);
                    g.drawImage(this.badJoeIcon, screenX + 9, screenY + 9, 3);
                }
                if (value == 105) {
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    g.setColor(128, 100, 90);
                    g.fillRect(screenX - 9, screenY, 36, 18);
                    g.setColor(0, 0, 0);
                    g.drawRect(screenX - 9, screenY, 36, 18);
                    int fr;
                    // The sign shows the column count / 50, capped at 7.
                    if ((fr = this.frameIndex / 50) > 7) {
                        fr = 7;
                    }
                    this.textRenderer.drawText("a " + fr, screenX + 9, screenY + 2, this.centerX, this.pageLines, 0, false, 17, g);
                }
            }
        }
        final int ty = this.playerScreenY + this.panelTop + 36;
        if (this.aimMode == 1) {
            this.drawLightning(g, 18, ty, 18, this.panelTop + 18 + 9);
            g.setColor(231, 225, 255);
            g.drawArc(9, ty - 8 - 1, 18, 18, 0, 360);
            g.setColor(160, 187, 255);
            g.drawArc(8, ty - 8 - 2, 20, 20, 0, 360);
            g.setColor(107, 97, 255);
            g.drawArc(7, ty - 8 - 3, 22, 22, 0, 360);
        }
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        // Debris offsets 0 and 1 stay 0 during the run and only separate the skateboard and player
        // after a death.
        g.drawImage(this.skateIcon, 18 + this.particleX[0], ty + 5 + this.particleY[0], 17);
        g.setClip(10 + this.particleX[1], ty - 8 + this.particleY[1], 16, 16);
        g.drawImage(this.joeIcon, 10 + this.particleX[1], ty - 8 + this.particleY[1], 20);
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        if (this.projectionDot > 0 && this.playerY > 4 * this.tileUnit && this.hitState == 0) {
            g.setColor(255, 255, 128);
            final int groundY = ty + 5 + this.skateIcon.getHeight();
            g.drawLine(10, groundY, 6 - this.randomBelow(4), groundY - this.randomBelow(5));
            g.drawLine(26, groundY, 22 - this.randomBelow(4), groundY - this.randomBelow(5));
        }
        if (this.introTimer > 0 && this.levelHints == 1) {
            this.textRenderer.drawText(this.textLines[20], this.centerX, this.centerY >> 3, this.screenWidth - 4, this.pageLines, 0, false, 17, g);
        }
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.drawImage(this.pauseIcon, this.screenWidth - 2, this.screenHeight - 2, 40);
    }

    /**
     * Draws a level frame in layers: background colour, solid tiles below 48 with the blinking
     * goal cross, visible objects, the player, then spawn tiles 80 to 103 on top, the intro text
     * and the pause icon. Cells outside the map draw as tile 63.
     */
    private void drawGameScreen(final Graphics g) {
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        if (this.themeIndex == 0) {
            g.setColor(127, 26, 0);
        } else {
            g.setColor(0, 78, 0);
        }
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        for (int i = 0; i < this.cellRows; ++i) {
            for (int j = 0; j < this.cellCols; ++j) {
                final int x = this.tileColumn + j;
                final int y = this.tileRow + i;
                final int sx = j * 18 - this.scrollOffsetX;
                final int sy = i * 18 - this.scrollOffsetY;
                int t = 63;
                if (x > -1 && x < this.levelWidth && y > -1 && y < this.levelHeight) {
                    t = this.levelData[this.levelWidth * y + x];
                }
                if (t < 48) {
                    g.setClip(sx, sy, 18, 18);
                    g.drawImage(this.setBasicTiles, sx - t % 8 * 18, sy - t / 8 * 18, 20);
                }
                // The goal blinks 4 of every 8 ticks while collectibles are still needed or the
                // tour runs.
                if (t == 47 && this.littleJoesEnabled == 1 && (this.littleJoeCount < 3 || this.pathMode == -1) && this.animTick % 8 < 4) {
                    this.drawCross(g, sx, sy);
                }
            }
        }
        for (int obj = 0; obj < this.objectCount; ++obj) {
            // Objects more than 36 pixels beyond half a screen from the camera are skipped.
            if (Math.abs(this.screenObjX[obj] - this.cameraX) < this.centerX + 36 && Math.abs(this.screenObjY[obj] - this.cameraY) < this.centerY + 36) {
                final int sx = this.centerX + this.screenObjX[obj] - this.cameraX;
                final int sy = this.centerY + this.screenObjY[obj] - this.cameraY;
                switch (this.objType[obj]) {
                    case 52: {
                        g.setClip(0, this.centerY + this.objVelX[obj] - this.cameraY, this.screenWidth, this.screenHeight);
                        // Shaft pieces fill the tiles between the moving tip and the anchor,
                        // clipped at the anchor's screen y held in objVelX.
                        for (int d = 1; d <= (this.objY[obj] - this.objLimitB[obj] + this.tileUnit) / this.tileUnit; ++d) {
                            g.drawImage(this.spikeIcon, sx - 9, sy - 9 - d * 18, 20);
                        }
                        g.setClip(sx - 9, sy - 9, 18, 18);
                        g.drawImage(this.spikeEndIcon, sx - 9, sy - 9, 20);
                        break;
                    }
                    case 53: {
                        g.setClip(0, 0, this.screenWidth, this.centerY + this.objVelX[obj] - this.cameraY);
                        for (int d = 0; d <= (this.objLimitB[obj] - this.objY[obj]) / this.tileUnit; ++d) {
                            g.drawImage(this.spikeIcon, sx - 9, sy + 9 + d * 18, 20);
                        }
                        g.setClip(sx - 9, sy - 9, 18, 18);
                        g.drawImage(this.spikeEndIcon, sx - 9 - 18, sy - 9, 20);
                        break;
                    }
                    case 72: {
                        g.setClip(sx - (this.littleJoeHeight >> 1), sy - (this.littleJoeHeight >> 1), this.littleJoeHeight, this.littleJoeHeight);
                        if (this.objState[obj] == 1) {
                            g.drawImage(this.littleJoeIcon, sx - (this.littleJoeHeight >> 1), sy - (this.littleJoeHeight >> 1), 20);
                            break;
                        }
                        break;
                    }
                    case 73: {
                        if (this.objState[obj] < 3) {
                            for (int d = 0; d < this.objLimit[obj]; ++d) {
                                // Each crack stage is a frame smashHeight wide; the stage picks
                                // the frame by shifting the sheet left.
                                g.setClip(sx - 9, sy - d * 18 - 9, this.smashHeight, 18);
                                g.drawImage(this.smashXIcon, sx - 9 - this.smashHeight * this.objState[obj], sy - d * 18 - 9, 20);
                            }
                        }
                        if (this.objState[obj] > 2 && this.objState[obj] < 60) {
                            g.setClip(0, 0, this.screenWidth, this.screenHeight);
                            for (int d = 0; d < this.objLimit[obj]; ++d) {
                                for (int f = 0; f < 3; ++f) {
                                    g.drawImage(this.flameFrames[(this.animTick + f) % 3], sx - 9 + this.particleTimer[3 * d + f], sy - d * 18 - 9 + f * this.smashHeight, 20);
                                }
                            }
                            break;
                        }
                        break;
                    }
                    case 74: {
                        if (this.objState[obj] < 3) {
                            for (int d = 0; d < this.objLimit[obj]; ++d) {
                                g.setClip(0, sy + 9 - this.smashHeight, this.screenWidth, this.smashHeight);
                                g.drawImage(this.smashYIcon, sx - 9 + d * 18, sy + 9 + this.smashHeight * this.objState[obj], 36);
                            }
                        }
                        if (this.objState[obj] > 2 && this.objState[obj] < 60) {
                            g.setClip(0, 0, this.screenWidth, this.screenHeight);
                            for (int d = 0; d < this.objLimit[obj]; ++d) {
                                for (int f = 0; f < 3; ++f) {
                                    g.drawImage(this.flameFrames[(this.animTick + f) % 3], sx - 9 + d * 18 + f * this.smashHeight, sy - 9 + this.particleTimer[3 * d + f], 20);
                                }
                            }
                            break;
                        }
                        break;
                    }
                    case 58: {
                        this.drawProjectile(g, sx, sy, obj);
                        break;
                    }
                    case 67: {
                        g.setClip(sx - 8, sy - 8, 16, 16);
                        g.drawImage(this.joeFireIcon, sx - 8, sy - 8, 20);
                        break;
                    }
                    case 64: {
                        g.setClip(sx - 8, sy - 8, 16, 16);
                        g.drawImage(this.badJoeIcon, sx - 8, sy - 8, 20);
                        break;
                    }
                    case 68: {
                        g.setClip(sx - 8, sy - 8, 16, 16);
                        g.drawImage(this.joeHoodIcon, sx - 8, sy - 8, 20);
                        break;
                    }
                    case 69: {
                        g.setClip(sx - 8, sy - 8, 16, 16);
                        g.drawImage(this.joeRobotIcon, sx - 8, sy - 8, 20);
                        // The robot flashes a red dot every other tick in the last 6 ticks before
                        // its projectile is refired at animTick % 50 == 0.
                        if (this.animTick % 50 > 43 && this.animTick % 2 == 0) {
                            g.setColor(128, 0, 0);
                            g.fillArc(sx, sy - 8, 8, 8, 0, 360);
                            break;
                        }
                        break;
                    }
                    case 65: {
                        g.setClip(0, 0, this.screenWidth, this.screenHeight);
                        g.setColor(0, 0, 0);
                        // Thread from the spider up to its anchor y held in objVelX.
                        g.drawLine(sx, sy, sx, sy - this.screenObjY[obj] + this.objVelX[obj]);
                        g.drawLine(sx + 1, sy, sx + 1, sy - this.screenObjY[obj] + this.objVelX[obj]);
                        g.drawImage(this.joeSpiderIcon, sx - 8, sy - 8, 20);
                        break;
                    }
                    case 66: {
                        int ldx = 0;
                        if (this.objVelX[obj] > 0) {
                            ldx = 16;
                        }
                        g.setClip(sx - 8, sy - 8, 16, 16);
                        g.drawImage(this.joeFloraIcon, sx - ldx - 8, sy - 8, 20);
                        // A second, partial copy bobs by |3 - animTick % 6| pixels.
                        final int dy = Math.abs(3 - this.animTick % 6);
                        g.setClip(sx - 8, sy - dy - 8, 16, 12);
                        g.drawImage(this.joeFloraIcon, sx - ldx - 8, sy - dy - 8, 20);
                        break;
                    }
                }
            }
        }
        this.drawPlayerScreen(g);
        for (int i = 0; i < this.cellRows; ++i) {
            for (int j = 0; j < this.cellCols; ++j) {
                final int x = this.tileColumn + j;
                final int y = this.tileRow + i;
                final int sx = j * 18 - this.scrollOffsetX;
                final int sy = i * 18 - this.scrollOffsetY;
                int t = 63;
                if (x > -1 && x < this.levelWidth && y > -1 && y < this.levelHeight) {
                    t = this.levelData[this.levelWidth * y + x];
                }
                if (t >= 80 && t <= 103) {
                    // Marks the spawn the player is being pulled into.
                    if (this.phase < 0 && this.attachedTileX == x && this.attachedTileY == y) {
                        this.drawBurst(g, sx, sy);
                    }
                    switch (t) {
                        case 81: {
                            g.setClip(sx, sy, 16, 16);
                            g.drawImage(this.joeGirlIcon, sx, sy, 20);
                            break;
                        }
                        case 99:
                        case 100:
                        case 101:
                        case 102:
                        case 103: {
                            g.setClip(sx, sy, 18, 18);
                            // Pipe pieces 99 to 103 are consecutive 18-pixel frames of pipeIcon.
                            g.drawImage(this.pipeIcon, sx - (t - 99) * 18, sy, 20);
                            break;
                        }
                        case 82: {
                            g.setClip(sx, sy, 18, 18);
                            g.drawImage(this.teleportIcon, sx, sy, 20);
                            break;
                        }
                        case 86:
                        case 84: {
                            g.setClip(sx, sy, 18, 18);
                            g.drawImage(this.pipeEndIcon, sx, sy, 20);
                            break;
                        }
                        case 85:
                        case 87: {
                            g.setClip(sx, sy, 18, 18);
                            g.drawImage(this.pipeEndIcon, sx, sy + 18, 36);
                            break;
                        }
                        case 88:
                        case 89:
                        case 90: {
                            g.setClip(sx, sy, 18, 18);
                            g.drawImage(this.cannonIcon, sx, sy, 20);
                            break;
                        }
                        case 83: {
                            g.setClip(sx, sy, 18, 18);
                            g.drawImage(this.teleportIcon, sx, sy, 20);
                            break;
                        }
                        case 80: {
                            g.setClip(0, 0, this.screenWidth, this.screenHeight);
                            if (this.onHook == 0) {
                                if (this.attachedTileX == x && this.attachedTileY == y) {
                                    // The last attached rail's hook slides by spawnAnim while
                                    // others draw at rest; while riding, drawPlayerScreen draws
                                    // the hook instead.
                                    g.drawImage(this.hookIcon, sx + this.spawnAnim[this.activeSpawnIndex], sy - (this.TILE_SIZE - this.BALL_SIZE) / 2, 20);
                                    break;
                                }
                                g.drawImage(this.hookIcon, sx, sy - (this.TILE_SIZE - this.BALL_SIZE) / 2, 20);
                                break;
                            }
                            break;
                        }
                    }
                }
            }
        }
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        if (this.introTimer > 0 && this.pathMode == 1) {
            if (this.introTimer > 60) {
                this.textRenderer.drawText(this.textLines[9] + " " + (this.currentLevel + 1), this.centerX, this.centerY / 2, this.screenWidth - 4, this.pageLines, 0, false, 17, g);
            } else {
                this.textRenderer.drawText(this.textLines[36 + this.currentLevel], this.centerX, this.centerY >> 3, this.screenWidth - 4, this.pageLines, 0, false, 17, g);
            }
        }
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.drawImage(this.pauseIcon, this.screenWidth - 2, this.screenHeight - 2, 40);
    }

    /**
     * Recounts visible items per menu, then moves each strip an eighth of the way to -cursor *
     * screenWidth, at least 1 pixel per frame: 240 pixels away gives steps of 30, 26, 23, and so
     * on.
     */
    private void updateMenuScroll() {
        for (int i = 0; i < this.menuItems.length; ++i) {
            this.menuItemCount[i] = 0;
            for (int j = 0; j < this.menuItems[i].length; ++j) {
                if (this.menuItems[i][j] != -1) {
                    this.menuItemCount[i]++;
                }
            }
        }
        for (int k = 0; k < this.menuItems.length; ++k) {
            if (this.menuScroll[k] > -this.menuCursor[k] * this.screenWidth) {
                int distance = this.menuScroll[k] + this.menuCursor[k] * this.screenWidth;
                if (distance < 8) {
                    distance = 8;
                }
                this.menuScroll[k] -= distance >> 3;
            }
            if (this.menuScroll[k] < -this.menuCursor[k] * this.screenWidth) {
                int distance = -(this.menuCursor[k] * this.screenWidth) - this.menuScroll[k];
                if (distance < 8) {
                    distance = 8;
                }
                this.menuScroll[k] += distance >> 3;
            }
        }
    }

    /**
     * Handles one frame of the menu selected by screenParam: eases strips and the transition,
     * moves the cursor of list menus with wrap-around, handles back (key 6), the level picker,
     * text scrolling and the skin menu, then performs the selected item's action on key 5 or 4.
     * Any change of screenParam restarts the slide-in transition.
     */
    private void updateMenu() {
        int previousParam = super.screenParam;
        this.updateMenuScroll();
        if (this.transitionTimer > 0) {
            this.transitionTimer -= 2;
        }
        if (this.transitionTimer < 2) {
            this.transitionTimer = 0;
        }
        this.updateMenuJoes();
        int menu;
        // List menus: on wrap the scroll jumps by a whole strip so the easing carries on in the
        // same direction; with 5 items on 240 pixels, going from the last to the first adds 1200
        // to the scroll.
        if ((menu = super.screenParam) == 0 || menu == 1 || menu == 2 || menu == 4 || menu == 6 || menu == 3) {
            if (this.keyStates[3] > this.pressLevel) {
                this.menuCursor[menu]++;
                if (this.menuCursor[menu] >= this.menuItemCount[menu]) {
                    this.menuCursor[menu] = 0;
                    this.menuScroll[menu] += this.menuItemCount[menu] * this.screenWidth;
                }
            }
            if (this.keyStates[2] > this.pressLevel) {
                this.menuCursor[menu]--;
                if (this.menuCursor[menu] < 0) {
                    this.menuCursor[menu] = (byte) (this.menuItemCount[menu] - 1);
                    this.menuScroll[menu] -= this.menuItemCount[menu] * this.screenWidth;
                }
            }
        }
        if (this.keyStates[6] > this.pressLevel) {
            // Back: main menu goes to exit screen 8, the language menu returns only once sound is
            // set, the pause menu resumes levels when main-menu cursor 0 started them and the
            // runner otherwise, level select returns to pack select, and the sound prompt answers
            // off.
            switch (menu) {
                case 0:
                    super.screenParam = 8;
                    break;
                case 3:
                    if (sound.level > -1) {
                        super.screenParam = 0;
                    }
                    break;
                case 4:
                    sound.play(0);
                    if (this.menuCursor[0] == 0) {
                        this.setScreen(-1);
                        break;
                    }
                    this.setScreen(-5);
                    break;
                case 9:
                    super.screenParam = 2;
                    break;
                case 15:
                    sound.level = 0;
                    this.textLines[34] = this.textLines[11] + " " + this.textLines[30 + sound.level];
                    super.screenParam = 0;
                    break;
                default:
                    super.screenParam = 0;
                    break;
            }
        }
        // Level picker: a fresh press steps once and stores animTick % 4; holding then steps
        // whenever animTick % 4 equals that value + 3, which is 3 ticks later and every 4 ticks
        // after. Passing either end wraps and shifts the scroll by a whole strip.
        if (menu == 9) {
            this.menuCursor[9] = this.levelProgress[this.levelPack];
            if (this.keyStates[3] > this.pressLevel) {
                this.levelProgress[this.levelPack]++;
                this.explosionTimer = this.animTick % 4;
            } else if (this.keyStates[3] > this.holdLevel && this.animTick % 4 == (this.explosionTimer + 3) % 4) {
                this.levelProgress[this.levelPack]++;
            }
            if (this.keyStates[2] > this.pressLevel) {
                this.levelProgress[this.levelPack]--;
                this.explosionTimer = this.animTick % 4;
            } else if (this.keyStates[2] > this.holdLevel && this.animTick % 4 == (this.explosionTimer + 3) % 4) {
                this.levelProgress[this.levelPack]--;
            }
            if (this.levelProgress[this.levelPack] > this.unlockedLevels[this.levelPack]) {
                this.levelProgress[this.levelPack] = 0;
                this.menuScroll[menu] += (this.unlockedLevels[this.levelPack] + 1) * this.screenWidth;
                this.menuCursor[9] = this.levelProgress[this.levelPack];
            }
            if (this.levelProgress[this.levelPack] < 0) {
                this.levelProgress[this.levelPack] = this.unlockedLevels[this.levelPack];
                this.menuScroll[menu] -= (this.unlockedLevels[this.levelPack] + 1) * this.screenWidth;
                this.menuCursor[9] = this.levelProgress[this.levelPack];
            }
        }
        if (menu == 7) {
            if (this.keyStates[0] > this.pressLevel && this.aboutScroll > 0) {
                this.aboutScroll--;
            }
            if (this.keyStates[1] > this.pressLevel && this.aboutScroll + this.pageLines < this.aboutLineCount) {
                this.aboutScroll++;
            }
        }
        if (menu == 5) {
            if (this.keyStates[0] > this.pressLevel && this.helpScroll > 0) {
                this.helpScroll--;
            }
            if (this.keyStates[1] > this.pressLevel && this.helpScroll + this.pageLines < this.helpLineCount) {
                this.helpScroll++;
            }
        }
        if (menu == 6) {
            for (int i = 0; i < this.unlockedSkins + 1; i++) {
                this.menuItems[6][i] = (byte) (48 + i);
            }
            // Presses of key 1 on the skin menu count towards the unlock below.
            if (this.keyStates[1] > this.pressLevel && this.cheatPresses < 3) {
                this.cheatPresses++;
            }
            // three presses unlock every level and skin
            if (this.cheatPresses == 3) {
                this.unlockedLevels[0] = 9;
                this.unlockedLevels[1] = 19;
                this.unlockedLevels[2] = 19;
                this.unlockedLevels[3] = 19;
                this.unlockedSkins = 7;
            }
        }
        // Turns the cursor, a count of visible items, into an array index: with row {0, -1, 18, 2,
        // ...} and cursor 1 the loop stops after slot 2, so item is 2 and its entry is 18.
        int visible = -1;
        int slot;
        for (slot = 0; slot < this.menuItems[menu].length && visible != this.menuCursor[menu]; slot++) {
            if (this.menuItems[menu][slot] != -1) {
                visible++;
            }
        }
        int item = slot - 1;
        if (this.keyStates[5] > this.pressLevel || this.keyStates[4] > this.pressLevel) {
            switch (menu) {
                case 0:
                    switch (this.menuItems[menu][item]) {
                        case 0:
                            super.screenParam = 2;
                            break;
                        case 2:
                            super.screenParam = 1;
                            break;
                        case 3:
                            super.screenParam = 5;
                            break;
                        case 4:
                            super.screenParam = 7;
                            break;
                        // Starting the runner hides the pause menu's level-select entry (24);
                        // screens 9 and 11 restore it.
                        case 18:
                            this.menuItems[4][3] = -1;
                            this.updateMenuScroll();
                            this.startRunner();
                            break;
                        case 19:
                            this.loadImages((byte) 5);
                            super.screenParam = 16;
                            break;
                        case 21:
                            super.screenParam = 6;
                            break;
                        default:
                            break;
                    }
                    break;
                case 1:
                    switch (this.menuItems[menu][item]) {
                        case 12:
                            super.screenParam = 3;
                            break;
                        case 33:
                            this.levelPreview = (byte) (1 - this.levelPreview);
                            this.textLines[33] = this.textLines[10] + " " + this.textLines[13 + this.levelPreview];
                            break;
                        case 34:
                            sound.level = (byte) ((sound.level + 1) % 3);
                            if (sound.level == 1) {
                                sound.setVolume(30);
                            }
                            if (sound.level == 2) {
                                sound.setVolume(100);
                            }
                            this.textLines[34] = this.textLines[11] + " " + this.textLines[30 + sound.level];
                            break;
                        case 35:
                            this.levelHints = (byte) (1 - this.levelHints);
                            this.textLines[35] = this.textLines[23] + " " + this.textLines[13 + this.levelHints];
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    super.screenParam = 9;
                    // A pack with more than 2 unlocked levels opens on its newest one, and the
                    // strip is placed there without easing.
                    this.levelPack = this.menuCursor[2];
                    if (this.unlockedLevels[this.levelPack] > 2) {
                        this.levelProgress[this.levelPack] = this.unlockedLevels[this.levelPack];
                    }
                    this.menuCursor[9] = this.levelProgress[this.levelPack];
                    this.menuScroll[9] = -this.levelProgress[this.levelPack] * this.screenWidth;
                    break;
                case 3:
                    // The chosen language's text loads at once and the sound
                    // prompt follows if sound was never set.
                    this.selectedLanguage = this.menuCursor[3];
                    this.loadTexts(this.selectedLanguage);
                    this.menuCursor[0] = 0;
                    if (sound.level == -1) {
                        super.screenParam = 15;
                        break;
                    }
                    super.screenParam = 0;
                    break;
                case 4:
                    switch (this.menuItems[menu][item]) {
                        case 15:
                            sound.play(0);
                            if (this.menuCursor[0] != 0) {
                                this.setScreen(-5);
                                break;
                            }
                            this.setScreen(-1);
                            break;
                        case 16:
                            if (this.menuCursor[0] == 0) {
                                this.startLevel();
                                break;
                            }
                            this.startRunner();
                            break;
                        case 17:
                            super.screenParam = 0;
                            break;
                        case 24:
                            if (this.menuCursor[0] == 0) {
                                this.setScreenWithParam(-2, 9);
                            }
                            break;
                        case 34:
                            sound.level = (byte) ((sound.level + 1) % 3);
                            if (sound.level == 1) {
                                sound.setVolume(30);
                            }
                            if (sound.level == 2) {
                                sound.setVolume(100);
                            }
                            this.textLines[34] = this.textLines[11] + " " + this.textLines[30 + sound.level];
                            break;
                        default:
                            break;
                    }
                    // The pause cursor resets after any choice except the sound entry, so sound
                    // can be cycled repeatedly.
                    if (this.menuItems[4][this.menuCursor[4]] != 34) {
                        this.menuCursor[4] = 0;
                        this.menuScroll[4] = 0;
                    }
                    break;
                case 6:
                    // Reads the skin before it is replaced below; screen 14 then describes the new
                    // one.
                    if (this.selectedSkin == 0 && this.unlockedSkins == 0) {
                        super.screenParam = 0;
                    } else {
                        super.screenParam = 14;
                    }
                    this.selectedSkin = this.menuCursor[6];
                    break;
                case 8:
                    this.saveSettings();
                    this.running = false;
                    break;
                case 9:
                case 11:
                    this.menuItems[4][3] = 24;
                    this.startLevel();
                    break;
                case 10:
                    if (this.levelProgress[this.levelPack] < this.unlockedLevels[this.levelPack]) {
                        this.levelProgress[this.levelPack]++;
                    }
                    this.startLevel();
                    break;
                case 12:
                case 13:
                case 14:
                    super.screenParam = 0;
                    break;
                case 15:
                    if (sound.level <= 0) {
                        sound.level = 2;
                    }
                    if (sound.level == 1) {
                        sound.setVolume(30);
                    }
                    if (sound.level == 2) {
                        sound.setVolume(100);
                    }
                    this.textLines[34] = this.textLines[11] + " " + this.textLines[30 + sound.level];
                    super.screenParam = 0;
                    break;
                case 16:
                    // Odd wapLinkState means there is no link to open.
                    if (this.wapLinkState % 2 == 1) {
                        break;
                    }
                    this.saveSettings();
                    try {
                        magneticjoe2.instance.platformRequest(this.wapLinkUrl);
                    } catch (Exception ex) {
                        System.out.println("Exception in platformRequest call : " + ex.getMessage());
                    }
                    this.running = false;
                    break;
                default:
                    break;
            }
        }
        // A screen change makes the new labels slide up from below.
        if (previousParam != super.screenParam) {
            this.transitionTimer = this.textRenderer.getHeight() + 1;
        }
    }

    /**
     * Draws the menu selected by screenParam over a fixed background and title, then masks the
     * side margins and draws the bottom bar. The WAP screen (16) draws full-width on black and
     * skips the margins.
     */
    private void drawMenuScreen(final Graphics g) {
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.setColor(69, 67, 88);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        g.drawImage(this.menuTitle, this.centerX, 2, 17);
        switch (super.screenParam) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 8:
            case 12:
            case 15:
                this.drawMenuItems(g);
                this.drawMenuJoes(g);
                break;
            case 5:
                this.textRenderer.drawText(this.textLines[29], this.centerX, this.titleY, this.menuJoeWidth - 10, this.pageLines, this.helpScroll, false, 17, g);
                // Two arrow frames are cut from menuIcon by clipping one icon width on each side
                // of centre; they bob 2 pixels on alternate ticks and show only when more text
                // lies that way.
                g.setClip(this.centerX - this.menuIconSize, 0, this.menuIconSize, this.screenHeight);
                if (this.helpScroll + this.pageLines < this.helpLineCount) {
                    g.drawImage(this.menuIcon, this.centerX - 5 * this.menuIconSize, this.screenHeight - 2 * (this.animTick % 2), 36);
                }
                g.setClip(this.centerX, 0, this.menuIconSize, this.screenHeight);
                if (this.helpScroll > 0) {
                    g.drawImage(this.menuIcon, this.centerX - 6 * this.menuIconSize, this.screenHeight - 2 * (this.animTick % 2), 36);
                }
                break;
            case 7:
                this.textRenderer.drawText(this.textLines[28], this.centerX, this.titleY, this.menuJoeWidth - 10, this.pageLines, this.aboutScroll, false, 17, g);
                g.setClip(this.centerX - this.menuIconSize, 0, this.menuIconSize, this.screenHeight);
                if (this.aboutScroll + this.pageLines < this.aboutLineCount) {
                    g.drawImage(this.menuIcon, this.centerX - 5 * this.menuIconSize, this.screenHeight - 2 * (this.animTick % 2), 36);
                }
                g.setClip(this.centerX, 0, this.menuIconSize, this.screenHeight);
                if (this.aboutScroll > 0) {
                    g.drawImage(this.menuIcon, this.centerX - 6 * this.menuIconSize, this.screenHeight - 2 * (this.animTick % 2), 36);
                }
                break;
            case 9:
                this.drawLevelSelect(g);
                this.drawMenuJoes(g);
                break;
            case 10:
            case 11:
                this.drawArrowHint(g);
                break;
            case 13: {
                final int textTopY = 2 + this.menuTitle.getHeight() + this.menuIcon.getHeight();
                this.textRenderer.drawText(this.textLines[this.menuItems[13][0]], this.centerX, textTopY, this.menuJoeWidth - 10, this.pageLines, 0, false, 17, g);
                break;
            }
            case 14: {
                final int textTopY = 2 + this.menuTitle.getHeight() + this.menuIcon.getHeight();
                if (this.selectedSkin == 0) {
                    this.textRenderer.drawText(this.textLines[47], this.centerX, textTopY, this.menuJoeWidth - 10, this.pageLines, 0, false, 17, g);
                    break;
                }
                this.textRenderer.drawText(this.textLines[this.menuItems[14][0]] + this.textLines[48 + this.selectedSkin], this.centerX, textTopY, this.menuJoeWidth - 10, this.pageLines, 0, false, 17, g);
                break;
            }
            case 16:
                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                if (this.wapLinkState > 1) {
                    g.drawImage(this.wapLinkIcon, this.centerX, this.centerY, 3);
                    break;
                }
                this.textRenderer.drawTextCentered(this.textLines[this.menuItems[16][0]], this.centerX, this.centerY - 18, 17, g);
                this.textRenderer.drawText(this.textLines[58], this.centerX, this.centerY, this.screenWidth - 10, 4, 0, false, 17, g);
                break;
            default:
                break;
        }
        if (this.menuJoeWidth != this.screenWidth && super.screenParam != 16) {
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, this.sideMargin, this.screenHeight);
            g.fillRect(this.screenWidth - this.sideMargin, 0, this.sideMargin, this.screenHeight);
        }
        this.drawBottomBar(g);
    }

    /**
     * Draws the result screen: one frame of arrowIcon, six frames side by side, above the won or
     * lost text. The default style ping-pongs 0, 1, ..., 5, 4, ..., 1 over 20 ticks; style 1 loops
     * 0 to 5 every 12 ticks.
     */
    private void drawArrowHint(final Graphics graphics) {
        int frame = this.animTick % 20 / 2;
        if (frame > 5) {
            frame = 10 - frame;
        }
        if (this.frameIndex == 1) {
            frame = this.animTick % 12 / 2;
        }
        final int frameW = this.arrowIcon.getWidth() / 6;
        graphics.setClip(this.centerX - (this.arrowIcon.getHeight() >> 1), 0, frameW, this.screenHeight);
        graphics.drawImage(this.arrowIcon, this.centerX - (this.arrowIcon.getHeight() >> 1) - frame * frameW, this.titleY, 20);
        // The text sits two fifths of the way down the space between the arrow image and the
        // bottom bar.
        final int areaH = this.screenHeight - this.titleY - this.menuIconSize - this.arrowIcon.getHeight();
        final int textY = this.screenHeight - this.menuIconSize - 3 * areaH / 5;
        if (this.hitState > 0) {
            this.textRenderer.drawText(this.textLines[25], this.centerX, textY, this.screenWidth, this.screenHeight, 0, false, 17, graphics);
        }
        if (this.hitState < 0) {
            this.textRenderer.drawText(this.textLines[26], this.centerX, textY, this.screenWidth, this.screenHeight, 0, false, 17, graphics);
        }
    }

    /**
     * Draws level labels on a strip one screen width per level, only those within four of the
     * selection that overlap the screen, with the index wrapped by the number of unlocked levels.
     * Arrows show once the strip has settled within 6 pixels of a page.
     */
    private void drawLevelSelect(final Graphics g) {
        final int slot = super.screenParam;
        final int textX = this.menuScroll[slot];
        final int rowY = this.screenHeight - this.menuJoeHeight + this.transitionTimer;
        for (int j = this.levelProgress[this.levelPack] - 4; j < this.levelProgress[this.levelPack] + 5; ++j) {
            if (textX + j * this.screenWidth > -this.screenWidth && textX + j * this.screenWidth < 2 * this.screenWidth) {
                int i = j % (this.unlockedLevels[this.levelPack] + 1);
                if (i == -1) {
                    i = this.unlockedLevels[this.levelPack];
                }
                this.textRenderer.drawLabel(this.textLines[9] + " " + (i + 1), textX + j * this.screenWidth + centerX, rowY, this.sideMargin, g);
            }
        }
        final int mod = textX % this.screenWidth;
        if (Math.abs(mod) < 6) {
            this.textRenderer.drawArrows(true, false, 2 * (this.animTick % 2), rowY, this.sideMargin, this.menuIcon, g);
            this.textRenderer.drawArrows(false, true, this.menuJoeWidth - 2 * (this.animTick % 2), rowY, this.sideMargin, this.menuIcon, g);
        }
    }

    /**
     * Draws the menu strip with one wrapped neighbour on each side: j = -1 draws the last real
     * item one page left, j = 0 to length - 1 the items, and j = length the first item again. Only
     * real items advance x, so hidden slots leave no gap.
     */
    private void drawMenuItems(final Graphics g) {
        int menuIndex = super.screenParam;
        int textX = this.menuScroll[menuIndex] - this.screenWidth;
        final int rowY = this.screenHeight - this.menuJoeHeight + this.transitionTimer;
        int j = -1;
        while (j <= this.menuItems[menuIndex].length) {
            int sel = 0;
            if (j != -1) {
                sel = (j + this.menuItems[menuIndex].length) % this.menuItems[menuIndex].length;
            } else {
                sel = this.menuItems[menuIndex].length - 1;
                while (this.menuItems[menuIndex][sel] == -1) {
                    sel--;
                }
            }
            if (this.menuItems[menuIndex][sel] > -1) {
                if (textX > -this.screenWidth && textX < 2 * this.screenWidth) {
                    this.textRenderer.drawLabel(this.textLines[this.menuItems[menuIndex][sel]], textX + centerX, rowY, this.sideMargin, g);
                }
                textX += this.screenWidth;
            }
            ++j;
        }
        // Arrows show once the strip has settled within 6 pixels of a page and there is more than
        // one item.
        final int mod = textX % this.screenWidth;
        if (Math.abs(mod) < 6 && this.menuItemCount[menuIndex] > 1) {
            this.textRenderer.drawArrows(true, false, 2 * (this.animTick % 2), rowY, this.sideMargin, this.menuIcon, g);
            this.textRenderer.drawArrows(false, true, this.menuJoeWidth - 2 * (this.animTick % 2), rowY, this.sideMargin, this.menuIcon, g);
        }
    }

    /**
     * Places the large and small figures at fixed percentages of the menuJoe image (30 and 70 %
     * across, 30 % up for the large ones; 25 and 75 % across, 70 % up for the small ones) plus the
     * tilts: tiltA 10 on a 176-pixel image moves the first large figure from x 52 to 70.
     */
    private void drawMenuJoes(final Graphics g) {
        final int jx1 = (30 + this.tiltA) * this.menuJoeWidth / 100;
        final int jy1 = this.screenHeight - (30 + this.tiltC) * this.menuJoeHeight / 100;
        final int jx2 = (70 + this.tiltB) * this.menuJoeWidth / 100;
        final int jy2 = this.screenHeight - (30 + this.tiltD) * this.menuJoeHeight / 100;
        final int jxSmall1 = (25 + this.tiltE) * this.menuJoeWidth / 100;
        final int jySmall1 = this.screenHeight - (70 + this.tiltG) * this.menuJoeHeight / 100;
        final int jxSmall2 = (75 + this.tiltF) * this.menuJoeWidth / 100;
        final int jySmall2 = this.screenHeight - (70 + this.tiltH) * this.menuJoeHeight / 100;
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.drawImage(this.menuJoe, this.sideMargin, this.screenHeight, 36);
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.drawImage(this.menuJoe2, this.sideMargin + jx1, jy1, 3);
        g.drawImage(this.menuJoe2, this.sideMargin + jx2, jy2, 3);
        g.setClip(0, jySmall1 - this.smallJoeHalfHeight / 2, this.screenWidth, this.smallJoeHalfHeight);
        g.drawImage(this.menuJoe3, this.sideMargin + jxSmall1, jySmall1 - this.smallJoeHalfHeight / 2, 17);
        g.setClip(0, jySmall2 - this.smallJoeHalfHeight / 2, this.screenWidth, this.smallJoeHalfHeight);
        g.drawImage(this.menuJoe3, this.sideMargin + jxSmall2, jySmall2 + this.smallJoeHalfHeight / 2, 33);
    }

    /**
     * Draws the two soft-key icons as frames of menuIcon, each menuIconSize wide. The right one
     * shows frame 2 on the main menu and sound prompt, 7 on the first language menu, else 1; the
     * left one shows frame 0, or 7 on the text pages and on a link screen without a link.
     */
    private void drawBottomBar(final Graphics g) {
        int frame = 0;
        if (super.screenParam == 0) {
            frame = 2;
        } else {
            frame = 1;
        }
        if (this.selectedLanguage == -1 && super.screenParam == 3) {
            frame = 7;
        }
        if (super.screenParam == 15) {
            frame = 2;
        }
        int arrowFrame = 0;
        if (super.screenParam == 5 || super.screenParam == 7) {
            arrowFrame = 7;
        }
        if (super.screenParam == 16 && this.wapLinkState % 2 == 1) {
            arrowFrame = 7;
        }
        int right = this.screenWidth - this.sideMargin - 2 - this.menuIconSize;
        if (super.screenParam == 16) {
            right = this.screenWidth - 2 - this.menuIconSize;
        }
        g.setClip(right, 0, this.menuIconSize, this.screenHeight);
        g.drawImage(this.menuIcon, right - frame * this.menuIconSize, this.screenHeight - 2, 36);
        int left = 2 + this.sideMargin;
        if (super.screenParam == 16) {
            left = 2;
        }
        g.setClip(left, 0, this.menuIconSize, this.screenHeight);
        g.drawImage(this.menuIcon, left - arrowFrame * this.menuIconSize, this.screenHeight - 2, 36);
    }

    /**
     * Draws two overlapping filled circles over a V of lines, with a highlight arc, all scaled by
     * radius; explosionTimer grows it by 4 per frame during a type-81 ride.
     */
    private void drawBomb(final Graphics g, final int centerX, final int centerY, final int radius) {
        final int r0 = radius >> 1;
        final int r2 = radius >> 2;
        final int r3 = radius >> 3;
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.setColor(128, 0, 0);
        g.fillArc(centerX - r0 - 1, centerY - r0 - 1, r0 + 2, r0 + 2, 0, 360);
        g.fillArc(centerX - 1, centerY - r0 - 1, r0 + 2, r0 + 2, 0, 360);
        g.setColor(255, 0, 0);
        g.fillArc(centerX - r2, centerY - r2, r0, r0, 0, 360);
        g.fillArc(centerX - r0, centerY - r0, r0, r0, 0, 360);
        g.fillArc(centerX, centerY - r0, r0, r0, 0, 360);
        g.drawLine(centerX - r0, centerY - r2, centerX, centerY + r0 * 2 / 3);
        g.drawLine(centerX + r0, centerY - r2, centerX, centerY + r0 * 2 / 3);
        g.setColor(255, 128, 128);
        g.drawArc(centerX - r0 + r3, centerY - r0 + r3, r0, r0, 180, -90);
        g.setColor(128, 0, 0);
        g.drawLine(centerX - r0, centerY - r2 + 1, centerX, centerY + 1 + r0 * 2 / 3);
        g.drawLine(centerX + r0, centerY - r2 + 1, centerX, centerY + 1 + r0 * 2 / 3);
    }

    /**
     * Draws three rings around the tile centre whose radius runs from 28 down to 8 over 6 ticks
     * and restarts, going from pale (224) to red (64) in the green and blue channels as it
     * shrinks.
     */
    private void drawBurst(final Graphics g, final int x, final int y) {
        final int cx = x + 9;
        final int cy = y + 9;
        final int rad = 4 + 4 * (6 - this.animTick % 6);
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.setColor(255, rad * 8, rad * 8);
        g.drawArc(cx - rad, cy - rad, rad * 2, rad * 2, 0, 360);
        g.drawArc(cx - rad + 4, cy - rad + 4, rad * 2 - 8, rad * 2 - 8, 0, 360);
        g.drawArc(cx - rad / 2, cy - rad / 2, rad, rad, 0, 360);
    }

    /**
     * Draws a red X three pixels thick over one 18-pixel tile.
     */
    private void drawCross(final Graphics g, final int x, final int y) {
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.setColor(255, 0, 0);
        g.drawLine(x, y, x + 18, y + 18);
        g.drawLine(x + 18, y, x, y + 18);
        g.drawLine(x + 1, y, x + 18, y + 18 - 1);
        g.drawLine(x + 18 - 1, y, x, y + 18 - 1);
        g.drawLine(x, y + 1, x + 18 - 1, y + 18);
        g.drawLine(x + 18, y + 1, x + 1, y + 18);
    }

    /**
     * Builds a jagged bolt between two points in sparkX/sparkY and draws it: the ends jitter by up
     * to 4 pixels, seven inner points are spaced evenly on the straight line and then displaced,
     * most near the middle, and two branches are added. The main path is drawn as two pale-blue
     * lines one pixel either side and a bright core on top.
     */
    private void drawLightning(final Graphics g, final int fromX, final int fromY, final int toX, final int toY) {
        int offsetY;
        int offsetX;
        // Mostly vertical bolts get the side lines offset in x, mostly horizontal ones in y, so
        // the glow stays visible.
        if (Math.abs(fromX - toX) < Math.abs(fromY - toY)) {
            offsetY = 0;
            offsetX = 1;
        } else {
            offsetY = 1;
            offsetX = 0;
        }
        this.sparkX[0] = fromX + this.random.nextInt() % 5;
        this.sparkY[0] = fromY + this.random.nextInt() % 5;
        this.sparkX[8] = toX + this.random.nextInt() % 5;
        this.sparkY[8] = toY + this.random.nextInt() % 5;
        for (int i = 1; i < 8; i++) {
            // Point i lies i/8 of the way from point 0 to point 8: with x 0 and 80, point 3 is at
            // (5 * 0 + 3 * 80) / 8 = 30.
            this.sparkX[i] = ((8 - i) * this.sparkX[0] + i * this.sparkX[8]) / 8;
            this.sparkY[i] = ((8 - i) * this.sparkY[0] + i * this.sparkY[8]) / 8;
        }
        for (int i = 1; i < 5; i++) {
            this.sparkX[i] += this.random.nextInt() % (i * 3);
            this.sparkY[i] += this.random.nextInt() % (i * 2);
        }
        for (int i = 7; i > 4; i--) {
            this.sparkX[i] += this.random.nextInt() % ((8 - i) * 2);
            this.sparkY[i] += this.random.nextInt() % ((8 - i) * 3);
        }
        // side branch from point 4 and a twig from point 2
        this.sparkX[12] = this.sparkX[7] + this.random.nextInt() % 12;
        this.sparkY[12] = this.sparkY[7] + this.random.nextInt() % 12;
        this.sparkX[9] = (this.sparkX[4] + this.sparkX[4] + this.sparkX[12]) / 3;
        this.sparkY[9] = (this.sparkY[4] + this.sparkY[4] + this.sparkY[12]) / 3;
        this.sparkX[10] = (this.sparkX[4] + this.sparkX[12] + this.sparkX[12]) / 3;
        this.sparkY[10] = (this.sparkY[4] + this.sparkY[12] + this.sparkY[12]) / 3;
        this.sparkX[11] = this.sparkX[12];
        this.sparkY[11] = this.sparkY[12];
        for (int i = 9; i < 12; i++) {
            this.sparkX[i] += this.random.nextInt() % 5;
            this.sparkY[i] += this.random.nextInt() % 5;
        }
        this.sparkX[14] = this.sparkX[4] + this.random.nextInt() % 9;
        this.sparkY[14] = this.sparkY[4] + this.random.nextInt() % 9;
        this.sparkX[13] = (this.sparkX[14] + this.sparkX[2]) / 2;
        this.sparkY[13] = (this.sparkY[14] + this.sparkY[2]) / 2;
        this.sparkX[13] += this.random.nextInt() % 5;
        this.sparkY[13] += this.random.nextInt() % 5;
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.setColor(160, 187, 255);
        for (int i = 1; i < 9; i++) {
            g.drawLine(this.sparkX[i - 1] + offsetX, this.sparkY[i - 1] + offsetY, this.sparkX[i] + offsetX, this.sparkY[i] + offsetY);
            g.drawLine(this.sparkX[i - 1] - offsetX, this.sparkY[i - 1] - offsetY, this.sparkX[i] - offsetX, this.sparkY[i] - offsetY);
        }
        g.drawLine(this.sparkX[2], this.sparkY[2], this.sparkX[13], this.sparkY[13]);
        g.drawLine(this.sparkX[14], this.sparkY[14], this.sparkX[13], this.sparkY[13]);
        g.drawLine(this.sparkX[4], this.sparkY[4], this.sparkX[9], this.sparkY[9]);
        g.drawLine(this.sparkX[9], this.sparkY[9], this.sparkX[10], this.sparkY[10]);
        g.drawLine(this.sparkX[11], this.sparkY[11], this.sparkX[10], this.sparkY[10]);
        g.drawLine(this.sparkX[12], this.sparkY[12], this.sparkX[10], this.sparkY[10]);
        g.setColor(231, 225, 255);
        for (int i = 1; i < 9; i++) {
            g.drawLine(this.sparkX[i - 1], this.sparkY[i - 1], this.sparkX[i], this.sparkY[i]);
        }
    }

    /**
     * Dispatches drawing by currentScreen; screen -4 is already filtered out in paint.
     */
    private void renderScreen(final Graphics g) {
        switch (super.currentScreen) {
            case -5:
                this.drawRunner(g);
                return;
            case -3:
                this.drawSplash(g);
                return;
            case -2:
                this.drawMenuScreen(g);
                break;
            case -1:
                this.drawGameScreen(g);
                return;
            default:
                break;
        }
    }

    /**
     * Skips painting during construction (screen -4) and keeps g in drawContext, which loadTexts
     * passes to textRenderer when measuring text.
     */
    public final void paint(final Graphics g) {
        if (super.currentScreen == -4) {
            return;
        }
        this.drawContext = g;
        renderScreen(g);
    }

    /**
     * Frame loop: each pass bumps animTick, updates, then repaints and waits for it with
     * serviceRepaints so each update gets drawn, and sleeps for the rest of tickRate; a frame
     * longer than tickRate runs the next one at once. When running is cleared (exit or link) sound
     * is released and the application ends.
     */
    public final void run() {
        while (super.running) {
            super.frameStart = System.currentTimeMillis();
            ++super.animTick;
            updateGame();
            repaint();
            serviceRepaints();
            super.frameEnd = System.currentTimeMillis() - super.frameStart;
            try {
                if (super.frameEnd < super.tickRate) {
                    Thread.sleep(super.tickRate - super.frameEnd);
                }
            } catch (final Exception ex) {
            }
        }
        try {
            sound.release();
        } catch (final Exception ex2) {
        }
        magneticjoe2.instance.notifyDestroyed();
    }
}
