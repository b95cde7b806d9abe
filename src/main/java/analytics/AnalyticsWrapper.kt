/*
 * Logs Firebase Analytics events and ignores any failure; a button click becomes one shared event
 * with a fixed action plus the caller's category and label.
 */
package analytics

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

class AnalyticsWrapper(context: Context) {

    @JvmField
    var firebaseAnalytics: FirebaseAnalytics? = FirebaseAnalytics.getInstance(context)

    fun logEvent(name: String, bundle: Bundle) {
        try {
            firebaseAnalytics?.logEvent(name, bundle)
        } catch (e: Exception) { }
    }

    fun logButtonClick(category: String, label: String) {
        logEvent("ev_android", Bundle().apply {
            putString("category", category)
            putString("action", "[A] 버튼선택")
            putString("label", label)
        })
    }
}
