/*
 * Holds one level's title, author, comment, completion flag and Field, and builds the Field from
 * text lines. parseMap reads consecutive lines that pass isMapLine from a given index, decodes
 * each character through TileCodec into a growing grid, then cuts the grid to the lines' extent
 * and clears unreachable cells of value 1. writeToParcel records title, author, comment and field
 * in that order; the completed flag is not written.
 */
package com.galtelin.sokoban.engine;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Level implements Parcelable {
    public static final Creator CREATOR = new LevelCreator();
    String author;
    String comment;
    Field field;
    String title;
    private boolean completed;

    public static boolean isMapLine(String line) {
        // Requires at least one '#', after only spaces, '_' and '-', and the text from there on may
        // hold only '#', space, '.', '$', '*', '@', '+', '_' and '-'.
        return line.matches("[ _-]*#[# .$*@+_-]*");
    }

    /**
     * Replaces field on every call and returns nextIndex, the first line after the map, plus
     * accepted, which needs a grid of at least 3 by 3 and no character decoding to 0. Example:
     * five map lines of up to 7 characters starting at index 10 give a grid 7 wide and 5 high, and
     * nextIndex 15.
     */
    LoadResult parseMap(List<String> lines, int beginIndex) {
        boolean ok = true;
        field = new Field(32, 32);

        int width = 0;
        int j = 0;
        for (int i = beginIndex; i < lines.size(); i++) {
            String terrainLine = lines.get(i);
            if (!isMapLine(terrainLine)) {
                break;
            }

            terrainLine = lines.get(i);
            for (int k = 0; k < terrainLine.length(); k++) {
                int value = TileCodec.decodeTile(terrainLine.charAt(k));
                if (value == 0) {
                    ok = false;
                }
                // Growth doubles both sides, and resize keeps the top-left block, so filled cells
                // stay in place; one doubling suffices because k and j advance by one.
                if (!field.containsPosition(new Position(k, j))) {
                    field.resize(field.getWidth() * 2, field.getHeight() * 2);
                }
                field.setCell(k, j, value);
            }
            // width tracks the longest line length minus one, so resize(width + 1, j) fits the
            // longest line; shorter lines leave their tail cells at 0.
            if (width < terrainLine.length() - 1) {
                width = terrainLine.length() - 1;
            }

            j++;
        }

        // With no map lines this gives a grid 1 wide and 0 high, which fails the size check below.
        field.resize(width + 1, j);
        field.removeUnreachableFloor();
        LoadResult result = new LoadResult();
        result.nextIndex = beginIndex + j;
        if ((field.getWidth() < 3) || (field.getHeight() < 3) || !ok) {
            result.accepted = false;
        } else {
            result.accepted = true;
        }
        return result;
    }


    public String getTitle() {
        return title;
    }


    public void setField(Field field) {
        this.field = field;
    }


    public void setTitle(String title) {
        this.title = title;
    }


    public void setCompleted(boolean completed) {
        this.completed = completed;
    }


    public String getAuthor() {
        return author;
    }


    public void setAuthor(String author) {
        this.author = author;
    }


    public Field getField() {
        return field;
    }


    public void setComment(String comment) {
        this.comment = comment;
    }


    public boolean isCompleted() {
        return completed;
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(author);
        dest.writeString(comment);
        dest.writeParcelable(field, flags);
    }
}
