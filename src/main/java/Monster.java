/*
 * Drives an on-screen enemy through a numbered state machine. changeState sets up each state once:
 * it picks the frame row from frames2D, sets the ticks per frame in range, and starts any
 * velocities, phases or timers. update runs each tick and applies the per-state motion. It moves
 * the actor and its companion Animation together, keeps vertical position between two tile rows,
 * then calls advanceFrame. advanceFrame sets collidable when a row's last frame is passed, and
 * update reads that flag to leave state 7 or to pick a new idle row. drawAt paints the current
 * frame, with an optional blinking debug label.
 */
import javax.microedition.lcdui.Graphics;

public final class Monster extends Actor
{
    /**
     * Row of frames2D chosen at random for the idle animation while world.state is 1.
     */
    private int variant;
    /**
     * Current state, 0 to 12; it is -1 only inside reset, so that reset's changeState(0) is never
     * skipped as a repeat.
     */
    private int state;
    /**
     * Start value of the phase counter for the arcs of states 5 and 8, which count up by one per
     * tick.
     */
    private int startOffset;
    /**
     * Phase at which an arc ends; states 3, 4 and 7 start with phase already here, so no arc runs.
     */
    private int phaseLimit;
    private int phase;
    /**
     * Chooses the lunge direction for states 9 and 10; see the matching switches in update.
     */
    private int attackKind;
    /**
     * Ticks left in a state 9 or 10 lunge.
     */
    private int attackTimer;
    /**
     * Ticks left in state 11 before state 3 resumes.
     */
    private int stunTimer;
    /**
     * Lunge speed in pixels per tick; state 9 rerolls it every tick.
     */
    private int attackDistance;
    public Animation sprite;
    /**
     * While true, the movement of states 3 and 4 holds horizontal velocity at zero.
     */
    public boolean holding;
    /**
     * Set when the player stands in the goal zone; nothing reads it.
     */
    public int savedHealth;
    private boolean debugOverlay;
    /**
     * Extra offsets for the state 8 arc: each tick stepX is added to y and stepY to x.
     */
    private int stepX;
    private int stepY;
    /**
     * Blink phase of the debug overlay, flipped every fifth drawAt call.
     */
    private boolean blinkOn;
    private int blinkCounter;
    private int maxCharge;
    private int charge;
    private int maxHealth;
    private int health;
    /**
     * Ticks per step for the current state, 2 in the arcs of states 5, 6 and 8; nothing reads it.
     */
    private int stepRate;

    /**
     * Only the first argument is kept, in stepY, and stepX is cleared, so the state 8 arc gets no
     * extra vertical offset.
     */
    public final void setStep(int stepY, int unused)
    {
        this.stepY = stepY;
        stepX = 0;
    }

    public final int getMaxCharge()
    {
        return maxCharge;
    }

    public final int getCharge()
    {
        return charge;
    }

    public final void setCharge(int value)
    {
        // The value is stored only while charge does not exceed maxCharge; the value itself is
        // not range-checked.
        if (charge < maxCharge + 1)
        {
        	charge = value;
        }
    }

    public final int getMaxHealth()
    {
        return maxHealth;
    }

    public final int getHealth()
    {
        return health;
    }

    public final void setHealth(int value)
    {
        // Same rule as setCharge, applied to health and maxHealth.
        if (health < maxHealth + 1)
        {
        	health = value;
        }
    }

    public final int getState()
    {
        return state;
    }

