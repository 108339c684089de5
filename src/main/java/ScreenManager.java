import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas: shows one screen at a time and runs the frame loop.
 */
public final class ScreenManager extends Canvas implements Runnable
{
    public Screen current;
    private volatile boolean running;

    /**
     * 0 is the splash, 1 the loading screen and 2 a new race.
     */
    public void show(int index)
    {
        Screen screen;
        if(index == 0)
            screen = new SplashScreen();
        else if(index == 1)
            screen = new LoadingScreen();
        else
            screen = new GameScreen();
        screen.resetGame();
        this.current = screen;
    }

    public void start()
    {
        this.running = true;
        new Thread(this).start();
    }

    public void stop()
    {
        this.running = false;
    }

    public void run()
    {
        while(this.running)
        {
            this.current.update();
            this.repaint();
            this.serviceRepaints();
            try
            {
                Thread.sleep(50);
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    protected void paint(Graphics g)
    {
        this.current.render(g);
    }

    protected void keyPressed(int keyCode)
    {
        this.current.keyPressed(this.toAction(keyCode));
    }

    protected void keyReleased(int keyCode)
    {
        this.current.keyReleased(this.toAction(keyCode));
    }

    /**
     * The key's game action, or the key code itself where it has none (KEY_STAR stays 42).
     */
    private int toAction(int keyCode)
    {
        int action = this.getGameAction(keyCode);
        return action != 0 ? action : keyCode;
    }
}
