/*
 * Shows a compass dial that turns with heading readings, and places five small labels on its rim
 * at the day's directions for five deities taken from a Lunar date. A row of tabs picks which
 * deity's direction and description text appear. Readings come from Compass through a listener and
 * move to the UI thread. animateRotation then turns the dial image, and updateDirectionLabels and
 * positionViews move the labels to match. The date comes from the intent's "id" extra through the
 * view model, whose observer resets the tabs to the first one; Compass is built in onCreate,
 * started in onStart and onResume, and stopped in onPause and onStop.
 */
package com.jallenia.weather.ui.calendar.activity

import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.TextView
import com.jallenia.ad.util.ReSplashHelper
import com.jallenia.weather.AdBaseActivity
import com.jallenia.weather.databinding.ActivityCompassBinding
import com.jallenia.weather.ui.calendar.viewmodel.CompassViewModel
import com.szlkfn.zhkeweather.R
import java.util.Date
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import unnamed.AdStatus
import unnamed.PageReloader
import unnamed.ClickTracker
import unnamed.Compass
import unnamed.InterstitialAdLoader
import unnamed.DateUtil
import com.nlf.calendar.Lunar

/**
 * The two type arguments fix the types of mViewModel and mDataBinding, which the methods below
 * read from the base class.
 */
class NewCompassActivity : AdBaseActivity<CompassViewModel, ActivityCompassBinding>() {

    private val tag = "CompassActivity"

    /**
     * Set in onCreate; onStart, onResume, onPause and onStop all use it, so it must exist before
     * the first of them runs.
     */
    private lateinit var compass: Compass

    /**
     * Cumulative dial angle in degrees, equal to the end of the last animation. It is never
     * wrapped to 0–360, so after many turns it can lie far outside that range; only differences
     * from it matter.
     */
    private var currentDegree = 0f

    private var adShown = false // 标志是否已经尝试展示广告

    // 将这些方向映射到角度上，以便后续使用
    private fun directionToAngle(direction: String): Int {
        // These angles place a label around the dial centre in positionViews: 0 is straight below
        // the centre, 180 straight above, 90 to the right and -90 to the left, so south is at the
        // bottom and north at the top before rotation. Any string not listed falls back to 180,
        // the same spot as 正北.
        return when (direction) {
            "东北" -> 135
            "东南" -> 45
            "正东" -> 90
            "正北" -> 180
            "正南" -> 0
            "正西" -> -90
            "西北" -> -135
            "西南" -> -45
            else -> 180
        }
    }

