/*
 * Shows a chatroom's messages from a Firestore query as chat bubbles: messages whose senderId
 * matches the current user go on the right with the sender timestamp, and all others go on the
 * left. A long press highlights the row and opens an options dialog with a copy chip and, only on
 * the user's own messages, a delete chip. Delete removes the message document from the messages of
 * the chatroom given at construction. The adapter makes no notify call for a delete itself; the
 * row changes only through the adapter's query updates.
 */
package com.example.bottom_nav.adapter

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.example.bottom_nav.R
import com.example.bottom_nav.model.ChatMessageModel
import com.example.bottom_nav.util.FirebaseUtil
import com.firebase.ui.firestore.FirestoreRecyclerAdapter
import com.firebase.ui.firestore.FirestoreRecyclerOptions
import com.google.android.material.chip.Chip

/**
 * chatroomId is read only by deleteMessage, to pick the collection that the message document is
 * deleted from.
 */
class FirestoreChatAdapter(options: FirestoreRecyclerOptions<ChatMessageModel>, private var chatroomId: String): FirestoreRecyclerAdapter<ChatMessageModel, FirestoreChatAdapter.ChatViewHolder>(options) {
    /**
     * Every row holds both the left and the right bubble; setupMessages shows one of them and
     * hides the other.
     */
    class ChatViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val leftChatLayout: LinearLayout = itemView.findViewById(R.id.left_chat_layout)
        val rightChatLayout: LinearLayout = itemView.findViewById(R.id.right_chat_layout)
        val leftChatTextview: TextView = itemView.findViewById(R.id.left_chat_textview)
        val rightChatTextview: TextView = itemView.findViewById(R.id.right_chat_textview)
        val senderTimestampText: TextView = itemView.findViewById(R.id.timestamp_sender)
        val receiverTimestampText: TextView = itemView.findViewById(R.id.timestamp_receiver)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.row_chat_message, parent, false)
        return ChatViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ChatViewHolder, position: Int, model: ChatMessageModel) {
        setupMessages(holder, model)
        // This call does not show the dialog; it only installs the long-press listener that builds
        // and shows it.
        showMessageOptionsDialog(holder, model)
    }

    private fun showMessageOptionsDialog(holder: ChatViewHolder, model: ChatMessageModel) {

        holder.itemView.setOnLongClickListener {
            // Saves the original background before highlighting, so every way of closing the
            // dialog can put the same background back.
            val background = holder.itemView.background
            holder.itemView.setBackgroundColor(holder.itemView.context.getColor(R.color.color_select))
            val dialogView = LayoutInflater.from(holder.itemView.context)
                .inflate(R.layout.dialog_message_options, null)
            val dialogBuilder = AlertDialog.Builder(holder.itemView.context, R.style.MyDialogTheme)
                .setView(dialogView)
            val deleteChip = dialogView.findViewById<Chip>(R.id.delete_message_chip)
            val copyChip = dialogView.findViewById<Chip>(R.id.copy_message_chip)
            // Only the sender may delete a message
            if (model.senderId != FirebaseUtil.getCurrentUserId().toString()) {
                deleteChip.visibility = View.GONE
            }
            val dialog = dialogBuilder.create()
            deleteChip.setOnClickListener {
                deleteMessage(model)
                dialog.dismiss()
                holder.itemView.background = background
            }
            copyChip.setOnClickListener {
                copyMessage(holder, model)
                dialog.dismiss()
                holder.itemView.background = background
            }
            // Handles closing by back press or an outside tap. It also runs after the chips' own
            // dismiss() calls, which restores the same background a second time.
            dialog.setOnDismissListener {
                holder.itemView.background = background
            }
            dialog.show()
            // Returning true consumes the long press, so no ordinary click is delivered
            // afterwards.
            true
        }
    }


    private fun setupMessages(
        holder: ChatViewHolder,
        model: ChatMessageModel
    ) {
        // Each branch sets the visibility of both layouts, because holders are reused between own
        // and others' messages; setting only one would leave a stale bubble showing.
        if (model.senderId == FirebaseUtil.getCurrentUserId().toString()) {

            holder.leftChatLayout.visibility = View.GONE
            holder.rightChatLayout.visibility = View.VISIBLE
            holder.rightChatTextview.text = model.message
            // Throws if the message timestamp is null.
            holder.senderTimestampText.text = FirebaseUtil.timastampToString(model.timestamp!!)

        } else {

            holder.rightChatLayout.visibility = View.GONE
            holder.leftChatLayout.visibility = View.VISIBLE
            holder.leftChatTextview.text = model.message
            holder.receiverTimestampText.text = FirebaseUtil.timastampToString(model.timestamp!!)

        }
    }

    private fun copyMessage(
        holder: ChatViewHolder,
        model: ChatMessageModel
    ) {
        val clipboard = holder.itemView.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("message", model.message)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(holder.itemView.context, "Message copied to clipboard", Toast.LENGTH_SHORT).show()
    }

    private fun deleteMessage(model: ChatMessageModel) {
        // Throws if messageId is null. The delete is started without a completion listener, so a
        // failed delete leaves the message in place without any notice.
        FirebaseUtil.getChatroomMessageReference(chatroomId).document(model.messageId!!).delete()

    }

}
