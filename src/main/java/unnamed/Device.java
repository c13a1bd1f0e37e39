package unnamed;

/**
 * Stand-in for the handset's display modes, which this machine does not have: it only keeps the
 * mode it is set to.
 */
public final class Device {

   /**
    * Holds the last value passed to setMode, and 0 until then.
    */
   public static int mode;

   public static void setMode(int newMode) {
      mode = newMode;
   }
}
