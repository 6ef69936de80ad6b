/*
 * Shows the saved-city list, with the located city as a header row, and lets the user switch, add,
 * delete, reorder, expand or collapse cities and set push alerts. Four view-model LiveData streams
 * drive the screen: loadFinished, cityList, locationCity and editMode. Their observers fill
 * placeAdapter and redraw headerView, while click handlers send changes back to the view model,
 * CityManager or EventBus. The expanded and needsRefresh fields are shared between observers,
 * listeners and lifecycle callbacks. initView must run before any observer fires, because
 * observers touch the lateinit placeAdapter and headerView.
 */
package com.jallenia.weather.ui.earn.activity

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.location.AMapLocation
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jallenia.base.data.bean.MyAddressBean
import com.jallenia.base.util.AppUtil
import com.jallenia.base.util.LoadingUtils
import com.jallenia.base.util.LocationUtil
import com.jallenia.base.util.ToastUtil
import com.jallenia.weather.AdBaseActivity
import com.jallenia.weather.base.AdBaseLazyFragment
import com.jallenia.weather.databinding.FragmentCityCenterBinding
import com.jallenia.weather.ui.city.activity.AddCityActivity
import com.jallenia.weather.ui.city.adapter.SelectWeatherAdapter
import com.jallenia.weather.ui.city.viewmodel.EditCityViewModel
import com.jallenia.weather.ui.main.MainActivity
import com.szlkfn.zhkeweather.R
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.jallenia.base.util.SizeUtil
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.CityActionType
import unnamed.CityChangeEvent
import unnamed.CityManager
import unnamed.DialogHelper
import unnamed.PermissionHelper
import unnamed.WeatherUtil

/**
 * 城市管理/天气页面相关Fragment
 */
class CityCenterFragment : AdBaseLazyFragment<EditCityViewModel, FragmentCityCenterBinding>() {

    // ==================== 成员变量 ====================
    private lateinit var placeAdapter: SelectWeatherAdapter
    /**
     * Inflated once in initView and added as the adapter header. Its child views are looked up
     * again on each updateHeaderView call and shown for the located city.
     */
    private lateinit var headerView: View
    private var locationHintDialog: Dialog? = null // 位置提示弹窗
    /**
     * When false and there are more than two cities, only the first two are shown. Entering edit
     * mode forces it to true, and leaving edit mode does not reset it.
     */
    private var expanded = false // 城市列表是否展开
    private var permissionDialog: Dialog? = null // 权限对话框
    /**
     * Starts true so the first onResume loads the city data. applyLocation sets it again so that
     * the next onResume reloads after the user switches city.
     */
    private var needsRefresh = true // 标记是否需要刷新数据

    companion object {
        fun newInstance(): CityCenterFragment {
            return CityCenterFragment()
        }
    }

    /**
     * The feed ad is attached through the host activity, which must be an AdBaseActivity or the
     * cast throws. headerView must be inflated and added before bindListeners, because that method
     * sets listeners on the header's views.
     */
    override fun initView() {
        (requireActivity() as AdBaseActivity<*, *>).loadFeedAd(mDataBinding.adContainer)

        // 初始化适配器
        placeAdapter = SelectWeatherAdapter(arrayListOf())
        mDataBinding.rvCity.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        // A transparent 10dp divider only adds vertical spacing between city rows.
        mDataBinding.rvCity.addItemDecoration(
            HorizontalDividerItemDecoration.Builder(activity)
                .size(SizeUtil.dp2px(10f))
                .color(Color.TRANSPARENT)
                .build()
        )

        // 初始化头部视图
        headerView = LayoutInflater.from(requireContext()).inflate(R.layout.item_edit_weather, null)
        placeAdapter.addHeaderView(headerView)
        // Dragging is enabled even outside edit mode; the drag-start callback in bindListeners
        // switches edit mode on.
        placeAdapter.draggableModule.isDragEnabled = true
        mDataBinding.rvCity.adapter = placeAdapter

        // 绑定事件监听器
        bindListeners()
    }

