// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database, which no registry serves):
// one tree of values held in memory for the process, started from FirebaseDatabase.json beside this file.
package com.google.firebase.database;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    final TreeMap<String, Object> root = new TreeMap<>();

    @SuppressWarnings("unchecked")
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            Map<?, ?> seed = new Gson().fromJson(new InputStreamReader(
                    FirebaseDatabase.class.getResourceAsStream("FirebaseDatabase.json"), StandardCharsets.UTF_8), Map.class);
            instance.root.putAll((Map<String, Object>) DataSnapshot.copy(seed));
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }
}
