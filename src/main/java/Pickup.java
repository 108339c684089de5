/**
 * A coin (kind 0) or a sign (kind 1) on the road, at worldZ along it and lane across it.
 */
public final class Pickup
{
    public boolean active;
    public int worldZ;
    public int lane;
    public int kind;

    public void reset(int worldZ, int lane)
    {
        this.worldZ = worldZ;
        this.lane = lane;
        this.active = true;
    }
}
