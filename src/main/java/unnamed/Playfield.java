package unnamed;

/**
 * The view of the game: the world below the status line, following the ship, and the scanner.
 */
public final class Playfield {

   // the status line takes the rows above
   static final int TOP = 12;
   private static final int GROUND_COLOUR = 0x806020;
   private static final int HUMANOID_COLOUR = 0xff00ff;
   private static final int SHIP_COLOUR = 0xffffff;
   // colours of no alien, a lander, a mutant and a lander with a humanoid
   private static final int[] ALIEN_COLOURS = new int[]{0, 0x00ff00, 0xff4000, 0x00ff00};
   public static boolean needsRedraw;
   public static boolean needsHudRedraw;
   // the mountains' heights, one a world column
   private static int[] mountains;
   private static int viewX;
   // the scanner's dots: x * 256 + y, and colour
   private static final int[] dots = new int[1 + Game.ALIENS + Game.HUMANOIDS];
   private static final int[] dotColours = new int[dots.length];
   private static int dotCount;

   /**
    * Hills of 3 and 7 waves round the world, between rows 92 and 120; the view starts on the ship.
    */
   public static void loadStep(int step) {
      if(step == 0) {
         // update first, so viewX is on the ship before the first render.
         update();
         mountains = new int[Game.WORLD];
         for(int x = 0; x < Game.WORLD; x++) {
            // sin is at most 65536, so * 10 >> 16 moves up to 10 rows and * 4 >> 16 up to 4.
            mountains[x] = 106 + (FixedMath.sin(x * 3) * 10 >> 16) + (FixedMath.sin(x * 7) * 4 >> 16);
         }
      }
   }

   public static void unload() {
      mountains = null;
   }

   /**
    * The view keeps the ship a quarter of the screen from the edge behind it.
    */
   public static void update() {
      // Facing right the ship sits at screen x 32, facing left at 96; viewX may be negative and is
      // wrapped where used.
      viewX = Game.shipX - 64 + Game.shipDirection * 32;
   }

   private static int screenX(int worldX) {
      // Things off screen get x below 0 or past 127, and the clip drops them.
      return Game.wrap(worldX - viewX);
   }

   public static void render(GameGraphics g) {
      // After a screen closes the status rows are cleared too, and needsHudRedraw makes drawStatus
      // paint them again.
      if(needsRedraw) {
         needsRedraw = false;
         needsHudRedraw = true;
         g.setClip(0, 0, 128, 128);
         g.setColor(0);
         g.fillRect(0, 0, 128, TOP);
      }
      // The clip keeps the world off the status line.
      g.setClip(0, TOP, 128, 128 - TOP);
      g.setColor(0);
      g.fillRect(0, TOP, 128, 128 - TOP);
      g.setColor(GROUND_COLOUR);
      g.drawLine(0, Game.GROUND + 1, 128, Game.GROUND + 1);
      for(int x = 0; x < 128; x++) {
         // & 511 wraps a negative or overflowing viewX; each column joins its height to the next
         // one.
         g.drawLine(x, mountains[viewX + x & Game.WORLD - 1], x + 1, mountains[viewX + x + 1 & Game.WORLD - 1]);
      }
      g.setColor(HUMANOID_COLOUR);
      for(int human = 0; human < Game.HUMANOIDS; human++) {
         if(Game.humanoidState[human] != Game.GONE) {
            g.fillRect(screenX(Game.humanoidX[human]) - 1, Game.humanoidY[human] - 4, 2, 5);
         }
      }
      for(int alien = 0; alien < Game.ALIENS; alien++) {
         // Kind 0 maps to colour 0, and such slots are skipped.
         g.setColor(ALIEN_COLOURS[Game.alienKind[alien]]);
         if(Game.alienKind[alien] != 0) {
            g.fillRect(screenX(Game.alienX[alien]) - 3, Game.alienY[alien] - 2, 7, 5);
         }
      }
      g.setColor(SHIP_COLOUR);
      for(int bullet = 0; bullet < Game.BULLETS; bullet++) {
         if(Game.bulletLife[bullet] > 0) {
            g.fillRect(screenX(Game.bulletX[bullet] >> 8), Game.bulletY[bullet] >> 8, 2, 2);
         }
      }
      int x = screenX(Game.shipX);
      int y = Game.shipY;
      int direction = Game.shipDirection;
      // a destroyed ship is not drawn
      if(Game.phase != 1) {
         g.fillRect(x - 4, y - 1, 8, 3);
         g.drawLine(x + direction * 4, y, x + direction * 6, y);
      }
      if(Game.laserTimer > 0) {
         // The beam runs from the nose to laserLength, the distance to the alien hit or 100.
         g.drawLine(x + direction * 6, y, x + direction * Game.laserLength, y);
      }
      // The full clip is restored for whatever draws next.
      g.setClip(0, 0, 128, 128);
   }

   /**
    * The whole world in small dots: a quarter of its width, an eighth of its height.
    */
   public static void prepareOverlay() {
      dotCount = 0;
      addDot(Game.shipX, Game.shipY, SHIP_COLOUR);
      for(int alien = 0; alien < Game.ALIENS; alien++) {
         if(Game.alienKind[alien] != 0) {
            addDot(Game.alienX[alien], Game.alienY[alien], ALIEN_COLOURS[Game.alienKind[alien]]);
         }
      }
      for(int human = 0; human < Game.HUMANOIDS; human++) {
         if(Game.humanoidState[human] != Game.GONE) {
            addDot(Game.humanoidX[human], Game.humanoidY[human], HUMANOID_COLOUR);
         }
      }
   }

   private static void addDot(int x, int y, int colour) {
      // x 300, y 60 gives 75 << 8 | 6; the ground at 124 gives row 14, inside the 16-row box.
      dots[dotCount] = (x & Game.WORLD - 1) >> 2 << 8 | (y - TOP) >> 3;
      dotColours[dotCount++] = colour;
   }

   public static void renderOverlay(GameGraphics g) {
      g.setColor(0);
      g.fillRect(0, TOP, 128, 16);
      g.setColor(GROUND_COLOUR);
      g.drawRect(0, TOP, 127, 16);
      for(int dot = 0; dot < dotCount; dot++) {
         g.setColor(dotColours[dot]);
         g.fillRect(dots[dot] >> 8, TOP + 1 + (dots[dot] & 255), 1, 1);
      }
   }
}
