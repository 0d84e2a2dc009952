/*
 * Builds a MainViewModel on the given repository for any requested class; modelClass is ignored,
 * so only requests for MainViewModel get a matching type.
 */
package com.example.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.example.data.UserStatsRepository

class ViewModelFactory(private val repository: UserStatsRepository) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = MainViewModel(repository) as T
}
