package com.jallenia.base.data.net

import com.jallenia.base.data.bean.AirQualityBean
import com.jallenia.base.data.bean.AirQualityHourBean
import retrofit2.http.Body
import retrofit2.http.POST

/** The back end's calls. Each takes its parameters as a JSON body. */
interface ApiService {
    @POST("getAirQualityDetail")
    suspend fun getAirQualityDetail(@Body map: HashMap<String, String>): BaseResponse<AirQualityBean>

    @POST("getAirQualityHour")
    suspend fun getAirQualityHour(@Body map: HashMap<String, String>): BaseResponse<AirQualityHourBean>
}
