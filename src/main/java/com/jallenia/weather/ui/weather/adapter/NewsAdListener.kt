/*
 * Given by loadNewsAd to showFeedAd for the news slot.
 */
package com.jallenia.weather.ui.weather.adapter

import unnamed.FeedAdManager

class NewsAdListener(private val adapter: HomeWeatherAdapter):FeedAdManager.FeedAdListener
