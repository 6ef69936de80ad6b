package com.jallenia.weather.ui.login.activity

import com.jallenia.weather.base.ExtrasActivity

/** WeChat login; WeChat is not available here, so the page only shows its title. */
class LoginActivity : ExtrasActivity("微信登录")
