/*
 * Converts resource ids and dp values into drawables, colors, strings and pixel sizes. Theme
 * attribute lookups all go through getAttrValue, which resolves one attribute against the
 * context's theme and recycles the TypedArray after the caller reads index 0.
 */
package com.renvofen.jlcam.ex

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.annotation.StringRes

inline fun <T> Context.getAttrValue(@AttrRes id: Int, block: (TypedArray) -> T) : T{
    val attr = theme.obtainStyledAttributes(intArrayOf(id))
    // also calls recycle only after block has produced its result, so the array is read before it
    // goes back to the pool.
    return block(attr).also { attr.recycle() }
}
fun @receiver:AttrRes Int.toDrawableByAttr(context: Context): Drawable? = context.getAttrValue(this){ it.getDrawable(0)}
/**
 * dp to pixels is value × density, truncated by toInt; at density 2.75, 10 dp gives 27.5 and so 27
 * px.
 */
fun Context.dp(value: Int): Int = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources
        .displayMetrics
).toInt()

fun View.dp(value: Int): Int = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), context.resources
        .displayMetrics
).toInt()


/**
 * Gives 0 px when the theme does not define the attribute.
 */
fun @receiver:AttrRes Int.toDpByAttr(context: Context): Int = context.getAttrValue(this){ it.getDimensionPixelSize(0,0)}
fun @receiver:ColorRes Int.toColor(context: Context):Int = context.resources.getColor(this)
/**
 * Gives -1 when the attribute is undefined, which as an ARGB int is opaque white.
 */
fun @receiver:AttrRes Int.toColorByAttr(context: Context):Int = context.getAttrValue(this){ it.getColor(0,-1)}
fun @receiver:ColorRes Int.toColor(view: View): Int = view.context.resources.getColor(this)
fun @receiver:StringRes Int.toString(context: Context):String = context.getString(this)!!


/**
 * Same conversion as dp, with the number as the receiver; at density 1.5, 1 dp gives 1 px after
 * truncation.
 */
fun Int.toDp(context: Context):Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), context.resources.displayMetrics)
    .toInt()
