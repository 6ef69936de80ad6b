package com.jallenia.weather.ui.weatherdetail.activity

import com.jallenia.weather.base.ExtrasActivity

/** The 40-day forecast of a city ("city", "code", "lat", "lon"). */
class FortyWeatherActivity : ExtrasActivity("40日天气")
