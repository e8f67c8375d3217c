import java.lang.reflect.Field;

import org.microemu.app.Headless;

/**
 * Test helper: starts AppLink once in MicroEmulator's headless host, and reads and drives the
 * screen stack as a player would, with the host's key codes and taps.
 */
final class Host {
    /** MicroEmulator's key codes: arrows, Enter (fire) and the soft keys F1 and F2. */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

    private static boolean booted;

    static synchronized void boot() {
        if (!booted) {
            booted = true;
            Headless.main(new String[] {"--appclassloader", "system", "AppLink"});
            until(20, new Check() {
                public boolean met() {
                    return top() != null;
                }
            });
        }
    }

    interface Check {
        boolean met();
    }

    static void until(int seconds, Check check) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!check.met()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out on " + describe());
            Sound.sleep(20);
        }
    }

    /** The named field of an object, or of a class for a static one, found up the class chain. */
    private static Field field(Object owner, String name) throws NoSuchFieldException {
        for (Class type = owner instanceof Class ? (Class) owner : owner.getClass();; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null)
                    throw e;
            }
        }
    }

    static Object get(Object owner, String name) {
        try {
            return field(owner, name).get(owner instanceof Class ? null : owner);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void set(Object owner, String name, Object value) {
        try {
            field(owner, name).set(owner, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static int num(Object owner, String name) {
        return ((Integer) get(owner, name)).intValue();
    }

    static Screen top() {
        GameCore core = GameCore.getInstance();
        if (core == null)
            return null;
        int count = num(GameCore.class, "screenCount");
        return count == 0 ? null : ((Screen[]) get(GameCore.class, "screens"))[count - 1];
    }

    static String describe() {
        StringBuffer stack = new StringBuffer();
        int count = num(GameCore.class, "screenCount");
        for (int i = 0; i < count; i++)
            stack.append(((Screen[]) get(GameCore.class, "screens"))[i].getClass().getName()).append(' ');
        return stack.toString();
    }

    /**
     * Waits until the top screen is of the type and running, and still is a moment later: a menu
     * is running just before it pushes its opening transition.
     */
    static Screen waitFor(final Class type, int seconds) {
        Check check = new Check() {
            public boolean met() {
                Screen screen = top();
                return screen != null && type.isInstance(screen) && screen.running;
            }
        };
        Screen screen;
        do {
            until(seconds, check);
            screen = top();
            Sound.sleep(150);
        } while (top() != screen || !check.met());
        return screen;
    }

    /** Waits for a MessageScreen of the mode: 1 prompt, 4 paged text. */
    static MessageScreen waitForMessage(final int mode, int seconds) {
        until(seconds, new Check() {
            public boolean met() {
                Screen screen = top();
                return screen instanceof MessageScreen && screen.running && num(screen, "mode") == mode;
            }
        });
        return (MessageScreen) top();
    }

    static void press(int keyCode) {
        GameCore.getInstance().keyPressed(keyCode);
    }

    static void release(int keyCode) {
        GameCore.getInstance().keyReleased(keyCode);
    }

    static void key(int keyCode) {
        press(keyCode);
        release(keyCode);
    }

    static void tap(int x, int y) {
        GameCore.getInstance().pointerPressed(x, y);
        GameCore.getInstance().pointerReleased(x, y);
    }

    /** From the title or a running menu: opens the main menu and chooses the entry. */
    static void choose(int entry) {
        MenuScreen menu = (MenuScreen) waitFor(MenuScreen.class, 20);
        while (menu.getSelected() != entry)
            key(DOWN);
        key(FIRE);
    }

    /** Waits until the main menu is back and running. */
    static MenuScreen menu() {
        return (MenuScreen) waitFor(MenuScreen.class, 60);
    }
}
