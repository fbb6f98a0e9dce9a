/* Stand-in: a key for StringDecryptor, which decodes nothing; the key is unused. */
package kony.bridge;

public class KeyTableB {
    public static int getKey() {
        // Always 0; StringDecryptor returns its text whatever key it gets.
        return 0;
    }
}
