/*
 * Rebuilds a Move from a Parcel: an index followed by a six-element boolean array holding its
 * state flags.
 */
package com.galtelin.sokoban.engine;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Helper class to create a move from parcel source
 * 
 *
 */
class MoveCreator implements Parcelable.Creator {
    public Move readMove(Parcel source) {
        Move move = new Move();
        move.index = source.readInt();
        // Flag order is fixed: player moved, box pushed, on target, left target, undone, pending;
        // for example, flags[1] true marks a push, and the stored array must hold exactly six
        // values.
        boolean[] flags = new boolean[6];
        source.readBooleanArray(flags);
        move.playerMoved = flags[0];
        move.boxPushed = flags[1];
        move.onTarget = flags[2];
        move.leftTarget = flags[3];
        move.undone = flags[4];
        move.pending = flags[5];
        return move;
    }

    public Move[] newMoveArray(int size) {
        return new Move[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return readMove(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newMoveArray(size);
    }
}
