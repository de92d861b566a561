/*
 * Static helpers that build Firestore and Storage references for users, chatrooms with their
 * "chats" subcollection, and posts with their "comments" subcollection. Many are keyed by the
 * signed-in user's id from FirebaseAuth. Most helpers only build references; storeListSize is the
 * one that reads and writes, and it does so asynchronously. getChatroomId and
 * getOtheruserFromChatroom together map a pair of users to one shared chatroom and back again.
 */
package com.example.bottom_nav.util

import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference

import java.text.SimpleDateFormat
import java.util.Locale

class FirebaseUtil {

    companion object{

        fun isLoggedIn(): Boolean {
            return getCurrentUserId() != null;
        }

        fun getCurrentUserId(): String? {

            return FirebaseAuth.getInstance().currentUser?.uid;
        }

        fun getCurrentUserDetails(): DocumentReference {
            // Requires a signed-in user: with none, the !! throws instead of returning a
            // reference.
            return FirebaseFirestore.getInstance().collection("users").document(getCurrentUserId()!!);
        }

        fun allUserCollectionReference(): CollectionReference {
            return FirebaseFirestore.getInstance().collection("users");
        }

        fun getPostPhotoReference(postId: String):StorageReference{
            // Photos are grouped per uploading user, then per post, e.g. user "u1" and post "p9"
            // give post_photos/u1/p9.
            return  FirebaseStorage.getInstance().reference
                .child("post_photos/${getCurrentUserId()}/$postId");
        }

        fun getBasicProfilePicture():String{
            return "https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/profile_basic.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN";
        }

        fun getOtheruserFromChatroom(userIds: List<String>): DocumentReference {
            // Expects at least two ids and returns whichever one is not the current user. When the
            // first id is not the current user, it is the one chosen.
            return if (userIds[0] == getCurrentUserId().toString()) {
                allUserCollectionReference().document(userIds[1]);
            } else {
                allUserCollectionReference().document(userIds[0]);
            }
        }

        fun allChatroomCollectionReference(): CollectionReference {
            return FirebaseFirestore.getInstance().collection("chatrooms");
        }

        fun getChatroomReference(chatroomId: String): DocumentReference {
            return FirebaseFirestore.getInstance().collection("chatrooms").document(chatroomId);
        }

        fun getChatroomMessageReference(chatroomId: String):CollectionReference {
            return getChatroomReference(chatroomId).collection("chats");
        }

        fun allPostCollectionReference():CollectionReference{
            return FirebaseFirestore.getInstance().collection("posts");
        }

        fun allCommentsCollectionReference(postId: String):CollectionReference {
            return allPostCollectionReference().document(postId).collection("comments");
        }

        // Orders the two ids by hash so both users get the same chatroom id
        fun getChatroomId(userId1: String?, userId2: String?): String {
            // With ids "a" (hash 97) and "b" (hash 98), either argument order gives "a_b". With
            // equal hashes the else branch puts the second argument first. A null id hashes to 0
            // and is written as "null".
            return if (userId1.hashCode() < userId2.hashCode()) {
                userId1 + "_" + userId2
            } else {
                userId2 + "_" + userId1

            }
        }
        // Reads the document back and stores, as text, how many entries its list field holds, so
        // changes made by others since it was loaded count too.
        fun storeListSize(document: DocumentReference, listField: String, countField: String) {
            document.get().addOnSuccessListener {
                // Runs only after a successful read, so a failed read leaves countField unchanged.
                document.update(countField, (it.get(listField) as List<*>).size.toString())
            }
        }

        fun getPostAuthorUserDetails(authorId: String):DocumentReference {
           return FirebaseFirestore.getInstance().collection("users").document(authorId);
        }



        fun timastampToString(timestamp: Timestamp): String {

            // Keeps only the 24-hour time in the device's default locale and time zone, e.g.
            // 14:05, and drops the date.
            return SimpleDateFormat("HH:mm", Locale.getDefault()).format(timestamp.toDate());

        }
    }
    
}
