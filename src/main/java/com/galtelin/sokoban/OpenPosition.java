/*
 * Activity that lists the saved positions of one level in an expandable list and returns a chosen
 * position to its caller as a "player" extra. The level set comes from SokoApplication for the
 * launching intent, and the level index comes from the "level_nr" extra. Child rows offer open,
 * copy, share and delete through a context menu. The options menu can paste a move string from the
 * clipboard or send the level to an external solver; a solver result is replayed on a cloned field
 * and may be saved. Each move string is validated by replaying it with a Player on a clone of the
 * level's field, so the level's own field is never modified.
 */
package com.galtelin.sokoban;

import android.app.AlertDialog;
import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.galtelin.sokoban.engine.Field;
import com.galtelin.sokoban.engine.Level;
import com.galtelin.sokoban.engine.LevelCollection;
import com.galtelin.sokoban.engine.Player;
import com.galtelin.sokoban.engine.SavedPlayer;
import com.galtelin.sokoban.engine.TileCodec;

import java.security.NoSuchAlgorithmException;
import java.util.List;

public class OpenPosition extends ExpandableListActivity {
    /**
     * Read from the intent in onCreate before loadPositions uses it.
     */
    int levelNumber;
    ExpandableListAdapter adapter;

    /**
     * Rebuilds the adapter from SavedPlayer.loadSavedPlayers for the level's field; checked
     * exceptions are rethrown unchecked, so a failure here ends the activity with a crash instead
     * of showing a partial list.
     */
    final void loadPositions() {
        LevelCollection levelSet = ((SokoApplication) getApplication()).getLevelSet(getIntent());
        Level level = (Level) levelSet.get(levelNumber);
        Field field = level.getField();
        SavedPlayer[] players;
        try {
            players = SavedPlayer.loadSavedPlayers(field, this);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        adapter = new PlayerListAdapter(this, players);
        setListAdapter(adapter);
        registerForContextMenu(getExpandableListView());
        // Both of the first two groups are expanded, which requires the adapter to report at least
        // two groups.
        getExpandableListView().expandGroup(0);
        getExpandableListView().expandGroup(1);
    }

    /**
     * Uses the text-only android.text ClipboardManager, consistent with readClipboardText.
     */
    private void copyToClipboard(String value) {
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        cm.setText(value);
    }

    /**
     * Returns true when at least one activity accepts the bare action with the default category;
     * onPrepareOptionsMenu uses it to enable the solver item.
     */
    public static boolean canResolveIntent(Context context, String action) {
        List<ResolveInfo> matches = context.getPackageManager().queryIntentActivities(
                new Intent(action),
                PackageManager.MATCH_DEFAULT_ONLY
        );
        return matches.size() > 0;
    }

    /**
     * Returns null when the clipboard holds no text, so callers treat null as "nothing to paste".
     */
    private String readClipboardText() {
        String s = null;
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (cm.hasText()) {
            CharSequence cs = cm.getText();
            if (cs != null)
                s = cs.toString();
        }
        return s;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the startActivityForResult call in the solver branch of
        // onOptionsItemSelected.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String solution = data.getStringExtra("SOLUTION");
            if (solution != null) {
                Field originalField = ((Level) ((SokoApplication) getApplication()).getLevelSet(getIntent()).get(levelNumber)).getField();
                Player player = new Player();
                try {
                    // The solution is replayed on a clone so the level's shared field stays at its
                    // starting state.
                    player.setBoard((Field) originalField.clone());
                } catch (CloneNotSupportedException e) {
                    throw new RuntimeException(e);
                }
                boolean validMoves = player.isValidMoves(solution);
                // The save prompt appears only if every move is valid and the resulting board
                // reports hasNoGoals; any other result is dropped silently.
                if (validMoves && player.getBoard().hasNoGoals()) {
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.save_solver_solution_text)
                            .setPositiveButton(R.string.yes_text, new SaveSolutionListener(this, player))
                            .setNegativeButton(R.string.no_text, new CancelSaveListener(this))
                            .show();
                }
            }
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView exListView, View view, int i, int i1, long l) {
        // Returns the tapped SavedPlayer to the caller and closes, just like the context menu's
        // open item.
        SavedPlayer player = (SavedPlayer) adapter.getChild(i, i1);
        Intent intent = new Intent();
        intent.putExtra("player", player);
        setResult(RESULT_OK, intent);
        finish();
        return true;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean retValue = false;
        ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
        // Group rows get no menu in onCreateContextMenu, so this branch covers child rows only;
        // anything else returns false and falls through.
        if (ExpandableListView.getPackedPositionType(info.packedPosition)
                == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
            int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);
            SavedPlayer player = (SavedPlayer) adapter.getChild(groupPos, childPos);
            switch (item.getItemId()) {
                case R.id.open_position_button:
                    Intent intent = new Intent();
                    intent.putExtra("player", player);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case R.id.copy_position_button:
                    copyToClipboard(player.getNotation(false));
                    break;
                case R.id.share_position_button:
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    LevelCollection collection = ((SokoApplication) getApplication()).getLevelSet(getIntent());
                    Level level = (Level) collection.get(levelNumber);
                    String author = level.getAuthor();
                    // An empty or missing level author falls back to the collection author, so the
                    // subject line always has an author string to fill in.
                    if (author == null || author.length() == 0)
                        author = collection.getAuthor();
                    String title;
                    // The subject wording depends on whether the saved board still has goals left.
                    if (!player.getBoard().hasNoGoals())
                        title = getString(R.string.position_share_position_subject_text, collection.getTitle(), level.getTitle(), author);
                    else
                        title = getString(R.string.position_share_solution_subject_text, collection.getTitle(), level.getTitle(), author);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, player.getNotation(false));
                    startActivity(Intent.createChooser(sendIntent, null));
                    break;
                case R.id.delete_position_button:
                    // Nothing is deleted here; removal is left to DeletePositionListener when the
                    // user confirms.
                    new AlertDialog.Builder(this)
                                    .setMessage(getString(R.string.position_delete_confirm_text))
                                    .setPositiveButton(
                                            getString(R.string.yes_text),
                                            new DeletePositionListener(this, player)
                                    )
                                    .setNegativeButton(
                                            getString(R.string.no_text),
                                            new CancelDeleteListener(this)
                                    )
                                    .show();
                    break;
            }
            retValue = true;
        }
        return retValue;
    }



    @Override
    public void onCreate(Bundle icicle) {
        // The SDK string is parsed as an integer, and the theme is set before super.onCreate so
        // that it takes effect before any views are created.
        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB)
            setTheme(android.R.style.Theme_Light);
        super.onCreate(icicle);
        // getExtras() must not be null, so the launching intent has to carry extras; a missing
        // "level_nr" key reads as level 0.
        levelNumber = getIntent().getExtras().getInt("level_nr");
        loadPositions();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
        // Inflating only for child positions leaves group headers without a context menu.
        if (ExpandableListView.getPackedPositionType(info.packedPosition)
                    == ExpandableListView.PACKED_POSITION_TYPE_CHILD)
            getMenuInflater().inflate(R.menu.position_context_menu, menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.position_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.paste_position_button:
                String s = readClipboardText();
                // Clipboard text that is not a valid move sequence for this level is ignored, and
                // the activity stays open.
                if (s != null) {
                    Field originalField = ((Level) ((SokoApplication) getApplication()).getLevelSet(getIntent()).get(levelNumber)).getField();
                    Player player = new Player();
                Field copy;
                try {
                    copy = (Field) originalField.clone();
                } catch (CloneNotSupportedException e) {
                    throw new RuntimeException(e);
                }
                player.setBoard(copy);
                    if (player.isValidMoves(s)) {
                        // Move flags are refreshed after replay so that the returned Player is
                        // ready for use before it is sent back.
                        player.updateMoveFlags();
                        Intent intent = new Intent();
                        intent.putExtra("player", player);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
                break;

            case R.id.start_solver_button:
                LevelCollection levelCollection = ((SokoApplication) getApplication()).getLevelSet(getIntent());
                Level level = (Level) levelCollection.get(levelNumber);
                Field field = level.getField();
                StringBuilder text = new StringBuilder();

                // The level is serialised row by row through TileCodec.encodeTile with a newline
                // after each row; a field 3 wide and 2 high yields two lines of three characters
                // each.
                for (int y = 0; y < field.getHeight(); y++) {
                    for (int x = 0; x < field.getWidth(); x++)
                        text.append(TileCodec.encodeTile(field.valueAt(x, y)));
                    text.append('\n');
                }

                // This action string must match the one checked in onPrepareOptionsMenu, and
                // request code 1 routes the reply to onActivityResult.
                Intent content = new Intent("com.galtelin.sokobansolver.SOLVE");
                content.putExtra("LEVEL", text.toString());
                startActivityForResult(content, 1);
                break;
            default:
                // Unhandled items go to the superclass, whose result is returned.
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // ActivityInitializer.refreshContext runs before super.onPostCreate.
        ActivityInitializer.refreshContext(this);
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // This runs each time the menu is prepared, so the clipboard is replayed against the level
        // every time, and pasting is enabled only for a valid move string.
        boolean canPaste = false;
        String positionText = readClipboardText();
        if (positionText != null) {
            LevelCollection levelCollection = ((SokoApplication) getApplication()).getLevelSet(getIntent());
            Level level = (Level) levelCollection.get(levelNumber);
            Field origBoard = level.getField();
            Player tmpPlayer = new Player();
            Field copy;
            try {
                copy = (Field) origBoard.clone();
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
            tmpPlayer.setBoard(copy);
            canPaste = tmpPlayer.isValidMoves(positionText);
        }
        menu.findItem(R.id.paste_position_button).setEnabled(canPaste);
        // The solver item is enabled only when some installed activity handles the solve action,
        // so startActivity in the solver branch does not target a missing handler.
        menu.findItem(R.id.start_solver_button).setEnabled(
                canResolveIntent(this, "com.galtelin.sokobansolver.SOLVE")
        );
        return true;
    }
}
