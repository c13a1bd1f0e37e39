/*
 * Runs the game as a state machine. The host calls initialize once, then update and render each
 * frame, and also passes in key events and pause, resume and destroy. All of its state is static,
 * and it reads and sets static fields of Gui, Game, Playfield and the sound manager. Key events
 * build held, pressed and released bit masks, which update merges and maps to action bits for the
 * screen that the current state picks. Loading-type states spread their work over several frames
 * under a timer, then enter a preset next state. Sound requests are checked against the priority
 * of a one-shot sound that is still running.
 */
package unnamed;

/**
 * Acts as the sound manager's loader, which the constructor registers, so sound data is fetched
 * through loadResource.
 */
public final class GameEngine implements Application, SoundLoader {

   /**
    * States 0, 3, 5 and 9 are staged loading screens driven by the timer in update. States 1, 4
    * and 7 hand input to Gui, 2 cycles logo images, 6 runs the game and 8 shows the more-games
    * screen.
    */
   private static final int STATE_LOADING = 0;
   private static final int STATE_START_MENU = 1;
   private static final int STATE_GAME_LOGO = 2;
   private static final int STATE_TITLE = 3;
   private static final int STATE_MAIN_MENU = 4;
   private static final int STATE_INTRO = 5;
   private static final int STATE_PLAYING = 6;
   private static final int STATE_PAUSED = 7;
   private static final int STATE_MORE_GAMES = 8;
   private static final int STATE_GAME_OVER = 9;
   private static final int NUM_SOUNDS = 20;
   private static final String SND_PATH = "/";
   /**
    * Indexed by sound id; loadResource appends each extension from SND_TYPES in turn to build a
    * resource path.
    */
   private static final String[] SND_NAMES = new String[]{"menu", "in_game", "player_laser", "baiter_die", "bomber_die", "end_of_world", "game_start", "humanoid_caught", "humanoid_falls", "humanoid_rescued", "lander_bullet_hits", "lander_die", "lander_fires", "mutant_attack", "pod_die", "ship_death", "smart_bomb", "swarmer_die", "swarmer_fires", "warp_in_alien"};
   private static final String[] SND_TYPES = new String[]{".mid", ".wav", ".qcp"};
   // pairs of (priority, duration) per sound
   private static final int[] SND_PRIORITIES = new int[]{0, 0, 0, 0, 0, 530, 5, 1083, 5, 1221, 11, 4893, 5, 2214, 10, 832, 6, 2794, 6, 569, 4, 528, 5, 1192, 4, 166, 4, 1033, 5, 2032, 11, 2336, 11, 1176, 5, 1157, 4, 602, 6, 1081};
   private static int state;
   private static int selectedItem = -1;
   /**
    * Counts update calls in a staged loading state. setState starts it at -2. At 0 old resources
    * are released, from 0 to stateDuration-1 load steps run, and at stateDuration+2 the engine
    * switches to nextState.
    */
   private static int stateTimer;
   private static GameHost host;
   private static int stateDuration;
   private static int screenMode;
   private static int nextState;
   /**
    * A non-zero value seen by a staged loading state sets stateTimer to -1. The next frame then
    * repeats the release step at 0, which clears this field again.
    */
   public static int pendingAction = 0;
   /**
    * Bits of keys currently held: keyPressed sets them, keyReleased clears them, and resetInput
    * and clearInput zero them.
    */
   private static int inputFlags;
   /**
    * Bits pressed or released since the last update; update copies and zeroes both masks each
    * frame.
    */
   private static int pressedKeys;
   private static int releasedKeys;
   private static SoundManager soundManager;
   private static GameImage skipTextImage;
   private static long frameTime;
   private static long lastFrameTime;
   /**
    * Set only while showFps is on.
    */
   private static int frameDelta;
   public static boolean showFps = false;
   private static boolean hasMoreGames;
   private static MoreGamesScreen moreGamesScreen;
   /**
    * Grows by Game.frameStep on each update and is reset when a one-shot sound starts; playSound
    * compares it with the running sound's duration.
    */
   private static long elapsedTime;
   /**
    * -1 before the first logo; update moves it through 0 to 3, and reaching 4 leaves for the
    * title.
    */
   private static int logoIndex;
   private static GameImage logoImage;
   private static int logoStartTime;
   private static int currentSound;
   private static boolean musicEnabled;
   /**
    * Set by loadResource when a sound's data is found; playSound ignores sounds whose flag is
    * false.
    */
   private static boolean[] resourceLoaded = new boolean[NUM_SOUNDS];
   /**
    * -1 means no sound is waiting; pendingCountdown counts the updates left before it plays.
    */
   private static int pendingSound = -1;
   private static int pendingCountdown = 0;
   private static int countdownStart = 10;


