/*
 * Counts from importCsv: hash-verified lines processed, and new rows inserted.
 */
package com.galtelin.sokoban.positions;

public class RestoreStats
{
  public int processed = 0;
  public int inserted = 0;
}
