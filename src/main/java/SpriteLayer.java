/**
 * Scene list that updates every sprite each frame, removes those whose update result has its low
 * bit set, resolves collisions for Hero and Drone sprites, and then re-sorts by bottom edge.
 * Sprite kinds are told apart by exact runtime class, using Class objects taken once from
 * throwaway instances, so subclasses never match. Collisions both change the sprites and write
 * shared RaceCanvas state: the player's speed lives in RaceCanvas.roadLayer.scrollSpeed, and losing its shield
 * clears RaceCanvas.nitroActive.
 */
public final class SpriteLayer extends SpriteList {
   private Class playerClass = (new Hero()).getClass();
   private Class pickupClass = (new Barrier()).getClass();
   private Class enemyClass = (new Drone()).getClass();
   private Class hazardClass = (new Effects()).getClass();
   private Class rocketClass = (new Projectile()).getClass();

   /**
    * Only a Hero or Drone acts as first. Against a hazard, rocket or barrier it consumes the other
    * by zeroing its health; against another Hero or Drone, the first matching overlap case pushes
    * them apart.
    */
   private boolean resolveCollision(int firstIndex, int otherIndex) {
      Sprite first = (Sprite)this.elementAt(firstIndex);
      Sprite other = (Sprite)this.elementAt(otherIndex);
      Class firstClass = first.getClass();
      Class otherClass = other.getClass();
      if(firstClass == this.playerClass || firstClass == this.enemyClass) {
         if(otherClass != this.enemyClass && otherClass != this.playerClass) {
            if(otherClass == this.hazardClass) {
               // A sprite with its slow effect active ignores hazards and rockets, and they stay in play.
               if(!first.slowActive) {
                  other.health = 0;
                  first.cooldown = 0;
                  if(firstClass == this.playerClass) {
                     // Five is taken off, floored at 0: 7 becomes 2, and 3 becomes 0.
                     RaceCanvas.roadLayer.scrollSpeed = RaceCanvas.roadLayer.scrollSpeed - 5 > 0?(byte)(RaceCanvas.roadLayer.scrollSpeed - 5):(byte)0;
                  } else if(firstClass == this.enemyClass) {
                     first.speed = first.speed - 5 > 0?first.speed - 5:0;
                  }

                  first.frameIndex = 1;
                  if(first.shielded) {
                     first.shielded = false;
                     if(firstClass == this.playerClass) {
                        RaceCanvas.nitroActive = false;
                     } else {
                        first.shieldActive = false;
                     }
                  }
               }
            } else if(otherClass == this.rocketClass) {
               if(!first.slowActive) {
                  other.health = 0;
                  first.frameIndex = 1;
                  first.cooldown = 0;
                  if(firstClass == this.playerClass) {
                     // Speeds above 1 drop to 1, and 1 or less drop to 0.
                     RaceCanvas.roadLayer.scrollSpeed = RaceCanvas.roadLayer.scrollSpeed > 1?(byte)1:(byte)0;
                  } else if(firstClass == this.enemyClass) {
                     first.speed = first.speed > 1?1:0;
                  }

                  if(first.shielded) {
                     first.shielded = false;
                     if(firstClass == this.playerClass) {
                        RaceCanvas.nitroActive = false;
                     } else {
                        first.shieldActive = false;
                     }
                  }

                  RaceCanvas.soundFallback.playTrack(2, 50, 1, 1);
               }
            } else if(otherClass == this.pickupClass) {
               other.health = 0;
               if(firstClass == this.playerClass) {
                  other.touched = 0;
               } else {
                  first.touched = 1;
                  other.touched = 1;
               }
            }
         } else if(first.posY < other.posY && first.posY + 11 > other.posY && first.dy != 0) {
            if(first.slowActive) {
               this.applyHit(other, otherClass);
               if(other.shielded) {
                  other.shielded = false;
                  if(otherClass == this.playerClass) {
                     RaceCanvas.nitroActive = false;
                  } else {
                     other.shieldActive = false;
                  }
               }
            }

            first.posY = other.posY - 10;
         } else if(first.posY > other.posY && first.posY - 11 < other.posY && first.dy != 0) {
            if(first.slowActive) {
               this.applyHit(other, otherClass);
               if(other.shielded) {
                  other.shielded = false;
                  if(otherClass == this.playerClass) {
                     RaceCanvas.nitroActive = false;
                  } else {
                     other.shieldActive = false;
                  }
               }
            }

            first.posY = other.posY + 10;
         } else if(first.posX < other.posX && first.posX + 45 > other.posX) {
            if(first.slowActive) {
               this.applyHit(other, otherClass);
               if(other.shielded) {
                  other.shielded = false;
                  if(otherClass == this.playerClass) {
                     RaceCanvas.nitroActive = false;
                  } else {
                     other.shieldActive = false;
                  }
               }
            }

            if(firstClass == this.playerClass) {
               if(RaceCanvas.roadLayer.scrollSpeed > 1) {
                  RaceCanvas.roadLayer.scrollSpeed = other.speed > 2?(byte)(other.speed - 2):(byte)0;
               } else {
                  first.speed = other.speed - 2;
                  first.posX = other.posX - 45;
               }
            }

            first.posY -= other.dy;
            first.hitFlag = true;
            if(first.bounceCount > 10) {
               first.bounceCount = 0;
            }
         } else if(first.posX > other.posX && first.posX - 45 < other.posX) {
            if(first.slowActive) {
               this.applyHit(other, otherClass);
               if(other.shielded) {
                  other.shielded = false;
                  if(otherClass == this.playerClass) {
                     RaceCanvas.nitroActive = false;
                  } else {
                     other.shieldActive = false;
                  }
               }
            }

            if(firstClass == this.playerClass) {
               other.speed = RaceCanvas.roadLayer.scrollSpeed;
            } else if(otherClass == this.playerClass) {
               if(RaceCanvas.roadLayer.scrollSpeed > 1) {
                  RaceCanvas.roadLayer.scrollSpeed = (byte)(other.speed - 2);
               }
            } else {
               other.speed = first.speed;
            }

            other.posX = first.posX - 45;
            other.hitFlag = true;
            if(other.bounceCount > 10) {
               other.bounceCount = 0;
            }
         }
      }

      return false;
   }