   public static int getState() {
      return state;
   }

   /**
    * Because host and soundManager are static, every instance shares them; host is kept for
    * Gui.init in initialize.
    */
   public GameEngine(GameHost gameHost) {
      host = gameHost;
      soundManager = SoundManager.getInstance();
      soundManager.setLoader(this);
      elapsedTime = 0L;
   }

   /**
    * Plays only when Gui.options[1] is 1 and the sound's data was loaded, and only ids 0, 1 and 12
    * get past the filter below. Ids 0 and 1 loop and never become currentSound; the others play
    * once and become the current one-shot sound.
    */
   public static void playSound(int sound) {
      if(Gui.options[1] == 1) {
         if(sound == 0 || sound == 1 || sound == 12) {
            boolean canPlay = true;
            // Each sound owns two entries in SND_PRIORITIES, so its id is doubled to find its
            // priority, with its duration in the next slot.
            int soundIndex = sound << 1;
            int currentIndex = currentSound << 1;
            if(sound < NUM_SOUNDS) {
               if(resourceLoaded[sound]) {
                  // a sound still playing keeps going unless the new one has a higher priority
                  if(currentSound >= 0 && currentSound != 1 && elapsedTime < SND_PRIORITIES[currentIndex + 1]) {
                     // Example: sound 12 (priority 4, duration 166) is running and elapsedTime is
                     // 100. A new request for 12 has equal, not higher, priority, so canPlay turns
                     // false and the request is dropped. Once elapsedTime reaches 166 the check is
                     // skipped and the sound restarts.
                     if(SND_PRIORITIES[currentIndex] < SND_PRIORITIES[soundIndex]) {
                        soundManager.stop(currentSound);
                     } else {
                        canPlay = false;
                     }
                  }

                  // Looping ids 0 and 1 start even when canPlay is false, and they leave
                  // elapsedTime untouched.
                  if(sound == 0 || sound == 1) {
                     soundManager.setLoopCount(-1);
                     soundManager.play(sound);
                  } else if(canPlay) {
                     // Starts the duration window that later requests are measured against.
                     elapsedTime = 0L;
                     soundManager.setLoopCount(1);
                     soundManager.play(sound);
                     currentSound = sound;
                  }
               }
            }
         }
      }
   }

   /**
    * Tries the extensions in SND_TYPES order and returns the first resource found, marking the
    * sound as loaded. If none exists it returns null and leaves the flag as it was.
    */
   public final byte[] loadResource(int sound) {
      for(int type = 0; type < SND_TYPES.length; ++type) {
         byte[] data;
         if((data = Resources.load(SND_PATH + SND_NAMES[sound] + SND_TYPES[type])) != null) {
            resourceLoaded[sound] = true;
            return data;
         }
      }

      return null;
   }

   public static void stopSounds() {
      soundManager.stopAll();
   }

   public static void setSoundEnabled(boolean enabled) {
      soundManager.setEnabled(enabled);
   }

   /**
    * Updates the sound manager only while setMusicEnabled has turned music on.
    */
   public static void updateMusic() {
      if(musicEnabled) {
         soundManager.update();
      }

   }

   /**
    * update lowers the countdown each frame and plays the sound when it reaches zero, so with
    * countdownStart 10 the sound starts on the tenth update. A later call replaces an earlier one
    * that has not played yet.
    */
   private static void scheduleSound(int sound) {
      pendingSound = sound;
      pendingCountdown = countdownStart;
   }

   public static void setMusicEnabled(boolean enabled) {
      musicEnabled = enabled;
   }

