/*
 * Drives an image-to-video screen: the user picks a gallery image, which is cropped to 16:9,
 * and/or types a prompt, then pays in gems or coins to start a server task whose result is polled
 * until it finishes. The flow runs gallery pick, then onActivityResult, then UCrop, then
 * selectPath is set. The bottom button then leads to the cost dialog, willCostGems or
 * willCostCoins, postOrDoHttp, postImg (upload), doHttp (submit and poll), post2My and finally
 * VideoResultActivity. Fragment fields carry state between these steps: selectPath, serverImgUrl,
 * willCost, originCost, isMyUseGems and curTaskId. Any failure after payment ends in
 * dealImageFail, which refunds the currency recorded in isMyUseGems.
 */
package com.prirara.ai.android.func.video

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.ScrollingMovementMethod
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.core.net.toFile
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.UriUtils
import com.bumptech.glide.Glide
import com.fondesa.recyclerviewdivider.dividerBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.prirara.ai.android.app.App
import com.prirara.ai.android.cons.*
import com.prirara.ai.android.db.MyVideoTextDealingModel
import com.prirara.ai.android.dialog.LoadingDialog
import com.prirara.ai.android.dialog.MyCostCoinDialog
import com.prirara.ai.android.dialog.NoticeLoadingDialog
import com.prirara.ai.android.dialog.PromptTipDialog
import com.prirara.ai.android.dialog.VideoPlayerNoPromptDialog
import com.prirara.ai.android.event.MyEvent
import com.prirara.ai.android.func.home.HomeVidAdapter
import com.prirara.ai.android.func.home.MainActivity
import com.prirara.ai.android.func.inapp.CoinsMarketActivity
import com.prirara.ai.android.func.inapp.GoogleInAppVipActivity
import com.prirara.ai.android.inters.MyCallBack
import com.prirara.ai.android.models.ConfigModel
import com.prirara.ai.android.models.ResultModel
import com.prirara.ai.android.models.StyleItemModel
import com.prirara.ai.android.models.StyleModel
import com.prirara.ai.android.models.TaskModel
import com.prirara.ai.android.models.UploadFileModel
import com.prirara.ai.android.utils.ActivityUtils
import com.prirara.ai.android.utils.BtnUtils
import com.prirara.ai.android.utils.DaoUtils
import com.prirara.ai.android.utils.DataUtils
import com.prirara.ai.android.utils.DialogUtils
import com.prirara.ai.android.utils.GetFileUtils
import com.prirara.ai.android.utils.NetUtils
import com.prirara.ai.android.utils.ParamUtils
import com.prirara.ai.android.views.MyEditTextLinearLayout
import com.prirara.ai.android.views.notice.ScrollNoticeView
import com.prirara.ai.hug.video.R
import com.rxjava.rxlife.life
import com.yalantis.ucrop.UCrop
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Predicate
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import rxhttp.wrapper.param.RxHttp

class VidImageFragment : Fragment() {

    /**
     * Set in onAttach by casting the host, so the fragment must be attached before any method here
     * touches it.
     */
    private lateinit var mActivity: MainActivity

    private var sv: NestedScrollView? = null
    private var ll: LinearLayoutCompat? = null

    private var et_prompt: TextInputEditText? = null
    private var iv_input_close: AppCompatImageView? = null
    private var iv_item_style: AppCompatImageView? = null
    private var ll_item: RelativeLayout? = null

    private var tv_coin: AppCompatTextView? = null
    private var tv_gem: AppCompatTextView? = null
    private var ll_coins: LinearLayoutCompat? = null
    private var ll_gems: LinearLayoutCompat? = null

    private var ll_bottom: LinearLayoutCompat? = null
    /**
     * Holds the submit-and-poll chain started in doHttp, so the lambda passed to
     * NoticeLoadingDialog can dispose it.
     */
    private var disposable: Disposable? = null

