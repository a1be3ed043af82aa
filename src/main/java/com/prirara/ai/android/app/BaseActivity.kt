/*
 * Template for screens: onCreate inflates the layout from getLayoutId and then calls initView, so
 * subclasses can look up views inside initView.
 */
package com.prirara.ai.android.app

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity() {
    abstract fun getLayoutId(): Int
    abstract fun initView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initView()
    }
}
