/*
 * A list row that inflates its own layout into itself and shows a MenuItem's name and value. It
 * also exposes a click hook and a check mark, which the adapter sets on every bind.
 */
package com.renvofen.jlcam.ui.camera.settings.sub

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.renvofen.jlcam.R
import com.renvofen.jlcam.camera.settings.Menu
import kotlinx.android.synthetic.main.item_sub_menu_item.view.*

class SubMenuItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.item_sub_menu_item, this, true)
    }

    var data: Menu.MenuItem? = null
        set(value) {
            field = value
            // Assigning null keeps the old text on screen; only a non-null item updates the views.
            if (value != null) {
                titleView.text = value.name
                summaryView.text  = value.value
                // An empty value hides the summary, so the row shows only its title.
                summaryView.visibility = if (value.value.isNotEmpty()) View.VISIBLE else View.GONE
            }
        }

    fun setClickEvent(event: OnClickListener) {
        rootView.setOnClickListener(event)
    }

    fun setCheck(check : Boolean) {
        checkView.isChecked = check
    }

    fun setCheckViewVisible(visible: Boolean) {
        checkView.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
