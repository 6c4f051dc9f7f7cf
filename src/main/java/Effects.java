/*
 * Sprite that drifts left with the tile layer's scroll. Once its health is gone or it passes the
 * left edge, it asks to be removed and sets the RaceCanvas flag that lets TileLayer.paint spawn another
 * of the same frame, so the next one waits for this one to leave.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Effects extends Sprite {
   public static Image[] images;

   public Effects() {
   }

   public Effects(int frameIndex, int x, int y, int maxX, int maxY, int kind) {
      super(frameIndex, 1, 1, kind, x, y, 0, 0, 0, maxX, maxY, 0, 13);
      this.setImages(images);
   }

   public static void loadImages() throws IOException {
      if(images == null) {
         images = new Image[2];
         images[0] = Image.createImage("/Rock.i");
         images[1] = Image.createImage("/Oil.i");
      }

   }

   public final int update() {
      int x = this.posX;
      int y = this.posY;
      if(this.health <= 0 || x < 0) {
         // Let the tile layer spawn the next rock (frame 0) or oil patch (frame 1)
         if(this.frameIndex == 0) {
            RaceCanvas.rockCleared = true;
         } else {
            RaceCanvas.oilCleared = true;
         }

         // A set low bit tells SpriteLayer.updateAll to remove the sprite.
         return 1;
      } else {
         this.posX = x - RaceCanvas.roadLayer.scrollSpeed;
         this.posY = y;
         return 0;
      }
   }
}
