package com.example.bottom_nav.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.example.bottom_nav.R
import com.example.bottom_nav.model.UserModel
import com.example.bottom_nav.util.DialogUtil
import com.example.bottom_nav.util.FirebaseUtil

/**
 * Shows the list given at construction. Tapping a row opens that user's profile dialog, and the
 * signed-in user's row is marked.
 */
class UserAdapter(private val userList: List<UserModel>) :
    RecyclerView.Adapter<UserAdapter.UserViewHolder>() {

    // ViewHolder class to hold the views for each user item
    class UserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val usernameText: TextView = itemView.findViewById(R.id.user_name_text)
        val emailText: TextView = itemView.findViewById(R.id.email_text)
        val profilePic: ImageView = itemView.findViewById(R.id.profile_pic_image_view)
    }


    // Create new views
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        // Inflate the layout for a single user item
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_search_user, parent, false)
        return UserViewHolder(view)
    }

    // Bind data to the views
    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        val context = holder.itemView.context
        // Positions map directly onto the list given at construction.
        val model = userList[position]

        holder.usernameText.text = model.displayName // Set the user's display name
        holder.emailText.text = model.bio // Set the user's bio

        // Load the user's profile picture using Glide
        Glide.with(holder.itemView.context).load(model.photoUrl)
            .transition(DrawableTransitionOptions.withCrossFade()).into(holder.profilePic)

        // Mark the current user's own entry
        if (model.userId == FirebaseUtil.getCurrentUserId()) {
            // Overwrites the name set above. Every bind resets the name first, so the suffix never
            // carries over to a reused row.
            holder.usernameText.text = model.displayName + context.getString(R.string.you)
        }


        // The listener captures this bind's model, so rebinding the row replaces it with the new
        // user's.
        holder.itemView.setOnClickListener {

            DialogUtil.showDialogProfile(context, model) // Show the dialog with user's profile details

        }
    }

    // Get the total count of users in the list
    override fun getItemCount(): Int {
        return userList.size
    }

}
