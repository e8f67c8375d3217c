/*
 * Runs a scripted tutorial over a scrolling background. update builds the scene, then loops frame
 * by frame through a fixed sequence of phases; each phase shows a caption from dialogLines and
 * waits for one specific input before moving on. Input reaches keyPressed and
 * keyReleased, and the pointer handlers turn touches into the same key codes. The handlers
 * only set flags such as advancePressed, actionHeld, scrollUp and scrollDown, which update reads
 * and clears on its next frame. render paints the same state and blinks a per-phase prompt
 * once a caption has finished, and the loop ends when finished becomes true.
 */
import javax.microedition.lcdui.Graphics;

public final class Help extends Options {
   
   /**
    * Phases run in this numeric order and update tests them with > and >=, so inserting or
    * renumbering one shifts when the minimap, camera follow, health drain and vertical movement
    * switch on.
    */
   private static final int ST_OPENING = 0;
   private static final int ST_PAN = 1;
   private static final int ST_MOVETUT = 2;
   private static final int ST_SHOOTTUT = 3;
   private static final int ST_PATROL = 4;
   private static final int ST_TILESTUT = 5;
   private static final int ST_JUMPTUT = 6;
   private static final int ST_END = 7;

   
   /**
    * Passed to sleepRemaining every frame and also as the last argument of the opening camera
    * move.
    */
   private static final int FPS = 50;

    /**
     * Current phase, one of the ST_ values; only update changes it, and always one step forward.
     */
    private int phase = 0;
   /**
    * Set by the input handlers when the input the current phase waits for arrives, or by update
    * itself in ST_PAN; update clears it whenever the phase advances.
    */
   private boolean advancePressed = false;
   
   
   /**
    * Caption strings read at indices 0 to 14, so the resource must supply at least 15 entries or
    * an array index exception is thrown.
    */
   private String[] dialogLines;
   
   /**
    * Exit flag for the update loop, set by ST_END once its caption finishes or by releasing key 6
    * in any phase.
    */
   private boolean finished;
   
   
   /**
    * Pixels the background moves left per frame in scrollBackground: 6 by default, 4 after key
    * 4096 in ST_MOVETUT, 10 after key 8192 in ST_SHOOTTUT or ST_PATROL; particular key releases
    * set it back to 6.
    */
   private int scrollSpeed;
   
   /**
    * Gate for keyPressed, which ignores every press while this is false; update sets it once
    * the current caption is done, so input is not taken mid-caption.
    */
   private boolean actionHeld = false;
   
   
   /**
    * Held flags for keys 12288 and 16384, the codes sent by top and bottom edge touches; from
    * ST_TILESTUT on, update moves the player 3 pixels per frame while either is set.
    */
   private boolean scrollUp;
   private boolean scrollDown;

   /**
    * False while a key 8192 press holds the player's charge draining; a release sets it true again.
    */
   private boolean scrollEnabled = true;
   
   
   /**
    * Counts paints made while a caption is done; its parity makes the prompt appear on every other
    * paint.
    */
   private int blinkCounter;
   
