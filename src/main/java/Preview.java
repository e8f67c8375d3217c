/*
 * Plays a non-interactive scene: a tile map with a crowd of animated sprites, their shadows and
 * six coins all walking right while a camera follows the first sprite. The six-sheet constructor
 * builds the plaza scene (mode 1) with a caption, music and a closing transition; the five-sheet
 * one builds the tutorial scene (mode 0), which fades through an alpha fill. update runs the loop
 * at 50 ms per frame until the mode's end condition, and render draws whatever state that loop
 * leaves when GameCore.redraw asks for it.
 */
import javax.microedition.lcdui.Graphics;

public final class Preview extends Screen {

    private int width;
    private int height;
    // ---------------------------------------------------------------------------
    private int mode;
    // preview mode:
    // 0 - Tutorial (fades out)
    // 1 - Plaza preview (ends with a transition)
    private boolean finished;
    private WidgetPanel world;
    // environment objects
    private Animation[] sprites;
    private Animation[] shadows;
    private int spriteCount;
    private Animation[] coins;
    private int coinCount;
    /**
     * Moves the world's view; update points it at the first sprite every frame.
     */
    private Mover camera;
    private Block tileMap;
    /**
     * Set from tileMap.getTileSize() and used as the unit for every spawn range and for the
     * camera height.
     */
    private int tileSize;
    /**
     * leftLimit and topLimit are the lower and upper bounds of a sprite's starting x, so sprites
     * start 8 to 1 units left of the origin and walk in.
     */
    private int leftLimit;
    private int topLimit;
    private int spawnX;
    private int spawnSpan;
    private Caption infoText;
    private int progress; // fade progress [0..255]

    public Preview(SpriteSheet sheetA, SpriteSheet sheetB, SpriteSheet sheetC, SpriteSheet sheetD, SpriteSheet sheetE, SpriteSheet sheetF) {

        this.width = GameCore.width;
        this.height = GameCore.height;
        this.finished = false;
        this.mode = 1;

        // creating scene

        world = new WidgetPanel(0, 0, width, height);
        world.enableBlocks(true);
        camera = new Mover(world);

        tileMap = new Block("plaza.bin", sheetE, 0, 0, false);
        world.addBlock(tileMap, "scene");

        tileSize = tileMap.getTileSize();
        leftLimit = tileSize * -8;
        topLimit = -1 * tileSize;
        spawnX = 6 * tileSize;
        spawnSpan = 9 * tileSize;

        // creating preview sprites
        spriteCount = Sound.random(15, 30); // random sprite count
        sprites = new Animation[spriteCount];
        shadows = new Animation[spriteCount];

        final byte[] SPRITE_SEQ = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
        // The first sprite is the one the camera follows; in the plaza it always starts at y = 7
        // units, while the others get y between spawnX and spawnSpan, 6 to 9 units.
        sprites[0] = new Animation(sheetA, SPRITE_SEQ, Sound.random(leftLimit, topLimit), tileSize * 7, true, 0, 1, 33);
        world.addWidget(sprites[0], 1);

        // Each shadow uses frame 0 of the same sheet at the sprite's position and is added with 0
        // where sprites use 1; update moves it onto its sprite every frame.
        shadows[0] = new Animation(sheetA, 0, sprites[0].left, sprites[0].top, 3);
        world.addWidget(shadows[0], 0);

        // diversify other sprites
        for (int i = 1; i < spriteCount; ++i) {

            // Sound.random(1, 2) picks one of the two crowd sheets for each sprite after the
            // first.
            switch (Sound.random(1, 2)) {

                case 1:
                    sprites[i] = new Animation(sheetB, SPRITE_SEQ, Sound.random(leftLimit, topLimit), Sound.random(spawnX, spawnSpan), true, 0, 1, 33);
                    shadows[i] = new Animation(sheetB, 0, sprites[i].left, sprites[i].top, 3);
                    break;

                case 2:
                    sprites[i] = new Animation(sheetC, SPRITE_SEQ, Sound.random(leftLimit, topLimit), Sound.random(spawnX, spawnSpan), true, 0, 1, 33);
                    shadows[i] = new Animation(sheetC, 0, sprites[i].left, sprites[i].top, 3);
                    break;
            }

            world.addWidget(sprites[i], 1);
            world.addWidget(shadows[i], 0);
        }

        // environment coins
        coinCount = 6;

        coins = new Animation[coinCount];
        final byte[] COIN_SEQ = {0, 1, 2, 3, 4};

        for (int i = 0; i < coinCount; ++i) {
            // Coins start 14 to 9 units left of the origin, behind the sprites' range, so the
            // plaza's end test on the first coin waits for a trailing object to pass the map's
            // end.
            coins[i] = new Animation(sheetD, COIN_SEQ, Sound.random(-14, -9) * tileSize, Sound.random(7 * tileSize, 10 * tileSize), true, 0, 1, 33);
            world.addWidget(coins[i], 1);
        }

        // creating text info

        infoText = new Caption("info", sheetF, 0);
    }