    override fun initDataObserver() {

        // 加载完成后，没有任何城市时跳转到添加城市页面
        mViewModel.loadFinished.observe(this) { finished ->
            if (finished) {
                // 如果城市列表为空，自动跳转到添加城市页面
                val places = mViewModel.cityList.value
                val positionBean = mViewModel.locationCity.value
                // Redirects only when there are no saved cities and no usable located city. For
                // example, an empty cityList with a locationCity whose areaId is 0 opens
                // AddCityActivity with an empty list and a blank bean.
                if ((places == null || places.isEmpty()) && (positionBean == null || positionBean.areaId == 0)) {
                    val intent = Intent(requireContext(), AddCityActivity::class.java)
                    intent.putExtra("listBean", ArrayList<MyAddressBean.ItemAddressBean>())
                    intent.putExtra("positionBean", MyAddressBean.ItemAddressBean())
                    startActivity(intent)
                }
            }
        }

        // 监听位置更新事件
        mViewModel.locationCity.observe(this) { positionbean ->
            LoadingUtils.closeDialog()
            // Closes any loading dialog left open by locating or by deleting the header city, then
            // redraws the header from the new value.
            updateHeaderView()
        }

        // 监听城市列表变化
        mViewModel.cityList.observe(this) { places ->
            if (places.size >= 10) {
                mDataBinding.tvAddCity.visibility = View.GONE
            } else {
                mDataBinding.tvAddCity.visibility = View.VISIBLE
            }
            // For example, 5 cities collapsed shows 2 rows with the expand bar, and 5 cities
            // expanded shows all 5. With 2 cities, both are shown and the bar is hidden. subList
            // returns a view of the observed list, not a copy.
            if (places.size > 2) {
                if (!expanded) {
                    mDataBinding.tvExpand.setText("展开")
                    mDataBinding.ivExpand.setImageResource(R.drawable.icon_city_zhankai)
                    placeAdapter.setList(places.subList(0, 2))
                    mDataBinding.llExpand.visibility = View.VISIBLE
                } else {
                    mDataBinding.tvExpand.setText("收起")
                    mDataBinding.ivExpand.setImageResource(R.drawable.icon_city_shousuo)
                    placeAdapter.setList(places)
                    mDataBinding.llExpand.visibility = View.VISIBLE
                }
            } else {
                placeAdapter.setList(places)
                mDataBinding.llExpand.visibility = View.GONE
            }
        }

        // 监听编辑模式变化
        mViewModel.editMode.observe(this) { isEdit ->
            if (isEdit) {
                mDataBinding.tvEdit.text = "完成"
                mDataBinding.tvEdit.setTextColor(Color.parseColor("#ffffff"))
                mDataBinding.tvEdit.getShapeBuilder()?.setSolidColor(Color.parseColor("#2765EF"))?.applyTo(mDataBinding.tvEdit)
                expanded = true
                mDataBinding.tvExpand.setText("收起")
                mDataBinding.ivExpand.setImageResource(R.drawable.icon_city_shousuo)
                placeAdapter.setList(mViewModel.cityList.value)
            } else {
                mDataBinding.tvEdit.text = "编辑"
                mDataBinding.tvEdit.setTextColor(Color.parseColor("#666666"))
                mDataBinding.tvEdit.getShapeBuilder()?.setSolidColor(Color.parseColor("#ffffff"))?.applyTo(mDataBinding.tvEdit)
            }
            placeAdapter.setEditMode(isEdit)
            placeAdapter.notifyDataSetChanged()
            updateHeaderView()
        }
    }

    /**
     * Returning true marks this fragment as wanting event registration. onEventMainThread is an
     * EventBus subscriber and receives events only while the instance is registered.
     */
    override fun regEvent(): Boolean {
        return true
    }

    // 收到事件后重新加载城市数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onEventMainThread(event: CityChangeEvent) {

