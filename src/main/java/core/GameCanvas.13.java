/*
 * Decides each update which sprites of the 3D scene are drawn, and manages one MIDI player for
 * background music. updateVisibility lays two triangles around cameraPos for the current facing
 * angle and enables only the sprites whose objects fall inside them. refreshRendering turns
 * sprites back on without that test. Both reset the per-code counters in bossParts before a pass,
 * so slot j of a group goes to the j-th object of that code visited. For music, cameraMode holds
 * the loaded track and phase the wanted one: startLevelMusic rebuilds the player when they differ,
 * and hideNotify releases it and sets cameraMode to 0.
 */
package core;

import com.InfoReader;
import com.KeyBindings;
import com.LevelData;
import com.Menu;
import com.TextDraw;
import com.Vec3;
import elems.Actor;
import elems.Tile;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class GameCanvas extends Canvas {
   /**
    * The only player this class holds. It is set to null after being closed, and most methods test
    * for null before using it.
    */
   Player musicPlayer;
   InputStream dataStream;
   public static byte gameState;
   /**
    * Only the exact values 0, 90, 180 and 270 lay out the triangles. Any other value leaves vertex
    * 0 at the origin and vertices 1 and 2 as the previous call left them.
    */
   private static float cameraAngle2;
   /**
    * Id of the music track currently loaded, with 0 meaning none. startLevelMusic compares it with
    * phase to skip reloading.
    */
   private byte cameraMode;
   /**
    * Id of the track wanted. Only 1, 16, 17, 18 and 19 load a track in startLevelMusic.
    */
   private byte phase = 0;
   private Port3DMID port3D;
   public static KeyBindings inputHandler;
   public Vec3 cameraPos;
   public int lives = 0;
   public int animFrame;
   public byte cutStep = 0;
   public boolean paused = false;
   public int levelIndex = 0;
   byte aimAngle = 0;
   /**
    * Three-vertex triangles; indexes 0 to 2 are written, so each array needs at least three
    * entries.
    */
   Vec3[] frontVerts;
   Vec3[] backVerts;
   /**
    * Scratch vector that is reused for every position tested, so the passes allocate nothing.
    */
   Vec3 lastPos;
   /**
    * Reset to (0, 1, 0) on each updateVisibility call and passed to every triangle test.
    */
   Vec3 gravity;
   LevelData levelData;
   InfoReader info;
   /**
    * Parallel to flyingSlots: flyingSlots[i] is the sprite index in group 21 or 22 for actorsA[i].
    */
   Actor[] actorsA;
   Actor[] actorsB;
   /**
    * Parallel to levelData.points; only a state of 0 lets the matching group 56 sprite be shown.
    */
   int[] crateStates;
   float angleA;
   boolean dead;
   int[] flyingSlots;
   int countA;
   /**
    * Parallel to actorsB: bumperIds[i] is the sprite index in group 16 or 17 for actorsB[i].
    */
   int[] bumperIds;
   int countB;
   int extraCount;
   int tileCount;
   Tile[] tiles;
   /**
    * One flag per tile, flipped on each update to alternate between groups 38 and 39.
    */
   boolean[] animatedToggle;
   public int maxEnergy;
   public int baseLine;
   private final byte difficulty2;
   /**
    * Entry 2 supplies the label for hint 3 of the menu built in hideNotify.
    */
   public static byte[] checkpointCodes = new byte[]{2, 1, 98};
   /**
    * Entry 0 supplies the menu title in hideNotify.
    */
   private byte[] labelIds;
   public byte[] menuCodes;
   Menu menu;
   /**
    * Indexed by object code. Each group's count works as the next free sprite slot during a pass.
    */
   SpriteGroup[] bossParts;
   boolean ready2;
   /**
    * Incremented once per showNotify call.
    */
   int loadingPhase;
   /**
    * Incremented once per hideNotify call.
    */
   int dropCount;

   /**
    * Resets the scratch vectors, then builds the front and back triangles from cameraPos and the
    * facing angle. Each object's position is then tested against the front triangle first, and
    * against the back one only if that fails. Example at angle 0 with the camera at x=0, z=0:
    * front is (-120,100), (350,-350), (-350,-350) and back is (120,100), (-120,100), (350,-350).
    * Together they form a trapezoid 240 wide at 100 behind the camera and 700 wide at 350 ahead.
    * The other angles rotate this shape.
    */
   public void updateVisibility(boolean cullObjects) {
      float zero = 0.0F;
      int xStep = 1;
      int zStep = 1;
      int nearDist = 100;
      int farDist = 350;
      int nearHalfWidth = 120;
      this.frontVerts[0].x = zero;
      this.frontVerts[0].y = zero;
      this.frontVerts[0].z = zero;
      this.backVerts[0].x = zero;
      this.backVerts[0].y = zero;
      this.backVerts[0].z = zero;
      this.lastPos.x = zero;
      this.lastPos.y = zero;
      this.lastPos.z = zero;
      this.gravity.x = zero;
      this.gravity.y = 1.0F;
      this.gravity.z = zero;
      // Two triangles that together cover the area visible from the camera, per facing angle
      if (cameraAngle2 == zero) {
         this.frontVerts[0].x = this.cameraPos.x - nearHalfWidth;
         this.frontVerts[0].y = this.cameraPos.y;
         this.frontVerts[0].z = this.cameraPos.z + nearDist;
         this.frontVerts[1].x = this.cameraPos.x + farDist;
         this.frontVerts[1].y = this.cameraPos.y;
         this.frontVerts[1].z = this.cameraPos.z - farDist;
         this.frontVerts[2].x = this.cameraPos.x - farDist;
         this.frontVerts[2].y = this.cameraPos.y;
         this.frontVerts[2].z = this.cameraPos.z - farDist;
         this.backVerts[0].x = this.cameraPos.x + nearHalfWidth;
         this.backVerts[0].y = this.cameraPos.y;
         this.backVerts[0].z = this.cameraPos.z + nearDist;
         this.backVerts[1].x = this.cameraPos.x - nearHalfWidth;
         this.backVerts[1].y = this.cameraPos.y;
         this.backVerts[1].z = this.cameraPos.z + nearDist;
         this.backVerts[2].x = this.cameraPos.x + farDist;
         this.backVerts[2].y = this.cameraPos.y;
         this.backVerts[2].z = this.cameraPos.z - farDist;
      } else if (cameraAngle2 == 270.0F) {
         this.frontVerts[0].x = this.cameraPos.x - nearDist;
         this.frontVerts[0].y = this.cameraPos.y;
         this.frontVerts[0].z = this.cameraPos.z - nearHalfWidth;
         this.frontVerts[1].x = this.cameraPos.x + farDist;
         this.frontVerts[1].y = this.cameraPos.y;
         this.frontVerts[1].z = this.cameraPos.z + farDist;
         this.frontVerts[2].x = this.cameraPos.x + farDist;
         this.frontVerts[2].y = this.cameraPos.y;
         this.frontVerts[2].z = this.cameraPos.z - farDist;
         this.backVerts[0].x = this.cameraPos.x - nearDist;
         this.backVerts[0].y = this.cameraPos.y;
         this.backVerts[0].z = this.cameraPos.z + nearHalfWidth;
         this.backVerts[1].x = this.cameraPos.x - nearDist;
         this.backVerts[1].y = this.cameraPos.y;
         this.backVerts[1].z = this.cameraPos.z - nearHalfWidth;
         this.backVerts[2].x = this.cameraPos.x + farDist;
         this.backVerts[2].y = this.cameraPos.y;
         this.backVerts[2].z = this.cameraPos.z + farDist;
      } else if (cameraAngle2 == 180.0F) {
         this.frontVerts[0].x = this.cameraPos.x + nearHalfWidth;
         this.frontVerts[0].y = this.cameraPos.y;
         this.frontVerts[0].z = this.cameraPos.z - nearDist;
         this.frontVerts[1].x = this.cameraPos.x + farDist;
         this.frontVerts[1].y = this.cameraPos.y;
         this.frontVerts[1].z = this.cameraPos.z + farDist;
         this.frontVerts[2].x = this.cameraPos.x - farDist;
         this.frontVerts[2].y = this.cameraPos.y;
         this.frontVerts[2].z = this.cameraPos.z + farDist;
         this.backVerts[0].x = this.cameraPos.x - nearHalfWidth;
         this.backVerts[0].y = this.cameraPos.y;
         this.backVerts[0].z = this.cameraPos.z - nearDist;
         this.backVerts[1].x = this.cameraPos.x + nearHalfWidth;
         this.backVerts[1].y = this.cameraPos.y;
         this.backVerts[1].z = this.cameraPos.z - nearDist;
         this.backVerts[2].x = this.cameraPos.x - farDist;
         this.backVerts[2].y = this.cameraPos.y;
         this.backVerts[2].z = this.cameraPos.z + farDist;
      } else if (cameraAngle2 == 90.0F) {
         this.frontVerts[0].x = this.cameraPos.x + nearDist;
         this.frontVerts[0].y = this.cameraPos.y;
         this.frontVerts[0].z = this.cameraPos.z + nearHalfWidth;
         this.frontVerts[1].x = this.cameraPos.x - farDist;
         this.frontVerts[1].y = this.cameraPos.y;
         this.frontVerts[1].z = this.cameraPos.z + farDist;
         this.frontVerts[2].x = this.cameraPos.x - farDist;
         this.frontVerts[2].y = this.cameraPos.y;
         this.frontVerts[2].z = this.cameraPos.z - farDist;
         this.backVerts[0].x = this.cameraPos.x + nearDist;
         this.backVerts[0].y = this.cameraPos.y;
         this.backVerts[0].z = this.cameraPos.z - nearHalfWidth;
         this.backVerts[1].x = this.cameraPos.x + nearDist;
         this.backVerts[1].y = this.cameraPos.y;
         this.backVerts[1].z = this.cameraPos.z + nearHalfWidth;
         this.backVerts[2].x = this.cameraPos.x - farDist;
         this.backVerts[2].y = this.cameraPos.y;
         this.backVerts[2].z = this.cameraPos.z - farDist;
      }

      // While dead is set, nothing changes visibility and tiles are not updated.
      if (!this.dead) {
         int shownCount = 0;
         int hiddenCount = 0;
         // The object, crate and actor passes run only when all three conditions hold. Tiles below
         // are processed whatever cullObjects is.
         if (cullObjects && this.animFrame == 0 && this.maxEnergy != 13) {
            // Counts are zeroed first so that slot numbering restarts at 0 for each code in this
            // pass.
            for (int i = 0; i < this.lives; ++i) {
               int code = this.info.getCode(i);
               this.bossParts[code].count = 0;
            }

            for (int i = 0; i < this.lives; ++i) {
               int code = this.info.getCode(i);
               // Listed codes are never culled here; code 24 is culled only while its state value
               // is 0, and codes 26 to 32 are skipped. Codes 16, 17, 21 and 22 are the actor
               // groups, whose slots come from bumperIds and flyingSlots instead of count.
               if (code != 6 && code != 8 && code != 10 && code != 12 && code != 21 && code != 22 && code != 16 && code != 17 && code != 14 && (code != 24 || this.info.states[i].value == 0.0F) && (code <= 25 || code >= 33)) {
                  this.lastPos.x = this.info.positions[i].x;
                  this.lastPos.y = this.info.positions[i].y;
                  this.lastPos.z = this.info.positions[i].z;
                  // Each triangle's y is copied from the point so the triangle lies in the point's
                  // horizontal plane before the test.
                  this.frontVerts[0].y = this.lastPos.y;
                  this.frontVerts[1].y = this.lastPos.y;
                  this.frontVerts[2].y = this.lastPos.y;
                  if (isPointInTriangle(this.lastPos, this.frontVerts, this.gravity)) {
                     // count serves as the slot, so a group needs at least as many sprites as info
                     // entries with that code that pass the filter.
                     this.bossParts[code].sprites[this.bossParts[code].count].setRenderingEnable(true);
                  } else {
                     this.backVerts[0].y = this.lastPos.y;
                     this.backVerts[1].y = this.lastPos.y;
                     this.backVerts[2].y = this.lastPos.y;
                     if (isPointInTriangle(this.lastPos, this.backVerts, this.gravity)) {
                        this.bossParts[code].sprites[this.bossParts[code].count].setRenderingEnable(true);
                     } else {
                        this.bossParts[code].sprites[this.bossParts[code].count].setRenderingEnable(false);
                     }
                  }

                  // Incremented whether or not the sprite was shown, keeping each entry tied to
                  // the same slot between calls.
                  this.bossParts[code].count++;
               }
            }

            // For crates the sprite index equals the point index. A nonzero crate state hides the
            // sprite even inside the region, because both tests then fail.
            if (this.levelData.count > 0) {
               for (int i = 0; i < this.levelData.count; ++i) {
                  this.lastPos.x = this.levelData.points[i].x;
                  this.lastPos.y = this.levelData.points[i].y;
                  this.lastPos.z = this.levelData.points[i].z;
                  this.frontVerts[0].y = this.lastPos.y;
                  this.frontVerts[1].y = this.lastPos.y;
                  this.frontVerts[2].y = this.lastPos.y;
                  if (isPointInTriangle(this.lastPos, this.frontVerts, this.gravity) && this.crateStates[i] == 0) {
                     this.bossParts[56].sprites[i].setRenderingEnable(true);
                  } else {
                     this.backVerts[0].y = this.lastPos.y;
                     this.backVerts[1].y = this.lastPos.y;
                     this.backVerts[2].y = this.lastPos.y;
                     if (isPointInTriangle(this.lastPos, this.backVerts, this.gravity) && this.crateStates[i] == 0) {
                        this.bossParts[56].sprites[i].setRenderingEnable(true);
                     } else {
                        this.bossParts[56].sprites[i].setRenderingEnable(false);
                     }
                  }
               }
            }

            int start = 0;
            for (int i = 0; i < this.countA; ++i) {
               this.lastPos.x = this.actorsA[i].position.x;
               this.lastPos.y = this.actorsA[i].position.y;
               this.lastPos.z = this.actorsA[i].position.z;
               this.frontVerts[0].y = this.lastPos.y;
               this.frontVerts[1].y = this.lastPos.y;
               this.frontVerts[2].y = this.lastPos.y;
               int slot = this.flyingSlots[i];
               // The actor must also be more than 5 above baseLine. With baseLine 0, y=5 is hidden
               // and y=5.5 can be shown.
               if (isPointInTriangle(this.lastPos, this.frontVerts, this.gravity) && this.lastPos.y > this.baseLine + 5.0F) {
                  // flag picks group 22 or 21; the sprite at the same slot in the other group is
                  // left as it was.
                  if (this.actorsA[i].flag) {
                     this.bossParts[22].sprites[slot].setRenderingEnable(true);
                  } else {
                     this.bossParts[21].sprites[slot].setRenderingEnable(true);
                  }
               } else {
                  this.backVerts[0].y = this.lastPos.y;
                  this.backVerts[1].y = this.lastPos.y;
                  this.backVerts[2].y = this.lastPos.y;
                  if (isPointInTriangle(this.lastPos, this.backVerts, this.gravity) && this.lastPos.y > this.baseLine + 5.0F) {
                     if (this.actorsA[i].flag) {
                        this.bossParts[22].sprites[slot].setRenderingEnable(true);
                     } else {
                        this.bossParts[21].sprites[slot].setRenderingEnable(true);
                     }
                  } else if (this.actorsA[i].flag) {
                     this.bossParts[22].sprites[slot].setRenderingEnable(false);
                  } else {
                     this.bossParts[21].sprites[slot].setRenderingEnable(false);
                  }
               }
            }

            // Same test as for actorsA, using bumperIds slots and groups 17 and 16.
            for (int i = 0; i < this.countB; ++i) {
               this.lastPos.x = this.actorsB[i].position.x;
               this.lastPos.y = this.actorsB[i].position.y;
               this.lastPos.z = this.actorsB[i].position.z;
               int slot = this.bumperIds[i];
               this.frontVerts[0].y = this.lastPos.y;
               this.frontVerts[1].y = this.lastPos.y;
               this.frontVerts[2].y = this.lastPos.y;
               if (isPointInTriangle(this.lastPos, this.frontVerts, this.gravity) && this.lastPos.y > this.baseLine + 5.0F) {
                  if (this.actorsB[i].flag) {
                     this.bossParts[17].sprites[slot].setRenderingEnable(true);
                  } else {
                     this.bossParts[16].sprites[slot].setRenderingEnable(true);
                  }
               } else {
                  this.backVerts[0].y = this.lastPos.y;
                  this.backVerts[1].y = this.lastPos.y;
                  this.backVerts[2].y = this.lastPos.y;
                  if (isPointInTriangle(this.lastPos, this.backVerts, this.gravity) && this.lastPos.y > this.baseLine + 5.0F) {
                     if (this.actorsB[i].flag) {
                        this.bossParts[17].sprites[slot].setRenderingEnable(true);
                     } else {
                        this.bossParts[16].sprites[slot].setRenderingEnable(true);
                     }
                  } else if (this.actorsB[i].flag) {
                     this.bossParts[17].sprites[slot].setRenderingEnable(false);
                  } else {
                     this.bossParts[16].sprites[slot].setRenderingEnable(false);
                  }
               }
            }
         }

         // Tiles have no height check and also drive their item: activate and update inside the
         // region, idle outside.
         if (this.tileCount > 0) {
            for (int i = 0; i < this.tileCount; ++i) {
               this.lastPos.x = this.tiles[i].item.position.x;
               this.lastPos.y = this.tiles[i].item.position.y;
               this.lastPos.z = this.tiles[i].item.position.z;
               this.frontVerts[0].y = this.lastPos.y;
               this.frontVerts[1].y = this.lastPos.y;
               this.frontVerts[2].y = this.lastPos.y;
               if (isPointInTriangle(this.lastPos, this.frontVerts, this.gravity)) {
                  // Switch tiles in view swap between groups 38 and 39 on every call, activate
                  // their item once while it is not collected, and update it.
                  if (this.tiles[i].isSwitch()) {
                     // Alternate between the two sprite variants each update
                     if (!this.animatedToggle[i]) {
                        this.bossParts[38].sprites[i].setRenderingEnable(false);
                        this.bossParts[39].sprites[i].setRenderingEnable(true);
                        this.animatedToggle[i] = true;
                     } else {
                        this.animatedToggle[i] = false;
                        this.bossParts[38].sprites[i].setRenderingEnable(true);
                        this.bossParts[39].sprites[i].setRenderingEnable(false);
                     }

                     if (!this.tiles[i].item.collected) {
                        this.tiles[i].item.activate();
                     }

                     this.tiles[i].item.update();
                  } else {
                     // Non-switch tiles in the front triangle keep group 39 shown and idle their
                     // item; group 38 is not touched.
                     if (!this.bossParts[39].sprites[i].isRenderingEnabled()) {
                        this.bossParts[39].sprites[i].setRenderingEnable(true);
                     }

                     this.tiles[i].item.idle();
                  }
               } else {
                  this.backVerts[0].y = this.lastPos.y;
                  this.backVerts[1].y = this.lastPos.y;
                  this.backVerts[2].y = this.lastPos.y;
                  if (isPointInTriangle(this.lastPos, this.backVerts, this.gravity)) {
                     if (this.tiles[i].isSwitch()) {
                        if (!this.animatedToggle[i]) {
                           this.bossParts[38].sprites[i].setRenderingEnable(false);
                           this.bossParts[39].sprites[i].setRenderingEnable(true);
                           this.animatedToggle[i] = true;
                        } else {
                           this.animatedToggle[i] = false;
                           this.bossParts[38].sprites[i].setRenderingEnable(true);
                           this.bossParts[39].sprites[i].setRenderingEnable(false);
                        }

                        if (!this.tiles[i].item.collected) {
                           this.tiles[i].item.activate();
                        }

                        this.tiles[i].item.update();
                     } else if (!this.bossParts[39].sprites[i].isRenderingEnabled()) {
                        this.bossParts[39].sprites[i].setRenderingEnable(true);
                     }
                  } else {
                     // Outside both triangles the item idles and both sprite variants are hidden.
                     // isRenderingEnabled is checked first, so a sprite already hidden is not set
                     // again.
                     this.tiles[i].item.idle();
                     if (this.bossParts[38].sprites[i].isRenderingEnabled()) {
                        this.bossParts[38].sprites[i].setRenderingEnable(false);
                     }

                     if (this.bossParts[39].sprites[i].isRenderingEnabled()) {
                        this.bossParts[39].sprites[i].setRenderingEnable(false);
                     }
                  }
               }
            }
         }

         if (this.extraCount > 0) {
            int extraIndex = 0;
         }
      }

   }

   /**
    * Turns sprites back on without any triangle test and never hides one. The per-code counts are
    * zeroed even when the info pass below is skipped.
    */
   public void refreshRendering() {
      int shownCount = 0;
      int hiddenCount = 0;

      for (int i = 0; i < this.lives; ++i) {
         int code = this.info.getCode(i);
         this.bossParts[code].count = 0;
      }

      // Info objects are re-enabled only while paused. Unlike updateVisibility, this filter does
      // not exclude codes 26 to 32.
      if (this.paused) {
         for (int i = 0; i < this.lives; ++i) {
            int code = this.info.getCode(i);
            if (code != 6 && code != 8 && code != 10 && code != 12 && code != 21 && code != 22 && code != 16 && code != 17 && code != 14 && (code != 24 || this.info.states[i].value == 0.0F)) {
               this.bossParts[code].sprites[this.bossParts[code].count].setRenderingEnable(true);
               this.bossParts[code].count++;
            }
         }
      }

      for (int i = 0; i < this.countA; ++i) {
         int slot = this.flyingSlots[i];
         // This passes when y is at least baseLine + 5, so a height exactly equal to baseLine + 5
         // shows here but stays hidden in updateVisibility.
         if (!(this.actorsA[i].position.y < this.baseLine + 5.0F)) {
            if (this.actorsA[i].flag) {
               this.bossParts[22].sprites[slot].setRenderingEnable(true);
            } else {
               this.bossParts[21].sprites[slot].setRenderingEnable(true);
            }
         }
      }

      for (int i = 0; i < this.countB; ++i) {
         int slot = this.bumperIds[i];
         // Height comes from body.point here, while updateVisibility tests position.
         if (!(this.actorsB[i].body.point.y < this.baseLine + 5.0F)) {
            if (this.actorsB[i].flag) {
               this.bossParts[17].sprites[slot].setRenderingEnable(true);
            } else {
               this.bossParts[16].sprites[slot].setRenderingEnable(true);
            }
         }
      }

      // Only crates whose state is 0 are re-shown.
      for (int i = 0; i < this.levelData.count; ++i) {
         if (this.crateStates[i] == 0) {
            this.bossParts[56].sprites[i].setRenderingEnable(true);
         }
      }

   }

   /**
    * Passes level to the player's VolumeControl, which in MMAPI takes 0 to 100. With no player or
    * no such control nothing happens and the level is not kept; every exception is swallowed.
    */
   public void setVolume(int level) {
      try {
         if (this.musicPlayer != null) {
            VolumeControl control = (VolumeControl)this.musicPlayer.getControl("VolumeControl");
            if (control != null) {
               control.setLevel(level);
            }
         }
      } catch (Exception e) {
      }

   }

   /**
    * Called when the canvas becomes visible; it clears port3D.suspended but does not restart
    * music.
    */
   public void showNotify() {
      ++this.loadingPhase;

      try {
         this.port3D.suspended = false;
      } catch (Exception e) {
         System.out.println("Exception in Canvas : showNotify" + e.toString());
      }

   }

   /**
    * Called when the canvas is hidden. cameraMode is zeroed first in every state, so the next
    * startLevelMusic reloads the track even if phase is unchanged. During gameState 2 or 12 the
    * player is released and the game switches to the menu.
    */
   public void hideNotify() {
      ++this.dropCount;

      try {
         this.cameraMode = 0;
         this.port3D.suspended = true;
         if (gameState == 2 || gameState == 12) {
            if (gameState == 12) {
               // State 12 also sets cutStep to 11 before switching to the menu.
               this.cutStep = 11;
            }

            if (this.musicPlayer != null) {
               try {
                  this.musicPlayer.stop();
               } catch (Exception e) {
                  System.out.println("  Error Sound Stop" + e);
               }

               // deallocate and close free the player's resources, and nulling the field lets
               // later calls see that no player exists.
               this.musicPlayer.deallocate();
               this.musicPlayer.close();
               this.musicPlayer = null;
               System.gc();
               Runtime.getRuntime().gc();
               this.cameraMode = 0;

               try {
                  Thread.sleep(4L);
               } catch (Exception e) {
                  System.out.println(" Thread Snd Prob " + e);
               }
            }

            // Rebuilds the menu with menuCodes, a title from labelIds[0], and hints 100 and 3.
            this.menu.reset(this.menuCodes, null, TextDraw.getString(this.labelIds[0]), "");
            this.menu.setHint(100, "");
            this.menu.setHint(3, TextDraw.getString(checkpointCodes[2]));
            // State 10 is set before inputHandler is reset, so keys held as the canvas was hidden
            // do not carry into the menu.
            gameState = 10;
            inputHandler.reset();
         }
      } catch (Exception e) {
         System.out.println("Exception in Canvas : hideNotify" + e.toString());
      }

   }

   /**
    * The caller sets phase and then calls this method; if that track is already loaded it returns
    * at once. Otherwise it closes any old player, creates a looping MIDI player for phase, and
    * starts playback on a new thread.
    */
   public void startLevelMusic() {
      try {
         if (this.cameraMode == this.phase) {
            return;
         } else {
            // aimAngle is reset on every track change.
            this.aimAngle = 0;
            if (this.musicPlayer != null) {
               try {
                  this.musicPlayer.stop();
               } catch (Exception e) {
                  System.out.println("  Error Sound Stop" + e);
               }

               this.musicPlayer.deallocate();
               this.musicPlayer.close();
               this.musicPlayer = null;
               // Two collection requests and a short sleep follow the close, before the new player
               // is created.
               System.gc();
               Runtime.getRuntime().gc();

               try {
                  Thread.sleep(8L);
               } catch (Exception e) {
                  System.out.println(" Thread Snd Prob " + e);
               }
            }

            // Each case realizes its player before setting the loop count and records the track in
            // cameraMode. Other phase values leave musicPlayer null and cameraMode unchanged.
            switch(this.phase) {
            case 1:
               this.dataStream = this.getClass().getResourceAsStream("/Level5BG.mid");
               this.musicPlayer = Manager.createPlayer(this.dataStream, "audio/midi");
               this.musicPlayer.realize();
               // In MMAPI a loop count of -1 makes the track repeat until stopped.
               this.musicPlayer.setLoopCount(-1);
               this.cameraMode = 1;
               break;
            case 16:
               this.dataStream = this.getClass().getResourceAsStream("/Level4BG.mid");
               this.musicPlayer = Manager.createPlayer(this.dataStream, "audio/midi");
               this.musicPlayer.realize();
               this.musicPlayer.setLoopCount(-1);
               this.cameraMode = 16;
               break;
            case 17:
               this.dataStream = this.getClass().getResourceAsStream("/Level - Cavern depths.mid");
               this.musicPlayer = Manager.createPlayer(this.dataStream, "audio/midi");
               this.musicPlayer.realize();
               this.musicPlayer.setLoopCount(-1);
               this.cameraMode = 17;
               break;
            case 18:
               this.dataStream = this.getClass().getResourceAsStream("/Level - High in the sky.mid");
               this.musicPlayer = Manager.createPlayer(this.dataStream, "audio/midi");
               this.musicPlayer.realize();
               this.musicPlayer.setLoopCount(-1);
               this.cameraMode = 18;
               break;
            case 19:
               this.dataStream = this.getClass().getResourceAsStream("/Level - The city.mid");
               this.musicPlayer = Manager.createPlayer(this.dataStream, "audio/midi");
               this.musicPlayer.realize();
               this.musicPlayer.setLoopCount(-1);
               this.cameraMode = 19;
               break;
            default:
               break;
            }

            // Start playback on a separate thread
            new Thread() {
               {
                  // The instance initializer starts the thread as soon as it is built, so no
                  // reference to it is kept.
                  this.start();
               }

               public void run() {
                  try {
                     // prefetch and start run off the calling thread so a slow load does not block
                     // it; any failure here is silently ignored.
                     GameCanvas.this.musicPlayer.prefetch();
                     GameCanvas.this.musicPlayer.start();
                  } catch (Exception e) {
                  }

               }
            };
         }
      } catch (Exception e) {
         System.out.println(" Exception in Setting Up Sound " + e.toString());
      }

   }

   /**
    * Player.stop pauses without resetting the media time, so start on the new thread resumes from
    * where playback stopped. With a null player the first call throws, and the outer handler
    * prints the message.
    */
   public void restartMusic() {
      try {
         this.musicPlayer.stop();
         this.musicPlayer.prefetch();

         try {
            new Thread() {
               {
                  this.start();
               }

               public void run() {
                  try {
                     GameCanvas.this.musicPlayer.prefetch();
                     GameCanvas.this.musicPlayer.start();
                  } catch (Exception e) {
                  }

               }
            };
         } catch (Exception e) {
            System.out.println("sound Start Problem " + e);
         }
      } catch (Exception e) {
         System.out.println(this.cameraMode + " Error Stoping bonusPlayer" + e);
      }

   }

   /**
    * Pauses but keeps the player allocated and cameraMode unchanged. startLevelMusic with the same
    * phase then returns early, and restartMusic resumes playback.
    */
   public void stopMusic() {
      try {
         if (this.musicPlayer != null) {
            this.musicPlayer.stop();
         }
      } catch (Exception e) {
         System.out.println(" Unable to Stop sound" + e);
      }

   }
}
