/*
 * Runs the startup flow as a state machine inside update(). States 0 to 2 (logos, sound prompt,
 * preview) each run one blocking screen and move on. State 3 shows the title page until
 * keyPressed(5) or a tap sets state 4. State 4 runs the main menu and its chosen action, then
 * loops until exit is confirmed. render draws only in state 3.
 */
import javax.microedition.lcdui.Graphics;

public final class SplashScreen extends Screen {

    private int state;
    private FrameTimer timer;
    private boolean exit;
    private SpriteSheet cover;
    private SpriteSheet logos;
    private SpriteSheet player1;
    private SpriteSheet cpu2;
    private SpriteSheet cpu1;
    private SpriteSheet tiles;
    private SpriteSheet texts;
    private SpriteSheet bulls;
    private String levelName;
    private Caption caption;

    public final void update()
    {
        state = 0;
        Text.loadFont("info");
        Text.loadFont("deselected");
        // Every sheet loads inside one try. A failure prints the trace and carries on, leaving the
        // later fields null.
        try {
            timer = new FrameTimer();
            cover = new SpriteSheet("cover.png");
            new SpriteSheet("okno.lmb");
            logos = new SpriteSheet("logos.lmb");
            texts = new SpriteSheet("textos.lmb");
            player1 = new SpriteSheet("player1.lmb");
            cpu1 = new SpriteSheet("cpu1.lmb");
            cpu2 = new SpriteSheet("cpu2.lmb");
            tiles = new SpriteSheet("tiles.lmb");
            bulls = new SpriteSheet("bulls.lmb");

            caption = new Caption("info", texts, 0, true);
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        running = true;
        do {
            switch (state) {
            case 0:
                new MessageScreen(logos, 0xffffff, 100).run();
                state = 1;
                break;

            case 1:
                MessageScreen dialog;
                (dialog = new MessageScreen(1, Resources.getString(14))).run();
                boolean soundOn;
                // The answer both switches sound and decides whether the looping tune starts.
                Sound.setEnabled(soundOn = dialog.selectedFirst);
                if (soundOn)
                    Sound.play("sanFermin.mid", true);
                state = 2;
                break;

            case 2:
                new Preview(player1, cpu1, cpu2, bulls, tiles).run();
                state = 3;
                break;

            case 3:
                // Resets the caption text on every frame while waiting for input.
                caption.setText(Resources.getString(10), true);
                break;

            case 4:
                MenuScreen menu;
                (menu = new MenuScreen(Resources.getString(11), texts, 2, 0)).run();

                // Options are 0 settings, 1 help after a message, 2 the sound prompt again
                // (stopping music if declined), 3 and 4 fixed messages, and 5 exit with
                // confirmation.
                switch (menu.getSelected()) {
                case 0:
                    new Options(0).run();
                    break;

                case 1:
                    levelName = Resources.getString(5);
                    new MessageScreen(4, levelName).run();
                    new Help(0).run();
                    break;

                case 2:
                    (dialog = new MessageScreen(1, Resources.getString(14))).run();
                    Sound.setEnabled(soundOn = dialog.selectedFirst);
                    if (soundOn)
                        Sound.play("sanFermin.mid", true);
                    else
                        Sound.stop();
                    break;

                case 3:
                    new MessageScreen(4, Resources.getString(6)).run();
                    break;

                case 4:
                    new MessageScreen(4, Resources.getString(7)).run();
                    break;

                case 5:
                    exit = true;
                    (dialog = new MessageScreen(1, Resources.getString(12))).run();
                    // Declining the exit prompt sets exit back to false, so the menu shows again.
                    exit = dialog.selectedFirst;
                    break;
                }
                break;
            }
            // The timer brackets only the redraw, after any blocking screen this state ran has
            // already returned.
            timer.markStart();
            GameCore.redraw();
            timer.sleepRemaining(50L);
        } while (!exit);
        // A closing transition plays once the exit is confirmed.
        new Transition(0, bulls, 0, 4, GameCore.width / 50).run();
    }

    public final void render(Graphics g)
    {
        if (state == 3) {
            // Fills the background, then draws the cover at half width, 5 px down, with anchor 17,
            // followed by the caption.
            Renderer.fillScreenAlpha(g, 32466, 255);
            cover.draw(g, 0, GameCore.halfWidth, 5, 17, 0);
            caption.paint(g);
        }
    }

    public final void keyPressed(int key)
    {
        switch (key) {
            // Key 5 leaves the title page only in state 3. Key 6 does nothing.
            case 5:
            if (state == 3)
                state = 4;
            break;

            case 6:
            break;
        }
    }

    public final void keyReleased(int key)
    {
    }

    public final void pointerPressed(int x, int y)
    {
        if (state == 3) {
            state = 4;
        }
    }

    public final void onExit()
    {
        Text.reset();
    }
}