        // Every CityChangeEvent reloads the data, including the refresh event that applyLocation
        // posts from this same fragment.
        mViewModel.loadCityData()
    }

    /**
     * 绑定事件监听器
     */
    private fun bindListeners() {
        // 编辑按钮点击
        mDataBinding.tvEdit.setOnClickListener { view: View ->
            val isEdit: Boolean = mViewModel.editMode.value ?: false
            // A null editMode counts as false, so the first tap enters edit mode.
            if (!isEdit) {
                mViewModel.setEditMode(true)
            } else {
                mViewModel.setEditMode(false)
            }
        }
        // 添加城市按钮点击
        mDataBinding.tvAddCity.setOnClickListener { view: View ->
            val editMode: Boolean = mViewModel.editMode.value ?: false
            // Adding is blocked while editing; the same guard is repeated for the icon button and
            // the expand bar.
            if (editMode) {
                ToastUtil.showShort("不能在编辑状态中操作")
                return@setOnClickListener
            }
            openAddCity()
        }
        mDataBinding.ivAddCity.setOnClickListener { view: View ->
            val editMode: Boolean = mViewModel.editMode.value ?: false
            if (editMode) {
                ToastUtil.showShort("不能在编辑状态中操作")
                return@setOnClickListener
            }
            openAddCity()
        }
        // The bar is visible only when there are more than two cities, so subList(0, 2) on
        // collapse has at least two items to take.
        mDataBinding.llExpand.setOnClickListener { view: View ->
            val editMode: Boolean = mViewModel.editMode.value ?: false
            if (editMode) {
                ToastUtil.showShort("不能在编辑状态中操作")
                return@setOnClickListener
            }
            // 展开/收起
            if (!expanded) {
                expanded = true
                mDataBinding.tvExpand.setText("收起")
                mDataBinding.ivExpand.setImageResource(R.drawable.icon_city_shousuo)
                placeAdapter.setList((mViewModel.cityList.value))
                placeAdapter.notifyDataSetChanged()
            } else {
                expanded = false
                mDataBinding.tvExpand.setText("展开")
                mDataBinding.ivExpand.setImageResource(R.drawable.icon_city_zhankai)
                val places: MutableList<MyAddressBean.ItemAddressBean>? = mViewModel.cityList.value
                placeAdapter.setList((places?.subList(0, 2)))
                placeAdapter.notifyDataSetChanged()
            }
        }
        // 头部点击事件
        headerView.setOnClickListener { view: View ->
            val isEdit: Boolean = mViewModel.editMode.value ?: false
            if (isEdit) {
                return@setOnClickListener
            }
            if (!LocationUtil.isLocationEnabled()) {
                showLocationHintDialog(1)
                return@setOnClickListener
            }
            if (PermissionHelper.isGranted(
                    requireContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            ) {
                val positionBean: MyAddressBean.ItemAddressBean? = mViewModel.locationCity.value
                val areaId = positionBean?.areaId
                // An areaId of 0 means no city has been resolved yet, so a new location fix is
                // needed.
                if (areaId != null && areaId != 0) {
                    applyLocation(areaId)
                } else {
                    startLocating()
                }
            } else {
                checkAndRequestLocation()
            }
        }
        // 头部长按事件
        headerView.setOnLongClickListener { view: View? ->
            mViewModel.setEditMode(true)
            // Returning true consumes the long press, so the click handler does not also run.
            true
        }
        // 头部删除按钮点击
        val deleteIcon =
            headerView.findViewById<ImageView>(com.szlkfn.zhkeweather.R.id.iv_del_city)
        val cityNotice =
            headerView.findViewById<TextView>(com.szlkfn.zhkeweather.R.id.tv_notice)
        deleteIcon.setOnClickListener { view: View? ->
            LoadingUtils.showLoadingDialog(
                requireActivity(),
                "删除中"
            )
            // The loading dialog closes after 500 ms whatever happens. The locationCity observer
            // may close it sooner when the deletion updates that LiveData.
            launch {
                delay(500)
                LoadingUtils.closeDialog()
            }
            mViewModel.deleteLocationCity()
        }
        // 头部特别提醒按钮点击
        cityNotice.setOnClickListener { view: View? -> mViewModel.toggleLocationPush() }
        // 列表项点击事件
        placeAdapter.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int ->
            val editMode = mViewModel.editMode.value ?: false
            if (editMode) {
                return@setOnItemClickListener
            }
            // The handler uses position directly as an index into placeAdapter.data and
            // bounds-checks it. For example, with 2 rows, position 2 fails the check because 2 <
            // 3.
            val places: MutableList<Any?> = placeAdapter.data
            if (places.size < position + 1) {
                return@setOnItemClickListener
            }
            val place: MyAddressBean.ItemAddressBean = places.get(position) as MyAddressBean.ItemAddressBean
            applyLocation(place.areaId)
        }
        // 列表项子控件点击
        placeAdapter.addChildClickViewIds(
            com.szlkfn.zhkeweather.R.id.iv_del_city,
            com.szlkfn.zhkeweather.R.id.tv_notice
        )
        placeAdapter.setOnItemChildClickListener { adapter: BaseQuickAdapter<*, *>?, view: View, position: Int ->
            when (view.id) {
                // The loading dialog is shown before the bounds check, so an early return still
                // leaves the 500 ms timer to close it.
                com.szlkfn.zhkeweather.R.id.iv_del_city -> {
                    LoadingUtils.showLoadingDialog(
                        requireActivity(),
                        "删除中"
                    )
                    launch {
                        delay(500)
                        LoadingUtils.closeDialog()
                    }
                    val places: MutableList<Any?> = placeAdapter.data
                    if (places.size < position + 1) {
                        return@setOnItemChildClickListener
                    }
                    val place: MyAddressBean.ItemAddressBean = places.get(position) as MyAddressBean.ItemAddressBean
                    // The row is removed from the adapter's list first, and that same list is
                    // handed to updateCityList before the deleted city is passed to deleteCity.
                    placeAdapter.data.removeAt(position)
                    mViewModel.updateCityList(placeAdapter.data)
                    mViewModel.deleteCity(place)
                }

                // Adapter position and cityList index match here, because both the collapsed and
                // expanded views start at the first city.
                com.szlkfn.zhkeweather.R.id.tv_notice -> mViewModel.togglePush(
                    position
                )
            }
        }
        // 拖拽排序
        placeAdapter.draggableModule.setOnItemDragListener(object : OnItemDragListener {
            // On drop, the adapter's reordered data becomes the view model's list and the order is
            // saved. Nothing is saved during the move itself.
            override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder, pos: Int) {
                mViewModel.updateCityList(placeAdapter.data)
                mViewModel.saveCityOrder()
            }

            override fun onItemDragMoving(
                source: RecyclerView.ViewHolder,
                from: Int,
                target: RecyclerView.ViewHolder,
                to: Int
            ) {
            }

            // Starting a drag outside edit mode switches edit mode on, which also expands the list
            // through the editMode observer.
            override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder, pos: Int) {
                if (!(mViewModel.editMode.value ?: false)) {
                    mViewModel.setEditMode(true)
                }
            }
        })
    }

    /**
     * 切换到选中城市并通知刷新
     * @param areaId 选中城市id（定位成功时为0）
     * @param location 定位结果
     */
    private fun applyLocation(
        areaId: Int,
        location: AMapLocation? = null
    ) {
        LoadingUtils.closeDialog()
        CityManager.setCurrentAreaId(areaId)
        EventBus.getDefault().post(CityChangeEvent(location, type = CityActionType.REFRESH))
        (requireActivity() as MainActivity).switchToHome()
        needsRefresh = true
    }

    /**
     * 检查定位权限和GPS状态
     */
    private fun checkLocationPermission() {
        if (!LocationUtil.isLocationEnabled()) {
            showLocationHintDialog(1)
            return
        }
        if (PermissionHelper.isGranted(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        ) {
            return // 已有权限
        }
        // shouldShowRequestPermissionRationale returns false once the user has chosen not to be
        // asked again, which is why that case goes to settings.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(
                requireActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        ) {
            showLocationHintDialog(2) // 永久拒绝，提示去设置
        } else {
            showLocationHintDialog(3) // 普通拒绝，申请权限
        }
    }

    /**
     * 定位请求相关方法
     */
    private fun startLocating() {
        LoadingUtils.showLoadingDialog(
            requireContext(),
            "定位中"
        )
        // A nonzero errorCode is treated as failure and shows the location-services hint. On
        // success, automatic locating is turned off and the fix is applied with areaId 0.
        CityManager.startLocation(requireContext()) { location ->
            if (location.errorCode != 0) {
                LoadingUtils.closeDialog()
                showLocationHintDialog(1)
            } else {
                CityManager.setNeedLocate(false)
                applyLocation(0, location)
            }
        }
    }

    /**
     * 检查并请求定位权限
     */
    private fun checkAndRequestLocation() {
        // Returns silently when location services are off; callers that need a prompt check this
        // first.
        if (!LocationUtil.isLocationEnabled()) {
            return
        }
        // The explanation dialog stays on screen while the system permission prompt is open, and
        // it is dismissed in both result branches.
        permissionDialog =
            DialogHelper.showPermissionTipDialog(
                "定位权限使用说明：",
                "用于提供精准的天气信息",
                requireActivity()
            )
        // Fine and coarse location are requested together, and allGranted is true only when both
        // are granted.
        PermissionHelper.init(this)
            .permissions(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            .request { allGranted: Boolean, grantedList: List<String?>?, deniedList: List<String?>? ->
                if (allGranted) {
                    startLocating()
                    permissionDialog?.dismiss()
                } else {
                    checkLocationPermission()
                    permissionDialog?.dismiss()
                }
            }
    }

    /**
     * 是否定位提示
     */
    private fun showLocationHintDialog(kind: Int) {
        // Any earlier hint dialog is dismissed first, so at most one is tracked and visible.
        if (locationHintDialog != null) {
            locationHintDialog!!.dismiss()
        }
        locationHintDialog = DialogHelper.showLocationDialog(requireActivity(), object :
            DialogHelper.OnDialogClickListener {
            override fun onCancel() {
                ToastUtil.showShort("请手动选择城市")
            }

            override fun onConfirm() {
                // Kind 1 opens location settings, kind 2 opens this app's settings page, and any
                // other value restarts the permission request.
                when (kind) {
                    1 -> LocationUtil.openGpsSettings(requireContext())
                    2 -> {
                        AppUtil.toSelfSettingActivity(requireContext())
                    }

                    else -> checkAndRequestLocation()
                }
            }
        })
    }

    /**
     * 更新头部视图状态
     */
    private fun updateHeaderView() {
        val deleteIcon =
            headerView.findViewById<ImageView>(com.szlkfn.zhkeweather.R.id.iv_del_city)
        val defaultCityIcon =
            headerView.findViewById<ImageView>(com.szlkfn.zhkeweather.R.id.iv_current_position)
        val cityName = headerView.findViewById<TextView>(com.szlkfn.zhkeweather.R.id.tv_city)
        val cityTem = headerView.findViewById<TextView>(com.szlkfn.zhkeweather.R.id.tv_temperature)
        val cityNotice =
            headerView.findViewById<TextView>(com.szlkfn.zhkeweather.R.id.tv_notice)
        val temperature =
            headerView.findViewById<LinearLayout>(com.szlkfn.zhkeweather.R.id.ll_temperature)
        val bg =
            headerView.findViewById<ConstraintLayout>(com.szlkfn.zhkeweather.R.id.cl_edit_bg)
        val ivStatus =
            headerView.findViewById<ImageView>(com.szlkfn.zhkeweather.R.id.iv_status)
        val tvStatusDes =
            headerView.findViewById<TextView>(com.szlkfn.zhkeweather.R.id.tv_status_des)
        val tvPush = headerView.findViewById<TextView>(com.szlkfn.zhkeweather.R.id.tv_push)

        val locationCity = mViewModel.locationCity.value
        val isEdit = mViewModel.editMode.value ?: false
        defaultCityIcon.visibility = View.VISIBLE
        locationCity?.run {
            if (defaultPush == 0) {
                tvPush.visibility = View.GONE
            } else {
                tvPush.visibility = View.VISIBLE
            }
            if (areaId > 0) {
                cityName.text = areaName

                // For example, minTemp 12 and maxTemp 20 display as 12°~20°.
                cityTem.text = "$minTemp°~${maxTemp}°"
                WeatherUtil.setSkyconIcon(ivStatus, skycon)
                tvStatusDes.text = WeatherUtil.getSkyconDesc(skycon)

                // A nonzero defaultPush means the located city is set for special alerts, and the
                // selected state drives the label text.
                cityNotice.isSelected = defaultPush != 0
                if (cityNotice.isSelected) {
                    cityNotice.text = "已设为特别提醒"
                } else {
                    cityNotice.text = "设为特别提醒"
                }

                // Edit mode swaps the weather views for the delete and notice controls.
                if (isEdit) {
                    deleteIcon.visibility = View.VISIBLE
                    cityNotice.visibility = View.VISIBLE
                    temperature.visibility = View.GONE
                    ivStatus.visibility = View.GONE
                    tvStatusDes.visibility = View.GONE

                } else {
                    deleteIcon.visibility = View.GONE
                    cityNotice.visibility = View.GONE
                    temperature.visibility = View.VISIBLE
                    ivStatus.visibility = View.VISIBLE
                    tvStatusDes.visibility = View.VISIBLE
                }
                if (isSelect) {
                    bg.setBackgroundResource(R.drawable.shape_city_item_select)
                } else {
                    bg.setBackgroundResource(R.drawable.shape_city_item_default)
                }
            } else {
                cityName.text = "立即定位"
                deleteIcon.visibility = View.GONE
                temperature.visibility = View.GONE
                cityNotice.visibility = View.GONE
                // In edit mode an unresolved located city has nothing to edit, so the whole header
                // is hidden.
                if (isEdit) {
                    headerView.visibility = View.GONE
                } else {
                    headerView.visibility = View.VISIBLE
                }
                bg.setBackgroundResource(R.drawable.shape_city_item_default)
            }
        }
    }


    /**
     * 跳转到添加城市页面
     */
    private fun openAddCity() {
        // Sends the current located city and the city list, copied into a new ArrayList, so the
        // add screen can see which cities already exist.
        val intent = Intent(requireContext(), AddCityActivity::class.java)
        val places = mViewModel.cityList.value
        val positionBean = mViewModel.locationCity.value
        intent.putExtra("positionBean", positionBean)
        intent.putExtra("listBean", ArrayList(places))
        startActivity(intent)
    }

    /**
     * Left empty; data loading happens in onResume, gated by needsRefresh.
     */
    override fun lazyLoadData() {
    }

    /**
     * 获取布局ID
     */
    override fun getLayoutId(): Int = R.layout.fragment_city_center

    override fun onResume() {
        super.onResume()
        // Reloads only when flagged, so returning from other screens does not reload unless
        // applyLocation set the flag.
        if (needsRefresh ) {
            mViewModel.loadCityData()
            needsRefresh = false
        }
    }
    override fun onStop() {
        super.onStop()
        // Closes any loading dialog still showing, such as one from locating, when the fragment
        // stops being visible.
        LoadingUtils.closeDialog()
    }
}