    /**
     * Discounted price, recomputed on every bottom-button click and reused by dealImageFail so a
     * refund matches what was charged.
     */
    private var willCost = 0
    /**
     * Undiscounted price, passed alongside willCost to every charge and refund call.
     */
    private var originCost = 0

    /**
     * Absolute path of the cropped local image; blank means no local image is selected, and
     * postOrDoHttp then skips the upload.
     */
    private var selectPath = ""
    /**
     * URL returned by the upload endpoint; cleared together with selectPath in clearInputInfo.
     */
    private var serverImgUrl = ""

    /**
     * Payment marker set when a charge succeeds: "1002" from the gems branch, "1" from the coins
     * branch; dealImageFail picks the refund type by it.
     */
    private var isMyUseGems = ""

    /**
     * Task id from the submit response, assigned on the main thread; when non-blank, the
     * loading-dialog lambda records it as a pending task in the database.
     */
    private var curTaskId = ""


    companion object {
        fun newInstance(): VidImageFragment {
            return VidImageFragment()
        }
    }

    /**
     * Handles two chained results: the document-picker result (request 336787) starts UCrop, and
     * the UCrop result sets selectPath and refreshes the preview and button state.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == UCrop.REQUEST_CROP) {
                //接收裁切后图片
                try {
                    var resultUri: Uri? = null
                    logd("crop uri111: ${data == null}")
                    if ( null != data ) {
                        resultUri = UCrop.getOutput(data)
                    }
                    logd("crop uri: $resultUri")
                    // A missing output URI leaves the current selection untouched.
                    if ( null == resultUri ) {
                        return
                    }
                    logd("crop uri: $resultUri")
                    // On API 29+ the crop URI is resolved through GetFileUtils.uriToFileApiQ;
                    // older versions use UriUtils.uri2File and fall back to Uri.toFile if that
                    // throws.
                    if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q ) {
                        val path = GetFileUtils.uriToFileApiQ(activity, resultUri)
                        // 10485760 bytes is 10 × 1024 × 1024 (10 MiB); a larger file only shows a
                        // toast, and selectPath keeps its previous value.
                        if (File(path).length() > 10485760L ) {
                            Toast.makeText(mActivity, getString(R.string.str_upload_video_desc), Toast.LENGTH_SHORT).show()
                            return
                        }
                        selectPath = path
                        logd("q  selectPath:  $path")
                        iv_input_close?.visibility = if (selectPath.isBlank()) {
                            View.GONE
                        } else {
                            View.VISIBLE
                        }
                        // The button is enabled when either the prompt or the image is present;
                        // afterTextChanged and clearInputInfo apply the same rule.
                        ll_bottom?.isEnabled = et_prompt?.text.toString().isBlank() == false || selectPath.isBlank() == false
                        // A chosen image drops the placeholder background so the preview loaded
                        // below shows through.
                        if ( selectPath.isBlank() == false ) {
                            ll_item?.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.transparent))
                        } else {
                            ll_item?.setBackgroundResource(R.drawable.style_no)
                        }
                        iv_item_style?.visibility = View.VISIBLE
                        iv_item_style?.let {
                            Glide.with(mActivity).load(selectPath).into(it)
                        }
                    } else {
                        val file = try {
                            UriUtils.uri2File(resultUri)
                        } catch (e: Exception) {
                            resultUri.toFile()
                        }
                        if ( file.length() > 10485760L ) {
                            Toast.makeText(mActivity, getString(R.string.str_upload_video_desc), Toast.LENGTH_SHORT).show()
                            return
                        }

                        selectPath = file.absolutePath
                        logd("< q  selectPath:  ${file.absolutePath}")

                        iv_input_close?.visibility = if (selectPath.isBlank()) {
                            View.GONE
                        } else {
                            View.VISIBLE
                        }
                        ll_bottom?.isEnabled = et_prompt?.text.toString().isBlank() == false || selectPath.isBlank() == false
                        if ( selectPath.isBlank() == false ) {
                            ll_item?.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.transparent))
                        } else {
                            ll_item?.setBackgroundResource(R.drawable.style_no)
                        }
                        iv_item_style?.visibility = View.VISIBLE
                        iv_item_style?.let {
                            Glide.with(mActivity).load(selectPath).into(it)
                        }

                    }
                }catch (e: Exception) {
                    // Any exception while resolving or loading the cropped file ends in a retry
                    // toast without changing state.
                    Toast.makeText(mActivity, R.string.str_retry, Toast.LENGTH_SHORT).show()
                }
            }else if ( requestCode == 336787 ) {
                try {
                    // A null picked URI does nothing, so no crop screen opens.
                    data?.data?.let {
                        val options = UCrop.Options()
                        // The timestamped name gives each crop its own PNG in the app's external
                        // files directory, so earlier crops are never overwritten.
                        val destination = "AIHug_CROP_IMG_${System.currentTimeMillis()}.png"
                        val destinationUri = Uri.fromFile(File("${mActivity.getExternalFilesDir("").toString()}/$destination"))
                        options.setHideBottomControls(true)
                        // Crop is fixed at 16:9 with bottom controls hidden; starting it with this
                        // fragment routes the result back here under UCrop.REQUEST_CROP.
                        UCrop.of(it, destinationUri)
                            .withAspectRatio(16f,9f).withOptions(options).start(mActivity, this)
                    }
                } catch (_: Exception) {
                    Toast.makeText(mActivity, R.string.str_retry, Toast.LENGTH_SHORT).show()
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // Cancelling either the picker or the crop only logs.
            logd("onActivityResult PictureSelector Cancel")
        } else if ( resultCode == UCrop.RESULT_ERROR ) {
            // A crop error is only logged; no toast is shown and the selection stays as it was.
            val err = UCrop.getError(data!!)
            err?.printStackTrace()
            logd("crop err: ${err?.printStackTrace()}")
        }
    }

    private var homeVidAdapter: HomeVidAdapter? = null

    /**
     * Called from onViewCreated, so view is non-null here; binds views, wires listeners, loads
     * sample videos and sets up the pay button.
     */
    private fun initView() {

        et_prompt = view?.findViewById(R.id.et_prompt)
        ll_item = view?.findViewById(R.id.ll_item)
        iv_input_close = view?.findViewById(R.id.iv_input_close)
        iv_item_style = view?.findViewById(R.id.iv_item_style)

        ll_gems = view?.findViewById(R.id.ll_gems)
        ll_coins = view?.findViewById(R.id.ll_coins)

        tv_coin = view?.findViewById(R.id.tv_coin)
        tv_gem = view?.findViewById(R.id.tv_gem)
        // Balances come from prefs keys "coins" and "gems" with default 0; the host can refresh
        // them later through updateCoins and updateGems.
        val myCoins = App.prefs.pull("coins", 0)
        tv_coin?.text = myCoins.toString()
        val myGems = App.prefs.pull("gems", 0)
        tv_gem?.text = myGems.toString()

        ll_coins?.setOnClickListener {
            startActivity(Intent(mActivity, CoinsMarketActivity::class.java))
        }

        ll_gems?.setOnClickListener {
            startActivity(Intent(mActivity, GoogleInAppVipActivity::class.java))
        }

        val tvEditNum = view?.findViewById<AppCompatTextView>(R.id.tv_edit_num)
        val tvT = view?.findViewById<AppCompatTextView>(R.id.tv_t)
        val llEdit = view?.findViewById<MyEditTextLinearLayout>(R.id.ll_edit)

        val ivCopy = view?.findViewById<AppCompatImageView>(R.id.iv_copy)
        val ivClear = view?.findViewById<AppCompatImageView>(R.id.iv_clear)
        tvT?.setOnClickListener {
            if (BtnUtils.isValidClick()) {
                PromptTipDialog(mActivity).show()
            }
        }
        ll_item?.setOnClickListener {
            if (BtnUtils.isValidClick()) {
                selectFromGallery()
            }
        }

        iv_input_close?.setOnClickListener {
            if (BtnUtils.isValidClick()) {
                clearInputInfo()
            }
        }

        ll_bottom = view?.findViewById(R.id.ll_bottom)

        sv = view?.findViewById(R.id.sv)
        ll = view?.findViewById(R.id.ll)
        // Making the scroll view focusable ahead of its children lets a touch clear the edit
        // text's focus and hide the keyboard; returning false keeps normal scrolling.
        sv?.descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
        sv?.isFocusable = true
        sv?.isFocusableInTouchMode = true
        sv?.setOnTouchListener { _, _ ->
            activity?.window?.decorView?.findFocus()?.clearFocus()
            KeyboardUtils.hideSoftInput(activity)
            false
        }

        et_prompt?.movementMethod = ScrollingMovementMethod.getInstance()
        // Text selection is enabled on the first long press; returning false lets the default
        // long-press handling continue.
        et_prompt?.setOnLongClickListener {
            et_prompt?.setTextIsSelectable(true)
            false
        }

        et_prompt?.addTextChangedListener(object: TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The watcher is removed while truncating so setText does not re-enter
                // onTextChanged, and it is re-added afterwards. Example: pasting 1200 characters
                // keeps the first 1000, puts the cursor at 1000 and shows "1000/1000".
                et_prompt?.removeTextChangedListener(this)
                if (s.toString().length > 1000) {
                    et_prompt?.setText(s.toString().substring(0, 1000))
                    et_prompt?.setSelection(1000)
                    tvEditNum?.text = "1000/1000"
                } else {
                    tvEditNum?.text = "${s.toString().length}/1000"
                }
                et_prompt?.addTextChangedListener(this)
            }

            override fun afterTextChanged(editable: Editable?) {
                llEdit?.isSelected = editable.isNullOrBlank() == false
                tvEditNum?.isSelected = editable.isNullOrBlank() == false
                // Re-evaluated on every edit so that clearing the prompt disables the button
                // unless an image is selected.
                ll_bottom?.isEnabled = editable.isNullOrBlank() == false || selectPath.isBlank() == false

                ivCopy?.visibility = if (editable.isNullOrBlank() == false) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        })

