/*
 * Reads big-endian ints in sequence from a numbered resource, tracking its own position.
 */
package unnamed;

public final class DataReader {

   private final byte[] data;
   private int position;

   public DataReader(int id) {
      data = Resources.load("/" + id);
   }

   public int length() {
      return data.length;
   }

   /**
    * Reads the next 4 bytes as a big-endian int.
    */
   public int readInt() {
      int value = 0;
      for(int part = 0; part < 4; part++) {
         // The 0xff mask stops a negative byte from sign-extending over bits already shifted in.
         value = value << 8 | data[position++] & 0xff;
      }
      return value;
   }
}
