// Stand-in for AMap's location result (com.amap.api.location.AMapLocation): an Android Location
// with the place names and the area code found for it, and an error code (0 = a good fix).
package com.amap.api.location

import android.location.Location

class AMapLocation(location: Location) : Location(location) {
    var errorCode: Int = 0
    var errorInfo: String = ""
    var city: String = ""
    var district: String = ""
    var adCode: String = "0"
}
