/*
 * An abstract drawing step; subclasses render through Graphics and reach the running GameApp.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Effect
{
    public GameApp app = GameApp.instance;

    public abstract void render(Graphics g);
}
