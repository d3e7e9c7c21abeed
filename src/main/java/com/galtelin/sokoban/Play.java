/*
 * Runs one level. The player gets a clone of the level's field, or the parcelled player after a
 * restart, and FieldView draws and animates it. undo and redo step the player one move and start
 * an animation whose end runs updateTask. updateTask chains further steps across a segment, then
 * refreshes the title and saves a newly solved board once. The positions menu opens OpenPosition,
 * and a player returned from it replaces the current one.
 */
package com.galtelin.sokoban;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.galtelin.sokoban.engine.Directions;
import com.galtelin.sokoban.engine.Field;
import com.galtelin.sokoban.engine.Level;
import com.galtelin.sokoban.engine.Move;
import com.galtelin.sokoban.engine.Player;

import java.security.NoSuchAlgorithmException;

/**
 * Plays level "level_nr" of the intent's level set on a copy of its field.
 */
public class Play extends Activity {
    Player player;
    FieldView fieldView;
    private Level level;
    /**
     * True once the current solved state has been saved, so later animations do not save it again.
     */
    private boolean solutionSaved;
    /**
     * The move of the running redo or undo segment, null when none runs.
     */
    private Move segmentMove;
    private boolean undoing;

    /**
     * Run when an animation ends: a redo goes on until the move flagged undone, an undo until the
     * move flagged leftTarget; then the title is updated and a solved board is saved once.
     */
    final Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            // Cleared before chaining, so a non-null value after undo or redo means a new
            // animation has started and this run must stop; that animation's end runs updateTask
            // again.
            Move m = segmentMove;
            segmentMove = null;
            if (m != null && (undoing ? !m.leftTarget : !m.undone)) {
                if (undoing) undo(); else redo();
                if (segmentMove != null) return;
            }
            updateTitle();
            if (!solutionSaved && player.getBoard().hasNoGoals()) {
                solutionSaved = true;
                savePlayer();
                Toast.makeText(Play.this, R.string.solved_text, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play);
        fieldView = (FieldView) findViewById(R.id.field);
        level = (Level) ((SokoApplication) getApplication()).getLevelSet(getIntent())
                .get(getIntent().getExtras().getInt("level_nr"));
        if (savedInstanceState != null) {
            player = savedInstanceState.getParcelable("player");
        } else {
            player = new Player();
            try {
                // Plays on a clone, so moves never change the field that the Level object holds.
                player.setBoard((Field) level.getField().clone());
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
        }
        fieldView.setPlayer(player);
        fieldView.requestFocus();
        updateTitle();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("player", player);
    }

    public void redo() {
        Move m = player.redo();
        if (m != null) {
            undoing = false;
            segmentMove = m;
            // Hands updateTask to the animation, so the title update and the solved check wait
            // until it ends.
            fieldView.animateMove(m.index, m.boxPushed, false, updateTask);
        }
    }

    void undo() {
        fieldView.clearSelection();
        Move m = player.undo();
        if (m != null) {
            undoing = true;
            segmentMove = m;
            // Plays the move backwards by animating it in the opposite direction.
            fieldView.animateMove(Directions.opposite(m.index), m.boxPushed, true, updateTask);
        }
    }

    public void updateTitle() {
        setTitle(String.format(getString(R.string.play_title_text), level.getTitle(),
                player.getMoveCount(), player.getPushCount()));
    }

    private void savePlayer() {
        try {
            player.saveToDatabase(this);
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.play_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.undo_button:
            undo();
            return true;
        case R.id.redo_button:
            fieldView.clearSelection();
            redo();
            return true;
        case R.id.save_position_button:
            savePlayer();
            return true;
        case R.id.positions_button:
            Intent intent = new Intent(this, OpenPosition.class);
            SokoApplication.copyLevelSetExtras(getIntent(), intent);
            // Copies the level set extras and the level number, so OpenPosition lists positions of
            // this same level.
            intent.putExtra("level_nr", getIntent().getExtras().getInt("level_nr"));
            startActivityForResult(intent, 0);
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            player = data.getParcelableExtra("player");
            // Taken from the loaded board, so a position that is already solved is not saved
            // again.
            solutionSaved = player.getBoard().hasNoGoals();
            fieldView.setPlayer(player);
            // Forces a redraw of the replaced player's board.
            fieldView.invalidate();
            updateTitle();
        }
    }
}
