/*
 * Stand-in for the Firebase Realtime Database, which the package registry does not serve. One
 * tree of values in this process stands for the server: every reference reads and writes it, so
 * two activities in one process are two devices on one database. A listener hears the current
 * value when it registers and again after each write at or under its path, on the main thread.
 * As in the real database, a path holding '.', '#', '$', '[' or ']' is refused.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private final HashMap<String, Object> root = new HashMap<>();
    private final Map<String, List<ValueEventListener>> listeners = new HashMap<>();
    private final Set<ValueEventListener> pending = new HashSet<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        if (path.matches(".*[.#$\\[\\]].*")) {
            throw new IllegalArgumentException("Invalid database path: " + path);
        }
        return new DatabaseReference(this, path);
    }

    @SuppressWarnings("unchecked")
    void write(String path, Object value) {
        String[] keys = keys(path);
        HashMap<String, Object> node = root;
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = node.get(keys[i]);
            if (!(next instanceof HashMap)) {
                next = new HashMap<String, Object>();
                node.put(keys[i], next);
            }
            node = (HashMap<String, Object>) next;
        }
        // Whole numbers are stored as Long, as the real database returns them.
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            value = ((Number) value).longValue();
        }
        if (value == null) {
            node.remove(keys[keys.length - 1]);
        } else {
            node.put(keys[keys.length - 1], value);
        }
        String written = String.join("/", keys);
        for (Map.Entry<String, List<ValueEventListener>> entry : listeners.entrySet()) {
            String listened = entry.getKey();
            if (written.equals(listened) || written.startsWith(listened + "/")) {
                for (ValueEventListener listener : entry.getValue()) {
                    deliver(listened, listener);
                }
            }
        }
    }

    void listen(String path, ValueEventListener listener) {
        String listened = String.join("/", keys(path));
        listeners.computeIfAbsent(listened, k -> new ArrayList<>()).add(listener);
        deliver(listened, listener);
    }

    void unlisten(String path, ValueEventListener listener) {
        List<ValueEventListener> list = listeners.get(String.join("/", keys(path)));
        if (list != null) {
            list.remove(listener);
        }
        pending.remove(listener);
    }

    /**
     * Posts the value at the path, as it stands when the main thread gets to it. Writes made
     * before then share one delivery.
     */
    private void deliver(String path, ValueEventListener listener) {
        if (pending.add(listener)) {
            new Handler(Looper.getMainLooper()).post(() -> {
                // A listener removed before then hears nothing.
                if (pending.remove(listener)) {
                    listener.onDataChange(new DataSnapshot(read(path)));
                }
            });
        }
    }

    private Object read(String path) {
        Object node = root;
        for (String key : keys(path)) {
            node = node instanceof HashMap ? ((HashMap<?, ?>) node).get(key) : null;
        }
        return copy(node);
    }

    /**
     * A node with children reads as a HashMap of copies of them, an empty node as null.
     */
    private static Object copy(Object node) {
        if (!(node instanceof HashMap)) {
            return node;
        }
        HashMap<String, Object> children = new HashMap<>();
        for (Map.Entry<?, ?> child : ((HashMap<?, ?>) node).entrySet()) {
            children.put((String) child.getKey(), copy(child.getValue()));
        }
        return children.isEmpty() ? null : children;
    }

    private static String[] keys(String path) {
        return path.replaceAll("^/+|/+$", "").split("/+");
    }
}
