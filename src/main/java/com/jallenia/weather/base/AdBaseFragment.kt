/*
 * Gives each page a view binding and a view model built from its type arguments, then runs its
 * set-up hooks in a fixed order. The binding is made in onCreateView from getLayoutId's layout,
 * and the view model in onViewCreated, so neither lateinit field may be read before then. A page
 * whose regEvent returns true is registered on EventBus from onCreate to onDestroy.
 */
package com.jallenia.weather.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import com.jallenia.base.base.BaseViewModel
import com.jallenia.base.base.bindLayout
import com.jallenia.base.base.typeArgument
import com.jallenia.weather.AdBaseActivity
import org.greenrobot.eventbus.EventBus
import unnamed.AdManager

/**
 * A page with its view model and its layout's binding, both built from the type arguments.
 * Once its view exists it runs initVar, initView, initDataObserver and loadData.
 */
abstract class AdBaseFragment<VM : BaseViewModel<*>, DB : ViewBinding> : Fragment() {
    lateinit var mViewModel: VM
    lateinit var mDataBinding: DB

    abstract fun getLayoutId(): Int
    open fun initVar() {}
    open fun initView() {}
    open fun initDataObserver() {}
    open fun loadData() {}

    /** True registers the page with EventBus while it lives. */
    open fun regEvent(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // regEvent is asked again in onDestroy, so it must return the same value both times.
        if (regEvent()) EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mDataBinding = bindLayout(this, inflater.inflate(getLayoutId(), container, false))
        return mDataBinding.root
    }

    @Suppress("UNCHECKED_CAST")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The provider is this fragment's own, so the view model lives with the page rather than
        // its activity. Its class is the one typeArgument returns for BaseViewModel.
        mViewModel = ViewModelProvider(this)[typeArgument(this, BaseViewModel::class.java)] as VM
        // initVar runs first so initView can use its values. loadData runs last, after the
        // observers are in place, so no result arrives before it is watched.
        initVar()
        initView()
        initDataObserver()
        loadData()
    }

    override fun onDestroy() {
        if (regEvent()) EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Throws when the page is not attached, or when its activity is not an AdBaseActivity.
     */
    fun hostActivity(): AdBaseActivity<*, *> = requireActivity() as AdBaseActivity<*, *>

    /** Shows an interstitial; [onClose] runs when it is gone. */
    fun showInterstitialAd(onClose: () -> Unit) {
        AdManager.showAd(requireActivity(), onClose = onClose)
    }
}
