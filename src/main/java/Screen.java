/*
 * Base for every screen: ScreenManager calls update once per loop pass and render on each paint,
 * and resetGame zeroes the frame count when a screen is shown.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Screen
{
    public GameApp app = GameApp.instance;
    /**
     * Copied at construction, so GameApp must have set the screen size before any screen exists.
     */
    public int width = GameApp.screenWidth;
    public int height = GameApp.screenHeight;
    public boolean dirty;
    public int frame;

    public void update()
    {
        this.frame++;
    }

    public void resetGame()
    {
        this.frame = 0;
        this.dirty = true;
    }

    public abstract void render(Graphics g);

    public void keyPressed(int keyCode)
    {
    }

    public void keyReleased(int keyCode)
    {
    }

    protected void drawBackground(Graphics g)
    {
        if(GameApp.logo != null)
            g.drawImage(GameApp.logo, (this.width - GameApp.logo.getWidth()) / 2, (this.height - GameApp.logo.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
    }
}
