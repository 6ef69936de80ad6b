/*
 * Holds the binding screen's form state as LiveData and runs two network calls through launch.
 * sendMobileCode posts only success or failure to sendCodeResult. loginByMobile sends the phone,
 * code, device id and channel, and stores the returned login data before reporting to bindResult.
 * codeSent is set from outside through setCodeSent and read through isCodeSent.
 */
package com.jallenia.weather.ui.login.viewmodel

import androidx.lifecycle.MutableLiveData
import com.jallenia.base.base.BaseRepository
import com.jallenia.base.base.BaseViewModel
import com.jallenia.base.data.net.Result
import com.jallenia.base.data.net.execute
import com.jallenia.base.data.net.getApi
import com.jallenia.base.manager.LoginManager
import com.jallenia.base.config.AppInfo
import unnamed.CityManager
import unnamed.DeviceUtil

class LoginBindViewModel : BaseViewModel<BaseRepository<*>>() {

    val agreementChecked = MutableLiveData<Boolean>()
    // Set to true once a verification code has been sent successfully
    private var codeSent = false

    val phoneNumber = MutableLiveData<String>()
    val verifyCode = MutableLiveData<String>()

    val sendCodeResult = MutableLiveData<Boolean>()
    val bindResult = MutableLiveData<Boolean>()

    val isCodeSent: Boolean
        get() = codeSent

    fun enableAgreement() {
        agreementChecked.value = true
    }

    fun toggleAgreement() {
        // A null value counts as false, so the first toggle before any value is set yields true.
        val current = agreementChecked.value ?: false
        agreementChecked.value = !current
    }

    fun setCodeSent(sent: Boolean) {
        codeSent = sent
    }

    fun sendMobileCode(mobile: String) {
        launch(
            block = {
                val params = hashMapOf("mobile" to mobile)
                execute { getApi().sendMobileCode(params) }
            },
            onFinished = {
                sendCodeResult.value = it is Result.Success
            }
        )
    }

    fun loginByMobile(mobile: String, verifyCode: String) {
        launch(
            block = {
                val params = hashMapOf(
                    "mobile" to mobile,
                    "verifyCode" to verifyCode,
                    "deviceId" to DeviceUtil.getDeviceId(),
                    "realChannel" to AppInfo.channel
                )
                execute { getApi().doMobileLogin(params) }
            },
            onFinished = {
                when (it) {
                    is Result.Success -> {
                        // The response's login info and city id are stored and DeviceUtil is
                        // notified before bindResult is set, so bindResult is the last value to
                        // change.
                        LoginManager.setLoginInfo(it.data)
                        DeviceUtil.onLoginSuccess()
                        CityManager.setCurrentAreaId(it.data.chooseCityId)
                        bindResult.value = true
                    }
                    else -> {
                        bindResult.value = false
                    }
                }
            }
        )
    }
}
