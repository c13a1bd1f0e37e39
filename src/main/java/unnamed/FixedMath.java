package unnamed;

public final class FixedMath {

   // 512 steps a circle, 65536 = 1
   public static int[] sinTable;
   // 8 octants of 64 entries, indexed by 64 * min(|dx|, |dy|) / max(|dx|, |dy|), then the
   // angle of each octant's diagonal at 512 + octant; angles are bytes in 256 steps a circle
   public static byte[] atanTable;
   public static long seed;
   // octant of (dy < 0) * 4 + (|dx| < |dy|) * 2 + (dx < 0), counted from angle 0 towards +y
   private static final int[] OCTANTS = new int[]{0, 3, 1, 2, 7, 4, 6, 5};

   /**
    * A linear congruential step on seed, the multiplier and increment of java.util.Random; the
    * result is never negative.
    */
   public static int nextRandom() {
      // The mask keeps 48 bits, and bits 17 to 47 make a 31-bit result, 0 to 2^31 - 1.
      seed = seed * 25214903917L + 11L & 0xffffffffffffL;
      return (int)(seed >>> 17);
   }

   public static int sin(int angle) {
      return sinTable[angle & 511];
   }

   public static int cos(int angle) {
      // Cosine is sine a quarter turn ahead: 128 of the 512 steps.
      return sinTable[angle + 128 & 511];
   }

   /**
    * The angle of (dx, dy) in sinTable's units, so that cos and sin of it point that way.
    */
   public static int atan2(int dy, int dx) {
      int ax = Math.abs(dx);
      int ay = Math.abs(dy);
      int octant = OCTANTS[(dy < 0 ? 4 : 0) | (ax < ay ? 2 : 0) | (dx < 0 ? 1 : 0)];
      // ratio runs 0 to 64 and reaches 64 only on a diagonal; (0, 0) gives 0 rather than dividing
      // by zero.
      int ratio = ax < ay ? (ax << 6) / ay : ax == 0 ? 0 : (ay << 6) / ax;
      // The table counts 256 steps a circle, so doubling gives sinTable's 512.
      return (atanTable[ratio == 64 ? 512 + octant : (octant << 6) + ratio] & 0xff) << 1;
   }
}
