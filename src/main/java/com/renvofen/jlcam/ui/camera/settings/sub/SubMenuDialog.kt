/*
 * Shows a Menu's items as a list in a bottom dialog and turns a tap into command/value pairs for
 * the caller. The adapter owns the selected row index and the dialog reads it back inside the
 * click callback. Depending on the tapped item, the dialog either finishes at once or opens a
 * follow-up picker: a single-choice list, a date or a time. Each path clears the shared result
 * list, refills it and then calls doneButtonClickEvent. getResult returns that list, so the caller
 * sees only the latest path's pairs.
 */
package com.renvofen.jlcam.ui.camera.settings.sub

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.renvofen.jlcam.R
import com.renvofen.jlcam.camera.settings.Menu
import com.renvofen.jlcam.ui.camera.settings.BottomSettingsDialog
import com.renvofen.jlcam.ui.widget.NiceLinearLayoutManager
import kotlinx.android.synthetic.main.dialog_sub_menu.*

class SubMenuDialog(
    context : Context,
    private val menu : Menu,
    private val selectEnable : Boolean
) : BottomSettingsDialog<List<Pair<String, String>>>(context) {
    private lateinit var adapter : SubMenuAdapter
    // Every path clears this before adding, so it never mixes pairs from two taps. getResult hands
    // out this list itself, not a copy.
    private val result = mutableListOf<Pair<String, String>>()
    override fun getResult(): List<Pair<String, String>> = result

    override fun fullLayout(): Int = FULL_LAYOUT_ALL

    override fun contentLayout(): Int = R.layout.dialog_sub_menu

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleByInternal(menu.name)
        recyclerView.layoutManager = NiceLinearLayoutManager(context)
        hideDoneButton()// 隐藏该布局中自带的确定按钮
        // Rows start checked at menu.currentPositionInt. The adapter moves selectPosition before
        // calling this, so it already points at the tapped row.
        adapter = SubMenuAdapter(menu.item, menu.currentPositionInt, selectEnable) { item ->
            // 选择一个元素点击
            when(item.uiType){
                // 弹出二级单选列表
                100 -> {
                    // The picker's `which` index points into item.item, so these names must keep
                    // the same order as the sub-items.
                    val names = item.item.map { it.name }.toTypedArray()
                    // The pre-checked option comes from valueId; an empty or non-numeric valueId
                    // falls back to the first option.
                    AlertDialog.Builder(context)
                        .setTitle(item.name)
                        .setSingleChoiceItems(names, item.valueId.toIntOrNull()?:0){ dialog, which ->
                            item.updateValue(which)
                            // Redraws every row after updateValue so the tapped row's summary
                            // shows the new value.
                            adapter.notifyDataSetChanged()
                            result.clear()
                            // For example, picking the third option stores (subCmd, "2").
                            result.add(item.subCmd to which.toString())
                            // 获取返回值并回调点击事件
                            doneButtonClickEvent()
                            // Dismissed only after the done callback has read the result.
                            dialog.dismiss()
                        }
                        .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
                        .show()
                }
                // 日期选择
                107 -> {
                    // Starts from item.value parsed as a Long; text that doesn't parse starts the
                    // picker at 0L.
                    DatePreferencesDialog(context ,item.value.toLongOrNull()?:0L)
                        .setDoneButtonClickEvent { _, s ->
                            result.clear()
                            result.add(item.subCmd to s.toString())
                            doneButtonClickEvent()
                        }
                        .show()
                }
                // 时间选择
                109 -> {
                    TimePreferencesDialog(context, false)
                        .setDoneButtonClickEvent { _, s ->
                            result.clear()
                            // Two pairs go out in this order: the row index under menu.cmd, then
                            // the time. For example, row 3 with "08:30" gives (cmd, "3"), (subCmd,
                            // "0830").
                            result.add(menu.cmd to adapter.selectPosition.toString())
                            result.add(item.subCmd to s.replace(":", ""))
                            doneButtonClickEvent()
                        }
                        .show()
                }
                else -> {
                    // 选择一个元素点击完成
                    result.clear()
                    // 获取返回值并回调点击事件
                    result.add(menu.cmd to adapter.selectPosition.toString())
                    // Plain rows finish the dialog at once, with only the row index as the value.
                    doneButtonClickEvent()
                }
            }
        }
        // Attached after construction because the click lambda above refers to `adapter` and only
        // runs once rows exist.
        recyclerView.adapter = adapter
    }

    // selectPosition is public because the dialog reads it in the click callback. The default of
    // -1 means no row is checked.
    private class SubMenuAdapter(
        private val data : List<Menu.MenuItem>,
        var selectPosition  : Int = -1,
        private val selectEnable: Boolean,
        private val itemClickEvent : (Menu.MenuItem) -> Unit
    ) : RecyclerView.Adapter<ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(parent.context)
        }

        override fun getItemCount(): Int = data.size

        /**
         * Rows are recycled, so each bind resets the data, the check state, the visibility and the
         * listener.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.view.data = data[position]
            if (selectEnable) {
                holder.view.setCheck(position == selectPosition)
            }
            holder.view.setCheckViewVisible(selectEnable)
            // The listener captures the position from bind time and is replaced on every rebind.
            holder.view.setClickEvent(View.OnClickListener {
                if (selectEnable) {
                    // 可进行item的单选
                    val tempPosition = selectPosition
                    selectPosition = position
                    // Skips the -1 "nothing selected" value so no negative index is notified.
                    if (tempPosition >=0 )
                        notifyItemChanged(tempPosition)
                    // Moving from row 2 to row 5 rebinds both rows, so only row 5 ends up checked.
                    notifyItemChanged(selectPosition)
                } else selectPosition = position
                // 下面给需要处理某些点击事件的界面进行事件回调
                itemClickEvent.invoke(data[position])
            })
        }

    }

    // The holder builds its own SubMenuItemView, and the cast below matches the view given to the
    // super constructor.
    private class ViewHolder(context: Context)
        : RecyclerView.ViewHolder(SubMenuItemView(context)) {
            val view = itemView as SubMenuItemView
    }
}
