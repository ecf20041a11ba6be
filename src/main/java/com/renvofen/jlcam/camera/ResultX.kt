/*
 * A result type in which Success holds a value and Fail holds an optional error.
 */
package com.renvofen.jlcam.camera

sealed class ResultX<out R> {
    data class Success<out T>(val data: T) : ResultX<T>()
    data class Fail(val error: Throwable? = null) : ResultX<Nothing>()
}
