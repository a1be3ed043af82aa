/*
 * Lets the user pick one photo, or two photos that are each cropped to 3:4, add a text prompt, pay
 * for the generation in gems or coins, and then uploads the images and runs a server task that
 * produces a hug video. Data moves in one order: a gallery pick comes back through
 * onActivityResult, either straight into the single slot or through UCrop into the left or end
 * slot. The generate button is then enabled, and a cost dialog leads to initViewCostResult, then
 * postImg, then doImg2ImgFromUrl. The selected paths, the three isFrom flags and isMyUseGems are
 * shared state. The flags decide which slot a picked image fills and which upload branch runs, and
 * isMyUseGems decides whether dealImageFail refunds gems or coins. A finished video is saved,
 * announced on EventBus and opened in VideoResultActivity.
 */
package com.prirara.ai.android.func.video

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.ScrollingMovementMethod
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.net.toFile
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.UriUtils
import com.bumptech.glide.Glide
import com.fondesa.recyclerviewdivider.dividerBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.prirara.ai.android.app.App
import com.prirara.ai.android.cons.commonInfo
import com.prirara.ai.android.cons.curVidHugCoinCount
import com.prirara.ai.android.cons.dealSDPermission
import com.prirara.ai.android.cons.discountVidHugCoinCount
import com.prirara.ai.android.cons.giveBackCoins
import com.prirara.ai.android.cons.giveBackGems
import com.prirara.ai.android.cons.isVidHugCoinDiscount
import com.prirara.ai.android.cons.logd
import com.prirara.ai.android.cons.post2My
import com.prirara.ai.android.cons.willCostCoins
import com.prirara.ai.android.cons.willCostGems
import com.prirara.ai.android.dialog.LoadingDialog
import com.prirara.ai.android.dialog.MyCostCoinDialog
import com.prirara.ai.android.dialog.NoticeLoadingDialog
import com.prirara.ai.android.dialog.VideoPlayerNoPromptDialog
import com.prirara.ai.android.event.MyEvent
import com.prirara.ai.android.func.home.HomeHugVidAdapter
import com.prirara.ai.android.func.home.MainActivity
import com.prirara.ai.android.func.inapp.CoinsMarketActivity
import com.prirara.ai.android.func.inapp.GoogleInAppVipActivity
import com.prirara.ai.android.models.MyVideoModel
import com.prirara.ai.android.models.StyleItemModel
import com.prirara.ai.android.models.StyleModel
import com.prirara.ai.android.models.TaskModel
import com.prirara.ai.android.models.UploadFileModel
import com.prirara.ai.android.utils.ActivityUtils
import com.prirara.ai.android.utils.AppUtils
import com.prirara.ai.android.utils.BtnUtils
import com.prirara.ai.android.utils.DataUtils
import com.prirara.ai.android.utils.DialogUtils
import com.prirara.ai.android.utils.GetFileUtils
import com.prirara.ai.android.utils.NetUtils
import com.prirara.ai.android.utils.ParamUtils
import com.prirara.ai.android.views.MyEditTextLinearLayout
import com.prirara.ai.hug.video.R
import com.rxjava.rxlife.life
import com.yalantis.ucrop.UCrop
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Predicate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import rxhttp.wrapper.param.RxHttp
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Must be attached to a MainActivity, because onAttach casts the context to it; every dialog,
 * toast and activity launch here uses that reference.
 */
class VidHugFragment : Fragment() {
    /**
     * Outer scroll view; its touch listener clears the prompt's focus and hides the keyboard.
     */
    private var sv: NestedScrollView? = null
    /**
     * The generate button. It is enabled only when the single slot has a path or both the left and
     * end slots have paths; the prompt never affects this.
     */
    private var ll_bottom: AppCompatTextView? = null
    private var et_prompt: TextInputEditText? = null
    /**
     * Adapter for the grid of sample videos. It starts with no data and is filled from the sample
     * list request in initView.
     */
    private var homeVidAdapter: HomeHugVidAdapter? = null

    /**
     * Views for the single-image mode: the container, the preview image and the button that clears
     * it.
     */
    private var tv_input_image: LinearLayoutCompat? = null
    private var ll: LinearLayoutCompat? = null
    private var iv_item_style: AppCompatImageView? = null
    private var iv_input_close: AppCompatImageView? = null

    /**
     * Preview and clear button for the first image in two-image mode.
     */
    private var iv_item_style_left: AppCompatImageView? = null
    private var iv_input_close_left: AppCompatImageView? = null

    /**
     * Preview and clear button for the second image in two-image mode.
     */
    private var iv_item_style_end: AppCompatImageView? = null
    private var iv_input_close_end: AppCompatImageView? = null

