/*
 * Models one settings menu and its options, read from JSON by Gson. After parsing, MenuBuilder
 * fills the mutable runtime fields (currentPosition, currentValue, summary, and each option's id,
 * value and valueId). updateValue later moves the selection, and the display text follows from it.
 * An option's name carries a number prefix when it has one.
 */
package com.renvofen.jlcam.camera.settings

import com.google.gson.annotations.SerializedName

class Menu {
    @SerializedName("Caption")
    var name = ""

    @SerializedName("ui type")
    var uiType = -1

    @SerializedName("Caption Trans Idx")
    val translateId = -1

    @SerializedName("get cmd")
    val cmd = ""

    /**
     * currentPosition is the selected option's index as text; currentValue is that option's name.
     */
    var currentPosition = "0"
    var currentValue = ""
    var summary = ""

    val item = listOf<MenuItem>()
    /**
     * Non-numeric text such as "" or "abc" falls back to index 0.
     */
    val currentPositionInt get() = currentPosition.toIntOrNull() ?: 0

    /**
     * first() throws NoSuchElementException when the menu has no options.
     */
    fun getSubCmd() = item.first().subCmd

    fun updateValue(id: String) {
        currentPosition = id
        // An index outside the options gives an empty currentValue instead of failing.
        currentValue = item.getOrNull(currentPositionInt)?.name ?: ""
    }

    override fun toString(): String {
        return "name:$name , uiType:$uiType , translateId:$translateId , cmd:$cmd , currentPosition:$currentPosition , item:$item"
    }

    class MenuItem {
        /**
         * Gson fills the backing field directly, so it holds the raw caption. With number 5 and
         * caption "min", the getter returns "5 min".
         */
        @SerializedName("Caption")
        var name = ""
            get() = if (number == -1) field else "$number $field"
            // A name read back from the getter is stored without its number, so it is not doubled.
            set(value) { field = if (number == -1) value else value.removePrefix("$number ") }

        @SerializedName("Caption Trans Idx")
        val translateId = -1

        /**
         * -1 means no number, and the name is shown unprefixed.
         */
        @SerializedName("Number")
        private var number = -1

        @SerializedName("ui type")
        var uiType = -1


        @SerializedName("get cmd")
        val subCmd = ""

        /**
         * Reading either lateinit item before Gson has set it throws
         * UninitializedPropertyAccessException.
         */
        @SerializedName("data description 2")
        lateinit var startTimeItem: SubItem

        @SerializedName("data description 3")
        lateinit var stopTimeItem: SubItem

        var targetMenuItem: TargetTimeMenuItem? = null

        //计算出的数据
        var id = "0"
        /**
         * value and valueId are filled by MenuBuilder or updateValue, not by JSON.
         */
        var value = ""
        var valueId = "0"

        val item = listOf<MenuItem>()
        override fun toString(): String {
            return "[name:$name , id:$id , translateId:$translateId]"
        }

        /**
         * The index selects from this option's nested list; a missing entry leaves value empty.
         */
        fun updateValue(id: Int) {
            valueId = id.toString()
            value = item.getOrNull(id)?.name ?: ""
        }

        class SubItem {
            @SerializedName("Caption")
            var name = ""

            @SerializedName("Caption Trans Idx")
            val translateId = -1

            @SerializedName("get cmd")
            val cmd = ""
        }
    }
}
