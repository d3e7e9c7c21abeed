package com.galtelin.sokoban.engine;

import android.os.Parcel;
import android.os.Parcelable;

public class Move implements Parcelable, Cloneable {
    public static final Creator CREATOR = new MoveCreator();
    public int index;
    public boolean playerMoved;
    public boolean onTarget;
    public boolean leftTarget;
    public boolean undone;
    boolean boxPushed;
    boolean pending;


    public boolean isBoxPushed() {
        return boxPushed;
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
        // The reader must unpack the flags at these array positions. boxPushed comes first, which
        // differs from the field declaration order.
        dest.writeInt(index);
        dest.writeBooleanArray(new boolean[]{boxPushed, playerMoved, onTarget, leftTarget, undone, pending});
    }
}
