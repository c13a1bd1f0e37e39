/*
 * Drives the whole program through Launcher frame by frame on a made-up clock and checks menu
 * states, game rules, decoded tables and drawing. Each test starts with a new Launcher whose
 * application is initialized and run for ten frames. The helpers build on each other: tap wraps a
 * key press and release between two frames, toMainMenu is a series of taps, and play then edits
 * Game's static arrays so each test sets up its own aliens. Game, Gui and GameEngine state is
 * static, so tests read and write those fields directly.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;

public class ProgramTest {

   /**
    * Raw key codes for Launcher.key, each a separate bit.
    */
   private static final int UP = 1;
   private static final int DOWN = 2;
   private static final int FIRE = 16;
   private static final int RIGHT_SOFT_KEY = 64;
   private Launcher launcher;
   /**
    * Fake clock, raised by Game.frameStep each frame, so every frame sees a later time.
    */
   private long time;

   @Before
   public void start() {
      launcher = new Launcher();
      launcher.application.initialize();
      frames(10);
   }

   private void frames(int count) {
      for(int frame = 0; frame < count; frame++) {
         // The increment happens before the call, so the first frame already gets one step past
         // zero.
         launcher.frame(time += Game.frameStep);
      }
   }

   /** A key pressed and released between two frames, after the frame that shows the screen. */
   private void tap(int raw) {
      frames(1);
      launcher.key(raw, true, time);
      launcher.key(raw, false, time);
      // Asserts right after tap rely on this closing frame having handled the key.
      frames(1);
   }

   /** Answers the start menu with the sound off, and waits through the logos and the title. */
   private void toMainMenu() {
      tap(DOWN);
      tap(FIRE);
      // Two hundred frames are enough to get from state 2 to state 4, as
      // startMenuAnswerReachesTheMainMenu checks.
      frames(200);
   }

   /** Plays with the get-ready dialog closed and one lander far off, which keeps the wave going. */
   private void play() {
      toMainMenu();
      tap(FIRE);
      frames(10);
      tap(FIRE);
      // Clearing every alien and bullet removes what the wave spawned, so only aliens a test
      // places can act.
      Arrays.fill(Game.alienKind, 0);
      Arrays.fill(Game.bulletLife, 0);
      Game.alienKind[1] = Game.LANDER;
      // Half of Game.WORLD from the ship keeps this lander out of reach, and slot 1 is never
      // touched by putAlien.
      Game.alienX[1] = Game.shipX + Game.WORLD / 2;
      Game.alienY[1] = Playfield.TOP;
   }

   /**
    * Writes only slot 0, leaving play's far lander in slot 1.
    */
   private void putAlien(int kind, int x, int y) {
      Game.alienKind[0] = kind;
      Game.alienX[0] = x;
      Game.alienY[0] = y;
   }

   @Test
   public void startShowsTheStartMenu() {
      assertEquals(1, GameEngine.getState());
      assertEquals(2, Gui.screenMode);
   }

   @Test
   public void aFacadeMadeWithoutAHostStartsToo() {
      // Built without Launcher and driven by hand; only the launcher's Graphics is borrowed to
      // draw into.
      Application application = new GameFacade();
      application.initialize();
      for(int frame = 0; frame < 10; frame++) {
         application.update(time += Game.frameStep);
         application.render(launcher.getGraphics());
      }
      assertEquals(1, GameEngine.getState());
   }

   @Test
   public void tablesAreDecodedFromTheShippedFiles() {
      // Values are fixed point with 65536 as one, and a quarter turn is 128 steps.
      int[] sines = {0, 65536, 0, -65536};
      for(int quarter = 0; quarter < 4; quarter++) {
         assertEquals(sines[quarter], FixedMath.sin(quarter * 128));
         // The addition binds before the mask, so for quarter 3 the index is 4 & 3 = 0 and
         // cos(384) must be 0.
         assertEquals(sines[quarter + 1 & 3], FixedMath.cos(quarter * 128));
      }
      int[][] compass = {{0, 1}, {1, 1}, {1, 0}, {1, -1}, {0, -1}, {-1, -1}, {-1, 0}, {-1, 1}};
      for(int point = 0; point < 8; point++) {
         // Each of the eight compass points is 64 steps apart, so point 2, (1, 0), must give 128.
         assertEquals(point * 64, FixedMath.atan2(compass[point][0] * 5, compass[point][1] * 5));
      }
      // atan(1 / 2) is 37.7 of 512 steps
      assertEquals(38, FixedMath.atan2(-10, -20) - 256);
   }

   @Test
   public void startMenuAnswerReachesTheMainMenu() {
      tap(FIRE);
      // A bare FIRE leaves options[1] at 1; toMainMenu's DOWN first leaves it at 0.
      assertEquals(1, Gui.options[1]);
      assertEquals(2, GameEngine.getState());
      frames(200);
      assertEquals(4, GameEngine.getState());
      assertEquals(1, Gui.screenMode);
   }

   @Test
   public void playOpensTheGetReadyDialog() {
      toMainMenu();
      assertEquals(0, Gui.options[1]);
      tap(FIRE);
      // Ten frames give the game time to reach state 6 and open the dialog.
      frames(10);
      assertEquals(6, GameEngine.getState());
      assertTrue(Gui.isOpen);
      assertEquals("Get ready!", Gui.heading[0]);
   }

   @Test
   public void pauseMenuResumesAndGoesToTheMainMenu() {
      play();
      tap(RIGHT_SOFT_KEY);
      assertEquals(7, GameEngine.getState());
      tap(FIRE);
      assertEquals(6, GameEngine.getState());
      tap(FIRE);
      // A pause from the host must land in the same state 7 as the soft key.
      launcher.application.pause();
      assertEquals(7, GameEngine.getState());
      tap(UP);
      tap(FIRE);
      assertEquals(3, GameEngine.getState());
   }

   @Test
   public void laserKillsALanderAndItsHumanoidFallsBack() {
      play();
      // The carrier sits 30 ahead in the ship's facing direction at the ship's height, so the
      // laser reaches it.
      Game.shipDirection = 1;
      putAlien(Game.CARRIER, Game.shipX + 30, Game.shipY);
      Game.alienHumanoid[0] = 0;
      Game.humanoidState[0] = Game.CARRIED;
      Game.humanoidY[0] = Game.shipY;
      tap(FIRE);
      assertEquals(0, Game.alienKind[0]);
      assertEquals(150, Game.score);
      assertEquals(Game.FALLING, Game.humanoidState[0]);
      // One frame per unit of height between the humanoid and Game.GROUND is enough for it to
      // land.
      frames(Game.GROUND - Game.humanoidY[0]);
      assertEquals(Game.STANDING, Game.humanoidState[0]);
   }

   @Test
   public void landerCatchesAHumanoidAndBecomesAMutantAtTheTop() {
      play();
      Arrays.fill(Game.humanoidState, Game.GONE);
      Game.humanoidState[0] = Game.STANDING;
      // Moving the ship half the world away keeps it out of the catch.
      Game.shipX = Game.humanoidX[0] + Game.WORLD / 2;
      putAlien(Game.LANDER, Game.humanoidX[0] + 10, Playfield.TOP);
      Game.alienHumanoid[0] = 0;
      frames(Game.HOVER - Playfield.TOP + 1);
      assertEquals(Game.CARRIER, Game.alienKind[0]);
      // The test expects the catch within HOVER - TOP + 1 frames and the climb back within HOVER -
      // TOP more.
      frames(Game.HOVER - Playfield.TOP);
      assertEquals(Game.MUTANT, Game.alienKind[0]);
      assertEquals(Game.GONE, Game.humanoidState[0]);
   }

   @Test
   public void hitsCostLivesAndTheLastEndsInANewGame() {
      play();
      for(int life = 2; life >= 0; life--) {
         putAlien(Game.MUTANT, Game.shipX, Game.shipY);
         frames(1);
         // Each hit must put Game.phase at 1 and drop lives by one, from 3 to 2, 1 and then 0.
         assertEquals(1, Game.phase);
         assertEquals(life, Game.lives);
         Game.alienKind[0] = 0;
         // Removing the mutant first keeps it from hitting again during these 40 frames.
         frames(40);
      }
      assertTrue(Gui.isOpen);
      assertEquals("Game over", Gui.heading[0]);
      tap(FIRE);
      frames(1);
      // Closing the game-over dialog passes through state 9 before a fresh game starts in state 6
      // with 3 lives.
      assertEquals(9, GameEngine.getState());
      frames(10);
      assertEquals(6, GameEngine.getState());
      assertEquals(3, Game.lives);
   }

   @Test
   public void clearedWaveBringsMoreLanders() {
      play();
      Game.alienKind[1] = 0;
      // With slot 1 cleared no alien is left, so one frame is enough to reach phase 2.
      frames(1);
      assertEquals(2, Game.phase);
      frames(40);
      assertEquals(0, Game.phase);
      assertEquals(2, Game.wave);
      int landers = 0;
      for(int kind : Game.alienKind) {
         landers += kind == Game.LANDER ? 1 : 0;
      }
      assertEquals(6, landers);
   }

   @Test
   public void moreGamesHandsTheChosenLinkToTheHost() {
      toMainMenu();
      tap(DOWN);
      tap(DOWN);
      tap(FIRE);
      assertEquals(8, GameEngine.getState());
      PrintStream out = System.out;
      ByteArrayOutputStream printed = new ByteArrayOutputStream();
      // The chosen link is printed, so System.out is captured; finally restores it even when a tap
      // throws.
      System.setOut(new PrintStream(printed));
      try {
         tap(DOWN);
         tap(FIRE);
      } finally {
         System.setOut(out);
      }
      assertEquals("https://example.com/games/cave-racer?from=mnu", printed.toString().trim());
      tap(RIGHT_SOFT_KEY);
      frames(1);
      assertEquals(4, GameEngine.getState());
      MoreGamesScreen empty = new MoreGamesScreen();
      // Data holding only a line break must leave the screen unavailable.
      empty.setData("\n".getBytes());
      assertFalse(empty.isAvailable());
   }

   @Test
   public void exitDestroysTheGame() {
      toMainMenu();
      tap(UP);
      tap(FIRE);
      // A null sine table is the visible sign that exit tore the game down.
      assertNull(FixedMath.sinTable);
   }

   @Test
   public void frameCounterShowsTopLeft() {
      GameEngine.showFps = true;
      try {
         frames(2);
      } finally {
         // showFps is static, so it is reset here to keep other tests unaffected.
         GameEngine.showFps = false;
      }
      int white = 0;
      for(int x = 0; x < 48; x++) {
         for(int y = 0; y < 16; y++) {
            // getRGB returns ARGB, where -1 is opaque white; the frame counter must draw some in
            // the top-left 48 by 16 pixels.
            white += launcher.screen.getRGB(x, y) == -1 ? 1 : 0;
         }
      }
      assertTrue(white > 0);
   }
}
