/*
 * Given by loadTopAd to showFeedAd for the top slot.
 */
package com.jallenia.weather.ui.weather.adapter

import unnamed.FeedAdManager

class TopAdListener(private val adapter: HomeWeatherAdapter):FeedAdManager.FeedAdListener{
}
