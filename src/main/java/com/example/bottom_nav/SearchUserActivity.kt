/*
 * Searches users by display-name prefix and lists the matches. The search chip reads the trimmed
 * input. An empty term only sets an error on the field; any other term runs a one-time Firestore
 * get through setupSearchRecyclerView. The results replace the contents of userList in place, and
 * since UserAdapter holds that same list, notifyDataSetChanged refreshes the screen. The chip is
 * hidden and the progress bar shown while a query runs, and both query listeners restore them.
 */
package com.example.bottom_nav

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.bottom_nav.adapter.UserAdapter
import com.example.bottom_nav.model.UserModel
import com.example.bottom_nav.util.AndroidUtil
import com.example.bottom_nav.util.FirebaseUtil
import com.google.android.material.chip.Chip
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class SearchUserActivity : AppCompatActivity() {

   private lateinit var searchUserProgressBar:ProgressBar
    private lateinit var recyclerView: RecyclerView
    private lateinit var userAdapter:UserAdapter
    /**
     * Shared by reference with userAdapter. It must be changed in place and not reassigned, or the
     * adapter would keep showing the old list.
     */
    private lateinit var userList:MutableList<UserModel>
private lateinit var searchButton:Chip
    private lateinit var backButton: ImageButton
    private lateinit var searchInput:EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_user)
        searchUserProgressBar = findViewById(R.id.search_user_progressBar)
        recyclerView = findViewById(R.id.search_user_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        userList = mutableListOf()
        userAdapter = UserAdapter(userList)
        recyclerView.adapter = userAdapter
         searchButton = findViewById(R.id.search_user_btn)
        backButton = findViewById(R.id.back_btn)


        backButton.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        searchInput = findViewById(R.id.search_username_input)
        searchInput.requestFocus()
        searchButton.setOnClickListener {
            val searchTerm = searchInput.text.toString().trim()
            if (searchTerm.isEmpty()){
                searchInput.error = getString(R.string.write_a_username)
            }else{
                setupSearchRecyclerView(searchTerm)
                // The Task listeners run later on the main thread, so these visibility changes
                // always happen before a listener restores them.
                searchButton.visibility = View.INVISIBLE
                searchUserProgressBar.visibility = View.VISIBLE
            }
        }

    }
    fun setupSearchRecyclerView(searchTerm: String) {
        // Prefix match on displayName
        val query = FirebaseUtil.allUserCollectionReference()
            .orderBy("displayName")
            .startAt(searchTerm)
            .endAt(searchTerm + '\uf8ff')

        // A successful search replaces the whole list. A failed one leaves the previous results on
        // screen.
        query.get().addOnSuccessListener { snapshot ->
            userList.clear()
            for (document in snapshot) {
                // Each document is mapped into a UserModel by field name.
                val user = document.toObject(UserModel::class.java)
                userList.add(user)
            }
            userAdapter.notifyDataSetChanged()
            searchButton.visibility = View.VISIBLE
            searchUserProgressBar.visibility = View.GONE
        }.addOnFailureListener { e ->
            searchButton.visibility = View.VISIBLE
            searchUserProgressBar.visibility = View.GONE
            // Shows the raw exception message; a null message appears as the text "null".
            AndroidUtil.toastMessage(this, "${e.message}")
        }
    }

}
