package com.raltalin.news.tab

import android.app.Application
import android.os.Build

import com.airbnb.lottie.c_2

import analytics.AnalyticsWrapper

class SBSNewsTabletApplication : Application() {

    lateinit var analytics: AnalyticsWrapper

    override fun onCreate() {
        super.onCreate()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            c_2.f = null
            c_2.g = null
            if (c_2.a) {
                c_2.a = false
            }
            c_2.b = true
            c_2.c = true
        }
    }

    public companion object {
        public const val defaultCode: Int = 0
    }
}
