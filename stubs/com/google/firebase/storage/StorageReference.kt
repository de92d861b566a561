// Small working replacement for Firebase Storage's client (not served): one path; an upload reads
// the Uri through the application's ContentResolver and keeps a copy; every Task is complete when
// returned.
package com.google.firebase.storage

import android.app.Application
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException
import java.io.File

class StorageReference internal constructor(private val storage: FirebaseStorage, private val path: String) {
    fun child(pathString: String) =
        StorageReference(storage, (path.split('/') + pathString.split('/')).filter { it.isNotEmpty() }.joinToString("/"))

    /** Each upload gets a new file (so a new URL), like the real new download token. */
    fun putFile(uri: Uri): Task<UploadTask.TaskSnapshot> = try {
        val app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application
        val bytes = app.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        val dir = File(app.cacheDir, "firebase_storage").apply { mkdirs() }
        val file = File.createTempFile(path.replace('/', '_') + "_", null, dir).apply { writeBytes(bytes) }
        synchronized(storage) { storage.files.put(path, file) }?.delete()
        Tasks.forResult(UploadTask.TaskSnapshot())
    } catch (e: Exception) {
        Tasks.forException(e)
    }

    val downloadUrl: Task<Uri> get() = stored()?.let { Tasks.forResult(Uri.fromFile(it)) } ?: notFound()

    val metadata: Task<StorageMetadata> get() = stored()?.let { Tasks.forResult(StorageMetadata()) } ?: notFound()

    fun delete(): Task<Void> =
        synchronized(storage) { storage.files.remove(path) }?.let { it.delete(); Tasks.forResult<Void>(null) } ?: notFound()

    private fun stored() = synchronized(storage) { storage.files[path] }

    private fun <T> notFound(): Task<T> = Tasks.forException(FirebaseException("Object does not exist at location: $path"))
}
