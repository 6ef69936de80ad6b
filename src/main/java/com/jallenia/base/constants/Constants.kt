/*
 * Fixed arrays read across the app: the four municipality names as full text, the extra life web
 * pages and the life analytics keys.
 */
package com.jallenia.base.constants

object Constants {
    /** The municipalities: their one city is added as it is, without a further level. */
    val MUNICIPALITY_ARR = arrayOf("北京市", "天津市", "上海市", "重庆市")

    /** The web pages added after the life indices; none in this build. */
    val LIFE_WEB_URL = arrayOf<String>()

    /** The analytics keys of the first life indices, in their order. */
    val LIFE_UMENG_KEY = arrayOf("home_life_dress", "home_life_uv", "home_life_carwash", "home_life_cold")
}
