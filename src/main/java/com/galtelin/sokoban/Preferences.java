/*
 * Settings screen that inflates the preference hierarchy from the XML resource once the base
 * activity has been created.
 */
package com.galtelin.sokoban;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen of res/xml/preferences.xml.
 */
public class Preferences extends PreferenceActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
