import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas
{
    private int[] bonusIds;
    private int[] enemyQuotas;
    private int centerX;
    private String[] menuItems;
    private String[] optionLabels;
    private int[] colorsA;
    public int centerY;
    private int baseY;
    public int elapsedTicks;// index of the selected menu entry, -1 for the entry above the list
    private String continueLabel;
    public boolean drawOverlay;
    private int viewWidth;
    private int viewHeight;
    private int[] barHeights;
    private String[] difficultyLabels;
    public int killCount;


    private void paintSettings(Graphics gr)
    {
        // The font is shared, so centring is switched off again once drawing ends.
        Robotron.font.centered = true;
        String[] menuLabels = difficultyLabels;
        int[] heights = barHeights;
        // The list starts at whichever is lower on screen, baseY or centerY.
        int items = baseY;
        if(centerY>baseY)
        {
            items=centerY;
        }
        Robotron.font.drawString("Players", centerX, items, gr);
        Robotron.font.drawString("Level", centerX, items + 22, gr);
        Robotron.font.drawString("Difficulty", centerX, items + 44, gr);
        // Assumes elapsedTicks is a valid index here, since -1 has no branch.
        drawBar(heights[elapsedTicks] + items - 1, gr);
        for(int i2 = 0; i2 < menuLabels.length; i2++)
            Robotron.font.drawString(menuLabels[i2], centerX, heights[i2] + items, gr);

        Robotron.font.centered = false;

    }
    private int barWidth;
    private void resetBar()
    {
        // Restarting from width 2 makes the bar grow out again towards its target.
        barWidth= 2;
        if(Robotron.gameState==1)
            {
                if(elapsedTicks>=0)
                    nextMode= levelIndexA[elapsedTicks]+4;
                if(elapsedTicks==-1)
                    nextMode= 68;
            }
                else if(Robotron.gameState==18){
                        if(elapsedTicks>=0)
                            nextMode= bonusIds[elapsedTicks]+4;
                        }
    }
    private int nextMode;
    public int[] levelIndexA;
    // moves the highlight bar width towards its target in steps of 8
    private void animateBar()
    {
        if(Robotron.gameState==1)
        {
            if(elapsedTicks>=0)
                nextMode= levelIndexA[elapsedTicks]+4;
            if(elapsedTicks==-1)
                nextMode= 68;
        }
            else if(Robotron.gameState==18){
                if(elapsedTicks>=0)
                    nextMode= bonusIds[elapsedTicks]+4;
            }
            else if(Robotron.gameState==2){
                        if(elapsedTicks>=0)
                            nextMode= colorsA[elapsedTicks]+4;
                        }
       // Clamping stops the 8-pixel steps from overshooting, e.g. 2 towards 40 goes 10, 18, 26,
       // 34, 40.
       if(barWidth<nextMode){
            barWidth+=8;
            if(barWidth>nextMode)
                barWidth=nextMode;
        }
       if(barWidth>nextMode)
        {
            barWidth-=8;
            if(barWidth<nextMode)
                barWidth=nextMode;
        }

    }
    private void drawBar(int i2, Graphics gr)
    {
        i2--;

        // Centres the bar on the view, so its left edge is half the width left of the middle, e.g.
        // a 40-wide bar on a 176-wide view starts at 68.
        int x= (viewWidth >> 1) - (barWidth>> 1);
        // The 3-pixel tile steps can overrun the bar's right end, so tiling is clipped to the bar
        // area; the clip is reset to the full view right after.
        gr.setClip(x, i2, x + barWidth+ 1, 11);
        for(; x < (viewWidth >> 1) + (barWidth >> 1) + 1; x += 3)
            gr.drawImage(Robotron.optionsBarImage, x, i2, 20);
        gr.setClip(0, 0, viewWidth, viewHeight);
        // The end caps sit just outside the bar edges, one pixel higher than the tiles.
        gr.drawImage(Robotron.optionLeftImage, (viewWidth >> 1) - (barWidth >> 1) - Robotron.optionLeftImage.getWidth(), i2 - 1, 20);
        gr.drawImage(Robotron.optionRightImage, (viewWidth >> 1) + (barWidth >> 1) + 1, i2 - 1, 20);

    }
    private void paintStats(Graphics gr)
    {
        Robotron.font.centered = true;
        String[] menuLabels = menuItems;
        int[] heights = enemyQuotas;
        int items = baseY;
        if(Robotron.gameState==1)
        {menuLabels = menuItems;
            heights = enemyQuotas;
            items = baseY;
            if(centerY>baseY)
            {
                items=centerY;
            }
        }
        if(elapsedTicks!=-1) {
            drawBar(heights[elapsedTicks] + items - 1, gr);
        }
            else
            drawBar(items - 1 - 10, gr);
        for(int i2 = 0; i2 < menuLabels.length; i2++)
            Robotron.font.drawString(menuLabels[i2], centerX, heights[i2] + items, gr);
        if(drawOverlay && Robotron.gameState==1)
            Robotron.font.drawString(continueLabel, centerX, items-10, gr);
        Robotron.font.drawString((new StringBuffer()).append(String.valueOf(killCount)).append(" Kills").toString(), viewWidth >> 1, items+ 85, gr);
        Robotron.font.centered = false;

    }

    private void paintOptions(Graphics gr)
    {
        Robotron.font.centered = true;
        String[] menuLabels = optionLabels;
        int[] heights = enemyQuotas;
            int items = baseY;
            if(centerY>baseY)
            {
                items=centerY;
            }
        Robotron.font.drawString("Options", centerX, items, gr);
        drawBar(heights[elapsedTicks] + items + 20 - 1, gr);
        for(int i2 = 0; i2 < menuLabels.length; i2++)
            Robotron.font.drawString(menuLabels[i2], centerX, heights[i2] + items + 20, gr);

        Robotron.font.centered = false;
    }
    private void paintAwards(Graphics gr)
    {
        Robotron.font.centered = true;
        boolean nope= true;
        Robotron.font.drawString("Awards:", centerX, centerY, gr);
        // Of awards 1 to 6, only the highest unlocked one is shown.
        for(int i2 = 6; i2 > 0; i2--)
        {
            if(Robotron.awardUnlocked[i2-1]==true)
            {
                Robotron.font.drawString(Robotron.awardNames[i2-1], centerX, centerY+15, gr);
                nope=false;
                break;
            }
        }
        int k2= centerY+15+10;
        for(int i2 = 7; i2 < 11; i2++)
            if(Robotron.awardUnlocked[i2-1]==true)
            {
               Robotron.font.drawString(Robotron.awardNames[i2-1], centerX, k2, gr);
                k2+=10;
                nope=false;
            }
        // Unlike the others, the cheat award does not clear nope, so "No Awards Yet!" can still
        // follow it.
        if(Robotron.awardUnlocked[10]==true)
        {
            Robotron.font.drawString("CHEAT AWARD!", centerX, k2, gr);
            k2+=10;
        }
        if(nope){
            Robotron.font.drawString("No Awards Yet!", centerX, k2, gr);
            k2+=10;
        }
        for(int i2 = 0; i2 < 10; i2++)
            if(Robotron.awardGiven[i2]==false && !nope)
            {
               Robotron.font.drawString("0 = Upload Awards", centerX, k2+10, gr);
            }
        Robotron.font.centered = false;
    }

    private void paintTopScores(Graphics gr)
    {
        Robotron.font.centered = true;
        // Shifts centerY for the table and restores it afterwards, so the title lands at
        // centerY-10 and the rows at centerY+5 onward.
        centerY-=5;
        Robotron.font.drawString("Top Scores", centerX, centerY-5, gr);
        for(int i2 = 0; i2 < 5; i2++)
            Robotron.font.drawString((new StringBuffer()).append(Robotron.highScoreNames[i2]).append("   ").append(String.valueOf(Robotron.highScores[i2])).toString(), centerX, centerY + 10 + i2 * 10, gr);
        centerY+=5;
        Robotron.font.drawString("Press Fire", centerX, centerY + 69, gr);

    }

}
