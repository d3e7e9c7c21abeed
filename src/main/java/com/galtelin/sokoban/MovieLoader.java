/*
 * Opens the URL's stream behind a buffer and decodes it. The finally closes the stream whether
 * decoding returns or throws, and an IOException from opening or closing is logged before null is
 * returned.
 */
package com.galtelin.sokoban;

import android.graphics.Movie;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads and decodes a movie; null when either fails.
 */
public class MovieLoader {
    public Movie loadMovie(String url) {
        try {
            InputStream in = new BufferedInputStream(new URL(url).openStream());
            try {
                return Movie.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Logger.logError(e);
            return null;
        }
    }
}
