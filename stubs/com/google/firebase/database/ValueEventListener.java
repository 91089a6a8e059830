// Stand-in for Firebase Realtime Database's ValueEventListener: what a read calls back with.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
