/*
 * Builds a padded TextView that lists the level set read from the intent: its title, then an
 * author, email and URL line for each of those that is not null, each line ending in a newline.
 * The title also becomes the activity title.
 */
package com.galtelin.sokoban;

import android.app.Activity;
import android.os.Bundle;
import android.text.util.Linkify;
import android.widget.TextView;

import com.galtelin.sokoban.engine.LevelCollection;

/**
 * Shows the title, author, email and url of the intent's level set.
 */
public class AboutLevelSet extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LevelCollection levelSet = ((SokoApplication) getApplication()).getLevelSet(getIntent());
        setTitle(levelSet.getTitle());
        StringBuilder text = new StringBuilder(levelSet.getTitle()).append('\n');
        if (levelSet.getAuthor() != null)
            text.append(getString(R.string.author_name_text, levelSet.getAuthor())).append('\n');
        if (levelSet.getEmail() != null)
            text.append(getString(R.string.about_email_text, levelSet.getEmail())).append('\n');
        if (levelSet.getUrl() != null)
            text.append(getString(R.string.about_url_text, levelSet.getUrl())).append('\n');
        TextView view = new TextView(this);
        view.setPadding(16, 16, 16, 16);
        view.setText(text);
        // Runs after setText because Linkify marks up the text the view already holds; emails and
        // web addresses become tappable.
        Linkify.addLinks(view, Linkify.EMAIL_ADDRESSES | Linkify.WEB_URLS);
        setContentView(view);
    }
}
