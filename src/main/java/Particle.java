/*
 * spawn sets position and colour plus random values: jitterX in -2..2, jitterY an even value from
 * -2 to 6, and lifetime 1..9, since nextInt can be negative. Each constructor replaces the shared
 * Random.
 */
import java.util.Random;

public final class Particle {

    public int jitterX;
    public int jitterY;
    public int x;
    public int y;
    public int lifetime = 0;
    public int color;
    private static Random random;

    public Particle() {
        random = new Random();
    }

    public final void spawn(int startX, int startY, int rgb) {
        x = startX;
        y = startY;
        jitterX = random.nextInt() % 3;
        int stepY = random.nextInt() % 3 + 1;
        jitterY = (stepY << 1);
        int life = random.nextInt() % 5 + 5;
        lifetime = life;
        color = rgb;
    }
}
