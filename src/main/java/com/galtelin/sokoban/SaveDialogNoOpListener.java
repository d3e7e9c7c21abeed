package com.galtelin.sokoban;

import android.content.DialogInterface;

/**
 * No-op listener
 */
class SaveDialogNoOpListener implements DialogInterface.OnClickListener {
    /**
     * Parent listener
     */
    final LevelSaveDialogListener parent;

    /**
     * Creates new no-op listener with the specified parent
     * 
     * @param parentListener
     *            Parent listener
     */
    SaveDialogNoOpListener(LevelSaveDialogListener parentListener) {
        // The parent is only held. onClick does nothing, so the dialog simply closes.
        parent = parentListener;
    }

    /**
     * No-op method
     */
    public void onClick(DialogInterface dialog, int button) {
    }
}
