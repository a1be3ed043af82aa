/*
 * Subscription purchase screen built on the RevenueCat Purchases SDK. initInApp loads the "vip"
 * offering, sorts its packages by price into productList and hands that same list to ProAdapter,
 * shown in a two-column grid. A tapped item sets curPos and the gem-bonus label, and the buy
 * button purchases productList[curPos]. On success, an active "vip" entitlement sets pref_is_vip,
 * posts "sub_yes" on EventBus and calls updateCoinsServer to grant gems; restore re-reads the
 * entitlement the same way. vip_animation_view serves as the loading indicator, shown before each
 * SDK call and hidden in its callbacks.
 */
package com.prirara.ai.android.func.inapp

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.prirara.ai.android.app.App
import com.prirara.ai.android.app.BaseActivity
import com.prirara.ai.android.cons.commonInfo
import com.prirara.ai.android.cons.giveBackGemsBatch
import com.prirara.ai.android.cons.logd
import com.prirara.ai.android.dialog.HelpTipDialog
import com.prirara.ai.android.event.MyEvent
import com.prirara.ai.android.func.privacy.PrivacyActivity
import com.prirara.ai.android.models.CoinsModel
import com.prirara.ai.android.utils.ActivityUtils
import com.prirara.ai.android.utils.BtnUtils
import com.prirara.ai.android.utils.DialogUtils
import com.prirara.ai.android.utils.HexUtils
import com.prirara.ai.android.views.CornerTransform
import com.prirara.ai.android.views.DefaultView
import com.prirara.ai.hug.video.R
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.PurchaseParams
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesErrorCode
import com.revenuecat.purchases.getOfferingsWith
import com.revenuecat.purchases.interfaces.UpdatedCustomerInfoListener
import com.revenuecat.purchases.models.StoreTransaction
import com.revenuecat.purchases.purchaseWith
import com.revenuecat.purchases.restorePurchasesWith

import java.util.Locale

import org.greenrobot.eventbus.EventBus

/**
 * Implements UpdatedCustomerInfoListener so initView can register this activity with the shared
 * Purchases instance.
 */
class GoogleInAppVipActivity : BaseActivity(), UpdatedCustomerInfoListener {
    private var proAdapter: ProAdapter? = null
    private var vip_list: RecyclerView? = null
    private var emptyView: DefaultView? = null

    var vip_animation_view: LottieAnimationView? = null

    /**
     * Filled only by initInApp and passed by reference to the adapter, so adapter positions and
     * indexes into this list refer to the same packages.
     */
    private var productList: MutableList<Package> = mutableListOf()

    /**
     * -1 means nothing is selected; the buy button ignores clicks until an item click sets a
     * position.
     */
    private var curPos = -1

    private var btn_buy: AppCompatButton? = null

    override fun getLayoutId() = R.layout.activity_google_inapp_vip

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // Replaces any listener registered earlier on the shared instance; onReceived only logs
        // what it is given.
        Purchases.sharedInstance.updatedCustomerInfoListener = this
        vip_animation_view = findViewById(R.id.vip_animation_view)
        vip_list = findViewById(R.id.vip_list)
        btn_buy = findViewById(R.id.btn_buy)
        val llExtraCoins = findViewById<LinearLayoutCompat>(R.id.ll_extra_coins)
        val tvExtraCoins = findViewById<TextView>(R.id.tv_extra_coins)

        val backView = findViewById<AppCompatImageView>(R.id.pro_iv_close)
        val ivBanner = findViewById<ImageView>(R.id.iv_banner)

        val tvRestore = findViewById<AppCompatTextView>(R.id.tv_restore)
        val tvTermOfUse = findViewById<AppCompatTextView>(R.id.tv_term_of_use)
        val tvPrivacyPolicy = findViewById<AppCompatTextView>(R.id.tv_privacy_policy)

        val tvMoreCredits = findViewById<AppCompatTextView>(R.id.tv_more_credits)
        tvMoreCredits.setOnClickListener {
            if (BtnUtils.isValidClick()) {
                startActivity(Intent(this, CoinsMarketActivity::class.java))
            }
        }

        val tvHelp = findViewById<AppCompatTextView>(R.id.tv_help)
        tvHelp.setOnClickListener {
            if (BtnUtils.isValidClick()) {
                HelpTipDialog(this).show()
            }
        }

