/*
 * Generic RecyclerView adapter over a mutable list. Each row view is inflated from resId into the
 * parent without attaching it, then wrapped by the subclass's getViewHolder. Count, lookup and
 * removal all work on the same list.
 */
package net.tortevia.mint.base

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class MintBaseAdapter<M, VH : RecyclerView.ViewHolder>
constructor(private val context: Context,
            private val data: MutableList<M>,
            private val resId: Int) : RecyclerView.Adapter<VH>() {

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): VH {
        val view = LayoutInflater.from(parent!!.context).inflate(resId, parent, false)
        return getViewHolder(view)
    }

    override fun getItemCount(): Int = data.size

    open fun getItem(position: Int): M = data[position]

    /**
     * Returns the removed item, and since getItemCount reads the same list, the count drops by
     * one.
     */
    open fun removeItem(position: Int): M = data.removeAt(position)

    abstract fun getViewHolder(view: View): VH

}
