// Small working replacement for Firebase Storage's client (not served): putFile() gives a plain
// Task<UploadTask.TaskSnapshot>; the snapshot carries nothing the app reads.
package com.google.firebase.storage

class UploadTask private constructor() {
    class TaskSnapshot internal constructor()
}
