/*
 * Scrolling tile background that composes each frame in an offscreen buffer. paint copies
 * RaceCanvas.bufferImage into the buffer, draws the visible map rows, blits it and then calls advance.
 * advance grows a pixel offset by scrollSpeed and, after each full tile, rotates the map by one
 * row, optionally through a second map. init must run first to size the layer and create the
 * buffer. For layer type 93 the map also carries spawn markers that, gated by flags in RaceCanvas,
 * insert Effects sprites into RaceCanvas.scene.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileLayer {
   public int tileWidth;
   public int tileHeight;
   public int columns;
   public int rows;
   public int rowLength;
   public int mapRows;
   public int startOffset;
   public int layerType;
   public byte[] map;
   public byte[] nextMap;
   public Image buffer;
   public Graphics bufferGraphics;
   public byte offset;
   public byte orientation;
   public byte shiftCount;
   public boolean looped;
   public byte scrollSpeed;
   public int viewWidth = 190;
   public int viewHeight = 208;
   public Image[] tiles;
   public boolean stopAtEnd;
   public boolean stopped;
   public static byte savedScrollSpeed;

   public TileLayer() {
   }

   /**
    * Any exception, such as an empty tile array, is swallowed and leaves the fields set only up to
    * the failing step; the buffer is created once and kept across later calls.
    */
   public final void init(byte[] map, byte[] nextMap, byte speed, boolean stopAtEnd, byte orientation, Image[] tiles, int layerType) {
      try {
         this.layerType = layerType;
         this.tiles = tiles;
         this.map = map;
         this.nextMap = nextMap;
         this.scrollSpeed = speed;
         this.tileWidth = this.tiles[0].getWidth();
         this.tileHeight = this.tiles[0].getHeight();
         this.orientation = orientation;
         // Orientation 2 lays map rows across the screen, while the others turn them into screen
         // columns; rows get one spare beyond the covered count, e.g. a 208-pixel height with
         // 16-pixel tiles gives 13 + 1 = 14.
         if(this.orientation == 2) {
            this.columns = this.viewWidth / this.tileWidth + (this.viewWidth % this.tileWidth > 0?1:0);
            this.rows = this.viewHeight / this.tileHeight + 1 + (this.viewHeight % this.tileHeight > 0?1:0);
         } else {
            this.columns = this.viewHeight / this.tileHeight + (this.viewHeight % this.tileHeight > 0?1:0);
            this.rows = this.viewWidth / this.tileWidth + 1 + (this.viewWidth % this.tileWidth > 0?1:0);
         }

         // The computed column count is replaced by 5, so the map is always read as rows of five
         // bytes.
         this.columns = 5;
         this.rowLength = this.columns;
         this.mapRows = this.map.length / this.columns;
         // Drawing starts at the last rows of the map: a 100-byte map shown as 14 rows of 5 starts
         // at 100 - 70 = 30.
         this.startOffset = this.map.length - this.columns * this.rows;
         this.shiftCount = 0;
         this.offset = 0;
         this.looped = true;
         this.stopped = false;
         this.stopAtEnd = stopAtEnd;
         // Type 94 gets a buffer 110 pixels high; every buffer is one tile wider than the view.
         if(layerType == 94) {
            if(this.buffer == null) {
               this.buffer = Image.createImage(this.viewWidth + this.tileWidth, 110);
               this.bufferGraphics = this.buffer.getGraphics();
            }
         } else if(this.buffer == null) {
            this.buffer = Image.createImage(this.viewWidth + this.tileWidth, this.viewHeight);
            this.bufferGraphics = this.buffer.getGraphics();
         }

      } catch (Exception e) {
         ;
      }
   }

   public final void paint(Graphics g, boolean drawAll) {
      if(RaceCanvas.curtainActive) {
         this.scrollSpeed = 0;
      }

      if(this.orientation == 2) {
         g.drawImage(this.buffer, 0, this.stopped?0:this.scrollSpeed, 20);
      } else {
         if(this.layerType == 93) {
            // The clip's top, 208 - 110 = 98, matches the top used for this layer's tile rows
            // below.
            g.setClip(this.stopped?0:-this.scrollSpeed, this.viewHeight - 110, this.viewWidth + this.scrollSpeed, 110);
         } else {
            g.setClip(this.stopped?0:-this.scrollSpeed, 0, this.viewWidth + this.scrollSpeed, 110);
         }

         g.drawImage(this.buffer, this.stopped?0:-this.scrollSpeed, 0, 20);
      }

      // The fresh background goes in first, so the tiles below are drawn over it rather than over
      // the previous frame.
      this.bufferGraphics.drawImage(RaceCanvas.bufferImage, 0, 0, 20);
      int index = this.startOffset;

      for(int row = 0; row < this.rows; ++row) {
         for(int column = 0; column < this.columns; ++column) {
            // Without drawAll only the first two map rows are drawn, and index advances only for
            // drawn tiles.
            if(drawAll || row <= 1) {
               byte tile = this.map[index];
               int x = column * this.tileWidth;
               int y = (row - 1) * this.tileHeight + this.offset;
               if(this.layerType == 93) {
                  if(this.orientation != 2) {
                     // Map row 0 lands rightmost, at (rows - 1) * tileWidth, each later row one
                     // tile further left, all shifted left by offset.
                     x = (this.rows - 1) * this.tileWidth - row * this.tileWidth - this.offset;
                     y = 98 + column * this.tileHeight;
                  }

                  // Tiles above 8 are spawn markers and are drawn as tile 0
                  if(tile > 8) {
                     if(tile == 9) {
                        if(RaceCanvas.barrierCleared) {
                           RaceCanvas.barrierCleared = false;
                           RaceCanvas.itemBarrier.posX = this.viewWidth;
                           // The random remainder gives 0 to 65, so the spawn height is 120 to
                           // 185.
                           RaceCanvas.itemBarrier.posY = Math.abs(RaceCanvas.random.nextInt() % 66) + 120;
                        }
                     } else if(tile == 10) {
                        if(RaceCanvas.rockCleared) {
                           RaceCanvas.rockCleared = false;
                           RaceCanvas.scene.insertSorted(new Effects(0, this.viewWidth, Math.abs(RaceCanvas.random.nextInt() % 66) + 120, this.viewWidth, this.viewHeight, 2));
                        }
                     } else if(tile == 11 && RaceCanvas.oilCleared) {
                        RaceCanvas.oilCleared = false;
                        RaceCanvas.scene.insertSorted(new Effects(1, this.viewWidth, Math.abs(RaceCanvas.random.nextInt() % 66) + 120, this.viewWidth, this.viewHeight, 2));
                     }

                     tile = 0;
                  }
               } else {
                  if(tile == 20) {
                     tile = 13;
                  }

                  if(this.orientation != 2) {
                     x = (this.rows - 1) * this.tileWidth - row * this.tileWidth - this.offset;
                     y = 12 + column * this.tileHeight;
                  }
               }

               this.bufferGraphics.drawImage(this.tiles[tile], x, y, 20);
               ++index;
            }
         }
      }

      g.drawImage(this.buffer, 0, 0, 20);
      this.advance();
   }

   // Scrolls the layer and shifts the map by one row once a full tile has passed
   private void advance() {
      if(this.offset > this.tileHeight) {
         int lastRow;
         this.offset = 0;
         ++this.shiftCount;
         byte[] shifted = new byte[this.map.length];
         lastRow = (this.mapRows - 1) * this.rowLength;
         // With nextMap, rows circulate through both arrays: nextMap's last row enters map at the
         // front, nextMap moves down one row, and map's last row becomes nextMap's first. Without
         // it, map's last row wraps to its own front.
         if(this.nextMap != null) {
            System.arraycopy(this.nextMap, lastRow, shifted, 0, this.rowLength);
            System.arraycopy(this.nextMap, 0, this.nextMap, this.rowLength, lastRow);
            System.arraycopy(this.map, lastRow, this.nextMap, 0, this.rowLength);
         } else {
            System.arraycopy(this.map, lastRow, shifted, 0, this.rowLength);
         }

         System.arraycopy(this.map, 0, shifted, this.rowLength, lastRow);
         // stopAtEnd halts scrolling once mapRows - rows shifts have happened in the current
         // cycle.
         if(this.stopAtEnd && this.looped && this.shiftCount == this.mapRows - this.rows) {
            this.stopped = true;
         }

         // After mapRows shifts the count restarts from 0.
         if(this.shiftCount == this.mapRows) {
            this.shiftCount = 0;
            this.looped = true;
         }

         this.map = shifted;
      }

      if(!this.stopped) {
         this.offset += this.scrollSpeed;
      }

   }
}
