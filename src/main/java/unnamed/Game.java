package unnamed;

import java.util.Arrays;

/**
 * The rules: the ship, humanoids, landers, mutants, their shots, score, lives and waves.
 */
public final class Game {

   // ms per frame
   public static final int frameStep = 50;
   // the world wraps every 512 pixels, four screens
   static final int WORLD = 512;
   // humanoids stand on the ground line, and a lander hovers 8 pixels above one to catch it
   static final int GROUND = 124;
   static final int HOVER = GROUND - 8;
   static final int ALIENS = 24;
   static final int HUMANOIDS = 6;
   static final int BULLETS = 8;
   static final int LANDER = 1;
   static final int MUTANT = 2;
   static final int CARRIER = 3;
   static final int STANDING = 0;
   static final int CARRIED = 1;
   static final int FALLING = 2;
   static final int GONE = 3;
   // frames of the pause after a hit or a wave, and of a visible laser beam
   private static final int PAUSE_FRAMES = 40;
   private static final int LASER_FRAMES = 3;
   // how far the laser reaches in pixels, and what a lander or a mutant shot scores
   private static final int LASER_RANGE = 100;
   private static final int POINTS = 150;
   // 0 playing, 1 the ship destroyed, 2 the wave cleared
   public static int phase;
   public static boolean showOverlay;
   static int score;
   static int lives;
   static int wave;
   static int shipX;
   static int shipY;
   static int shipDirection;
   static int laserTimer;
   static int laserLength;
   private static int phaseTimer;
   private static boolean fire;
   private static boolean gameOver;
   // alien kind (0 none), its humanoid, and its position
   static final int[] alienKind = new int[ALIENS];
   static final int[] alienHumanoid = new int[ALIENS];
   static final int[] alienX = new int[ALIENS];
   static final int[] alienY = new int[ALIENS];
   static final int[] humanoidState = new int[HUMANOIDS];
   static final int[] humanoidX = new int[HUMANOIDS];
   static final int[] humanoidY = new int[HUMANOIDS];
   // bullet positions and speeds in 1/256 pixels, and the frames each has left
   static final int[] bulletX = new int[BULLETS];
   static final int[] bulletY = new int[BULLETS];
   static final int[] bulletSpeedX = new int[BULLETS];
   static final int[] bulletSpeedY = new int[BULLETS];
   static final int[] bulletLife = new int[BULLETS];

   public static void init() {
      showOverlay = false;
      endSession();
   }

   /**
    * A new game, on the first step.
    */
   public static void loadStep(int step) {
      if(step == 0) {
         newGame();
      }
   }

   private static void newGame() {
      score = 0;
      lives = 3;
      wave = 1;
      gameOver = false;
      for(int human = 0; human < HUMANOIDS; human++) {
         humanoidState[human] = STANDING;
         // Each humanoid gets its own sixth of the world plus 0 to 63, so the last lands at 426 to
         // 489 and needs no wrap.
         humanoidX[human] = human * WORLD / HUMANOIDS + FixedMath.nextRandom() % 64;
         humanoidY[human] = GROUND;
      }
      startWave();
   }

   /**
    * Two more landers each wave, spread over the world at the top.
    */
   private static void startWave() {
      phase = 0;
      shipX = 0;
      shipY = 64;
      shipDirection = 1;
      for(int alien = 0; alien < ALIENS; alien++) {
         // Wave 1 has 4 landers, and from wave 11 on all 24 slots are filled.
         alienKind[alien] = alien < 2 + wave * 2 ? LANDER : 0;
         alienHumanoid[alien] = -1;
         // away from the ship, which starts at 0
         alienX[alien] = 64 + FixedMath.nextRandom() % (WORLD - 128);
         alienY[alien] = Playfield.TOP;
      }
      // Shots from the last wave go, so none can hit the new ship.
      Arrays.fill(bulletLife, 0);
      Playfield.needsHudRedraw = true;
   }

   /**
    * A difference of world x positions taken the short way round, -256 to 255.
    */
   static int wrap(int distance) {
      // 300 gives 300 - 512 = -212; -1 gives 511 - 512 = -1, so negative differences work too.
      return (distance & WORLD - 1) - ((distance & WORLD / 2) << 1);
   }

