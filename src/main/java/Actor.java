/*
 * Keeps a sprite-backed actor's position, frame and movement state, and turns a target point into
 * integer per-step velocities. Subclasses draw through drawAt. steer and steerTo recompute
 * velocityX and velocityY from the current left and top toward a target. The two collidesWith
 * overloads compare reduced boxes through the inclusive rectangle tests at the end. Position lives
 * in the inherited left and top fields, and frame size comes from the sprite sheet at frameIndex,
 * so the sheet must be set before any size call.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Base class for movable actors.
 */
public abstract class Actor extends Widget {
    protected boolean active;
    public int x;
    public int y;
    protected SpriteSheet sheet;
    protected int frameIndex;
    protected int targetX;
    protected int targetY;
    protected int velocityX;
    protected int velocityY;
    protected int speed;
    protected int range;
    protected int pathLength;
    protected int startX;
    protected int top2;
    protected int originX;
    protected int originY;
    protected byte[][] frames2D;
    protected byte[] frameData;
    protected boolean collidable;
    protected Options world;
    public boolean visible;
    /**
     * Scratch values that each steer or steerTo call rewrites. Afterwards dx and dy hold 0 or 1
     * rather than the offset, and distance holds the root of the squared offset.
     */
    protected int dx = 0;
    protected int dy = 0;
    protected int distance = 0;
    protected int pad = 0;
    /**
     * When true, steer and steerTo still record the new target but leave velocityX and velocityY
     * as they were.
     */
    public boolean stopped;

    /** Set the horizontal target coordinate. */
    public final void setTargetX(int x) {
        targetX = x;
    }

    /** Set the vertical target coordinate. */
    public final void setTargetY(int y) {
        targetY = y;
    }

    /** Current horizontal velocity. */
    public final int getVelocityX() {
        return velocityX;
    }

    /** Width of the registered frame. */
    public final int getWidth() {
        return sheet.getFrameWidth(frameIndex);
    }

    /** Height of the registered frame. */
    public final int getHeight() {
        return sheet.getFrameHeight(frameIndex);
    }

    /** Width of the given frame, defaulting to frame 0. */
    public final int frameAt(int delta) {
        // An index at or above the frame count falls back to frame 0; with 4 frames, index 6
        // returns the width of frame 0.
        if (delta < sheet.getFrameCount())
            return sheet.getFrameWidth(delta);
        return sheet.getFrameWidth(0);
    }

    /** Set the horizontal velocity. */
    public final void setVelocityX(int velocityX) {
        this.velocityX = velocityX;
    }

    /** Set the vertical velocity. */
    public final void setVelocityY(int velocityY) {
        this.velocityY = velocityY;
    }

    public Actor(SpriteSheet sheet, int x, int y, Options world) {
        // The sheet is stored first because getHeight below reads it. top2 then sits half a frame
        // above y: y 100 with a 40-pixel frame gives 80.
        this.sheet = sheet;
        left = x;
        originX = x;
        top = y;
        originY = y;
        startX = x;
        top2 = y - getHeight() / 2;
        this.world = world;
    }

    /** Draw the actor inside the given rectangle. */
    public abstract void drawAt(Graphics graphics, int x, int y,
                             int width, int height);

