/*
 * Supplies the paged post list from ProfilePostsPagingSource, with pages of ten and no null
 * placeholders, cached in viewModelScope.
 */
package com.example.bottom_nav.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.example.bottom_nav.data.ProfilePostsPagingSource
import com.example.bottom_nav.model.PostModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

@HiltViewModel
class ProfileViewModel @Inject constructor(

) : ViewModel() {

     /**
      * Each call builds a new Pager with its own cache, so callers should keep the returned flow
      * rather than call again.
      */
     fun getAllPosts(): Flow<PagingData<PostModel>> {
         return Pager(
             PagingConfig(pageSize = 10, enablePlaceholders = false)
         ) {
             ProfilePostsPagingSource()
         }.flow.cachedIn(viewModelScope)
     }

}
