package com.example.bottom_nav.data

import android.util.Log
import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.example.bottom_nav.model.PostModel
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.tasks.await

/**
 * Pages all posts by likeCount, highest first, 10 per page and forward only.
 */
class MostLikedPagingSource :
    PagingSource<QuerySnapshot, PostModel>() {
    /**
     * Each load fetches its own page plus the following one. The following snapshot becomes the
     * key, so a keyed load runs only the lookahead query.
     */
    override suspend fun load(params: LoadParams<QuerySnapshot>): LoadResult<QuerySnapshot, PostModel> {
        return try {

            //Holds current page data
            val currentPage = params.key ?: FirebaseFirestore.getInstance()
                .collection("posts")
                .orderBy("likeCount", Query.Direction.DESCENDING)
                .limit(10)
                .get()
                .await()

            // No posts: an empty page with no next key
            if (currentPage.isEmpty) {
                return LoadResult.Page(emptyList(), null, null)
            }

        //Last document of the current page, used as the cursor for the next page
        val lastVisibleDocument = currentPage.documents[currentPage.size() - 1]


            //This is the next page of posts after the current one.
        val nextPage= FirebaseFirestore.getInstance()
            .collection("posts")
            .orderBy("likeCount", Query.Direction.DESCENDING)
            .startAfter(lastVisibleDocument)
            .limit(10)
            .get()
            .await()

        //logging

            currentPage.documents.forEach{
                Log.d("PagingSource", "Document ID: ${it.id}, Data: ${it.data}")
            }
            Log.d("PagingSource", "Current Page: ${currentPage.size()}, Limit: ${params.loadSize}")

        // Paging stops only when the lookahead is empty, so a last page of exactly 10 still ends
        // here without an extra empty load.
        LoadResult.Page(
            data = currentPage.toObjects(PostModel::class.java),
            prevKey = null, // Only paging forward
            nextKey = if (nextPage.size() > 0) nextPage else null
        )


    } catch (e: Exception) {
        LoadResult.Error(e)
    }

    }

    /**
     * A null key makes a refresh restart from the top-liked query, not the scrolled position.
     */
    override fun getRefreshKey(state: PagingState<QuerySnapshot, PostModel>): QuerySnapshot?  = null
}
