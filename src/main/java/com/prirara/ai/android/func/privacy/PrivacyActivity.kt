/*
 * Text screen for either the terms of use or the privacy policy. Only a source_from extra equal to
 * term_of_use selects the terms; any other value, or none, shows the privacy policy.
 */
package com.prirara.ai.android.func.privacy

import android.view.View
import android.widget.TextView
import com.prirara.ai.android.app.BaseActivity
import com.prirara.ai.hug.video.R

class PrivacyActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_privacy

    override fun initView() {
        val isTerms = intent.getStringExtra("source_from") == "term_of_use"
        findViewById<TextView>(R.id.tv_privacy_title)
            ?.setText(if (isTerms) R.string.str_term_of_use else R.string.str_privacy_policy)
        findViewById<TextView>(R.id.tv_privacy_content)
            ?.setText(if (isTerms) R.string.str_terms_content else R.string.str_privacy_content)
        findViewById<View>(R.id.iv_close)?.setOnClickListener { finish() }
    }
}
