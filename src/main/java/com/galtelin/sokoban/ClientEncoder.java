/*
 * Serializes an EventRecord to the JSON text that ApiClient.send posts.
 */
package com.galtelin.sokoban;

public final class ClientEncoder {
    public static String encode(EventRecord client) {
        return client.toJson().toString();
    }
}
