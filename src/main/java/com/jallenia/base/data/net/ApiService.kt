/*
 * Declares the back end's endpoints for Retrofit, each path resolved against the base URL. Every
 * call is a suspend POST whose body is a string-to-string map, so numbers and lists travel as
 * text; saveMyAddressList, for example, takes its list as JSON text. Each answer comes wrapped in
 * BaseResponse with a typed payload: calls that only succeed or fail return BaseResponse<Any?>,
 * and getDailyDetail returns a raw JsonObject. Retrofit throws HttpException for a non-2xx reply
 * and IOException for network failures, which BaseViewModel.launch passes to onError when a call
 * runs in its block. ReceiveGoldData may carry a doublePointSecret, which the doubling calls take
 * back as map["doublePointSecret"].
 */
package com.jallenia.base.data.net

import com.google.gson.JsonObject
import com.jallenia.base.data.bean.AirQualityBean
import com.jallenia.base.data.bean.AirQualityHourBean
import com.jallenia.base.data.bean.CompareWeatherData
import com.jallenia.base.data.bean.FeedbackTypeBean
import com.jallenia.base.data.bean.HolidayData
import com.jallenia.base.data.bean.HomeWeatherTotalData
import com.jallenia.base.data.bean.LoginInfoBean
import com.jallenia.base.data.bean.MyAddressBean
import com.jallenia.base.data.bean.OssConfigBean
import com.jallenia.base.data.bean.PointInfoBean
import com.jallenia.base.data.bean.ReceiveGoldData
import com.jallenia.base.data.bean.TaskCenterData
import com.jallenia.base.data.bean.TodayInHistoryBean
import retrofit2.http.Body
import retrofit2.http.POST

/** The back end's calls. Each takes its parameters as a JSON body. */
interface ApiService {
    /**
     * Answers the current air of an area as AirQualityBean, with the AQI and the pollutants as
     * text and the level as aqiEnum.
     */
    @POST("getAirQualityDetail")
    suspend fun getAirQualityDetail(@Body map: HashMap<String, String>): BaseResponse<AirQualityBean>

    /**
     * Answers the AQI of the coming hours as AirQualityHourBean, whose maxTop and minTop bound the
     * items' aqi values. For example, hourly values 42, 88 and 65 give maxTop 88 and minTop 42.
     */
    @POST("getAirQualityHour")
    suspend fun getAirQualityHour(@Body map: HashMap<String, String>): BaseResponse<AirQualityHourBean>

    /** One day of the area's forecast in detail: map code, lon, lat and index (0 yesterday, 1 today). */
    @POST("getDailyDetail")
    suspend fun getDailyDetail(@Body map: HashMap<String, String>): BaseResponse<JsonObject>

    /** The user's saved cities, each with today's weather. */
    @POST("getMyAddressList")
    suspend fun getMyAddressList(@Body map: HashMap<String, String>): BaseResponse<MyAddressBean>

    /** Today's weather of map["areaCode"] and map["compareCode"] (with "areaLat", "compareLat"). */
    @POST("getCompareWeather")
    suspend fun getCompareWeather(@Body map: HashMap<String, String>): BaseResponse<CompareWeatherData>

    /** Replaces the user's saved cities by map["list"], a JSON list of ItemAddressBean. */
    @POST("saveMyAddressList")
    suspend fun saveMyAddressList(@Body map: HashMap<String, String>): BaseResponse<Any?>

    /** The weather of map["areaId"] (with "lon", "lat"): weatherHomeBean and fortyDayTrendBean. */
    @POST("getHomeWeather")
    suspend fun getHomeWeather(@Body map: HashMap<String, String>): BaseResponse<HomeWeatherTotalData>

    /** map["text"] spoken: a short audio clip as base64. */
    @POST("ttsGenerate")
    suspend fun ttsGenerate(@Body map: HashMap<String, String>): BaseResponse<String>
    /** Today's sign-in: its points, with a secret that doubles them once. */
    @POST("doSign")
    suspend fun doSign(@Body map: HashMap<String, String>): BaseResponse<ReceiveGoldData>
    /** Doubles today's sign-in points (map["doublePointSecret"]). */
    @POST("receiveDoubleSignPoint")
    suspend fun receiveDoubleSignPoint(@Body map: HashMap<String, String>): BaseResponse<ReceiveGoldData>
    /** Sends a verification code to map["mobile"]. */
    @POST("sendMobileCode")
    suspend fun sendMobileCode(@Body map: HashMap<String, String>): BaseResponse<Any?>
    /** Logs in by map["mobile"] and map["verifyCode"] (with "deviceId", "realChannel"): the user. */
    @POST("doMobileLogin")
    suspend fun doMobileLogin(@Body map: HashMap<String, String>): BaseResponse<LoginInfoBean>
    /** The kinds of feedback, each with its description phrases. */
    @POST("getFeedbackTypes")
    suspend fun getFeedbackTypes(@Body map: HashMap<String, String>): BaseResponse<List<FeedbackTypeBean>>
    /** Where to upload an image, with short-lived keys. */
    @POST("getOssConfig")
    suspend fun getOssConfig(@Body map: HashMap<String, String>): BaseResponse<OssConfigBean>
    /** Sends feedback: map["type"], "desc", "phone", "imageUrl". */
    @POST("submitFeedback")
    suspend fun submitFeedback(@Body map: HashMap<String, String>): BaseResponse<Any?>
    /** The holidays shown in the month grid of map["year"], map["month"]. */
    @POST("getHoliday")
    suspend fun getHoliday(@Body map: HashMap<String, String>): BaseResponse<List<HolidayData>>
    /** What happened on map["month"], map["day"] in past years. */
    @POST("todayInHistory")
    suspend fun todayInHistory(@Body map: HashMap<String, String>): BaseResponse<List<TodayInHistoryBean>>

    /** Doubles the points of a claim (map["doublePointSecret"]). */
    @POST("receiveDoublePoint")
    suspend fun receiveDoublePoint(@Body map: HashMap<String, String>): BaseResponse<ReceiveGoldData>

    /** The points of today's daily task map["dailyType"], once a day. */
    @POST("receiveDailyTaskPoint")
    suspend fun receiveDailyTaskPoint(@Body map: HashMap<String, String>): BaseResponse<ReceiveGoldData>

    /** The task centre: sign-in streak, daily and newbie tasks. */
    @POST("getTaskCenter")
    suspend fun getTaskCenter(@Body map: HashMap<String, String>): BaseResponse<TaskCenterData>

    /** The user's points: total, today's and their worth. */
    @POST("getPointInfo")
    suspend fun getPointInfo(@Body map: HashMap<String, String>): BaseResponse<PointInfoBean>

    /** The reward of newbie task map["type"] (1: phone bound, 2: WeChat bound), once. */
    @POST("receiveNewbieTaskPoint")
    suspend fun receiveNewbieTaskPoint(@Body map: HashMap<String, String>): BaseResponse<ReceiveGoldData>
}
