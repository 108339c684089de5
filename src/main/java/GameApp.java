import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts. Screens and effects reach it through instance.
 */
public final class GameApp extends MIDlet
{
    public static GameApp instance;
    public static int screenWidth;
    public static int screenHeight;
    public static Assets assets;
    public static GameRandom random;
    public static Image logo;
    public ScreenManager screens;

    public GameApp()
    {
        instance = this;
    }

    /**
     * Runs its setup on the first call only, so a resume keeps the game where it was.
     */
    protected void startApp()
    {
        if (this.screens != null)
            return;
        ScreenManager canvas = new ScreenManager();
        canvas.setFullScreenMode(true);
        screenWidth = canvas.getWidth();
        screenHeight = canvas.getHeight();
        assets = new Assets();
        random = new GameRandom();
        this.screens = canvas;
        canvas.show(0);
        Display.getDisplay(this).setCurrent(canvas);
        canvas.start();
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
        if (this.screens != null)
            this.screens.stop();
    }

    /**
     * 2 is issued when loading is done, 25 when a crash is over and 97 while the score is over
     * 1000: each starts a new race.
     */
    public static void command(int code)
    {
        switch(code)
        {
            case 2:
            case 25:
            case 97:
                instance.screens.show(2);
                break;
        }
    }
}
