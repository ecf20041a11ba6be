/*
 * Builds one page per PreviewItem, each an inflated view whose PhotoView shows the item's cover
 * loaded by Glide, zoomable for images and fixed with a play icon for videos. The page view itself
 * is the key object, so isViewFromObject compares it by equality and destroyItem removes it from
 * the container.
 */
package com.renvofen.jlcam.ui.media

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.renvofen.jlcam.GlideApp
import com.renvofen.jlcam.R
import kotlinx.android.synthetic.main.view_album_preview_item.view.*
import uk.co.senab.photoview.PhotoView

class MediaPreviewPagerAdapter(val list: List<PreviewItem>, private val onClickEvent: () -> Unit): PagerAdapter() {

    private val clickListener = View.OnClickListener {
        onClickEvent()
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

    override fun getCount(): Int {
        return list.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    /**
     * Returning POSITION_NONE makes notifyDataSetChanged rebuild every page, so removed items
     * disappear.
     */
    override fun getItemPosition(obj: Any): Int {
        return POSITION_NONE
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item = list[position]

        val view = View.inflate(container.context, R.layout.view_album_preview_item, null)
        val imageView: PhotoView = view.coverView

        imageView.setZoomable(!item.isPreviewVideo())
        container.addView(view)

        view.playIconView.visibility = if (item.isPreviewVideo()) View.VISIBLE else View.GONE

        GlideApp.with(container.context)
            .load(item.getPreviewCoverUrl())
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .dontAnimate()
            .into(imageView)

        view.isClickable = true
        // Image taps go to the callback given to the constructor.
        imageView.setOnClickListener(clickListener)

        return view
    }

}
