/*
 * Builds and shows a profile dialog for any UserModel, with buttons that open a chat or the full
 * profile, plus a developer-only control. The dialog is shown at once. Meanwhile the current
 * user's record is fetched asynchronously, and if it marks that user as a developer, the developer
 * menu is revealed on the dialog that is already visible.
 */
package com.example.bottom_nav.util

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.example.bottom_nav.ChatActivity
import com.example.bottom_nav.ProfileActivity
import com.example.bottom_nav.R
import com.example.bottom_nav.model.UserModel
import com.google.android.material.chip.Chip

class DialogUtil {
    companion object {
        fun showDialogProfile(context: Context, model: UserModel){
            val inflater = LayoutInflater.from(context)
            // Inflating with a null parent works here because the AlertDialog supplies the
            // container through setView.
            val dialogView = inflater.inflate(R.layout.dialog_profile, null)

            val builder = AlertDialog.Builder(context, R.style.MyDialogTheme)
                .setView(dialogView)
            val username = dialogView.findViewById<TextView>(R.id.username)
            val bio = dialogView.findViewById<TextView>(R.id.bio)
            val profilePic = dialogView.findViewById<ImageView>(R.id.profile_pic_image_view)
            val sendMessageBtn = dialogView.findViewById<Chip>(R.id.send_message_chip)
            val seeFullProfileBtn = dialogView.findViewById<Chip>(R.id.see_full_profile_chip)
            val developer_drop_menu = dialogView.findViewById<LinearLayout>(R.id.developer_drop_menu)
            val deleteAccountBtn = dialogView.findViewById<Chip>(R.id.delete_account_chip)

            username.apply {
                // Appends the you suffix when the dialog shows the signed-in user's own profile.
                if (model.userId == FirebaseUtil.getCurrentUserId()){
                    text = model.displayName + context.getString(R.string.you)

                }else{
                    text = model.displayName
                }
            }
            bio.apply {
                text = model.bio
            }

            Glide.with(context).load(model.photoUrl).into(profilePic)

            //if the current user is a developer, show the developer drop down menu
            FirebaseUtil.getCurrentUserDetails().get().addOnCompleteListener {
                if (it.isSuccessful){
                    val currentUserModel = it.result.toObject(UserModel::class.java)!!

                    if (currentUserModel.isDeveloper == true){
                       developer_drop_menu.visibility = View.VISIBLE

                        // Two taps are needed: the menu reveals the delete chip, and only the chip
                        // starts deletion.
                        developer_drop_menu.setOnClickListener {
                            deleteAccountBtn.visibility = View.VISIBLE

                            deleteAccountBtn.setOnClickListener {
                                // Reads every post and deletes those whose authorId equals the
                                // shown user's id, filtering on the device. Only post documents
                                // are removed here, and each delete runs without the result being
                                // awaited or checked.
                                FirebaseUtil.allPostCollectionReference().get().addOnCompleteListener { task ->
                                    if (task.isSuccessful){
                                        for (doc in task.result.documents){
                                            val authorId = doc.get("authorId")

                                            if (authorId !=null && authorId == model.userId){
                                                //delete post
                                                doc.reference.delete()
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            sendMessageBtn.setOnClickListener {
                val intent = Intent(context, ChatActivity::class.java)
                // Only the fields copied by passUserModelAsIntent reach ChatActivity.
                AndroidUtil.passUserModelAsIntent(intent, model)
                // Assigning NEW_TASK lets startActivity work when context is not an Activity;
                // assignment also replaces any flags already on the intent.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }

            seeFullProfileBtn.setOnClickListener {
                val intent = Intent(context, ProfileActivity::class.java)
                AndroidUtil.passUserModelAsIntent(intent, model)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }

            val dialog = builder.create()
            dialog.show()
        }
    }
}
