/*
 * Stand-in for the binary-to-text codec library: Base64, which fits a comma-separated file.
 */
package lib.codec.text.ascii;

import java.util.Base64;

public class AsciiEncoder {
    public static byte[] encode(byte[] data) {
        return Base64.getEncoder().encode(data);
    }
}
