package com.galtelin.sokoban.engine;

/**
 * A linked node holding three integer values.
 *  
 * 
 */
final class SearchNode {
	/**
	 * Next node of the current node.
	 */
	SearchNode next;
	/**
	 * Plain mutable values; nodes chain through next, which is null when unset.
	 */
	int distance;
	int heuristic;
	int steps;
}
