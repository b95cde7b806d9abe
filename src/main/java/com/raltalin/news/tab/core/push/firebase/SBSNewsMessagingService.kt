/*
 * Handles Firebase Cloud Messaging traffic. An incoming message becomes a system notification that
 * opens IntroPage with the message text and a news id. A new token is saved and posted to a
 * registration endpoint on a background thread. Both callbacks pass work to public handlers and
 * log every exception, so a rejected or malformed push is dropped instead of crashing the service.
 * PushHelper's push-enabled flag decides whether messages are shown, and token handling rewrites
 * that flag.
 */
package com.raltalin.news.tab.core.push.firebase

import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.text.TextUtils

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.raltalin.news.tab.R
import com.raltalin.news.tab.ui.pages.IntroPage

import com.google.firebase.iid.InstanceIdResult
import com.google.android.gms.tasks.OnCompleteListener
import logging.Logger
import app.rating.PushHelper

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.concurrent.Executors

import org.json.JSONObject

class SBSNewsMessagingService : FirebaseMessagingService() {

    companion object {
        const val defaultCode: Int = 0
    }

    /**
     * Every exception from handleRemoteMessage ends up here and is only logged, including the one
     * thrown on purpose when push is disabled.
     */
    override fun onMessageReceived(message: RemoteMessage) {
        Logger.debug("++     sbsnewsdev message: ${message}")

        try {
            handleRemoteMessage(message)
        } catch (e: Exception) {
            Logger.error(e)
        }
    }

    override fun onNewToken(token: String) {
        Logger.debug("++     sbsnewsdev token: $token")

        try {
            sendTokenToServer(token)
        } catch (e: Exception) {
            Logger.error(e)
        }
    }