    /**
     * pos 0 to 4 follows the tab order set in initListener. The chosen tab and its rim label get
     * the selected background and white text, and the other four pairs are reset, so only one pair
     * looks selected at a time; any other pos changes nothing.
     */
    private fun showDirectionTab(pos: Int) {
        // With no date in the view model yet, today's date is used, so the text still shows the
        // current day's directions.
        val lunar = mViewModel.getDate().value ?: Lunar(Date())
        when (pos) {
            0 -> {  //财神
                mDataBinding.rtvCaishen.setBackgroundResource(R.drawable.icon_compass_god_select)
                mDataBinding.tvCaiMini.setBackgroundResource(R.drawable.icon_compass_god_select)
                mDataBinding.rtvCaishen.setTextColor(resources.getColor(R.color.color_white))
                mDataBinding.tvCaiMini.setTextColor(resources.getColor(R.color.color_white))

                mDataBinding.rtvXicai.setBackgroundResource(R.drawable.icon_compass_god)
                mDataBinding.tvXiMini.setBackgroundResource(R.drawable.icon_compass_god)
                mDataBinding.rtvXicai.setTextColor(resources.getColor(R.color.cA56B22))
                mDataBinding.tvXiMini.setTextColor(resources.getColor(R.color.cA56B22))

                mDataBinding.rtvFugui.setBackgroundResource(R.drawable.icon_compass_god)
                mDataBinding.tvFuMini.setBackgroundResource(R.drawable.icon_compass_god)
                mDataBinding.rtvFugui.setTextColor(resources.getColor(R.color.cA56B22))
                mDataBinding.tvFuMini.setTextColor(resources.getColor(R.color.cA56B22))

                mDataBinding.rtvYanggui.setBackgroundResource(R.drawable.icon_compass_god)
                mDataBinding.tvYangMini.setBackgroundResource(R.drawable.icon_compass_god)
                mDataBinding.rtvYanggui.setTextColor(resources.getColor(R.color.cA56B22))
                mDataBinding.tvYangMini.setTextColor(resources.getColor(R.color.cA56B22))

                mDataBinding.rtvYingui.setBackgroundResource(R.drawable.icon_compass_god)
                mDataBinding.tvYinMini.setBackgroundResource(R.drawable.icon_compass_god)
                mDataBinding.rtvYingui.setTextColor(resources.getColor(R.color.cA56B22))
                mDataBinding.tvYinMini.setTextColor(resources.getColor(R.color.cA56B22))

                // The heading shows the deity's direction for the chosen day; the description is
                // fixed text per tab.
                mDataBinding.tvDirection.text = "财神方位：${lunar.dayPositionCaiDesc}"
                mDataBinding.tvDirectionDescription.text =
                    "财神主管财源的神，打牌、游戏增强财运"



            }
            1 -> {  // 喜神

                mDataBinding.rtvCaishen.setBackgroundResource(R.drawable.icon_compass_god)
                mDataBinding.tvCaiMini.setBackgroundResource(R.drawable.icon_compass_god)
                mDataBinding.rtvCaishen.setTextColor(resources.getColor(R.color.cA56B22))
                mDataBinding.tvCaiMini.setTextColor(resources.getColor(R.color.cA56B22))

                mDataBinding.rtvXicai.setBackgroundResource(R.drawable.icon_compass_god_select)
                mDataBinding.tvXiMini.setBackgroundResource(R.drawable.icon_compass_god_select)
                mDataBinding.rtvXicai.setTextColor(resources.getColor(R.color.color_white))
                mDataBinding.tvXiMini.setTextColor(resources.getColor(R.color.color_white))

                mDataBinding.rtvFugui.setBackgroundResource(R.drawable.icon_compass_god)
                mDataBinding.tvFuMini.setBackgroundResource(R.drawable.icon_compass_god)
                mDataBinding.rtvFugui.setTextColor(resources.getColor(R.color.cA56B22))
                mDataBinding.tvFuMini.setTextColor(resources.getColor(R.color.cA56B22))

                mDataBinding.rtvYanggui.setBackgroundResource(R.drawable.icon_compass_god)
                mDataBinding.tvYangMini.setBackgroundResource(R.drawable.icon_compass_god)
                mDataBinding.rtvYanggui.setTextColor(resources.getColor(R.color.cA56B22))
                mDataBinding.tvYangMini.setTextColor(resources.getColor(R.color.cA56B22))

                mDataBinding.rtvYingui.setBackgroundResource(R.drawable.icon_compass_god)
                mDataBinding.tvYinMini.setBackgroundResource(R.drawable.icon_compass_god)
                mDataBinding.rtvYingui.setTextColor(resources.getColor(R.color.cA56B22))
                mDataBinding.tvYinMini.setTextColor(resources.getColor(R.color.cA56B22))

                mDataBinding.tvDirection.text = "喜神方位：${lunar.dayPositionXiDesc}"
                mDataBinding.tvDirectionDescription.text =
                    "喜神趋吉避凶，追求喜乐，恋爱结婚必看"


            }
            2 -> { // 福神

                mDataBinding.rtvCaishen.setBackgroundResource(R.drawable.icon_compass_god)
                mDataBinding.tvCaiMini.setBackgroundResource(R.drawable.icon_compass_god)
                mDataBinding.rtvCaishen.setTextColor(resources.getColor(R.color.cA56B22))
                mDataBinding.tvCaiMini.setTextColor(resources.getColor(R.color.cA56B22))

                mDataBinding.rtvXicai.setBackgroundResource(R.drawable.icon_compass_god)
                mDataBinding.tvXiMini.setBackgroundResource(R.drawable.icon_compass_god)
                mDataBinding.rtvXicai.setTextColor(resources.getColor(R.color.cA56B22))
                mDataBinding.tvXiMini.setTextColor(resources.getColor(R.color.cA56B22))

                mDataBinding.rtvFugui.setBackgroundResource(R.drawable.icon_compass_god_select)
                mDataBinding.tvFuMini.setBackgroundResource(R.drawable.icon_compass_god_select)
                mDataBinding.rtvFugui.setTextColor(resources.getColor(R.color.color_white))
                mDataBinding.tvFuMini.setTextColor(resources.getColor(R.color.color_white))

                mDataBinding.rtvYanggui.setBackgroundResource(R.drawable.icon_compass_god)
                mDataBinding.tvYangMini.setBackgroundResource(R.drawable.icon_compass_god)
                mDataBinding.rtvYanggui.setTextColor(resources.getColor(R.color.cA56B22))
                mDataBinding.tvYangMini.setTextColor(resources.getColor(R.color.cA56B22))

                mDataBinding.rtvYingui.setBackgroundResource(R.drawable.icon_compass_god)
                mDataBinding.tvYinMini.setBackgroundResource(R.drawable.icon_compass_god)
                mDataBinding.rtvYingui.setTextColor(resources.getColor(R.color.cA56B22))
                mDataBinding.tvYinMini.setTextColor(resources.getColor(R.color.cA56B22))

                mDataBinding.tvDirection.text = "福神方位：${lunar.dayPositionFuDesc}"
                mDataBinding.tvDirectionDescription.text =
                    "福神能让幸福降临，福运绵长，吉星高照"


            }
            3 -> { // 阳贵神

                mDataBinding.rtvCaishen.setBackgroundResource(R.drawable.icon_compass_god)
                mDataBinding.tvCaiMini.setBackgroundResource(R.drawable.icon_compass_god)
                mDataBinding.rtvCaishen.setTextColor(resources.getColor(R.color.cA56B22))
                mDataBinding.tvCaiMini.setTextColor(resources.getColor(R.color.cA56B22))

                mDataBinding.rtvXicai.setBackgroundResource(R.drawable.icon_compass_god)
                mDataBinding.tvXiMini.setBackgroundResource(R.drawable.icon_compass_god)
                mDataBinding.rtvXicai.setTextColor(resources.getColor(R.color.cA56B22))
                mDataBinding.tvXiMini.setTextColor(resources.getColor(R.color.cA56B22))

                mDataBinding.rtvFugui.setBackgroundResource(R.drawable.icon_compass_god)
                mDataBinding.tvFuMini.setBackgroundResource(R.drawable.icon_compass_god)
                mDataBinding.rtvFugui.setTextColor(resources.getColor(R.color.cA56B22))
                mDataBinding.tvFuMini.setTextColor(resources.getColor(R.color.cA56B22))

                mDataBinding.rtvYanggui.setBackgroundResource(R.drawable.icon_compass_god_select)
                mDataBinding.tvYangMini.setBackgroundResource(R.drawable.icon_compass_god_select)
                mDataBinding.rtvYanggui.setTextColor(resources.getColor(R.color.color_white))
                mDataBinding.tvYangMini.setTextColor(resources.getColor(R.color.color_white))

                mDataBinding.rtvYingui.setBackgroundResource(R.drawable.icon_compass_god)
                mDataBinding.tvYinMini.setBackgroundResource(R.drawable.icon_compass_god)
                mDataBinding.rtvYingui.setTextColor(resources.getColor(R.color.cA56B22))
                mDataBinding.tvYinMini.setTextColor(resources.getColor(R.color.cA56B22))

                mDataBinding.tvDirection.text = "阳贵神方位：${lunar.dayPositionYangGuiDesc}"
                mDataBinding.tvDirectionDescription.text =
                    "阳贵在白天，在此方位容易求得贵人相助"


            }
            4 -> { // 阴贵神

                mDataBinding.rtvCaishen.setBackgroundResource(R.drawable.icon_compass_god)
                mDataBinding.tvCaiMini.setBackgroundResource(R.drawable.icon_compass_god)
                mDataBinding.rtvCaishen.setTextColor(resources.getColor(R.color.cA56B22))
                mDataBinding.tvCaiMini.setTextColor(resources.getColor(R.color.cA56B22))

                mDataBinding.rtvXicai.setBackgroundResource(R.drawable.icon_compass_god)
                mDataBinding.tvXiMini.setBackgroundResource(R.drawable.icon_compass_god)
                mDataBinding.rtvXicai.setTextColor(resources.getColor(R.color.cA56B22))
                mDataBinding.tvXiMini.setTextColor(resources.getColor(R.color.cA56B22))

                mDataBinding.rtvFugui.setBackgroundResource(R.drawable.icon_compass_god)
                mDataBinding.tvFuMini.setBackgroundResource(R.drawable.icon_compass_god)
                mDataBinding.rtvFugui.setTextColor(resources.getColor(R.color.cA56B22))
                mDataBinding.tvFuMini.setTextColor(resources.getColor(R.color.cA56B22))

                mDataBinding.rtvYanggui.setBackgroundResource(R.drawable.icon_compass_god)
                mDataBinding.tvYangMini.setBackgroundResource(R.drawable.icon_compass_god)
                mDataBinding.rtvYanggui.setTextColor(resources.getColor(R.color.cA56B22))
                mDataBinding.tvYangMini.setTextColor(resources.getColor(R.color.cA56B22))

                mDataBinding.rtvYingui.setBackgroundResource(R.drawable.icon_compass_god_select)
                mDataBinding.tvYinMini.setBackgroundResource(R.drawable.icon_compass_god_select)
                mDataBinding.rtvYingui.setTextColor(resources.getColor(R.color.color_white))
                mDataBinding.tvYinMini.setTextColor(resources.getColor(R.color.color_white))

                mDataBinding.tvDirection.text = "阴贵神方位：${lunar.dayPositionYinGuiDesc}"
                mDataBinding.tvDirectionDescription.text =
                    "阴贵在晚上，在此方位容易求得贵人相助"

            }
        }

    }

