/*
 * Sweeps a vertical column of animated tiles from left to right across the screen, painting a
 * solid color behind or ahead of it. It blocks the calling thread until the column has left the
 * screen. update builds the tiles and runs the frame loop, calling GameCore.redraw each step, and
 * redraw in turn calls render while running is true.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Arrow transition screen.
 */
public final class Transition extends Screen {
    private Tile[] sprites;
    private SpriteSheet frames;
    private int spriteId;
    private int firstFrame;
    private int lastFrame;
    private int[] yPositions;
    private int[] xPositions;
    private int count;
    private int speed;
    private boolean finished;
    private int mode;

    /** Set up arrow frames with the given mode, tile set, and layout. */
    public Transition(int mode, SpriteSheet frames,
                      int firstFrame, int lastFrame, int speed) {
        // spriteId starts at -1, so update builds tiles that cycle from firstFrame to lastFrame.
        spriteId = -1;
        this.mode = mode;
        this.frames = frames;
        this.speed = speed;
        this.firstFrame = firstFrame;
        this.lastFrame = lastFrame;
    }

    /** Animate the arrows moving off screen. */
    public final void update() {
        // The row count comes from frame 0's height, plus one when the tallest frame does not
        // divide the screen height. Height 320 with 32-pixel frames gives 10.
        int count = GameCore.height / frames.getFrameHeight(0);
        int _maxHeight = 0;
        // A sheet of zero-height frames makes the modulo below throw.
        for (int i = 0; i < frames.getFrameCount(); i++) {
            if (frames.getFrameHeight(i) > _maxHeight)
                _maxHeight = frames.getFrameHeight(i);
        }
        if (GameCore.height % _maxHeight != 0)
            count++;
        this.count = count;
        sprites = new Tile[this.count];
        xPositions = new int[this.count];
        yPositions = new int[this.count];
        if (spriteId != -1) {
            for (int i = 0; i < this.count; i++)
                sprites[i] = new Tile(frames, spriteId, 0, 0);
        } else {
            for (int i = 0; i < this.count; i++)
                sprites[i] = new Tile(frames, firstFrame, lastFrame, 0, 0);
        }
        // Each tile starts one first-tile frameSize to the left of the screen, and tiles are
        // stacked one tallest-frame height apart.
        for (int i = 0; i < this.count; i++) {
            xPositions[i] = -sprites[0].frameSize;
            yPositions[i] = _maxHeight * i;
            sprites[i].setOffset(xPositions[i], yPositions[i]);
        }
        finished = false;
        running = true;
        FrameTimer frameTimer = new FrameTimer();
        do {
            frameTimer.markStart();
            if (!finished) {
                for (int i = 0; i < this.count; i++) {
                    xPositions[i] += speed;
                    sprites[i].setOffset(xPositions[i], yPositions[i]);
                    sprites[i].advance();
                }
                // The loop ends once the first tile's x passes the screen width, so speed must be
                // positive for update to return.
                if (xPositions[0] > GameCore.width)
                    finished = true;
            }
            GameCore.redraw();
            frameTimer.sleepRemaining(50L);
        } while (!finished);
        // With running false, GameCore.paint stops drawing this screen.
        running = false;
    }

    /** Draw the screen. */
    public final void render(Graphics graphics) {
        switch (mode) {
        // Mode 0 fills from the left edge up to the tiles' right end, covering what they have
        // passed. Mode 1 fills from the tiles' x onward, so the screen behind them is left
        // uncovered.
        case 0: // '\0'
            graphics.setColor(15314);
            graphics.fillRect(0, 0, xPositions[0] + sprites[0].frameSize, GameCore.height);
            break;
        case 1: // '\001'
            graphics.setColor(15314);
            graphics.fillRect(sprites[0].offsetX, 0, GameCore.width + 100, GameCore.height);
            break;
        default:
            break;
        }
        for (int i = 0; i < count; i++) {
            Tile sprite = sprites[i];
            sprite.resource.draw(graphics, sprite.frame,
                sprite.offsetX + sprite.resource.getFrameWidth(sprite.frame) / 2,
                sprite.offsetY, 33, 0);
        }
    }

    /** Called when the screen size changes. */
    public final void onExit() {
        // GameCore.paint calls this after a size change; it resets Text's state.
        Text.reset();
    }

    /** Transitions are not interactive. */
    public final void keyPressed(int event) {
    }
}
