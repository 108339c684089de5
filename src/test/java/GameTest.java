/*
 * Drives the game end to end. startHost lets the real frame loop carry the splash into a race,
 * then stops the loop so each test can show a screen, step it with update, send keys through
 * ScreenManager and read painted pixels. paint renders the current screen offscreen, box finds
 * where a colour lands, and reflection reaches GameScreen's private speed, pickups and nitroOn.
 * All tests share one host and ScreenManager, so each begins by showing or starting its own
 * screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/**
 * Starts GameApp in MicroEmulator's headless host, lets the frame loop run into a race, then stops
 * the loop and steps the screens by hand. Key codes are the default device's: UP -1, DOWN -2,
 * LEFT -3, RIGHT -4; '*' is 42.
 */
public class GameTest
{
    /**
     * Exact colours matched against painted pixels to find where each drawing lands.
     */
    private static final int PF = 0xc82828, LOGO = 0x2828c8, CAR = 0xdc0000, SIGN = 0x0050c8, BOOM = 0xffa000;
    private static boolean loopReachedRace;
    private static int w, h;

    @BeforeClass
    public static void startHost() throws Exception
    {
        Headless.main(new String[] {"--appclassloader", "system", "GameApp"});
        // Polls up to 400 times at 50 ms, about 20 seconds; the outcome is stored and asserted
        // later by one test.
        for(int i = 0; i < 400 && !(screens().current instanceof GameScreen); i++)
            Thread.sleep(50);
        loopReachedRace = screens().current instanceof GameScreen;
        // The pause gives the loop thread time to leave, so later updates and paints come only
        // from the tests.
        screens().stop();
        Thread.sleep(200);
        w = GameApp.screenWidth;
        h = GameApp.screenHeight;
    }

    private static ScreenManager screens()
    {
        return GameApp.instance.screens;
    }

    private static GameScreen newRace()
    {
        GameApp.command(2);
        return (GameScreen) screens().current;
    }

    private static int[] paint()
    {
        Image image = Image.createImage(w, h);
        screens().paint(image.getGraphics());
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        // Dropping the alpha byte lets pixels equal the plain RGB constants.
        for(int i = 0; i < rgb.length; i++)
            rgb[i] &= 0xffffff;
        return rgb;
    }

    /** {minX, minY, maxX, maxY} of the pixels of one colour, or null. */
    private static int[] box(int[] rgb, int colour)
    {
        int[] box = null;
        for(int i = 0; i < rgb.length; i++)
            if(rgb[i] == colour)
            {
                int x = i % w, y = i / w;
                // The first match seeds the box, and the next line then folds in the same point
                // without change.
                if(box == null)
                    box = new int[] {x, y, x, y};
                box = new int[] {Math.min(box[0], x), Math.min(box[1], y), Math.max(box[2], x), Math.max(box[3], y)};
            }
        return box;
    }

    private static int speed(GameScreen race) throws Exception
    {
        Field field = GameScreen.class.getDeclaredField("speed");
        field.setAccessible(true);
        return field.getInt(race);
    }

    private static Pickup place(GameScreen race, int slot, int kind) throws Exception
    {
        Field field = GameScreen.class.getDeclaredField("pickups");
        field.setAccessible(true);
        Pickup pickup = ((Pickup[]) field.get(race))[slot];
        // Sets worldZ to 300 in the player's own lane, in the car's path.
        pickup.reset(300, race.playerX);
        pickup.kind = kind;
        return pickup;
    }

    private static void update(Screen screen, int times)
    {
        for(int i = 0; i < times; i++)
            screen.update();
    }

    @Test
    public void theLoopRunsFromTheSplashIntoARace()
    {
        assertTrue(loopReachedRace);
        assertEquals(176, w);
        assertEquals(220, h);
    }

    @Test
    public void splashShowsTheLogoOnBlackAndMovesOnAfter60Frames()
    {
        screens().show(0);
        Screen splash = screens().current;
        int[] rgb = paint();
        // Black at the left edge, the PF colour at the centre and white text within the top 16
        // rows.
        assertEquals(0, rgb[h / 2 * w + 2]);
        assertEquals(PF, rgb[h / 2 * w + w / 2]);
        assertNotNull("the top text line", box(Arrays.copyOf(rgb, 16 * w), 0xffffff));
        // 59 updates keep the splash; the 60th switches to loading.
        update(splash, 59);
        assertTrue(screens().current == splash);
        splash.update();
        assertTrue(screens().current instanceof LoadingScreen);
    }

    @Test
    public void loadingFillsTheBarStepByStepThenStartsTheRace()
    {
        screens().show(1);
        Screen loading = screens().current;
        int[] rgb = paint();
        assertEquals(0xffffff, rgb[2 * w + 2]);
        assertEquals(LOGO, rgb[h / 2 * w + w / 2]);
        // The test expects red for the unfilled bar and white for the filled part, nine rows above
        // the bottom.
        int barRow = (h - 9) * w;
        assertEquals(0xff0000, rgb[barRow + 10]);
        int steps = GameApp.assets.stepCount();
        update(loading, steps / 2);
        rgb = paint();
        assertEquals(0xffffff, rgb[barRow + 10]);
        assertEquals(0xff0000, rgb[barRow + w - 12]);
        // After steps - 1 updates loading is still shown; the final step starts the race.
        update(loading, steps - steps / 2 - 1);
        assertTrue(screens().current == loading);
        loading.update();
        assertTrue(screens().current instanceof GameScreen);
    }