   public static void update(long time, int held, int pressed, int released) {
      // Set when the pause after the last life ends; the next update starts a new game before the
      // state changes.
      if(gameOver) {
         newGame();
         GameEngine.setState(9);
         return;
      }
      // either soft key pauses
      if(phase == 0 && (pressed & (32 | 64)) != 0) {
         GameEngine.setState(7);
         return;
      }
      if(laserTimer > 0) {
         laserTimer--;
      }
      // The pause lasts 40 frames, 2 s at 50 ms a frame, and the phase changes only when it runs
      // out.
      if(phase != 0 && --phaseTimer == 0) {
         if(phase == 2) {
            wave++;
            startWave();
         } else if(lives == 0) {
            gameOver = true;
            Gui.showDialog(7, Gui.TEXT_GAME_OVER);
         } else {
            // Back to play with the aliens where they are; clearing the shots keeps the ship from
            // being hit at once.
            phase = 0;
            Arrays.fill(bulletLife, 0);
         }
      }
      // Only the ship stops during a pause; aliens, humanoids and shots keep moving.
      if(phase == 0) {
         moveShip(held);
      }
      boolean cleared = true;
      for(int alien = 0; alien < ALIENS; alien++) {
         if(alienKind[alien] != 0) {
            cleared = false;
            moveAlien(alien);
         }
      }
      for(int human = 0; human < HUMANOIDS; human++) {
         // A dropped humanoid falls 1 pixel a frame until it stands on the ground again.
         if(humanoidState[human] == FALLING && ++humanoidY[human] >= GROUND) {
            humanoidState[human] = STANDING;
         }
      }
      for(int bullet = 0; bullet < BULLETS; bullet++) {
         if(bulletLife[bullet] > 0) {
            bulletLife[bullet]--;
            // x wraps at WORLD << 8 = 131072, the world's width in 1/256 pixels.
            bulletX[bullet] = bulletX[bullet] + bulletSpeedX[bullet] & (WORLD << 8) - 1;
            bulletY[bullet] += bulletSpeedY[bullet];
            hitShip(bulletX[bullet] >> 8, bulletY[bullet] >> 8, 3);
         }
      }
      // A wave counts as cleared only while playing, not during the pause after a hit.
      if(phase == 0 && cleared) {
         phase = 2;
         phaseTimer = PAUSE_FRAMES;
      }
   }

   /**
    * Left, right, up and down are 1, 2, 4 and 8; keys 1, 3, 7 and 9 are 4096, 2048, 16384 and 8192.
    */
   private static void moveShip(int held) {
      // The diagonal keys count on both axes; right wins over left, and down over up, when both
      // are held.
      int dx = (held & (2 | 2048 | 8192)) != 0 ? 1 : (held & (1 | 4096 | 16384)) != 0 ? -1 : 0;
      int dy = (held & (8 | 16384 | 8192)) != 0 ? 1 : (held & (4 | 4096 | 2048)) != 0 ? -1 : 0;
      if(dx != 0) {
         shipDirection = dx;
      }
      // 3 pixels a frame across, wrapped into the world; 2 down or up, kept between rows 16 and
      // 120.
      shipX = shipX + dx * 3 & WORLD - 1;
      shipY = Math.max(Playfield.TOP + 4, Math.min(GROUND - 4, shipY + dy * 2));
      // fire is set by keyPressed and used once, on the next frame of play.
      if(fire) {
         fire = false;
         laserTimer = LASER_FRAMES;
         laserLength = LASER_RANGE;
         int target = -1;
         for(int alien = 0; alien < ALIENS; alien++) {
            // ahead is positive only in front of the ship; laserLength shrinks to the nearest hit,
            // so the closest alien within 100 pixels and 3 rows goes.
            int ahead = wrap(alienX[alien] - shipX) * shipDirection;
            if(alienKind[alien] != 0 && ahead > 0 && ahead < laserLength && Math.abs(alienY[alien] - shipY) < 4) {
               laserLength = ahead;
               target = alien;
            }
         }
         if(target >= 0) {
            // A shot carrier drops its humanoid, which then falls.
            if(alienKind[target] == CARRIER) {
               humanoidState[alienHumanoid[target]] = FALLING;
            }
            alienKind[target] = 0;
            score += POINTS;
            Playfield.needsHudRedraw = true;
         }
      }
   }

