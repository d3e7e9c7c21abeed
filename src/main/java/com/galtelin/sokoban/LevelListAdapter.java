package com.galtelin.sokoban;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galtelin.sokoban.engine.Level;
import com.galtelin.sokoban.engine.LevelCollection;

/**
 * Builds one row per level of a LevelCollection, showing a miniature field, title, author and
 * solved text.
 */
class LevelListAdapter extends ArrayAdapter {
    final ChooseLevel level;

    public LevelListAdapter(ChooseLevel chooseLevel, Context context, int resource, LevelCollection levelCollection) {
        super(context, resource, levelCollection);
        this.level = chooseLevel;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Recycled rows are reused as they are, so every field is set on each call, including
        // empty text. This clears values left over from the previous level.
        if (view == null) {
            view = ((LayoutInflater) this.level.getSystemService("layout_inflater")).inflate(R.layout.chooselevel_item, null);
        }
        Level level = (Level) getItem(position);
        if (level != null) {
            MiniatureFieldView miniatureFieldView = (MiniatureFieldView) view.findViewById(R.id.icon);
            TextView textView = (TextView) view.findViewById(R.id.toptext);
            TextView textView2 = (TextView) view.findViewById(R.id.bottomtext);
            TextView textView3 = (TextView) view.findViewById(R.id.solvedtext);
            // Each child view is optional. A layout that lacks one simply skips that part.
            if (miniatureFieldView != null) {
                miniatureFieldView.setField(level.getField());
            }
            if (textView != null) {
                String title = level.getTitle();
                // A null title or author gives empty text instead of the formatted string.
                if (title != null) {
                    textView.setText(String.format(this.level.getString(R.string.level_name_text), new Object[]{title}));
                } else {
                    textView.setText("");
                }
            }
            if (textView2 != null) {
                String author = level.getAuthor();
                if (author != null) {
                    textView2.setText(String.format(this.level.getString(R.string.author_name_text), new Object[]{author}));
                } else {
                    textView2.setText("");
                }
            }
            // SolvedChecker may mark levels completed later. SolvedHandler updates visible rows,
            // and this method covers rows bound afterwards.
            if (textView3 != null) {
                if (level.isCompleted()) {
                    textView3.setText(this.level.getString(R.string.solved_text));
                } else {
                    textView3.setText("");
                }
            }
        }
        return view;
    }
}
