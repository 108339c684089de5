/*
 * Plays a short explosion: start places the burst around a point and arms a five-render countdown,
 * and each render draws five copies of one image that drift apart and upward, then counts down,
 * drawing nothing once the count reaches zero.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ExplosionEffect extends Effect {
    private Image boomImage;
    private int framesLeft;
    private int left;
    private int top;
    private int offset;

    public ExplosionEffect() {
        this.boomImage = super.app.assets.loadImage("boom");
        this.framesLeft = 0;
    }

    /**
     * Shows the explosion for the next 5 renders, its middle copy centred on x, y.
     */
    public final void start(int x, int y) {
        this.left = x - this.boomImage.getWidth() / 2;
        this.top = y - this.boomImage.getHeight() / 2;
        this.framesLeft = 5;
    }

    public final void render(Graphics g) {
        if (this.framesLeft == 0) {
            return;
        }
        // Offset climbs 0 to 4 as framesLeft falls 5 to 1; at offset 4 the outer copies sit 12 px
        // left and right and 12 px higher, and the inner pair 4 px out and 8 px higher.
        this.offset = 5 - this.framesLeft;
        g.drawImage(this.boomImage, this.left - (this.offset * 3),
            this.top - (3 * this.offset), Graphics.TOP | Graphics.LEFT);
        g.drawImage(this.boomImage, this.left + (this.offset * 3),
            this.top - (3 * this.offset), Graphics.TOP | Graphics.LEFT);
        g.drawImage(this.boomImage, this.left,
            (this.top - (3 * this.offset)) - 1, Graphics.TOP | Graphics.LEFT);
        g.drawImage(this.boomImage, this.left - this.offset,
            this.top - (this.offset * 2), Graphics.TOP | Graphics.LEFT);
        g.drawImage(this.boomImage, this.left + this.offset, this.top -
            (this.offset * 2), Graphics.TOP | Graphics.LEFT);
        this.framesLeft--;
    }
}
