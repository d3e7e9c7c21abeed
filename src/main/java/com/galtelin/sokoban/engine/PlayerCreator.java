/*
 * Rebuilds a Player from a Parcel: its done moves, then its undone moves, each decoded through
 * Move.CREATOR, then its board.
 */
package com.galtelin.sokoban.engine;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Helper class to create a Player from a parcel source
 *
 */
class PlayerCreator implements Parcelable.Creator {

    public Player readPlayer(Parcel source) {
        Player player = new Player();
        // The lists are filled in place, so doneMoves and undoneMoves must already exist, and the
        // read order must match how they were stored.
        source.readTypedList(player.doneMoves, Move.CREATOR);
        source.readTypedList(player.undoneMoves, Move.CREATOR);
        player.board = (Field) source.readParcelable(Player.class.getClassLoader());
        return player;
    }

    public Player[] newPlayerArray(int size) {
        return new Player[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return readPlayer(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newPlayerArray(size);
    }
}
