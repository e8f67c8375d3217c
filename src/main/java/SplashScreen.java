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

    public final void run()
    {
        state = 0;
        Text.preload("info");
        Text.preload("deselected");
        // A failed load is only logged, and the loop below still runs with whatever fields were
        // set, possibly null.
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
                new MessageScreen(logos, 0xffffff, 100).show();
                state = 1;
                break;

            case 1:
                MessageScreen dialog;
                (dialog = new MessageScreen(1, Resources.getString(14))).show();
                boolean soundOn;
                Sound.setEnabled(soundOn = dialog.confirmed);
                if (soundOn)
                    Sound.play("sanFermin.mid", true);
                state = 2;
                break;

            case 2:
                new Preview(player1, cpu1, cpu2, bulls, tiles).show();
                state = 3;
                break;

            // State 3 stays put until a key or tap moves it to 4. Each pass re-shows the caption.
            case 3:
                caption.show(Resources.getString(10), true);
                break;

            case 4:
                // The menu's selected index maps directly onto the cases below, so the order of
                // the option string must match them.
                MenuScreen menu;
                (menu = new MenuScreen(Resources.getString(11), texts, 2, 0)).show();

                switch (menu.getSelected()) {
                case 0:
                    Options opcoes;
                    (opcoes = new Options(0)).show();
                    break;

                case 1:
                    levelName = Resources.getString(5);
                    new MessageScreen(4, levelName).show();
                    Help help;
                    (help = new Help(0)).show();
                    break;

                case 2:
                    (dialog = new MessageScreen(1, Resources.getString(14))).show();
                    Sound.setEnabled(soundOn = dialog.confirmed);
                    if (soundOn)
                        Sound.play("sanFermin.mid", true);
                    else
                        Sound.stop();
                    break;

                case 3:
                    new MessageScreen(4, Resources.getString(6)).show();
                    break;

                case 4:
                    new MessageScreen(4, Resources.getString(7)).show();
                    break;

                case 5:
                    // Set before the dialog and then overwritten by its answer, so only a
                    // confirmed quit ends the loop.
                    exit = true;
                    (dialog = new MessageScreen(1, Resources.getString(12))).show();
                    exit = dialog.confirmed;
                    break;
                }
                break;
            }
            timer.tick();
            GameCore.update();
            timer.sleep(50L);
        } while (!exit);
        new Transition(0, bulls, 0, 4, GameCore.screenWidth / 50).show();
    }

    public final void paint(Graphics g)
    {
        if (state == 3) {
            Renderer.fillBackground(g, 32466, 255);
            cover.drawFrame(g, 0, GameCore.coverX, 5, 17, 0);
            caption.paint(g);
        }
    }

    public final void onKey(int key)
    {
        switch (key) {
            case 5:
            // Key 5 advances only past the title caption. It is ignored in the other states.
            if (state == 3)
                state = 4;
            break;

            case 6:
            break;
        }
    }

    public final void onKeyRelease(int key)
    {
    }

    public final void onPointer(int x, int y)
    {
        if (state == 3) {
            state = 4;
        }
    }

    public final void initSize()
    {
        Text.release();
    }
}
