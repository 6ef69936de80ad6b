package com.jallenia.weather.ui.earn.activity

import com.jallenia.weather.base.ExtrasActivity

/** The welfare page (its games are not part of this app): shows what it was opened for ("intoType"). */
class WelfareActivity : ExtrasActivity("福利中心")
