package app.casting;

public final class Rect {

   int height;
   int y;
   int x;
   int width;


   /**
    * The argument order is x, y, width, height.
    */
   public Rect(int x, int y, int width, int height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }

   public Rect() {
      this.height = 0;
      this.y = 0;
      this.width = 0;
      this.x = 0;
   }
}
