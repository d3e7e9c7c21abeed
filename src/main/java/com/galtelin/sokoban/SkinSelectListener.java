package com.galtelin.sokoban;

import android.content.DialogInterface;
import android.preference.Preference;

/**
 * Stores the clicked skin as the preference's value and closes the dialog.
 */
class SkinSelectListener implements DialogInterface.OnClickListener {
    private final SkinListPreference preference;

    SkinSelectListener(SkinListPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String value = preference.entryValues[which];
        // What the protected callChangeListener does: a listener may refuse the value.
        Preference.OnPreferenceChangeListener listener = preference.getOnPreferenceChangeListener();
        if (listener == null || listener.onPreferenceChange(preference, value)) {
            preference.setValue(value);
        }
        dialog.dismiss();
    }
}
