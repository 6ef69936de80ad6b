package com.jallenia.base.data.net

import com.jallenia.base.data.bean.LoginInfoBean
import com.jallenia.base.data.bean.MyAddressBean
import retrofit2.http.Body
import retrofit2.http.POST

/** The back end's calls. Each takes its parameters as a JSON body. */
interface ApiService {
    /** The user's saved cities, each with today's weather. */
    @POST("getMyAddressList")
    suspend fun getMyAddressList(@Body map: HashMap<String, String>): BaseResponse<MyAddressBean>

    /** Replaces the user's saved cities by map["list"], a JSON list of ItemAddressBean. */
    @POST("saveMyAddressList")
    suspend fun saveMyAddressList(@Body map: HashMap<String, String>): BaseResponse<Any?>

    /** Sends a verification code to map["mobile"]. */
    @POST("sendMobileCode")
    suspend fun sendMobileCode(@Body map: HashMap<String, String>): BaseResponse<Any?>

    /** Logs in by map["mobile"] and map["verifyCode"] (with "deviceId", "realChannel"): the user. */
    @POST("doMobileLogin")
    suspend fun doMobileLogin(@Body map: HashMap<String, String>): BaseResponse<LoginInfoBean>
}
