/*
 * A settings row that inflates item_preference into itself, applies fixed dp padding and the
 * theme's selectable background, and renders a bound Preference. Binding through updatePreference
 * or the preference setter refreshes the title, summary and switch. A click forwards to the
 * preference's onClick with this row as the delegate, which lets the preference reach a Context.
 */
package com.renvofen.jlcam.ui.camera.settings.preferences

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.TypedArrayUtils
import com.renvofen.jlcam.R

class PreferenceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    ConstraintLayout(context, attrs, defStyle), PreferenceViewDelegate {

    init {
        LayoutInflater.from(context).inflate(R.layout.item_preference, this, true)
        // Converts 15dp top and bottom, 16dp end and 70dp start padding to pixels.
        val padding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 15f, resources.displayMetrics
        ).toInt()
        val paddingEnd = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics
        ).toInt()
        setPadding(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 70f, resources.displayMetrics
            ).toInt(), padding, paddingEnd, padding
        )
        val attributes = context.theme.obtainStyledAttributes(
            intArrayOf(
                R.attr.selectableItemBackground
            )
        )
        setBackground(
            TypedArrayUtils.getDrawable(
                attributes, 0, 0
            )
        )
        // The TypedArray is recycled only after its drawable has been read.
        attributes.recycle()
        isClickable = true
        // A click before any preference is bound does nothing.
        setOnClickListener {
            preference?.onClick(this)
        }
    }


    override fun updatePreference(preference: Preference) {
        this.preference = preference
    }

    override fun getView(): View {
        return this
    }

    var preference: Preference? = null
        set(value) {
            field = value
            value?.let {
                setPreferenceEnable(this, it.enable)
                this.findViewById<TextView>(R.id.titleView).text = it.title
                // An empty summary is set to GONE so the row takes no space for it.
                if (it.summary.isNotEmpty()) {
                    this.findViewById<TextView>(R.id.summaryView).visibility = View.VISIBLE
                    this.findViewById<TextView>(R.id.summaryView).text = it.summary
                } else {
                    this.findViewById<TextView>(R.id.summaryView).visibility = View.GONE
                }
                // The switch is visible only for SwitchPreference, and its checked state is synced
                // only then.
                this.findViewById<Switch>(R.id.switchView).visibility =
                    if (it is SwitchPreference) View.VISIBLE else View.GONE
                if (it is SwitchPreference) {
                    this.findViewById<Switch>(R.id.switchView).isChecked = it.isChecked
                }
            }
        }

    /**
     * A disabled row drops to 0.2 alpha and stops taking clicks, overriding the isClickable set in
     * init.
     */
    fun setPreferenceEnable(view: View, enable: Boolean) {
        view.apply {
            alpha = if (enable) 1f else 0.2f
            isEnabled = enable
            isClickable = enable
        }
    }

}
