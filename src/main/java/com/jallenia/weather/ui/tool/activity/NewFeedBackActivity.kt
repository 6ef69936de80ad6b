/*
 * Collects feedback text, a contact phone number, a chosen suggestion and an optional uploaded
 * image, keeping all form state in FeedBackViewModel and rendering it through LiveData observers.
 * Attaching an image runs as a chain: an ossConfig emission builds the OSSClient, asks for storage
 * permission and opens the system picker. The Uri that comes back is turned into a file path,
 * which uploadImage sends to the bucket. The upload's URL is written back into imageUrl, whose
 * observer shows it in btnSubmit. Suggestions are picked from a PopupWindow that reuses one
 * SuggestionAdapter, and tapping a description tag appends its text to the description field.
 */
package com.jallenia.weather.ui.tool.activity

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.content.ContentUris
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.bumptech.glide.Glide
import com.jallenia.base.util.ToastUtil
import com.jallenia.weather.AdBaseActivity
import com.jallenia.weather.databinding.ActivityNewFeedbackBinding
import com.jallenia.weather.ui.tool.adapter.SuggestionAdapter
import com.jallenia.weather.ui.tool.viewmodel.FeedBackViewModel
import com.gyf.immersionbar.ImmersionBar
import com.szlkfn.zhkeweather.R
import unnamed.FlowTagAdapter
import unnamed.PermissionHelper
import unnamed.ScreenUtil
import java.util.UUID

/**
 * Feedback screen: the user picks a suggestion, types a description and phone number, and may
 * attach one image uploaded through OSSClient.
 */
class NewFeedBackActivity : AdBaseActivity<FeedBackViewModel, ActivityNewFeedbackBinding>() {

    /**
     * Created once in initAdapters and attached to the RecyclerView of every popup shown, so its
     * list and click listener carry over from one popup to the next.
     */
    private lateinit var suggestionAdapter: SuggestionAdapter
    /**
     * Replaced by a new window on each showSuggestionPopup call; the suggestion click listener
     * dismisses whichever window is current.
     */
    private lateinit var popupWindow: PopupWindow
    private lateinit var mDescAdapter: FlowTagAdapter<String>

    /**
     * Host name from the OSS config, used both as the client endpoint and as the prefix of the
     * uploaded image URL; it stays empty until initOssClient runs.
     */
    private var cname = ""
    private lateinit var oss: OSSClient
    /**
     * Matched against the result in onActivityResult, where the method's own requestCode parameter
     * shadows this field, hence the comparison against this.requestCode.
     */
    private var requestCode = 10001

    fun getCname(): String {
        return cname
    }

    override fun getLayoutId(): Int = R.layout.activity_new_feedback

    override fun initDataObserver() {
        mViewModel.suggestionList.observe(this) { list ->
            suggestionAdapter.setList(list)
        }
        
        mViewModel.imageUrl.observe(this) { url ->
            if (url.isNullOrEmpty()) {
                mDataBinding.btnSubmit.setImageResource(R.drawable.icon_upload_img)
            } else {
                Glide.with(this).load(url).into(mDataBinding.btnSubmit)
            }
        }

        mViewModel.descTags.observe(this) { tags ->
            if (tags.isNullOrEmpty()) {
                mDataBinding.layoutDescTags.visibility = View.GONE
            } else {
                mDataBinding.layoutDescTags.visibility = View.VISIBLE
                mDescAdapter.setData(tags)
            }
        }

        // The emitted value is not inspected: any emission shows the toast and closes the screen.
        mViewModel.submitResult.observe(this) { success ->
            ToastUtil.showShort("提交成功")
            finish()
        }

        // The emitted config is not used directly, because initOssClient reads ossConfig.value
        // itself; every emission rebuilds the client and starts the permission and picker flow
        // again.
        mViewModel.ossConfig.observe(this) { config ->
            // 处理 OSS 配置
            initOssClient()
            requestStoragePermission()
        }
    }

    override fun initView() {
        ImmersionBar.with(this).statusBarDarkFont(true).init()
        // Adapters must exist before initListener registers listeners on them, since both are
        // lateinit and reading them earlier throws UninitializedPropertyAccessException.
        initAdapters()
        initListener()
    }