   /**
    * Must run before the first update. It fills the resource index and math tables, seeds the
    * generator, sets up Gui and Game, loads every sound and enters STATE_LOADING. Exceptions from
    * the index read and from each sound load are swallowed, so startup carries on.
    */
   public final void initialize() {
      try {
         DataReader reader;
         int count;
         // The length in bytes divided by 4 gives the number of ints to read, and indexCount is
         // half of that; for example, 64 bytes give 16 ints and an indexCount of 8.
         Resources.indexCount = (count = (reader = new DataReader(0)).length() >> 2) >> 1;
         Resources.indexTable = new int[count];
         for(int index = 0; index < count; index++) {
            Resources.indexTable[index] = reader.readInt();
         }
      } catch (Exception ignored) {
      }

      byte[] sinData;
      int[] sinTable;
      // If the file is missing, FixedMath.sinTable is left null.
      if((sinData = Resources.load("/sintab.bin")) == null) {
         sinTable = null;
      } else {
         int[] table = new int[512];
         int out = 0;
         // the file holds a quarter wave; the other quarters are mirrored and negated
         for(int half = 0; half < 2; half++) {
            int step = 2;
            int angle = 0;
            int pos = 0;
            // Each half builds 256 entries from 2-byte big-endian values. Angles 0 to 127 read
            // offsets 0 to 254, and angle 128 is fixed at 65536 and reverses the step. Angle 129
            // then reads offset 254 again and angle 255 reads offset 2, mirroring around 128.
            while(angle < 256) {
               int value;
               if(angle == 128) {
                  value = 65536;
                  step = -step;
               } else {
                  value = 0;
                  for(int part = 0; part < 2; part++) {
                     value |= (sinData[pos + part] & 0xff) << ((1 - part) << 3);
                  }
               }
               // The second pass negates every value and fills entries 256 to 511.
               if(half == 1) {
                  value = -value;
               }
               table[out++] = value;
               angle++;
               pos += step;
            }
         }
         sinTable = table;
      }
      FixedMath.sinTable = sinTable;

      byte[] atanData;
      byte[] atanTable;
      // Builds a 520-byte table: eight 64-entry segments fill bytes 0 to 511, and the last 8 bytes
      // are copied straight from file offset 24.
      if((atanData = Resources.load("/atan.bin")) == null) {
         atanTable = null;
      } else {
         byte[] table = new byte[520];
         System.arraycopy(atanData, 24, table, 512, 8);
         int segment = 0;
         int out = 0;
         // each segment is a start value and a step, applied where the bit mask is set
         while(segment < 16) {
            byte start = atanData[segment];
            byte delta = atanData[segment + 1];
            int value = start;
            // Mask bits start at file offset 16, most significant bit first, and restart there for
            // every segment, so all eight segments share the same 64 bits. Example: with start 0,
            // delta 2 and the first bit set, entry 0 is 0 and entry 1 is 2.
            int maskByte = 16;
            int bit = 7;
            for(int entry = 0; entry < 64; entry++) {
               table[entry + out] = (byte)value;
               if((atanData[maskByte] & 1 << bit) != 0) {
                  value += delta;
               }
               if(--bit < 0) {
                  bit = 7;
                  maskByte++;
               }
            }
            // Each segment reads a start byte and a delta byte, so the index moves by 2, and the
            // limit of 16 gives eight segments.
            segment += 2;
            out += 64;
         }
         atanTable = table;
      }
      FixedMath.atanTable = atanTable;
      // The seed is fixed; the loop below then makes between 0 and 65535 calls taken from the
      // clock.
      FixedMath.seed = -739132197L;
      // advance the random generator by a time-based amount
      for(int count = (int)System.currentTimeMillis() & 0xffff; count > 0; count--) {
         FixedMath.nextRandom();
      }

      Gui.init(host);
      Game.init();
      for(int sound = 0; sound < NUM_SOUNDS; sound++) {
         try {
            // The flag is cleared before loading, so only sounds found now count as playable; an
            // exception for one sound does not stop the rest.
            resourceLoaded[sound] = false;
            soundManager.load(sound);
         } catch (Exception ignored) {
         }
      }

      // -1 means no one-shot sound is running, so playSound skips the priority check.
      currentSound = -1;
      setState(STATE_LOADING);
   }

