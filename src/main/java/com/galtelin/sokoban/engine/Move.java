package com.galtelin.sokoban.engine;

import android.os.Parcel;
import android.os.Parcelable;

public class Move implements Parcelable, Cloneable {
    public static final Creator CREATOR = new MoveCreator();
    public int index;
    public boolean boxPushed;
    public boolean onTarget;
    public boolean leftTarget;
    public boolean undone;
    boolean playerMoved;
    boolean pending;


    public boolean isPlayerMoved() {
        return playerMoved;
    }


    @Override
    public Object clone() throws CloneNotSupportedException {
        // All fields are primitives, so the shallow copy is fully independent.
        return super.clone();
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The reader must unpack the flags at these array positions. playerMoved comes first, which
        // differs from the field declaration order.
        dest.writeInt(index);
        dest.writeBooleanArray(new boolean[]{playerMoved, boxPushed, onTarget, leftTarget, undone, pending});
    }
}
