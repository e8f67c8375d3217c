/**
 * Replaces the GameCore instance with a new one, switches it to full-screen and shows it.
 */
public final class ResizeTask implements Runnable {
    public final void run() {
        GameCore.setInstance(new GameCore());
        GameCore.getInstance().setFullScreenMode(true);
        GameCore.show();
    }
}
