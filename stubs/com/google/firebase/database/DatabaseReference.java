// Stand-in for Firebase Realtime Database's DatabaseReference: a path into the in-memory tree of FirebaseDatabase.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Holds a path into FirebaseDatabase's shared tree; writes and reads lock that database, and reads
 * hand listeners a copy.
 */
public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String childPath) {
        return new DatabaseReference(database, path.isEmpty() ? childPath : path + "/" + childPath);
    }

    /** Stores the value at this path; null deletes it, and a node left with no children is gone. */
    @SuppressWarnings("unchecked")
    public void setValue(Object value) {
        synchronized (database) {
            if (value == null) {
                removeValue();
                return;
            }
            String[] keys = path.split("/");
            TreeMap<String, Object> node = database.root;
            for (int i = 0; i < keys.length - 1; i++) {
                Object next = node.get(keys[i]);
                if (!(next instanceof TreeMap)) {
                    next = new TreeMap<String, Object>();
                    node.put(keys[i], next);
                }
                node = (TreeMap<String, Object>) next;
            }
            // Values other than maps are stored as the object itself, unlike Firebase, which
            // converts objects to plain values, and no Task is returned.
            node.put(keys[keys.length - 1], DataSnapshot.copy(value));
        }
    }

    @SuppressWarnings("unchecked")
    public void removeValue() {
        synchronized (database) {
            String[] keys = path.split("/");
            List<TreeMap<String, Object>> nodes = new ArrayList<>();
            TreeMap<String, Object> node = database.root;
            for (int i = 0; i < keys.length - 1 && node != null; i++) {
                nodes.add(node);
                Object next = node.get(keys[i]);
                node = next instanceof TreeMap ? (TreeMap<String, Object>) next : null;
            }
            if (node == null) return;
            node.remove(keys[keys.length - 1]);
            for (int i = nodes.size() - 1; i >= 0 && node.isEmpty(); i--) {
                nodes.get(i).remove(keys[i]);
                node = nodes.get(i);
            }
        }
    }

    /** Calls the listener back on the main looper with the data as it stands now. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        DataSnapshot data = new DataSnapshot(null, database.root);
        synchronized (database) {
            if (!path.isEmpty()) data = data.child(path);
            data = new DataSnapshot(data.getKey(), DataSnapshot.copy(data.getValue()));
        }
        final DataSnapshot snapshot = data;
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }
}