    public Monster(int variant, SpriteSheet image, int x, int y, Options options, boolean visible, boolean debug) {
    	super(image, x, y, options);
        debugOverlay = debug;
        // startX and top2 are recomputed from x and y here and after every tick in update,
        // so they follow the actor.
        startX = x;
        top2 = y - getHeight() / 2;
        // Arcs run phase from -10 to 10, adding it to y each tick; those steps sum to zero, so
        // a state 5 jump ends at its starting height.
        startOffset = -10;
        phaseLimit = 11;
        // Animation frame rows, indexed by state
        frames2D = new byte[][]
        {
            {
                33, 33, 31, 32, 32, 31, 31, 32, 32, 31
            },
            {
                33, 33, 34, 34, 33, 33, 34, 34
            },
            {
                33, 33, 35, 36, 36, 35, 35, 36, 36, 36,
                35
            },
            {
                2, 3, 4, 5, 6, 8, 9, 10, 11, 12
            },
            {
                1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
                11, 12
            },
            {
            	(byte) Sound.random(24, 27)
            },
            {
                28, 29, 30
            },
            {
                2, 3, 37, 5, 6, 8, 9, 10, 38
            },
            {
                22, 23
            },
            {
                14, 15, 16, 21, 13, 14, 16, 21, 13, 10,
                11, 12
            },
            {
                13, 14, 15, 16, 17, 18, 19, 19, 20, 20
            },
            {
                2, 39, 4, 39, 6, 39, 9, 39, 11
            }
        };
        // The companion sprite goes into world.layers at index 0 and is advanced once before reset
        // positions it.
        sprite = new Animation(image, 0, x, y, 3);
        world.layers.addWidget(sprite, 0);
        sprite.advance();
        this.visible = visible;
        reset();
        blinkOn = true;
        blinkCounter = 0;
    }

    public final void reset()
    {
        x = originX;
        y = originY;
        charge = 100;
        maxCharge = 100;
        health = 100;
        maxHealth = 100;
        // Speed scales with screen width: a 240-pixel-wide screen gives 6 pixels per tick, and
        // update drains charge whenever horizontal velocity exceeds it.
        speed = GameCore.width / 40;
        active = true;
        // Forces changeState(0) to run its setup even if the monster was already in state 0.
        state = -1;
        changeState(0);
        // A monster that isn't visible steers toward the middle of the layer area's width at its
        // full height.
        if (!visible)
        {
            setTargetX(world.layers.getContentWidth() / 2);
            setTargetY(world.layers.getContentHeight());
        }
        // Realigns the companion sprite's centre with the reset position.
        sprite.centerX = x;
        sprite.centerY = y;
    }

    public final void changeState(int state)
    {
        // Re-entering the current state does nothing, so repeated calls never restart timers or
        // phases.
        if (state != this.state)
        {
            switch (state)
            {
			    case 0:
			    	// range is the number of ticks each frame stays shown; see advanceFrame.
			    	range = 3;
			        break;
			
			    case 3 :
			    	phase = phaseLimit;
			        range = 1;
			        setVelocityX(speed);
			        setVelocityY(0);
			        sprite.placeAt(x, y);
			        break;
			
			    case 4 :
			    	phase = phaseLimit;
			        range = 0;
			        sprite.placeAt(x, y);
			        break;
			
			    case 5 :
			    	// The single frame of row 5 is rerolled each time the jump starts.
			    	frames2D[state][0] = (byte) Sound.random(24, 27);
			        phase = startOffset;
			        range = 2;
			        // The sprite keeps its centreY while y arcs, so during the jump the actor
			        // moves vertically apart from its sprite.
			        sprite.placeAt(x, sprite.centerY);
			        break;
			
			    case 6 : 
			    	range = 0;
			        sprite.placeAt(x, sprite.centerY);
			        break;
			
			    case 7 :
			    	phase = phaseLimit;
			        range = 2;
			        setVelocityX(speed - 1);
			        sprite.placeAt(x, y);
			        break;
			
			    case 8 :
			    	phase = startOffset;
			        range = 2;
			        setVelocityX(speed - 1);
			        sprite.placeAt(x, sprite.centerY);
			        break;
			
			    case 9 :
			    	// Kinds 0 to 2 lunge toward positive x, positive y or negative y in update.
			    	attackKind = Sound.random(0, 2);
			        attackTimer = 15;
			        attackDistance = speed / 2;
			        range = 2;
			        setVelocityX(speed - 1);
			        sprite.placeAt(x, y);
			        break;
			
			    case 10 : 
			    	// Kinds 1 to 3 match cases 1 to 3 of the state 10 switch in update.
			    	attackKind = Sound.random(1, 3);
			        attackTimer = Sound.random(10, 35);
			        // A visible monster lunges with zero distance, so only its animation and timer
			        // run.
			        if (visible)
			        {
			        	attackDistance = 0;
			        }
			        else
			        {
			        	attackDistance = Sound.random(world.tileSize / 8, world.tileSize / 5);
			        }
			        setVelocityX(1);
			        range = 2;
			        sprite.placeAt(x, y);
			        break;
			
			    default:
			        break;
			
			    case 11 : 
			    	stunTimer = 25;
			        range = 2;
			        sprite.placeAt(x, y);
			        setVelocityX(speed / 2);
			        setVelocityY(0);
			        break;
			
			    case 12 : 
			    	// State 12 stops play and has no row in frames2D, which is why the frame
			    	// change below skips it.
			    	world.playing = false;
			        sprite.placeAt(x, y);
			        break;
            }
            if (state != 12)
            {
            	frameData = frames2D[state];
            	frameIndex = 0;
            	// Cleared so that it marks the end of the new row; advanceFrame sets it again.
            	collidable = false;
            }
            if (state == 5 || state == 6 || state == 8)
            {
            	stepRate = 2;
            }
            else
            {
            	stepRate = 1;
            }
            this.state = state;
        }
    }

