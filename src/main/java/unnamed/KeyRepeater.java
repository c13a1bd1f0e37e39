package unnamed;

/**
 * Repeats a held key: GameEngine presses the held action every frame, and once it has been held
 * for DELAY ms, tick hands it to Gui every RATE ms, where a repeat only moves a menu's selection.
 */
public final class KeyRepeater {

   private static final int DELAY = 400;
   private static final int RATE = 150;
   public static boolean enabled;
   private static int action;
   private static boolean held;
   private static long nextTime;

   public static void press(int keyCode, int gameAction, long time) {
      // A new action restarts the 400 ms delay, while the same action keeps its time.
      if(gameAction != action) {
         action = gameAction;
         nextTime = time + DELAY;
      }
      held = true;
   }

   public static void tick(long time) {
      // Without a press since the last tick the action is dropped, so the next press waits the
      // full delay again.
      if(!held) {
         action = 0;
      } else if(action != 0 && time >= nextTime) {
         // Repeats then come at 400, 550, 700 ms and on.
         nextTime = time + RATE;
         Gui.update(time, action, true);
      }
      held = false;
   }
}
