/*
 * LevelOptions that allows something only when the flag is true and StartupHelper.isAvailable()
 * agrees, with empty title and subtitle.
 */
package com.galtelin.sokoban;

public class DefaultLevelOptions implements LevelOptions {
    @Override
    public final boolean isAllowed(boolean enabled) {
        return enabled ? StartupHelper.isAvailable() : false;
    }

    @Override
    public final String getTitle() {
        return "";
    }

    @Override
    public final String getSubtitle() {
        return "";
    }
}
