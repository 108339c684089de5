import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Images read from /<name>.png and cached by name.
 */
public final class Assets
{
    private String[] names;
    private Hashtable cache = new Hashtable();

    /**
     * Lists every image the race draws, one loading step each.
     */
    public void init()
    {
        this.names = new String[] {"smoke", "boom", "dml0", "dmc0", "dmr0", "dml1", "dmc1", "dmr1",
            "d0", "d1", "d2", "d3", "d4", "d5", "d6", "d7", "d8", "d9",
            "sign0", "sign1", "sign2", "sign3", "tree0", "tree1", "tree2",
            "coin0", "coin1", "coin2", "coin3", "palm", "backdrop"};
        this.cache.clear();
    }

    public int stepCount()
    {
        return this.names.length;
    }

    public void loadStep(int step)
    {
        this.loadImage(this.names[step]);
    }

    /**
     * A missing or unreadable image gives null and is not cached.
     */
    public Image loadImage(String name)
    {
        Image image = (Image) this.cache.get(name);
        if(image == null)
        {
            try
            {
                image = Image.createImage("/" + name + ".png");
                this.cache.put(name, image);
            }
            catch (IOException e)
            {
            }
        }
        return image;
    }
}
