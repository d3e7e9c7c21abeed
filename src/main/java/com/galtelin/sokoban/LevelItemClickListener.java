/*
 * Opens the Play activity for a tapped list row, passing the level-set extras copied from
 * ChooseLevel's intent plus the row position.
 */
package com.galtelin.sokoban;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class LevelItemClickListener implements AdapterView.OnItemClickListener {
    final ChooseLevel chooseLevel;

    LevelItemClickListener(ChooseLevel chooseLevel) {
        this.chooseLevel = chooseLevel;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent(this.chooseLevel, Play.class);
        SokoApplication.copyLevelSetExtras(this.chooseLevel.getIntent(), intent);
        // The zero-based list position is used directly as the level number, so row order must
        // match the collection's order.
        intent.putExtra("level_nr", position);
        this.chooseLevel.startActivity(intent);
    }
}
