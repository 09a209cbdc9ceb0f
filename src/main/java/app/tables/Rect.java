package app.tables;

public final class Rect {

   int height;
   int y;
   int x;
   int width;


   /**
    * The argument order is x, width, y, height, not x, y, width, height.
    */
   public Rect(int x, int width, int y, int height) {
      this.x = x;
      this.width = width;
      this.y = y;
      this.height = height;
   }

   public Rect() {
      this.height = 0;
      this.y = 0;
      this.width = 0;
      this.x = 0;
   }
}
