/*
 * ArrayAdapter over a LevelCollection that fills each chooselevel_item row with a miniature of the
 * level's field, the formatted title and author, and a solved marker. A row is inflated only when
 * no view is handed in; otherwise the given view is reused. Every text view is set on each call,
 * to an empty string when data is absent, so a reused row drops the previous level's text.
 */
package com.galtelin.sokoban;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galtelin.sokoban.engine.Level;
import com.galtelin.sokoban.engine.LevelCollection;

class LevelListAdapter extends ArrayAdapter {
    final ChooseLevel chooseLevel;

    /**
     * ChooseLevel supplies the inflater service and string resources, while context, resource and
     * the collection go to ArrayAdapter as its backing data.
     */
    public LevelListAdapter(ChooseLevel chooseLevel, Context context, int resource, LevelCollection levelCollection) {
        super(context, resource, levelCollection);
        this.chooseLevel = chooseLevel;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Inflated without a parent, so the row's root layout parameters are not taken from
            // the ListView.
            view = ((LayoutInflater) this.chooseLevel.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.chooselevel_item, null);
        }
        // When the item is null, the row is returned untouched.
        Level level = (Level) getItem(position);
        if (level != null) {
            MiniatureFieldView miniatureFieldView = (MiniatureFieldView) view.findViewById(R.id.icon);
            TextView titleView = (TextView) view.findViewById(R.id.toptext);
            TextView authorView = (TextView) view.findViewById(R.id.bottomtext);
            TextView solvedView = (TextView) view.findViewById(R.id.solvedtext);
            // Each child view is looked up and checked separately, so a layout lacking one of them
            // still fills the rest.
            if (miniatureFieldView != null) {
                miniatureFieldView.setField(level.getField());
            }
            if (titleView != null) {
                String title = level.getTitle();
                if (title != null) {
                    // The title is the single argument to the level_name_text format string;
                    // author_name_text is used the same way below.
                    titleView.setText(String.format(this.chooseLevel.getString(R.string.level_name_text), title));
                } else {
                    titleView.setText("");
                }
            }
            if (authorView != null) {
                String author = level.getAuthor();
                if (author != null) {
                    authorView.setText(String.format(this.chooseLevel.getString(R.string.author_name_text), author));
                } else {
                    authorView.setText("");
                }
            }
            if (solvedView != null) {
                // This marker reads the completed flag at bind time; SolvedHandler writes the same
                // solvedtext view for rows already on screen.
                if (level.isCompleted()) {
                    solvedView.setText(this.chooseLevel.getString(R.string.solved_text));
                } else {
                    solvedView.setText("");
                }
            }
        }
        return view;
    }
}
