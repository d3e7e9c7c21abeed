/*
 * Rebuilds a Field from a Parcel: two sizes go to the constructor, then the stored cells fill the
 * new field's cell array.
 */
package com.galtelin.sokoban.engine;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A helper to create a Field from a Parcel
 *
 */
class FieldCreator implements Parcelable.Creator {
    public Field readField(Parcel source) {
        int xSize = source.readInt();
        int ySize = source.readInt();
        Field field = new Field(xSize, ySize);
        // readIntArray fills the existing array, so the stored array must match the length of
        // field.cells.
        source.readIntArray(field.cells);
        return field;
    }

    public Field[] newFieldArray(int size) {
        return new Field[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return readField(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newFieldArray(size);
    }

}
