import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;

/**
 * One test a job, in the order a player meets them, on one game started from AppLink in the
 * headless host. Each test after the first starts and ends at the main menu; exit comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {

    @BeforeClass
    public static void start() {
        Host.boot();
    }

    private static boolean soundOn() {
        return ((Boolean) Host.get(Sound.class, "enabled")).booleanValue();
    }

    /** Whether Sound holds a player and it plays. */
    private static boolean musicPlays() {
        Player player = (Player) Host.get(Sound.class, "player");
        return player != null && player.getState() == Player.STARTED;
    }

    @Test
    public void job1StartShowsLogosMusicPromptPreviewAndTitle() {
        final MessageScreen logos = Host.waitForMessage(3, 20);
        // Each logo fades in and out under an overlay whose alpha stays in 0..255.
        Host.until(30, new Host.Check() {
            public boolean met() {
                int alpha = Host.num(logos, "alpha");
                assertTrue(alpha >= 0 && alpha <= 255);
                return !logos.running;
            }
        });
        // A paint after the last logo, before the screen is gone, still has a logo to show.
        logos.render(Image.createImage(GameCore.width, GameCore.height).getGraphics());
        Host.waitForMessage(1, 30);
        // The prompt starts on "No", so 5 answers no.
        Host.key(Host.FIRE);
        assertFalse(soundOn());
        Host.waitFor(Preview.class, 10);
        final SplashScreen splash = (SplashScreen) Host.waitFor(SplashScreen.class, 20);
        Host.until(10, new Host.Check() {
            public boolean met() {
                return Host.num(splash, "state") == 3 && Host.get(Host.get(splash, "caption"), "text").equals(Resources.getString(10));
            }
        });
        Host.tap(10, 10);
        assertEquals(4, Host.num(splash, "state"));
        Host.menu();
    }

    @Test
    public void job2MenuWrapsAndChoosesByKeyAndTap() {
        MenuScreen menu = Host.menu();
        assertEquals(0, menu.getSelected());
        Host.key(Host.UP);
        assertEquals(5, menu.getSelected());
        Host.key(Host.DOWN);
        assertEquals(0, menu.getSelected());
        Host.key('8');
        Host.key('2');
        assertEquals(0, menu.getSelected());
        // A tap on the fifth entry opens the about page.
        int[] x = (int[]) Host.get(menu, "labelX");
        int[] y = (int[]) Host.get(menu, "labelY");
        Host.tap(x[4] + 1, y[4] + 1);
        MessageScreen page = Host.waitForMessage(4, 20);
        assertEquals(Text.split(Resources.getString(7), '#')[0], Host.get(page, "title"));
        Host.key(Host.SOFT1);
        Host.menu();
    }

    private static Options play() {
        Host.choose(0);
        final Options game = (Options) Host.waitFor(Options.class, 20);
        Host.until(60, new Host.Check() {
            public boolean met() {
                return game.state == 2 && game.playing && game.player.getState() == 3;
            }
        });
        return game;
    }

    /** From the pause menu: quit, and yes. */
    private static void quit() {
        Host.choose(3);
        Host.waitForMessage(1, 10);
        Host.key(Host.LEFT);
        Host.key(Host.FIRE);
        Host.menu();
    }

    @Test
    public void job3PlayRunsKeysPauseAndQuit() {
        final Options game = play();
        final Monster player = game.player;
        int startX = player.x;
        int score = Host.num(game, "score");
        // Right sprints, left slows down, up and down change lane, 5 jumps.
        Host.press(Host.RIGHT);
        assertEquals(4, player.getState());
        assertEquals(player.speed + 3, player.getVelocityX());
        Host.release(Host.RIGHT);
        assertEquals(player.speed, player.getVelocityX());
        Host.press(Host.LEFT);
        assertEquals(player.speed - 3, player.getVelocityX());
        Host.release(Host.LEFT);
        Host.press(Host.UP);
        assertEquals(-player.speed, player.velocityY);
        Host.release(Host.UP);
        Host.press(Host.DOWN);
        assertEquals(player.speed, player.velocityY);
        Host.release(Host.DOWN);
        assertEquals(0, player.velocityY);
        Host.key(Host.FIRE);
        assertEquals(5, player.getState());
        Host.until(5, new Host.Check() {
            public boolean met() {
                return Host.num(game, "score") > 0;
            }
        });
        assertTrue(player.x > startX);
        assertTrue(Host.num(game, "score") > score);
        // A tap low in the middle of the screen jumps too.
        Host.until(5, new Host.Check() {
            public boolean met() {
                return player.getState() == 3;
            }
        });
        Host.tap(GameCore.halfWidth, GameCore.height - game.tileSize - 4);
        assertEquals(5, player.getState());
        // A tap on the bottom-right corner pauses; "Continue" goes back to the street.
        Host.tap(GameCore.width - 1, GameCore.height - 1);
        MenuScreen pause = (MenuScreen) Host.waitFor(MenuScreen.class, 10);
        assertEquals(9, game.state);
        assertTrue(game.running);
        Host.key(Host.FIRE);
        Host.until(10, new Host.Check() {
            public boolean met() {
                return game.state == 2;
            }
        });
        // The pause menu's help page returns to the pause menu; then quit.
        Host.key(Host.SOFT2);
        Host.choose(2);
        Host.waitForMessage(4, 10);
        Host.key(Host.SOFT1);
        Host.waitFor(MenuScreen.class, 10);
        quit();
    }

    private static void homeAllBulls(Options game) {
        Runner[] bulls = (Runner[]) Host.get(game, "enemies");
        for (int i = 0; i < bulls.length; i++)
            Host.set(bulls[i], "state", new Integer(7));
    }

    private static void waitForState(final Options game, final int state, int seconds) {
        Host.until(seconds, new Host.Check() {
            public boolean met() {
                return game.state == state;
            }
        });
    }

    @Test
    public void job3LevelEndPlazaNextLevelAndEnding() {
        final Options game = play();
        // In the pen when the last bull is home: the level ends with a bonus of 10 a health
        // point, the plaza scene plays and the next level starts.
        game.player.x = game.goalMarker.left + 1;
        int score = Host.num(game, "score");
        homeAllBulls(game);
        waitForState(game, 4, 10);
        assertTrue(Host.num(game, "score") >= score + 10 * game.player.getHealth());
        Host.waitFor(Preview.class, 20);
        Host.until(60, new Host.Check() {
            public boolean met() {
                return game.levelIndex == 1 && game.state == 2 && game.player.getState() == 3;
            }
        });
        assertEquals(5 * game.tileSize, game.player.x, 3 * game.player.speed * 20);
        // After the sixth level the ending scene plays, then the menu returns.
        game.levelIndex = 5;
        game.player.x = game.goalMarker.left + 1;
        homeAllBulls(game);
        Host.waitFor(PlazaScreen.class, 60);
        Host.menu();
    }

    @Test
    public void job3LostWhenBullsHomeFirstOrHealthGone() {
        Options game = play();
        // Far from the pen when the bulls are home.
        homeAllBulls(game);
        waitForState(game, 8, 10);
        final Caption message = game.messageBox;
        Host.until(5, new Host.Check() {
            public boolean met() {
                return Host.get(message, "text").equals(Resources.getString(17));
            }
        });
        Host.menu();
        // A bull's hit on the last point of health.
        final Options next = play();
        final Runner bull = ((Runner[]) Host.get(next, "enemies"))[0];
        Host.set(bull, "state", new Integer(7));
        next.player.setHealth(1);
        Host.until(10, new Host.Check() {
            public boolean met() {
                bull.setPosition(next.player.sprite.left, next.player.sprite.top);
                return next.state == 3;
            }
        });
        game = next;
        assertTrue(game.player.getHealth() <= 0);
        assertEquals(Resources.getString(18), Host.get(game.messageBox, "text"));
        waitForState(game, 8, 30);
        Host.menu();
    }

    private static void waitForPhase(final Help tutorial, final int phase) {
        Host.until(30, new Host.Check() {
            public boolean met() {
                return Host.num(tutorial, "phase") == phase && ((Boolean) Host.get(tutorial, "actionHeld")).booleanValue();
            }
        });
    }

    @Test
    public void job4TutorialPhasesWaitForTheirKeys() {
        Host.choose(1);
        Host.waitForMessage(4, 20);
        Host.key(Host.FIRE);
        Help tutorial = (Help) Host.waitFor(Help.class, 20);
        waitForPhase(tutorial, 0);
        // A tap low in the middle of the screen is 5.
        Host.tap(GameCore.halfWidth, GameCore.height - tutorial.tileSize - 4);
        waitForPhase(tutorial, 2);
        // Only the awaited key moves a phase on.
        Host.key(Host.RIGHT);
        Sound.sleep(200);
        assertFalse(((Boolean) Host.get(tutorial, "advancePressed")).booleanValue());
        Host.key(Host.LEFT);
        waitForPhase(tutorial, 3);
        // Releasing right stops the charge drain that pressing it starts.
        Host.key(Host.RIGHT);
        assertTrue(((Boolean) Host.get(tutorial, "scrollEnabled")).booleanValue());
        waitForPhase(tutorial, 4);
        Host.key(Host.RIGHT);
        waitForPhase(tutorial, 5);
        Host.press(Host.UP);
        assertTrue(((Boolean) Host.get(tutorial, "scrollUp")).booleanValue());
        Host.release(Host.UP);
        Host.key(Host.DOWN);
        waitForPhase(tutorial, 6);
        Host.key(Host.FIRE);
        assertEquals(5, tutorial.player.getState());
        waitForPhase(tutorial, 7);
        Host.menu();
        // F1 leaves at any phase.
        Host.choose(1);
        Host.waitForMessage(4, 20);
        Host.key(Host.FIRE);
        tutorial = (Help) Host.waitFor(Help.class, 20);
        Host.key(Host.SOFT1);
        Host.menu();
    }

    @Test
    public void job5HelpAndAboutPagesTurnAndLeave() {
        Host.choose(3);
        final MessageScreen page = Host.waitForMessage(4, 20);
        String[] pages = (String[]) Host.get(page, "wrappedLines");
        assertTrue(pages.length > 1 && pages.length <= 10);
        assertTrue(pages[0].indexOf(" ~") > 0);
        // The pages hold every word of the body, from the first.
        StringBuffer words = new StringBuffer();
        for (int i = 0; i < pages.length; i++)
            words.append(pages[i]);
        assertEquals(Text.split(Resources.getString(6), '#')[1] + " ", words.toString().replace(" ~", ""));
        Host.key(Host.LEFT);
        assertEquals(0, Host.num(page, "selected"));
        Host.key(Host.RIGHT);
        assertEquals(1, Host.num(page, "selected"));
        Host.key(Host.SOFT1);
        assertEquals(0, Host.num(page, "selected"));
        // Taps on the right and left halves of the bottom bar act as F2 and F1.
        Host.tap(GameCore.width - 2, GameCore.height - 2);
        assertEquals(1, Host.num(page, "selected"));
        Host.tap(2, GameCore.height - 2);
        assertEquals(0, Host.num(page, "selected"));
        for (int i = 0; i < pages.length; i++)
            Host.key(Host.FIRE);
        // A paint before the screen ends still has a page to show.
        page.render(Image.createImage(GameCore.width, GameCore.height).getGraphics());
        Host.menu();
        Host.choose(4);
        Host.waitForMessage(4, 20);
        Host.key(Host.SOFT1);
        Host.menu();
    }

    @Test
    public void job6MusicYesPlaysNoStops() {
        Host.choose(2);
        MessageScreen prompt = Host.waitForMessage(1, 20);
        int[] x = (int[]) Host.get(prompt, "optionX");
        int[] y = (int[]) Host.get(prompt, "optionY");
        Host.tap(x[0] + 1, y[0] + 1);
        assertTrue(prompt.selectedFirst);
        Host.menu();
        assertTrue(soundOn());
        Host.until(10, new Host.Check() {
            public boolean met() {
                return musicPlays();
            }
        });
        Host.choose(2);
        Host.waitForMessage(1, 20);
        Host.key(Host.FIRE);
        Host.menu();
        assertFalse(soundOn());
        assertEquals(null, Host.get(Sound.class, "player"));
    }

    @Test
    public void job7HostPauseAndResumeReachTheScreens() {
        Host.menu();
        GameCore.getInstance().hideNotify();
        assertFalse(soundOn());
        GameCore.getInstance().showNotify();
        assertTrue(soundOn());
        Options game = play();
        assertTrue(musicPlays());
        GameCore.getInstance().hideNotify();
        assertFalse(soundOn());
        assertFalse(musicPlays());
        GameCore.getInstance().showNotify();
        assertTrue(soundOn());
        assertTrue(musicPlays());
        Host.key(Host.SOFT2);
        quit();
    }

    private static void resize(int width, int height) {
        DeviceDisplayImpl display = (DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay();
        display.setDisplayRectangle(new Rectangle(0, 0, width, height));
        display.setDisplayPaintable(new Rectangle(0, 0, width, height));
        MIDletBridge.getMIDletAccess().getDisplayAccess().sizeChanged();
    }

    @Test
    public void job8SizeChangeReachesTheScreens() {
        Host.choose(2);
        MessageScreen prompt = Host.waitForMessage(1, 20);
        resize(240, 320);
        Host.until(10, new Host.Check() {
            public boolean met() {
                return GameCore.width == 240;
            }
        });
        // The prompt, which has no pages, takes the size change as the menu does.
        prompt.onExit();
        Host.key(Host.FIRE);
        final MenuScreen menu = Host.menu();
        assertEquals(320, Host.num(menu, "screenHeight"));
        resize(176, 220);
        Host.until(10, new Host.Check() {
            public boolean met() {
                return Host.num(menu, "screenWidth") == 176;
            }
        });
    }

    @Test
    public void job9ExitAsksAndEnds() {
        Host.choose(5);
        Host.waitForMessage(1, 20);
        Host.key(Host.FIRE);
        Host.menu();
        Host.choose(5);
        Host.waitForMessage(1, 20);
        Host.key(Host.LEFT);
        Host.key(Host.FIRE);
        Host.until(20, new Host.Check() {
            public boolean met() {
                return Host.top() == null;
            }
        });
    }
}
