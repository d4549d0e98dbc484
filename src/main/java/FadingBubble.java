/*
 * Animates a short-lived blob. spawn places it at stage 6; each update lowers the stage by one and
 * drifts the position by -3..3 on each axis. draw paints two overlapping circles in the colours of
 * the current and the previous stage, with the second one jittered; they are filled while the
 * stage is above 2 and outlined below that. update returns true once the stage has reached 0, so
 * the caller can retire the bubble.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class FadingBubble {

    private int centerX;
    private int centerY;
    public int stage = 0;
    private int radius;
    private int[] stageColors;
    /**
     * One Random is shared by all bubbles; each constructor replaces it with a new one.
     */
    private static Random random;

    public FadingBubble() {
        stageColors = new int[]{
            0x333333, 0x666666, 0x888800, 0xffff00,
            0xff8800, 0xff0000, 0x880000
        };
        stage = 0;
        random = new Random();
    }

    public final void spawn(int x, int y, int size) {
        centerX = x;
        centerY = y;
        stage = 6;
        radius = size;
    }

    public final void draw(Graphics g, int cameraX, int cameraY) {
        if (stage > 0) {
            int currentStage = stage;
            g.setColor(stageColors[currentStage]);
            if (stage > 2) {
                int drawX = centerX - cameraX;
                int drawY = centerY - cameraY;
                // centerX and centerY serve as the top-left corner of the circle's bounding
                // square, not its middle.
                g.fillRoundRect(drawX, drawY, radius, radius, radius, radius);
                // & 15 gives 0..15 even for negative ints, % 7 gives 0..6, and subtracting 3 gives
                // -3..3.
                int jitterX = drawX + ((random.nextInt() & 15) % 7 - 3);
                int jitterY = drawY + ((random.nextInt() & 15) % 7 - 3);
                g.setColor(stageColors[currentStage - 1]);
                g.fillRoundRect(jitterX, jitterY, radius, radius, radius, radius);
            } else {
                int drawX = centerX - cameraX;
                int drawY = centerY - cameraY;
                g.drawRoundRect(drawX, drawY, radius, radius, radius, radius);
                int jitterX = drawX + ((random.nextInt() & 15) % 7 - 3);
                int jitterY = drawY + ((random.nextInt() & 15) % 7 - 3);
                g.setColor(stageColors[currentStage - 1]);
                g.drawRoundRect(jitterX, jitterY, radius, radius, radius, radius);
            }
        }
    }

    public final boolean update() {
        if (stage > 0) {
            stage = stage - 1;
            int driftX = (random.nextInt() & 15) % 7 - 3;
            centerX = centerX + driftX;
            int driftY = (random.nextInt() & 15) % 7 - 3;
            centerY = centerY + driftY;
        } else {
            // A spawned bubble returns false on six updates and true on the seventh, the first
            // call that finds stage already at 0.
            return true;
        }
        return false;
    }
}
