/*
 * Serializable holders for the saved-city list, which saveMyAddressList takes back as JSON text.
 * The list starts empty, and a new city has areaId 0 and empty text.
 */
package com.jallenia.base.data.bean

import java.io.Serializable

/** The user's saved cities, as the server's getMyAddressList answers them. */
class MyAddressBean : Serializable {
    var list: ArrayList<ItemAddressBean> = ArrayList()

    /**
     * One city: areaId 0 means none. minTemp/maxTemp/skycon are today's weather, defaultPush
     * non-zero marks the special reminder, isSelect the city shown, isLocation the located city.
     */
    class ItemAddressBean : Serializable {
        var areaId: Int = 0
        var areaName: String = ""
        var lon: String = ""
        var lat: String = ""
        var areaLevel: Int = 0
        var parentName: String = ""
        var minTemp: Int = 0
        var maxTemp: Int = 0
        var skycon: String = ""
        var defaultPush: Int = 0
        var isSelect: Boolean = false
        // location is private behind the read-only isLocation, so setLocation is the only way to
        // change it.
        private var location: Boolean = false

        val isLocation: Boolean get() = location

        fun setLocation(location: Boolean) {
            this.location = location
        }
    }
}
