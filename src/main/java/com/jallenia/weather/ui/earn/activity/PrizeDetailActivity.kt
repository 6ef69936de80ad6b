package com.jallenia.weather.ui.earn.activity

import com.jallenia.weather.base.ExtrasActivity

/** The prize entry of the home page. */
class PrizeDetailActivity : ExtrasActivity("奖品详情")
