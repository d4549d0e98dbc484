public final class Bouncer {

    public int maxX = 0;
    public int maxY = 0;
    public int x = 0;
    public int y = 0;
    private int prevX = 0;
    private int prevY = 0;
    public int[] trailX = new int[]{0, 0, 0, 0, 0, 0};
    public int[] trailY = new int[]{0, 0, 0, 0, 0, 0};
    public int[] trailColors = new int[]{0xcc5555, 0xaa2222, 0x880000, 0x770000, 0x550000, 0x330000};
    public int[] normalTrailColors = new int[]{0xcc5555, 0xaa2222, 0x880000, 0x770000, 0x550000, 0x330000};
    public int[] poweredTrailColors = new int[]{0x5555cc, 0x2222aa, 0x88, 0x77, 0x55, 0x33};
    public boolean rebounding = false;
    public int reboundTimer = 30;
    public int power = 1;
    public int directionX = 1;
    public int directionY = 1;
    public int speedX = 5;
    public int speedY = 5;
    public int enabled = 0;

    /**
     * Returns true when any edge was hit during this call.
     */
    public final boolean update() {
        boolean didBounce = false;
        if (enabled == 1) {
            prevX = x;
            prevY = y;
            // directionX steers the horizontal move and directionY the vertical one; each is
            // +1 or -1.
            x += speedX * directionX;
            y += speedY * directionY;
            int worldX = x;
            int worldY = y;
            // đổi tạm sang toạ độ màn hình để kiểm tra biên
            x = x - GameCanvas.cameraX;
            y = y - GameCanvas.cameraY;
            // Screen bounds are x from -5 to maxX and y from 27 to maxY. Only the direction flips,
            // so one step can land past an edge.
            if (x > maxX) {
                directionX = -1;
                didBounce = true;
            } else if (x < -5) {
                directionX = 1;
                didBounce = true;
            }
            if (y > maxY) {
                didBounce = true;
                directionY = -1;
            }
            if (y < 27) {
                didBounce = true;
                directionY = 1;
            }
            x = worldX;
            y = worldY;
        }
        // The trail shifts on every call, even when disabled; trailX[0] holds the position before
        // the last move.
        for (int i = trailX.length - 1; i > 0; i--) {
            trailX[i] = trailX[i - 1];
            trailY[i] = trailY[i - 1];
        }
        trailX[0] = prevX;
        trailY[0] = prevY;
        if (rebounding) {
            reboundTimer--;
            // rebounding clears on the call that brings reboundTimer to exactly 0, which is 30 calls
            // with the default.
            if (reboundTimer == 0) {
                rebounding = false;
            }
        }
        return didBounce;
    }

    public final Box getBounds() {
        // Fixed 5x5 box at the current position.
        return new Box(x, y, 5, 5);
    }
}
