/*
 * Sound player over Nokia's Sound API. initSounds reads hex-text lines from a resource into the
 * static soundData, builds one Sound per entry and registers itself as listener; playTrack and stopTrack
 * then act on an entry by index. Errors are swallowed throughout, so a missing entry or a call
 * before initSounds does nothing.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;

import java.io.InputStream;

public class AudioBase implements SoundListener {
   public boolean soundEnabled = false;
   private Sound[] sounds;
   public static byte[][] soundData;

   public AudioBase() {
      this.soundEnabled = true;
   }

   /**
    * Only mode 1 plays, and only when enabled; the gain is set before each play.
    */
   public void playTrack(int index, int gain, int mode, int loops) {
      if(this.soundEnabled) {
         try {
            if(mode == 1) {
               this.sounds[index].setGain(gain);
               this.sounds[index].play(loops);
            }
         } catch (Exception e) {
            ;
         }

      }
   }

   public final void soundStateChanged(Sound sound, int event) {
   }

   /**
    * Only mode 0 stops; unlike playTrack, this ignores soundEnabled.
    */
   public void stopTrack(int index, int mode) {
      try {
         if(mode == 0) {
            this.sounds[index].stop();
         }
      } catch (Exception e) {
         ;
      }

   }

   public void initSounds() {
      this.loadSoundData();
      int count = soundData.length;
      this.sounds = new Sound[count];
      int i = 0;

      while(i < count) {
         this.sounds[i] = new Sound(soundData[i], 1);
         this.sounds[i].setSoundListener(this);
         this.sounds[i].init(soundData[i], 1);
         ++i;
      }

   }

   /**
    * Two hex digits per byte, e.g. "3F" gives 63 and "FF" casts to -1; an odd length, a leading
    * '-' that parseInt would accept, or a non-hex pair throws.
    */
   private static byte[] parseHex(String hex) throws Exception {
      if(hex.length() % 2 != 0) {
         throw new Exception("Err 1");
      } else {
         byte[] bytes = new byte[hex.length() / 2];
         int length = bytes.length;

         for(int i = 0; i < length; ++i) {
            String pair = hex.substring(i * 2, i * 2 + 2);
            if(pair.charAt(0) == '-') {
               throw new Exception("Err 2");
            }

            int value;
            try {
               value = Integer.parseInt(pair, 16);
            } catch (NumberFormatException e) {
               throw new Exception("Err 3: " + pair);
            }

            bytes[i] = (byte)value;
         }

         return bytes;
      }
   }

   // Each line of /Sound.dat holds one sound as hex text
   private void loadSoundData() {
      // At most ten lines fit; an eleventh throws out of the loop, the catch keeps what was
      // already read, and unused slots stay empty arrays.
      soundData = new byte[10][0];
      StringBuffer line = new StringBuffer();
      int position = 0;
      int index = 0;
      InputStream in = null;

      try {
         if((in = "/Sound.dat".getClass().getResourceAsStream("/Sound.dat")) != null) {

            int read;
            while((read = in.read()) != -1) {
               // Carriage returns are dropped; text after the last newline is never stored.
               if(read != 10 && read != 13) {
                  line.append((char)read);
               } else if(read == 10) {
                  soundData[index++] = parseHex(line.toString());
                  line = new StringBuffer();
               }
            }
         }

      } catch (Exception e) {
      } finally {
         try {
            in.close();
         } catch (Exception e) {
         }
      }
   }
}
