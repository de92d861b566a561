/*
 * Shows the signed-in user's chatrooms that have a last message, newest first, through a
 * RecentChatAdapter fed by a Firestore query. onCreateView builds the query and adapter and wires
 * an empty-list hint and pull-to-refresh. onStart and onStop then start and stop the adapter's
 * listening, which relies on onCreateView having set the lateinit adapter first.
 */
package com.example.bottom_nav.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.example.bottom_nav.R
import com.example.bottom_nav.adapter.RecentChatAdapter
import com.example.bottom_nav.model.ChatroomModel
import com.example.bottom_nav.util.FirebaseUtil
import com.firebase.ui.firestore.FirestoreRecyclerOptions
import com.google.firebase.firestore.Query
import dagger.hilt.android.AndroidEntryPoint

/**
 * Lists the signed-in user's chatrooms that have a message, the most recent message first.
 */
@AndroidEntryPoint
class chatFragment : Fragment() {
    private lateinit var adapter: RecentChatAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_chat, container, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        val hint = view.findViewById<TextView>(R.id.recent_chats_hint)
        val swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_recent_chats)

        // Firestore needs the first orderBy to be on the field of an inequality filter, so the
        // not-equal filter and the sort both use lastMessageTimestamp.
        val query = FirebaseUtil.allChatroomCollectionReference()
            .whereArrayContains("userIds", FirebaseUtil.getCurrentUserId().toString())
            // A room opened without a message yet waits for its first one.
            .whereNotEqualTo("lastMessageTimestamp", null)
            .orderBy("lastMessageTimestamp", Query.Direction.DESCENDING)
        val options = FirestoreRecyclerOptions.Builder<ChatroomModel>()
            .setQuery(query, ChatroomModel::class.java)
            .build()
        adapter = RecentChatAdapter(options)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter

        // The hint shows only while there is no chatroom to list.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                // Inserts and removals route here too, so the hint follows the count: adding the
                // first room hides it, removing the last shows it again.
                hint.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
            }
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = onChanged()
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = onChanged()
        })

        swipeRefreshLayout.setOnRefreshListener {
            // Refreshing rebinds the rows already held rather than running the query again, so the
            // spinner is turned off at once.
            adapter.notifyDataSetChanged()
            swipeRefreshLayout.isRefreshing = false
        }
        return view
    }

    // The list receives snapshot updates only between onStart and onStop.
    override fun onStart() {
        super.onStart()
        adapter.startListening()
    }

    override fun onStop() {
        super.onStop()
        adapter.stopListening()
    }
}
