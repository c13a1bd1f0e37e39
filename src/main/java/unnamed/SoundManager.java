package unnamed;

import java.io.ByteArrayInputStream;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequencer;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

/**
 * Plays .mid sounds through javax.sound.midi and .wav sounds through javax.sound.sampled; where
 * the machine has no sound device it goes on silently.
 */
public final class SoundManager {

   private static final int NUM_SOUNDS = 20;
   private static final SoundManager instance = new SoundManager();
   /**
    * Sound ids run from 0 to 19; any other id throws out of these arrays.
    */
   private final byte[][] sounds = new byte[NUM_SOUNDS][];
   private final AutoCloseable[] players = new AutoCloseable[NUM_SOUNDS];
   private SoundLoader loader;
   private int loopCount = 1;
   private boolean enabled = true;

   public static SoundManager getInstance() {
      return instance;
   }

   public void setLoader(SoundLoader soundLoader) {
      loader = soundLoader;
   }

   public void load(int sound) {
      // setLoader must come first, or this throws.
      sounds[sound] = loader.loadResource(sound);
   }

   /**
    * How many times play plays a sound; -1 plays it until it is stopped.
    */
   public void setLoopCount(int count) {
      // play passes count minus 1 on: 1 plays once, 3 plays three times, and 0 loops for ever like
      // -1.
      loopCount = count;
   }

   public void setEnabled(boolean on) {
      enabled = on;
      // Turning sound back on does not resume what was stopped.
      if(!on) {
         stopAll();
      }
   }

   public void play(int sound) {
      // Closes the previous player of this id first, so a replay never leaves two open.
      stop(sound);
      byte[] data = sounds[sound];
      if(!enabled || data == null) {
         return;
      }
      // both players take the repeats after the first play, and -1 for ever
      int repeats = Math.max(-1, loopCount - 1);
      try {
         // a MIDI file starts with "MThd"
         if(data[0] == 'M') {
            Sequencer sequencer = MidiSystem.getSequencer();
            // Stored before open, so that the catch can close a device that failed halfway.
            players[sound] = sequencer;
            sequencer.open();
            sequencer.setSequence(new ByteArrayInputStream(data));
            sequencer.setLoopCount(repeats);
            sequencer.start();
         } else {
            Clip clip = AudioSystem.getClip();
            players[sound] = clip;
            clip.open(AudioSystem.getAudioInputStream(new ByteArrayInputStream(data)));
            clip.loop(repeats);
         }
      } catch (Exception noDevice) {
         stop(sound);
      }
   }

   public void stop(int sound) {
      try {
         if(players[sound] != null) {
            players[sound].close();
         }
      } catch (Exception ignored) {
      }
      // Cleared even when close throws, so a slot never keeps a dead player.
      players[sound] = null;
   }

   public void stopAll() {
      for(int sound = 0; sound < NUM_SOUNDS; sound++) {
         stop(sound);
      }
   }

   /**
    * Frees the sequencers of MIDI sounds that have come to their end.
    */
   public void update() {
      for(int sound = 0; sound < NUM_SOUNDS; sound++) {
         // Only sequencers are freed here; a finished clip stays open until stop or the next play.
         if(players[sound] instanceof Sequencer && !((Sequencer)players[sound]).isRunning()) {
            stop(sound);
         }
      }
   }

   public void release(int sound) {
      stop(sound);
      // play does nothing for this id after this, until load runs again.
      sounds[sound] = null;
   }
}
