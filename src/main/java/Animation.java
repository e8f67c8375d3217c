/*
 * Draws one frame of a SpriteSheet as a Widget and steps through frames on each advance() call.
 * Each of the three constructors picks a playback mode: 2 holds a fixed frame, 1 loops and 0 plays
 * once. advance() counts frameTimer down and moves the frame only while playing, then reloads the
 * timer from frameInterval. paint and drawAt hand the current frame to sheet.draw. stopAt sets
 * finished, which blocks start() until restart() clears it.
 */
import javax.microedition.lcdui.Graphics;

public final class Animation extends Widget {

    private SpriteSheet sheet;
    private int firstFrame;
    private int lastFrame;
    private int frame;
    private boolean playing;
    private int mode;
    private int anchor = 20;

    private int frameTimer = 0;
    /**
     * frameTimer is still 0 here, so the interval is 0 unless the sequence constructor sets it;
     * with 0 the frame steps on every advance() call.
     */
    private int frameInterval = frameTimer;

    public int centerX;
    public int centerY;

    public boolean active;

    private int cycleCount;
    public boolean finished;
    public boolean visible = true;
    private byte[] frameSequence;
    public int extra;

    public int width2;
    public int height2;

    /**
     * Ends playback on the given frame and marks the animation finished, so later start() calls do
     * nothing until restart().
     */
    private void stopAt(int index)
    {
        playing = false;
        frame = index;
        finished = true;
    }

    /**
     * Mode 2 makes advance() snap frame back to fixedFrame, so playing stays false. Size comes
     * from sheet frame 0; with x 10 and width 20, centerX is 20.
     */
    public Animation(SpriteSheet spriteSheet, int fixedFrame, int x, int y, int anchor)
    {
        sheet = spriteSheet;
        firstFrame = fixedFrame;
        left = x;
        top = y;
        width = width2 = sheet.getFrameWidth(0);
        height = height2 = sheet.getFrameHeight(0);
        centerX = x + width / 2;
        centerY = y + height / 2;
        playing = false;
        mode = 2;
        cycleCount = 0;
        finished = false;
        active = true;
        this.anchor = anchor;
    }

    /**
     * Starts playing at once in looping mode 1 with anchor 33; sequence must hold at least one
     * entry. frameTimer starts at 0, so the first advance() steps, and after that one step happens
     * every interval+1 calls (interval 2: calls 1, 4, 7).
     */
    public Animation(SpriteSheet spriteSheet, byte sequence[], int x, int y, boolean flag, int interval, int reserved1, int reserved2)
    {
        sheet = spriteSheet;
        frameSequence = sequence;
        frame = sequence[0];
        left = x;
        top = y;
        width = width2 = sheet.getFrameWidth(0);
        height = height2 = sheet.getFrameHeight(0);
        centerX = x + width / 2;
        centerY = y + height / 2;
        playing = true;
        mode = 1;
        cycleCount = 0;
        finished = false;
        active = true;
        anchor = 33;
        frameInterval = interval;
    }

    /**
     * lastFrame is fixed at 2, so frames run 0..2. mode ends as 0 (play once), so frame starts at
     * 0. playing is false, so start() is needed.
     */
    public Animation(SpriteSheet spriteSheet, int reserved1, int x, int y, boolean flag, int reserved2)
    {
        lastFrame = 3 - 1;
        sheet = spriteSheet;
        left = x;
        top = y;
        width = width2 = sheet.getFrameWidth(0);
        height = height2 = sheet.getFrameHeight(0);
        centerX = x + width / 2;
        centerY = y + height / 2;
        playing = false;
        mode = 1;
        cycleCount = 0;
        finished = false;
        active = true;
        mode = 0;
        if (mode != 4 && mode != 3) {
            frame = 0;
            return;
        } else {
            SpriteSheet source = spriteSheet;
            frame = source.getFrameCount() - 1;
            return;
        }
    }

    public final void advance()
    {
        // The fixed-frame mode returns before the timer is touched.
        if (mode == 2) {
            frame = firstFrame;
            return;
        }
        if (--frameTimer < 0) {
            if (playing) {
                switch (mode) {
                // Looping: with lastFrame 2 the frames go 0,1,2,0, and each wrap counts one extra
                // cycle.
                case 1:
                    if (frameSequence != null) {
                        if (++frame > frameSequence.length - 1) {
                            frame = 0;
                            cycleCount++;
                        }
                    }else if (++frame > lastFrame) {
                        frame = 0;
                        cycleCount++;
                    }
                    break;

                // Play-once: with a sequence it stops when frame reaches the last index and stores
                // the value held there; without one it stops when frame equals lastFrame.
                case 0:
                    if (frameSequence != null) {
                        if (++frame == frameSequence.length - 1)
                            stopAt(frameSequence[frame]);
                    }else if (frame == lastFrame)
                        stopAt(lastFrame);
                    else
                        frame++;
                    break;

                // Mode 3 counts down and stops at 0. Mode 4 counts down and wraps to the sheet's
                // last frame once frame drops below lastFrame.
                case 3:
                    if (frame == 0) {
                        stopAt(frame);
                        break;
                    }
                    frame--;
                    break;
                case 4:
                    if (--frame < lastFrame) {
                        frame = sheet.getFrameCount() - 1;
                        cycleCount++;
                    }
                    break;
                }
                // Added on every step while playing, on top of the wrap increments above.
                cycleCount++;
            }
            frameTimer = frameInterval;
        }
    }

    public final void paint(Graphics g)
    {
        if (visible)
            sheet.draw(g, frame, left, top, anchor, 0);
    }

    public final void drawAt(Graphics g, int x, int y, int viewWidth, int viewHeight)
    {
        // A sequence maps the frame index to a sheet frame here. paint() instead draws frame as it
        // is, at left/top.
        if (frameSequence != null)
            sheet.draw(g, frameSequence[frame], x, y, anchor, 0);
        else
            sheet.draw(g, frame, x, y, anchor, 0);
    }

    public final void placeAt(int x, int y)
    {
        left = x;
        top = y;
    }

    /**
     * Does nothing once finished is set. Otherwise playback resumes from the current frame.
     */
    public final void start()
    {
        if (!finished) {
            playing = true;
            cycleCount = 0;
        }
    }

    /**
     * Rewinds to frame 0, or to the sheet's last frame for the counting-down modes 3 and 4.
     * playing stays false, so start() must follow.
     */
    public final void restart()
    {
        playing = false;
        cycleCount = 0;
        finished = false;
        if (mode != 4 && mode != 3) {
            frame = 0;
        } else {
            frame = sheet.getFrameCount() - 1;
        }
    }
}
