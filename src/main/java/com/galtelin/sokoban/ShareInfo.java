/*
 * Interface for objects supplying a text and a title string.
 */
package com.galtelin.sokoban;

public interface ShareInfo {
    String getText();

    String getTitle();
}
