/*
 * Lets a Kotlin lambda act as a View.OnClickListener by calling it with the clicked view.
 */
package com.fensatra.t1fxzyb.activity

import android.view.View

/**
 * 点击事件适配器
 * 将Lambda表达式转换为OnClickListener
 */
internal class ClickListenerAdapter(private val callback: (View) -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
        callback(v)
    }
}