   /**
    * Per-frame step: fires any scheduled sound, feeds held keys to KeyRepeater, merges this
    * frame's input, runs the current state and then advances elapsedTime.
    */
   public final void update(long time) {
      if(pendingSound >= 0) {
         --pendingCountdown;
         if(pendingCountdown == 0) {
            playSound(pendingSound);
            pendingSound = -1;
         }
      }

      frameTime = time;
      if(showFps) {
         frameDelta = (int)(frameTime - lastFrameTime);
         lastFrameTime = frameTime;
      }

      int gameAction = 0;
      // Held bits become one game action and one key code. The checks run in order and the last
      // match wins; for example, bits 1 and 8 held together give action 2.
      if(KeyRepeater.enabled) {
         int keyCode = 0;
         if((inputFlags & 1) != 0) {
            gameAction = 4;
         }

         if((inputFlags & 2) != 0) {
            gameAction = 8;
         }

         if((inputFlags & 4) != 0) {
            gameAction = 1;
         }

         if((inputFlags & 8388608) != 0) {
            gameAction = 1024;
         }

         if((inputFlags & 8) != 0) {
            gameAction = 2;
         }

         if((inputFlags & 16) != 0) {
            gameAction = 16;
         }

         if((inputFlags & 32) != 0) {
            gameAction = 64;
         }

         if((inputFlags & 131072) != 0) {
            keyCode = 42;
         }

         if((inputFlags & 128) != 0) {
            keyCode = 48;
         }

         if((inputFlags & 256) != 0) {
            keyCode = 49;
         }

         if((inputFlags & 512) != 0) {
            keyCode = 50;
         }

         if((inputFlags & 1024) != 0) {
            keyCode = 51;
         }

         if((inputFlags & 2048) != 0) {
            keyCode = 52;
         }

         if((inputFlags & 4096) != 0) {
            keyCode = 53;
         }

         if((inputFlags & 8192) != 0) {
            keyCode = 54;
         }

         if((inputFlags & 16384) != 0) {
            keyCode = 55;
         }

         if((inputFlags & 32768) != 0) {
            keyCode = 56;
         }

         if((inputFlags & 65536) != 0) {
            keyCode = 57;
         }

         if(keyCode != 0 || gameAction != 0) {
            KeyRepeater.press(keyCode, gameAction, time);
         }

         KeyRepeater.tick(time);
         // Clearing bit 4096 from the held mask after the tick means later mapping this frame no
         // longer sees it as held.
         if((inputFlags & 4096) != 0) {
            inputFlags &= ~4096;
         }
      }

      // Copying and then zeroing the edge masks counts each press or release in one frame only.
      int pressed = pressedKeys;
      int released = releasedKeys;
      releasedKeys = 0;
      pressedKeys = 0;
      // keys pressed and released within one frame still count for this frame
      int tapped = pressed & released;
      // Menus and loading screens get keys without the extra bits; STATE_PLAYING maps them again
      // with those bits.
      int keys = mapKeys(inputFlags | tapped, false);
      switch (state) {
         case STATE_LOADING:
         case STATE_TITLE:
         case STATE_INTRO:
         case STATE_GAME_OVER:
            // Example with stateTimer starting at -2 and stateDuration 4. Frame -1 is idle. Frame
            // 0 releases old resources and runs load step 0, and frames 1 to 3 run load steps 1 to
            // 3. Frames 4 and 5 are idle, and frame 6 switches to nextState.
            ++stateTimer;
            if(stateTimer == 0) {
               switch(state) {
               case STATE_LOADING:
               case STATE_TITLE:
               case STATE_INTRO:
                  Gui.releaseScreen();
                  Playfield.unload();
                  moreGamesScreen = null;
                  break;
               case STATE_GAME_OVER:
                  Playfield.unload();
                  System.gc();
                  break;
               default:
                  break;
               }

               pendingAction = 0;
            }

            if(pendingAction != 0) {
               stateTimer = -1;
               break;
            }

            if(stateTimer == stateDuration + 2) {
               selectedItem = -1;
               setState(nextState);
               // Entering the main menu starts menu music; other targets start no sound here.
               if(nextState == STATE_MAIN_MENU) {
                  playSound(0);
               }
               break;
            }

            if(stateTimer >= 0 && stateTimer < stateDuration) {
               // stateTimer >> 2 is 0 only for timers 0 to 3, so with stateDuration 4 every load
               // step runs here and stateTimer & 3 gives its number.
               switch(stateTimer >> 2) {
               case 0:
                  switch (state) {
                     // Loading and title return early and skip Playfield.loadStep and the
                     // elapsedTime increment at the end, so they add frameStep themselves.
                     case STATE_LOADING:
                        Gui.loadStep(screenMode, stateTimer & 3, selectedItem);
                        elapsedTime += Game.frameStep;
                        return;
                     case STATE_TITLE: {
                        Gui.loadStep(screenMode, stateTimer & 3, selectedItem);
                        // A new screen is built on each of the title's four load steps; the last
                        // one is kept and sets hasMoreGames.
                        moreGamesScreen = new MoreGamesScreen();
                        Object[] resources = Gui.getResources();
                        moreGamesScreen.setResources(resources);
                        byte[] data = Resources.load("/moregames");
                        moreGamesScreen.setData(data);
                        hasMoreGames = moreGamesScreen.isAvailable();
                        elapsedTime += Game.frameStep;
                        return;
                     }
                     case STATE_INTRO:
                        Gui.loadStep(screenMode, stateTimer & 3, selectedItem);
                        Game.loadStep(stateTimer & 3);
                        break;
                     // Game over loads only the playfield, while the intro also advances Gui and
                     // Game.
                     case STATE_GAME_OVER:
                        break;
                     default:
                        elapsedTime += Game.frameStep;
                        return;
                  }
                  Playfield.loadStep(stateTimer & 3);
                  break;
               default:
                  break;
               }
            }
            break;
         // Gui gets the keys, then all input is cleared, held bits included, so a key held down
         // reaches Gui on one frame only.
         case STATE_START_MENU:
         case STATE_MAIN_MENU:
         case STATE_PAUSED:
            Gui.update(time, keys, false);
            resetInput();
            break;
         // setState leaves logoIndex at -1, so the first frame releases the screen and loads logo
         // 0. Each further 2000 time units move to the next logo, and after logo 3 the title state
         // follows. Bit 32 skips to the title once logo 0 has passed.
         case STATE_GAME_LOGO: {
            int nextLogoState = -1;
            int shownFor = (int)time - logoStartTime;
            if(logoIndex < 0) {
               Gui.releaseScreen();
            }

            if(shownFor > 2000 || logoIndex < 0) {
               ++logoIndex;
               logoImage = null;
               if(logoIndex >= 4) {
                  nextLogoState = STATE_TITLE;
               } else {
                  logoImage = GameImage.load("/logo" + logoIndex + ".png");
               }

               logoStartTime = (int)time;
            }

            if(logoIndex > 0 && (inputFlags & 32) != 0) {
               nextLogoState = STATE_TITLE;
            }

            if(nextLogoState >= 0) {
               logoImage = null;
               skipTextImage = null;
               setState(nextLogoState);
            }
            break;
         }
         // While a Gui dialog is open only Gui gets keys. Otherwise Game receives the held,
         // pressed and released masks, each mapped with the extra bits.
         case STATE_PLAYING:
            if(Gui.isOpen) {
               Gui.update(time, keys, false);
               break;
            }
            Game.update(time, mapKeys(inputFlags | tapped, true), mapKeys(pressed, true), mapKeys(released, true));
            Playfield.update();
            break;
         // When the screen is no longer active, device mode 2 is set and control returns to the
         // main menu.
         case STATE_MORE_GAMES:
            if(moreGamesScreen.isActive()) {
               moreGamesScreen.update();
               break;
            }
            Device.setMode(2);
            setState(STATE_MAIN_MENU);
            break;
         default:
            break;
      }

      // Every state that does not return early adds one frameStep here, which is what advances
      // playSound's duration windows.
      elapsedTime += Game.frameStep;
   }