   /**
    * Hit dealt by a first sprite with its slow effect active: the same five-point slowdown as a
    * hazard, applied to the scroll for the player and to speed for a Drone.
    */
   private void applyHit(Sprite sprite, Class spriteClass) {
      sprite.cooldown = 0;
      sprite.frameIndex = 1;
      if(spriteClass == this.playerClass) {
         RaceCanvas.roadLayer.scrollSpeed = RaceCanvas.roadLayer.scrollSpeed - 5 > 0?(byte)(RaceCanvas.roadLayer.scrollSpeed - 5):(byte)0;
      } else if(spriteClass == this.enemyClass) {
         sprite.speed = sprite.speed - 5 > 0?sprite.speed - 5:0;
      }

   }

   /**
    * A sprite whose update throws is skipped and kept; removal leaves index unchanged, so the
    * sprite shifted into that slot is not missed.
    */
   public final void updateAll() {
      int index = 0;

      while(index < this.size()) {
         try {
            Sprite sprite;
            Class spriteClass = (sprite = (Sprite)this.elementAt(index)).getClass();
            int result = sprite.update();
            // bottom is refreshed after the move, so the sort below uses the new position.
            sprite.bottom = sprite.posY + sprite.height;
            if((result & 1) == 1) {
               this.removeElementAt(index);
            } else {
               // Only Hero and Drone sprites search for collisions; the others just move.
               if(spriteClass == this.playerClass || spriteClass == this.enemyClass) {
                  int hit = this.findCollision(sprite);
                  if(hit >= 0) {
                     this.resolveCollision(index, hit);
                  }
               }

               ++index;
            }
         } catch (Exception e) {
            ++index;
         }
      }

      this.sortByBottom();
   }

   // Insertion sort by bottom edge so lower sprites are painted last
   private void sortByBottom() {
      int moved = 0;
      int count = this.size();

      for(int i = 1; i < count; ++i) {
         int previousBottom = ((Sprite)this.elementAt(i - 1)).bottom;
         int bottom;
         // Strict > in the inner loop keeps equal bottoms in their order, so a tie moves nothing.
         if((bottom = ((Sprite)this.elementAt(i)).bottom) <= previousBottom) {
            Sprite sprite = (Sprite)this.elementAt(i);
            int j;

            for(j = i - 1; j >= 0 && ((Sprite)this.elementAt(j)).bottom > bottom; --j) {
               this.setElementAt(this.elementAt(j), j + 1);
            }

            this.setElementAt(sprite, j + 1);
         }
      }

   }
}
