/*
 * Drives one runner through a numbered state machine that update advances once per tick, but only
 * while world.state is 2. setState picks an animation row, a frame delay in range and usually a
 * horizontal velocity, and each state's branch in update moves the runner and decides the next
 * state. aimAt launches the runner toward another actor by entering state 2. States 2 to 5 hand
 * over to state 6 once x passes 220 tiles, and state 6 moves on to state 7 past the goal marker.
 */
import javax.microedition.lcdui.Graphics;

public final class Runner extends Actor {

   /**
    * Lane row used in state 0 to set state 1's vertical target to tileSize4 plus lane times the
    * sprite height.
    */
   private int lane;

   public final int getState() {
       return state;
   }

    /**
     * Starts at -1 in reset so that setState(0) differs from it and takes effect.
     */
    private int state;
    private int cooldown;
    public final int getCooldown() {
        return cooldown;
    }

   /**
    * Speed of an aimAt launch, width/30; a 240-pixel screen gives 8.
    */
   private int launchSpeed;
   /**
    * Counts ticks spent in state 5.
    */
   private int stateTicks;
   /**
    * Counts ticks spent in state 4.
    */
   private int holdTicks;
   private int edgeX;
    
    public Runner(SpriteSheet sheet, int sourceX, int sourceY, int sourceLane, Options options) {
        super(sheet, sourceX, sourceY, options);
        lane = sourceLane;

        // Rows of sprite frame numbers: row 0 has one frame, row 1 a five-frame cycle, row 2 the
        // ten-frame sequence used while launched.
        frames2D = new byte[][] {
            { 10 },
            { 0, 1, 2, 3, 4 },
            { 5, 6, 7, 8, 8, 9, 10, 2, 3, 4 }
        };

        reset();
    }
    
    public final void reset() {
        x = originX;
        y = originY;
        // Base speed scales with screen width: 240 gives 5, so state 0 moves 10 per tick.
        speed = GameCore.width / 48;
        launchSpeed = GameCore.width / 30;
        state = -1;
        setState(0);

        // Picks a start frame from 0 up to the last index of the row that setState(0) just chose.
        frameIndex = Sound.random(0, frameData.length-1);

        active = true;
    }

    private void setState(int newState) {

        // never true, so state 6 can still be left
        if (newState != newState && state == 6) {
            return;
        }

        // Repeating the current state changes nothing, so the animation keeps running.
        if (newState != state) {
            switch (newState) {
                case 0:
                    range = 2;
                    frameData = frames2D[0];
                    setVelocityX(2 * speed);
                    break;
                    
                case 1:
                    range = 2;
                    frameData = frames2D[1];
                    // Covers the rest of the screen in about 17 ticks: at x 40 on a 240 screen,
                    // (240-40)/17 gives 11.
                    setVelocityX((GameCore.width - x) / 17);
                    break;
                    
                // Keeps the velocity that aimAt set just before calling this.
                case 2:
                    range = 3;
                    frameData = frames2D[2];
                    break;
                    
                case 3:
                    range = 2;
                    frameData = frames2D[1];
                    setVelocityX(speed);
                    setVelocityY(0);
                    break;

                case 4:
                    range = 4;
                    holdTicks = 0;
                    frameData = frames2D[1];
                    setVelocityX(speed - 2);
                    break;

                case 5:
                    range = 1; // fast
                    frameData = frames2D[1];
                    stateTicks = 0;
                    setVelocityX(speed + 2);
                    break;

                case 6:
                    range = 2;
                    frameData = frames2D[1];
                    break;
                    
                case 7:
                    range = 0;
                    frameData = frames2D[0];
                    setVelocityX(1);
                    break;                
            }

            // Every change restarts the animation and clears collidable until the next full cycle
            // completes.
            frameIndex = 0;
            collidable = false;
            state = newState;
        }
    }

