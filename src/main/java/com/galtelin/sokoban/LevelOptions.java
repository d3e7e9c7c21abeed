/*
 * Declares a title, a subtitle and an allow check that takes one flag.
 */
package com.galtelin.sokoban;

public interface LevelOptions {
    boolean isAllowed(boolean enabled);

    String getTitle();

    String getSubtitle();
}