    @Test
    public void drivingScrollsTheRoadCountsTheScoreAndBendsBothWays()
    {
        GameScreen race = newRace();
        int[] first = paint();
        int centreLineRows = 0;
        // Counts rows from h-87 to h-30 where the pixel left of centre has equal red and green,
        // taken as grey; some rows must match, but not all 57.
        for(int y = h - 87; y < h - 30; y++)
            if(first[y * w + w / 2 - 1] >> 16 == (first[y * w + w / 2 - 1] >> 8 & 0xff))
                centreLineRows++;
        assertTrue("dark bands carry the grey centre line", centreLineRows > 0 && centreLineRows < 57);
        update(race, 10);
        assertEquals(10, race.score);
        assertFalse(Arrays.equals(first, paint()));
        boolean left = false, right = false;
        // Resetting playerX to 0 before each update isolates the road's drift; both signs must
        // appear within 2000 updates.
        for(int i = 0; i < 2000 && !(left && right); i++)
        {
            race.playerX = 0;
            race.update();
            left |= race.playerX < 0;
            right |= race.playerX > 0;
        }
        assertTrue(left && right);
    }

    @Test
    public void steeringMovesTheCarWithinTheRoadUntilReleased()
    {
        GameScreen race = newRace();
        screens().keyPressed(-3);
        update(race, 20);
        // Twenty frames of LEFT stop at -450; after release the car holds its position.
        assertEquals(-450, race.playerX);
        screens().keyReleased(-3);
        screens().keyPressed(-4);
        update(race, 20);
        assertEquals(450, race.playerX);
        screens().keyReleased(-4);
        race.update();
        assertEquals(450, race.playerX);
    }

    @Test
    public void nitroSpeedsTheCarUpTo140AndRunsOutOfFuel() throws Exception
    {
        GameScreen race = newRace();
        update(race, 20);
        // Speed settles at 80 unaided; UP lifts it to 140 within 30 frames, and 120 more frames
        // turn nitro off.
        assertEquals(80, speed(race));
        screens().keyPressed(-1);
        update(race, 30);
        assertEquals(140, speed(race));
        update(race, 120);
        Field nitroOn = GameScreen.class.getDeclaredField("nitroOn");
        nitroOn.setAccessible(true);
        assertFalse(nitroOn.getBoolean(race));
    }

    @Test
    public void brakingSlowsTheCarDownTo80() throws Exception
    {
        GameScreen race = newRace();
        // Key 42 raises speed for 40 frames; DOWN then brakes to 120 in 10 frames and to within 4
        // of 80 after 30 more.
        screens().keyPressed(42);
        update(race, 40);
        screens().keyReleased(42);
        screens().keyPressed(-2);
        update(race, 10);
        assertEquals(120, speed(race));
        update(race, 30);
        assertTrue(speed(race) >= 80 && speed(race) <= 84);
        screens().keyReleased(-2);
    }

    @Test
    public void aCoinAddsItsBonusToTheScoreOnce() throws Exception
    {
        GameScreen race = newRace();
        Pickup coin = place(race, 0, 0);
        // One paint collects the coin; the second adds nothing, so 60 updates score 60 plus a
        // single 100.
        paint();
        assertFalse(coin.active);
        paint();
        update(race, 60);
        assertEquals(60 + 100, race.score);
    }

    @Test
    public void aSignSendsTheCarFlyingUpAndRight() throws Exception
    {
        GameScreen race = newRace();
        int[] car = box(paint(), CAR);
        place(race, 0, 1);
        paint();
        update(race, 10);
        int[] flying = box(paint(), CAR);
        // Ten updates after the hit, the car's box is 100 pixels right and 30 up.
        assertEquals(car[0] + 100, flying[0]);
        assertEquals(car[1] - 30, flying[1]);
    }

    @Test
    public void aCrashExplodesAtTheSignBanksTheBonusAndStartsANewRace() throws Exception
    {
        GameScreen race = newRace();
        place(race, 0, 0);
        place(race, 1, 1);
        int[] rgb = paint();
        int[] sign = box(rgb, SIGN), boom = box(rgb, BOOM);
        // The car covers the sign's lower part, so only its top and sides are measured.
        assertEquals(sign[0] + sign[2], boom[0] + boom[2], 1);
        assertTrue(boom[1] > sign[1] && boom[3] < sign[1] + GameApp.assets.loadImage("sign3").getHeight());
        // The explosion shows in paints two to five and is gone by the sixth.
        for(int frame = 2; frame <= 5; frame++)
            assertNotNull(box(paint(), BOOM));
        assertNull(box(paint(), BOOM));
        // The race survives 18 updates; the 19th banks 19 plus the coin's 100 and a fresh race at
        // score 0 replaces it.
        update(race, 18);
        assertTrue(screens().current == race);
        race.update();
        assertEquals(19 + 100, race.score);
        assertNotSame(race, screens().current);
        assertEquals(0, ((GameScreen) screens().current).score);
    }

    @Test
    public void aScoreOver1000EndsTheRace()
    {
        GameScreen race = newRace();
        // From 999, one update leaves the race running; the next takes the score past 1000 and
        // starts a new race.
        race.score = 999;
        race.update();
        assertTrue(screens().current == race);
        race.update();
        assertNotSame(race, screens().current);
        assertEquals(0, ((GameScreen) screens().current).score);
    }
}
