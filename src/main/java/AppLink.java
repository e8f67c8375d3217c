import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: the first startApp shows the canvas and starts the one thread that runs the screens;
 * later calls only show the canvas again.
 */
public final class AppLink extends MIDlet implements Runnable {
    public static AppLink midlet;

    protected void startApp() {
        if (midlet == null) {
            midlet = this;
            GameCore.show();
            // Screens block in their own loops, so they run off the host's event thread.
            new Thread(this).start();
        } else {
            GameCore.show();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public final void run() {
        new SplashScreen().run();
        notifyDestroyed();
    }
}
