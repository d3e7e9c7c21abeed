/*
 * Sorts the saved players into two fixed groups and feeds them to an expandable list. Players
 * whose board reports hasNoGoals go to group 0 and the rest to group 1, each group keeping the
 * input order. Group rows show a title taken from a string resource, and child rows show the move
 * and push counts. The grouping is computed once in the constructor, so a changed set of saved
 * players needs a new adapter.
 */
package com.galtelin.sokoban;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.galtelin.sokoban.engine.SavedPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Group 0 lists the saved solutions, group 1 the other saved positions.
 */
class PlayerListAdapter extends BaseExpandableListAdapter {
    /**
     * Indexed by group position, so its order must match the order in which the constructor fills
     * groups: index 0 titles the hasNoGoals group.
     */
    private static final int[] GROUP_NAMES = {R.string.position_solutions_text, R.string.position_positions_text};
    private final OpenPosition activity;
    /**
     * Always holds exactly two lists after construction, so getGroupCount returns 2 even when one
     * or both groups are empty.
     */
    private final List<List<SavedPlayer>> groups = new ArrayList<List<SavedPlayer>>();

    PlayerListAdapter(OpenPosition activity, SavedPlayer[] players) {
        this.activity = activity;
        groups.add(new ArrayList<SavedPlayer>());
        groups.add(new ArrayList<SavedPlayer>());
        for (SavedPlayer player : players) {
            // Example: players with hasNoGoals true, false, true give group 0 the first and third
            // players, and group 1 the second.
            groups.get(player.getBoard().hasNoGoals() ? 0 : 1).add(player);
        }
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions and shift whenever the lists change, so they are not reported as
        // stable.
        return false;
    }

    /**
     * Reuses the recycled view when one is given and inflates the layout otherwise; the cast
     * relies on the root of both platform layouts passed in being a TextView.
     */
    private TextView textView(View view, ViewGroup parent, int layout) {
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(layout, parent, false);
        }
        return (TextView) view;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        TextView text = textView(view, parent, android.R.layout.simple_expandable_list_item_1);
        text.setText(GROUP_NAMES[groupPosition]);
        return text;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view,
            ViewGroup parent) {
        TextView text = textView(view, parent, android.R.layout.simple_list_item_1);
        SavedPlayer player = (SavedPlayer) getChild(groupPosition, childPosition);
        // Move count and push count fill the item string's placeholders in that argument order.
        text.setText(activity.getString(R.string.position_item_text, player.getMoveCount(),
                player.getPushCount()));
        return text;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
