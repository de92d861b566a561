/*
 * Holds one chat message's text, sender id, Firebase timestamp and id.
 */
package com.example.bottom_nav.model

import com.google.firebase.Timestamp

data class ChatMessageModel(
    var message:String? =null,
    var senderId:String?=null,
    var timestamp: Timestamp?=null,
    var messageId: String?=null)
