/*
 * Stand-in for the MIME header parser library: its parse error, raised for a null or malformed
 * header.
 */
package mime.header.parser;

public class ParseException extends Exception {
    public ParseException(String message) {
        super(message);
    }
}
