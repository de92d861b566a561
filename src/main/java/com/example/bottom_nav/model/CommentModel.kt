/*
 * Holds one comment tied to a post by postId, with its commentator, text, time and likes.
 */
package com.example.bottom_nav.model

import com.google.firebase.Timestamp

data class CommentModel(
    var commentId:String?=null,
    var postId:String?=null,
    var commentatorId:String?=null,
    var timestamp: Timestamp?=null,
    var commentBody:String?=null,
    var likedBy: MutableList<String>?=null,
    var likeCount:String?="0")
