package com.jallenia.weather.ui.earn.activity

import com.jallenia.weather.base.ExtrasActivity

/** The withdrawal page (payouts are not part of this app). */
class WithDrawActivity : ExtrasActivity("提现")
