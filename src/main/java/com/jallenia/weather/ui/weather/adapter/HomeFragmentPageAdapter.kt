/*
 * Serves the pager from a mutable fragment list that it edits in place, answering each edit with
 * an item notification. Ids are the fragments' identity hashes and containsItem applies the same
 * rule, so a fragment still in the list keeps its page while one taken out is dropped.
 */
package com.jallenia.weather.ui.weather.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * The home pager's pages, one per city. It works on the list it is given (the view model's), so
 * pages inserted, appended or removed here are the ones the view model sees. Each page keeps its
 * own id, so the pager drops and makes pages as the list changes.
 */
class HomeFragmentPageAdapter(
    fm: FragmentManager,
    lifecycle: Lifecycle,
    private var fragments: MutableList<Fragment>
) : FragmentStateAdapter(fm, lifecycle) {

    override fun getItemCount(): Int = fragments.size

    override fun createFragment(position: Int): Fragment = fragments[position]

    override fun getItemId(position: Int): Long = System.identityHashCode(fragments[position]).toLong()

    override fun containsItem(itemId: Long): Boolean = fragments.any { System.identityHashCode(it).toLong() == itemId }

    /**
     * Returns the live list, not a copy; edits made through it reach the pager without any
     * notification.
     */
    fun getFragments(): MutableList<Fragment> = fragments

    @Suppress("NotifyDataSetChanged")
    fun setFragments(list: MutableList<Fragment>) {
        // After this, edits go to the new list and the old one is no longer touched.
        fragments = list
        notifyDataSetChanged()
    }

    @Suppress("NotifyDataSetChanged")
    fun clear() {
        // Empties the shared list itself, so the owner's list becomes empty too.
        fragments.clear()
        notifyDataSetChanged()
    }

    fun insertFragment(fragment: Fragment, index: Int) {
        fragments.add(index, fragment)
        notifyItemInserted(index)
    }

    fun appendFragment(fragment: Fragment) {
        fragments.add(fragment)
        notifyItemInserted(fragments.size - 1)
    }

    fun removeFragment(fragment: Fragment) {
        val index = fragments.indexOf(fragment)
        // A fragment not in the list changes nothing and sends no notification.
        if (index < 0) return
        fragments.removeAt(index)
        notifyItemRemoved(index)
    }
}