   /**
    * A lander goes for a standing humanoid, comes down over it, catches it and carries it up; at
    * the top it becomes a mutant, which chases the ship.
    */
   private static void moveAlien(int alien) {
      int human = alienHumanoid[alien];
      int x = alienX[alien];
      int toShip = wrap(shipX - x);
      if(alienKind[alien] == MUTANT) {
         // A mutant closes on the ship 1 pixel a frame on each axis.
         x += Integer.signum(toShip);
         alienY[alien] += Integer.signum(shipY - alienY[alien]);
      } else if(alienKind[alien] == CARRIER) {
         // A carrier rises 1 pixel a frame; at the top the humanoid is lost and the carrier turns
         // mutant.
         if(--alienY[alien] <= Playfield.TOP) {
            alienKind[alien] = MUTANT;
            humanoidState[human] = GONE;
         }
         // The humanoid hangs 8 pixels below its carrier.
         humanoidX[human] = x;
         humanoidY[human] = alienY[alien] + 8;
      } else {
         // A new target is chosen when it has none or its humanoid is no longer standing.
         if(human < 0 || humanoidState[human] != STANDING) {
            human = FixedMath.nextRandom() % HUMANOIDS;
            // A random pick that is not standing leaves -1, and the next frame tries again.
            alienHumanoid[alien] = human = humanoidState[human] == STANDING ? human : -1;
         }
         // with no humanoid to go for it drifts
         int toHuman = human < 0 ? 1 : wrap(humanoidX[human] - x);
         x += Integer.signum(toHuman);
         // It comes down to HOVER, then catches only when already right above, before this frame's
         // step.
         if(alienY[alien] < HOVER) {
            alienY[alien]++;
         } else if(toHuman == 0) {
            alienKind[alien] = CARRIER;
            humanoidState[human] = CARRIED;
         }
         // now and then it fires at the ship when near it
         if(phase == 0 && Math.abs(toShip) < 64 && FixedMath.nextRandom() % 64 == 0) {
            shoot(x, alienY[alien]);
         }
      }
      // The x passed to hitShip may be off by one past the wrap; wrap evens that out.
      alienX[alien] = x & WORLD - 1;
      hitShip(x, alienY[alien], 5);
   }

   /**
    * A bullet aimed at the ship at 2 pixels a frame.
    */
   private static void shoot(int x, int y) {
      // With all 8 shots in flight, no shot is fired.
      for(int bullet = 0; bullet < BULLETS; bullet++) {
         if(bulletLife[bullet] == 0) {
            int angle = FixedMath.atan2(shipY - y, wrap(shipX - x));
            bulletX[bullet] = (x & WORLD - 1) << 8;
            bulletY[bullet] = y << 8;
            // A unit vector is 65536, and >> 7 gives 512, which is 2 pixels in 1/256 units.
            bulletSpeedX[bullet] = FixedMath.cos(angle) >> 7;
            bulletSpeedY[bullet] = FixedMath.sin(angle) >> 7;
            // 40 frames at 2 pixels reach about 80 pixels.
            bulletLife[bullet] = PAUSE_FRAMES;
            GameEngine.playSound(12);
            return;
         }
      }
   }

   private static void hitShip(int x, int y, int reach) {
      // Only while playing, so one pause costs one life however many things touch the ship.
      if(phase == 0 && Math.abs(wrap(x - shipX)) < reach && Math.abs(y - shipY) < reach) {
         phase = 1;
         phaseTimer = PAUSE_FRAMES;
         lives--;
         Playfield.needsHudRedraw = true;
      }
   }

   /**
    * Key 0 (raw 128) shows or hides the scanner; fire (raw 16, or key 5 at 4096) is kept for the
    * next frame of play.
    */
   public static void keyPressed(int rawKey) {
      // Keys count only in play state 6 with nothing open over the game.
      if(GameEngine.getState() != 6 || Gui.isOpen) {
         return;
      }
      if(rawKey == 128) {
         showOverlay = !showOverlay;
      }
      // OR-ing keeps a press made between frames until the next frame uses it.
      fire |= (rawKey & (16 | 4096)) != 0;
   }

   public static void resetInput() {
      fire = false;
   }

   /**
    * Ends the game that runs: its aliens and shots go.
    */
   public static void endSession() {
      phase = 0;
      gameOver = false;
      Arrays.fill(alienKind, 0);
      Arrays.fill(bulletLife, 0);
   }
}
