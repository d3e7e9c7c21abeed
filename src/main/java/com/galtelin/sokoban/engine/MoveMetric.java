package com.galtelin.sokoban.engine;

/**
 * The Enum MoveMetric tells whether a limit is counted in moves or in pushes.
 *
 */
public enum MoveMetric {
    /**
     * Chooses whether withinLimit counts moves or pushes against the limit.
     */
    MOVES, PUSHES;
}
