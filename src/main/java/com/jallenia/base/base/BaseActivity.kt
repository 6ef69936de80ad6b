/*
 * Builds a screen's binding and view model by reflection from the subclass's type arguments, then
 * calls its setup hooks in a fixed order. ViewModelProvider hands back the same view model when
 * the activity is recreated. EventBus registration is opt-in and is undone in onDestroy.
 */
package com.jallenia.base.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import org.greenrobot.eventbus.EventBus

/**
 * A screen with its view model and its layout's binding, both built from the type arguments.
 * onCreate runs initVar, binds getLayoutId(), then initView, initDataObserver and loadData.
 */
abstract class BaseActivity<VM : BaseViewModel<*>, DB : ViewBinding> : AppCompatActivity() {
    /**
     * Both are lateinit and are set inside onCreate after initVar, so reading either one in
     * initVar throws UninitializedPropertyAccessException.
     */
    lateinit var mViewModel: VM
    lateinit var mDataBinding: DB

    abstract fun getLayoutId(): Int
    abstract fun initView()
    abstract fun initDataObserver()
    open fun initVar() {}
    open fun loadData() {}

    /** True registers the screen with EventBus while it lives. */
    open fun regEvent(): Boolean = false

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initVar()
        // bindLayout picks the ViewBinding class among the type arguments and calls its static
        // bind on the freshly inflated root.
        mDataBinding = bindLayout(this, layoutInflater.inflate(getLayoutId(), null))
        setContentView(mDataBinding.root)
        mViewModel = ViewModelProvider(this)[typeArgument(this, BaseViewModel::class.java)] as VM
        // EventBus throws on register if this class has no @Subscribe method, so only subscribing
        // screens should return true.
        if (regEvent()) EventBus.getDefault().register(this)
        initView()
        initDataObserver()
        loadData()
    }

    override fun onDestroy() {
        // regEvent is asked again here, so it must give the same answer as in onCreate for
        // register and unregister to pair up.
        if (regEvent()) EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}

/** The binding of type argument DB of [owner] over [root], through its generated bind(View). */
@Suppress("UNCHECKED_CAST")
fun <DB : ViewBinding> bindLayout(owner: Any, root: android.view.View): DB =
    typeArgument(owner, ViewBinding::class.java).getMethod("bind", android.view.View::class.java)
        .invoke(null, root) as DB

