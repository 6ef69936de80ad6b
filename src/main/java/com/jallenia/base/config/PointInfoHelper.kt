/*
 * A singleton holding one replaceable PointInfoBean, which starts from its default values.
 */
package com.jallenia.base.config

import com.jallenia.base.data.bean.PointInfoBean

/** The last known points of the user, kept while the app runs (point 0: not fetched yet). */
object PointInfoHelper {
    var pointInfo = PointInfoBean()
}
