/*
 * Lets the user manage saved cities: a header row for the located city sits above a draggable list
 * of saved cities, with controls to switch, delete, reorder, add and toggle push per city.
 * initView builds the title bar, header, footer and adapter. loadData asks the view model to load,
 * and initDataObserver routes its LiveData (loadFinished, locationCity, cityList, editMode) into
 * handlers that refresh the list and header. Picking a city stores its area id in CityManager,
 * posts a CityChangeEvent and finishes. A header tap runs a chain of checks: location services,
 * then permission, then locating. showLocationDialog covers each failure with a mode-specific
 * confirm action.
 */
package com.jallenia.weather.ui.city.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.location.AMapLocation
import com.jallenia.base.data.bean.MyAddressBean
import com.jallenia.base.util.AppUtil
import com.jallenia.base.util.LoadingUtils
import com.jallenia.base.util.LocationUtil
import com.jallenia.base.util.ToastUtil
import com.jallenia.base.util.ViewUtil
import com.jallenia.weather.AdBaseActivity
import com.jallenia.weather.databinding.ActivityEditCityBinding
import com.jallenia.weather.ui.city.adapter.SelectWeatherAdapter
import com.jallenia.weather.ui.city.viewmodel.EditCityViewModel
import com.gyf.immersionbar.ImmersionBar
import com.szlkfn.zhkeweather.R
import com.chad.library.adapter.base.listener.OnItemDragListener
import org.greenrobot.eventbus.EventBus
import unnamed.CityActionType
import unnamed.CityChangeEvent
import unnamed.CityManager
import unnamed.ClickTracker
import unnamed.DialogHelper
import unnamed.PermissionHelper
import unnamed.WeatherUtil
import java.util.ArrayList

class EditCityActivity : AdBaseActivity<EditCityViewModel, ActivityEditCityBinding>() {
    /**
     * Set when a city is deleted from the header or the list; read only in onBackPressed to decide
     * whether a DELETE event is posted.
     */
    private var cityChanged:Boolean=false
    /**
     * Holds the last location dialog so a new one replaces it and onDestroy can dismiss it.
     */
    private var dialog:Dialog ?=null
    /**
     * Set in initView; the observer handlers dereference these lateinit fields, so initView must
     * run before any LiveData value is delivered.
     */
    private lateinit var mPlaceAdapter: SelectWeatherAdapter
    private lateinit var headerView: View
    private lateinit var footerView: TextView
    private lateinit var tvRight: TextView



    /**
     * Needs cityList to hold a value, since the `!!` throws otherwise. The list is copied into an
     * ArrayList, which putExtra accepts as a Serializable.
     */
    private fun startAddCity() {
        val intent = Intent(this, AddCityActivity::class.java)
        val chooseBeans = mViewModel.cityList.value
        intent.putExtra("positionBean", mViewModel.locationCity.value)
        intent.putExtra("listBean", ArrayList(chooseBeans!!))
        startActivity(intent)
    }
    /**
     * Area id 0 is what locateCurrentPosition passes for the freshly located city, and only that
     * path supplies a location. The id is stored before the event is posted, so receivers see the
     * new current area.
     */
    private fun finishWithLocation(areaId: Int, location: AMapLocation? = null) {
        CityManager.setCurrentAreaId(areaId)
        EventBus.getDefault().post(CityChangeEvent(location=location))
        finish()
    }

