import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The race's roadside images and the backdrop behind the road.
 */
public final class Scenery
{
    public Image[] signImages = new Image[4];
    public Image[] treeImages = new Image[3];
    public Image[] coinImages = new Image[4];
    public Image palmImage;
    public int scrollOffset;
    private Image backdropImage;

    public Scenery()
    {
        for(int i = 0; i < 4; i++)
        {
            this.signImages[i] = GameApp.assets.loadImage("sign" + i);
            this.coinImages[i] = GameApp.assets.loadImage("coin" + i);
        }
        for(int i = 0; i < 3; i++)
            this.treeImages[i] = GameApp.assets.loadImage("tree" + i);
        this.palmImage = GameApp.assets.loadImage("palm");
        this.backdropImage = GameApp.assets.loadImage("backdrop");
    }

    public void reset(int offset)
    {
        this.scrollOffset = offset;
    }

    /**
     * Sky above horizonY, ground below, and the backdrop strip standing on the horizon, shifted by
     * scrollOffset and repeated across the width.
     */
    public void drawBackdrop(Graphics g, int horizonY)
    {
        g.setColor(8965375);
        g.fillRect(0, 0, GameApp.screenWidth, horizonY);
        g.setColor(3381555);
        g.fillRect(0, horizonY, GameApp.screenWidth, GameApp.screenHeight - horizonY);
        int stripWidth = this.backdropImage.getWidth();
        int x = this.scrollOffset % stripWidth;
        if(x > 0)
            x -= stripWidth;
        for(; x < GameApp.screenWidth; x += stripWidth)
            g.drawImage(this.backdropImage, x, horizonY, Graphics.BOTTOM | Graphics.LEFT);
    }
}
