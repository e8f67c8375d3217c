/*
 * Plays a non-interactive scene in two stages: a bull runs across the plaza until it reaches the
 * hero, who hops once, then the screen fades and a street stage scrolls sideways while story lines
 * play, before a final fade and exit transition. update drives states 0, 2 and 3 at a fixed frame
 * pacing. render both paints and advances state 1, where it fades and then rebuilds stage,
 * tileMap, guard, hero and camera, and it also performs the state 2 scrolling. The two methods
 * therefore share state, stateTimer and the scene objects. Each paint also adds, advances and
 * draws a small particle effect.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** Plaza intro animation showing the bull run. */
// Screen displaying the city plaza entrance and bull run animation.
public final class PlazaScreen extends Screen {
   private int screenWidth = GameCore.width, screenHeight = GameCore.height;
   private int state;
   private boolean done;

   private WidgetPanel stage;
   private Mover camera;
   private Block tileMap;
   private Animation bull;
   private Animation guard;
   private Animation hero;
   private Animation titleSprite;
   private SpriteSheet plazaRes;
   private SpriteSheet tilesRes;
   private SpriteSheet playerRes;
   private SpriteSheet bullsRes;
   private SpriteSheet textRes;

   /**
    * Frame sequences for Animation: row 0 for the hero on the plaza, row 5 for the hero once the
    * stage is rebuilt.
    */
   private byte[][] frameData = {
      {40,33},
      {27,28,29,30},
      {24,28,29,30},
      {25,28,29,30},
      {26,28,29,30},
      {1,2,3,4,5,6,7,8,9,10,11,12}
   };

   /**
    * Shared counter: a frame count in update during states 0 and 3, and the fade alpha that render
    * raises by 25 per paint in states 1 and 3.
    */
   private int stateTimer;
   /**
    * Reset to startX while the bull is still far, then added to hero.top each frame of the hop:
    * -12, -11, ... 12, which sums to 0, so the hero rises and lands back on its starting row.
    */
   private int walkTimer;
   private int startX = -12;

   private int walkLimit = 13;

   /**
    * Pixels per paint that the street map scrolls in state 2, e.g. 6 on a 240-pixel-wide screen;
    * computed once at construction.
    */
   private int stepSize = screenWidth / 40; // scroll step in pixels

   private String[] lines;
   private int lineIndex;
   private Caption dialog;
   
    private int maxParticles;
    /**
     * Cap checked before each particle is added; because the check is size <= cap, the list grows
     * to 61 entries.
     */
    private static final int MAX_PARTICLES = 60;
   
    
   private Vector particles = new Vector(maxParticles);
   
   
   // Initialize animations and story text.
   public PlazaScreen() {
      final String FILENAME = "plaza.lmb";
      plazaRes = new SpriteSheet(FILENAME);
      tilesRes = new SpriteSheet("tiles.lmb");
      playerRes = new SpriteSheet("player1.lmb");
      bullsRes = new SpriteSheet("bulls.lmb");
      textRes = new SpriteSheet("textos.lmb");
      stateTimer = 0;
      
      stage = new WidgetPanel(0, 0, screenWidth, screenHeight);
      camera = new Mover(stage);
      tileMap = new Block("plaza.bin", plazaRes, 0, 0, false);
      stage.addBlock(tileMap, "plaza");

      
      // Hero and guard share one spot on the plaza, and the bull starts at x -100 on the same row
      // and walks right toward them.
      hero = new Animation(playerRes, frameData[0],  tileMap.width / 2,  screenHeight/2 + tileMap.getTileSize(), true, 4, 1, 33);
      guard = new Animation(playerRes, 0,  tileMap.width / 2,  screenHeight/2 + tileMap.getTileSize(), 3);

      stage.addWidget(guard, 0);
      stage.addWidget(hero, 1);

      
		byte[] frames = new byte[5];

		frames[0] = 0;
		frames[1] = 1;
		frames[2] = 2;
		frames[3] = 3;
		frames[4] = 4;
      bull = new Animation(bullsRes, frames,  -100,  screenHeight/2 + tileMap.getTileSize(), true, 0, 1, 33);

      stage.addWidget(bull, 1);

      
      camera.setPosition(hero.centerX, hero.centerY);

      // Title centred horizontally at one sixth of the screen height; render draws it only in
      // state 0.
      titleSprite = new Animation(textRes, 3, screenWidth / 2 - textRes.getFrameWidth(3) / 2, screenHeight / 6 - textRes.getFrameHeight(3) / 2, 20);
      lines = Resources.stringsAt(8);
      lineIndex = 0;

      dialog = new Caption("info", textRes, 0);
      maxParticles = MAX_PARTICLES;
      	
   }

