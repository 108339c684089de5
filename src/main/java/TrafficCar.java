/**
 * Holds a threshold and lane, which reset sets together.
 */
public final class TrafficCar
{
    public int threshold;
    public int lane;

    public void reset(int threshold, int lane)
    {
        this.threshold = threshold;
        this.lane = lane;
    }
}
