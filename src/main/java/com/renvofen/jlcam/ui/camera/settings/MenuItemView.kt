package com.renvofen.jlcam.ui.camera.settings

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.renvofen.jlcam.R
import com.renvofen.jlcam.camera.settings.Menu
import kotlinx.android.synthetic.main.item_menu_item.view.*

class MenuItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {
    init {
        LayoutInflater.from(context).inflate(R.layout.item_menu_item, this, true)
    }

    var data: Menu? = null
        set(value) {
            field = value
            value?.let {
                titleView.text = it.name
                currentValueView.text = it.currentValue
                // A position of 0 means on, matching the toggle in MenuSettingDelegate where "0"
                // flips to "1".
                switchView.isChecked = it.currentPositionInt == 0
                setType(it.uiType,it)
            }
        }

    // Replaces any earlier listener. The menu is read when tapped, so the callback gets the latest
    // data, and nothing fires until data is set.
    fun click(block: (menu: Menu) -> Unit) {
        itemView.setOnClickListener {
            data?.let(block)
        }
    }

}