   // Main loop; controls the scene transitions.
    public final void update() {

		screenWidth = GameCore.width;
		screenHeight = GameCore.height;

      FrameTimer timer = new FrameTimer();

      Sound.play("win.mid", false);

      running = true;

      do {
         timer.markStart();

         switch (state) {
            case 0:
               // The hop starts once the bull is less than width2 + 1 pixels behind the hero's
               // left edge.
               if (hero.left - bull.left < bull.width2+1 ) {
                  hero.start();
                  if (walkTimer < walkLimit) {
                     hero.top += walkTimer;
                  } else {
                     // After one full arc the timer wraps and stateTimer goes from 0 to 1, so
                     // state 1 begins right after the first hop.
                     walkTimer = startX;
                     stateTimer += 1;
                     if (stateTimer > 0) {
                        state = 1;
                        stateTimer = 0;
                     }
                  }
                  walkTimer += 1;
                  hero.setPosition(hero.left, hero.top);
               } else {
                  stateTimer = 0;
                  walkTimer = startX;
               }
               // The bull keeps running at 6 pixels per frame throughout state 0, also past the
               // hero.
               bull.left += 6;
               bull.setPosition(bull.left,  bull.top);
               bull.advance();
               hero.advance();
               guard.advance();
               camera.step();
               stage.sortWidgets();
               titleSprite.advance();
               break;
            // State 1 only animates; the fade and the switch to state 2 happen in render.
            case 1:
               hero.advance();
               guard.advance();
               camera.step();
               stage.sortWidgets();
               titleSprite.advance();
               break;
            case 2:
               hero.advance();
               guard.advance();
               camera.step();
               stage.sortWidgets();
               titleSprite.advance();
               // Entries 0 to length-2 are shown in turn, each advancing once its caption is done;
               // when lineIndex reaches length-1 the scene waits for the current caption and
               // enters state 3, so with four lines entries 0, 1 and 2 are shown.
               if (lineIndex < lines.length - 1) {
                  dialog.setText(lines[lineIndex], true);
                  if (dialog.done) {
                     lineIndex += 1;
                  }
               } else {
                  if (dialog.done) {
                     stateTimer = 0;
                     state = 3;
                  }
               }
               break;
            case 3:
               stateTimer += 1;
               // update adds 1 per frame and render adds 25 per paint to this counter, the fade's
               // alpha, so the scene ends once the fade is opaque, as state 1 moves on past 255.
               if (stateTimer > 255) {
                  done = true;
               }
               break;
         }
         GameCore.redraw();
         timer.sleepRemaining(50);
      } while (!done);

      new Transition(0, playerRes, 1, 11, screenWidth/30).run();
      
      running = false;
   }

   // Render the plaza scene and any supporting effects.
    public final void render(Graphics g) {
      stage.paint(g);
      switch (state) {
         case 0: // bull run
            titleSprite.paint(g);
            break;
         case 1:
            // Alpha runs 0, 25, ... 250; the paint that takes it to 275 rebuilds the scene as a
            // street stage around a new hero and enters state 2.
            Renderer.fillScreenAlpha(g, 0x3BD2, stateTimer);
            stateTimer += 25;
            if (stateTimer > 255) {
               stage = new WidgetPanel(0, 0, screenWidth, screenHeight);
               tileMap = new Block("tutorial.bin", tilesRes, 0, 0, false);
               stage.addBlock(tileMap, "calle");
               guard = new Animation(playerRes, 0,  tileMap.width / 2,  tileMap.height / 2, 3);
               stage.addWidget(guard, 0);
               hero = new Animation(playerRes, frameData[5],  tileMap.width / 2, tileMap.height / 2, true, 0, 1, 33);
               stage.addWidget(hero, 1);
               camera = new Mover(stage);
               camera.setPosition(hero.left, hero.top);
               stateTimer = 0;
               state = 2;
            }
            break;
         case 2:
            // Same wrap as the tutorial background: once a full getTileSize value has scrolled,
            // the offset returns to 0 and shiftColumns is called.
            tileMap.left -= stepSize;
            if (tileMap.left <= -tileMap.getTileSize() ) {
               tileMap.left = 0;
               tileMap.shiftColumns();
            }
            tileMap.setPosition(tileMap.left, 0);
            dialog.paint(g);
            break;
         case 3:
            Renderer.fillScreenAlpha(g, 0x3BD2, stateTimer);
            stateTimer += 25;
            break;
      }

		// One particle is added per paint until the cap is passed; expired particles are reset
		// rather than removed, so the list never shrinks and indices stay stable during the loop.
		if( particles.size() <= maxParticles )
		{
			// create the new Particle
			
			Particle le = new Particle(

                0,
				Sound.random(- GameCore.height, GameCore.height), 
				Sound.random(1, 3), 
				Sound.random(1, 3), 
				Sound.random(0,0x00FFFFFF), 
				Sound.random(1, 3));
			
			particles.addElement(le);
		}
		
		
		// advance each particle and reset the expired ones
		for( int i=0; i >= 0 && i < particles.size(); ++i )
		{
			Particle le = (Particle)particles.elementAt(i);
			le.advance();			
			if( le.remaining <= 0 )
			{
				le.reset();
			}
		}
		
		// lets start walking through again so we can draw each of those
		for( int i=0; i < particles.size(); ++i )
		{
			Particle le = (Particle)particles.elementAt(i);
			le.draw(g);		
		}

      
   }

   // ignoring any key presses
   
    public final void keyPressed(int key) { 
     
   }

   
    /**
     * Re-reads the screen size and refits the title and the stage to it.
     */
    public final void onExit() {
		screenWidth = GameCore.width;
		screenHeight = GameCore.height;
		if (titleSprite != null) {
			titleSprite.placeAt(screenWidth, screenHeight);
		}
		if (stage != null) {
			stage.fitToScreen();
		}
    }
}