    public final void update()
    {
        // Only world states 1 and 2 run per-state logic; the code after this switch runs on every
        // tick.
        switch (world.state)
        {
        case 1 :
        	Monster monster = this;
            // Once the previous row has finished, a random idle row 0 to 2 is chosen and shown at
            // six ticks per frame.
            if (collidable)
            {
                variant = Sound.random(0, 2);
                monster.frameData = frames2D[variant];
                monster.range = 6;
                monster.collidable = false;
            }
            break;

        case 2 :
            monster = this;
            monster.width = monster.getWidth();
            monster.height = monster.getHeight();
            switch (monster.state)
            {
            default:
                break;

            // No break: state 4 falls into the state 3 movement, first switching to state 3 once
            // charge is gone.
            case 4 :
            	monster = this;
                if (monster.charge <= 0)
                {
                	monster.changeState(3);
                }

            case 3 : 
                // pad remembers the last nonzero horizontal velocity. When not holding, a nonzero
                // velocity is kept, and a zero one (left by holding) restarts at speed.
                if (monster.getVelocityX() != 0)
                {
                	monster.pad = monster.getVelocityX();
                }
                if (monster.holding)
                {
                	monster.setVelocityX(0);
                }
                else
                {
	                if (monster.getVelocityX() == 0)
	                {
	                	monster.setVelocityX(monster.speed);
	                }
	                else
	                {
	                	monster.setVelocityX(monster.pad);
	                }
                }
                // Both sprite and actor are clamped between tileSize4 and tileSize13, so they stay
                // in the same vertical band.
                monster.sprite.centerY += monster.velocityY;
                monster.sprite.centerY = Math.max(monster.world.tileSize4, monster.sprite.centerY);
                monster.sprite.centerY = Math.min(monster.world.tileSize13, monster.sprite.centerY);
                monster.y += monster.velocityY;
                monster.y = Math.max(monster.world.tileSize4, monster.y);
                monster.y = Math.min(monster.world.tileSize13, monster.y);
                break;

            case 5 :
            case 6 :
                // Trace: y moves by -10, -9 … -1. At phase 0 the state becomes 6 with phase
                // kept. y then moves by +1 … +10, and at phase 11 state 3 resumes.
                if (monster.phase < monster.phaseLimit)
                {
                	monster.y += monster.phase;
                    if (monster.phase == 0)
                    {
                        monster.changeState(6);
                    }
                }
                else
                {
                	monster.changeState(3);
                }
            	monster.phase++;
                break;

            case 7 :
                // Half-speed vertical drift; state 7 ends when its row finishes and advanceFrame
                // has set collidable.
                monster.sprite.centerY += monster.velocityY / 2;
                monster.sprite.centerY = Math.max(monster.world.tileSize4, monster.sprite.centerY);
                monster.sprite.centerY = Math.min(monster.world.tileSize13, monster.sprite.centerY);
                monster.y += monster.velocityY / 2;
                monster.y = Math.max(monster.world.tileSize4, monster.y);
                monster.y = Math.min(monster.world.tileSize13, monster.y);
                monster.setVelocityX(monster.speed / 2);
                if (monster.collidable)
                {
                	monster.changeState(3);
                }
                break;

            case 8 :
                // Same arc as state 5 plus the step offsets; after 21 moving ticks the monster
                // enters state 11.
                if (monster.phase < monster.phaseLimit)
                {
                	monster.y += monster.phase + monster.stepX;
                	monster.x += monster.stepY;
                }
                else
                {
                	monster.changeState(11);
                }
            	monster.phase++;
                break;

            case 9 : 
            	// The distance is rerolled every tick, so the lunge speed varies within the
            	// tile-based range.
            	monster.attackDistance = Sound.random(monster.world.tileSize / 8, monster.world.tileSize / 6);
                switch (monster.attackKind)
                {
                case 0:
                	monster.setVelocityX(monster.attackDistance);
                	monster.setVelocityY(0);
                    break;

                case 1 :
                	monster.setVelocityX(0);
                	monster.setVelocityY(monster.attackDistance);
                    break;

                case 2 :
                	monster.setVelocityX(0);
                	monster.setVelocityY(-monster.attackDistance);
                    break;
                }
                monster.attackTimer--;
                // After 15 ticks a visible monster is stunned in state 11, and one that isn't
                // visible returns to state 3.
                if (monster.attackTimer <= 0)
                {
                    if (monster.visible)
                    {
                        monster.changeState(11);
                    }
                    else
                    {
                    	monster.changeState(3);
                    }
                }
                break;

            case 10 : 
            	switch (monster.attackKind)
                {
                case 1 :
                	monster.setVelocityX(monster.attackDistance);
                	monster.setVelocityY(0);
                    break;

                case 2 :
                	monster.setVelocityX(0);
                	monster.setVelocityY(monster.attackDistance);
                    break;

                case 3 :
                	monster.setVelocityX(0);
                	monster.setVelocityY(-monster.attackDistance);
                    break;

                case 4 :
                	monster.setVelocityX(-monster.attackDistance);
                	monster.setVelocityY(0);
                    break;
                }
            	monster.attackTimer--;
                if (monster.attackTimer <= 0)
                {
                    if (monster.visible)
                    {
                        monster.changeState(11);
                        // Set after changeState so it overrides the speed / 2 that state 11 starts
                        // with.
                        monster.setVelocityX(monster.speed);
                    }
                    else
                    {
                    	monster.changeState(3);
                    }
                }
                break;

            case 11 : 
                // While stunned, vertical motion runs at half speed with the same clamping as
                // state 3.
                monster.sprite.centerY += monster.velocityY / 2;
                monster.sprite.centerY = Math.max(monster.world.tileSize4, monster.sprite.centerY);
                monster.sprite.centerY = Math.min(monster.world.tileSize13, monster.sprite.centerY);
                monster.y += monster.velocityY / 2;
                monster.y = Math.max(monster.world.tileSize4, monster.y);
                monster.y = Math.min(monster.world.tileSize13, monster.y);
            	monster.stunTimer--;
                if (monster.stunTimer <= 0)
                {
                	monster.changeState(3);
                }
                break;
            }
            // Horizontal velocity moves sprite and actor together; vertical motion was already
            // applied per state above.
            sprite.centerX += velocityX;
            x += velocityX;
            startX = x;
            top2 = y - getHeight() / 2;
            setPosition(x, y);
            sprite.placeAt(sprite.centerX, sprite.centerY);
            break;
        }
        // Repeated here so world states other than 2, which skip the movement block, also keep
        // these in step.
        startX = x;
        top2 = y - getHeight() / 2;
        advanceFrame();
        sprite.advance();
        // Fast horizontal movement costs one charge per tick, except during the jump.
        if (velocityX > speed && state != 5)
        {
            setCharge(getCharge() - 1);
        }
        // With charge gone, horizontal velocity returns to speed, which also ends the drain above.
        if (charge <= 0 && state != 5)
        {
            setVelocityX(speed);
        }
        if (!visible)
        {
            // A monster that isn't visible is stopped once it reaches targetX, and keeps steering
            // until state 12.
            if (x >= targetX)
            {
                stopped = true;
            }
            if (state != 12)
            {
                steer();
            }
        }
    }

