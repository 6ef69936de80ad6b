package com.jallenia.base.data.model

/**
 * A fortune lot: its title, the title of its reading, its luck (吉凶), 仙机, the verse that
 * reads it (解签诗) and the reading; [qianshi] (the verse lines) and [shiyi] (the interpretation
 * lines) are JSON-array text such as ["a","b"].
 */
data class Sign(
    val biaoti: String?,
    val jieshuoBiaoti: String?,
    val jixiong: String?,
    val xianji: String?,
    val jieqianshi: String?,
    val jieshuo: String?,
    val qianshi: String?,
    val shiyi: String?
)