    private fun animateRotation(newDegree: Float) {
        // Each animation starts from the previous target, so consecutive readings chain without
        // jumping. A reading across north turns the short way: the target is taken within 180° of
        // the last one. The pivot is the image centre.
        val target = currentDegree + ((newDegree - currentDegree + 180f).mod(360f) - 180f)
        // Both angles are negated so the image turns against the heading (positive degrees rotate
        // clockwise on Android), which keeps the dial's north fixed while the device turns.
        val rotation = RotateAnimation(
            -currentDegree,
            -target,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        // Stored before the animation starts, so the next reading, even one arriving
        // mid-animation, chains from this target.
        currentDegree = target
        rotation.duration = 500
        rotation.repeatCount = 0
        // Keeps the image at the end angle; without it the dial would snap back to its unrotated
        // layout after 500 ms.
        rotation.fillAfter = true
        mDataBinding.ivCompass.startAnimation(rotation)
        // Labels jump at once to the raw reading instead of animating with the dial. The raw value
        // and the target differ by a multiple of 360, so they give the same sin and cos in
        // positionViews.
        updateDirectionLabels(newDegree)
    }

    private fun initCompass() {
        // Must run before onStart, which calls compass.start; reading the lateinit field earlier
        // would throw.
        compass = Compass(this)
        compass.setListener(createCompassListener()) // 设置罗盘角度监听器
    }

    private fun initListener(){
        mDataBinding.layoutBack.setOnClickListener { view ->
            ClickTracker.trackClick(view)
            finish()
        }
        mDataBinding.layoutCalibration.setOnClickListener { view ->
            ClickTracker.trackClick(view)
            //刷新界面
            PageReloader.beforeReload(this)
            // Starts a fresh copy of this screen with the same intent, so the "id" extra and its
            // date carry over. This instance is not finished here, and the new one gets its own
            // first-resume ad attempt because adShown starts false there.
            startActivity(intent)

        }

        // Tab indices 0 to 4 here must match the cases in showDirectionTab.
        mDataBinding.rtvCaishen.setOnClickListener { view ->
            ClickTracker.trackClick(view)
            showDirectionTab(0)
        }
        mDataBinding.rtvXicai.setOnClickListener { view ->
            ClickTracker.trackClick(view)
            showDirectionTab(1)
        }
        mDataBinding.rtvFugui.setOnClickListener { view ->
            ClickTracker.trackClick(view)
            showDirectionTab(2)
        }
        mDataBinding.rtvYanggui.setOnClickListener { view ->
            ClickTracker.trackClick(view)
            showDirectionTab(3)
        }
        mDataBinding.rtvYingui.setOnClickListener { view ->
            ClickTracker.trackClick(view)
            showDirectionTab(4)
        }
    }

    fun loadFromIntent() {
        // If extras exist without an "id" key, Bundle.getInt returns 0, so loadDate(0) still runs.
        // With no extras at all, loadDate is skipped and the screen uses whatever date the view
        // model holds, or today's date where that is null.
        val id = intent.extras?.getInt("id")

        id?.let {
            mViewModel.loadDate(it)
        }
    }



    /**
     * Runs on every compass reading and rereads the date each time. The two lists are parallel:
     * index i of textViews pairs with index i of directions, so both must keep the tab order.
     */
    private fun updateDirectionLabels(degree: Float) {
        val lunar = mViewModel.getDate().value ?: Lunar(Date())

        val textViews = mutableListOf<TextView>().apply {
            add(mDataBinding.tvCaiMini)
            add(mDataBinding.tvXiMini)
            add(mDataBinding.tvFuMini)
            add(mDataBinding.tvYangMini)
            add(mDataBinding.tvYinMini)
        }

        val directions = mutableListOf<String>().apply {
            add(lunar.dayPositionCaiDesc)
            add(lunar.dayPositionXiDesc)
            add(lunar.dayPositionFuDesc)
            add(lunar.dayPositionYangGuiDesc)
            add(lunar.dayPositionYinGuiDesc)
        }

        // 为了确保方位相同时，文本距离得当，我们将同方位的视图归类
        val directionGroups = directions.mapIndexed { index, direction ->
            direction to textViews[index]
        }.groupBy({ it.first }, { it.second })

        // Example: if 财神 and 福神 both sit at 正东, the group 正东 holds [tvCaiMini, tvFuMini] in list
        // order, and positionViews spreads them as index 0 and 1. A label alone in its group stays
        // exactly on its direction.
        directionGroups.forEach { (direction, views) ->
            positionViews(degree, direction, views)
        }
    }

    private fun positionViews(degree: Float, direction: String, views: List<View>) {
        // Half the dial's width serves as the rim radius. Before the first layout the width is 0,
        // so every label stays at its laid-out position.
        val centerX = mDataBinding.ivCompass.width / 2
        val angle = directionToAngle(direction)

        // The index offsets work out to 0, -8, +8, -16 and +16 degrees for indices 0 to 4. They
        // alternate sides of the direction in widening steps of 8.
        views.forEachIndexed { index, textView ->
            val textAngle = angle + degree

            // 根据视图的索引调整偏移量，以防止重叠
            val offsetAngle = textAngle + (if (index > 0) (index - 1) / 2 + 1 else 0) * 8 * (-1.0).pow(
                index.toDouble()
            )

            // 将角度转换为弧度
            val offsetRad = (offsetAngle / 180 * Math.PI)

            // Example: 正东 (90) with a reading of 30 gives 120°, and the second label in its group
            // lands at 112°. translationX is then sin(112°)·r and translationY is cos(112°)·r,
            // each truncated toward zero to whole pixels. Because y grows downward, raising the
            // angle moves a label counterclockwise, the same sense as the dial's negative
            // rotation, so the labels turn with the dial.
            val translationX =
                (sin(offsetRad) * centerX).toInt().toFloat()
            val translationY =
                (cos(offsetRad) * centerX).toInt().toFloat()

            if (textView.translationX - translationX >= 0 ||
                textView.translationX - translationX <= 0
            ) {
                if (textView.translationY - translationY >= 0 ||
                    textView.translationY - translationY <= 0
                ) {
                    // Translation is added to each label's laid-out position, so the radius is
                    // measured from wherever the layout puts the label.
                    textView.translationX = translationX
                    textView.translationY = translationY
                }
            }
        }
    }

    private fun createCompassListener(): Compass.CompassListener {
        // runOnUiThread posts to the main thread when called from another thread and runs at once
        // when already on it, so the animation and view changes always happen on the main thread.
        return Compass.CompassListener { degrees ->
            // 运行更新的 UI 逻辑
            runOnUiThread {
                animateRotation(degrees)
            }
        }
    }

    /**
     * 显示插屏广告
     */
    fun showInterstitialAd() {
        // Nothing happens when AdStatus refuses. adShown is already true by then, so later resumes
        // of this instance do not retry.
        if (AdStatus.canShowInterstitial()) {
            // A new listener is built for each call. It is a nested class, not an inner one, so it
            // holds no reference to this activity.
            InterstitialAdLoader.getInstance().show(this, CompassResultListener())
        }
    }



    override fun initDataObserver() {
        // Every new date value resets the selection to tab 0, replacing any tab the user picked;
        // the rim labels follow on the next compass reading.
        mViewModel.getDate().observe(this) {
            showDirectionTab(0)
        }
    }

    override fun initView() {
        // Only the date request happens here; its result reaches the screen through the observer
        // set in initDataObserver.
        loadFromIntent()
        initListener()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_compass
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initCompass()
    }

    override fun onStart() {
        super.onStart()
        // onStart and onResume both call start, and onPause and onStop both call stop, so a normal
        // lifecycle sends each call twice.
        compass.start() // 开始监听罗盘
    }

    override fun onResume() {
        super.onResume()
        // adShown lives on this instance, so a recreated activity tries the ad again.
        if (!adShown) {
            adShown = true // 只在第一次进入时尝试展示广告
            showInterstitialAd()
        }
        compass.start() // 开始监听罗盘

        // The early return comes after compass.start, so the compass still runs; only
        // setLastResumeDate is skipped when ReSplashHelper reports a re-splash.
        if (ReSplashHelper.isReSplash()) {
            return
        }
        setLastResumeDate(DateUtil.getCurrentDate())
    }

    override fun onPause() {
        super.onPause()
        compass.stop() // 停止监听罗盘
    }


    override fun onStop() {
        super.onStop()
        compass.stop() // 停止监听罗盘
    }

    /**
     * 插屏广告回调
     */
    class CompassResultListener : InterstitialAdLoader.AdListener {
        /**
         * Both callbacks do nothing, so the ad's success or failure leaves this screen unchanged.
         */
        override fun onSuccess() {
        }
        override fun onError(error: String) {
        }
    }

}
