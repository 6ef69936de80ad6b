// Stand-in for AMap's location client (com.amap.api.location.AMapLocationClient): one fix from
// Android's LocationManager (the last known GPS or network location), named by Android's Geocoder.
// A run or test sets both through Robolectric ([geocoder]: the Geocoder whose answers a test sets). No location gives errorCode 12, as AMap's missing
// location permission does; no place name found gives errorCode 4.
package com.amap.api.location

import android.content.Context
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import java.util.Locale

fun interface AMapLocationListener {
    fun onLocationChanged(location: AMapLocation)
}

class AMapLocationClient(private val context: Context) {
    private var listener: AMapLocationListener? = null

    fun setLocationListener(listener: AMapLocationListener) {
        this.listener = listener
    }

    /** Reports one fix to the listener. */
    fun startLocation() {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val last = try {
            manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                ?: manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        } catch (e: SecurityException) {
            null
        }
        val result = AMapLocation(last ?: Location(LocationManager.GPS_PROVIDER))
        if (last == null) {
            result.errorCode = 12
            result.errorInfo = "no location"
        } else {
            val address = try {
                @Suppress("DEPRECATION")
                (geocoder ?: Geocoder(context, Locale.CHINA)).getFromLocation(last.latitude, last.longitude, 1)?.firstOrNull()
            } catch (e: Exception) {
                null
            }
            if (address == null) {
                result.errorCode = 4
                result.errorInfo = "no place name"
            } else {
                result.city = address.locality ?: address.adminArea ?: ""
                result.district = address.subLocality ?: ""
                result.adCode = address.extras?.getString("adcode") ?: "0"
            }
        }
        listener?.onLocationChanged(result)
    }

    /**
     * This does nothing here, while in AMap it ends the updates that startLocation begins. This
     * stub reports only once, synchronously, so there is nothing to stop.
     */
    fun stopLocation() {}

    fun onDestroy() {
        listener = null
    }

    companion object {
        /** The Geocoder used to name fixes; null: a new one for each fix. */
        var geocoder: Geocoder? = null
    }
}
