/*
 * Stand-in for a Firebase Realtime Database snapshot: the value of a node when it was read.
 */
package com.google.firebase.database;

public final class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