    public Help(int unused) {
      super(0);
   }
   
   
   /** Main game loop — handles the tutorial walkthrough. */
    public final void update() {
      
      // Sheets are loaded first because the Caption, Block, Monster and StatusBar built below take
      // them as arguments.
      playerSprite = new SpriteSheet("player1.lmb");
      tilesSprite = new SpriteSheet("tiles.lmb");
      textSprite = new SpriteSheet("textos.lmb");
      hudSprite = new SpriteSheet("hud.lmb");
      messageBox = new Caption("info", textSprite, 0);
      
      
      dialogLines = Resources.stringsAt(4);
      hintShown = new boolean[dialogLines.length];
      
      
      layers = new WidgetPanel(0, 0, GameCore.width, GameCore.height);
      background = new Block("tutorial.bin", tilesSprite, 0, 0, false);
      layers.addBlock(background, "bg");
      
      // The value from getTileSize is used as tileSize, the size of the touch border strips and
      // of the scroll wrap; tileSize4 and tileSize13 bound vertical movement later, e.g. tileSize
      // 16 with content height 320 gives 96 and 272.
      tileSize = background.getTileSize();
      tileSize4 = tileSize * 6;
      tileSize13 = layers.getContentHeight() - tileSize * 3;
      
      
      // The player starts at the content centre in state 0 with speed 0; ST_OPENING switches it to
      // state 3 when it ends.
      player = new Monster(0, playerSprite, layers.getContentWidth() / 2, 
            layers.getContentHeight() / 2, this, true, true);
      layers.addWidget(player, 1);
      
      player.changeState(0);
      player.speed = 0;
      player.world.state = 2;
      
      
      // The camera starts at the origin and moves toward the player's startX/top2; ST_OPENING
      // shows nothing until camera.moving clears.
      camera = new Mover(layers);
      camera.setPosition(0, 0);
      
      camera.startMove(0, 0, player.startX, player.top2, FPS);
      
      
      minimap = new StatusBar(hudSprite, tileSize / 10, tileSize / 10);
      minimap.setMax1(player.getMaxHealth());
      minimap.setValue1(player.getHealth());
      minimap.setMax2(player.getMaxCharge());
      minimap.setValue2(player.getCharge());
      
      
      // Default scroll speed, the same 6 that key releases restore.
      scrollSpeed = 6;
      
      
      running = true;
      finished = false;
      actionHeld = false;
      

      new Transition(1, new SpriteSheet("bulls.lmb"), 0, 4, 
            GameCore.width / 30).run();

      // markStart at the top of each iteration and sleepRemaining at the bottom pace the loop, so
      // all per-frame work must fit between them.
      FrameTimer timer = new FrameTimer();

      
      do {
         timer.markStart();
         
         // Each phase shows its caption, sets actionHeld once it is done so the awaited key is
         // accepted, then after a handler sets advancePressed shows the shared acknowledgement
         // dialogLines[9] and, when that finishes, moves on with the next caption already set.
         switch (phase) {
            case ST_OPENING:
               // The awaited input here is the release of key 5 (centre touch), which
               // keyReleased takes without checking actionHeld.
               if (!camera.moving) {
                  if (advancePressed) {
                     // dialogLines[8] acknowledges the opening input; the phase changes only once
                     // it is done.
                     messageBox.setText(dialogLines[8], true);
                     if (messageBox.done) {
                        phase = ST_PAN;
                        actionHeld = false;
                        advancePressed = false;
                        messageBox.setText(dialogLines[1], true);
                        player.changeState(3);
                        advancePressed = false;
                     }
                  } else {
                     messageBox.setText(dialogLines[0], true);
                     if (messageBox.done) {
                        actionHeld = true;
                     }
                  }
               }
               break;
            case ST_PAN:
               // ST_PAN needs no input: the first frame its caption is done sets advancePressed,
               // and the next frame, still done, moves to ST_MOVETUT.
               if (!advancePressed) {
                  if (messageBox.done) {
                     advancePressed = true;
                  }
               } else {
                  if (messageBox.done) {
                     phase = ST_MOVETUT;
                     messageBox.setText(dialogLines[2], true);
                     advancePressed = false;
                  }
               }
               // From ST_PAN onward the background scrolls every frame at scrollSpeed.
               scrollBackground();
               break;
            case ST_MOVETUT:
               // Here only key 4096, pressed while actionHeld, sets advancePressed.
               if (!advancePressed) {
                  if (messageBox.done) {
                     if (messageBox.done) {
                        actionHeld = true;
                     } else {
                        actionHeld = false;
                     }
                  }
               } else {
                  messageBox.setText(dialogLines[9], true);
                  if (messageBox.done) {
                     phase = ST_SHOOTTUT;
                     actionHeld = false;
                     advancePressed = false;
                     messageBox.setText(dialogLines[3], true);
                  }
               }
               scrollBackground();
               break;
            case ST_SHOOTTUT:
               // ST_SHOOTTUT and ST_PATROL both wait for a press of key 8192.
               if (!advancePressed) {
                  if (messageBox.done) {
                     actionHeld = true;
                  } else {
                     actionHeld = false;
                  }
               } else {
                  messageBox.setText(dialogLines[9], true);
                  if (messageBox.done) {
                     phase = ST_PATROL;
                     advancePressed = false;
                     messageBox.setText(dialogLines[4], true);
                  }
               }
               scrollBackground();
               break;
            case ST_PATROL:
               if (!advancePressed) {
                  if (messageBox.done) {
                     actionHeld = true;
                  } else {
                     actionHeld = false;
                  }
               } else {
                  messageBox.setText(dialogLines[9], true);
                  if (messageBox.done) {
                     phase = ST_TILESTUT;
                     advancePressed = false;
                     minimap.visible = true;
                     actionHeld = false;
                     messageBox.setText(dialogLines[5], true);
                  }
               }
               scrollBackground();
               break;
            case ST_TILESTUT:
               if (!advancePressed) {
                  if (messageBox.done) {
                     actionHeld = true;
                  } else {
                     actionHeld = false;
                  }
               } else {
                  messageBox.setText(dialogLines[9], true);
                  if (messageBox.done) {
                     phase = ST_JUMPTUT;
                     advancePressed = false;
                     messageBox.setText(dialogLines[6], true);
                     minimap.visible = true;
                  }
               }
               scrollBackground();
               break;
            case ST_JUMPTUT:
               if (!advancePressed) {
                  if (messageBox.done) {
                     actionHeld = true;
                  } else {
                     actionHeld = false;
                  }
               } else {
                  // ST_JUMPTUT has no acknowledgement caption; after key 5, its caption being done
                  // moves straight to ST_END.
                  if (messageBox.done) {
                     phase = ST_END;
                     messageBox.setText(dialogLines[7], true);
                     advancePressed = false;
                  }
               }
               scrollBackground();
               break;
            case ST_END:
               // Finishing the last caption ends the loop after this frame.
               if (messageBox.done) {
                  finished = true;
               }
               scrollBackground();
               break;
         }
   
         // Shared updates run after the phase logic, so a phase change shows in this same frame's
         // redraw.
         camera.step();
         player.update();
         layers.sortWidgets();
         minimap.setValues(player.getHealth(), player.getCharge());
   
         // While scrollEnabled is true the player regains 1 charge per frame up to its maximum;
         // from ST_PATROL on, while it is false after a key 8192 press, 1 charge is lost per frame
         // instead, so 20 frames held cost 20, regained over 20 frames once a release sets it true.
         if (player.getCharge() < player.getMaxCharge() && scrollEnabled) {
            player.setCharge(player.getCharge()+1);
         }

         // From ST_SHOOTTUT on, the minimap is shown and the camera is set directly to the
         // player's left/top every frame.
         if (phase > ST_MOVETUT) {
            minimap.visible = true;
            camera.setPosition(player.left, player.top);
         }

         if (phase >= ST_PATROL) {
            if (!scrollEnabled) {
               player.setCharge(player.getCharge()-1);
            }
         }

         // The player moves only while strictly inside tileSize4..tileSize13, so a 3-pixel step
         // can end up to 2 pixels past a bound, e.g. from 97 to 94 with tileSize4 96.
         if (phase >= ST_TILESTUT) {
   
            if (scrollUp) {
               if (player.top > tileSize4) {
            	   // player.top and player.sprite.top change together so the drawn sprite stays in
            	   // step.
            	   player.top -= 3;
            	   player.sprite.top -= 3;
               }
            }
            if (scrollDown) {
               if (player.top < tileSize13) {
            	   player.top += 3;
            	   player.sprite.top += 3;
               }
            }
   
         }


         GameCore.redraw();
         
         timer.sleepRemaining(FPS);
         
      } while (!finished);

      // The closing transition plays after the loop, and running is cleared only after it.
      new Transition(0, playerSprite, 1, 11, GameCore.width / 30).run();
      
      
      running = false;
   }


