package com.jallenia.weather.ui.other.activity

import com.jallenia.weather.base.ExtrasActivity

/** The video entry of the home page; no video is shown here. */
class AdVideoActivity : ExtrasActivity("看视频")
