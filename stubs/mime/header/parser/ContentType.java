/*
 * Stand-in for the MIME header parser library: parses a Content-Type header through javax.mail.
 */
package mime.header.parser;

public class ContentType {
    private final javax.mail.internet.ContentType type;

    public ContentType(String header) throws ParseException {
        if (header == null) {
            throw new ParseException("no header");
        }
        try {
            type = new javax.mail.internet.ContentType(header);
        } catch (javax.mail.internet.ParseException e) {
            throw new ParseException(e.getMessage());
        }
    }

    public String getMimeType() {
        return type.getBaseType();
    }

    public String getParameter(String name) {
        return type.getParameter(name);
    }
}
