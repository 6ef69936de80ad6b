/*
 * Builds the back end's Retrofit service and turns the server's envelope into a Result. getApi
 * keeps one ApiService per base URL and builds a new one when ApiConfig.baseUrl changes.
 * Repositories wrap each request as execute { getApi().x(...) }.
 */
package com.jallenia.base.data.net

import com.jallenia.base.manager.LoginManager
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The back end's address. A run sets it with -Dapp.api.url (or before the first call, through
 * [baseUrl]); without one it is this machine.
 */
object ApiConfig {
    var baseUrl: String = System.getProperty("app.api.url", "http://127.0.0.1:8090/")
}

/**
 * Holds the address the service was built for, next to the service, so a single comparison tells
 * whether it can be reused.
 */
private var service: Pair<String, ApiService>? = null

/** The back end's service, made again when the address changes. Each call carries the user's token. */
@Synchronized
fun getApi(): ApiService {
    val url = ApiConfig.baseUrl
    service?.let { if (it.first == url) return it.second }
    val client = OkHttpClient.Builder().addInterceptor { chain ->
        val token = LoginManager.getUserInfo()?.token
        chain.proceed(chain.request().newBuilder().apply { if (token != null) header("token", token) }.build())
    }.build()
    val api = Retrofit.Builder().baseUrl(url).client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build().create(ApiService::class.java)
    service = url to api
    return api
}

/** Calls the server and unwraps its envelope; a failed call or a non-zero code is an error. */
suspend fun <T> execute(call: suspend () -> BaseResponse<T>): Result<T> = try {
    val response = call()
    // E.g. code 0 gives Success(data), while code 3 with a null msg gives Error(3, "").
    if (response.code == 0) Result.Success(response.data) else Result.Error(response.code, response.msg ?: "")
} catch (e: Exception) {
    // Cancellation is rethrown so the caller's coroutine still stops; only other failures become
    // Error(-1, …).
    if (e is kotlinx.coroutines.CancellationException) throw e
    Result.Error(-1, e.message ?: e.javaClass.simpleName)
}