    /**
     * Binds every view, wires its listeners, shows the stored balances, loads the sample grid and
     * sets up the generate button. It reads getView(), so it has to run after onCreateView;
     * onViewCreated calls it.
     */
    @SuppressLint("NonConstantResourceId")
    private fun initView() {
        val rootView = view

        et_prompt = rootView?.findViewById(R.id.et_prompt)
        iv_item_style = rootView?.findViewById(R.id.iv_item_style)
        iv_item_style_left = rootView?.findViewById(R.id.iv_item_style_left)
        iv_item_style_end = rootView?.findViewById(R.id.iv_item_style_end)
        ll_bottom = rootView?.findViewById(R.id.ll_bottom)
        sv = rootView?.findViewById(R.id.sv)
        tv_input_image = rootView?.findViewById(R.id.tv_input_image)
        ll = rootView?.findViewById(R.id.ll)
        ll_item = rootView?.findViewById(R.id.ll_item)
        ll_item_two = rootView?.findViewById(R.id.ll_item_two)
        iv_input_close = rootView?.findViewById(R.id.iv_input_close)
        iv_input_close_left = rootView?.findViewById(R.id.iv_input_close_left)
        iv_input_close_end = rootView?.findViewById(R.id.iv_input_close_end)
        val ivInspirationTip = rootView?.findViewById<AppCompatImageView>(R.id.inspiration_tip)
        val sc_model = rootView?.findViewById<SwitchCompat>(R.id.sc_model)
        val tv_edit_num = rootView?.findViewById<AppCompatTextView>(R.id.tv_edit_num)
        val ll_edit = rootView?.findViewById<MyEditTextLinearLayout>(R.id.ll_edit)
        val iv_copy = rootView?.findViewById<AppCompatImageView>(R.id.iv_copy)
        val iv_clear = rootView?.findViewById<AppCompatImageView>(R.id.iv_clear)

        // The switch chooses the mode. Turning on two-image mode clears the single slot, and
        // turning it off clears both two-image slots, so paths left over from the hidden mode
        // cannot keep the button enabled or be uploaded.
        sc_model?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                ll_item_two?.visibility = View.VISIBLE
                ll_item?.visibility = View.GONE

                clearInputInfo()
            } else {
                ll_item_two?.visibility = View.GONE
                ll_item?.visibility = View.VISIBLE

                clearLeftInputInfo()
                clearEndInputInfo()
            }
        }

        // Replaces the prompt with a random tip from DataUtils.
        ivInspirationTip?.setOnClickListener {
            if (BtnUtils.isValidClick()) {
                val curTip = DataUtils.getRandomTip()
                et_prompt?.setText(curTip)
            }
        }

        val ivDiscord = rootView?.findViewById<AppCompatImageView>(R.id.iv_discord)
        ivDiscord?.setOnClickListener {
            if (BtnUtils.isValidClick()) {
                AppUtils.go2Discord(mActivity)
            }
        }

        // Lets a long prompt scroll inside the field.
        et_prompt?.movementMethod = ScrollingMovementMethod.getInstance()
        // Text becomes selectable only on the first long press; returning false lets the default
        // long-press handling go on.
        et_prompt?.setOnLongClickListener {
            et_prompt?.setTextIsSelectable(true)
            false
        }
        // Enforces a 1000-character limit and keeps the counter and the related views up to date.
        et_prompt?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // The watcher removes itself before it calls setText and adds itself back afterwards,
            // so the truncating setText does not call this method again. Example: pasting 1005
            // characters keeps the first 1000, puts the cursor at 1000 and shows "1000/1000".
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                et_prompt?.removeTextChangedListener(this)

                if (s.toString().length > 1000) {
                    et_prompt?.setText(s.toString().substring(0, 1000))
                    et_prompt?.setSelection(1000)
                    tv_edit_num?.text = "1000/1000"
                } else {
                    tv_edit_num?.text = "${s.toString().length}/${1000}"
                }
                et_prompt?.addTextChangedListener(this)
            }

            // Runs after every edit. It highlights the field and the counter when there is text,
            // shows the copy icon only for non-blank text, and checks the button-enable rule
            // again.
            override fun afterTextChanged(s: Editable?) {
                ll_edit?.isSelected = !s.isNullOrBlank()
                tv_edit_num?.isSelected = !s.isNullOrBlank()
                ll_bottom?.isEnabled = selectPath.isNotBlank() || (selectPathLeft.isNotBlank() && selectPathEnd.isNotBlank())
                iv_copy?.visibility = if (!s.isNullOrBlank()) View.VISIBLE else View.GONE
            }

        })
        // Set after the watcher is attached, so the counter shows 31/1000 at once and the copy
        // icon appears.
        et_prompt?.setText("Make two people hug each other.")
        // Copies the trimmed prompt. A blank prompt shows a message and copies nothing.
        iv_copy?.setOnClickListener {
            if (BtnUtils.isValidClick()) {
                if (et_prompt?.text.toString().trim().isBlank()) {
                    Toast.makeText(mActivity, R.string.str_prompt_not_empty, Toast.LENGTH_SHORT)
                        .show()
                    return@setOnClickListener
                }
                ClipboardUtils.copyText(et_prompt?.text.toString().trim())
                Toast.makeText(mActivity, getString(R.string.str_copied), Toast.LENGTH_SHORT).show()
            }
        }
        // Gives the custom edit container the outer scroll view and the prompt field to work with.
        ll_edit?.setParentScrollview(sv)
        et_prompt?.let {
            ll_edit?.setEditText(it)
        }

        // Empties the prompt, which also runs the watcher and hides the copy icon, then logs a
        // "clear_prompt" analytics event with the shared common info.
        iv_clear?.setOnClickListener {
            if (BtnUtils.isValidClick()) {
                et_prompt?.setText("")
                Firebase.analytics.logEvent("clear_prompt", Bundle().apply {
                    commonInfo(this, mActivity)
                })
            }
        }

        // Each slot tap sets exactly one of the three isFrom flags before opening the gallery;
        // onActivityResult reads those flags to decide where the picked image goes.
        ll_item?.setOnClickListener {
            if (BtnUtils.isValidClick()) {
                isFromSingle = true
                isFromTwoLeft = false
                isFromTwoEnd = false
                selectFromGallery()
            }
        }

        iv_item_style_left?.setOnClickListener {
            if (BtnUtils.isValidClick()) {
                isFromSingle = false
                isFromTwoLeft = true
                isFromTwoEnd = false
                selectFromGallery()
            }
        }

        iv_item_style_end?.setOnClickListener {
            if (BtnUtils.isValidClick()) {
                isFromSingle = false
                isFromTwoLeft = false
                isFromTwoEnd = true
                selectFromGallery()
            }
        }

        // Each clear button resets only its own slot and then checks the button-enable rule again.
        iv_input_close?.setOnClickListener {
            if (BtnUtils.isValidClick()) {
                clearInputInfo()
            }
        }
        iv_input_close_left?.setOnClickListener {
            if (BtnUtils.isValidClick()) {
                clearLeftInputInfo()
            }
        }
        iv_input_close_end?.setOnClickListener {
            if (BtnUtils.isValidClick()) {
                clearEndInputInfo()
            }
        }

        // The coin and gem labels start from the balances stored in preferences, 0 when nothing is
        // stored. After that, updateCoins and updateGems refresh them.
        ll_gems = rootView?.findViewById(R.id.ll_gems)
        ll_coins = rootView?.findViewById(R.id.ll_coins)
        tv_coin = rootView?.findViewById(R.id.tv_coin)
        tv_gem = rootView?.findViewById(R.id.tv_gem)
        val curCoins = App.prefs.pull("coins", 0)
        tv_coin?.text = "$curCoins"
        val curGems = App.prefs.pull("gems", 0)
        tv_gem?.text = "$curGems"

        // Tapping the coin counter opens the coin store; tapping the gem counter opens the VIP
        // purchase screen.
        ll_coins?.setOnClickListener {
            startActivity(Intent(mActivity, CoinsMarketActivity::class.java))
        }

        ll_gems?.setOnClickListener {
            startActivity(Intent(mActivity, GoogleInAppVipActivity::class.java))
        }
        /**
         * 防止界面滑动的时候  焦点一直在 edittext 上面
         */
        sv?.descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
        // Together with the line above, this lets the scroll view itself take focus, so the prompt
        // can give it up while scrolling.
        sv?.isFocusable = true
        sv?.isFocusableInTouchMode = true
        // Clears whichever view in the window has focus and hides the soft keyboard. Returning
        // false lets the scroll view still handle the touch and scroll.
        sv?.setOnTouchListener { _, _ ->
            activity?.window?.decorView?.findFocus()?.clearFocus()
            KeyboardUtils.hideSoftInput(activity)
            false
        }

        // Shows the sample videos in a two-column grid; tapping an item plays its video and image
        // in a player dialog.
        val rvShowVid = rootView?.findViewById<RecyclerView>(R.id.rv_show_vid)
        homeVidAdapter = HomeHugVidAdapter(null)
        if (rvShowVid != null) {
            rvShowVid.setHasFixedSize(true)
            rvShowVid.layoutManager = GridLayoutManager(mActivity, 2)
            homeVidAdapter?.setItemClickCallBack(object : HomeHugVidAdapter.ItemClickCallBack {
                override fun onItemClick(pos: Int, item: StyleModel, imageView: View) {
                    logd("item: $item , pos: $pos")
                    VideoPlayerNoPromptDialog(mActivity, item.vidUrl, item.imgUrl).show()
                }
            })
            // With change animations off, updated items are redrawn in place instead of
            // cross-fading.
            val defaultItemAnimator = rvShowVid.itemAnimator as DefaultItemAnimator
            defaultItemAnimator.supportsChangeAnimations = false
            rvShowVid.adapter = homeVidAdapter
            // Transparent 16 dp dividers, including at the edges and sides, act as even spacing
            // around every grid cell.
            val dividerItem = mActivity.dividerBuilder()
                .color(Color.TRANSPARENT)
                .size(16, TypedValue.COMPLEX_UNIT_DIP).showFirstDivider().showLastDivider()
                .showSideDividers().build()
            dividerItem.addTo(rvShowVid)
        }
        // Fetches the sample list as a StyleItemModel. life(this) ties the request to the
        // fragment's lifecycle. On error the grid stays as it was.
        RxHttp.get("https://images.example/8359/aihug/home_hug_show.json")
            .toObservable(StyleItemModel::class.java).life(this)
            .subscribe({
                mActivity.runOnUiThread {
                    logd("style items yes")
                    homeVidAdapter?.setList(it.items)
                }
            }, {
                mActivity.runOnUiThread {

                }
            })

        // The button starts disabled; picking or clearing images enables or disables it later.
        ll_bottom?.let {
            ll_bottom?.isEnabled = false
            it.setOnClickListener {
                // Checks run in this order: click debounce, network, a banned-word test on the
                // trimmed prompt, then the images required by the current mode. The first check
                // that fails shows a message and stops.
                if (BtnUtils.isValidClick()) {
                    if (!NetUtils.isNetworkAvailable(mActivity)) {
                        Toast.makeText(mActivity, R.string.str_no_network, Toast.LENGTH_SHORT)
                            .show()
                        return@setOnClickListener
                    }
                    val curInput = et_prompt?.text.toString().trim()
                    if (DataUtils.isContainNSFW(curInput)) {
                        Toast.makeText(mActivity, getString(R.string.str_nsfw_tip), Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }
                    // isFromSingle is true only after a single-slot pick, so in any other state
                    // the two-image slots are the ones checked.
                    if (isFromSingle) {
                        if (selectPath.isBlank()) {
                            Toast.makeText(mActivity, R.string.str_upload_img_tip, Toast.LENGTH_SHORT).show()
                            return@setOnClickListener
                        }
                    } else {
                        if (selectPathLeft.isBlank() || selectPathEnd.isBlank()) {
                            Toast.makeText(mActivity, R.string.str_upload_img_tip, Toast.LENGTH_SHORT).show()
                            return@setOnClickListener
                        }
                    }
                    // Price: the discounted count when isVidHugCoinDiscount() returns 1002,
                    // otherwise the regular count.
                    val willCostCount = if (isVidHugCoinDiscount() == 1002) discountVidHugCoinCount else curVidHugCoinCount
                    // Unless the "is_video_dance_not_show" preference is true, a cost dialog is
                    // shown first and its result goes to initViewCostResult. When the preference
                    // is true, the charge goes ahead at once with false.
                    if (!App.prefs.pull("is_video_dance_not_show", false)) {
                        MyCostCoinDialog(
                            mActivity,
                            discountVidHugCoinCount,
                            curVidHugCoinCount,
                            isVidHugCoinDiscount(),
                            "is_video_dance_not_show"
                        ) {
                            initViewCostResult(willCostCount, it as Boolean)
                        }.show()

                    } else {
                        initViewCostResult(willCostCount, false)
                    }
                }
            }
        }

    }

    /**
     * Chooses how to pay. Gems are tried first, then coins, each only when the balance is positive
     * and covers the price; otherwise the top-up prompt is shown. Example: 5 gems, 100 coins,
     * price 10 means gems fail (5 - 10 < 0) and coins pass, so willCostCoins runs and then
     * postImg("1"). A price of 0 fails both checks and also shows the top-up prompt.
     */
    private fun initViewCostResult(willCostCount: Int, isSuccess: Boolean) {
        val curCoins: Int = App.prefs.pull("coins", 0)
        val curGems: Int = App.prefs.pull("gems", 0)

        if (curGems > 0 && willCostCount > 0 && curGems - willCostCount >= 0) {
            LoadingDialog.show(mActivity, false, null)
            willCostGems(
                mActivity,
                discountVidHugCoinCount,
                curVidHugCoinCount,
                isVidHugCoinDiscount()
            ) { isCost ->
                if (isCost) {
                    // "1002" marks a gem payment. postImg stores it in isMyUseGems, and
                    // dealImageFail uses that to refund gems.
                    postImg("1002")
                } else {
                    mActivity.runOnUiThread {
                        LoadingDialog.hide()
                        Toast.makeText(mActivity, R.string.str_create_video_fail, Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            }
        } else if (curCoins > 0 && willCostCount > 0 && curCoins - willCostCount >= 0) {
            // Coin path: same loading dialog. A successful charge uploads with "1", and a failed
            // one hides the dialog and shows the failure message on the main thread.
            LoadingDialog.show(mActivity, false, null)
            willCostCoins(
                mActivity,
                discountVidHugCoinCount,
                curVidHugCoinCount,
                isVidHugCoinDiscount()
            ) { isCost ->
                if (isCost) {
                    postImg("1")
                } else {
                    mActivity.runOnUiThread {
                        LoadingDialog.hide()
                        Toast.makeText(mActivity, R.string.str_create_video_fail, Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            }
        } else {
            // Neither balance covers the price.
            showCoinsPage()
        }
    }

    /**
     * Balance counters; taps open the purchase screens.
     */
    private var ll_coins: LinearLayoutCompat? = null
    private var ll_gems: LinearLayoutCompat? = null

    /**
     * Labels with the balance numbers, written by initView, updateCoins and updateGems.
     */
    private var tv_coin: AppCompatTextView? = null
    private var tv_gem: AppCompatTextView? = null

    /**
     * Single-image slot container and two-image row; the mode switch shows one and hides the
     * other.
     */
    private var ll_item: RelativeLayout? = null
    private var ll_item_two: LinearLayout? = null

    /**
     * Set in onAttach. Any use before attach throws because it is lateinit.
     */
    private lateinit var mActivity: MainActivity

    /**
     * The cast throws ClassCastException if the host is not a MainActivity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mActivity = context as MainActivity
    }

    /**
     * Local file path of the single image and its URL after upload. A blank path means the slot is
     * empty.
     */
    private var selectPath = ""
    private var serverImgUrl = ""

    /**
     * Local path and uploaded URL of the first image in two-image mode.
     */
    private var selectPathLeft = ""
    private var serverImgUrlLeft = ""

    /**
     * Local path and uploaded URL of the second image in two-image mode.
     */
    private var selectPathEnd = ""
    private var serverImgUrlEnd = ""

    /**
     * Holds the task-and-poll subscription from doImg2ImgFromUrl so that onResult can dispose it.
     */
    private var disposable: Disposable? = null

    /**
     * Which slot the next gallery result fills. isFromSingle also selects the upload branch in
     * postImg.
     */
    private var isFromSingle: Boolean = false
    private var isFromTwoLeft: Boolean = false
    private var isFromTwoEnd: Boolean = false

    /**
     * Factory and a static handoff entry point for this fragment.
     */
    companion object {
        fun newInstance(): VidHugFragment {
            return VidHugFragment()
        }

        /**
         * Disposes the fragment's running task subscription, computes the price with the same
         * discount rule as the button, and runs saveImg2ImgTask on the IO dispatcher inside the
         * fragment's lifecycleScope.
         */
        fun onResult(fragment: VidHugFragment, initImage: String, isUseGems: String, result: Boolean) {
            val willCostCount = if (isVidHugCoinDiscount() == 1002) discountVidHugCoinCount else curVidHugCoinCount
            fragment.disposable?.dispose()
            // Foreground polling stops; the pending task is handed off in the background
            fragment.lifecycleScope.launch(Dispatchers.IO) {
                // Runs inside the coroutine, so it is cancelled if the fragment's lifecycle is
                // destroyed.
                saveImg2ImgTask(fragment, initImage, isUseGems, willCostCount)
            }
        }
    }

    /**
     * Puts the second two-image slot back to its add icon, hides its clear button, forgets both
     * its paths and checks the button-enable rule again. Example: with only the left slot filled,
     * clearing the end slot leaves the button disabled.
     */
    private fun clearEndInputInfo() {
        iv_item_style_end?.setImageResource(R.drawable.ic_control_add)
        iv_input_close_end?.visibility = View.GONE

        selectPathEnd = ""
        serverImgUrlEnd = ""

        ll_bottom?.isEnabled = selectPath.isNotBlank() || (selectPathLeft.isNotBlank() && selectPathEnd.isNotBlank())
        iv_item_style_end?.visibility = View.VISIBLE

        isFromTwoEnd = false
    }

    /**
     * Same reset for the single slot, which also puts back its placeholder background and clears
     * isFromSingle, so the generate checks then look at the two-image slots.
     */
    private fun clearInputInfo() {
        iv_item_style?.setImageResource(R.drawable.ic_control_add)
        ll_item?.setBackgroundResource(R.drawable.style_no)
        iv_input_close?.visibility = View.GONE

        selectPath = ""
        serverImgUrl = ""

        ll_bottom?.isEnabled = selectPath.isNotBlank() || (selectPathLeft.isNotBlank() && selectPathEnd.isNotBlank())
        iv_item_style?.visibility = View.VISIBLE

        isFromSingle = false
    }

    /**
     * Same reset for the first two-image slot.
     */
    private fun clearLeftInputInfo() {
        iv_item_style_left?.setImageResource(R.drawable.ic_control_add)
        iv_input_close_left?.visibility = View.GONE

        selectPathLeft = ""
        serverImgUrlLeft = ""

        ll_bottom?.isEnabled = selectPath.isNotBlank() || (selectPathLeft.isNotBlank() && selectPathEnd.isNotBlank())
        iv_item_style_left?.visibility = View.VISIBLE

        isFromTwoLeft = false
    }

    /**
     * Inflates without attaching to the container; the fragment manager adds the view itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_video_hug, container, false)
    }

    /**
     * Views exist from this point, so initView can look them up through getView().
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()

    }

    /**
     * Server task id, set on the main thread once the task request returns.
     */
    var curTaskId = ""

    /**
     * Handles three request codes: 33287 is a gallery pick, 360000 a crop for the first two-image
     * slot and 370000 a crop for the second. Results other than OK are only logged on cancel, and
     * an exception in any branch shows a retry message.
     */
    @SuppressLint("CheckResult", "NonConstantResourceId")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> if (requestCode == 33287) {
                try {
                    if (data == null) {
                        return
                    }
                    // A result without a URI is ignored.
                    val dataUri = data.data ?: return
                    // A single-mode pick is used as it is, without cropping, and is size-checked
                    // first.
                    if (isFromSingle) {
                        // From Q onward the URI is resolved with GetFileUtils. Below Q, UriUtils
                        // is tried first and then the URI is read as a file URI. If both fail, the
                        // selection is dropped with a retry message.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            val uriToFileApiQ = GetFileUtils.uriToFileApiQ(activity, dataUri)
                            val myImgFile = File(uriToFileApiQ)
                            // The limit is 10 * 1024 * 1024 = 10,485,760 bytes. A larger file is
                            // rejected before selectPath changes, so the earlier selection stays.
                            if (myImgFile.length() > 10 * 1024 * 1024) {
                                Toast.makeText(mActivity, getString(R.string.str_upload_video_desc), Toast.LENGTH_SHORT).show()
                                return
                            }
                            selectPath = uriToFileApiQ
                            logd("q  selectPath:  $selectPath")

                            // Enables the button, shows the clear icon, makes the slot background
                            // transparent and loads the preview with Glide.
                            ll_bottom?.isEnabled = selectPath.isNotBlank() || (selectPathLeft.isNotBlank() && selectPathEnd.isNotBlank())
                            iv_input_close?.visibility = if (selectPath.isNotBlank()) View.VISIBLE else View.GONE
                            if (selectPath.isNotBlank()) {
                                ll_item?.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.transparent))
                            } else {
                                ll_item?.setBackgroundResource(R.drawable.style_no)
                            }
                            iv_item_style?.visibility = View.VISIBLE
                            iv_item_style?.let { Glide.with(mActivity).load(selectPath).into(it) }
                        } else {
                            // The inner try-catch makes the file-URI fallback run only after
                            // UriUtils throws.
                            val uri2File = try {
                                UriUtils.uri2File(dataUri)
                            } catch (e: Exception) {
                                try {
                                    File(dataUri.toFile().path)
                                } catch (e: Exception) {
                                    Toast.makeText(mActivity, R.string.str_retry, Toast.LENGTH_SHORT).show()
                                    return
                                }
                            }
                            if (uri2File.length() > 10 * 1024 * 1024) {
                                Toast.makeText(mActivity, getString(R.string.str_upload_video_desc), Toast.LENGTH_SHORT).show()
                                return
                            }
                            selectPath = uri2File.absolutePath

                            logd("< q  selectPath:  $selectPath")

                            ll_bottom?.isEnabled = selectPath.isNotBlank() || (selectPathLeft.isNotBlank() && selectPathEnd.isNotBlank())
                            iv_input_close?.visibility = if (selectPath.isNotBlank()) View.VISIBLE else View.GONE
                            if (selectPath.isNotBlank()) {
                                ll_item?.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.transparent))
                            } else {
                                ll_item?.setBackgroundResource(R.drawable.style_no)
                            }
                            iv_item_style?.visibility = View.VISIBLE
                            iv_item_style?.let { Glide.with(mActivity).load(selectPath).into(it) }
                        }
                        // Returns here so a single-mode pick never goes on to start a crop.
                        return
                    }
                    // Two-image picks are cropped to 3:4 with UCrop's bottom controls hidden. The
                    // crop is written to a PNG in the app's external files directory, named with
                    // the current time in milliseconds so each crop gets its own file.
                    if (isFromTwoLeft) {
                        val options: UCrop.Options = UCrop.Options()
                        options.setHideBottomControls(true)
                        val localCacheDir =
                            mActivity.getExternalFilesDir("")?.path

                        val imgSnapPath = "AIHug_CROP_IMG_" + System.currentTimeMillis() + ".png"
                        val aihugCropImgPath = "$localCacheDir/" + imgSnapPath
                        // Passing this fragment sends UCrop's result back to this onActivityResult
                        // with 360000 for the first slot.
                        UCrop.of(dataUri, Uri.fromFile(File(aihugCropImgPath)))
                            .withAspectRatio(3F, 4F)
                            .withOptions(options)
                            .start(mActivity, this@VidHugFragment, 360000)
                    } else {
                        // This branch handles every non-single pick when isFromTwoLeft is false
                        // and reports back with 370000, which fills the second slot.
                        val options: UCrop.Options = UCrop.Options()
                        options.setHideBottomControls(true)
                        val localCacheDir =
                            mActivity.getExternalFilesDir("")?.path

                        val imgSnapPath = "AIHug_CROP_IMG_" + System.currentTimeMillis() + ".png"
                        val aihugCropImgPath = "$localCacheDir/" + imgSnapPath
                        UCrop.of(
                            dataUri,
                            Uri.fromFile(File(aihugCropImgPath))
                        )
                            .withAspectRatio(3F, 4F)
                            .withOptions(options)
                            .start(mActivity, this@VidHugFragment, 370000)
                    }

                } catch (e: Exception) {
                    Toast.makeText(mActivity, R.string.str_retry, Toast.LENGTH_SHORT).show()
                    return
                }
            } else if (requestCode == 360000) {
                // UCrop.getOutput gives the cropped file's URI. It is resolved to a path the same
                // way as a pick, but without the size check or the retry toast of the single
                // branch.
                try {
                    if (data != null) {
                        val resultUri = UCrop.getOutput(data)
                        resultUri?.let { uri ->
                            selectPathLeft = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                GetFileUtils.uriToFileApiQ(activity, uri)
                            } else {
                                val uri2File = try {
                                    UriUtils.uri2File(uri)
                                } catch (e: Exception) {
                                    File(uri.toFile().path)
                                }
                                uri2File.absolutePath
                            }
                            // Shows the first two-image preview and checks the button-enable rule
                            // again; it enables only once the second slot is filled too.
                            ll_bottom?.isEnabled = selectPath.isNotBlank() || (selectPathLeft.isNotBlank() && selectPathEnd.isNotBlank())
                            iv_input_close_left?.visibility = if (selectPathLeft.isNotBlank()) View.VISIBLE else View.GONE
                            iv_item_style_left?.visibility = View.VISIBLE
                            iv_item_style_left?.let { Glide.with(mActivity).load(selectPathLeft).into(it) }
                        }
                        return
                    }
                } catch (e: Exception) {
                    Toast.makeText(mActivity, R.string.str_retry, Toast.LENGTH_SHORT).show()
                    return
                }
            } else if (requestCode == 370000) {
                // Mirror of the first-slot branch, filling the second two-image slot.
                try {
                    if (data != null) {
                        val resultUri = UCrop.getOutput(data)
                        resultUri?.let { uri ->
                            selectPathEnd = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                GetFileUtils.uriToFileApiQ(activity, uri)
                            } else {
                                val uri2File = try {
                                    UriUtils.uri2File(uri)
                                } catch (e: Exception) {
                                    File(uri.toFile().path)
                                }
                                uri2File.absolutePath
                            }
                            ll_bottom?.isEnabled =
                                selectPath.isNotBlank() || (selectPathLeft.isNotBlank() && selectPathEnd.isNotBlank())
                            iv_input_close_end?.visibility =
                                if (selectPathEnd.isNotBlank()) View.VISIBLE else View.GONE
                            iv_item_style_end?.visibility = View.VISIBLE
                            iv_item_style_end?. let { Glide.with(mActivity).load(selectPathEnd).into(it) }
                        }
                        return
                    }
                } catch (e: Exception) {
                    Toast.makeText(mActivity, R.string.str_retry, Toast.LENGTH_SHORT).show()
                    return
                }
            }
            // Cancelling the picker or the cropper only logs.
            Activity.RESULT_CANCELED -> logd("onActivityResult PictureSelector Cancel")
            else -> {
            }
        }
    }

    /**
     * Asks for storage permission through dealSDPermission. If the first callback gets true, it
     * opens the document picker for openable images with request code 33287; if it gets false, a
     * retry message is shown. The second callback shows the permission explanation.
     */
    private fun selectFromGallery() {
        dealSDPermission(mActivity, {
            if (it) {
                val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "image/*"
                startActivityForResult(intent, 33287)
            } else {
                Toast.makeText(mActivity, R.string.str_retry, Toast.LENGTH_SHORT).show()
            }
        }, {
            Toast.makeText(mActivity, R.string.str_permission_desc, Toast.LENGTH_SHORT).show()
        })
    }

    /**
     * Shows the not-enough-balance dialog; confirming opens the VIP purchase screen.
     */
    private fun showCoinsPage() {
        DialogUtils.showNeedCoinsDialog(mActivity) {
            ActivityUtils.startIntent(mActivity, GoogleInAppVipActivity::class.java)
        }
    }

    /**
     * Payment tag stored by postImg: "1002" after a gem charge, "1" after a coin charge.
     * dealImageFail refunds gems only for "1002".
     */
    private var isMyUseGems = ""

    /**
     * Uploads the chosen images and then starts the generation task. Single mode uploads one file
     * and passes 1002 as is_single. Two-image mode uploads the first file, then the second through
     * flatMap, and passes 1. Any upload error goes to dealImageFail, which also refunds the
     * charge.
     */
    @SuppressLint("CheckResult")
    private fun postImg(
        isUseGems: String
    ) {
        isMyUseGems = isUseGems
        if (isFromSingle) {
            RxHttp.postForm("https://api.example/upload_file")
                .addFile("file", File(selectPath)).toObservable(UploadFileModel::class.java)
                .life(this)
                .subscribe({
                    // The UI update and the next step are posted to the main thread.
                    mActivity.runOnUiThread {
                        serverImgUrl = it.image_url
                        logd("img 2 vid item: $it")
                        logd("img 2 vid server url: $serverImgUrl")
                        // The plain loading dialog is hidden just before doImg2ImgFromUrl shows
                        // the notice dialog.
                        LoadingDialog.hide()
                        doImg2ImgFromUrl(serverImgUrl, "", 1002, isUseGems)
                    }
                }, {
                    mActivity.runOnUiThread {
                        logd("img2vid upload url err: ${it.localizedMessage}")
                        dealImageFail()
                    }
                })
        } else {
            RxHttp.postForm("https://api.example/upload_file")
                .addFile("file", File(selectPathLeft)).toObservable(UploadFileModel::class.java)
                .flatMap {
                    // Stored inside flatMap, before the second upload starts, so it is set by the
                    // time the final subscriber uses it.
                    serverImgUrlLeft = it.image_url
                    logd("img 2 vid server url (left): $serverImgUrlLeft")
                    // The second upload starts only after the first one succeeds, and its response
                    // is the one the subscriber receives.
                    RxHttp.postForm("https://api.example/upload_file")
                        .addFile("file", File(selectPathEnd))
                        .toObservable(UploadFileModel::class.java)


                }
                .life(this)
                .subscribe({
                    mActivity.runOnUiThread {
                        serverImgUrlEnd = it.image_url
                        logd("img 2 vid server url (end): $serverImgUrlEnd")
                        LoadingDialog.hide()
                        // The first image goes as input_path and the second as input_path2.
                        doImg2ImgFromUrl(serverImgUrlLeft, serverImgUrlEnd, 1, isUseGems)
                    }
                }, {
                    mActivity.runOnUiThread {
                        logd("img2vid upload url err: ${it.localizedMessage}")
                        dealImageFail()
                    }
                })
        }

    }

    /**
     * Creates a generation task and waits for it. A notice dialog is shown, a form is posted with
     * a time and token from ParamUtils, the image URLs, the trimmed prompt and is_single, and the
     * returned task id is then polled. Read, connect and write timeouts are each 30 * 60 * 1000 =
     * 1,800,000 ms. Terminal results go to the subscriber, and errors go to dealImageFail.
     */
    private fun doImg2ImgFromUrl(initImage: String, imgEnd: String, isSingle: Int, isUseGems: String) {
        NoticeLoadingDialog.show(mActivity, false, null, VidHugFragmentConsumer(this, initImage, isUseGems))
        // Each task request gets a new time and token pair.
        val (time, token) = ParamUtils.getTimeToken()
        val map = hashMapOf<String, Any>(
            "time" to time.toString(),
            "token" to token,
            "input_path" to initImage,
            "input_path2" to imgEnd,
            "prompt" to "${et_prompt?.text?.trim()}",
            "is_single" to isSingle
        )
        logd("email: ${App.prefs.pull("email", "")}")
        // Kept so that onResult can stop this chain.
        disposable = RxHttp.postForm("https://api.example/kl_task_id_new")
            .addAll(map)
            .readTimeout(30 * 60 * 1000L)
            .connectTimeout(30 * 60 * 1000L)
            .writeTimeout(30 * 60 * 1000L)
            .toObservable(TaskModel::class.java)
            .flatMap {
                // The poll request is repeated through repeatWhen with Img2ImgFlatMapper.
                // takeUntil passes the first SUCCESS or FAILURE model and then completes, and
                // Img2ImgPendingFilter decides which models reach the subscriber.
                logd("img url it.task_id: ${it.task_id}")
                // The task id and the notice dialog's button are updated on the main thread.
                mActivity.runOnUiThread {
                    curTaskId = it.task_id
                    NoticeLoadingDialog.showNoticeBtn()
                }
                // Poll the task result until it finishes or fails
                RxHttp.postForm("https://api.example/kl_task_result_new")
                    .add("task_id", it.task_id)
                    .toObservable(MyVideoModel::class.java)
                    .syncRequest()
                    .repeatWhen(Img2ImgFlatMapper)
                    .takeUntil(Predicate<MyVideoModel> { model -> model.status == "SUCCESS" || model.status == "FAILURE" })
                    .filter(Img2ImgPendingFilter)
            }
            .life(this)
            .subscribe({
                logd("imh url fffniaml: $it")
                // Only SUCCESS and FAILURE lead to an action; any other status that gets through
                // does nothing.
                if (it.status == "SUCCESS") {
                    logd("model: $it")
                    // A missing or empty result list counts as a failure.
                    val result = it.result
                    if (result == null || result.isEmpty()) {
                        dealImageFail()
                        return@subscribe
                    }
                    // The first result entry is the video URL and the second is its preview image.
                    val finalUrl = result[0]
                    val previewImg = result[1]
                    logd("img2video finalUrl: $finalUrl")
                    // Saves the video under the "m_vid_hug" tag. A non-null info posts the
                    // "add_mine_video_finish_db" event, closes the dialog and opens
                    // VideoResultActivity with the URL under "key_url"; a null info fails and
                    // refunds.
                    post2My(mActivity, "", "", finalUrl, previewImg,"m_vid_hug") { info ->
                        if (info != null) {
                            EventBus.getDefault().post(MyEvent("add_mine_video_finish_db"))
                            NoticeLoadingDialog.hide()
                            val bundle = Bundle()
                            bundle.putString("key_url", finalUrl)
                            ActivityUtils.startIntent(mActivity, bundle, VideoResultActivity::class.java, false)
                        } else {
                            dealImageFail()
                        }
                    }

                } else if (it.status == "FAILURE") {
                    dealImageFail()
                }
            }, {
                // Timeouts, network errors and parse errors in the task or poll chain all end up
                // here.
                logd("img2vid err fffniaml: ${it.message}")
                it.printStackTrace()
                logd("img2vid err1 fffniaml: ${Unit}")
                dealImageFail()
            })
    }

    /**
     * Ends a failed attempt: on the main thread it hides both loading dialogs and shows the
     * failure message, then refunds if the network is available. The refund currency comes from
     * isMyUseGems; for example, a coin payment stored "1", so giveBackCoins runs with the same
     * discount arguments used for the charge.
     */
    private fun dealImageFail() {
        mActivity.runOnUiThread {
            LoadingDialog.hide()
            NoticeLoadingDialog.hide()
            Toast.makeText(mActivity, R.string.str_create_video_fail, Toast.LENGTH_SHORT).show()
        }

        // With no network the refund is skipped and the dialogs still close.
        if (NetUtils.isNetworkAvailable(mActivity)) {
            if (isMyUseGems == "1002") {
                giveBackGems(mActivity, discountVidHugCoinCount, curVidHugCoinCount, isVidHugCoinDiscount())
            } else {
                giveBackCoins(mActivity, discountVidHugCoinCount, curVidHugCoinCount, isVidHugCoinDiscount())
            }
        }

    }

    /**
     * Public refresh of the coin label. Before initView the label is null and the call does
     * nothing.
     */
    fun updateCoins(coins: Int) {
        tv_coin?.text = "$coins"
    }

    /**
     * Public refresh of the gem label, with the same null behaviour as updateCoins.
     */
    fun updateGems(gems: Int) {
        tv_gem?.text = "$gems"
    }

}
