/*
 * Holds one post's author, text, photo, timestamp and liker ids; like and comment counts are
 * strings defaulting to "0".
 */
package com.example.bottom_nav.model

import com.google.firebase.Timestamp

data class PostModel(
    var postId:String?=null,
    var authorId:String?=null,
    var timestamp: Timestamp?=null,
    var postBody:String?=null,
    var postPhoto:String?=null,
    var likedBy: MutableList<String>?=null,
    var likeCount: String?="0",
    var commentCount:String?="0")
