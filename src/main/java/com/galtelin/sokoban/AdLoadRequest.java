/*
 * Enum with three constants; no behaviour is attached to them.
 */
package com.galtelin.sokoban;

public enum AdLoadRequest {
    Standard,
    Fullscreen,
    Square
}
