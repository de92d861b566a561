/*
 * Loads one author's posts from the Firestore "posts" collection for Paging 3, newest first, ten
 * per page. The key is a prefetched QuerySnapshot. The first load queries from the top. Each load
 * returns its snapshot's posts and fetches the next ten after its last document as the next key,
 * so later loads reuse that snapshot without querying again.
 */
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
 * otherId is compared with each post's authorId field.
 */
class OtherProfilePagingSource(private val otherId: String) : PagingSource<QuerySnapshot, PostModel>() {
    override suspend fun load(params: LoadParams<QuerySnapshot>): LoadResult<QuerySnapshot, PostModel> {
        return try {

            //Holds current page data
            val currentPage = params.key ?: FirebaseFirestore.getInstance()
                .collection("posts")
                .whereEqualTo("authorId", otherId)
                .orderBy("timestamp", Query.Direction.DESCENDING)
                .limit(10)
                .get()
                .await()

            // No posts: an empty page with no next key
            if (currentPage.isEmpty) {
                // Keys of null end paging after this empty page.
                return LoadResult.Page(emptyList(), null, null)
            }

            //Last document of the current page, used as the cursor for the next page
            val lastVisibleDocument = currentPage.documents[currentPage.size() - 1]


            //This is the next page of posts after the current one.
            val nextPage= FirebaseFirestore.getInstance()
                .collection("posts")
                .whereEqualTo("authorId", otherId)
                .orderBy("timestamp", Query.Direction.DESCENDING)
                .startAfter(lastVisibleDocument)
                .limit(10)
                .get()
                .await()

            //logging

            currentPage.documents.forEach{
                Log.d("PagingSource", "Document ID: ${it.id}, Data: ${it.data}")
            }
            // params.loadSize is only logged; the page size stays at ten.
            Log.d("PagingSource", "Current Page: ${currentPage.size()}, Limit: ${params.loadSize}")

            // With 23 posts, the next keys hold posts 11–20, then 21–23, then null.
            LoadResult.Page(
                data = currentPage.toObjects(PostModel::class.java),
                prevKey = null, // Only paging forward
                nextKey = if (nextPage.size() > 0) nextPage else null
            )


        } catch (e: Exception) {
            // Errors from either query or from mapping to PostModel are returned here, not thrown.
            LoadResult.Error(e)
        }
    }

    /**
     * Null makes a refresh start again from the first query.
     */
    override fun getRefreshKey(state: PagingState<QuerySnapshot, PostModel>): QuerySnapshot?  = null


}
