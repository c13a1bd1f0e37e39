/*
 * main initializes the application, then builds a window whose canvas scales the buffer and starts
 * a timer that calls frame every Game.frameStep ms. Key events become raw bits through rawKey, and
 * key keeps heldKeys so that only real changes reach the application. Closing, iconifying and
 * restoring the window map to exit, pause and resume.
 */
package unnamed;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import javax.swing.Timer;

/**
 * Does the phone's part: keeps the 128 x 128 screen, shows it scaled in a window, turns keys into
 * the raw key bits and drives the game every Game.frameStep ms.
 */
public final class Launcher implements GameHost {

   /**
    * The canvas asks for 128 * 4 = 512 pixels on each side.
    */
   private static final int SCALE = 4;
   final BufferedImage screen = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);
   /**
    * All drawing goes into screen; the canvas only copies it out.
    */
   private final GameGraphics graphics = new GameGraphics(screen.createGraphics());
   final Application application = new GameFacade(this);
   private Canvas canvas;
   private int heldKeys;
   /**
    * Guards destroy against a second call, such as a window close after the menu's exit.
    */
   private boolean destroyed;

   public Launcher() {
      KeyRepeater.enabled = true;
   }

   public GameGraphics getGraphics() {
      return graphics;
   }

   /**
    * Calls destroy() once, then ends the process when the window is up.
    */
   public void exit() {
      if(!destroyed) {
         destroyed = true;
         application.destroy();
      }
      // canvas is null until main builds the window, so without main exit only destroys the
      // application.
      if(canvas != null) {
         System.exit(0);
      }
   }

   /**
    * This machine has no phone browser, so the link is printed.
    */
   public void openLink(String url) {
      System.out.println(url);
   }

   void frame(long time) {
      // Update comes before render so each drawn frame shows this tick's state.
      application.update(time);
      application.render(graphics);
      GameEngine.updateMusic();
      if(canvas != null) {
         // repaint only queues a copy of the buffer; AWT paints it later.
         canvas.repaint();
      }
   }

   /**
    * Passes a raw key bit on; a key already held is not pressed again.
    */
   void key(int raw, boolean down, long time) {
      // Raw 0 is an unmapped key. The second test drops a press of a key already held, such as the
      // system's auto-repeat, and a release of a key not held.
      if(raw == 0 || down == ((heldKeys & raw) != 0)) {
         return;
      }
      // XOR flips just this key's bit, which the test above shows differs from down.
      heldKeys ^= raw;
      if(down) {
         application.keyPressed(raw, time);
      } else {
         application.keyReleased(raw, time);
      }
   }

   /**
    * Up, Down, Left, Right 1 2 4 8, Enter 16, F1 32, Escape 64, 0 to 9 128 to 65536, * 131072
    * and # 524288.
    */
   static int rawKey(KeyEvent event) {
      int code = event.getKeyCode();
      // Tested before the digits, so a shifted 8 that types * gives 131072 rather than the bit for
      // 8.
      if(event.getKeyChar() == '*') {
         return 131072;
      }
      if(event.getKeyChar() == '#') {
         return 524288;
      }
      if(code >= KeyEvent.VK_0 && code <= KeyEvent.VK_9) {
         // Example: VK_5 gives 128 << 5 = 4096, which Game reads as fire.
         return 128 << code - KeyEvent.VK_0;
      }
      // A code's index is its bit, so VK_ENTER at index 4 gives 16.
      int[] codes = new int[]{KeyEvent.VK_UP, KeyEvent.VK_DOWN, KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT, KeyEvent.VK_ENTER, KeyEvent.VK_F1, KeyEvent.VK_ESCAPE};
      for(int bit = 0; bit < codes.length; bit++) {
         if(codes[bit] == code) {
            return 1 << bit;
         }
      }
      return 0;
   }

   public static void main(String[] args) {
      GameEngine.showFps = args.length > 0 && args[0].equals("-fps");
      final Launcher launcher = new Launcher();
      launcher.application.initialize();
      Frame frame = new Frame();
      launcher.canvas = new Canvas() {
         // Skips AWT's background clear before paint, which would flicker.
         public void update(Graphics g) {
            paint(g);
         }

         public void paint(Graphics g) {
            // Stretched to the canvas size, so resizing the window rescales the screen.
            g.drawImage(launcher.screen, 0, 0, getWidth(), getHeight(), null);
         }
      };
      launcher.canvas.setPreferredSize(new Dimension(128 * SCALE, 128 * SCALE));
      // Lets Tab reach the key listener instead of moving focus.
      launcher.canvas.setFocusTraversalKeysEnabled(false);
      launcher.canvas.addKeyListener(new KeyAdapter() {
         public void keyPressed(KeyEvent event) {
            launcher.key(rawKey(event), true, event.getWhen());
         }

         public void keyReleased(KeyEvent event) {
            launcher.key(rawKey(event), false, event.getWhen());
         }
      });
      frame.addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent event) {
            launcher.exit();
         }

         public void windowIconified(WindowEvent event) {
            launcher.application.pause();
         }

         public void windowDeiconified(WindowEvent event) {
            launcher.application.resume();
         }
      });
      frame.add(launcher.canvas);
      frame.pack();
      frame.setVisible(true);
      launcher.canvas.requestFocus();
      // The timer fires on the event thread that delivers key events, so frame and key never run
      // at the same time.
      new Timer(Game.frameStep, event -> launcher.frame(System.currentTimeMillis())).start();
   }
}
