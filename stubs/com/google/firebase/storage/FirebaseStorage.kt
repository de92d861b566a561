// Small working replacement for Firebase Storage's client (not served; file server), in memory for
// the life of the process: each uploaded file's bytes are kept as a copy in the app's cache dir,
// handed out as a file:// download URL. Tests start from empty with
// FirebaseStorage.getInstance().files.clear().
package com.google.firebase.storage

import java.io.File

class FirebaseStorage private constructor() {
    /** The stored copy of every uploaded path ("post_photos/uid/postId"). */
    internal val files = HashMap<String, File>()

    val reference: StorageReference get() = StorageReference(this, "")

    companion object {
        private val instance = FirebaseStorage()

        @JvmStatic
        fun getInstance() = instance
    }
}
