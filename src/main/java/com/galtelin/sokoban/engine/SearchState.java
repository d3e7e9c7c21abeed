package com.galtelin.sokoban.engine;

import java.util.ArrayList;

/**
 * State of a search step
 *
 */
final class SearchState {

    /**
     * Plain mutable record; unset counts are zero and references null.
     */
    int moves;

    int pushes;

    Field field;

    Position position;

    Position previous;

    ArrayList history;

}
