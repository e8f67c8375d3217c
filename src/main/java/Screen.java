/*
 * Base for screens driven by GameCore: run brackets update between GameCore.push and GameCore.pop,
 * the pop in finally so it happens even if update throws.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Screen {

    public boolean running;

    public void onEnter() {
    }

    public void onLeave() {
    }

    public void onExit() {
    }

    public abstract void update();

    public abstract void render(Graphics graphics);

    public abstract void keyPressed(int keyCode);

    public void keyReleased(int keyCode) {
    }

    public void pointerPressed(int x, int y) {
    }

    public void pointerReleased(int x, int y) {
    }

    public final void run() {

        GameCore.push(this);

        try {
            // running is cleared before update; a subclass's update sets it while its own loop
            // runs.
            running = false;
            update();
        } finally {
            GameCore.pop();
        }
    }
}
