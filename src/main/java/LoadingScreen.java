/*
 * Shows load progress while assets load one step per update: the constructor loads the logo,
 * ignoring a failure, and initialises the loader, then each update runs the step numbered by ticks
 * and sends command 2 after the last. Render clears the screen, then draws the inherited
 * background and the bar.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen extends Screen 
{
    
    
    private int ticks;
    private int progress;
    
    
    
	public LoadingScreen()
	{
		this.ticks = 0;
		this.progress = 0;
        try {
            GameApp.logo = Image.createImage("/logo.png");
        } catch (IOException e) {
        }
        GameApp.assets.init();
	}
    
    public final void render(Graphics g)
    {
        g.setColor(16777215);
        g.fillRect(0, 0, width, height);
        drawBackground(g);
        drawProgressBar(g);
    }
    
    private void drawProgressBar(Graphics g)
    {
        int barWidth = width - 10;
        int barY = height - 10;
        
        g.setColor(16777215);
        g.fillRect(5, barY, barWidth - 2, 3);
        
        g.setColor(16711680);
        g.fillRect(6, barY + 1, barWidth - 3, 2);
        
        g.setColor(16777215);
        g.drawRect(5, barY, barWidth - 2, 3);
        
        // The filled length is barWidth * progress / 100: width 128 and progress 50 give 59 px.
        g.fillRect(5, barY, barWidth * this.progress / 100, 3);
    }
    
    public final void update()
    {
        int total = this.app.assets.stepCount();
        this.app.assets.loadStep(this.ticks);
        ticks++;
        if(ticks == total)
            GameApp.command(2);
        this.progress = this.ticks * 100 / total;
    }
}
