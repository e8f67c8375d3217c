/*
 * Draws a two-bar gauge over frame 0 of a sprite, each bar filled in proportion to its value over
 * its max and colored red, yellow or green by which third of the max it reaches. Both maxima start
 * at 100, nothing is drawn until visible is set, and setters take effect on the next paint.
 */
import javax.microedition.lcdui.Graphics;

public final class StatusBar {
    private int value2;
    private int max2;
    private int value1;
    private int max1;
    private SpriteSheet sprite;
    private int x;
    private int y;
    private int width;
    private int height;
    public boolean visible;

    public final void setValue2(int value) {
        this.value2 = value;
    }

    public final void setValue1(int value) {
        this.value1 = value;
    }

    public final void setMax2(int max) {
        this.max2 = max;
    }

    public final void setMax1(int max) {
        this.max1 = max;
    }

    public StatusBar(SpriteSheet sprite, int x, int y) {
        this.sprite = sprite;
        this.x = x;
        this.y = y;
        this.width = this.sprite.getFrameWidth(0);
        this.height = this.sprite.getFrameHeight(0);
        this.max2 = 100;
        this.max1 = 100;
        this.visible = false;
    }

    public final void setValues(int value1, int value2) {
        this.value1 = value1;
        this.value2 = value2;
    }

    public final void paint(Graphics g) {
        // Layout uses units of a 29-by-20 grid over the frame: bars start 12 units in and 6 and 10
        // units down, are 3 units tall, and are 16 and 13 units wide.
        int unitY = this.height / 20;
        int unitX = this.width / 29;
        int bar1Width = 16 * unitX;
        int current1 = this.value1;
        int bar2Width = 13 * unitX;
        int current2 = this.value2;
        if (this.visible) {
            this.sprite.draw(g, 0, this.x, this.y, 20, 0);
            // With max 100, values up to 33 are red, 34 to 66 yellow and above 66 green.
            if (current1 <= this.max1 / 3) {
                g.setColor(255, 0, 0);
            } else if (current1 > this.max1 / 3 && current1 <= 2 * this.max1 / 3) {
                g.setColor(255, 255, 0);
            } else if (current1 > 2 * this.max1 / 3) {
                g.setColor(0, 255, 0);
            }

            // Width scales by value over max, so max must not be zero; value 50 of 100 on a
            // 32-pixel bar fills 16 pixels.
            g.fillRect(this.x + 12 * unitX, this.y + 6 * unitY, current1 * bar1Width / this.max1, 3 * unitY);
            if (current2 <= this.max2 / 3) {
                g.setColor(255, 0, 0);
            } else if (current2 > this.max2 / 3 && current2 <= 2 * this.max2 / 3) {
                g.setColor(255, 255, 0);
            } else if (current2 > 2 * this.max2 / 3) {
                g.setColor(0, 255, 0);
            }

            g.fillRect(this.x + 12 * unitX, this.y + 10 * unitY, current2 * bar2Width / this.max2, 3 * unitY);
        }

    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
