/*
 * Holds level text and file helpers shared by the tests; levelFile writes text as UTF-8 into the
 * levels folder under the app's external files directory and returns the file.
 */
package com.galtelin.sokoban;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Level texts and files the tests share.
 */
final class TestLevels {
    /**
     * A one-level set: set title, author line, the map, then a Title line for the level, with
     * blank lines between.
     */
    static final String TEXT_LEVEL = "Test Set\n\nAuthor: Tester\n\n#####\n#@$.#\n#####\nTitle: One\n\n";

    static File levelFile(String name, String text) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "levels");
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return file;
    }
}
