/*
 * Pages the posts of one other user, identified by otherId, ten at a time, with the stream cached
 * in viewModelScope.
 */
package com.example.bottom_nav.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.example.bottom_nav.data.OtherProfilePagingSource
import com.example.bottom_nav.model.PostModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

@HiltViewModel
class OtherProfileViewModel @Inject constructor(

) : ViewModel() {

    fun getAllPosts(otherId:String): Flow<PagingData<PostModel>> {
        return Pager(
            PagingConfig(pageSize = 10, enablePlaceholders = false)
        ) {
            // otherId is captured by this factory, so every source rebuilt on refresh queries the
            // same user.
            OtherProfilePagingSource(otherId)
        }.flow.cachedIn(viewModelScope)
    }
}
