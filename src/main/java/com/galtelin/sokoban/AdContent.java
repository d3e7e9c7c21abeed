package com.galtelin.sokoban;

/**
 * Ad content to render; source is its URL.
 */
public class AdContent {
    public String source;
}