   // Render the tutorial scene including world, messages, and status bar.
    public final void render(Graphics g) {
      
      // Paint order sets layering: world, caption, blinking prompt, then minimap on top.
      layers.paint(g);

      if (messageBox != null) {
         messageBox.paint(g);

      }

      // The prompt appears only once the caption is done and only on even counts, so it blinks at
      // half the repaint rate; ST_PAN and ST_END show none, and ST_SHOOTTUT and ST_PATROL share
      // dialogLines[12].
      if (messageBox.done) {
         blinkCounter += 1;
         if ((blinkCounter % 2) == 0) {
            switch (phase) {
               case ST_OPENING:
                  Text.drawString(g, GameCore.halfWidth, 3 * GameCore.halfHeight / 2, Graphics.HCENTER | Graphics.VCENTER, dialogLines[10]);
                  break;
               case ST_MOVETUT:
                  Text.drawString(g, GameCore.halfWidth, 3 * GameCore.halfHeight / 2, Graphics.HCENTER | Graphics.VCENTER, dialogLines[11]);
                  break;
               case ST_SHOOTTUT:
                  Text.drawString(g, GameCore.halfWidth, 3 * GameCore.halfHeight / 2, Graphics.HCENTER | Graphics.VCENTER, dialogLines[12]);
                  break;
               case ST_PATROL:
                  Text.drawString(g, GameCore.halfWidth, 3 * GameCore.halfHeight / 2, Graphics.HCENTER | Graphics.VCENTER, dialogLines[12]);
                  break;
               case ST_TILESTUT:
                  Text.drawString(g, GameCore.halfWidth, 3 * GameCore.halfHeight / 2, Graphics.HCENTER | Graphics.VCENTER, dialogLines[13]);
                  break;
               case ST_JUMPTUT:
                  Text.drawString(g, GameCore.halfWidth, 3 * GameCore.halfHeight / 2, Graphics.HCENTER | Graphics.VCENTER, dialogLines[14]);
                  break;
               case ST_END:
                  break;
            }
         }
      }

   
      minimap.paint(g);
   }


