/**
 * The road ahead: curvature moves step by step toward a target bend, and a new target is taken
 * every STRETCH distance units.
 */
public final class Engine
{
    private static final int STRETCH = 4000;
    public int curvature;
    private int target;
    private int step;
    private int driven;

    /**
     * Straightens the road; gear is how far curvature moves toward its target per update.
     */
    public void setGear(int gear)
    {
        this.curvature = 0;
        this.target = 0;
        this.driven = 0;
        this.step = gear;
    }

    public void update(int speed)
    {
        this.driven += speed;
        if(this.driven >= STRETCH)
        {
            this.driven -= STRETCH;
            this.target = GameApp.random.range(-60, 60);
        }
        if(this.curvature < this.target)
            this.curvature = Math.min(this.curvature + this.step, this.target);
        if(this.curvature > this.target)
            this.curvature = Math.max(this.curvature - this.step, this.target);
    }
}
