package com.jallenia.base.constants

object Constants {
    /** The municipalities: their one city is added as it is, without a further level. */
    val MUNICIPALITY_ARR = arrayOf("北京市", "天津市", "上海市", "重庆市")
}
