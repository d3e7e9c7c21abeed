/*
 * A dialog click listener bound to an OpenPosition activity; it reads neither the dialog nor the
 * button index.
 */
package com.galtelin.sokoban;

import android.content.DialogInterface;

/**
 * Does nothing; the dialog closes by itself.
 */
class CancelDeleteListener implements DialogInterface.OnClickListener {
    final OpenPosition activity;

    CancelDeleteListener(OpenPosition activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
