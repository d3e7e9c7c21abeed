/*
 * Callback given current and maximum progress during CSV import or export.
 */
package com.galtelin.sokoban.positions;

public interface ProgressListener
{
  public abstract void onProgress(final int currentProgress, final int maxProgress);
}
