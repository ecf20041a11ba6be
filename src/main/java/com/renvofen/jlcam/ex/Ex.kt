/*
 * Holds extension helpers for Android UI code that share no state. Each wraps a platform or
 * library call such as lazy initialisation, LiveData observing, toasts, enabling views or menu
 * icons, and one scans a string for percent escapes.
 */
package com.renvofen.jlcam.ex

import android.content.Context
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

fun <T> lazyFast(block: () -> T): Lazy<T> {
    // NONE skips locking, so the value should only be read from one thread; otherwise block may
    // run more than once.
    return lazy(LazyThreadSafetyMode.NONE) {
        block()
    }
}
inline fun <T> LiveData<T>.observeS(owner: LifecycleOwner, crossinline block: (T)->Unit) {
    observe(owner, Observer { block(it) })
}

fun Context.toast(msg:String){
    Toast.makeText(this,msg,Toast.LENGTH_SHORT).show()
}
fun Fragment.toast(msg:String){
    Toast.makeText(requireContext(),msg,Toast.LENGTH_SHORT).show()
}
fun Fragment.toast(msg:Int){
    Toast.makeText(requireContext(),msg,Toast.LENGTH_SHORT).show()
}
var View.enable:Boolean
    get() = isEnabled
    set(value) {
        isEnabled = value
        // A disabled view is drawn at half opacity, so its state can be seen as well as enforced.
        alpha = if(value) 1f else 0.5f
    }


fun MenuItem.checked(color:Int,check:Int,normal:Int){
    // The checked state flips first, so the icon chosen below matches the new state.
    isChecked = !isChecked
    setIcon(if(isChecked) check else normal)
    // mutate() gives this item its own drawable, so the tint does not spread to other uses of the
    // same resource.
    DrawableCompat.setTint(icon.mutate(),color)
}


// True if the string contains a percent escape "%XX" with two uppercase hex digits.
fun String.hasUrlEncoded():Boolean{
    for (i in 0 until this.length) {
        // The bound keeps i + 2 a valid index, so a trailing "%4" is skipped. For "a%2Fb", i = 1
        // finds '2' and 'F' and returns true, while "%2f" returns false.
        if (toCharArray()[i] == '%' && i + 2 < this.length) {
            val c1 = toCharArray()[i + 1]
            val c2 = toCharArray()[i + 2]
            if ((isDigit16Char(c1) && isDigit16Char(c2)))
                return true
        }
    }
    return false
}

inline fun isDigit16Char(c: Char) = c in '0'..'9' || c in 'A'..'F'