        ivCopy?.setOnClickListener {
            if (BtnUtils.isValidClick()) {
                // The trimmed text is checked for blankness and then copied; whitespace-only input
                // shows the "not empty" toast instead.
                val inputTxt = et_prompt?.text.toString().trim()
                if (inputTxt.isBlank()) {
                    Toast.makeText(mActivity, R.string.str_prompt_not_empty, Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                ClipboardUtils.copyText(et_prompt?.text.toString().trim())
                Toast.makeText(mActivity, getString(R.string.str_copied), Toast.LENGTH_SHORT).show()
            }
        }

        llEdit?.setParentScrollview(sv)
        if (et_prompt != null && llEdit != null) {
            llEdit.setEditText(et_prompt!!)
        }
        ivClear?.setOnClickListener {
            if (BtnUtils.isValidClick()) {
                // Setting empty text fires the watcher, which updates the counter, the copy icon
                // and the button state.
                et_prompt?.setText("")
                // clear prompt
                Firebase.analytics.logEvent("clear_prompt", Bundle().also {
                    commonInfo(it, mActivity)
                })
            }
        }
        val rvShowVid = view?.findViewById<RecyclerView>(R.id.rv_show_vid)

        // The adapter starts with no data and is filled once the sample JSON arrives; tapping an
        // item plays that sample in a dialog.
        homeVidAdapter = HomeVidAdapter(null)
        rvShowVid?.apply {
            setHasFixedSize(true)
            layoutManager = GridLayoutManager(mActivity, 2)
            homeVidAdapter?.setItemClickCallBack(object : HomeVidAdapter.ItemClickCallBack {
                override fun onItemClick(position: Int, item: StyleModel, view: View) {
                    logd("item: $item , pos: $position")
                    VideoPlayerNoPromptDialog(mActivity, item.vidUrl, item.imgUrl).show()
                }

            })


            (itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
            // Change animations are turned off just above this, so item updates swap in place
            // without a cross-fade.
            adapter = homeVidAdapter


            // A transparent 16dp divider on all sides, including before the first and after the
            // last item, acts as uniform grid spacing.
            mActivity.dividerBuilder()
                .color(Color.TRANSPARENT)
                .size(16, TypedValue.COMPLEX_UNIT_DIP)
                .showFirstDivider()
                .showLastDivider()
                .showSideDividers()
                .build()
                .addTo(this)

        }

        // The sample list is tied to the fragment lifecycle through life(this); on error the
        // handler does nothing and the grid stays empty.
        RxHttp.get("https://images.example/8359/aihug/home_img2vid_show.json")
            .toObservable(StyleItemModel::class.java)
            .life(this)
            .subscribe({

                mActivity.runOnUiThread {
                    logd("style items yes")
                    homeVidAdapter?.setList(it.items)
                }

            }, {

                mActivity.runOnUiThread {
                }
            })


        // The button starts disabled until a prompt or an image exists.
        ll_bottom?.isEnabled = false

        updateBottomBtnInfo()

        ll_bottom?.setOnClickListener {
            if (BtnUtils.isValidClick()) {
                // Click sequence: network check, NSFW check on the trimmed prompt, price
                // computation, an optional confirmation dialog, then payment.
                if ( !NetUtils.isNetworkAvailable(mActivity) ) {
                    Toast.makeText(mActivity, getString(R.string.str_no_network), Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                val inputPrompt = et_prompt?.text.toString().trim()
                if ( DataUtils.isContainNSFW(inputPrompt) ) {
                    Toast.makeText(mActivity, getString(R.string.str_nsfw_tip), Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }

                willCost = getWillCost()
                originCost = getOriginCost()

                // When the pref "is_video_not_show" is true, the confirmation dialog is skipped;
                // the dialog is handed that key.
                val isNotShow = App.prefs.pull("is_video_not_show", false)
                if ( !isNotShow ) {
                    val dealResultCallback = object : MyCallBack {
                        override fun call(isSuccess: Any) {
                            val myCoins = App.prefs.pull("coins", 0)
                            val myGems = App.prefs.pull("gems", 0)
                            // Gems are tried first. Example: gems 30 and cost 20 gives 30 - 20 =
                            // 10 ≥ 0, so gems are charged with marker "1002". Otherwise coins are
                            // tried with marker "1". If neither balance covers the cost, or the
                            // cost is 0, the purchase prompt opens instead.
                            if ( myGems > 0 && willCost > 0 && (myGems - willCost >= 0) ) {
                                LoadingDialog.show(mActivity, false, null)
                                willCostGems(mActivity, willCost, originCost, isVidImgCoinDiscount()) {
                                    postOrDoHttp(it, "1002")
                                }
                            } else if ( myCoins > 0 && willCost > 0 && (myCoins - willCost >= 0) ) {
                                LoadingDialog.show(mActivity, false, null)
                                willCostCoins(mActivity, willCost, originCost, isVidImgCoinDiscount()) {
                                    postOrDoHttp(it, "1")
                                }
                            } else {
                                showCoinsPage()
                            }
                        }
                    }
                    MyCostCoinDialog(mActivity, willCost, originCost, isVidImgCoinDiscount(), "is_video_not_show", dealResultCallback).show()
                } else {
                    // Same gems-then-coins choice as in the dialog callback, run directly when
                    // confirmation is suppressed.
                    val myCoins = App.prefs.pull("coins", 0)
                    val myGems = App.prefs.pull("gems", 0)
                    if ( myGems > 0 && willCost > 0 && (myGems - willCost >= 0) ) {
                        LoadingDialog.show(mActivity, false, null)
                        willCostGems(mActivity, willCost, originCost, isVidImgCoinDiscount()) {
                            postOrDoHttp(it, "1002")
                        }
                    } else if ( myCoins > 0 && willCost > 0 && (myCoins - willCost >= 0) ) {
                        LoadingDialog.show(mActivity, false, null)
                        willCostCoins(mActivity, willCost, originCost, isVidImgCoinDiscount()) {
                            postOrDoHttp(it, "1")
                        }

                    } else {
                        showCoinsPage()
                    }
                }

            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host is not MainActivity.
        mActivity = context as MainActivity
    }

    /**
     * Callback from willCostGems/willCostCoins. A false result hides the loading dialog and shows
     * a failure toast without going through dealImageFail.
     */
    private fun postOrDoHttp(isCost: Boolean, useGems: String) {
        if ( isCost ) {
            isMyUseGems = useGems
            // A local image is uploaded first; otherwise doHttp runs with serverImgUrl, which may
            // be blank after clearInputInfo.
            if ( selectPath.isBlank() == false ) {
                postImg(useGems)
            } else {
                doHttp(serverImgUrl, useGems)
            }
        } else {
            mActivity.runOnUiThread {
                LoadingDialog.hide()
                Toast.makeText(mActivity, getString(R.string.str_create_video_fail), Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun updateCoins(coins: Int) {
        // Negative values are ignored, so the label keeps its last valid number.
        if ( coins < 0 ) {
            return
        }
        tv_coin?.text = coins.toString()
    }

    fun updateGems(gems: Int) {
        if ( gems < 0 ) {
            return
        }
        tv_gem?.text = gems.toString()
    }

    /**
     * Clears both the local path and the uploaded URL, so the next run cannot reuse a previous
     * upload.
     */
    private fun clearInputInfo() {
        iv_item_style?.setImageResource(R.drawable.ic_control_add)
        ll_item?.setBackgroundResource(R.drawable.style_no)
        iv_input_close?.visibility = View.GONE
        selectPath = ""
        serverImgUrl = ""
        iv_item_style?.visibility = View.VISIBLE
        ll_bottom?.isEnabled = et_prompt?.text.toString().isBlank() == false || selectPath.isBlank() == false
    }

    fun showNotice(config: ConfigModel) {
        val tvNotice = view?.findViewById<ScrollNoticeView>(R.id.tv_m_notice)

        logd("config.is_notice: ${config.is_notice}")
        // The scrolling banner appears only when is_notice equals 1002; tapping it opens a dialog
        // with the config's title and msg.
        if (config.is_notice == 1002) {
            tvNotice?.visibility = View.VISIBLE
            tvNotice?.start(arrayListOf(config.msg))
            tvNotice?.setOnClickListener { _ ->
                if (BtnUtils.isValidClick()) {
                    showNoticeDialog(config)
                }
            }

        } else {
            tvNotice?.visibility = View.GONE
        }
    }

    private fun showNoticeDialog(config: ConfigModel) {
        val noticeDialog = MaterialDialog(mActivity)
        noticeDialog.title(text = config.title)
        noticeDialog.message(text = config.msg)
        noticeDialog.positiveButton(R.string.str_ok)
        noticeDialog.show()
    }

    private fun selectFromGallery() {
        // The first lambda receives a boolean: true opens the system document picker for images,
        // and the result returns under request 336787. The second lambda shows the permission
        // explanation.
        dealSDPermission(mActivity, {
            if ( it ) {
                val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "image/*"
                startActivityForResult(intent, 336787)
            } else {
                Toast.makeText(mActivity, getString(R.string.str_retry), Toast.LENGTH_SHORT).show()
            }

        }, {
            Toast.makeText(mActivity, getString(R.string.str_permission_desc), Toast.LENGTH_SHORT).show()

        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_video_img2vid, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun showCoinsPage() {
        // Confirming the dialog opens GoogleInAppVipActivity.
        DialogUtils.showNeedCoinsDialog(mActivity) {
            ActivityUtils.startIntent(mActivity, GoogleInAppVipActivity::class.java)
        }
    }

    private fun doHttp(imgUrl: String, isUseGems: String) {
        // Swaps the payment loading dialog for NoticeLoadingDialog. When its lambda runs, it
        // disposes the polling chain, writes a pending-task row on the IO dispatcher if curTaskId
        // is known, then hides the dialog on the main thread.
        LoadingDialog.hide()
        NoticeLoadingDialog.show(mActivity, false, null) {
            disposable?.dispose()

            lifecycleScope.launch(Dispatchers.IO) {
                if ( this@VidImageFragment.curTaskId.isBlank() == false ) {
                    // 插入数据库
                    DaoUtils.insertMyVideoTextDealingData(
                        MyVideoTextDealingModel(
                            DataUtils.getMyId(), et_prompt?.text.toString().trim(), "", MY_UUID,
                            this@VidImageFragment.curTaskId, "", "", isUseGems, TimeUtils.getNowMills()))
                }
                withContext(Dispatchers.Main) {
                    NoticeLoadingDialog.hide()
                }
            }
        }
        // The time/token pair from ParamUtils is sent with the submit request.
        val (time, token) = ParamUtils.getTimeToken()
        disposable = RxHttp.postForm("https://api.example/ri_task_id_new")
            .add("time", time.toString())
            .add("token", token)
            .add("width", "")
            .add("height", "")
            .add("type", -1)
            .add("steps", 20)
            .add("num_inference_steps", 30)
            .add("open_enhance", 1002)
            .add("enable_hr", false)
            .add("prompt", et_prompt?.text.toString().trim())
            .add("input_img_url", imgUrl)       // add image url
            .add("model_type", -1)
            .add("negative_prompt", "")
            .add("is_vip", "")
            .add("guidance_scale_image", "")
            .add("restore_faces", false)
            .add("seed", "")
            .add("num_outputs", 1)
            .add("batch_size", 1)
            .add("denoising_strength", "")
            .add("hr_second_pass_steps", 3)
            .add("hr_upscaler", "RealESRGAN_x4plus_anime_6B")
            .add("hr_scale", 2)
            .add("fps", "")
            .add("video_length", "")
            .toObservable(TaskModel::class.java)
            .flatMap {
                logd("img url it.task_id: ${it.task_id}")

                // curTaskId is written on the main thread before the notice button is shown, so
                // the dialog lambda sees the id.
                mActivity.runOnUiThread {
                    curTaskId = it.task_id
                    NoticeLoadingDialog.showNoticeBtn()
                }

                // Polls the task result: repeatWhen resubscribes 15 seconds after each completed
                // request via VidImageFragmentRepeatDelay, and takeUntil ends the stream after
                // emitting the first SUCCESS or FAILURE item, which is still delivered.
                RxHttp.postForm("https://api.example/ri_task_result_new")
                    .add("task_id", it.task_id)
                    .toObservable(ResultModel::class.java)
                    .syncRequest()
                    // poll the task result every 15 seconds
                    .repeatWhen { completions -> completions.flatMap(VidImageFragmentRepeatDelay) }
                    .takeUntil(Predicate<ResultModel> { result -> result.status == "SUCCESS" || result.status == "FAILURE" })
            }
            .life(this)
            .subscribe({
                logd("imh url fffniaml: $it")

                // Items with any other status are ignored here, leaving the dialog open while
                // polling continues.
                if (it.status == "SUCCESS") {
                    logd("model: $it")
                    it.result?.let { result ->
                        if (result.isEmpty() == false) {
                            mActivity.runOnUiThread {
                                // The first result entry is used as the video URL (passed to
                                // VideoResultActivity as "key_url") and the second as the image
                                // URL.
                                val finalUrl = result[0]
                                val imageUrl = result[1]
                                logd("video finalUrl: $finalUrl")
                                // post2My stores the result; a non-null model posts an event to
                                // refresh saved videos and opens the result screen, while null
                                // goes to dealImageFail and its refund.
                                post2My(mActivity, et_prompt?.text.toString().trim(), "", finalUrl, imageUrl, "m_img2vid") { favModel ->
                                    if (favModel != null) {
                                        EventBus.getDefault().post(MyEvent("add_mine_video_text_finish_db"))
                                        NoticeLoadingDialog.hide()
                                        val bundle = Bundle()
                                        bundle.putString("key_url", finalUrl)
                                        ActivityUtils.startIntent(mActivity, bundle, VideoResultActivity::class.java, false)
                                    } else {
                                        dealImageFail()
                                    }
                                }
                            }
                        }
                    }
                } else if (it.status == "FAILURE") {
                    dealImageFail()
                }

            }, {
                logd("err fffniaml: ${it.message}")
                logd("err1 fffniaml: ${it.printStackTrace()}")
                // Any error in submit or polling ends in the same failure-and-refund path.
                dealImageFail()

            })
    }

    /**
     * Uploads the cropped file as multipart field "file"; on success it stores image_url and
     * continues into doHttp, and on error it goes to dealImageFail.
     */
    private fun postImg(isUseGems: String) {
        isMyUseGems = isUseGems
        RxHttp.postForm("https://api.example/upload_file")
            .addFile("file", File(selectPath))
            .toObservable(UploadFileModel::class.java)
            .life(this)
            .subscribe({
                mActivity.runOnUiThread {
                    serverImgUrl = it.image_url
                    logd("img 2 vid item: $it")
                    logd("img 2 vid server url: $serverImgUrl")

                    LoadingDialog.hide()
                    doHttp(it.image_url, isUseGems)
                }
            }, {
                mActivity.runOnUiThread {
                    logd("img2vid upload url err: ${it.localizedMessage}")
                    dealImageFail()
                }
            })
    }

    /**
     * UI cleanup runs on the main thread; the refund runs only when the network is available. It
     * uses isMyUseGems ("1002" gives gems back, anything else coins) and the willCost/originCost
     * from the last click, e.g. 20 gems charged gives 20 gems back.
     */
    private fun dealImageFail() {
        mActivity.runOnUiThread {
            LoadingDialog.hide()
            NoticeLoadingDialog.hide()
            Toast.makeText(mActivity, getString(R.string.str_create_video_fail), Toast.LENGTH_SHORT).show()
        }
        if ( NetUtils.isNetworkAvailable(mActivity) ) {
            if ( isMyUseGems == "1002" ) {
                giveBackGems(mActivity, willCost, originCost, isVidImgCoinDiscount())
            } else {
                giveBackCoins(mActivity, willCost, originCost, isVidImgCoinDiscount())
            }
        }
    }

    /**
     * Discounted price from getDiscountVidImgCoinCount; getOriginCost below returns the
     * undiscounted getCurVidImgCoinCount.
     */
    private fun getWillCost(): Int {
        return getDiscountVidImgCoinCount()
    }

    private fun getOriginCost(): Int {
        return getCurVidImgCoinCount()
    }

    /**
     * Setting text fires the watcher, so the counter, copy icon and button follow; text over 1000
     * characters is truncated there.
     */
    fun setContent(content: String) {
        et_prompt?.setText(content)
    }

    fun dealVideoEngineShow() {
    }

    /**
     * Shows the discounted price; public so the host can refresh it when pricing changes.
     */
    fun updateBottomBtnInfo() {
        view?.findViewById<AppCompatTextView>(R.id.tv_cost)?.text = "${getWillCost()}"
    }

    fun deleteFavDB() {
    }
}
