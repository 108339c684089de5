/*
 * Shows the logo for 60 updates and then asks the screen manager for screen 1. The background and
 * centred logo are painted only while dirty is set, but the two text lines are drawn on every
 * render; a logo that failed to load is skipped.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Screen 
{
    
    
    
    
    private int ticks;
    private Image logoImage;
    
    
    
    public SplashScreen()
    {
        this.ticks = 0;
        try 
        {
            this.logoImage = Image.createImage("/pf.png");
        } 
        catch (IOException e) 
        {
        }
    }
    
    public final void update()
    {
        this.ticks++;
        // The == test requests the switch only once, on the 60th update.
        if (this.ticks == 60) 
        {
            this.app.screens.show(1);
        }
    }
    
    public final void render(Graphics g)
    {
        if (this.dirty) 
        {
            g.setColor(0);
            g.fillRect(0, 0, super.width, height);
            this.drawLogo(g);
            this.dirty = false;
        }
        
        g.setColor(16777215);
        g.drawString("www.gameportal.example", super.width / 2, 2, Graphics.TOP | Graphics.HCENTER);
        g.drawString("тысячи java-игр", super.width / 2, height - 20, Graphics.TOP | Graphics.HCENTER);
    }
    
    private void drawLogo(Graphics g)
    {
        if(this.logoImage != null)
        {
            int x = (super.width - this.logoImage.getWidth()) / 2;
            int y = (height - this.logoImage.getHeight()) / 2;
            g.drawImage(this.logoImage, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }
    
    
}
