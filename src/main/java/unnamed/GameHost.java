package unnamed;

/**
 * What the phone gives the game.
 */
public interface GameHost {

   /** The graphics of the screen buffer. */
   GameGraphics getGraphics();

   /** Ends the program. */
   void exit();

   /**
    * A link for the phone to open; Launcher prints it.
    */
   void openLink(String url);
}