        // Starts with no data; initInApp fills the adapter later through setList once offerings
        // arrive.
        proAdapter = ProAdapter(null)
        emptyView = DefaultView(this)
        proAdapter?.setVipItemClickCallBack(object : ProAdapter.VipItemClickCallBack {
            override fun onItemClick(position: Int, vipCoins: String, vipInfo: Package) {
                // The position comes from the adapter and is later used as an index into
                // productList, which holds the same list.
                curPos = position
                if (curPos > -1) {
                    btn_buy?.isEnabled = true
                    btn_buy?.text = getString(R.string.str_buy)
                }

                // Gem amounts per SKU must match those granted after purchase in the success
                // callback below. For example, sub02 builds str_get + "1000" + str_gems with no
                // separators, so any spacing has to come from the string resources. Any other SKU
                // hides the bonus row.
                when (vipInfo.product.sku) {
                    "com.prirara.ai.hug.video.sub01" -> {
                        llExtraCoins.visibility = View.VISIBLE
                        tvExtraCoins.text = "${getString(R.string.str_get)}500${getString(R.string.str_gems)}"
                    }
                    "com.prirara.ai.hug.video.sub02" -> {
                        llExtraCoins.visibility = View.VISIBLE
                        tvExtraCoins.text = "${getString(R.string.str_get)}1000${getString(R.string.str_gems)}"
                    }
                    "com.prirara.ai.hug.video.sub03" -> {
                        llExtraCoins.visibility = View.VISIBLE
                        tvExtraCoins.text = "${getString(R.string.str_get)}3000${getString(R.string.str_gems)}"
                    }
                    "com.prirara.ai.hug.video.sub04" -> {
                        llExtraCoins.visibility = View.VISIBLE
                        tvExtraCoins.text = "${getString(R.string.str_get)}6000${getString(R.string.str_gems)}"
                    }
                    else -> {
                        llExtraCoins.visibility = View.GONE
                    }
                }
            }
        })
        // Runs before the RecyclerView gets its adapter below, which is harmless because the
        // offerings callback arrives later and updates the adapter directly.
        initInApp()

        backView.setOnClickListener {
            onBackPressed()
        }

        Glide.with(this)
            .load(R.drawable.ic_vip_banner)
            .transform(CornerTransform(this, 12))
            .into(ivBanner)

