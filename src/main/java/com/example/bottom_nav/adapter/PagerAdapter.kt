/*
 * Gives a ViewPager2 three pages, backed by fresh fragments: home at position 0, chat at 1 and
 * profile at 2. FragmentStateAdapter asks createFragment for a fragment when a page needs one.
 */
package com.example.bottom_nav.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.example.bottom_nav.fragment.chatFragment
import com.example.bottom_nav.fragment.homeFragment
import com.example.bottom_nav.fragment.profileFragment

class PagerAdapter(fragmentManager: FragmentManager, lifecycle : Lifecycle): FragmentStateAdapter(fragmentManager, lifecycle) {
    /**
     * This count must match the branches in createFragment; a larger count without a new branch
     * makes the pager throw for the extra position.
     */
    override fun getItemCount(): Int {
        return 3
    }

    override fun createFragment(position: Int): Fragment {
        return when(position){
            0-> homeFragment()
            1-> chatFragment()
            2-> profileFragment()
            else -> throw IllegalStateException("Invalid position")
        }
    }

}