    public Preview(SpriteSheet spriteSheet1, SpriteSheet spriteSheet2, SpriteSheet spriteSheet3, SpriteSheet spriteSheet4, SpriteSheet spriteSheet5) {

        this.width = GameCore.width;
        this.height = GameCore.height;
        this.finished = false;
        this.mode = 0;
        this.progress = 0;

        // creating scene

        world = new WidgetPanel(0, 0, this.width, this.height);
        world.enableBlocks(true);
        camera = new Mover(world);

        tileMap = new Block("tutorial.bin", spriteSheet5, 0, 0, false);
        world.addBlock(tileMap, "scene");

        tileSize = tileMap.getTileSize();
        leftLimit = tileSize * -8;
        topLimit = -1 * tileSize;
        spawnX = 6 * tileSize;
        spawnSpan = 8 * tileSize;

        // creating preview sprites
        spriteCount = Sound.random(15, 30); // random sprite count
        sprites = new Animation[spriteCount];
        shadows = new Animation[spriteCount];

        final byte[] SPRITE_SEQ = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
        sprites[0] = new Animation(spriteSheet1, SPRITE_SEQ, Sound.random(leftLimit, topLimit), Sound.random(spawnX, spawnSpan), true, 0, 1, 33);
        world.addWidget(sprites[0], 1);

        shadows[0] = new Animation(spriteSheet1, 0, sprites[0].left, sprites[0].top, 3);
        world.addWidget(shadows[0], 0);

        // diversify other sprites
        for (int i = 1; i < spriteCount; ++i) {

            switch (Sound.random(1, 2)) {

                case 1:
                    sprites[i] = new Animation(spriteSheet2, SPRITE_SEQ, Sound.random(leftLimit, topLimit), Sound.random(spawnX, spawnSpan), true, 0, 1, 33);
                    shadows[i] = new Animation(spriteSheet2, 0, sprites[i].left, sprites[i].top, 3);
                    break;

                case 2:
                    sprites[i] = new Animation(spriteSheet3, SPRITE_SEQ, Sound.random(leftLimit, topLimit), Sound.random(spawnX, spawnSpan), true, 0, 1, 33);
                    shadows[i] = new Animation(spriteSheet3, 0, sprites[i].left, sprites[i].top, 3);
                    break;
            }

            world.addWidget(sprites[i], 1);
            world.addWidget(shadows[i], 0);
        }

        // environment coins
        coinCount = 6;

        coins = new Animation[coinCount];
        final byte[] COIN_SEQ = {0, 1, 2, 3, 4};

        for (int i = 0; i < coinCount; ++i) {
            // Tutorial coins get y between 5 and 9 units instead of the plaza's 7 to 10.
            coins[i] = new Animation(spriteSheet4, COIN_SEQ, Sound.random(-14, -9) * tileSize, Sound.random(5 * tileSize, 9 * tileSize), true, 0, 1, 33);
            world.addWidget(coins[i], 1);
        }
    }

    public void update() {

        this.width = GameCore.width;
        this.height = GameCore.height;

        final FrameTimer tmp_loop = new FrameTimer();

        if (mode == 1) {
            // The music starts once, before the loop.
            Sound.play("win.mid", false);
        }

        running = true;

        do {
            tmp_loop.markStart();

            if (mode == 1) {
                // The caption text is set again on every frame.
                infoText.setText(Resources.getString(9), true);
            }

            // actually move pictures
            for (int i = 0; i < spriteCount; ++i) {

                // Each frame every sprite moves by a new random step kept in extra; for a width of
                // 240 that is Sound.random(4, 6) pixels, so the crowd spreads out as it walks.
                sprites[i].extra = Sound.random(width / 50, width / 40);

                sprites[i].setPosition(sprites[i].left += sprites[i].extra, sprites[i].top);
                sprites[i].advance();

                // Shadows are never moved on their own; they copy the sprite's position after its
                // step.
                shadows[i].setPosition(sprites[i].left, sprites[i].top);
                shadows[i].advance();
            }

            for (int i = 0; i < coinCount; ++i) {

                coins[i].extra = Sound.random(width / 50, width / 40);

                coins[i].setPosition(coins[i].left += coins[i].extra, coins[i].top);
                coins[i].advance();
            }

            // The camera tracks the first sprite's x and stays at y = 4 units (tileSize << 2,
            // which is 64 for a tileSize of 16).
            camera.setPosition(sprites[0].left, (tileSize << 2));
            camera.step();

            if (mode == 1) {

                if (coins[0].left > tileMap.width) {
                    finished = true;
                }

            } else if (mode == 0) {

                // The fade grows by 5 per frame, so progress first exceeds 255 at frame 52 (260),
                // about 2.6 s at 50 ms a frame.
                progress += 5;

                if (progress > 255) {
                    finished = true;
                }
            }

            GameCore.redraw();

            // Sleeps whatever is left of the 50 ms counted from markStart.
            tmp_loop.sleepRemaining(50L); // 20 fps

        } while (!finished);

        if (mode == 1) {

            // Only the plaza runs a Transition, built from a freshly loaded player1.lmb sheet,
            // after its loop ends and before running is cleared.
            new Transition(0, new SpriteSheet("player1.lmb"), 1, 11, this.width / 30).run();
        }

        running = false;
    }

    public void onExit() {

        // Refits the world and refreshes the cached size from GameCore.
        this.world.fitToScreen();

        this.width = GameCore.width;
        this.height = GameCore.height;
    }

    public void keyPressed(int keyCode) {
    }

    public void render(Graphics graphics) {

        if (mode == 1) {

            world.paint(graphics);
            infoText.paint(graphics);

        } else if (mode == 0) {

            // Once the tutorial has finished, only the fill is drawn, with progress passed as its
            // alpha argument.
            if (!finished) {
                world.paint(graphics);
            }

            Renderer.fillScreenAlpha(graphics, 0x7ED2, progress);
        }
    }
}
