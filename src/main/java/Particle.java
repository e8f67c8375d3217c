/*
 * A single pixel-sized particle that flies from its start point with accelerating steps; callers
 * advance it once per tick, watch remaining count down from 15, draw it, and may reset it to fly
 * again.
 */
import javax.microedition.lcdui.Graphics;

public final class Particle {

    private int startX = 0;
    private int startY;
    private int lifetime = 15;

    private int x = 0;
    private int y;
    private int velocityX;
    private int velocityY;
    private int color;
    private int step;

    public int remaining;

    public Particle(int x, int y, int vx, int vy, int color, int speed) {

	this.y = y;
        startY = y;
	velocityX = vx;
	velocityY = vy;
	this.color = color;
        step = speed;

        remaining = lifetime;
    }

    public final void advance() {

        x += velocityX * step;
        y += velocityY * step;
        // Step grows by 2 per tick, so starting from speed 1 the moves are 1, 3, 5 times the
        // velocity.
        step += 2;
        remaining--;
    }

    public final void reset() {

        x = startX;
        y = startY;
        // Unlike the constructor's speed, a reset always restarts at step 1.
        step = 1;
        remaining = lifetime;
    }

    public final void draw(Graphics g) {

	g.setColor(color);
	g.drawRect(x, y, 1, 1);
    }
}