    /**
     * Takes the text from the notification body or, for data-only messages, from the 'mt' field of
     * the application_data JSON. Example: {"mt":"Hi","news_id":"N1"} shows "Hi" tagged N1, and
     * without news_id the tag becomes PUSH_MSG_FLASH.
     */
    fun handleRemoteMessage(message: RemoteMessage) {

        // This throws instead of returning, so a message arriving while push is disabled shows up
        // as a logged error in onMessageReceived.
        if (!PushHelper.isPushEnabled(this)) {
            throw RuntimeException("NOT ALLOWED TO RECEIVE PUSH!")
        } else {
            val notification = message.notification

            var jsonObject: JSONObject? = null
            // getData leaves out the keys that Google manages.
            val data: Map<String, String> = message.data
            // When a notification payload is present, application_data is not parsed, so the news
            // id always falls back to PUSH_MSG_FLASH.
            if (notification != null) {
                // notification가 존재하면, 문제없다.
            } else {
                // A data-only message without application_data leaves jsonObject null and is
                // dropped by the return further down.
                if (data.containsKey("application_data")) {
                    Logger.warn("MUST HAS NOTIFICATION TO SEND WITH HIGH PRIORITY!")
                    // notification이 없으면 application_data에 'mt' 값이 있어야 한다.
                    val applicationData: String = data.getValue("application_data")

                    // Every validation failure below is wrapped and rethrown, so a bad 'mt' aborts
                    // the whole message with no fallback.
                    try {
                        jsonObject = JSONObject(applicationData)
                        if (!jsonObject.has("mt")) {
                            throw RuntimeException("MUST HAS VALUE WITH 'mt'!")
                        } else if (jsonObject.get("mt") == null) {
                            // 그런데 이 값은 비어있으면 안되는 값이다.
                            throw RuntimeException("MUST NOT BE NULL VALUE WITH 'mt'!")
                        } else if (jsonObject.get("mt") !is String) {
                            // 반드시 텍스트 타입 등록이 기준이다.
                            throw RuntimeException("MUST BE VALUE INSTANCE OF String WITH 'mt'!")
                        } else if (TextUtils.isEmpty(jsonObject.get("mt") as String)) {
                            // 그리고 '비어있으면 안되는 값'은 무조건 문자열이 있어야 한다.
                            throw RuntimeException("MUST HAS NON EMPTY VALUE WITH 'mt'!")
                        }
                    } catch (e: Exception) {
                        Logger.error(e)
                        throw RuntimeException("UNKNOWN PARSING JSON ERROR!", e)
                    }
                }
            }

            // 위의 두 종류 중 하나에서 메시지를 추출한다.
            // 만약 둘 다 null이라면 무시한다는 의미이다.
            var message: String = ""
            // jsonObject is set only for data-only messages, so at most one of the first two
            // branches can apply.
            if (jsonObject != null) {
                message = jsonObject.get("mt") as String
            } else if (notification != null) {
                if (notification.body == null) return
                message = notification.body!!
            } else {
                return
            }

            // 별도로 기사 정보가 오면, 전달해야 한다.
            var newsId: String? = null
            if (jsonObject != null) {
                // optString returns an empty string for a missing key, and the check below turns
                // that into PUSH_MSG_FLASH.
                newsId = jsonObject.optString("news_id")
            }
            // 비어있으면 PUSH_MSG_FLASH로 처리한다.
            if (TextUtils.isEmpty(newsId)) {
                newsId = "PUSH_MSG_FLASH"
            }

            // The default activity for launching notification.
            val intent = Intent(this, IntroPage::class.java).setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            )

            // Pass the message and news id to the activity
            intent.putExtra("PUSH_MSG_MESSAGE", message)
            intent.putExtra("PUSH_MSG_NEWSID", newsId)
            // The request code is the current time masked to its low 28 bits. It is never negative
            // and usually differs between notifications, so each notification keeps its own
            // extras.
            val pendingIntent = PendingIntent.getActivity(
                this, (System.currentTimeMillis() and 0xfffffff).toInt(), intent,
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // Build Notification
            val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On API 26 and later the builder needs a channel id; sound, vibration and light
                // defaults are set only on the older path.
                NotificationCompat.Builder(this, PushHelper.notificationChannel(this))
            } else {
                @Suppress("DEPRECATION")
                NotificationCompat.Builder(this)
                    // Set Vibrate, Sound and Light
                    .setDefaults(Notification.DEFAULT_ALL)
            }
            builder.setSmallIcon(R.drawable.icon)
            // Set Title
            builder.setContentTitle(getString(R.string.app_name))
            // Set Content Text
            builder.setContentText(message)
            // Set PendingIntent into Notification
            builder.setContentIntent(pendingIntent)
            builder.setAutoCancel(true)
            // Set Notification Time
            builder.setWhen(System.currentTimeMillis())
            // Set Large Icon
            var bitmap: Bitmap? = null
            // If decoding fails, even from running out of memory, the error is logged and bitmap
            // stays null, so the notification still posts without a large icon.
            try {
                bitmap = BitmapFactory.decodeResource(resources, R.drawable.icon)
            }  catch (e: OutOfMemoryError) {
                Logger.warn(e)
            } catch (e: Exception) {
                Logger.error(e)
            }
            builder.setLargeIcon(bitmap)

            val pkgname = packageName
            // The id is the same for every push from this package, so only the tag tells
            // notifications apart. A push whose news id is already shown replaces that
            // notification.
            val id: Int = Math.abs(pkgname.hashCode())

            // 태그가 null이면 패키지명을 사용한다.
            val tag: String = newsId ?: pkgname

            // Expanded style showing the whole message
            builder.setStyle(NotificationCompat.BigTextStyle().bigText(message))
            // NotificationManagerCompat hands side-channel notifications on itself.
            NotificationManagerCompat.from(this).notify(tag, id, builder.build())
        }
    }

    /**
     * Keeps the push-enabled flag in step with token availability: an empty token or a missing
     * device id leaves push off. Otherwise the token is saved and registered with the server.
     */
    fun sendTokenToServer(token: String?) {
        if (TextUtils.isEmpty(token)) {
            // 토큰이 실제로 생성되어 유효한 값이 없으므로, 푸시는 반드시 비워져야 한다.
            PushHelper.setPushEnabled(applicationContext, false)
        } else {
            // 토큰이 생성되었으므로 동기화해야 한다.
            PushHelper.setPushEnabled(applicationContext, true)
            // 이제 완성된 토큰을 저장한다.
            PushHelper.savePushToken(applicationContext, token as String)

            // 기기 ID가 없으면 푸시를 끄고 중단한다.
            val deviceId = PushHelper.getDeviceId(applicationContext)
            // The token is already saved by this point, but push is switched back off and nothing
            // is uploaded until a device id exists.
            if (TextUtils.isEmpty(deviceId)) {
                if (PushHelper.isPushEnabled(applicationContext)) {
                    PushHelper.setPushEnabled(applicationContext, false)
                }
                return
            }

            // 마지막으로 서버에 토큰을 업로드한다.
            val formData = "udid=" + deviceId +
                    "&device_token=" + token +
                    "&os=android" +
                    "&os_version=" + Build.VERSION.RELEASE +
                    "&device_name=" + Build.MODEL +
                    "&is_android=" + 1

            // The network post runs off the calling thread; shutdown lets the submitted task
            // finish but accepts no further tasks.
            val executorService = Executors.newFixedThreadPool(1)
            executorService.submit(RegisterDeviceTask().also {
                it.postParam = formData
            })
            executorService.shutdown()
        }
    }

    /**
     * Posts postParam as a form to the url the subclass supplies and logs the response body. Set
     * postParam before submitting, because run reads it once.
     */
    abstract class PostTask : Runnable {

        @JvmField
        var postParam: String = ""

        abstract fun getUrl(): String

        final override fun run() {
            val url = getUrl()
            // ret ends as the response text. It is an empty string when postForm returns no
            // stream, and null after an IOException.
            var ret: String? = ""
            try {
                val stream: InputStream? = PushHelper.postForm(url, postParam)
                ret = ""
                if (stream != null) {
                    val reader = BufferedReader(
                        InputStreamReader(stream, "UTF-8")
                    )
                    val stringBuilder = StringBuilder()
                    var line: String? = null
                    // readLine strips line breaks, so a multi-line response is joined into one
                    // line.
                    while (reader.readLine().also { line = it } != null) {
                        stringBuilder.append(line)
                    }
                    reader.close()
                    if (stringBuilder.length == 0) {
                        stringBuilder.append("")
                    }
                    ret = stringBuilder.toString()
                }
            } catch (e: IOException) {
                e.printStackTrace()
                ret = null
            }
            Logger.debug("     ++ [\ud0dc\ube14\ub9bf\ud478\uc2dc\uc11c\ube44\uc2a4!] PostRunnable url: $url, param: $postParam, ret: $ret")
        }
    }

    /**
     * Supplies the registration endpoint that sendTokenToServer posts the token form data to.
     */
    class RegisterDeviceTask : PostTask() {
        override fun getUrl(): String {
            return "http://203.0.113.10/RegistDevice"
        }
    }

    class UnregisterDeviceTask : PostTask() {
        override fun getUrl(): String {
            return "http://203.0.113.10/UnregistDevice"
        }
    }

    /**
     * Entry points to Firebase Messaging for switching automatic token generation and for
     * requesting the current token asynchronously.
     */
    object MessagingHelper {

        fun setAutoInit(enable: Boolean) {
            // 자동 초기화 설정을 저장한다.
            FirebaseMessaging.getInstance().setAutoInitEnabled(enable)
        }

        /**
         * If attaching the listener throws, the error is only logged and the listener is never
         * called.
         */
        fun fetchToken(completeListener: OnCompleteListener<InstanceIdResult>) {
            try {
                FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener(completeListener)
            } catch (e: UnsupportedOperationException) {
                Logger.error(e)
            } catch (e: Exception) {
                Logger.error(e)
            }
        }
    }
}
