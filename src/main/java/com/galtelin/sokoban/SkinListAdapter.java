/*
 * Backs the skin preference's dialog. Each row draws one shared sample board in that row's skin
 * through SimpleFieldView and shows the skin id. The id is checked when it equals the preference's
 * current value. The sample board is decoded once in the constructor and reused by every row.
 */
package com.galtelin.sokoban;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.galtelin.sokoban.engine.Field;
import com.galtelin.sokoban.engine.TileCodec;

/**
 * One row per entry value of the preference: a preview of the skin beside its name.
 */
class SkinListAdapter extends BaseAdapter {
    /**
     * All rows must have the same length, because the field width is taken from the first row
     * alone.
     */
    private static final String[] SAMPLE = {"#####", "#@$.#", "#####"};
    private final SkinListPreference preference;
    private final Context context;
    /**
     * Width 5 and height 3, both taken from SAMPLE before the constructor body decodes its cells.
     */
    private final Field sample = new Field(SAMPLE[0].length(), SAMPLE.length);

    SkinListAdapter(SkinListPreference preference, Context context) {
        this.preference = preference;
        this.context = context;
        for (int y = 0; y < SAMPLE.length; y++)
            for (int x = 0; x < SAMPLE[y].length(); x++)
                sample.setCell(x, y, TileCodec.decodeTile(SAMPLE[y].charAt(x)));
    }

    @Override
    public int getCount() {
        return preference.entryValues.length;
    }

    @Override
    public Object getItem(int position) {
        return preference.entryValues[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.skin_item, parent, false);
        }
        String skinId = preference.entryValues[position];
        SimpleFieldView preview = (SimpleFieldView) view.findViewById(R.id.skin_preview);
        preview.setSkinId(skinId);
        preview.setField(sample);
        // Forces a redraw, since a recycled row may still show the previous skin.
        preview.invalidate();
        CheckedTextView name = (CheckedTextView) view.findViewById(R.id.skin_name);
        name.setText(skinId);
        // Set on every call because rows are recycled; only the row matching the stored value ends
        // up checked.
        name.setChecked(skinId.equals(preference.getValue()));
        return view;
    }
}
