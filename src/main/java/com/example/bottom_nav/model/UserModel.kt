/*
 * Holds one user's profile fields, all nullable with null defaults so toObject mapping can create
 * an empty instance first.
 */
package com.example.bottom_nav.model

data class UserModel(
    var displayName: String ? = null,
    var email: String ? = null,
    var photoUrl: String ? = null,
    var userId: String ? = null,
    var fcmToken: String ? = null,
    var bio: String ? = null,
    var isDeveloper: Boolean ? = null,
    var followers : MutableList<String>? = null,
    var followersCount : String ? = null
)
