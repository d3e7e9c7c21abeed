package com.galtelin.sokoban;

/**
 * A service type the ComponentRegistry files components under.
 */
public interface BaseWidgetService {
}
