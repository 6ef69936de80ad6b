package com.jallenia.weather.ui.weatherdetail.activity

import com.jallenia.weather.base.ExtrasActivity

/** A life index of a city ("areaName", "code", "lat", "lon", "lifeIndexType", "tem"). */
class LifeDetailActivity : ExtrasActivity("生活指数")
