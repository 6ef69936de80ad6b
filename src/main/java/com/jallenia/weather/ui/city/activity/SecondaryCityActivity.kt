/*
 * Lists the child places of the Place passed in the Intent in a four-column grid, and lets the
 * user either go one level down or save a place as a city. initVar reads the "place" and
 * "listBean" extras. loadData hands the saved list and the place to the view model, whose
 * getPlaces() list fills the grid. A tap calls addPlace or openPlace. A getNextPlace() result
 * starts another SecondaryCityActivity with the same saved list. A successful add posts
 * CityChangeEvent, opens MainActivity 200 ms later and posts FinishPageEvent, which makes each
 * instance of this activity that receives it finish, so the stacked levels close.
 */
package com.jallenia.weather.ui.city.activity

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.jallenia.base.constants.Constants
import com.jallenia.base.data.bean.MyAddressBean
import com.jallenia.base.data.model.Place
import com.jallenia.base.util.LoadingUtils
import com.jallenia.base.util.ToastUtil
import com.jallenia.weather.AdBaseActivity
import com.jallenia.weather.databinding.ActivitySecondaryCityBinding
import com.jallenia.weather.ui.city.adapter.SelectHotPlaceAdapter
import com.jallenia.weather.ui.city.viewmodel.SecondaryCityViewModel
import com.jallenia.weather.ui.main.MainActivity
import com.jallenia.weather.view.decoration.GridSpacingItemDecoration
import com.gyf.immersionbar.ImmersionBar
import com.szlkfn.zhkeweather.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.CityActionType
import unnamed.CityChangeEvent
import unnamed.ClickTracker
import unnamed.FinishPageEvent

class SecondaryCityActivity :
    AdBaseActivity<SecondaryCityViewModel, ActivitySecondaryCityBinding>() {

    /**
     * Filled by an unchecked cast of the "listBean" extra. When the extra is absent it stays null
     * and addSavedCities is not called.
     */
    private var addressList:ArrayList<MyAddressBean.ItemAddressBean>? = null

    private lateinit var mPlaceAdapter: SelectHotPlaceAdapter

    private var place: Place? = null

    override fun getLayoutId() = R.layout.activity_secondary_city

    override fun initVar() {

        addressList =
            (intent.getSerializableExtra("listBean") as ArrayList<MyAddressBean.ItemAddressBean>?)
        place =intent.getParcelableExtra<Place>("place")
        // finish() does not stop the lifecycle calls that follow. loadData's place?.let keeps them
        // from using the null place.
        if(place == null){
            finish()
        }
    }

    override fun initView() {

        // 沉浸式状态栏
        ImmersionBar.with(this)
            .transparentStatusBar()
            .statusBarDarkFont(true)
            .titleBar(findViewById(com.jallenia.base.R.id.clTitleBar))
            .init()

        findViewById<TextView>(com.jallenia.base.R.id.tvTitle).text = "添加"

        mPlaceAdapter = SelectHotPlaceAdapter(mutableListOf())
        // The span count 4 has to match the count given to GridSpacingItemDecoration below.
        mDataBinding.hotCityRv.layoutManager = GridLayoutManager(this,4)
        val space = resources.getDimensionPixelSize(R.dimen.dp12)
        mDataBinding.hotCityRv.addItemDecoration(GridSpacingItemDecoration(4,space))
        mDataBinding.hotCityRv.adapter = mPlaceAdapter

        findViewById<ImageView>(com.jallenia.base.R.id.ivBack).setOnClickListener { ClickTracker.trackClick(it);finish() }
        mPlaceAdapter.setOnItemClickListener { adapter, view, position ->
            val selectHotPlace = mPlaceAdapter.data[position]
            // Municipality names are added straight away, before the level and region checks.
            if(Constants.MUNICIPALITY_ARR.contains(selectHotPlace.name)){
                mViewModel.addPlace(position)
                return@setOnItemClickListener
            }

            // Reads the same extra that initVar stored in place. An activity that got no place has
            // already been finished there.
            val mPlace=intent.getParcelableExtra<Place>("place")!!
            // Level "3", Hong Kong and Taiwan are treated as final and added. Any other pick goes
            // a level down through openPlace().
            if (selectHotPlace.level == "3" || mPlace.name=="香港" || mPlace.name=="台湾省"){
                mViewModel.addPlace(position)
            } else{
                mViewModel.openPlace(position)
            }
        }


    }

    override fun loadData() {
        addressList?.let {
            mViewModel.addSavedCities(it)
        }
        place?.let {
            mDataBinding.currentCityTv.text = it.name
            mViewModel.loadPlaces(it)
        }

    }

    override fun initDataObserver() {
        mViewModel.getLoading().observe(this,{
            // Only a true value opens the dialog. It is closed in openMainActivity.
            if(it){
                LoadingUtils.showLoadingDialog(this,"加载中")
            }
        })

        mViewModel.getAddResult().observe(this, {
            // false means the view model refused the add, shown to the user as a duplicate.
            if (it) {
                addPlace()
            }else{
                ToastUtil.showShort("无法重复添加")
            }
        })
        mViewModel.getNextPlace().observe(this,{
            val intent = Intent(this, SecondaryCityActivity::class.java)
            intent.putExtra("place", it)
            // Hands the saved list down so that the next level also gets it for addSavedCities.
            intent.putExtra("listBean", addressList)
            startActivity(intent)
        })

        mViewModel.getPlaces().observe(this,{list->
            mPlaceAdapter.setNewInstance(list)

        })
    }

    private fun addPlace() {
        EventBus.getDefault().post(CityChangeEvent(type = CityActionType.ADD))


        // MainActivity is opened 200 ms after the CityChangeEvent is posted.
        window.decorView.postDelayed({
            openMainActivity()
        },200)

    }

    private fun openMainActivity(){
        LoadingUtils.closeDialog()
        startActivity(Intent(this, MainActivity::class.java))
        // Posted after MainActivity is started, so the open SecondaryCityActivity instances close
        // behind it.
        EventBus.getDefault().post(FinishPageEvent())
    }

    override fun regEvent() = true

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onEventMainThread(event: FinishPageEvent) {
        finish()
    }

    companion object
}
