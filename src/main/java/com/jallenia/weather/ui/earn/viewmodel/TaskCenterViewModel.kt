/*
 * Loads the task centre and the user's points and claims rewards, publishing results through
 * LiveData the page observes. Every reward call goes through receive, which on success updates the
 * shared PointInfoHelper totals, republishes them and posts a PointRefreshEvent before the
 * caller's callback runs. Daily claims bump the task's completion count in place and republish the
 * task state. Newbie claims reload the whole task centre afterwards. Failed reward calls leave all
 * state unchanged and skip the callback.
 */
package com.jallenia.weather.ui.earn.viewmodel

import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jallenia.base.base.BaseRepository
import com.jallenia.base.base.BaseViewModel
import com.jallenia.base.config.PointInfoHelper
import com.jallenia.base.data.bean.PointInfoBean
import com.jallenia.base.data.bean.ReceiveGoldData
import com.jallenia.base.data.bean.TaskCenterData
import com.jallenia.base.data.net.BaseResponse
import com.jallenia.base.data.net.Result
import com.jallenia.base.data.net.execute
import com.jallenia.base.data.net.getApi
import com.jallenia.base.util.MMKVUtil
import org.greenrobot.eventbus.EventBus
import unnamed.PointRefreshEvent

/** What the task centre shows: its data, once loaded. */
data class TaskState(val taskCenterData: TaskCenterData? = null)

/** The task centre: points, sign-in, daily and newbie tasks, and their rewards. */
class TaskCenterViewModel : BaseViewModel<BaseRepository<*>>() {
    private val pointInfo = MutableLiveData<PointInfoBean>()
    private val taskState = MutableLiveData<TaskState>()
    private val loading = MutableLiveData<Boolean>()

    fun pointInfoData(): LiveData<PointInfoBean> = pointInfo
    fun taskStateData(): LiveData<TaskState> = taskState
    /**
     * This gives callers that set the task state directly the mutable form.
     */
    fun mutableTaskStateData(): MutableLiveData<TaskState> = taskState
    /**
     * This never returns null: it gives an empty state before the first load.
     */
    fun baseTaskState(): TaskState = taskState.value ?: TaskState()
    fun loadingData(): LiveData<Boolean> = loading

    /** Loads the task centre; while the page's [view] is there, a loading dialog shows. */
    fun requestTaskCenter(view: View?) {
        // A load with no view never raises loading, but onFinished still sets it to false.
        if (view != null) loading.value = true
        launch(block = { execute { getApi().getTaskCenter(HashMap()) } }, onSuccess = {
            if (it is Result.Success) taskState.value = TaskState(it.data)
        }, onFinished = { loading.value = false })
    }

    fun requestPointInfo() {
        launch(block = { execute { getApi().getPointInfo(HashMap()) } }, onSuccess = {
            if (it is Result.Success) {
                PointInfoHelper.pointInfo = it.data
                pointInfo.value = it.data
            }
        })
    }

    /** Signs in for today (keeping the secret that doubles it and the time), then runs [onDone]. */
    fun signIn(onDone: () -> Unit) {
        // onDone runs whether or not the sign-in succeeded, so it cannot rely on the secret having
        // been saved.
        launch(block = { execute { getApi().doSign(HashMap()) } }, onSuccess = {
            if (it is Result.Success) {
                MMKVUtil.save("double_point_secret", it.data.doublePointSecret)
                MMKVUtil.save("ordinary_sign_in_time", System.currentTimeMillis())
            }
            onDone()
        })
    }

    /** Claims [task] once more; it counts one more completion. */
    fun receiveDailyTaskGold(task: TaskCenterData.PointDailyTask, onSuccess: (ReceiveGoldData) -> Unit) {
        receive({ getApi().receiveDailyTaskPoint(hashMapOf("dailyType" to task.type.toString())) }) {
            // The count changes on the passed object itself. Republishing the same state makes
            // observers redraw, which shows the new count when the task belongs to that state.
            task.completeNumber = task.completeNumber + 1
            taskState.value = baseTaskState()
            onSuccess(it)
        }
    }

    fun doubleReward(doublePointSecret: String, desType: Int, onSuccess: (ReceiveGoldData) -> Unit) {
        receive({
            getApi().receiveDoublePoint(hashMapOf("doublePointSecret" to doublePointSecret, "desType" to desType.toString()))
        }, onSuccess)
    }

    fun receiveBindMobileReward(onSuccess: (ReceiveGoldData) -> Unit) = receiveNewbie(1, onSuccess)

    fun receiveBindWeChatReward(onSuccess: (ReceiveGoldData) -> Unit) = receiveNewbie(2, onSuccess)

    private fun receiveNewbie(type: Int, onSuccess: (ReceiveGoldData) -> Unit) {
        receive({ getApi().receiveNewbieTaskPoint(hashMapOf("type" to type.toString())) }) {
            onSuccess(it)
            // The reload passes no view, so no loading dialog shows. The refreshed newbie list
            // then reflects the claim.
            requestTaskCenter(null)
        }
    }

    /** Makes a reward call; on success the points shown take the new totals, then [onSuccess] runs. */
    private fun receive(call: suspend () -> BaseResponse<ReceiveGoldData>, onSuccess: (ReceiveGoldData) -> Unit) {
        launch(block = { execute(call) }, onSuccess = {
            if (it is Result.Success) {
                val data = it.data
                // money and point take the server's totals, while todayPoint adds this claim. For
                // example, 120 today plus a receivePoint of 30 gives 150.
                PointInfoHelper.pointInfo.apply {
                    money = data.money
                    point = data.point
                    todayPoint += data.receivePoint
                }
                // The shared object itself is published, so this page and every reader of
                // PointInfoHelper see the same values.
                pointInfo.value = PointInfoHelper.pointInfo
                EventBus.getDefault().post(PointRefreshEvent())
                onSuccess(data)
            }
        })
    }
}
