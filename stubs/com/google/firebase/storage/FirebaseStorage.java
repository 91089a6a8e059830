// Stand-in for Firebase Storage (com.google.firebase:firebase-storage, which no registry serves): files are kept in a
// new folder on this machine for each process, at each reference's path.
package com.google.firebase.storage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FirebaseStorage {
    private static FirebaseStorage instance;
    private final File root;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    public static synchronized FirebaseStorage getInstance() {
        try {
            if (instance == null) instance = new FirebaseStorage(Files.createTempDirectory("firebase-storage").toFile());
            return instance;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public StorageReference getReference() {
        return new StorageReference(root);
    }
}
