/*
 * Tests how LevelCollection reads level sets from plain text and from SLC-style XML. readText
 * feeds text through readLevels as UTF-8. The tests check set and level metadata, how maps are
 * trimmed or padded into fields, and that plain text given to parseXml fails with LoadException.
 */
package com.galtelin.sokoban.engine;

import static com.galtelin.sokoban.engine.PlayerRulesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;

@RunWith(RobolectricTestRunner.class)
public class LevelCollectionTest {
    static LevelCollection readText(String text) throws Exception {
        LevelCollection levels = new LevelCollection();
        levels.readLevels(new ByteArrayInputStream(text.getBytes("UTF-8")), "UTF-8");
        return levels;
    }

    @Test
    public void textFilesGiveLevelsWithTheirTitlesNotesAndMaps() throws Exception {
        // The third level has an X in its map and is not among the two levels read.
        LevelCollection levels = readText("Author: Jane\nCopyright: 2020 Jane\n\nWarm Up\n"
                + "#####\n#@$.#\n#####\nAuthor: Bob\nComment: nice\nA free line\n\nSecond\n"
                + "######\n#@ $.#\n #  ###\n######\nTitle: Renamed\n\nBroken\n####\n#@X#\n####\n\n");
        assertEquals("Jane", levels.getAuthor());
        assertEquals(2, levels.size());
        Level first = (Level) levels.get(0);
        assertEquals("Warm Up", first.getTitle());
        assertEquals("Bob", first.getAuthor());
        // Lines after a level's map that are not known keys join its comment, separated by the
        // platform line separator.
        assertEquals("nice" + System.getProperty("line.separator") + "A free line", first.comment);
        assertEquals("#####|#@$.#|#####|", text(first.getField()));

        Level second = (Level) levels.get(1);
        assertEquals("Renamed", second.getTitle());
        assertNull(second.getAuthor());
        assertEquals(7, second.getField().getWidth());
        assertEquals(0, second.getField().valueAt(0, 2)); // floor outside the walls is dropped
        assertEquals(0, second.getField().valueAt(6, 1)); // short lines leave empty cells

        // An Author line that ends the text, with no blank line after it, is still applied to the
        // level.
        assertEquals("Last", ((Level) readText("#####\n#@$.#\n#####\nAuthor: Last").get(0)).getAuthor());
    }

    @Test
    public void slcFilesGiveTheCollectionNotesAndFittedLevels() throws Exception {
        LevelCollection levels = new LevelCollection();
        // The Width and Height attributes say 3 by 2 and a height of 1, yet the fields come out 7
        // by 3 and 6 rows high, matching the L lines, the empty ones included.
        levels.parseXml(new ByteArrayInputStream(("<SokobanLevels><Title>Set</Title>"
                + "<Email>a@example.com</Email><Url>http://example.com/set</Url>"
                + "<LevelCollection Copyright=\"Ann\">"
                + "<Level Id=\"Wide\" Width=\"3\" Height=\"2\"><L>  #####</L><L>  #@$.#</L><L>  #####</L></Level>"
                + "<Level Id=\"Own\" Copyright=\"Ben\"><L>####</L><L>#@*#</L><L>####</L></Level>"
                + "<Level Id=\"Gaps\" Height=\"1\"><L>####</L><L/><L/><L/><L>#@*#</L><L>####</L></Level>"
                + "</LevelCollection></SokobanLevels>").getBytes("UTF-8")));
        assertEquals("Set", levels.getTitle());
        assertEquals("a@example.com", levels.getEmail());
        assertEquals("http://example.com/set", levels.getUrl());
        assertEquals("Ann", levels.getAuthor());
        Level wide = (Level) levels.get(0);
        assertEquals("Wide", wide.getTitle());
        assertEquals("Ann", wide.getAuthor());
        assertEquals(7, wide.getField().getWidth());
        assertEquals(3, wide.getField().getHeight());
        // The two leading spaces become empty cells, and cell (3,1), the @ of the second row,
        // reads 16.
        assertEquals(0, wide.getField().valueAt(0, 1));
        assertEquals(16, wide.getField().valueAt(3, 1));
        assertEquals("Ben", ((Level) levels.get(1)).getAuthor());
        assertEquals(6, ((Level) levels.get(2)).getField().getHeight());
    }

    /**
     * Plain level text is not XML, so parseXml must throw LoadException.
     */
    @Test(expected = LoadException.class)
    public void textIsNotMistakenForSlc() throws Exception {
        new LevelCollection().parseXml(new ByteArrayInputStream("#####\n#@$.#\n#####\n".getBytes("UTF-8")));
    }
}
