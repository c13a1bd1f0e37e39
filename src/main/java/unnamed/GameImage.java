package unnamed;

import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;

public final class GameImage {

   private final BufferedImage image;

   private GameImage(BufferedImage image) {
      this.image = image;
   }

   /**
    * Returns null when the resource is missing or unreadable.
    */
   public static GameImage load(String path) {
      try {
         // A missing resource makes ImageIO.read throw, and an unknown format makes it return
         // null; both give null here.
         BufferedImage image = ImageIO.read(GameImage.class.getResource(path));
         return image == null ? null : new GameImage(image);
      } catch (Exception missing) {
         return null;
      }
   }

   /**
    * Draws the image from (sourceX, sourceY) on, placed by the phone's anchors: 1 horizontal
    * centre, 2 vertical centre, 4 left, 8 right, 16 top, 32 bottom.
    */
   public void draw(GameGraphics g, int x, int y, int sourceX, int sourceY, int anchor) {
      // The drawn part runs from the source point to the image's right and bottom edges.
      int width = image.getWidth() - sourceX;
      int height = image.getHeight() - sourceY;
      // Centre wins over right; left (4) and top (16) need no shift.
      x -= (anchor & 1) != 0 ? width / 2 : (anchor & 8) != 0 ? width : 0;
      y -= (anchor & 2) != 0 ? height / 2 : (anchor & 32) != 0 ? height : 0;
      g.graphics.drawImage(image, x, y, x + width, y + height, sourceX, sourceY, sourceX + width, sourceY + height, null);
   }
}
