// Stand-in for the bytedance ad SDK's feed ad (TTFeedAd): only the type; no ad is ever loaded.
package com.bytedance.sdk.openadsdk

/**
 * Declares nothing, unlike the SDK's TTFeedAd, which gives the ad's title, images and views.
 */
interface TTFeedAd
