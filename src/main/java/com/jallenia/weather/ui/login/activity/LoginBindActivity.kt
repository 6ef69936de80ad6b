/*
 * Drives a phone-number binding screen. Text watchers copy the two input fields into
 * LoginBindViewModel, and click handlers validate input before asking the ViewModel to send a code
 * or log in by mobile. LiveData observers react to the results. A successful send marks the code
 * as sent and starts a once-per-second countdown on i, which blocks further sends until it ends. A
 * successful bind posts LoginEvent(1) on EventBus and closes the screen. Binding needs, in order,
 * an 11-character phone, a 4-character code, a prior successful send and the agreement flag.
 */
package com.jallenia.weather.ui.login.activity

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import com.jallenia.base.base.BaseActivity
import com.jallenia.base.util.ToastUtil
import com.jallenia.weather.databinding.ActivityLoginBindBinding
import com.jallenia.weather.ui.login.viewmodel.LoginBindViewModel
import com.jallenia.weather.ui.web.WebViewActivity
import com.szlkfn.zhkeweather.R
import java.util.Timer
import java.util.TimerTask
import unnamed.ClickTracker
import org.greenrobot.eventbus.EventBus
import unnamed.LoginEvent

class LoginBindActivity : BaseActivity<LoginBindViewModel, ActivityLoginBindBinding>() {

    /**
     * Seconds left in the countdown. It starts at 59 and is reset to 60 when a run ends, so the
     * trailing decrement leaves it at 59 for the next run.
     */
    private var countdownSeconds = 59L
    /**
     * Cleared on every tick while time remains and set again when the countdown ends; the click
     * handler on i sends nothing while it is false.
     */
    private var canSendCode = true
    private var countdownTimer = Timer()
    private var countdownTask = CountdownTask()

    override fun getLayoutId() = R.layout.activity_login_bind

    override fun initView() {
        initListener()
    }

    override fun initDataObserver() {
        // Only a successful send records the code as sent, which the bind handler checks before
        // logging in.
        mViewModel.sendCodeResult.observe(this) { success ->
            if (success) {
                ToastUtil.showShort("发送验证码成功")
                mViewModel.setCodeSent(true)
                startCountdown()
            } else {
                ToastUtil.showShort("发送验证码失败")
            }
        }

        mViewModel.bindResult.observe(this) { success ->
            if (success) {
                EventBus.getDefault().post(LoginEvent(1))
                ToastUtil.showShort("绑定手机号成功")
                finish()
            } else {
                ToastUtil.showShort("请输入正确的验证码")
            }
        }

        // Fires once after loadData, because enableAgreement sets the value to true, so e starts
        // selected.
        mViewModel.agreementChecked.observe(this) { checked ->
            mDataBinding.e.isSelected = checked
            updateLoginEnabled()
        }
    }

    override fun loadData() {
        mViewModel.enableAgreement()
    }

    /**
     * Stops the timer so no tick writes to mDataBinding after the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        countdownTimer.cancel()
        countdownTask.cancel()
    }

    private fun startCountdown() {
        // A cancelled Timer or an already scheduled TimerTask throws IllegalStateException if
        // scheduled again, so each countdown needs fresh ones. A countdown still running (a second
        // send answered) is stopped first, so one timer ticks.
        countdownTimer.cancel()
        countdownTimer = Timer()
        // The zero delay makes the first tick run at once, showing "59s", and then one tick
        // follows every 1000 ms.
        countdownTask = CountdownTask().also { countdownTimer.schedule(it, 0, 1000) }
    }

    inner class CountdownTask : TimerTask() {
        override fun run() {
            // TimerTask.run executes on the Timer's background thread, so the tick is posted to
            // the UI thread before it touches views.
            runOnUiThread { tickCountdown() }
        }

        private fun tickCountdown() {
            if (countdownSeconds > 0) {
                canSendCode = false
                // For example, 7 seconds left gives "7", which is padded to "07s"; 59 stays "59s".
                val secondsStr = (countdownSeconds % 60).toString()
                val displayText = if (secondsStr.length == 1) "0$secondsStr" else secondsStr
                mDataBinding.i.text = "${displayText}s"
            } else {
                // At zero the task and timer are cancelled, so startCountdown must create new ones
                // for the next send.
                canSendCode = true
                this.cancel()
                countdownTimer.cancel()
                mDataBinding.i.text = "发送"
                countdownSeconds = 60
            }
            // Runs on both branches. A tick with 1 left shows "01s" and moves to 0, and the next
            // tick ends the countdown after 59 visible ticks.
            countdownSeconds--
        }
    }

    private fun initListener() {

        mDataBinding.c.setOnClickListener {
            ClickTracker.trackClick(it)
            finish()
        }
        mDataBinding.k.setOnClickListener {
            ClickTracker.trackClick(it)
            finish()
        }

        mDataBinding.b.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // phoneNumber stays null until the first edit, which is why the readers call
                // orEmpty.
                mViewModel.phoneNumber.value = s.toString()
                updateLoginEnabled()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        mDataBinding.a.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                mViewModel.verifyCode.value = s.toString()
                updateLoginEnabled()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        mDataBinding.d.setOnClickListener {
            ClickTracker.trackClick(it)
            mDataBinding.b.setText("")
        }

        mDataBinding.i.setOnClickListener {
            ClickTracker.trackClick(it)
            if (canSendCode) {
                // Nothing is sent while a countdown runs, and the length check alone already
                // rejects an empty value.
                val phone = mViewModel.phoneNumber.value.orEmpty()
                if (phone.isNotEmpty() && phone.length == 11) {
                    mViewModel.sendMobileCode(phone)
                } else {
                    ToastUtil.showShort("请填写正确的手机号")
                }
            }
        }

        mDataBinding.e.setOnClickListener {
            ClickTracker.trackClick(it)
            mViewModel.toggleAgreement()
        }

        mDataBinding.g.setOnClickListener {
            ClickTracker.trackClick(it)
            mViewModel.toggleAgreement()
        }

        mDataBinding.j.setOnClickListener {
            ClickTracker.trackClick(it)
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("url", "https://agreements.example/server.html?id=YOUR_APP_ID")
            startActivity(intent)
        }

        mDataBinding.h.setOnClickListener {
            ClickTracker.trackClick(it)
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("url", "https://agreements.example/policy.html?id=YOUR_APP_ID")
            startActivity(intent)
        }

        mDataBinding.f.setOnClickListener {
            ClickTracker.trackClick(it)
            val phone = mViewModel.phoneNumber.value.orEmpty()
            val verifyCode = mViewModel.verifyCode.value.orEmpty()
            val isChecked = mViewModel.agreementChecked.value ?: false

            // A phone or code of the wrong length returns with no toast; only the later checks
            // show a message.
            if (phone.isEmpty() || phone.length != 11 || verifyCode.isEmpty() || verifyCode.length != 4) return@setOnClickListener

            if (!mViewModel.isCodeSent) {
                ToastUtil.showShort("请输入正确的验证码")
                return@setOnClickListener
            }

            if (!isChecked) {
                ToastUtil.showShort("请先同意以下协议")
                return@setOnClickListener
            }

            // The outcome arrives through bindResult, which initDataObserver observes.
            mViewModel.loginByMobile(phone, verifyCode)
        }
    }

    private fun updateLoginEnabled() {

    }
}
