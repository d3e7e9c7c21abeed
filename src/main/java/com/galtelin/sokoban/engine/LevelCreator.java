/*
 * Rebuilds a Level from a Parcel by reading its title, author, comment and field in that fixed
 * order.
 */
package com.galtelin.sokoban.engine;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Helper class to create a level from parcel source
 *
 */
class LevelCreator implements Parcelable.Creator {

    public Level readLevel(Parcel source) {
        Level level = new Level();
        level.title = source.readString();
        level.author = source.readString();
        level.comment = source.readString();
        // Field's class loader is passed so the nested Parcelable can be resolved; the three
        // strings must be read first to reach it.
        level.field = (Field) source.readParcelable(Field.class.getClassLoader());
        return level;
    }
    public Level[] newLevelArray(int size) {
        return new Level[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return readLevel(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newLevelArray(size);
    }
}
