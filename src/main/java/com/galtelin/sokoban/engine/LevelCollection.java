package com.galtelin.sokoban.engine;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import thirdparty.io.text.charset.input.detect.CharsetReader;

/**
 * LevelCollection holds the levels loaded from a text file or an slc xml file, together with the collection's notes.
 *
 */
public class LevelCollection extends ArrayList {
    private String title;

    private String author;

    private String copyright;

    private String email;

    private String url;

    /**
     * Finds the last non blank line of the given list. If it contains no tag and is either the first line or preceded by an empty
     * line, it is considered to be the collection's or level's title. In that case the title line and the blank lines following it are
     * removed from the list and the title is returned. Otherwise the list is left unchanged and an empty string is returned.
     *
     * @param list
     * @return the title line, or an empty string if there is none
     */
    private String takeTrailingLine(final List list) {
        // Walks back past blank lines to the last non-blank one. A list of only blank lines yields
        // an empty title.
        for (int i = list.size(); i > 0; i--) {
            if (!((String) list.get(i - 1)).trim().equals("")) {
                // line i-1 is the trailing line
                String title = "";
                // Any colon marks a tagged note such as "Author: x", which stays in the list.
                if (((String) list.get(i - 1)).contains(":")) {
                    // a tagged line is not a title
                    title = "";
                } else {
                    // The line above must be empty once ; and # are stripped, so a lone ";" line
                    // also counts as empty.
                    if (i > 1) {
                        // a title has to be preceded by an empty line
                        if (!stripCommentMarkers((String) list.get(i - 2)).equals("")) {
                            title = "";
                            break;
                        }
                    }
                    // Returned as is; the caller strips comment markers. Example: ["Author: x",
                    // "", "My Set", ""] returns "My Set" and leaves ["Author: x", ""].
                    title = (String) list.get(i - 1);
                    // remove the title line and the blank lines following it
                    while (list.size() > i - 1) {
                        list.remove(i - 1);
                    }
                }
                return title;
            }
        }
        return "";
    }

    /**
     * Filters a generic collection of note lines, comment lines, and title lines. Identified keywords are applied to the supplied level.
     *
     * @param notes
     * @param level
     */
    private void applyNotes(final List notes, final Level level) {
        if (level != null) {
            String text = "";
            // Later Author or Title lines overwrite earlier ones. Other lines build the comment,
            // one per line.
            for (int i = 0; i < notes.size(); i++) {
                final String s = (String) notes.get(i);
                if (s.startsWith("Author:")) {
                    // 7 is the length of "Author:"; the Title branch likewise skips the 6
                    // characters of "Title:".
                    level.setAuthor(s.substring(7).trim());
                } else if (s.startsWith("Title:")) {
                    level.setTitle(s.substring(6).trim());
                } else if (s.startsWith("Comment") && s.contains(":")) {
                    final String t = s.substring(s.indexOf(':') + 1).trim();
                    if (!t.equals("")) {
                        text += t + System.getProperty("line.separator");
                    }
                } else {
                    text += s + System.getProperty("line.separator");
                }
            }
            // Trimming drops the final line separator. The level comment is replaced, not appended
            // to.
            text = text.trim();
            level.setComment(text);
        }
        // Always cleared, even without a level, so readLevels can reuse the same list.
        notes.clear();
    }

    /**
     * Remove lines of the form key = value from list.
     *
     * @param list represents a list of strings
     */
    private void removeAssignments(final List list) {
        // i advances only when nothing is removed, since a removal shifts the next line into slot
        // i.
        for (int i = 0; i < list.size();) {
            final String s = (String) list.get(i);
            final int equals = s.indexOf('=');
            // Keeps lines without '=' or ending in it: "a = b" is removed, "Key =" stays.
            if (equals == -1 || equals == (s.length() - 1)) {
                i++;
            } else {
                list.remove(i);
            }
        }
    }

    /**
     * Remove comment characters ; and # and whitespace around and up to those characters.
     *
     * @param s
     * @return the string without leading comment characters
     */
    private String stripCommentMarkers(final String s) {
        String result = s.trim();
        while (result.startsWith(";") || result.startsWith("#")) {
            result = result.substring(1).trim();
        }
        return result;
    }

    /**
     * @return title of the collection
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param in input stream
     * @throws LoadException if the xml can't be parsed
     */
    public void parseXml(final InputStream in) throws LoadException, IOException {
        // the handler adds the parsed levels to this collection
        final LevelCollectionHandler handler = new LevelCollectionHandler(this);
        // try to load the slc xml file with the XMLReader parser factory
        try {
            // The SAX driver is a process-wide system property; XMLReaderFactory reads it to
            // choose the parser class.
            System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
            final XMLReader parser = XMLReaderFactory.createXMLReader();
            parser.setContentHandler(handler);
            parser.parse(new InputSource(in));
        } catch (final SAXException e) {
            // Only parse errors become LoadException; read failures pass through as IOException.
            throw new LoadException("Invalid slc file, xml parsing error", e);
        }
    }