        vip_list?.let {
            it.setHasFixedSize(true);
            // Two columns, so four packages lay out as two rows.
            it.layoutManager = GridLayoutManager(this, 2)
            it.adapter = proAdapter
            (it.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        }

        btn_buy?.setOnClickListener {
            // Both checks stop a purchase before offerings have loaded or before the user has
            // picked a package.
            if (curPos > -1 && productList.size > 0) {
                // Captured once, so both callbacks log and grant gems for the package that was
                // bought even if the selection changes meanwhile.
                val currentProduct = productList[curPos]
                vip_animation_view?.visibility = View.VISIBLE
                // Clears cached customer info so the info returned after the purchase reflects the
                // new state rather than a stale cache.
                Purchases.sharedInstance.invalidateCustomerInfoCache();
                Purchases.sharedInstance
                    .purchaseWith(
                        PurchaseParams.Builder(this, currentProduct).build(),
                        { error, userCancelled ->
                            this.runOnUiThread {
                                // This callback handles errors and user cancellation alike:
                                // userCancelled is not checked, so a cancel also shows the error
                                // toast, clears pref_is_vip and posts "sub_no".
                                Toast.makeText(this, error.message, Toast.LENGTH_SHORT).show()

                                vip_animation_view?.visibility = View.GONE

                                App.prefs.push("pref_is_vip", false)

                                EventBus.getDefault().post(
                                    MyEvent("sub_no")
                                )

                                // Records the failed package's SKU, formatted price, currency and
                                // purchasing data with the error message under "buy_vip_err".
                                Firebase.analytics.apply {
                                    val bundle = Bundle()
                                    bundle.putString("product_id", currentProduct.product.sku)
                                    bundle.putString("product_price", currentProduct.product.price.formatted)
                                    bundle.putString("product_price_unit", currentProduct.product.price.currencyCode)
                                    bundle.putString("product_data_json", currentProduct.product.purchasingData.toString())
                                    bundle.putString("err_msg", error.message)
                                    commonInfo(bundle, this@GoogleInAppVipActivity)
                                    logEvent("buy_vip_err", bundle)
                                }
                            }
                        },
                        { productId, customerInfo ->
                            logd("mmy customerInfo: $customerInfo")
                            logd("mmy product: $productId")
                            this.runOnUiThread {
                                // Only an active "vip" entitlement counts as success; any other
                                // result leaves prefs and the loading view untouched here.
                                if (customerInfo.entitlements["vip"]?.isActive == true) {

                                    App.prefs.push("pref_is_vip", true)

                                    EventBus.getDefault().post(
                                        MyEvent("sub_yes")
                                    )

                                    // SKUs outside these four still set the VIP flag and post
                                    // "sub_yes" but grant no gems, and updateCoinsServer, which
                                    // hides the loader and shows the result dialog, is not called.
                                    when (currentProduct.product.sku) {
                                        "com.prirara.ai.hug.video.sub01" -> {
                                            updateCoinsServer(currentProduct, productId, 500)
                                        }
                                        "com.prirara.ai.hug.video.sub02" -> {
                                            updateCoinsServer(currentProduct, productId, 1000)
                                        }
                                        "com.prirara.ai.hug.video.sub03" -> {
                                            updateCoinsServer(currentProduct, productId, 3000)
                                        }
                                        "com.prirara.ai.hug.video.sub04" -> {
                                            updateCoinsServer(currentProduct, productId, 6000)
                                        }
                                    }
                                }
                            }
                        }
                    )
            }
        }

        tvRestore.setOnClickListener {
            vip_animation_view?.visibility = View.VISIBLE
            // On error only the loader is hidden; the VIP flag keeps its previous value.
            Purchases.sharedInstance.restorePurchasesWith(
                onError = {
                    vip_animation_view?.visibility = View.GONE
                },
                onSuccess = { purchaserInfo ->
                    vip_animation_view?.visibility = View.GONE
                    if (purchaserInfo.entitlements["vip"]?.isActive == true) {
                        this.runOnUiThread {

                            App.prefs.push("pref_is_vip", true)

                            EventBus.getDefault().post(
                                MyEvent("sub_yes")
                            )

                            // The restore result can arrive after the screen is closing, so the
                            // lifecycle is checked before and again inside the posted block before
                            // a dialog is shown.
                            if (!isDestroyed && !isFinishing) {
                                runOnUiThread {
                                    if (!isDestroyed && !isFinishing) {
                                        DialogUtils.showResultVipDialog(
                                            this@GoogleInAppVipActivity,
                                            true
                                        ) {

                                        }
                                    }
                                }
                            }
                        }
                    } else if (purchaserInfo.entitlements["vip"] != null) {
                        // The "vip" entitlement exists but is inactive, so the flag is cleared. If
                        // the entitlement is absent altogether, the preference is left as it was.
                        App.prefs.push("pref_is_vip", false)

                        EventBus.getDefault().post(
                            MyEvent("sub_no")
                        )
                    }

                    Firebase.analytics.apply {
                        // Logged after every successful restore call, whatever the entitlement
                        // state.
                        val bundle = Bundle()
                        commonInfo(bundle, this@GoogleInAppVipActivity)
                        logEvent("buy_vip_restore", bundle)
                    }

                }
            )
        }

        // Both legal links open PrivacyActivity, and "source_from" tells it which document to
        // show.
        tvTermOfUse.setOnClickListener {
            ActivityUtils.startIntent(
                this,
                Bundle().apply {
                    this.putString("source_from", "term_of_use")
                },
                PrivacyActivity::class.java,
                false
            )

            Firebase.analytics.apply {
                val bundle = Bundle()
                commonInfo(bundle, this@GoogleInAppVipActivity)
                logEvent("go_2_term_of_use_from_vip", bundle)
            }
        }

        tvPrivacyPolicy.setOnClickListener {
            ActivityUtils.startIntent(
                this,
                Bundle().apply {
                    this.putString("source_from", "privacy")
                },
                PrivacyActivity::class.java,
                false
            )


            Firebase.analytics.apply {
                val bundle = Bundle()
                commonInfo(bundle, this@GoogleInAppVipActivity)
                logEvent("go_2_privacy_from_vip", bundle)
            }
        }
    }

