package com.jallenia.base.data.bean

/** A lottery draw of the weather screen; no part of it is read yet. */
class LotteryData
