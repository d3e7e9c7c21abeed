package com.galtelin.sokoban;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class LevelItemClickListener implements AdapterView.OnItemClickListener {
    final ChooseLevel level;

    LevelItemClickListener(ChooseLevel chooseLevel) {
        this.level = chooseLevel;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent(this.level, Play.class);
        SokoApplication.copyLevelSetExtras(this.level.getIntent(), intent);
        intent.putExtra("level_nr", position);
        this.level.startActivity(intent);
    }
}
