/*
 * Holds the single full-screen canvas, a stack of up to ten screens, and the current screen size
 * in static fields that other classes read. show creates the canvas once and makes it current, and
 * push and pop change the stack. paint draws every running screen from bottom to top, while key
 * and pointer events go only to the top screen while it runs. paint and the key handlers are
 * synchronized on the canvas, so key input is not delivered while a frame is being drawn. Screens
 * that run their own loop drive frames through redraw.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Screen management hub for the game.
 */
public final class GameCore extends GameCanvas {
    private static GameCore instance = null;
    private static int screenWidth;
    private static int screenHeight;
    public static int width;
    public static int height;
    public static int halfWidth;
    public static int halfHeight;
    private static boolean wideScreen;
    private static Screen[] screens;
    private static int screenCount;
    private static boolean hidden;
    private static Image backBuffer;
    private static int drawCount;
    private static int tick;
    private static boolean bufferReady;
    private static boolean bufferPending;
    private static boolean alphaSupported;
    private static Image alphaTile;
    private static Graphics bufferGraphics;

    static {
        new Object();
    }

    /** Create the canvas, wire up buffers, and probe alpha capabilities. */
    public static void show() {
        // Later calls skip creation and only make the existing canvas current again.
        if (instance == null) {
            instance = new GameCore((byte) 0);
            instance.setFullScreenMode(true);
            screenWidth = instance.getWidth();
            screenHeight = instance.getHeight();
            setSize(screenWidth, screenHeight);
            // Only screens at least 176 pixels wide check for size changes in paint.
            wideScreen = screenWidth >= 176;
            screens = new Screen[10];
            screenCount = 0;
            hidden = true;
            backBuffer = null;
            drawCount = 0;
            GameCore.tick = 0;
            bufferReady = false;
            bufferPending = false;
            alphaSupported = false;
            alphaTile = null;
            bufferGraphics = null;
            // The alpha probe runs only when the display reports more than four alpha levels.
            if (Display.getDisplay(AppLink.midlet).numAlphaLevels() > 4) {
                int cellSize = 15;
                int[] pixels = new int[cellSize * cellSize];
                int seed = (int)System.currentTimeMillis();
                // Ten throwaway RGB images are built from a time-based fill before the probe
                // image.
                for (int warm = 10; --warm >= 0;) {
                    for (int i = 0; i < pixels.length; i += 2)
                        pixels[i] = seed++;
                    Image.createRGBImage(pixels, cellSize, cellSize, true);
                }
                int alpha = -2139062144;
                for (int i = 0; i < pixels.length; i += 2)
                    pixels[i] = alpha;
                Image tile =
                    Image.createRGBImage(pixels, cellSize, cellSize, true);
                // Reads the probe image back into the same array, overwriting the values written
                // above.
                tile.getRGB(pixels, 0, cellSize, 0, 0, cellSize, cellSize);
                int expected = pixels[0];
                // The unsigned shift keeps the alpha byte in 0..255 even when its top bit is set;
                // the other channels are masked to one byte.
                int alphaValue = expected >>> 24;
                int redValue = expected >> 16 & 255;
                int greenValue = expected >> 8 & 255;
                int blueValue = expected & 255;
                // Every channel must be strictly between 0 and 255 for the scan to run.
                if (alphaValue != 0 && redValue != 0 &&
                    greenValue != 0 &&
                    blueValue != 0 &&
                    alphaValue != 255 &&
                    redValue != 255 &&
                    greenValue != 255 &&
                    blueValue != 255) {
                    // Scan while the pixels match the first one.
                    for (int i = 0; i < pixels.length && pixels[i] == expected; i += 2) {
                    }
                }
            }
        }
        Display.getDisplay(AppLink.midlet).setCurrent(instance);
    }

    /** Update cached screen dimensions. */
    private static void setSize(int w, int h) {
        width = w;
        halfWidth = w / 2;
        height = h;
        halfHeight = h / 2;
    }

    /** Push a new active screen onto the stack. */
    public static void push(Screen newScreen) {
        // There is no bounds check: an eleventh push, or a pop on an empty stack, throws
        // ArrayIndexOutOfBoundsException.
        screens[screenCount++] = newScreen;
    }

    /** Pop the top screen from the stack. */
    public static void pop() {
        // Clearing the slot drops the stack's reference to the popped screen.
        screens[--screenCount] = null;
    }

    /** Request a repaint from the canvas. */
    public static void redraw() {
        try {
            // Paints synchronously on the caller's thread into the canvas's off-screen graphics,
            // then flushGraphics copies the result to the display. Any exception is discarded.
            instance.paint(instance.getGraphics());
            instance.flushGraphics();
        } catch (Exception exception) {
        }
    }

    private static boolean hasBackBuffer() {
        return backBuffer != null;
    }

