package com.jallenia.weather.ui.weatherdetail.activity

import com.jallenia.weather.base.ExtrasActivity

/** The weather details of a city ("city", "code", "lat", "lon"). */
class WeatherDetailActivity : ExtrasActivity("天气详情")