    public final void update() {

        width = getWidth();
        height = getHeight();

        if (world.state == 2) {

            switch (state) {
                case 0:
                        // Runs in until it passes its own sprite width from the left edge, then
                        // takes its lane target.
                        if (x > getWidth()) {
                            targetY = world.tileSize4 + (lane * getHeight());
                            setState(1);
                        }
                        setPosition(x += velocityX, y += velocityY);
                        break;

                case 1:
                        // Closes 1/20 of the vertical gap per tick; integer division gives 0 for
                        // any gap within 19 pixels either way, which ends the move by snapping to
                        // the target.
                        velocityY = (targetY - y) / 20;

                        if (velocityY == 0) {
                           y = targetY;
                           velocityY = 0;

                           targetX = world.layers.getContentWidth() + getWidth();
                           targetY = world.layers.getContentHeight() / 2;                           
                           setState(3);
                        }
                        
                        setPosition(x += velocityX, y += velocityY);
                        break;

                case 2:
                        // Cooldown climbs 10 per tick while launched, then drains by 1 per tick in
                        // state 3 without going below zero.
                        cooldown += 10;

                        // Clamps the previous y into the band from tileSize4 to tileSize13 before
                        // this tick's move is added.
                        y = Math.max(world.tileSize4, y);
                        y = Math.min(world.tileSize13, y);

                        setPosition(x += velocityX, y += velocityY);
                        
                        if (x > (220 * world.tileSize)) {
                            setState(6);
                        }
                        
                        break;

                case 3:
                        // Here the move is added first and then clamped, so y stays inside the
                        // band.
                        y += velocityY;
                        y = Math.max(world.tileSize4, y);
                        y = Math.min(world.tileSize13, y);

                        // Past the screen width, velocityX is raised only while x is at or behind
                        // half a screen behind the player, to speed+2+levelIndex, for example
                        // 5+2+3 = 10.
                        if (x > GameCore.width) {
                           edgeX = world.player.x - (GameCore.width / 2);
                           if (x > edgeX) {
                           } else {
                               int playerSpeed = speed + 2;
                               velocityX = playerSpeed + world.levelIndex;
                           }
                        } 
                        // levelIndex/2 adds extra pace, for example 1 at level 3.
                        x += velocityX + (world.levelIndex / 2);

                        setPosition(x, y);

                        if (cooldown > 0) {
                            cooldown--;
                        }

                        if (x > (220 * world.tileSize)) {
                            setState(6);
                        }

                        break;
                                
                case 4:
                        holdTicks++;
                        if (holdTicks >= 20) {
                           setState(3);
                        }
                        
                        if (x > (220 * world.tileSize)) {
                            setState(6);
                        }

                        setPosition(x += velocityX, y += velocityY);
                        break;
                                
                case 5:
                        stateTicks++;
                        // Lasts 50 ticks per level; at levelIndex 0 the check passes on the first
                        // tick.
                        if (stateTicks >= (50 * world.levelIndex)) {
                           setState(3);
                        }
                        
                        if (x > (220 * world.tileSize)) {
                            setState(6);
                        }

                        setPosition(x += velocityX, y += velocityY);
                        break;

                case 6:
                        if (x > (world.goalMarker.left + (2 *  world.goalMarker.width2))) {
                            setState(7);
                        } else {
                            // Steers toward a point beyond the layers' content width, at a height
                            // of 9 tiles.
                            steerTo(world.layers.getContentWidth() + (2 * frameAt(frameData[frameIndex])), 9 * world.tileSize);
                        }
                        setPosition(x += velocityX, y += velocityY);
                        break;
            }

            // Publishes x into startX and y minus half the height into top2, the fields aimAt
            // reads on both actors.
            startX = x;
            top2 = y - (getHeight() / 2);

            // range sets the ticks per frame: range 1 or 0 advances every tick, range 4 every
            // fourth.
            if(--pathLength <= 0) {
                pathLength = range;
                if (++frameIndex > frameData.length-1) {
                    frameIndex = 0;
                    collidable = true;
                    
                    // A launch lasts one pass of the ten-frame row, then returns to state 3.
                    if (state == 2) {
                        setState(3);
                    }
                }
            }
        }
    }

    public final void aimAt(Actor target) {

        // Aims two tiles ahead of the target; when that point is this runner's own, the distance
        // counts as 1 and the launch has no speed.
        dx = (target.startX + (2 * world.tileSize)) - startX;
        dy = (target.top2) - top2;
        distance = Math.max(1, Geometry.sqrt(dx * dx + dy * dy));

        // Scales the direction to launchSpeed: dx 30 and dy 40 give distance 50, and with
        // launchSpeed 8 the velocities are 4 and 6 after truncation.
        velocityX = (launchSpeed * dx) / distance;
        velocityY = (launchSpeed * dy) / distance;

        setState(2);
    }

    public final void drawAt(Graphics g, int x, int y, int w, int h) {
        // Ignores w and h and draws the current frame's sprite at the given point.
        sheet.draw(g, frameData[frameIndex], x, y, 33, 0);
    }
}
