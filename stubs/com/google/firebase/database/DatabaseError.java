/*
 * Stand-in for a Firebase Realtime Database error. The in-process tree never fails a read, so
 * nothing raises one.
 */
package com.google.firebase.database;

public final class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public RuntimeException toException() {
        return new RuntimeException(message);
    }
}