    /**
     * Runs after a permission request fails, to choose the dialog mode. GPS off gives 1 (GPS
     * settings). If GPS is on but fine location is not granted, no rationale gives 2 (app
     * settings) and a rationale gives 3 (ask again). If the permission is granted, nothing is
     * shown.
     */
    private fun checkLocationPermission() {
        if (!LocationUtil.isLocationEnabled()) {
            showLocationDialog(1)
        } else if (!PermissionHelper.isGranted(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
            val shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            showLocationDialog(if (!shouldShow) 2 else 3)
        }
    }

    /**
     * Shows a "locating" loading dialog. On a non-zero errorCode it closes the dialog and offers
     * GPS settings. On success it does not close the dialog itself: the activity finishes, and
     * onStop closes it.
     */
    private fun locateCurrentPosition() {
        LoadingUtils.showLoadingDialog(
            this,
            "定位中"
        )
        CityManager.startLocation(applicationContext) { location ->
            if (location.errorCode != 0) {
                LoadingUtils.closeDialog()
                showLocationDialog(1)
            } else {
                // Cleared before finishing so CityManager records that a location has been
                // obtained.
                CityManager.setNeedLocate(false)
                finishWithLocation(0,location)
            }
        }
    }
    /**
     * Returns silently when location services are off. The header click only calls this after that
     * check, while the mode-3 dialog can call it at any time.
     */
    private fun checkAndRequestLocationPermissions() {
        if (!LocationUtil.isLocationEnabled()){
            return
        }
        PermissionHelper.init(this)
            .permissions(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            .request { allGranted, _, _ ->
                if (allGranted) {
                    // Fine and coarse must both be granted; otherwise checkLocationPermission
                    // re-evaluates which dialog to show.
                    locateCurrentPosition()
                } else {
                    checkLocationPermission()
                }
            }

    }

    /**
     * Maps the dialog mode to the confirm action: 1 opens GPS settings, 2 opens this app's
     * settings page, and any other value requests the permissions again. Cancelling only toasts a
     * prompt to pick a city by hand.
     */
    private inner class LocationDialogCallback(private val mode: Int, private val activity: EditCityActivity) :
        DialogHelper.OnDialogClickListener {

        override fun onConfirm() {
            when (mode) {
                1 -> LocationUtil.openGpsSettings(activity)
                2 -> AppUtil.toSelfSettingActivity(activity)
                else -> activity.checkAndRequestLocationPermissions()
            }
        }

        override fun onCancel() {
            ToastUtil.showShort("请手动选择城市")
        }
    }
    /**
     * Dismisses any previous dialog first, so repeated failures never stack dialogs.
     */
    private fun showLocationDialog(mode: Int) {
        dialog?.dismiss()
         dialog = DialogHelper.showLocationDialog(this, LocationDialogCallback(mode, this))
    }


    /**
     * Rebuilds the header from locationCity and editMode and does nothing while locationCity is
     * null. A positive area id shows the located city's weather. Otherwise the header becomes the
     * "locate now" placeholder.
     */
    @SuppressLint("ResourceAsColor")
    private fun updateHeaderView() {
        val ivDel: ImageView = headerView.findViewById(R.id.iv_del_city)
        val ivCurrentPosition: ImageView = headerView.findViewById(R.id.iv_current_position)
        val tvCity: TextView = headerView.findViewById(R.id.tv_city)
        val tvTemperature: TextView = headerView.findViewById(R.id.tv_temperature)
        val tvNotice: TextView = headerView.findViewById(R.id.tv_notice)
        val clEditBg: LinearLayout = headerView.findViewById(R.id.cl_edit_bg)
        val ivStatus: ImageView = headerView.findViewById(R.id.iv_status)

        val bean = mViewModel.locationCity.value
        val isEdit = mViewModel.editMode.value?:false


        ivCurrentPosition.visibility = View.VISIBLE
        if (bean != null) {
            // An area id above 0 means a located city is shown; otherwise the header is the
            // "locate now" placeholder.
            if (bean.areaId > 0) {
                tvCity.text = bean.areaName
                // For example, minTemp 12 and maxTemp 20 display as "12°~20°".
                tvTemperature.text = "${bean.minTemp}°~${bean.maxTemp}°"
                WeatherUtil.setSkyconIcon(ivStatus, bean.skycon)
                // The push toggle appears selected whenever defaultPush is non-zero.
                tvNotice.isSelected = bean.defaultPush != 0

                // Edit mode swaps the weather summary for the delete and push controls.
                if (isEdit) {
                    ivDel.visibility = View.VISIBLE
                    tvNotice.visibility = View.VISIBLE
                    tvTemperature.visibility = View.GONE
                    ivStatus.visibility = View.GONE
                } else {
                    ivDel.visibility = View.GONE
                    tvNotice.visibility = View.GONE
                    tvTemperature.visibility = View.VISIBLE
                    ivStatus.visibility = View.VISIBLE
                }

                // The selected city gets the blue background and text; the others stay black on
                // the plain background.
                if (bean.isSelect) {
                    clEditBg.background = getResources().getDrawable(R.drawable.city_item_bg2,null)
                    tvCity.setTextColor(getResources().getColor(R.color.color_1889FF))
                    tvTemperature.setTextColor(getResources().getColor(R.color.color_1889FF))
                } else {
                    clEditBg.background = getResources().getDrawable(R.drawable.city_item_bg,null)
                    tvCity.setTextColor(Color.BLACK)
                    tvTemperature.setTextColor(Color.BLACK)
                }
            } else {
                tvCity.text = "立即定位"
                ivDel.visibility = View.GONE
                tvNotice.visibility = View.GONE

                // In edit mode the placeholder is hidden entirely, since there is nothing to
                // delete or notify.
                if (isEdit) {
                    headerView.visibility = View.GONE
                } else {
                    headerView.visibility = View.VISIBLE
                }

                clEditBg.background = getResources().getDrawable(R.drawable.city_item_bg,null)
                tvCity.setTextColor(getResources().getColor(R.color.color_text))
            }
        }
    }


    override fun getLayoutId(): Int =R.layout.activity_edit_city


    override fun initDataObserver() {
        // Every observer is bound to this activity's lifecycle, so updates stop once it is
        // destroyed.
        mViewModel.loadFinished.observe(this){handleLoadFinished(it)}
        mViewModel.locationCity.observe(this){
            handleLocationCity(it)
        }
        mViewModel.cityList.observe(this){
            handlePlaceList(it)
        }

        mViewModel.editMode.observe(this){
            handleEditMode(it)
        }
    }

    /**
     * When loading ends with no saved cities and no located city, the user is sent straight to
     * AddCityActivity with an empty list and a blank position bean, and this screen closes. For
     * example, an empty list with locationCity areaId 0 redirects, while a list of one city stays.
     */
    private fun handleLoadFinished(finished: Boolean) {
        if (finished){
            val chooseBeans = mViewModel.cityList.value
            val positionBean = mViewModel.locationCity.value
            if ((chooseBeans != null && chooseBeans.size != 0) ||
                positionBean != null && positionBean.areaId!=0
            ){
                return
            }
            val intent = Intent(this, AddCityActivity::class.java)
            intent.putExtra("listBean", ArrayList<MyAddressBean.ItemAddressBean>())
            intent.putExtra("positionBean",MyAddressBean.ItemAddressBean() )
            startActivity(intent)
            finish()
        }
    }

    /**
     * Each locationCity emission closes the initial loading dialog opened in initView.
     */
    private fun handleLocationCity(city: MyAddressBean.ItemAddressBean?) {
        LoadingUtils.closeDialog()
        updateHeaderView()
    }
    /**
     * The add footer is hidden above 8 cities: 9 hides it and 8 shows it. A null list throws at
     * the `!!`.
     */
    private fun handlePlaceList(list: List<MyAddressBean.ItemAddressBean>?) {
        val size = list!!.size
        if (size > 8){
            footerView.visibility = View.GONE
        }else{
            footerView.visibility = View.VISIBLE
        }
        mPlaceAdapter.setList(list)

    }

    /**
     * Switches the title-bar label between done (green) and edit (grey). Every row's controls
     * change, so the whole adapter is redrawn, and then the header.
     */
    private fun handleEditMode(isEdit: Boolean) {
        if (isEdit) {

            tvRight.setText("完成")
            tvRight.setTextColor(getResources().getColor(R.color.color_59D46F))
        } else {
            tvRight.setText("编辑")
            tvRight.setTextColor(getResources().getColor(com.jallenia.base.R.color.color_333333))
        }
        mPlaceAdapter.setEditMode(isEdit)
        mPlaceAdapter.notifyDataSetChanged()
        updateHeaderView()
    }

    /**
     * tvRight and footerView must be found, and the header attached, before initListener registers
     * their listeners.
     */
    override fun initView() {

        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .titleBar(findViewById<View>(com.jallenia.base.R.id.clTitleBar))
            .init()

        // Closed again when the position bean arrives in handleLocationCity, or in onStop.
        LoadingUtils.showLoadingDialog(this)
        tvRight =  findViewById(com.jallenia.base.R.id.tvRight)
        footerView = findViewById<TextView>(R.id.tvRightAdd)
        tvRight.setText("编辑")
        tvRight.setTextColor(getResources().getColor(com.jallenia.base.R.color.color_333333))

        ViewUtil.show(tvRight)
        ViewUtil.show(footerView)
        mPlaceAdapter = SelectWeatherAdapter(mutableListOf())
        mDataBinding.recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // Added as the adapter's header so it scrolls with the list above the city rows.
        headerView = LayoutInflater.from(this@EditCityActivity).inflate(R.layout.item_edit_weather2, null)
        mPlaceAdapter.addHeaderView(headerView)
        // Dragging is always enabled; a drag started outside edit mode switches into edit mode in
        // onItemDragStart.
        mPlaceAdapter.draggableModule.isDragEnabled = true
        mDataBinding.recyclerView.adapter = mPlaceAdapter
        initListener()
    }




    /**
     * Results arrive asynchronously through the observers set in initDataObserver.
     */
    override fun loadData() {
        mViewModel.loadCityData()
    }

    private fun initListener(){
        findViewById<ImageView>(com.jallenia.base.R.id.ivBack)
            .setOnClickListener { view ->
                ClickTracker.trackClick(view)
                onBackPressed()
            }

        // Only an explicit false enters edit mode; true or a missing value both leave it.
        tvRight.setOnClickListener { view ->
            ClickTracker.trackClick(view)
            if (mViewModel.editMode.value == false) {
                mViewModel.setEditMode(true)
            } else {
                mViewModel.setEditMode(false)
            }
        }

        footerView.setOnClickListener { view ->
            ClickTracker.trackClick(view)
            startAddCity()
        }


        // Taps are ignored in edit mode. If the permission is granted and a located city exists,
        // its id is reused without locating again.
        headerView.setOnClickListener { view ->
            ClickTracker.trackClick(view)
            if (mViewModel.editMode.value ?: false) return@setOnClickListener
            if (!LocationUtil.isLocationEnabled()) {
                showLocationDialog(1)
            } else if (PermissionHelper.isGranted(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
                val areaId = mViewModel.locationCity.value?.areaId
                // 已有定位城市则直接切换，否则执行定位
                if (areaId == null || areaId == 0) {
                    locateCurrentPosition()
                } else {
                    finishWithLocation(areaId)
                }
            } else {
                checkAndRequestLocationPermissions()
            }
        }

        // Returning true consumes the long press so no click follows.
        headerView.setOnLongClickListener { view ->
            mViewModel.setEditMode(true)
            true
        }

        headerView.findViewById<ImageView>(R.id.iv_del_city).setOnClickListener { view ->
            ClickTracker.trackClick(view)
            mViewModel.deleteLocationCity()
            cityChanged =true
        }

        headerView.findViewById<TextView>(R.id.tv_notice).setOnClickListener { view ->
            ClickTracker.trackClick(view)
            mViewModel.toggleLocationPush()
        }
        // Taps do nothing in edit mode. The size check guards against a position past the end of
        // the data.
        mPlaceAdapter.setOnItemClickListener{adapter, v, position ->
            if (mViewModel.editMode.value==true){
                return@setOnItemClickListener
            }
            if (mPlaceAdapter.data.size>=position+1){
                val itemAddressBean = mPlaceAdapter.data[position] as MyAddressBean.ItemAddressBean
                finishWithLocation(areaId =itemAddressBean.areaId )

            }

        }
        mPlaceAdapter.addChildClickViewIds(R.id.iv_del_city,R.id.tv_notice)
        mPlaceAdapter.setOnItemChildClickListener {  adapter, v, position ->
            when (v.id) {
                // The row is removed from the adapter's data first. The shortened list is then
                // pushed to the view model, and only then is the city deleted.
                R.id.iv_del_city -> {
                    cityChanged=true
                    val data=mPlaceAdapter.data
                    if (data.size>=position+1){
                        val bean = data[position] as MyAddressBean.ItemAddressBean
                            mPlaceAdapter.data.removeAt(position)
                            mViewModel.updateCityList(mPlaceAdapter.data)
                            mViewModel.deleteCity(bean)

                    }

                }
                R.id.tv_notice -> {
                    // Passes the adapter position through unchanged; the view model resolves it to
                    // a city.
                    mViewModel.togglePush(position)
                }
            }
        }
        // The drag callbacks enter edit mode when a drag starts and persist the new order when it
        // ends.
        mPlaceAdapter.draggableModule.setOnItemDragListener(object : OnItemDragListener {
            override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder, pos: Int) {
                val isEdit = mViewModel.editMode.value?:false
                if (!isEdit){
                    mViewModel.setEditMode(true)
                }
            }
            override fun onItemDragMoving(
                source: RecyclerView.ViewHolder,
                from: Int,
                target: RecyclerView.ViewHolder,
                to: Int
            ) {}
            // The adapter data already holds the new order on drop. It is pushed to the view model
            // before saveCityOrder, so the order saved is the one shown.
            override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder, pos: Int) {
                val items = mPlaceAdapter.data
                mViewModel.updateCityList(items)
                mViewModel.saveCityOrder()

            }
        })
    }

    /**
     * The back arrow also comes here. Leaving by picking a city goes through finishWithLocation
     * instead and posts no DELETE event.
     */
    override fun onBackPressed() {
        if (cityChanged) {
            EventBus.getDefault()
                .post(CityChangeEvent(type = CityActionType.DELETE))
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the location dialog so it does not outlive the activity's window.
        dialog?.dismiss()
    }

    override fun onStop() {
        super.onStop()
        // Closes any loading dialog still open, including the one left after a successful
        // location, when the activity finishes.
        LoadingUtils.closeDialog()
    }


}
