package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The list of other games in /moregames, one a line: a name, a space and a link.
 */
public final class MoreGamesScreen {

   private final ArrayList<String> names = new ArrayList<String>();
   private final ArrayList<String> links = new ArrayList<String>();
   private GameHost host;
   private String title;
   private String from;
   private boolean active;
   private int selected;
   private int keys;

   /**
    * The host, which opens links, and the title.
    */
   public void setResources(Object[] resources) {
      host = (GameHost)resources[0];
      title = (String)resources[1];
   }

   public void setData(byte[] data) {
      names.clear();
      links.clear();
      if(data == null) {
         return;
      }
      // trim drops a \r at the end of a line.
      for(String line : new String(data, StandardCharsets.UTF_8).split("\n")) {
         String game = line.trim();
         // The last space splits, so names may hold spaces but links may not; a line with no
         // space, or only a leading one, is skipped.
         int space = game.lastIndexOf(' ');
         if(space > 0) {
            names.add(game.substring(0, space));
            links.add(game.substring(space + 1));
         }
      }
   }

   public boolean isAvailable() {
      return !names.isEmpty();
   }

   /**
    * Shows the list; from goes with the link it opens.
    */
   public void open(String from) {
      this.from = from;
      active = true;
      selected = 0;
      keys = 0;
   }

   public boolean isActive() {
      return active;
   }

   public void keyPressed(int rawKey) {
      // Presses gather until update, which uses and clears them once.
      keys |= rawKey;
   }

   /**
    * Up and down (raw 1 and 2) choose, fire or the left soft key (16, 32) opens the chosen link,
    * the right soft key (64) goes back.
    */
   public void update() {
      int count = names.size();
      if((keys & 1) != 0) {
         // Adding count - 1 goes from the first item to the last.
         selected = (selected + count - 1) % count;
      }
      if((keys & 2) != 0) {
         selected = (selected + 1) % count;
      }
      if((keys & (16 | 32)) != 0) {
         host.openLink(links.get(selected) + "?from=" + from);
      }
      if((keys & 64) != 0) {
         active = false;
      }
      keys = 0;
   }

   public void render(GameGraphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 128, 128);
      g.setColor(0xffffff);
      g.drawString(title, 64, 4, 1);
      for(int game = 0; game < names.size(); game++) {
         g.setColor(game == selected ? 0xffff00 : 0x808080);
         g.drawString(names.get(game), 64, 24 + game * 12, 1);
      }
   }
}
