/*
 * Shows Photo items in a RecyclerView and marks selected ones with a visible overlay. Tapping a
 * photo toggles its selected flag. Deselecting always goes ahead and tells the listener. Selecting
 * goes ahead only when the listener's onSelect returns true, so the listener can refuse or limit
 * selections. After each change, only that item is rebound through notifyItemChanged.
 */
package net.tortevia.mint.adapters

import android.content.Context
import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView

import java.io.File

import net.tortevia.mint.R
import net.tortevia.mint.base.MintBaseAdapter
import net.tortevia.mint.extenstions.click
import net.tortevia.mint.extenstions.set
import net.tortevia.mint.models.Photo

class MintPhotoGalleryAdapter (val context: Context, private val data: MutableList<Photo>, @LayoutRes private val resId: Int) : MintBaseAdapter<Photo, MintPhotoGalleryAdapter.ViewHolder> ( context, data, resId ) {

    var listener: OnPhotoGalleryListener? = null

    override fun getViewHolder( view: View) = ViewHolder(view)

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {

        val photo = data[position]

        holder?.photo?.set(File(photo.path), R.drawable.photo_ph, resize = 200)

        holder?.overlay?.visibility = if (photo.selected) View.VISIBLE else View.INVISIBLE

        // The click handler is attached only if a listener exists when the item is bound, so a
        // listener set later affects only items bound after that point.
        if ( listener != null && holder != null ) {


            holder.photo?.click {

                if ( photo.selected ) {

                    photo.selected = false

                    listener!!.onUnSelect(photo)

                    notifyItemChanged(position)

                } else {

                    // If the listener returns false, the photo stays unselected and the view is
                    // not refreshed.
                    if ( listener!!.onSelect(photo) ) {
                        photo.selected = true
                        notifyItemChanged(position)
                    }


                }


            }
        }

    }

    class ViewHolder (view: View) : RecyclerView.ViewHolder(view) {

        val photo: ImageView  = view.findViewById(R.id.photo)

        val overlay: View     = view.findViewById(R.id.selOverlay)

    }

    interface OnPhotoGalleryListener {

        fun onSelect ( photo: Photo ) : Boolean

        fun onUnSelect ( photo: Photo )
    }
}
