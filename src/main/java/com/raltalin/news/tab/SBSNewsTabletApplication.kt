/*
 * Creates the shared analytics wrapper first in onCreate. On API 16 and later it also sets up
 * Lottie once, with network caching on and path-interpolator caching off.
 */
package com.raltalin.news.tab

import android.app.Application
import android.os.Build

import com.airbnb.lottie.Lottie
import com.airbnb.lottie.LottieConfig

import analytics.AnalyticsWrapper

class SBSNewsTabletApplication : Application() {

    /**
     * Set in onCreate, and reading it before then throws because it is lateinit.
     */
    lateinit var analytics: AnalyticsWrapper

    override fun onCreate() {
        super.onCreate()
        analytics = AnalyticsWrapper(this)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // no network fetcher or cache provider, no systrace markers
            Lottie.initialize(
                LottieConfig.Builder()
                    .setEnableSystraceMarkers(false)
                    .setEnableNetworkCache(true)
                    .setDisablePathInterpolatorCache(true)
                    .build()
            )
        }
    }

    companion object {
        const val defaultCode: Int = 0
    }
}