    private void advanceFrame()
    {
        // pathLength counts the ticks left on the current frame. With range 3 it runs 2, 1, 0 and
        // then advances, so a new frame shows every third call. Ranges 0 and 1 advance on every
        // call.
        switch (state)
        {
	        case 0 :
	        case 1 :
	        case 2 :
	        case 3 :
	        case 4 :
	        case 5 :
	        case 7 :
	        case 8 :
	        case 11 :
	        	pathLength--;
	            if (pathLength <= 0)
	            {
	            	pathLength = range;
	            	frameIndex++;
	                if (frameIndex > frameData.length - 1)
	                {
	                	// Looping rows wrap to their first frame, and collidable marks each
	                	// completed cycle.
	                	frameIndex = 0;
	                	collidable = true;
	                }
                }
	        	break;
	
	        case 6 :
	        case 9 :
	        case 10 :
	            pathLength--;
	            if (pathLength <= 0)
	            {
	            	pathLength = range;
	            	frameIndex++;
	                if (frameIndex > frameData.length - 1)
	                {
	                	// States 6, 9 and 10 hold their last frame instead of looping.
	                	frameIndex = frameData.length - 1;
	                	collidable = true;
	                }
	            }
	        	break;
	
	        case 12 :
	        default:
	        	break;
        }
	}

