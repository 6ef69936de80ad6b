/*
 * Shows the weather of the area passed in the Intent beside a second area that the user picks with
 * a province, city and area wheel picker. loadData calls loadWeather with the passed code. The
 * results come back through getCurrentWeather() and getCompareWeather() and fill the left and
 * right panels. Tapping the compare panel calls loadProvinces(). Each getPlaces() list rebuilds
 * nameList and codeList and opens the wheel that pickerType selects. A confirm on the province or
 * city wheel calls loadChildren with the wheel index and moves pickerType on one step, and the
 * area wheel's confirm calls loadWeather with the chosen code. The share icon hides the title bar,
 * captures the screen after 500 ms, then opens ShareActivity.
 */
package com.jallenia.weather.ui.city.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import com.jallenia.weather.AdBaseActivity
import com.jallenia.weather.databinding.ActivityCompairCityBinding
import com.jallenia.weather.ui.city.viewmodel.CompairCityViewModel
import com.jallenia.weather.ui.share.ShareActivity
import com.gyf.immersionbar.ImmersionBar
import com.szlkfn.zhkeweather.R
import unnamed.ClickTracker
import unnamed.ScreenshotHelper
import unnamed.StatusBarHelper
import unnamed.ViewDecorator
import unnamed.WeatherUtil
import unnamed.WheelOptionsBuilder
import unnamed.WheelOptionsPicker

class CompairCityActivity: AdBaseActivity<CompairCityViewModel, ActivityCompairCityBinding>() {
    /**
     * Chooses which picker the next list from getPlaces() opens: 0 is province, 1 is city, anything else
     * is area.
     */
    var pickerType = 0
    /**
     * Holds the wheel built most recently. Each show method replaces it, and each confirm callback
     * dismisses the wheel through this field.
     */
    private var picker: WheelOptionsPicker<String>? = null
    /**
     * Parallel to nameList: index i of both lists refers to the same place. Both are cleared and
     * refilled on every getPlaces() emission.
     */
    val codeList = ArrayList<String>()
    val nameList = ArrayList<String>()
    var areaName = ""
    /**
     * Always the first argument of loadWeather, both in loadData and after an area pick, so the
     * current side stays on the passed area.
     */
    private var areaCode = ""
    /**
     * The first getCompareWeather() result is ignored. It comes from loadData asking with the current area as both
     * codes, so the compare panel keeps its layout text until the user picks an area.
     */
    var firstLoad = true

    override fun getLayoutId(): Int = R.layout.activity_compair_city

