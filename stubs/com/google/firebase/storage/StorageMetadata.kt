// Small working replacement for Firebase Storage's client (not served): metadata is only asked for
// to learn that a file exists, so it carries nothing.
package com.google.firebase.storage

class StorageMetadata internal constructor()