   /**
    * The four loading states share one progress view fed by stateTimer and stateDuration.
    */
   public final void render(GameGraphics graphics) {
      switch(state) {
         case STATE_LOADING:
         case STATE_TITLE:
         case STATE_INTRO:
         case STATE_GAME_OVER:
            Gui.renderLoading(graphics, stateTimer, stateDuration);
            break;
         case STATE_START_MENU:
         case STATE_MAIN_MENU:
            Gui.render(graphics);
            break;
         case STATE_GAME_LOGO:
            // Logos are drawn on a filled 128 by 128 area, centred at (64, 64); the skip text
            // shows only after logo 0.
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, 128, 128);
            if(logoImage != null) {
               logoImage.draw(graphics, 64, 64, 0, 0, 3);
            }

            if(skipTextImage != null && logoIndex > 0) {
               skipTextImage.draw(graphics, 0, 128, 0, 0, 36);
            }
            break;
         case STATE_PLAYING:
            Playfield.render(graphics);
            if(Gui.isOpen) {
               Gui.render(graphics);
            } else {
               Gui.drawStatus(1, 1, 255);
            }

            if(Game.showOverlay) {
               Playfield.prepareOverlay();
               Playfield.renderOverlay(graphics);
            }
            break;
         case STATE_PAUSED:
            Playfield.render(graphics);
            Gui.render(graphics);
            break;
         case STATE_MORE_GAMES:
            if(moreGamesScreen.isActive()) {
               moreGamesScreen.render(graphics);
            }
            break;
         default:
            break;
      }