    /**
     * Reads character data from a stream and divides it into the LevelCollection's levels. Besides the level map data, the character data
     * may contain level and collection notes. Lines of text that cannot be identified as part of a level map or notes are assumed to be the
     * collection's or level's title.
     *
     * @param in input stream
     * @param encoding character encoding of the input
     *
     * @throws IOException exception if we can't read the input
     */
    public void readLevels(final java.io.InputStream in, final String encoding) throws java.io.IOException {
        final BufferedReader reader = new BufferedReader(new CharsetReader(in, encoding));
        // read file into list of strings
        final List lines = new ArrayList();
        for (String value = reader.readLine(); value != null; value = reader.readLine()) {
            lines.add(value);
        }
        // extract levels and notes from list
        ParseState state = ParseState.FILE_NOTES; // start out looking for file level notes

        final List fileNotes = new ArrayList(); // collected file level notes prior to first level
        final List levelNotes = new ArrayList(); // collected level notes following current level
        String name = "";
        int i = 0;
        // An empty input adds no levels. Each state either consumes line i or hands it to another
        // state through continue.
        while (i < lines.size()) {
            final String s = (String) lines.get(i);
            switch (state) {
            case FILE_NOTES:
                // A map line ends the file notes. continue skips i++, so LEVEL parses this same
                // line as the first map row.
                if (Level.isMapLine(s)) {
                    // if we have reached a map line, then we're done with
                    // all file level notes for this collection and the level map starts
                    state = ParseState.LEVEL;
                    // Taken before the notes are scanned, so the title goes to the first level
                    // rather than into the notes.
                    name = takeTrailingLine(fileNotes); // take out possible title line
                    name = stripCommentMarkers(name);
                    removeAssignments(fileNotes);
                    // identify file level notes: author, collection name, copyright, game, comment and comment block
                    for (int j = 0; j < fileNotes.size(); j++) {
                        final String line = (String) fileNotes.get(j);
                        if (line.startsWith("Author:")) {
                            setAuthor(line.substring(7).trim());
                        } else if (line.startsWith("Title:") || line.startsWith("Name:") || line.startsWith("Collection:")) {
                            // not used
                        } else if (line.startsWith("Copyright:")) {
                            setCopyright(line.substring(10).trim());
                        } else if (line.startsWith("Game:") || line.startsWith("Comment") && line.contains(":")) {
                            // not used
                        } else if (line.startsWith("::")) {
                            // not used
                        }
                    }
                    continue;
                }
                fileNotes.add(s);
                break;
            case LEVEL: {
                final Level level = new Level();
                if (name != null) {
                    level.setTitle(name);
                }
                // parseMap decides where the map ends. i resumes at nextIndex whether or not the
                // map was accepted.
                final LoadResult loadResult = level.parseMap(lines, i);
                if (loadResult.accepted) {
                    add(level);
                }
                i = loadResult.nextIndex;
                state = ParseState.LEVEL_NOTES;
                continue;
            }
            case LEVEL_NOTES:
                if (Level.isMapLine(s)) {
                    state = ParseState.LEVEL;
                    // Taken before applyNotes, so the next level's title is not folded into the
                    // previous level's comment.
                    name = takeTrailingLine(levelNotes); // take out possible title line
                    name = stripCommentMarkers(name);
                    // Notes go to the last accepted level. Before any level is accepted, they stay
                    // in the list and join the next batch.
                    if (size() > 0) {
                        // the notes belong to the last level of the collection
                        applyNotes(levelNotes, (Level) get(size() - 1));
                    }
                    continue;
                }
                levelNotes.add(s);
                break;
            default:
                break;
            }
            i++;
        }
        // if any level notes are following the final level, then assign them to it
        if ((levelNotes.size() != 0) && (size() > 0)) {
            applyNotes(levelNotes, (Level) get(size() - 1));
        }
    }

    /**
     * @param name string to set the collection title
     */
    public void setTitle(final String name) {
        title = name;
    }

    /**
     * @param filename
     * @param encoding character encoding of the file
     * @throws IOException
     */
    public void loadFile(final String filename, final String encoding)throws java.io.IOException {
        try (FileInputStream in = new FileInputStream(filename)) {
            readLevels(in, encoding);
        }
    }

    /**
     * @return String which represents the Author of the collection
     */
    public String getAuthor() {
        return author;
    }

    /**
     * @param name string to set the name of the collection author
     */
    public void setAuthor(final String name) {
        author = name;
    }

    /**
     * @return email of the collection
     */
    public String getEmail() {
        return email;
    }

    /**
     * @param copyright string to set the copyright details
     */
    public void setCopyright(final String copyright) {
        this.copyright = copyright;
    }

    /**
     * @return String which represents the url of the collection
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param email
     */
    public void setEmail(final String email) {
        this.email = email;
    }

    /**
     * Resets the level completion status of the entire collection
     */
    public void resetLevels() {
        // Every element must be a Level, or the cast throws.
        for (final Iterator i = iterator(); i.hasNext();) {
            final Level level = (Level) i.next();
            level.setCompleted(false);
        }
    }

    /**
     * @param url
     */
    public void setUrl(final String url) {
        this.url = url;
    }

    /**
     * @param filename
     * @throws LoadException if the xml can't be parsed
     * @throws java.io.IOException
     */
    public void loadXmlFile(final String filename) throws LoadException, java.io.IOException {
        try (FileInputStream in = new FileInputStream(filename)) {
            parseXml(in);
        }
    }
}