    override fun initView() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .transparentStatusBar()
            .init()
        // Pads the title bar by the status bar height, because the status bar is transparent and
        // sits over the content.
        StatusBarHelper.addStatusBarTopPadding(this, mDataBinding.titleBar)
        mDataBinding.ivBack.setOnClickListener { ClickTracker.trackClick(it);finish() }
        mDataBinding.ivRight.setOnClickListener {
            ClickTracker.trackClick(it);
            // The title bar is hidden before the delayed capture so it is not in the screenshot.
            // It is shown again after ShareActivity is started.
            mDataBinding.titleBar.visibility = View.GONE
            mHandler.postDelayed({
                ScreenshotHelper.capture(this@CompairCityActivity)
                // 跳转到分享页面
                startActivity(Intent(this@CompairCityActivity, ShareActivity::class.java))
                mDataBinding.titleBar.visibility = View.VISIBLE
            }, 500L)
        }
        // Only records the click. The current area cannot be changed from this screen.
        mDataBinding.llCurrentCity.setOnClickListener { ClickTracker.trackClick(it) }
        mDataBinding.llCompareCity.setOnClickListener {
            ClickTracker.trackClick(it)
            // A pick always starts at the provinces, also after a cancelled city or area wheel.
            pickerType = 0
            mViewModel.loadProvinces()
        }
        ViewDecorator.decorate(mDataBinding.ivRight)
    }

    override fun initDataObserver() {
        mViewModel.getPlaces().observe(this) {
            nameList.clear()
            codeList.clear()
            // Reads .value rather than the lambda argument. A null value leaves both lists empty,
            // and the picker then opens with no rows.
            mViewModel.getPlaces().value?.forEach { place ->
                nameList.add(place.name)
                codeList.add(place.id.toString())
            }
            //更新城市列表
            if (pickerType == 0) {
                showProvincePicker(this,nameList)

            } else if (pickerType == 1) {
                showCityPicker(this,nameList)
            } else {
                showAreaPicker(this,nameList)
            }
        }

        mViewModel.getCurrentWeather().observe(this, {
            // The panel title comes from areaName in the Intent, not from the weather result.
            mDataBinding.tvCurrentCity.text = areaName
            // For example, a minimum of 12 and a maximum of 20 is shown as "12 ~ 20".
            mDataBinding.tvCurrentTemp.text = "${it.minTemperature} ~ ${it.maxTemperature}"
            mDataBinding.tvCurrentAir.text = it.airQualityDesc.toString()
            mDataBinding.ivCurrentWeather.setImageResource(WeatherUtil.getSkycon(it.skyCon).getIconRes())
            mDataBinding.tvCurrentHumidity.text = "湿度" + it.humidity
            mDataBinding.tvCurrentUv.text = "紫外线指数 " + it.ultraviolet
        })
        // Unlike the current panel, this one takes its title from the result's address field.
        mViewModel.getCompareWeather().observe(this, {
            if (!firstLoad) {
                mDataBinding.tvCompareCity.text = it.address
                mDataBinding.tvCompareTemp.text = "${it.minTemperature} ~ ${it.maxTemperature}"
                mDataBinding.ivCompareWeather.setImageResource(WeatherUtil.getSkycon(it.skyCon).getIconRes())
                mDataBinding.tvCompareAir.text = it.airQualityDesc.toString()
                mDataBinding.tvCompareHumidity.text = "湿度" + it.humidity
                mDataBinding.tvCompareUv.text = "紫外线指数 " + it.ultraviolet
            } else {
                firstLoad = false
            }
        })
    }

    @SuppressLint("SetTextI18n")
    override fun loadData() {
        // Both extras are read under the keys "areaName" and "areaCode" from the launching Intent.
        areaName = intent.extras?.getString("areaName").toString()
        areaCode = intent.extras?.getString("areaCode").toString()
        // An empty name keeps the title text from the layout.
        if (areaName.isNotEmpty()) {
            mDataBinding.tvAreaName.text = areaName
        }
        // The same code is passed for both sides. The resulting getCompareWeather() emission is the one that
        // firstLoad skips.
        mViewModel.loadWeather(areaCode,areaCode)
    }


    override fun outLoadInterstitialAd(): Boolean = false

    override fun enterLoadInterstitialAd(): Boolean = true

    /**
     * 地区选择
     * @param context
     * @param listCity
     */
    private fun showAreaPicker(
        context: Context,
        listCity: List<String>
    ) {
        //选项选择器
        picker = WheelOptionsBuilder(
            context
        ) { options1: Int, options2: Int, options3: Int, view: View ->
            picker?.dismiss()
            // getOrNull turns an index outside nameList into empty text instead of an exception.
            // For example, with three names, index 2 shows the third name.
            mDataBinding.tvSelectArea.text = nameList.getOrNull(options1) ?: ""
            // Resets the picker step to provinces once the chain ends with an area.
            pickerType = 0
            // The chosen code goes in as the second argument. Its getCompareWeather() result is
            // the first one after the skipped initial emission, so it fills the right panel.
            mViewModel.loadWeather(areaCode,codeList.getOrNull(options1) ?: "")
        }
            .setTitleText("选择区域") //标题
            .setTitleBgColor(Color.parseColor("#FFFFFF")) //标题背景颜色
            .setSubmitBgColor(Color.parseColor("#FFC52C1F")) //确定按钮背景颜色
            .setTitleColor(Color.BLACK) //标题颜色
            .setSubmitTextColor(Color.parseColor("#999999")) //确定按钮文字颜色
            .setTitleSize(18) //标题文字大小
            .setSubmitSize(17) //确定按钮文字大小
            .setCancelSize(18) //取消按钮文字大小
            .setTextColor(Color.parseColor("#FFC52C1F")) //字体颜色
            .setVisibleCount(5) //显示的句子数量
            .setLineSpacing(3.0f) //文字间距
            .build()
        // listCity is nameList itself, passed in by the getPlaces() observer, so the wheel rows
        // line up with codeList indexes.
        picker?.setPicker(listCity)
        //弹出选择框
        picker?.show()
    }

    /**
     * 城市选择
     * @param context
     * @param listCity
     */
    private fun showCityPicker(
        context: Context,
        listCity: List<String>
    ) {
        //选项选择器
        picker = WheelOptionsBuilder(
            context
        ) { options1: Int, options2: Int, options3: Int, view: View ->
            picker?.dismiss()
            // Passes the wheel index, not a code. pickerType 2 makes the next getPlaces() list
            // open in the area wheel.
            mViewModel.loadChildren(options1)
            pickerType = 2
        }
            .setTitleText("选择城市") //标题
            .setTitleBgColor(Color.parseColor("#FFFFFF")) //标题背景颜色
            .setSubmitBgColor(Color.parseColor("#FFC52C1F")) //确定按钮背景颜色
            .setTitleColor(Color.BLACK) //标题颜色
            .setSubmitTextColor(Color.parseColor("#999999")) //确定按钮文字颜色
            .setTitleSize(18) //标题文字大小
            .setSubmitSize(17) //确定按钮文字大小
            .setCancelSize(18) //取消按钮文字大小
            .setTextColor(Color.parseColor("#FFC52C1F")) //字体颜色
            .setVisibleCount(5) //显示的句子数量
            .setLineSpacing(3.0f) //文字间距
            .build()
        picker?.setPicker(listCity)
        //弹出选择框
        picker?.show()
    }

    /**
     * 省份选择
     * @param context
     * @param listCity
     */
    private fun showProvincePicker(
        context: Context,
        listCity: List<String>
    ) {
        // This avoids stacking a second province picker if getPlaces() emits again while one is on screen.
        if (picker?.isShowing() == true) {
            // The new list is not shown in this case, although the observer has already refilled
            // nameList and codeList with it.
            return
        }
        //选项选择器
        picker = WheelOptionsBuilder(
            context
        ) { options1: Int, options2: Int, options3: Int, view: View ->
            picker?.dismiss()
            // pickerType 1 makes the next getPlaces() list open in the city wheel.
            mViewModel.loadChildren(options1)
            pickerType = 1


        }
            .setTitleText("选择省份") //标题
            .setTitleBgColor(Color.parseColor("#FFFFFF")) //标题背景颜色
            .setSubmitBgColor(Color.parseColor("#FFC52C1F")) //确定按钮背景颜色
            .setTitleColor(Color.BLACK) //标题颜色
            .setSubmitTextColor(Color.parseColor("#999999")) //确定按钮文字颜色
            .setTitleSize(18) //标题文字大小
            .setSubmitSize(17) //确定按钮文字大小
            .setCancelSize(18) //取消按钮文字大小
            .setTextColor(Color.parseColor("#FFC52C1F")) //字体颜色
            .setVisibleCount(5) //显示的句子数量
            .setLineSpacing(3.0f) //文字间距
            .build()
        picker?.setPicker(listCity)
        //弹出选择框
        picker?.show()
    }
}
