package com.galtelin.sokoban.engine;

/**
 * ParseState is used to determine whether we are currently parsing file notes, level notes, or the levels.
 *
 */
enum ParseState {
    /**
     * readLevels starts in FILE_NOTES, then alternates between LEVEL and LEVEL_NOTES.
     */
    FILE_NOTES, LEVEL, LEVEL_NOTES

};
