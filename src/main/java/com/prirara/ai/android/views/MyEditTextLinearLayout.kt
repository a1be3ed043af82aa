/*
 * Container that lets an EditText inside a NestedScrollView scroll its own text. Both setters must
 * be called first; without an EditText the touch handling is left unchanged.
 */
package com.prirara.ai.android.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView

class MyEditTextLinearLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var parentScrollView: NestedScrollView? = null
    private var editText: EditText? = null

    fun setParentScrollview(sv: NestedScrollView?) {
        parentScrollView = sv
    }

    fun setEditText(et: EditText) {
        editText = et
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        keepScrollInside(ev)
        return super.onInterceptTouchEvent(ev)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        keepScrollInside(ev)
        return super.dispatchTouchEvent(ev)
    }

    /**
     * While the EditText can scroll in either direction, the parent scroll view is told not to
     * intercept the gesture. On ACTION_UP or ACTION_CANCEL, or when the text cannot scroll,
     * interception is allowed again so the page scrolls normally.
     */
    private fun keepScrollInside(ev: MotionEvent) {
        val et = editText ?: return
        val canScroll = et.canScrollVertically(1) || et.canScrollVertically(-1)
        val up = ev.actionMasked == MotionEvent.ACTION_UP || ev.actionMasked == MotionEvent.ACTION_CANCEL
        parentScrollView?.requestDisallowInterceptTouchEvent(canScroll && !up)
    }
}
