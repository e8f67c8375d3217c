/*
 * Shows a menu built from one '$'-separated option string and returns the choice through
 * getSelected() once update() ends. update() loops, redrawing every frame, until a confirm key or
 * a tap sets done. keyPressed moves the selection with wraparound. render centres each label under
 * a sprite frame and records its position in labelX/labelY, which pointerPressed hit-tests, so
 * taps only work after one render. Mode 0 also animates coloured particles and runs a transition
 * before and after the loop.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends Screen {

    private String labels[];
    private int selected;
    private boolean done;
    private int count;
    private int rowSpacing;
    private SpriteSheet sprite;
    private int startOption;
    private int screenWidth;
    private int screenHeight;
    private int labelX[];
    private int labelY[];
    private int mode;
    private Vector particles;
    private int particleCount;

    public MenuScreen(String options, SpriteSheet sheet, int option, int menuMode)
    {
        // particleCount is still 0 here, so the Vector starts with capacity 0. The limit of 30 is
        // set below for mode 0 only.
        particles = new Vector(particleCount);
        mode = menuMode;
        sprite = sheet;
        labels = Text.split(options, '$');
        count = labels.length;
        labelX = new int[labels.length];
        labelY = new int[labels.length];
        selected = 0;
        startOption = option;
        if (mode == 0) {
            particleCount = 30;
            // screenHeight is still 0 at construction, because update() fills it in.
            spawnParticle();
        }           
    }

    public final void update()
    {
        running = true;
        FrameTimer timer = new FrameTimer();
        screenWidth = GameCore.width;
        screenHeight = GameCore.height;
        if (mode == 0)
            new Transition(1, new SpriteSheet("bulls.lmb"), 0, 4, screenWidth / 30).run();
        do {
            timer.markStart();
            if (mode == 0) {
                // Adds one particle per frame while size <= 30, so the list stops growing at 31.
                if (particles.size() <= particleCount)
                    spawnParticle();
                if (particles.size() >= 0)
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.elementAt(i);
                        particle.advance();
                        // A particle whose remaining count reaches 0 is reset and reused instead
                        // of removed.
                        if (particle.remaining <= 0)
                            particle.reset();
                    }

            }
            GameCore.redraw();
            // markStart at the top and sleepRemaining(50L) here bracket each frame.
            timer.sleepRemaining(50L);
        } while (!done);
        if (mode == 0)
            new Transition(0, new SpriteSheet("player1.lmb"), 1, 11, screenWidth / 30).run();
        running = false;
    }

    public final int getSelected()
    {
        return selected;
    }

    private void spawnParticle()
    {
        // The start position spans from -screenHeight to screenHeight.
        int position = Sound.random(-screenHeight, screenHeight);
        int speedX = Sound.random(1, 3);
        int speedY = Sound.random(1, 3);
        int color = Sound.random(0, 0xffffff);
        int size = Sound.random(1, 3);
        Particle particle = new Particle(0, position, speedX, speedY, color, size);
        particles.addElement(particle);
    }

    public final void keyPressed(int key)
    {
        // Keys 50/12288 move up, 56/16384 move down, and 5/53 confirm.
        switch (key) {
            case 50:
            case 12288:
                selected--;
                break;

            case 56:
            case 16384:
                selected++;
                break;

             case 5:
             case 53:
                 done = true;
                 break;
        }
        // Wraps around: with 4 labels, 3 goes to 4 and then to 0, and 0 goes to -1 and then to 3.
        if (selected > count - 1)
            selected = 0;
        if (selected < 0)
            selected = count - 1;
    }

    public final void render(Graphics g)
    {
        // Labels are placed below the sprite centre (sqY) by half the sprite's frame height.
        int squinha = sprite.getFrameHeight(0) / 2;
        int sqX = screenWidth / 2;
        int sqY = screenHeight / 4 + (screenHeight * 2) / 60;

        int yi;
        int margem = screenHeight / 26;

        int textH = Text.stringHeight(labels[0]);
        int margemTopo = sqY + squinha + textH;
        if (mode == 0) {
            g.setColor(32466);
            g.fillRect(0, 0, screenWidth, screenHeight);
            // The -1 is applied after the division. With screenHeight 320, sqY is 80+10=90; with
            // squinha 20 and textH 10, margemTopo is 120, and 4 labels give 200/4-1 = 49.
            rowSpacing = (screenHeight - margemTopo) / labels.length - 1;
        } else
        {
            yi = margem + 0;
            // Outside mode 0 there is no background fill, and a margin is taken off the top and
            // bottom before spacing.
            rowSpacing = (screenHeight - margem * 2 - margemTopo) / labels.length - 1;
        }
        sprite.draw(g, startOption, sqX, sqY, 3, 0);
        if (mode == 0)
            for (int i = 0; i < particles.size(); i++) {
                Particle particle = (Particle) particles.elementAt(i);
                particle.draw(g);
            }

        // The selected row uses the "info" font and the others use "deselected". Row i sits at
        // sqY+squinha+rowSpacing*(i+1).
        for (int i = 0; i < count; i++) {
            if (i == selected) {
                Text.selectFont("info");
            } else {
                Text.selectFont("deselected");
            }
            int opcoesX = screenWidth / 2 - Text.stringWidth(labels[i]) / 2;
            int opcoesY = sqY + squinha + rowSpacing * (i + 1);

            Text.drawString(g, opcoesX, opcoesY , 20, labels[i]);
            labelX[i] = opcoesX;
            labelY[i] = opcoesY;
        }
    }

    public final void pointerPressed(int x, int y)
    {
        for (int i = 0; i < count; i++) {
            // The tap is tested as a zero-size rectangle against each stored label box. The loop
            // does not break, so the last matching label wins.
            if (Collision.intersects(x, y, 0, 0, labelX[i], labelY[i], Text.stringWidth(labels[i]), Text.stringHeight(labels[i])))
            {
                selected = i;
                done = true;
            }
        }

    }

    public final void onPointerDrag(int x, int y)
    {
    }

    /**
     * Reloads the screen size from GameCore.
     */
    public final void onExit()
    {
        screenWidth = GameCore.width;
        screenHeight = GameCore.height;
    }

    public final void onLeave()
    {
        Sound.setEnabled(false);
    }

    public final void onEnter()
    {
        Sound.setEnabled(true);
    }
}
