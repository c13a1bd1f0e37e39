/*
 * Lifecycle, per-frame and key callbacks that Launcher drives; times are in milliseconds.
 */
package unnamed;

public interface Application {

   void initialize();

   void update(long time);

   void render(GameGraphics graphics);

   void pause();

   void resume();

   void destroy();

   void keyPressed(int key, long time);

   void keyReleased(int key, long time);
}
