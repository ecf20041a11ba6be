/*
 * Shows one settings Menu entry as a row. Assigning data fills the title, the value text and the
 * switch state, then setType uses the menu's uiType to choose which of the switch, value text and
 * list icon are visible. Taps are wired separately through click, which passes on whatever Menu is
 * bound at tap time.
 */
package com.renvofen.jlcam.ui.camera.settings

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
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
        // The layout is attached to this FrameLayout, so the synthetic view references below
        // resolve against its children.
        LayoutInflater.from(context).inflate(R.layout.item_menu_item, this, true)
    }

    var data: Menu? = null
        set(value) {
            field = value
            // Assigning null clears the field but leaves the views showing the previous menu.
            value?.let {
                titleView.text = it.name
                currentValueView.text = it.currentValue
                switchView.isChecked = it.currentPositionInt == 0
                // This runs last so that type 104 can replace the value text just set with
                // menu.summary.
                setType(it.uiType,it)
            }
        }

    fun click(block: (menu: Menu) -> Unit) {
        itemView.setOnClickListener {
            // Data is read when the row is tapped, so rebinding needs no new listener, and a tap
            // with data null does nothing.
            data?.let(block)
        }
    }

}

fun MenuItemView.setType(type: Int,menu:Menu) {
    // Everything is hidden first so a recycled row keeps nothing from its previous type, and an
    // unmatched type leaves all three hidden.
    switchView.visibility = View.GONE
    currentValueView.visibility = View.GONE
    listIconView.visibility = View.GONE
    when (type) {
        100 -> {
            currentValueView.visibility = View.VISIBLE
            listIconView.visibility = View.VISIBLE
        }
        102 -> {
            switchView.visibility = View.VISIBLE
        }
        103 -> {
            currentValueView.visibility = View.VISIBLE
        }
        104 -> {
            // Either the switch or the summary text is shown, never both
            switchView.visibility=if(menu.currentPositionInt==1) View.VISIBLE else View.GONE
            currentValueView.visibility=if(switchView.visibility==View.GONE) View.VISIBLE else View.GONE
            currentValueView.text=menu.summary

        }
        106->{
            switchView.visibility = View.VISIBLE
        }
        108-> {
            currentValueView.visibility = View.VISIBLE
        }
    }
}
