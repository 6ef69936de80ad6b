package com.jallenia.weather.ui.earn.activity

import com.jallenia.weather.base.ExtrasActivity

/** The red-packet entry of the home page. */
class RemoveRedActivity : ExtrasActivity("领红包")
