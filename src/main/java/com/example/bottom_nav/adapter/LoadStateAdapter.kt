/*
 * Renders a paged list's load state as one row: a spinner while loading, and on failure the
 * error's message with a retry button that calls the retry lambda given at construction. Each bind
 * sets all three visibilities from the state, so a recycled holder keeps nothing from an earlier
 * state.
 */
package com.example.bottom_nav.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.paging.LoadState
import androidx.recyclerview.widget.RecyclerView
import com.example.bottom_nav.R

/**
 * Header and footer of a paged list: a spinner while a page loads, and on error its message with
 * a retry button that runs [retry].
 */
class LoadStateAdapter(private val retry: () -> Unit) :
    androidx.paging.LoadStateAdapter<LoadStateAdapter.LoadStateViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, loadState: LoadState): LoadStateViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.paging_load, parent, false)
        return LoadStateViewHolder(view)
    }

    override fun onBindViewHolder(holder: LoadStateViewHolder, loadState: LoadState) {
        holder.progressBar.visibility = if (loadState is LoadState.Loading) View.VISIBLE else View.GONE
        holder.errorMsg.visibility = if (loadState is LoadState.Error) View.VISIBLE else View.GONE
        // Copies errorMsg's visibility, so it must follow the line above; the button shows exactly
        // when the message does.
        holder.retryButton.visibility = holder.errorMsg.visibility
        if (loadState is LoadState.Error) {
            // Only an error sets the text; in other states the old text remains but is hidden.
            holder.errorMsg.text = loadState.error.localizedMessage
        }
        holder.retryButton.setOnClickListener { retry() }
    }

    class LoadStateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val progressBar: ProgressBar = itemView.findViewById(R.id.progressBar)
        val errorMsg: TextView = itemView.findViewById(R.id.errorMsg)
        val retryButton: Button = itemView.findViewById(R.id.retryButtonItem)
    }
}
