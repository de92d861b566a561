/*
 * Describes a chatroom: member ids plus the latest message's text, sender, timestamp and a seen
 * flag.
 */
package com.example.bottom_nav.model

import com.google.firebase.Timestamp

data class ChatroomModel(
    var chatroomId:String?=null,
    var userIds:List<String>?=null,
    var lastMessageTimestamp: Timestamp?=null,
    var lastMessageSenderId:String?=null,
    var lastMessage:String?=null,
    var seen:Boolean?=null)