    /**
     * Hides the list behind the loader until offerings arrive.
     */
    private fun initInApp() {
        vip_animation_view?.visibility = View.VISIBLE
        vip_list?.visibility = View.GONE

        // Forces the next SDK read of customer info to fetch fresh data rather than use the cache.
        Purchases.sharedInstance.invalidateCustomerInfoCache();

        Purchases.sharedInstance.getOfferingsWith(
            onError = {
                logd("inapp err: " + it.message + ", errcode: " + it.code)
                vip_animation_view?.visibility = View.GONE
                vip_list?.visibility = View.VISIBLE

                emptyView?.showNoNetwork()
                emptyView?.let { view -> proAdapter?.setEmptyView(view) }

                if (it.code == PurchasesErrorCode.PurchaseNotAllowedError) {
                    // The default empty view replaces the no-network view set just above only when
                    // the store reports that purchases are not allowed.
                    emptyView?.showDefaultEmpty()
                    emptyView?.let { view -> proAdapter?.setEmptyView(view) }
                }
            },
            onSuccess = { offerings ->
                offerings["vip"]?.let { offering ->
                    if (offering.availablePackages.isNotEmpty()) {
                        // Appends to whatever productList already holds. If the "vip" offering is
                        // missing or has no packages, nothing here changes the views, so the
                        // loader stays visible and the list stays hidden.
                        for (data in offering.availablePackages) {
                            productList.add(data)
                        }

                        // Ascending by micros, so 4.99 (4,990,000) sorts before 9.99 (9,990,000).
                        // The sort yields a new list, which replaces the field and is the list
                        // given to the adapter.
                        productList =
                            productList.sortedBy { it.product.priceAmountMicros }.toMutableList()
                        proAdapter?.setList(productList)
                        vip_animation_view?.visibility = View.GONE
                        vip_list?.visibility = View.VISIBLE
                    }
                }

            }
        )
    }

    /**
     * Only logs; VIP state is updated from the purchase and restore callbacks, not here.
     */
    override fun onReceived(customerInfo: CustomerInfo) {
        logd("onReceived run: $customerInfo")
    }

    @SuppressLint("SetTextI18n")
    fun updateCoinsServer(currentProduct: Package, productId: StoreTransaction?, needAddCoins: Int) {
        logd("updateCoinsServer run:")
        val part2 = "" + System.currentTimeMillis()
        val hashToken =
            HexUtils.md5ToString(part2 + "SALT_PLACEHOLDER").lowercase(Locale.getDefault())
        val userToken = App.prefs.pull("user_token", "") as String

        // needAddCoins is passed for both amount arguments. A null model is treated as a failed
        // gem update.
        giveBackGemsBatch(this, needAddCoins, needAddCoins, 1002) { model : CoinsModel? ->
            if(model != null)
            {
                logd("coins mall update_score: ${model.sms}")
                // Posts "update_gems" with the server's total so other screens can refresh, then
                // stores the same total under "gems".
                EventBus.getDefault().post(
                    MyEvent(
                        "update_gems",
                        sms = model.sms
                    )
                )
                App.prefs.push("gems", model.sms)

                val toast = Toast.makeText(
                    this,
                    getString(R.string.str_subscription_success),
                    Toast.LENGTH_SHORT
                )
                toast.show()

                vip_animation_view?.visibility = View.GONE

                // The server reply may arrive after the activity has begun finishing, so the
                // dialog is shown only while it is still alive.
                if (!isFinishing && !isDestroyed) {
                    DialogUtils.showResultVipDialog(this@GoogleInAppVipActivity, false) {

                    }
                }

                // Exceptions from building or logging the event are swallowed so they cannot
                // interrupt the success flow.
                try {
                    Firebase.analytics.apply {
                        val bundle = Bundle()
                        bundle.putString("product_id", currentProduct.product.sku)
                        bundle.putString("product_price", currentProduct.product.price.formatted)
                        bundle.putString("product_price_unit", currentProduct.product.price.currencyCode)
                        bundle.putString("product_signature", productId?.signature)
                        // When productId is null, toString on the null value stores the text
                        // "null" rather than leaving the key out.
                        bundle.putString("product_data_json", productId?.originalJson.toString())
                        commonInfo(bundle, this@GoogleInAppVipActivity)
                        logEvent("buy_vip_yes", bundle)
                    }
                } catch (e: Exception) {

                }
            }
            else
            {
                // The subscription itself succeeded, so the same success toast and dialog are
                // shown even though no gems were recorded.
                val toast = Toast.makeText(
                    this,
                    getString(R.string.str_subscription_success),
                    Toast.LENGTH_SHORT
                )
                toast.show()

                vip_animation_view?.visibility = View.GONE

                if (!isFinishing && !isDestroyed) {
                    DialogUtils.showResultVipDialog(this@GoogleInAppVipActivity, false) {

                    }
                }

                //failed api response
                Firebase.analytics.apply {
                    val bundle = Bundle()
                    bundle.putString("product_id", currentProduct.product.sku)
                    bundle.putString("product_price", currentProduct.product.price.formatted)
                    bundle.putString("product_price_unit", currentProduct.product.price.currencyCode)
                    bundle.putString("product_signature", productId?.signature)
                    bundle.putString("product_data_json", productId?.originalJson.toString())
                    commonInfo(bundle, this@GoogleInAppVipActivity)
                    logEvent("buy_vip_yes_update_coins_err", bundle)
                }
            }

        }

    }
}
