/*
 * Handler that sets the solved label on the ChooseLevel list row whose level index arrives in
 * message.arg1. It holds the activity through a weak reference so queued messages do not keep it
 * alive, and it ignores messages once the activity is gone.
 */
package com.galtelin.sokoban;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

class SolvedHandler extends Handler {
    private WeakReference levelRef;

    public SolvedHandler(ChooseLevel chooseLevel) {
        this.levelRef = new WeakReference(chooseLevel);
    }

    @Override
    public void handleMessage(Message message) {
        ChooseLevel chooseLevel = (ChooseLevel) this.levelRef.get();
        if (chooseLevel != null) {
            ListView listView = chooseLevel.getListView();
            // getChildAt counts from the first visible row: index 12 with row 10 first on screen
            // gives child 2. Rows off screen give null and are skipped, and the adapter shows
            // their solved state when they are bound again.
            View childAt = listView.getChildAt(message.arg1 - listView.getFirstVisiblePosition());
            if (childAt != null) {
                ((TextView) childAt.findViewById(R.id.solvedtext)).setText(chooseLevel.getString(R.string.solved_text));
            }
        }
    }
}