      // Drawn last, so the fps box sits over every state.
      if(showFps) {
         graphics.setClip(0, 0, 128, 128);
         graphics.setColor(0);
         graphics.fillRect(0, 0, 48, 16);
         graphics.setColor(16777215);
         // frameDelta is only set while showFps is on; under 1 ms it counts as 1.
         Gui.drawString(0, 1000 / Math.max(frameDelta, 1) + " fps");
      }

   }

   /**
    * Clears all input first, so keys from the old state do not carry over. Staged loading states
    * set stateTimer to -2, a screenMode for Gui.loadStep, four load frames and the state to enter
    * afterwards. Title, intro and game over also stop all sounds.
    */
   public static void setState(int newState) {
      resetInput();
      state = newState;
      switch(newState) {
      case STATE_LOADING:
         stateTimer = -2;
         screenMode = 2;
         stateDuration = 4;
         nextState = STATE_START_MENU;
         return;
      // Only the skip text is loaded here; update loads the logo images themselves.
      case STATE_GAME_LOGO:
         logoIndex = -1;
         logoImage = null;
         skipTextImage = GameImage.load("/skip_text.png");
         return;
      case STATE_TITLE:
         stateTimer = -2;
         screenMode = 1;
         stateDuration = 4;
         nextState = STATE_MAIN_MENU;
         soundManager.stopAll();
         return;
      // The main menu needs no setup beyond the input reset.
      case STATE_MAIN_MENU:
         return;
      case STATE_INTRO:
         stateTimer = -2;
         screenMode = 3;
         stateDuration = 4;
         nextState = STATE_PLAYING;
         soundManager.stopAll();
         return;
      case STATE_PLAYING:
         Playfield.needsRedraw = true;
         Playfield.needsHudRedraw = true;
         Gui.showDialog(6, 178);
         break;
      case STATE_PAUSED:
         Gui.showMenu(0);
         return;
      case STATE_MORE_GAMES:
         Device.setMode(5);
         moreGamesScreen.open("mnu");
         return;
      // Game over unloads the playfield at step 0, then reloads it through Playfield.loadStep
      // before returning to STATE_PLAYING.
      case STATE_GAME_OVER:
         stateTimer = -2;
         screenMode = 3;
         stateDuration = 4;
         nextState = STATE_PLAYING;
         soundManager.stopAll();
         return;
      default:
         break;
      }
   }

   public static boolean hasMoreGames() {
      return hasMoreGames;
   }

   /**
    * Always stops sounds, but switches to the pause menu only from active play: not while a Gui
    * dialog is open or while Game.phase is 1 or 2.
    */
   public final void pause() {
      soundManager.stopAll();
      if(state == STATE_PLAYING && !Gui.isOpen && Game.phase != 1 && Game.phase != 2) {
         setState(STATE_PAUSED);
      }

   }

   /**
    * Returning to active play opens the pause menu rather than resuming at once. Otherwise the
    * matching music is scheduled ten updates ahead instead of starting now.
    */
   public final void resume() {
      if(state == STATE_PLAYING) {
         if(!Gui.isOpen && Game.phase != 1 && Game.phase != 2) {
            setState(STATE_PAUSED);
            return;
         }

         scheduleSound(1);
         return;
      }

      if(state == STATE_MAIN_MENU || state == STATE_MORE_GAMES) {
         scheduleSound(0);
      }
   }

   /**
    * Releases what initialize set up; Game.endSession runs only when Gui.screenMode is 3.
    */
   public final void destroy() {
      Gui.stop();
      if(Gui.screenMode == 3) {
         Game.endSession();
      }

      Playfield.unload();
      Gui.releaseScreen();
      Gui.shutdown();

      for(int sound = 0; sound < NUM_SOUNDS; ++sound) {
         soundManager.release(sound);
      }

      Resources.indexTable = null;
      FixedMath.sinTable = null;
      FixedMath.atanTable = null;
   }

   /**
    * Unlike clearInput, this also resets Game's own input.
    */
   public static void resetInput() {
      inputFlags = 0;
      pressedKeys = 0;
      releasedKeys = 0;
      Game.resetInput();
   }

   /**
    * Turns raw key bits into action bits, dropping any raw bit not listed. Several raw bits map to
    * the same action; for example, raw 1 and raw 512 both give 4. With withExtraKeys set, raw 256,
    * 1024, 16384 and 65536 add four more action bits.
    */
   private static int mapKeys(int keys, boolean withExtraKeys) {
      int mapped = 0;
      if((keys & 1) != 0) {
         mapped = 4;
      }

      if((keys & 2) != 0) {
         mapped |= 8;
      }

      if((keys & 4) != 0) {
         mapped |= 1;
      }

      if((keys & 8) != 0) {
         mapped |= 2;
      }

      if((keys & 16) != 0) {
         mapped |= 16;
      }

      if((keys & 32) != 0) {
         mapped |= 64;
      }

      if((keys & 64) != 0) {
         mapped |= 32;
      }

      if((keys & 131072) != 0) {
         mapped |= 128;
      }

      if((keys & 524288) != 0) {
         mapped |= 512;
      }

      if((keys & 8388608) != 0) {
         mapped |= 1024;
      }

      if((keys & 128) != 0) {
         mapped |= 256;
      }

      if((keys & 512) != 0) {
         mapped |= 4;
      }

      if((keys & 32768) != 0) {
         mapped |= 8;
      }

      if((keys & 2048) != 0) {
         mapped |= 1;
      }

      if((keys & 8192) != 0) {
         mapped |= 2;
      }

      if((keys & 4096) != 0) {
         mapped |= 16;
      }

      if(withExtraKeys) {
         if((keys & 256) != 0) {
            mapped |= 4096;
         }

         if((keys & 1024) != 0) {
            mapped |= 2048;
         }

         if((keys & 16384) != 0) {
            mapped |= 16384;
         }

         if((keys & 65536) != 0) {
            mapped |= 8192;
         }
      }

      return mapped;
   }

   public static void clearInput() {
      pressedKeys = 0;
      releasedKeys = 0;
      inputFlags = 0;
   }

   /**
    * Marks the key as held and as pressed this frame, and passes it at once to the more-games
    * screen in that state, or to Game otherwise.
    */
   public final void keyPressed(int key, long time) {
      inputFlags |= key;
      pressedKeys |= key;
      if(state == STATE_MORE_GAMES) {
         moreGamesScreen.keyPressed(key);
      } else {
         Game.keyPressed(key);
      }

   }

   /**
    * Clears the held bit but records the release, so a press and release between two updates still
    * shows up as a tap.
    */
   public final void keyReleased(int key, long time) {
      inputFlags &= ~key;
      releasedKeys |= key;
   }

}