    /**
     * Accepts only the key each phase waits for, and only while actionHeld; a match sets
     * advancePressed and update does the rest next frame. In ST_TILESTUT key 12288 only starts
     * upward movement, while key 16384 also completes the phase.
     */
    public final void keyPressed(int key){
      if (actionHeld) {
         switch (phase) {
         case ST_OPENING:
            break;
         case ST_PAN:
            break;
         case ST_MOVETUT:
            if (key == 4096) {
               // Range and scroll speed stay changed until a handled release resets them to 2 and
               // 6.
               player.range = 4;
               scrollSpeed = 4;
               advancePressed = true;
               return;
            }
            break;
         case ST_SHOOTTUT:
            if (key == 8192) {
               player.range = 0;
               scrollSpeed = 10;
               advancePressed = true;
               scrollEnabled = false;
               return;
            }
            break;
         case ST_PATROL:
            if (key == 8192) {
               player.range = 0;
               scrollSpeed = 10;
               advancePressed = true;
               scrollEnabled = false;
               return;
            }
            break;
         case ST_TILESTUT:
            if (key == 12288) {
               scrollUp = true;
            }
            if (key == 16384) {
               scrollDown = true;
               advancePressed = true;
               return;
            }
            break;
         case ST_JUMPTUT:
            // Key 5 (centre touch) puts the player in state 5 and completes ST_JUMPTUT.
            if (key == 5) {
               player.changeState(5);
               advancePressed = true;
            }
            break;
         case ST_END:
            break;
         }
      }
   }
   
    /**
     * Releases are handled whatever actionHeld is, which is how ST_OPENING advances on key 5 and
     * how held-key effects are undone.
     */
    public final void keyReleased(int key){
   
      switch (phase) {
      case ST_OPENING:
         if (key == 5) {
            advancePressed = true;
         }
         break;
      case ST_PAN:
         if (key == 4096) {
            player.changeState(3);
            player.range = 2;
            scrollSpeed = 6;
         }
         break;
      case ST_SHOOTTUT:
         if (key == 8192) {
            player.changeState(3);
            player.range = 2;
            scrollSpeed = 6;
            scrollEnabled = true;
            // Clearing actionHeld blocks presses until update sees the caption done again.
            actionHeld = false;
   
         }
         break;
      case ST_MOVETUT:
         if (key == 4096) {
            player.changeState(3);
            player.range = 2;
            scrollSpeed = 6;
            actionHeld = false;
         }
         break;
      case ST_PATROL:
         if (key == 8192) {
            player.changeState(3);
            player.range = 2;
            scrollSpeed = 6;
            scrollEnabled = true;
         }
         if (key == 12288) {
            scrollUp = false;
         }
         if (key == 16384) {
            scrollDown = false;
         }
         break;
      case ST_TILESTUT:
   
         if (key == 12288) {
            scrollUp = false;
         }
         if (key == 16384) {
            scrollDown = false;
         }
         break;
      case ST_JUMPTUT:
         if (key == 12288) {
            scrollUp = false;
         }
         if (key == 16384) {
            scrollDown = false;
         }
         break;
      case ST_END:
         break;
      }
   
      // Key 6 ends the tutorial from any phase; update finishes its current frame first.
      if (key == 6) {
         finished = true;
      }
   }



