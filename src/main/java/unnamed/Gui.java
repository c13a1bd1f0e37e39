package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * Menus, dialogs, the loading bar, the status line and the texts of /1.
 */
public final class Gui {

   // text ids: id n is the (offset, length) pair at byte 8n of /0
   private static final int TEXT_ENABLE_SOUND = 0;
   private static final int TEXT_YES = 1;
   private static final int TEXT_NO = 2;
   private static final int TEXT_PLAY = 3;
   private static final int TEXT_SOUND_ON = 4;
   private static final int TEXT_SOUND_OFF = 5;
   private static final int TEXT_MORE_GAMES = 6;
   private static final int TEXT_EXIT = 7;
   private static final int TEXT_RESUME = 8;
   private static final int TEXT_MAIN_MENU = 9;
   static final int TEXT_GAME_OVER = 10;
   private static final int TEXT_SCORE = 11;
   private static final int TEXT_LIVES = 12;
   private static final int TEXT_WAVE = 13;
   private static final int TEXT_OK = 14;
   private static final int DIALOG_GET_READY = 6;
   // options[1] is 1 while sound is on
   public static int[] options = new int[2];
   public static int screenMode;
   public static boolean isOpen;
   private static GameHost host;
   private static byte[] texts;
   // the lines above the items, and the text ids of the items; no screen is up while items is null
   static String[] heading;
   private static int[] items;
   private static int selected;
   private static int dialogKind;
   private static int lastKeys;

   public static void init(GameHost gameHost) {
      host = gameHost;
      texts = Resources.load("/1");
      // Sound is on until the start menu's answer sets it.
      options[1] = 1;
      stop();
   }

   static String text(int id) {
      int[] index = Resources.indexTable;
      // Id 3 reads offset index[6] and length index[7].
      return new String(texts, index[id << 1], index[(id << 1) + 1], StandardCharsets.UTF_8);
   }

   /**
    * Mode 1 is the main menu, 2 the start menu, 3 the game; a menu is built on the last step,
    * once GameEngine knows whether there are more games.
    */
   public static void loadStep(int mode, int step, int selectedItem) {
      screenMode = mode;
      // Only the last step builds a menu, and the game (mode 3) has none.
      if(step == 3 && mode != 3) {
         int[] menu = mode == 2 ? new int[]{TEXT_YES, TEXT_NO} : GameEngine.hasMoreGames() ? new int[]{TEXT_PLAY, TEXT_SOUND_ON, TEXT_MORE_GAMES, TEXT_EXIT} : new int[]{TEXT_PLAY, TEXT_SOUND_ON, TEXT_EXIT};
         open(mode == 2 ? new String[]{text(TEXT_ENABLE_SOUND)} : new String[0], menu);
         // This comes after open, which resets the selection to 0; a negative selectedItem gives
         // 0.
         selected = Math.max(0, selectedItem);
      }
   }

   private static void open(String[] lines, int[] menu) {
      heading = lines;
      items = menu;
      selected = 0;
      // keys held when a screen opens do not act on it
      lastKeys = -1;
   }

   public static void releaseScreen() {
      items = null;
   }

   /**
    * Menu 0 is the pause menu.
    */
   public static void showMenu(int menu) {
      // isOpen draws the screen as a box over the game instead of filling the whole screen.
      isOpen = true;
      open(new String[0], new int[]{TEXT_RESUME, TEXT_SOUND_ON, TEXT_MAIN_MENU});
   }

   public static void showDialog(int kind, int textId) {
      isOpen = true;
      dialogKind = kind;
      // The get-ready dialog shows only its text; the others add the score.
      open(kind == DIALOG_GET_READY ? new String[]{text(textId)} : new String[]{text(textId), text(TEXT_SCORE) + " " + Game.score}, new int[]{TEXT_OK});
   }

   /**
    * Up and down (4 and 8) move the selection, fire or the left soft key (16, 64) chooses, the right
    * soft key (32) backs out of the pause menu; a repeat only moves the selection.
    */
   public static void update(long time, int keys, boolean repeated) {
      // Only keys newly down count; after open lastKeys is -1, so the first call sees nothing
      // pressed.
      int pressed = repeated ? keys : keys & ~lastKeys;
      if(!repeated) {
         lastKeys = keys;
      }
      if(items == null) {
         return;
      }
      int count = items.length;
      if((pressed & 4) != 0) {
         // Adding count - 1 keeps the index positive: from 0 in 3 items it goes to 2.
         selected = (selected + count - 1) % count;
      }
      if((pressed & 8) != 0) {
         selected = (selected + 1) % count;
      }
      if(repeated) {
         return;
      }
      // The pause menu is the one whose first item is Resume.
      if((pressed & 32) != 0 && items[0] == TEXT_RESUME) {
         choose(TEXT_RESUME);
      } else if((pressed & (16 | 64)) != 0) {
         choose(items[selected]);
      }
   }

