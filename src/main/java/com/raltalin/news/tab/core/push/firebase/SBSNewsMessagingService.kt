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

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.raltalin.news.tab.R
import com.raltalin.news.tab.ui.pages.IntroPage

import listener.TaskCompleteListener
import listener.TokenTaskListener
import log.Logger
import app.rating.PushHelper

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.concurrent.Executors

import l.h_2

import o1.t_2

import o3.f_2
import o3.w_2

import org.json.JSONObject

import p.k_2

class SBSNewsMessagingService : FirebaseMessagingService() {

    companion object {
        const val defaultCode: Int = 0
    }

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

    fun handleRemoteMessage(message: RemoteMessage) {

        if (!PushHelper.isPushEnabled(this)) {
            throw RuntimeException("NOT ALLOWED TO RECEIVE PUSH!")
        } else {
            if (message.d == null) {
                val extra: Bundle = message.b
                if (t_2.h(extra)) {
                    message.d = RemoteMessage.a_2(t_2(extra))
                }
            }

            val notification = message.d

            if (message.c == null) {
                val bundle = l.b_2<String, String>()
                val original = message.b
                for (name in original.keySet()) {
                    val value = original[name]
                    if (value is String) {
                        // 구글에서 관리할 키 값은 수신하지 않아야 한다.
                        if (name.startsWith("google.") || name.startsWith("gcm.") || name == "from" || name == "message_type" || name == "collapse_key") {
                            continue
                        }
                        bundle[name] = value as String
                    }
                }
                message.c = bundle
            }

            var jsonObject: JSONObject? = null
            val data: h_2<String, String> = message.c
            if (notification != null) {
                // notification가 존재하면, 문제없다.
            } else {
                if (data.containsKey("application_data")) {
                    Logger.warn("MUST HAS NOTIFICATION TO SEND WITH HIGH PRIORITY!")
                    // notification이 없으면 application_data에 'mt' 값이 있어야 한다.
                    val applicationData: String = data.getValue("application_data")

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
            if (jsonObject != null) {
                message = jsonObject.get("mt") as String
            } else if (notification != null) {
                if (notification.a == null) return
                message = notification.a!!
            } else {
                return
            }

            // 별도로 기사 정보가 오면, 전달해야 한다.
            var newsId: String? = null
            if (jsonObject != null) {
                newsId = jsonObject.get("news_id") as String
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
            val intent1 = PendingIntent.getActivity(
                this, (System.currentTimeMillis() and 0xfffffff).toInt(), intent,
                PendingIntent.FLAG_CANCEL_CURRENT
            )

            // Build Notification
            val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                p.h_2.d_2(
                    this,
                    "sbsnewstablet://config/notification/id"
                )
            } else {
                p.h_2.d_2(this, null).apply {
                    // Set Vibrate, Sound and Light
                    s.defaults = Notification.DEFAULT_ALL
                    // Set the Notification Flags
                    s.flags = s.flags or Notification.FLAG_SHOW_LIGHTS
                }
            }
            builder.s.icon = R.drawable.icon
            // Set Title
            builder.e = p.h_2.d_2.b(getString(R.string.app_name))
            // Set Content Text
            builder.f = p.h_2.d_2.b(message)
            // Set PendingIntent into Notification
            builder.g = intent1
            builder.c(true)
            // Set Notification Time
            builder.s.`when` = System.currentTimeMillis()
            // Set Large Icon
            var bitmap: Bitmap? = null
            try {
                bitmap = BitmapFactory.decodeResource(resources, R.drawable.icon)
            }  catch (e: OutOfMemoryError) {
                Logger.warn(e)
            } catch (e: Exception) {
                Logger.error(e)
            }
            builder.d(bitmap)

            val pkgname = packageName
            val id: Int = Math.abs(pkgname.hashCode())

            // 태그가 null이면 패키지명을 사용한다.
            val tag: String = newsId ?: pkgname

            val manager = k_2(this)

            // Expanded style showing the whole message
            p.h_2.c_2(builder).d = p.h_2.d_2.b(message)
            val builtNotification = builder.a()

            val extras = p.h_2.a(builtNotification)
            val needsCompat: Boolean = if (extras != null) {
                extras.getBoolean("android.support.useSideChannel")
            } else false
            if (needsCompat) {
                val packageName: String = getPackageName()
                val localTag: String = tag
                val localId: Int = id
                val localNotification = builtNotification
                val task = k_2.a_2(packageName, localId, localTag, localNotification)
                synchronized(k_2.f) {
                    if (k_2.g == null) {
                        k_2.g = k_2.c_2(getApplicationContext())
                    }
                    k_2.g.b.obtainMessage(0, task).sendToTarget()
                }
                manager.b.cancel(tag, id)
            } else {
                manager.b.notify(tag, id, builtNotification)
            }
        }
    }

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

            val executorService = Executors.newFixedThreadPool(1)
            executorService.submit(RegisterDeviceTask().also {
                it.postParam = formData
            })
        }
    }

    abstract class PostTask : Runnable {

        var postParam: String = ""

        abstract fun getUrl(): String

        final override fun run() {
            val url = getUrl()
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
                    while (reader.readLine().also { line = it } != null) {
                        stringBuilder.append(line)
                    }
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

    object MessagingHelper {

        fun setAutoInit(enable: Boolean) {
            if (s3.a_2.a().a.h.a() != enable) {
                val instanceId = s3.a_2.a().a
                val autoInit = instanceId.h
                synchronized(autoInit) {
                    autoInit.b()
                    val subscription: w_2? = autoInit.d
                    if (subscription != null) {
                        autoInit.b.b(subscription)
                        autoInit.d = null
                    }
                    val app = instanceId.b
                    app.a()
                    // 자동 초기화 설정을 저장한다.
                    val editor: SharedPreferences.Editor =
                        app.a.getSharedPreferences("com.google.firebase.messaging", 0).edit()
                    editor.putBoolean("auto_init", enable)
                    editor.apply()
                    if (enable) {
                        instanceId.p()
                    }
                    autoInit.e = enable
                }
            }
        }

        fun fetchToken(completeListener: TaskCompleteListener) {
            try {
                val instanceId = FirebaseInstanceId.a()
                instanceId.b(f_2.c(instanceId.b)).b(
                    TokenTaskListener(completeListener)
                )
            } catch (e: UnsupportedOperationException) {
                Logger.error(e)
            } catch (e: Exception) {
                Logger.error(e)
            }
        }
    }
}
