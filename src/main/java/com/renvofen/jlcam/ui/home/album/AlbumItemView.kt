/*
 * Shows one album thumbnail, kept square, with an optional checkbox, and reports taps and long
 * presses to a listener along with its current item. Assigning data loads the cover through Glide
 * and copies the item's select flag into the checkbox, while checkView only shows or hides that
 * checkbox. The nested AlbumItem holds the media fields plus position and selection state that the
 * adapter writes.
 */
package com.renvofen.jlcam.ui.home.album

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.renvofen.jlcam.GlideApp
import com.renvofen.jlcam.R
import com.renvofen.jlcam.ui.media.PreviewItem
import kotlinx.android.synthetic.main.view_local_albumitem.view.*

class AlbumItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    init {
        LayoutInflater.from(context).inflate(R.layout.view_local_albumitem, this, true)
        setOnClickListener {
            // The checkbox is flipped before the listener runs, so it already shows the new state
            // when the listener toggles the item's select flag.
            if (checkboxView.visibility == View.VISIBLE) checkboxView.isChecked = !checkboxView.isChecked
            clickEventListener?.invoke(false, data)
        }
        setOnLongClickListener {
            clickEventListener?.invoke(true, data)
            true
        }
    }

    var clickEventListener: ((longClick: Boolean, data: AlbumItem?) -> Unit)? = null

    var checkView: Boolean = false
        set(value) {
            field = value
            checkboxView.visibility = if (field) VISIBLE else GONE
        }

    var data: AlbumItem? = null
        set(value) {
            field = value
            data?.apply {
                val url: String? = coverUrl
                // Video covers are loaded from a parsed Uri, other covers from the plain string.
                if (this.isVideo) {
                    if (url == null) GlideApp.with(coverView.context).clear(coverView)
                    else GlideApp.with(coverView.context).load(Uri.parse(url)).centerCrop().into(coverView)
                } else {
                    if (url == null) GlideApp.with(coverView.context).clear(coverView)
                    else GlideApp.with(coverView.context).load(url).centerCrop().into(coverView)
                }
                checkboxView.isChecked = select
            }
        }

    // Keeps the item square, sized by the available width
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = MeasureSpec.getSize(widthMeasureSpec)
        // Passing the width spec for both dimensions makes the children measure against a square
        // as wide as the item.
        measureChildren(widthMeasureSpec, widthMeasureSpec)
        setMeasuredDimension(size, size)
    }

    data class AlbumItem(
        val coverUrl: String,
        val isVideo: Boolean,
        val filePath: String,
        val timestamp: Long
    ) : PreviewItem {
        var itemPosition: Int = 0
        override fun getPreviewUrl(): String = filePath
        /**
         * The preview cover reuses filePath rather than coverUrl.
         */
        override fun getPreviewCoverUrl(): String = filePath
        override fun isPreviewVideo(): Boolean = isVideo
        var select: Boolean = false
    }
}
