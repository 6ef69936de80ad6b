/*
 * Given by loadLifeAd to showFeedAd for the life-index slot.
 */
package com.jallenia.weather.ui.weather.adapter

import unnamed.FeedAdManager

class LifeAdListener(private val adapter: HomeWeatherAdapter):FeedAdManager.FeedAdListener
