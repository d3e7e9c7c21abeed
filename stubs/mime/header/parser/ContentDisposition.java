/*
 * Stand-in for the MIME header parser library: parses a Content-Disposition header through
 * javax.mail.
 */
package mime.header.parser;

public class ContentDisposition {
    private final javax.mail.internet.ContentDisposition disposition;

    public ContentDisposition(String header) throws ParseException {
        if (header == null) {
            throw new ParseException("no header");
        }
        try {
            disposition = new javax.mail.internet.ContentDisposition(header);
        } catch (javax.mail.internet.ParseException e) {
            throw new ParseException(e.getMessage());
        }
    }

    public String getParameter(String name) {
        return disposition.getParameter(name);
    }
}
