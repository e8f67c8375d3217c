/** Simple collision detection helpers used by game widgets. */
public final class Collision {
   // Calculate approximate distance between two actors.
   public static int distance(Actor firstActor, Actor secondActor) {
      int deltaX = 0;
      int deltaY = 0;
      int radius = 0;
      // Euclidean distance between the actors' startX/top2 points, e.g. deltas 3 and 4 give the
      // root of 25; the squared sum must fit in an int.
      deltaX = secondActor.startX - firstActor.startX;
      deltaY = secondActor.top2 - firstActor.top2;
      radius = Geometry.sqrt(deltaX * deltaX + deltaY * deltaY);
      return radius;
   }

   // Detect if the rectangle (x1, y1, w1, h1) overlaps the second; with w1 and h1 of 0 it is the
   // point (x1, y1).
   public static boolean intersects(int x1, int y1, int w1, int h1,
                                    int x2, int y2, int w2, int h2) {
      int cornerX = x1 + w1;
      int cornerY = y1 + h1;
      int rightB = x2 + w2;
      int bottomB = y2 + h2;

      // Bounds are inclusive on every side; this test alone decides the result, since rectangles
      // that pass it have a corner inside the other or cross, sharing the point (x2, y1) or
      // (x1, y2).
      if (x1 > rightB || y1 > bottomB || cornerX < x2 || cornerY < y2) {
         return false;
      }

      if (containsPoint(x1, y1, x2, y2, w2, h2)
            || containsPoint(cornerX, y1, x2, y2, w2, h2)
            || containsPoint(x1, cornerY, x2, y2, w2, h2)
            || containsPoint(cornerX, cornerY, x2, y2, w2, h2)
            || containsPoint(x2, y2, x1, y1, w1, h1)
            || containsPoint(rightB, y2, x1, y1, w1, h1)
            || containsPoint(x2, bottomB, x1, y1, w1, h1)
            || containsPoint(rightB, bottomB, x1, y1, w1, h1)
            || containsPoint(x2, y1, x1, y1, w1, h1) && containsPoint(x2, y1, x2, y2, w2, h2)
            || containsPoint(x1, y2, x1, y1, w1, h1) && containsPoint(x1, y2, x2, y2, w2, h2)) {
         return true;
      }

      return false;
   }

   private static boolean containsPoint(int pointX, int pointY, int rectX, int rectY, int rectW, int rectH) {
      // Inclusive on all edges, so a point exactly on x + w or y + h counts as inside; with w and
      // h of 0 only the corner point itself matches.
      if (pointX >= rectX && pointX <= rectX + rectW
            && pointY >= rectY && pointY <= rectY + rectH) {
         return true;
      }
      return false;
   }

   /**
    * Returns the entries before the first null; the last slot is never copied.
    */
   public static String[] trimNulls( String[] source ) {
      int index = 0;
      // E.g. {a, b, null, c} gives {a, b}, {a, b} gives {a}, and an empty array gives an empty
      // array.
      for( int i = 0; i < source.length-1; i++ ) { 
         if (source[i] != null) { 
            index++;
         } else {
            break;
         }
      }
      String[] trimmed = new String[index];  
      for (int i=0;i<index;i++) trimmed[i] = source[i]; 
      return trimmed;
   } 
}
