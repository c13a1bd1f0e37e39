package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

/**
 * The phone's drawing calls on the java.awt.Graphics of the screen buffer.
 */
public final class GameGraphics {

   final Graphics graphics;

   public GameGraphics(Graphics graphics) {
      this.graphics = graphics;
      graphics.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 10));
   }

   public void setColor(int rgb) {
      // Color(int) takes the low 24 bits and makes the colour opaque.
      graphics.setColor(new Color(rgb));
   }

   public void fillRect(int x, int y, int width, int height) {
      graphics.fillRect(x, y, width, height);
   }

   public void drawRect(int x, int y, int width, int height) {
      graphics.drawRect(x, y, width, height);
   }

   public void drawLine(int x1, int y1, int x2, int y2) {
      graphics.drawLine(x1, y1, x2, y2);
   }

   public void setClip(int x, int y, int width, int height) {
      graphics.setClip(x, y, width, height);
   }

   /**
    * Draws text with its top at y, its left edge at x, or its centre there with anchor 1.
    */
   public void drawString(String text, int x, int y, int anchor) {
      if((anchor & 1) != 0) {
         x -= graphics.getFontMetrics().stringWidth(text) / 2;
      }
      // AWT draws text from the baseline, so the ascent is added to put its top at y.
      graphics.drawString(text, x, y + graphics.getFontMetrics().getAscent());
   }
}
