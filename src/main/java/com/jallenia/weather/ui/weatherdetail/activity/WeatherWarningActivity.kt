package com.jallenia.weather.ui.weatherdetail.activity

import com.jallenia.weather.base.ExtrasActivity

/** The weather alerts of a city ("city", "code", "lat", "lon"). */
class WeatherWarningActivity : ExtrasActivity("天气预警")