    /** Steer toward a point taken from the world's layers. */
    protected final void steer() {
        // The target comes from the world's layer content: its far right edge, and a point one
        // actor-width below its vertical middle.
        targetX = world.layers.getContentWidth();
        targetY = world.layers.getContentHeight() / 2 + getWidth();
        try {
            if (!stopped) {
                dx = targetX - left;
                dy = targetY - top;
                // If the actor already stands on the target, distance is 0 and the divisions throw
                // an ArithmeticException. The catch prints it and the velocities keep their old
                // values.
                distance = Geometry.sqrt(dx * dx + dy * dy);
                // Integer division truncates toward zero. An offset of 30,40 with distance 50 and
                // speed 5 gives velocities 3 and 4.
                velocityX = speed * dx / distance;
                velocityY = speed * dy / distance;
                if (dx != 0)
                    dx = 1;
                if (dy != 0)
                    dy = 1;
                if (velocityX > 0) {
                    if (Math.abs(dx % distance / (velocityX * 10)) > 5)
                        velocityX++;
                    if (Math.abs(dy % distance / (speed * 10)) > 5)
                        velocityY++;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /** Steer toward a specific coordinate pair. */
    protected final void steerTo(int x, int y) {
        targetX = x;
        targetY = y;
        try {
            if (!stopped) {
                dx = targetX - left;
                dy = targetY - top;
                distance = Geometry.sqrt(dx * dx + dy * dy);
                velocityX = speed * dx / distance;
                velocityY = speed * dy / distance;
                if (dx != 0)
                    dx = 1;
                if (dy != 0)
                    dy = 1;
                // The non-zero checks keep the following divisions by velocityX and velocityY from
                // throwing.
                if (velocityX != 0) {
                    if (Math.abs(dx % distance * 10 / velocityX) > 5)
                        velocityX++;
                }
                if (velocityY != 0) {
                    if (Math.abs(dy % distance * 10 / velocityY) > 5)
                        velocityY++;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /** Check bottom-one-quarter collisions with another actor. */
    public final boolean collidesWith(Actor other) {
        // This actor's box is its full width centered on left, over the quarter-height band ending
        // at top. The other actor's box is a quarter of its width and height, ending at its left
        // and top. A 32x32 actor at 100,100 spans x 84..116 and y 92..100.
        return rectsIntersect(left - getWidth() / 2,
                                   top - getHeight() / 4,
                                   getWidth(), getHeight() / 4,
                                   other.left - other.getWidth() / 4,
                                   other.top - other.getHeight() / 4,
                                   other.getWidth() / 4,
                                   other.getHeight() / 4);
    }

    /** Check bottom-one-quarter collisions with a shared animation. */
    public final boolean collidesWith(Animation animation) {
        // Uses the same boxes as the actor overload, with the animation's width2 and height2 in
        // place of the frame size.
        return rectsIntersect(left - getWidth() / 2,
                                   top - getHeight() / 4,
                                   getWidth(), getHeight() / 4,
                                   animation.left -
                                   animation.width2 / 4,
                                   animation.top -
                                   animation.height2 / 4,
                                   animation.width2 / 4,
                                   animation.height2 / 4);
    }

    /**
     * All four edges are inclusive, so a point exactly on rx + rw or ry + rh counts as inside.
     */
    private static boolean contains(int px, int py, int rx, int ry, int rw, int rh) {
        return px >= rx && px <= rx + rw && py >= ry && py <= ry + rh;
    }

    private static boolean rectsIntersect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // Rejects boxes that are apart on either axis. Boxes that only touch along an edge pass on
        // to the corner tests.
        if (x1 > x2 + w2 || y1 > y2 + h2 || x1 + w1 < x2 || y1 + h1 < y2)
            return false;
        // Checks the corners of each box inside the other, both ways round, which also catches one
        // box sitting entirely inside the other; boxes that cross like a plus sign share the point
        // (x2, y1) or (x1, y2).
        if (contains(x1, y1, x2, y2, w2, h2) || contains(x1 + w1, y1, x2, y2, w2, h2) || contains(x1, y1 + h1, x2, y2, w2, h2) || contains(x1 + w1, y1 + h1, x2, y2, w2, h2))
            return true;
        return contains(x2, y2, x1, y1, w1, h1) || contains(x2 + w2, y2, x1, y1, w1, h1) || contains(x2, y2 + h2, x1, y1, w1, h1) || contains(x2 + w2, y2 + h2, x1, y1, w1, h1)
            || contains(x2, y1, x1, y1, w1, h1) && contains(x2, y1, x2, y2, w2, h2) || contains(x1, y2, x1, y1, w1, h1) && contains(x1, y2, x2, y2, w2, h2);
    }
}
