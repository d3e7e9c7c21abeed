/*
 * Single-method callback through which a caller is handed one result of type T.
 */
package com.galtelin.sokoban;

public interface ResultCallback<T> {
    void onResponse(T result);
}
