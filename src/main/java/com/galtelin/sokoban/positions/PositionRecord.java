package com.galtelin.sokoban.positions;

/**
 * Fields of one Positions row as queryPositions reads it back.
 */
public class PositionRecord {
    public int id, moverX, moverY;
    public String udlr;
}