    override fun loadData() {
        mViewModel.loadSuggestions()
    }

    private fun initAdapters() {
        suggestionAdapter = SuggestionAdapter(R.layout.suggestion_adapter_item_layout, null)
        mDescAdapter = FlowTagAdapter(this)
        mDataBinding.flowTagLayout.setAdapter(mDescAdapter)
    }

    private fun initListener() {
        mDataBinding.ivBack.setOnClickListener { finish() }
        mDataBinding.btnSubmit.setOnClickListener { 
            mViewModel.submit()
        }

        // The position is handed to the view model before the list is cleared, then the current
        // popup is closed.
        suggestionAdapter.setOnItemClickListener { adapter, view, position ->
            mViewModel.selectSuggestion(position)
            mViewModel.clearSuggestions()
            popupWindow.dismiss()
        }

        // it is the tapped tag's index into descTags. Writing into etDesc fires the description
        // TextWatcher, which stores the same text again and refreshes the counter; setSelection
        // then puts the cursor after the appended text.
        mDescAdapter.setOnItemClickListener {
             val tag = mViewModel.descTags.value?.get(it)
             mViewModel.setDesc(mViewModel.desc + tag)
             mDataBinding.etDesc.setText(mViewModel.desc)
             mDataBinding.etDesc.setSelection(mViewModel.desc.length)
        }
        
        mDataBinding.etDesc.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Every edit is copied into the view model and shown as a count against 200, e.g. 37
            // characters gives "37/200"; the watcher itself does not cap the length.
            override fun afterTextChanged(s: Editable?) {
                val str = s.toString()
                mViewModel.setDesc(str)
                mDataBinding.tvCount.text = "${str.length}/200"
            }
        })

        mDataBinding.etPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val str = s.toString()
                mViewModel.setPhone(str)
            }
        })
        
        mDataBinding.ivClear.setOnClickListener {
            mViewModel.clearImage()
        }
        
        mDataBinding.tvSuggestion.setOnClickListener {
            // 展示 PopupWindow
            showSuggestionPopup()
        }
    }
    
    fun showSuggestionPopup() {
        val contentView = LayoutInflater.from(this).inflate(R.layout.activity_new_feedback_popupwindow, null)
        popupWindow = PopupWindow(contentView).apply {
            animationStyle = R.style.ADDialogStyle
            // Leaves 24dp of margin in total, e.g. a 1080px-wide screen at density 3 gives 1080 -
            // 72 = 1008px.
            width = ScreenUtil.getScreenWidth(this@NewFeedBackActivity) - ScreenUtil.dp2px(this@NewFeedBackActivity, 24f)
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            // Being focusable and outside-touchable lets a tap outside the window or the back key
            // dismiss it.
            isFocusable = true
            isOutsideTouchable = true
        }
        val recyclerView = contentView.findViewById<RecyclerView>(R.id.recycle_question)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = suggestionAdapter
        
        popupWindow.update()
        
        popupWindow.showAsDropDown(mDataBinding.tvSuggestion, 0, 0, Gravity.NO_GRAVITY)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks, other request codes and results without an Intent are all ignored.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            data?.let {
                resolveImagePath(it)
            }
        }
    }

    /**
     * DocumentsContract calls need API 19. Document Uris are resolved by provider authority, plain
     * content Uris by querying them directly, and file Uris by taking their path.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun resolveImagePath(data: Intent) {
        var imagePath: String? = null
        val uri = data.data ?: return
        
        if (DocumentsContract.isDocumentUri(this, uri)) {
            val docId = DocumentsContract.getDocumentId(uri)
            if ("com.android.providers.media.documents" == uri.authority) {
                // Media document ids have the form type:number, e.g. image:42 yields id 42 and the
                // selection _id=42 against external images.
                val id = docId.split(":")[1]
                val selection = MediaStore.Images.Media._ID + "=" + id
                imagePath = queryDataPath(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    selection
                )
            } else if ("com.android.providers.downloads.documents" == uri.authority) {
                // Download document ids are parsed as a Long and appended to the public downloads
                // Uri, so a non-numeric id makes valueOf throw.
                val contentUri = ContentUris.withAppendedId(
                    Uri.parse("content://downloads/public_downloads"),
                    java.lang.Long.valueOf(docId)
                )
                imagePath = queryDataPath(contentUri, null)
            }
        } else if ("content" == uri.scheme) {
            imagePath = queryDataPath(uri, null)
        } else if ("file" == uri.scheme) {
            imagePath = uri.path
        }
        // No path is resolved e.g. for an unrecognised document authority: nothing is uploaded then.
        if (imagePath == null) ToastUtil.showShort("无法获取图片") else uploadImage(imagePath)
    }

    /**
     * Returns the DATA column of the first matching row, or null when the Uri is null, the query
     * gives no cursor or no row matches; the cursor is closed once read.
     */
    private fun queryDataPath(uri: Uri?, selection: String?): String? {
        var path: String? = null
        val cursor = uri?.let { contentResolver.query(it, null, selection, null, null) }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
            }
            cursor.close()
        }
        return path
    }

    private fun initOssClient() {
        // cname falls back to empty when no config is present, while the three credential values
        // are passed on as read, possibly null.
        cname = mViewModel.ossConfig.value?.cname ?: ""
        val credential = OSSStsTokenCredentialProvider(
            mViewModel.ossConfig.value?.accessKeyId,
            mViewModel.ossConfig.value?.accessKeySecret,
            mViewModel.ossConfig.value?.securityToken
        )
        val conf = ClientConfiguration()
        conf.connectionTimeout = 15 * 1000 // 连接超时15秒
        conf.socketTimeout = 15 * 1000 // socket超时15秒
        conf.maxConcurrentRequest = 5 // 最大并发请求数5个
        conf.maxErrorRetry = 2 // 失败后最大重试次数2次

        // 具体初始化OSSClient的方法如下：
        oss = OSSClient(
            this,
            cname,
            credential
        )
        
        OSSLog.enableLog()
    }

    private fun requestStoragePermission() {
        // The picker opens only when the permission is granted. A denial shows a toast only when
        // shouldShowRequestPermissionRationale returns false; a denial for which a rationale could
        // be shown ends silently.
        PermissionHelper.init(this).permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .request { allGranted, grantedList, deniedList ->
                if (allGranted) {
                    openImagePicker()
                }
                if (!allGranted && !ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                ) {
                    ToastUtil.showShort("未开启该应用存储权限，无法获取图片")
                }
            }
    }

    private fun openImagePicker() {
        // ACTION_GET_CONTENT with an image MIME type lets any matching app return a Uri, which
        // onActivityResult receives under requestCode.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        startActivityForResult(intent, requestCode)
    }

    private fun uploadImage(path: String?) {
        // A random UUID followed by the current millisecond count gives a unique object key, and
        // the same name later forms the image URL.
        val fileName = UUID.randomUUID().toString() + System.currentTimeMillis() + ".jpg"
        val put = PutObjectRequest(
            "example-bucket", fileName, path
        )
        put.setProgressCallback { request, currentSize, totalSize ->
            "currentSize: " + currentSize + " totalSize: " + totalSize
        }
        // The completion callbacks may arrive off the main thread, so both switch to it with
        // runOnUiThread; setting a LiveData value directly requires the main thread.
        oss.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult) {
                result.eTag
                result.requestId
                // The URL joins cname and the object key with a slash, so an empty cname yields a
                // value starting with /.
                val url = cname + "/" + fileName
                runOnUiThread { mViewModel.imageUrl.value = url }
            }

            override fun onFailure(
                request: PutObjectRequest?,
                clientException: ClientException?,
                serviceException: ServiceException?
            ) {
                clientException?.printStackTrace()
                // A failure only prints the client exception and shows a toast; imageUrl keeps its
                // previous value.
                runOnUiThread { ToastUtil.showShort("图片上传失败") }
                serviceException?.errorCode
                serviceException?.requestId
                serviceException?.hostId
                serviceException?.rawMessage
            }
        })
    }
}
