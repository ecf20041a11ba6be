/*
 * A square album cell inflates view_albumitem and shows an ItemData's cover, size text and
 * downloaded mark. Assigning data binds these views, and selectView shows or hides the checkbox
 * used in selection mode. A tap toggles the visible checkbox before clickEventListener is called
 * with longClick false. A long press reports true and consumes the event. Listener calls are
 * skipped until clickEventListener is assigned.
 */
package com.renvofen.jlcam.ui.camera.album

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.renvofen.jlcam.GlideApp
import com.renvofen.jlcam.R

import kotlinx.android.synthetic.main.view_albumitem.view.*

class AlbumItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    lateinit var clickEventListener: ClickEvent<ItemData>

    init {

        LayoutInflater.from(context)
            .inflate(R.layout.view_albumitem, this, true)
        setOnClickListener {
            // The checkbox is flipped first, so a listener that reads the checkbox sees the new
            // state.
            if (checkboxView.visibility == View.VISIBLE) {
                checkboxView.isChecked = !checkboxView.isChecked
            }
            if (::clickEventListener.isInitialized) {
                clickEventListener.onClick(false, data)
            }
        }
        setOnLongClickListener {
            if (::clickEventListener.isInitialized) {
                clickEventListener.onClick(true, data)
            }
            true
        }
    }

    var data: ItemData? = null
        set(value) {
            field = value
            // A null value is stored, but the views keep showing the previous item.
            value ?: return
            coverView.let { v ->
                value.image.let {
                    when (it) {
                        null -> GlideApp.with(v.context).clear(v)
                        else -> GlideApp.with(v.context).load(it).centerCrop().dontAnimate().into(v)
                    }
                }
            }
            checkboxView.isChecked = value.isChecked
            sizeView.text = value.getSizeText(context)
            downloadDoneView.visibility = if (value.isDownload) View.VISIBLE else View.GONE

        }

    fun updateDownloadState() {
        // Re-reads isDownload from the current data, so the mark can be refreshed without
        // rebinding the whole item.
        val visibility = if (data?.isDownload == true) View.VISIBLE else View.GONE
        downloadDoneView.visibility = visibility
    }

    var selectView = false
        set(value) {
            field = value
            checkboxView.visibility = if (value) View.VISIBLE else View.GONE
            if (value) {
                // Entering selection mode restores the checkbox from data and treats missing data
                // as unchecked.
                checkboxView.isChecked = data?.isChecked ?: false
            }
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = View.MeasureSpec.getSize(widthMeasureSpec)
        // Children get the width spec for both dimensions, which matches the square size set
        // below.
        measureChildren(widthMeasureSpec, widthMeasureSpec)
        setMeasuredDimension(size, size)
    }

    interface ClickEvent<in T : ItemData> {
        fun onClick(longClick: Boolean, item: T?)
    }

    interface ItemData {

        fun getSizeText(context: Context): String
        val path: String
        val image: String
        val isChecked: Boolean
        val isDownload: Boolean
    }
}
