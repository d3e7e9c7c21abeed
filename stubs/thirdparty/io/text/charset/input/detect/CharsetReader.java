/*
 * Stand-in for the charset-detecting reader library, which no registry serves: reads a stream in
 * the named encoding, or in the one its byte-order mark names.
 */
package thirdparty.io.text.charset.input.detect;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class CharsetReader extends Reader {
    private final Reader reader;

    /**
     * Throws UnsupportedEncodingException for an encoding name the platform does not know.
     */
    public CharsetReader(InputStream in, String encoding) throws IOException {
        try {
            Charset.forName(encoding);
        } catch (IllegalArgumentException e) {
            throw new UnsupportedEncodingException(encoding);
        }
        PushbackInputStream stream = new PushbackInputStream(in, 3);
        byte[] head = new byte[3];
        int n = stream.read(head, 0, 3);
        int skip = 0;
        if (n >= 3 && (head[0] & 0xff) == 0xef && (head[1] & 0xff) == 0xbb && (head[2] & 0xff) == 0xbf) {
            encoding = "UTF-8";
            skip = 3;
        } else if (n >= 2 && (head[0] & 0xff) == 0xfe && (head[1] & 0xff) == 0xff) {
            encoding = "UTF-16BE";
            skip = 2;
        } else if (n >= 2 && (head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xfe) {
            encoding = "UTF-16LE";
            skip = 2;
        }
        if (n > skip) {
            stream.unread(head, skip, n - skip);
        }
        reader = new InputStreamReader(stream, encoding);
    }

    @Override
    public int read(char[] buffer, int offset, int length) throws IOException {
        return reader.read(buffer, offset, length);
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }
}
