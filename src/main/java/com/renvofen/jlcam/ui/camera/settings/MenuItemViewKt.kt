package com.renvofen.jlcam.ui.camera.settings

import android.view.View
import com.renvofen.jlcam.camera.settings.Menu
import kotlinx.android.synthetic.main.item_menu_item.view.*

fun MenuItemView.setType(type: Int,menu:Menu) {
    // Everything starts hidden so a reused view keeps no controls from its previous type. Unknown
    // types show only the title.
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
            // This overrides the currentValue text set by the data setter with the summary.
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
