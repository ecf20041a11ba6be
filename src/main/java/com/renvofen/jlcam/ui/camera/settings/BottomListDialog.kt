/*
 * Shows a bottom sheet with a title and a single-choice list of strings, and reports the chosen
 * index when the done button is tapped. Callers chain setItems, setTitle and
 * setDoneButtonClickEvent before the dialog is first shown, because onCreate reads those fields
 * only once. ListAdapter holds the selected index. Each ItemView row toggles its own radio button
 * and reports back through a click lambda that all rows share. The done button passes the
 * adapter's index to the callback and then dismisses the sheet.
 */
package com.renvofen.jlcam.ui.camera.settings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.renvofen.jlcam.R

class BottomListDialog(context: Context) :
    BottomSheetDialog(context, R.style.BottomSheetDialogStyle) {
    private var _items: List<String> = emptyList()
    /**
     * Index of the preselected row; -1 means none, which also skips the initial scroll in
     * onCreate.
     */
    private var _currentItemPosition = -1
    private var _title = ""
    private var _doneButtonClickEvent: ((checkPosition: Int) -> Unit)? = null

    /**
     * current is kept as given with no range check, and if no row is tapped it is exactly what the
     * done callback receives.
     */
    fun setItems(items: List<String>, current: Int): BottomListDialog {
        _items = items
        _currentItemPosition = current
        return this
    }

    fun setTitle(title: String): BottomListDialog {
        _title = title
        return this
    }

    fun setDoneButtonClickEvent(event: (checkPosition: Int) -> Unit): BottomListDialog {
        this._doneButtonClickEvent = event
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.dialog_bottom_list)
        super.onCreate(savedInstanceState)
        findViewById<ImageButton>(R.id.closeButton).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.titleView).text = _title
        // The adapter gets a copy of the items, so changing the list passed to setItems afterwards
        // does not affect the open dialog.
        val adapter = ListAdapter(_items.toMutableList(), _currentItemPosition)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            FullLinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Brings the preselected row into view: with current 12 in a long list, the sheet opens
        // with row 12 at the top instead of row 0.
        if (_currentItemPosition >= 0) {
            val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
            moveToPosition(recyclerView, _currentItemPosition)
        }
        findViewById<ImageButton>(R.id.doneButton).setOnClickListener {
            // Receives -1 when the user unchecked the checked row, otherwise the last chosen or
            // preselected index.
            _doneButtonClickEvent?.invoke(adapter.selectPosition)
            dismiss()
        }
        // Turns off cancelling by touching outside; the back key still closes the sheet because
        // onBackPressed calls cancel() itself.
        setCancelable(false)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        cancel()
    }

    /**
     * Offset 0 aligns the row's top edge with the list's top; for any other layout manager the
     * safe cast yields null and no scrolling happens.
     */
    private fun moveToPosition(recyclerView: RecyclerView, position: Int) {
        (recyclerView.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(position, 0)
    }

    /**
     * Builds a fresh ItemView for every holder, so every row shares the adapter's click lambda.
     */
    private class ViewHolder(context: Context, click: (view: ItemView) -> Unit) :
        RecyclerView.ViewHolder(ItemView(context, click)) {
        val contentView = itemView as ItemView
    }

    private class ListAdapter(
        private val data: MutableList<String>,
        initSelectPos: Int,
    ) : RecyclerView.Adapter<ViewHolder>() {
        /**
         * Read by the done button; starts at the preselected index and becomes -1 when no row is
         * checked.
         */
        var selectPosition: Int = initSelectPos
        /**
         * The row view currently shown as checked, so a tap on another row can uncheck it without
         * rebinding the list.
         */
        private var lastItemView: ItemView? = null
        /**
         * Only the last tapped or preselected row view is unchecked here. The new position is taken
         * from the view's position field, or -1 when the tap unchecked the row.
         */
        private val click: (view: ItemView) -> Unit = {
            if (lastItemView != it) lastItemView?.reset()
            lastItemView = it
            selectPosition = if (it.isChecked()) it.position else -1
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(parent.context, click)

        override fun getItemCount(): Int = data.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.contentView.setTitle(data[position], position)
            holder.contentView.setCheck(selectPosition == position)
            // Recording the view when the selected position is bound lets the first tap on another
            // row uncheck a preselected row that was never tapped.
            if (selectPosition == position) lastItemView = holder.contentView
        }
    }

    /**
     * Row view that toggles its radio button when any part of the row is tapped; position must be
     * set through setTitle during binding for the click lambda to report the right index.
     */
    private class ItemView(context: Context, click: (view: ItemView) -> Unit) :
        FrameLayout(context) {
        var position: Int = 0

        init {
            val view = LayoutInflater.from(context).inflate(R.layout.item_botton_dialog, this, true)
            val itemView = view.findViewById<LinearLayout>(R.id.itemView)
            // The radio button is flipped before click runs, so the lambda sees the new state:
            // tapping an already checked row leaves it unchecked and yields -1.
            itemView.setOnClickListener {
                view.findViewById<RadioButton>(R.id.checkboxView).isChecked =
                    !view.findViewById<RadioButton>(R.id.checkboxView).isChecked
                click(this)
            }
        }

        fun reset() {
            findViewById<RadioButton>(R.id.checkboxView).isChecked = false
        }

        fun isChecked() = findViewById<RadioButton>(R.id.checkboxView).isChecked

        fun setCheck(check: Boolean) {
            findViewById<RadioButton>(R.id.checkboxView).isChecked = check
        }

        fun setTitle(title: String, selectPosition: Int) {
            findViewById<TextView>(R.id.titleView).text = title
            position = selectPosition
        }
    }

    /**
     * Rows are created without layout params, so RecyclerView falls back to these defaults and
     * each row spans the list's full width.
     */
    private class FullLinearLayoutManager(context: Context?) : LinearLayoutManager(context) {
        override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
            return RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
            )
        }
    }
}