   private static void choose(int item) {
      switch(item) {
      case TEXT_YES:
      case TEXT_NO:
         options[1] = item == TEXT_YES ? 1 : 0;
         GameEngine.setSoundEnabled(item == TEXT_YES);
         GameEngine.setState(2);
         break;
      case TEXT_PLAY:
         GameEngine.setState(5);
         break;
      case TEXT_SOUND_ON:
         // The toggle flips between 1 and 0.
         options[1] ^= 1;
         GameEngine.setSoundEnabled(options[1] == 1);
         if(options[1] == 0) {
            GameEngine.stopSounds();
         } else {
            // the in-game music over the game, the menu music in the main menu
            GameEngine.playSound(isOpen ? 1 : 0);
         }
         break;
      case TEXT_MORE_GAMES:
         GameEngine.setState(8);
         break;
      case TEXT_EXIT:
         host.exit();
         break;
      case TEXT_RESUME:
         stop();
         GameEngine.setState(6);
         break;
      case TEXT_MAIN_MENU:
         stop();
         Game.endSession();
         GameEngine.setState(3);
         break;
      // OK in a dialog closes it; after get-ready the game music starts.
      default:
         stop();
         if(dialogKind == DIALOG_GET_READY) {
            GameEngine.playSound(1);
         }
      }
   }

   public static void render(GameGraphics g) {
      if(items == null) {
         return;
      }
      int lines = heading.length + items.length;
      // 12 pixels a line, centred on the screen
      int y = 64 - lines * 6;
      g.setColor(isOpen ? 0x000060 : 0);
      if(isOpen) {
         g.fillRect(8, y - 4, 112, lines * 12 + 8);
      } else {
         g.fillRect(0, 0, 128, 128);
      }
      g.setColor(0xffffff);
      for(String line : heading) {
         g.drawString(line, 64, y, 1);
         y += 12;
      }
      for(int item = 0; item < items.length; item++) {
         g.setColor(item == selected ? 0xffff00 : 0x808080);
         // The sound item shows its off text while sound is off.
         g.drawString(text(items[item] == TEXT_SOUND_ON && options[1] == 0 ? TEXT_SOUND_OFF : items[item]), 64, y, 1);
         y += 12;
      }
   }

   /**
    * A bar filled timer / duration.
    */
   public static void renderLoading(GameGraphics g, int timer, int duration) {
      g.setColor(0);
      g.fillRect(0, 0, 128, 128);
      g.setColor(0xffffff);
      g.drawRect(23, 60, 81, 7);
      // Timer is clamped to 0..duration; 500 of 1000 fills 39 of the 78 pixels.
      g.fillRect(25, 62, 78 * Math.max(0, Math.min(timer, duration)) / duration, 4);
   }

   /**
    * Score, lives and wave, drawn only when Playfield.needsHudRedraw.
    */
   public static void drawStatus(int x, int y, int rgb) {
      if(!Playfield.needsHudRedraw) {
         return;
      }
      // The flag is cleared first, so the line is drawn once per change.
      Playfield.needsHudRedraw = false;
      GameGraphics g = host.getGraphics();
      g.setColor(0);
      g.fillRect(0, 0, 128, Playfield.TOP);
      g.setColor(rgb);
      g.drawString(Game.score + "  " + text(TEXT_LIVES) + " " + Game.lives + "  " + text(TEXT_WAVE) + " " + Game.wave, x, y, 0);
   }

   public static void drawString(int x, String text) {
      host.getGraphics().drawString(text, x, 2, 0);
   }

   /**
    * What MoreGamesScreen needs: the host and its title.
    */
   public static Object[] getResources() {
      return new Object[]{host, text(TEXT_MORE_GAMES)};
   }

   /**
    * Closes what is open; the game under it is drawn anew.
    */
   public static void stop() {
      isOpen = false;
      items = null;
      // The game is drawn in full again so nothing of the closed box is left.
      Playfield.needsRedraw = true;
      Playfield.needsHudRedraw = true;
   }

   public static void shutdown() {
      host = null;
      texts = null;
   }
}