   /**
    * Moves background.left left by scrollSpeed and, once a whole tileSize has scrolled, resets
    * it to 0 and calls shiftColumns. With scrollSpeed 6 and a value of 16, offsets go -6, -12,
    * -18, and -18 triggers the wrap.
    */
   private void scrollBackground() {
      background.left -= scrollSpeed;

      if (background.left <= -background.getTileSize() ) {
         background.left = 0;
         background.shiftColumns();
      }

      // setPosition receives the new offset every frame, wrapped or not.
      background.setPosition(background.left, 0);
   }

   
    /**
     * Only toggles global playback through Sound; no tutorial state changes.
     */
    public final void onLeave() {
      Sound.setEnabled(false);
   }
   
   
    public final void onEnter() {
      Sound.setEnabled(true);
   }


    /**
     * Turns a touch into the key code the keyboard path uses, testing regions in order and
     * stopping at the first hit. Rectangles are inclusive, so the bottom-right corner, tested
     * first, wins over edge strips sharing its border pixels. With width 240, height 320 and
     * tileSize 20, a touch at (230, 310) sends 7 and (100, 5) sends 12288.
     */
    public final void pointerPressed(int x, int y){
      
      // bottom-right corner
      if (Collision.intersects(x, y, 0, 0, GameCore.width - tileSize, GameCore.height - tileSize, 
            tileSize, tileSize)) {
         keyPressed(7);
         return;
      }
      
      // top edge
      if (Collision.intersects(x, y, 0, 0, tileSize, 0, 
            GameCore.width - tileSize, tileSize)) {
         keyPressed(12288);
         return;
      }

      // bottom edge
      if (Collision.intersects(x, y, 0, 0, tileSize, GameCore.height - tileSize, 
            GameCore.width - tileSize, tileSize)) {
         keyPressed(16384);
         return;
      }

      // left edge
      if (Collision.intersects(x, y, 0, 0, 0, tileSize, 
            tileSize, GameCore.height - tileSize)) {
         keyPressed(4096);
         return;
      }

      // right edge
      if (Collision.intersects(x, y, 0, 0, GameCore.width - tileSize, tileSize, 
            tileSize, GameCore.height - tileSize)) {
         keyPressed(8192);
         return;
      }

      // centre
      if (Collision.intersects(x, y, 0, 0, tileSize ,tileSize, GameCore.width- tileSize,
            GameCore.height-tileSize)) {
         keyPressed(5);
      }

   }


    /**
     * Uses the same regions and order as pointerPressed, so a press and release on one spot
     * send the same code; a release in the centre region sends 5, which completes ST_OPENING.
     */
    public final void pointerReleased(int x, int y){
      
      // bottom-right corner
      if (Collision.intersects(x, y, 0, 0, GameCore.width - tileSize, GameCore.height - tileSize, 
            tileSize, tileSize)) {
         keyReleased(7);
         return;
      }
      
      // top edge
      if (Collision.intersects(x, y, 0, 0, tileSize, 0, 
            GameCore.width - tileSize, tileSize)) {
         keyReleased(12288);
         return;
      }

      // bottom edge
      if (Collision.intersects(x, y, 0, 0, tileSize, GameCore.height - tileSize, 
            GameCore.width - tileSize, tileSize)) {
         keyReleased(16384);
         return;
      }

      // left edge
      if (Collision.intersects(x, y, 0, 0, 0, tileSize, 
            tileSize, GameCore.height - tileSize)) {
         keyReleased(4096);
         return;
      }

      // right edge
      if (Collision.intersects(x, y, 0, 0, GameCore.width - tileSize, tileSize, 
            tileSize, GameCore.height - tileSize)) {
         keyReleased(8192);
         return;
      }

      // centre
      if (Collision.intersects(x, y, 0, 0, tileSize ,tileSize, GameCore.width- tileSize,
            GameCore.height-tileSize)) {
         keyReleased(5);
      }

   }
   
    /**
     * Refits the panel to the screen and places the status bar at tileSize/10 from the corner,
     * e.g. (2, 2) for tileSize 20.
     */
    public final void onExit() {
      layers.fitToScreen();
      minimap.setPosition(tileSize / 10, tileSize / 10);
      Text.reset();
   }
   
}
