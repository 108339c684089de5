import java.util.Random;

public final class GameRandom
{
    private Random random = new Random();

    /**
     * A whole number from min up to max, both included.
     */
    public int range(int min, int max)
    {
        return min + this.random.nextInt(max - min + 1);
    }
}
