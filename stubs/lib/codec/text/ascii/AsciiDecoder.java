/*
 * Stand-in for the binary-to-text codec library: reverses AsciiEncoder's Base64.
 */
package lib.codec.text.ascii;

import java.util.Base64;

public class AsciiDecoder {
    public static byte[] decode(byte[] text) {
        return Base64.getDecoder().decode(text);
    }
}
