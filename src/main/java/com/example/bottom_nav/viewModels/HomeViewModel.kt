/*
 * Exposes two independent paged streams of posts, one from RecentPostsPagingSource and one from
 * MostLikedPagingSource, each loaded ten items at a time and cached in viewModelScope so that
 * collectors share loaded pages until the ViewModel is cleared.
 */
package com.example.bottom_nav.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.example.bottom_nav.data.MostLikedPagingSource
import com.example.bottom_nav.data.RecentPostsPagingSource
import com.example.bottom_nav.model.PostModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

@HiltViewModel
class HomeViewModel @Inject constructor(

) : ViewModel() {

    fun getAllPosts(): Flow<PagingData<PostModel>> {
        return Pager(
            PagingConfig(pageSize = 10, enablePlaceholders = false)
        ) {
            // The pager runs this factory again whenever it needs a fresh source, such as after a
            // refresh.
            RecentPostsPagingSource()
        }.flow.cachedIn(viewModelScope)
    }

    fun getAllMostLikedPosts(): Flow<PagingData<PostModel>> {
        return Pager(
            PagingConfig(pageSize = 10, enablePlaceholders = false)
        ) {
            MostLikedPagingSource()
        }.flow.cachedIn(viewModelScope)
    }

}
