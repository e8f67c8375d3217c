/** Utility used to animate background tiles. */
public final class Tile {
   private static final int MODE_BLINK = 0;
   private static final int MODE_CYCLE = 1;

   SpriteSheet resource;
   int offsetX;
   int offsetY;
   /**
    * Starts at 0 in both modes; only advance changes it here.
    */
   int frame;
   private int loopStart;
   private int loopEnd;

   private int mode;

   int frameSize;

   /**
    * Blink the tile 
    */

   public Tile(SpriteSheet image, int mark, int DIR_UP, int DIR_DOWN) {
      mode = MODE_BLINK;
      resource = image;
      offsetX = 0;
      offsetY = 0;
      // frameSize always comes from frame 0's width, whatever the mode.
      frameSize = resource.getFrameWidth(0);
   }

   /**
    * Cycle through the tile frames from start to end.
    */
   public Tile(SpriteSheet image, int start, int end, int mark, int DIR_DOWN) {
      mode = MODE_CYCLE;
      resource = image;
      loopStart = start;
      loopEnd = end;
      offsetX = 0;
      offsetY = 0;
      frameSize = resource.getFrameWidth(0);
   }

   /** Advance the animation state. */
   public final void advance() {
      // Blink mode alternates 0, 1, 0, 1. Cycle mode counts up and wraps to loopStart once past
      // loopEnd, starting from 0 rather than loopStart: with start 3 and end 5 the frames run 1,
      // 2, 3, 4, 5, 3, 4, 5.
      switch (mode) {
         case MODE_BLINK:
            frame += 1;
            if (frame > 1) {
               frame = 0;
            }
            break;
         case MODE_CYCLE:
            frame += 1;
            if (frame > loopEnd) {
               frame = loopStart;
            }
            break;
      }
   }

   /** Set position offset when drawing the tile. */
   public final void setOffset(int x, int y) {
      offsetX = x;
      offsetY = y;
   }


}
