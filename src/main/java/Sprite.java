/*
 * Base sprite holding position, speed and state flags that SpriteLayer's collision code reads and
 * writes. It paints a frame with a bob offset and optional shield, shadow, booster and slow-effect
 * overlays drawn from static frame pairs. Subclasses supply images through setImages and override update,
 * whose result SpriteLayer reads. Collision compares horizontal spans and bottom bands only.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
   public static Image[] shadowFrames;
   public static Image[] shieldFrames;
   public static Image[] slowFrames;
   public static Image[] boosterFrames;
   public Image[] frames;
   public int frameIndex;
   public int posX;
   public int posY;
   public int width;
   public int height;
   public int speed;
   public int dy;
   public int health;
   public int bottomInset;
   public int bounceCount;
   public int animTick;
   public int cooldown;
   public int tag;
   public boolean slowActive;
   public boolean showEffect;
   public boolean showSlow;
   public boolean shieldActive;
   public int bottom;
   public boolean hitFlag;
   public int touched;
   public int bonusFlag;
   public boolean shielded;
   public boolean hidden;
   public int distance;

   public Sprite() {
      this.hidden = false;
      this.health = 1;
      this.tag = 0;
   }

   /**
    * Only position, speed, power, frame, bottom and bottomInset are kept; the other arguments are
    * not stored.
    */
   public Sprite(int frameIndex, int frameCols, int frameRows, int kind, int x, int y, int speed, int power, int bottom, int maxX, int maxY, int reserved, int bottomInset) {
      this.hidden = false;
      this.health = 1;
      this.tag = 0;
      this.posX = x;
      this.posY = y;
      this.speed = speed;
      this.dy = power;
      this.frameIndex = frameIndex;
      this.bottom = bottom;
      this.health = 1;
      this.bottomInset = bottomInset;
   }

   /**
    * Size is taken from the first image, so the array must be non-empty and every frame is treated
    * as that size.
    */
   public final void setImages(Image[] images) {
      this.frames = images;
      this.width = images[0].getWidth();
      this.height = images[0].getHeight();
   }

   public int update() {
      return 0;
   }

   public final void paint(Graphics g) {
      if(!this.hidden) {
         // The shield is drawn before the frame, so the frame covers it.
         if(this.shielded) {
            this.paintShield(g);
         }

         // Small vertical bob cycling every six ticks
         if(this.animTick % 6 < 2) {
            // Anchor 20 is Graphics.TOP | LEFT; animTick % 6 of 0-1 lifts the frame 4 pixels, 2-3
            // lifts it 2, and 4-5 not at all.
            g.drawImage(this.frames[this.frameIndex], this.posX, this.posY - 4, 20);
         } else if(this.animTick % 6 < 4) {
            g.drawImage(this.frames[this.frameIndex], this.posX, this.posY - 2, 20);
         } else {
            g.drawImage(this.frames[this.frameIndex], this.posX, this.posY, 20);
         }

         if(this.frameIndex == 0 && this.bonusFlag != 0) {
            this.paintShadow(g);
         }

         if(this.showEffect) {
            this.paintBooster(g);
         }

         if(this.showSlow) {
            this.paintSlow(g);
         }
      }

   }

   private void paintShadow(Graphics g) {
      if(shadowFrames != null) {
         if(this.animTick % 6 < 4) {
            g.drawImage(shadowFrames[0], this.posX + 1, this.posY + 24, 0);
         } else {
            g.drawImage(shadowFrames[1], this.posX + 1, this.posY + 24, 0);
         }
      }

      // animTick advances only here, so the bob and overlay alternation move only while the shadow
      // condition holds; it wraps to 0 after passing 5000.
      if(this.animTick++ > 5000) {
         this.animTick = 0;
      }

   }

   private void paintShield(Graphics g) {
      if(this.shielded) {
         if(this.animTick % 2 == 0) {
            if(shieldFrames != null) {
               g.drawImage(shieldFrames[0], this.posX - 20, this.posY + 8, 0);
            }
         } else if(shieldFrames != null) {
            g.drawImage(shieldFrames[1], this.posX - 20, this.posY + 8, 0);
         }
      }

   }

   private void paintSlow(Graphics g) {
      if(this.showSlow) {
         if(this.animTick % 2 == 0) {
            if(slowFrames != null) {
               g.drawImage(slowFrames[0], this.posX, this.posY, 0);
            }
         } else if(slowFrames != null) {
            g.drawImage(slowFrames[1], this.posX, this.posY, 0);
         }
      }

   }

   private void paintBooster(Graphics g) {
      if(this.showEffect) {
         if(this.animTick % 2 == 0) {
            if(boosterFrames != null) {
               g.drawImage(boosterFrames[0], this.posX - 2, this.posY - 8, 0);
            }
         } else if(boosterFrames != null) {
            g.drawImage(boosterFrames[1], this.posX - 2, this.posY - 8, 0);
         }
      }

   }

   public final boolean collidesWith(Sprite other) {
      // A sprite never collides with itself.
      return other == this?false:this.overlaps(other.posX, other.posY, other.width, other.height, other.bottomInset);
   }

   private boolean overlaps(int x, int y, int w, int h, int inset) {
      // Horizontal spans must overlap, but vertically only bottoms are compared: with this bottom
      // A and the other's bottom B, it needs A - bottomInset < B < A + other's inset. With both
      // insets 13, A = 100 and B = 110 collide, since 87 < 110 < 113.
      return x < this.posX + this.width && this.posX < x + w && y + h - inset < this.posY + this.height && this.posY + this.height - this.bottomInset < y + h;
   }
}
