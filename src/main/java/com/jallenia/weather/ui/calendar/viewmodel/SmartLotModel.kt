package com.jallenia.weather.ui.calendar.viewmodel

import com.jallenia.base.base.BaseRepository
import com.jallenia.base.base.BaseViewModel

/** The fortune-lot page's model; the taboo page shares it. */
class SmartLotModel : BaseViewModel<BaseRepository<Any>>()
