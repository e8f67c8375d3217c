import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Music, resource streams, sleeping and random numbers.
 */
public final class Sound {
    private static final Random random = new Random();
    private static boolean enabled;
    private static Player player;

    /** A random number between the two bounds, both included, in either order. */
    public static int random(int min, int max) {
        return Math.min(min, max) + random.nextInt(Math.abs(max - min) + 1);
    }

    /** A stream over the resource at the root of the jar. */
    public static DataInputStream openStream(String name) {
        return new DataInputStream(Sound.class.getResourceAsStream("/" + name));
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    /** Off pauses the music and keeps it; on resumes it. */
    public static void setEnabled(boolean on) {
        enabled = on;
        try {
            if (player != null) {
                if (on)
                    player.start();
                else
                    player.stop();
            }
        } catch (Throwable thrown) {
            thrown.printStackTrace();
        }
    }

    /** Plays a MIDI resource while sound is enabled; a host with no sound leaves the game silent. */
    public static void play(String name, boolean loop) {
        if (!enabled)
            return;
        stop();
        try {
            player = Manager.createPlayer(openStream(name), "audio/midi");
            if (loop)
                player.setLoopCount(-1);
            player.start();
        } catch (Throwable thrown) {
            thrown.printStackTrace();
            stop();
        }
    }

    public static void stop() {
        if (player != null) {
            try {
                player.close();
            } catch (Throwable thrown) {
                thrown.printStackTrace();
            }
            player = null;
        }
    }
}
