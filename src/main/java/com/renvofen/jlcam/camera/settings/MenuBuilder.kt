/*
 * Completes parsed menus in place using the translation JSON and current-value JSON. getMenuList
 * builds both parsers once, then runs menuWrapper on each menu. menuWrapper translates names,
 * reads current values, converts UI type codes and numbers the options. It returns the same list
 * it was given.
 */
package com.renvofen.jlcam.camera.settings

import com.renvofen.jlcam.camera.settings.parser.PreferenceCurrentValues
import com.renvofen.jlcam.camera.settings.parser.PreferenceTranslate

class MenuBuilder(
    private val translateJson: String,//对应的翻译数据
    private val currentValueJson: String,//当前值数据
    private val menuList: List<Menu>,//菜单数据
) {

    private val typeConverter = MenuTypeConverter()

    //构建
    fun getMenuList(): List<Menu> {
        val translate = PreferenceTranslate(translateJson)
        val values = PreferenceCurrentValues(currentValueJson)

        menuList.forEach { menuWrapper(it, translate, values) }

        return menuList
    }

    /**
     * True only for exactly two options whose first option has a non-empty command.
     */
    private fun hasSummary(menu: Menu): Boolean = menu.item.size == 2 && menu.item.first().subCmd.length > 0

    private fun menuWrapper(m: Menu, translate: PreferenceTranslate, currentValue: PreferenceCurrentValues) {
        //对名字进行翻译
        m.name = translate.getTranslateById(m.translateId, m.name)

        //获取当前功能的id
        m.currentPosition = currentValue.getCurrentValue(m.cmd) //当前id

        // When true, the summary comes from the first option's command; otherwise it is the same
        // raw value as currentPosition.
        if (hasSummary(m)) {
            //当前功能的描述
            m.summary = currentValue.getCurrentValue(m.item.first().subCmd) //当前功能的值
        } else {
            m.summary = currentValue.getCurrentValue(m.cmd) //当前功能的值
        }

        //获取当前ui类型
        m.uiType = typeConverter.convertByCmd(m.cmd)//当前类型
        //构建select 列表
        m.item.forEachIndexed { i, subItem ->
            //对子菜单进行赋值
            subItem.id = i.toString()
            //对uiType 进行转换
            if (subItem.uiType != -1) {
                // Nested codes 0, 3 and 7 become 100, 107 and 109, and any other code becomes -1.
                // A code of -1 is left unchanged.
                subItem.uiType = typeConverter.convertByType(subItem.uiType)
            }
            when (m.uiType) {
                // For type 110, each option reads its own value. A type-100 option stores an
                // index, so "2" picks the name of the nested item with id "2", which is the third
                // one.
                110 -> {
                    //为子项读取当前值
                    subItem.value = currentValue.getCurrentValue(subItem.subCmd)
                    if (subItem.uiType == 100) {
                        subItem.valueId = subItem.value
                        subItem.item.forEachIndexed { i, o -> o.id = i.toString() }
                        subItem.value = subItem.item.firstOrNull { it.id == subItem.valueId }?.name ?: ""
                    }
                }

                108 -> subItem.value = currentValue.getCurrentValue(subItem.subCmd)
            }

            //翻译名字
            subItem.name = translate.getTranslateById(subItem.translateId, subItem.name)

        }

        //更新当前值
        m.currentValue = if (m.uiType == 100 || m.uiType == 108) {
            // This runs after the loop, so ids are set and names already translated.
            // currentPosition "1" yields the second option's translated name.
            val subItem = m.item.firstOrNull { it.id == m.currentPosition }
            subItem?.name ?: ""
        } else {
            m.currentPosition
        }
    }

    companion object {
        const val ID_ON = "0"
        const val ID_OFF = "1"
    }
}
