package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class Resources {

   // (offset, length) pairs into the texts of /1, one pair a text id
   public static int[] indexTable;
   public static int indexCount;

   /**
    * Reads a resource from the jar, or returns null when it is missing or unreadable.
    */
   public static byte[] load(String name) {
      // A missing resource gives a null stream, so the read throws and the catch returns null.
      try(InputStream in = Resources.class.getResourceAsStream(name)) {
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         byte[] buffer = new byte[4096];
         // read returns -1 at the end; with a 4096-byte buffer it never returns 0.
         for(int count; (count = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, count);
         }
         return out.toByteArray();
      } catch (Exception missing) {
         return null;
      }
   }
}
