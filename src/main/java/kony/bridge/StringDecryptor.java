/*
 * Stand-in: JsBridgeLibrary hides its strings, and they stay hidden. This class decodes nothing;
 * it hands back the text it is given, and the keys are unused.
 */
package kony.bridge;

public class StringDecryptor {
    /**
     * Returns text unchanged; none of the key arguments affects the result.
     */
    public static String decryptA(String text, char key1, char key2, char key3) {
        return text;
    }

    public static String decryptB(String text, char key1, char key2) {
        return text;
    }
}
