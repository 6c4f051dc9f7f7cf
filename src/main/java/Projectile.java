/*
 * Rocket sprite whose two frames are cut once from a single image resource into a static array
 * shared by all instances, which leaves the raw bytes in RaceCanvas.imageData. Each update swaps frames
 * 0 and 1 and moves it by its own speed less the scroll speed, until its health or the left edge
 * ends it.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Projectile extends Sprite {
   public static Image[] images;

   public Projectile() {
   }

   public Projectile(int frameIndex, int x, int y, int speed, int maxX, int maxY, int kind) {
      super(frameIndex, 1, 1, kind, x, y, speed, 0, 0, maxX, maxY, 0, 13);
      this.setImages(images);
   }

   public static void loadImages() throws IOException {
      if(images == null) {
         images = new Image[2];
         RaceCanvas.imageData = ImageLoader.loadBytes("/Rocket01.d");
         images[0] = ImageLoader.loadImage(24, 12, 256, RaceCanvas.imageData, RaceCanvas.palette, 0, 0, 0, 0);
         images[1] = ImageLoader.loadImage(24, 12, 256, RaceCanvas.imageData, RaceCanvas.palette, 0, 0, 1, 0);
      }

   }

   public final int update() {
      int x = this.posX;
      int y = this.posY;
      if(this.health <= 0 || x < 0) {
         return 1;
      } else {
         // Alternate between the two animation frames
         if(this.frameIndex == 0) {
            this.frameIndex = 1;
         } else {
            this.frameIndex = 0;
         }

         // Example: speed 9 with scroll speed 4 nets 5 pixels to the right per update.
         this.posX = x + this.speed;
         this.posX -= RaceCanvas.roadLayer.scrollSpeed;
         this.posY = y;
         return 0;
      }
   }
}