    private GameCore(byte unusedMarker) {
        super(false);
    }

    public final void sizeChanged(int w, int h) {
        setSize(w, h);
    }

    public final void hideNotify() {
        // Screens are told from top to bottom; paint clears hidden again on the next frame.
        for (int i = screenCount; --i >= 0;)
            screens[i].onLeave();

        hidden = true;
    }

    public final void showNotify() {
        for (int i = screenCount; --i >= 0;)
            screens[i].onEnter();

    }

    /** Render the active screen stack. */
    public final synchronized void paint(Graphics graphics) {
        try {
            if (wideScreen) {
                // A size mismatch queues a ResizeTask on the display's event thread and stores the
                // new size. It also rebuilds any existing back buffer at that size and calls
                // onExit on every screen.
                if (screenWidth != instance.getWidth() || screenHeight != instance.getHeight()) {
                    Display.getDisplay(AppLink.midlet).callSerially(new ResizeTask());
                    screenWidth = instance.getWidth();
                    screenHeight = instance.getHeight();
                    setSize(screenWidth, screenHeight);
                    if (hasBackBuffer()) {
                        bufferReady = false;
                        backBuffer = null;
                        System.gc();
                        if (backBuffer == null) {
                            System.gc();
                            Sound.sleep(250L);
                            backBuffer = Image.createImage(width, height);
                            backBuffer.getGraphics();
                            bufferPending = true;
                        }
                    }
                    for (int i = screenCount; --i >= 0;) {
                        // Each onExit has its own try, so one failing screen does not stop the
                        // others.
                        try {
                            screens[i].onExit();
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }
            }
            // A pending back buffer is drawn at the top-left before the screens, and drawCount and
            // tick restart at 0.
            if (backBuffer != null && bufferPending) {
                boolean present = false;
                if (hasBackBuffer() && !bufferReady) {
                bufferReady = true;
                present = true;
                }
                if (present) {
                    graphics.drawImage(backBuffer, 0, 0, 20);
                    drawCount = 0;
                    tick = 0;
                    bufferReady = false;
                }
            }
            // Screens draw bottom to top, so the top screen draws last over the others; screens
            // with running false are skipped.
            for (int i = 0; i < screenCount; i++) {
                if (screens[i].running)
                    screens[i].render(graphics);
            }
            hidden = false;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public final synchronized void keyPressed(int keyCode) {
        try {
            // Only the top screen gets input, and only while it is running.
            if (screenCount > 0 && screens[screenCount - 1].running)
                screens[screenCount - 1]
                        .keyPressed(mapKey(keyCode));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public final synchronized void keyReleased(int keyCode) {
        try {
            if (screenCount > 0 && screens[screenCount - 1].running)
                screens[screenCount - 1].keyReleased(mapKey(keyCode));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private int mapKey(int keyCode) {
        // Negative device codes are folded to positive before the table lookup.
        int code = keyCode < 0 ? -keyCode : keyCode;
        switch (code) {
        default:
            break;

        // These codes pass through unchanged, so digit keys stay digits even where getGameAction
        // would map them to directions. keyCode -6 gives 6, and '2' gives 50.
        case 5: // '\005'
        case 6: // '\006'
        case 7: // '\007'
        case 8: // '\b'
        case 35: // '#'
        case 42: // '*'
        case 48: // '0'
        case 49: // '1'
        case 50: // '2'
        case 51: // '3'
        case 52: // '4'
        case 53: // '5'
        case 54: // '6'
        case 55: // '7'
        case 56: // '8'
        case 57: // '9'
        case 99: // 'c'
            return code;
        }
        // Game actions map to fixed codes: LEFT 4096, RIGHT 8192, UP 12288, DOWN 16384; unmatched
        // keys give 0.
        switch (getGameAction(keyCode)) {
        case LEFT:
            return 4096;

        case RIGHT:
            return 8192;

        case UP:
            return 12288;

        case DOWN:
            return 16384;
        }
        if (keyCode == -5)
            return 5;
        if (keyCode == -6)
            return 6;
        return keyCode != -7 ? 0 : 7;
    }

    public final void pointerPressed(int x, int y) {
        try {
            if (screenCount > 0 && screens[screenCount - 1].running)
                screens[screenCount - 1].pointerPressed(x, y);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public final void pointerReleased(int x, int y) {
        try {
            if (screenCount > 0 && screens[screenCount - 1].running)
                screens[screenCount - 1].pointerReleased(x, y);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Drag events reach no screen.
     */
    public final void pointerDragged(int x, int y) {
    }

    /**
     * Replaces the static singleton that show, redraw and paint use.
     */
    public static GameCore setInstance(GameCore canvas) {
        return instance = canvas;
    }

    public GameCore() {
        this((byte) 0);
    }

    public static GameCore getInstance() {
        return instance;
    }
}
