package com.galtelin.sokoban;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.File;
import java.io.IOException;

/**
 * Class for handling confirmation dialog while saving levels
 */
class LevelSaveDialogListener implements DialogInterface.OnClickListener {
    /**
     * {@link Browser} instance that owns this listener
     */
    final Browser browser;

    /**
     * Creates new listener for the specified {@link Browser} instance
     * 
     * @param browserInstance
     *            {@link Browser} instance that owns the new listener
     */
    LevelSaveDialogListener(Browser browserInstance) {
        browser = browserInstance;
    }

    /**
     * Invoked when one of the buttons from the confirmation dialog is clicked
     */
    public void onClick(DialogInterface dialog, int button) {
        // pendingUrl is used here as a local file path, which is moved or deleted.
        File src = new File(browser.pendingUrl);
        File dest;

        switch (button) {
        case DialogInterface.BUTTON_POSITIVE:
            File sdCard = StorageUtils.getExternalFilesDir(browser,
                    null);
            // With no storage directory, nothing is moved, no message is shown, and the file stays
            // where it is.
            if (sdCard != null) {
                File levelsDir = new File(sdCard, "levels/");

                if (levelsDir.exists() == false)
                    levelsDir.mkdirs();

                dest = new File(levelsDir, browser.fileName);

                // Because || short-circuits, a fileName that resolves outside levels/ is never
                // renamed. It gets the same failure dialog as a failed rename.
                if (isInside(levelsDir, dest) == false || src.renameTo(dest) == false)
                    new AlertDialog.Builder(browser)
                            .setMessage(
                                    browser.getString(R.string.browser_save_levels_failed_text))
                            .setPositiveButton(browser.getString(R.string.ok_text),
                                    new SaveDialogNoOpListener(this)).show();
            }
            break;

        case DialogInterface.BUTTON_NEGATIVE:
            src.delete();
            break;

        }

        // Cleared whichever button was pressed, so the same file is not handled twice.
        browser.pendingUrl = null;
    }

    private static boolean isInside(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            // The trailing separator stops a sibling such as "levels2" from matching the prefix
            // "levels". Canonical paths resolve ".." and symlinks before the compare.
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
