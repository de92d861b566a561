package com.example.bottom_nav.data

import android.util.Log
import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.example.bottom_nav.model.PostModel
import com.example.bottom_nav.util.FirebaseUtil
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.tasks.await

/**
 * Pages the posts whose authorId is FirebaseUtil.getCurrentUserId(), newest first, 10 per page.
 */
class ProfilePostsPagingSource: PagingSource<QuerySnapshot, PostModel>() {
    /**
     * currentUserId is read on each load. A keyed page was fetched under the id held during the
     * previous load, and its lookahead uses the id held now.
     */
    override suspend fun load(params: LoadParams<QuerySnapshot>): LoadResult<QuerySnapshot, PostModel> {
        return try {

            //Holds current page data
            val currentPage = params.key ?: FirebaseFirestore.getInstance()
                .collection("posts")
                .whereEqualTo("authorId", FirebaseUtil.getCurrentUserId().toString())
                .orderBy("timestamp", Query.Direction.DESCENDING)
                .limit(10)
                .get()
                .await()

            // No posts: an empty page with no next key
            if (currentPage.isEmpty) {
                // Returning here avoids indexing size() - 1, which would be -1 on an empty
                // snapshot.
                return LoadResult.Page(emptyList(), null, null)
            }

            //Last document of the current page, used as the cursor for the next page
            val lastVisibleDocument = currentPage.documents[currentPage.size() - 1]


            //This is the next page of posts after the current one.
            val nextPage= FirebaseFirestore.getInstance()
                .collection("posts")
                .whereEqualTo("authorId", FirebaseUtil.getCurrentUserId().toString())
                .orderBy("timestamp", Query.Direction.DESCENDING)
                .startAfter(lastVisibleDocument)
                .limit(10)
                .get()
                .await()

            //logging

            currentPage.documents.forEach{
                // Writes every field of every post to the log on each load.
                Log.d("PagingSource", "Document ID: ${it.id}, Data: ${it.data}")
            }
            Log.d("PagingSource", "Current Page: ${currentPage.size()}, Limit: ${params.loadSize}")

            LoadResult.Page(
                data = currentPage.toObjects(PostModel::class.java),
                prevKey = null, // Only paging forward
                nextKey = if (nextPage.size() > 0) nextPage else null
            )


        } catch (e: Exception) {
            LoadResult.Error(e)
        }

    }

    override fun getRefreshKey(state: PagingState<QuerySnapshot, PostModel>): QuerySnapshot? = null


}
