/*
 * Gives SoundManager the raw bytes of a sound picked by its number.
 */
package unnamed;

public interface SoundLoader {

   byte[] loadResource(int sound);
}
