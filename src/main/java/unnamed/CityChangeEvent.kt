package unnamed

import com.amap.api.location.AMapLocation

/**
 * The saved cities changed on a city screen. A [location] is a new fix for the located city;
 * otherwise [type] says what changed, and a DELETE names the deleted [areaId].
 */
class CityChangeEvent(
    val location: AMapLocation? = null,
    val type: CityActionType = CityActionType.REFRESH,
    val areaId: Int = 0
)
