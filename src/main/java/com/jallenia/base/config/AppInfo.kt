package com.jallenia.base.config

object AppInfo {
    /** The channel this build is published on, sent with the analytics events. */
    var channel: String = "official"
}