    public final void drawAt(Graphics g, int x, int y, int cx, int cy)
    {
        // The overlay blinks on a counter of drawAt calls, not of game ticks.
        if (debugOverlay)
        {
        	blinkCounter++;
            if (blinkCounter == 5)
            {
                blinkOn = !blinkOn;
                blinkCounter = 0;
            }
            if (visible && state == 0 && blinkOn)
            {
                Text.selectFont("info");
                String text = Resources.getString(20);
                int font_width = Text.stringWidth(text);
                int font_height = Text.stringHeight(text);
                g.setColor(32466);
                int width = sheet.getFrameWidth(frameData[frameIndex]);
                int height = sheet.getFrameHeight(frameData[frameIndex]);
                // The label sits above the frame: the frame height plus two text heights plus two
                // pixels above y, centred on x.
                g.fillRect(x - font_width / 2, y - (2 * (font_height + 1) + height), font_width, font_height);
                Text.drawString(g, x - font_width / 2, y - (2 * (font_height + 1) + height), 20, text);
                // The box reaches 2 pixels beyond the frame on every side, centred on x with y as
                // its lower edge. It is filled before the frame is drawn, so the sprite paints
                // over it.
                g.fillRect(x - width / 2 - 2, y - height - 2, width + 4, height + 4);
            }
        }
        // The frame comes from the current row and index, so it always matches what advanceFrame
        // last chose.
        sheet.draw(g, frameData[frameIndex], x, y, 33, 0);
    }
}
