package com.sylanix.apps.tamil.pancha

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.TypedValue
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import java.net.HttpURLConnection
import java.net.URL

/**
 * GETs [url] off the UI thread and hands (success, HTTP code, body as an object, body as an array)
 * to [callback] on the UI thread. success is false when the request fails or the code is not 2xx.
 */
fun httpGetJSON(activity: Activity, url: String, callback: (Boolean, Int, JSONObject?, JSONArray?) -> Unit) {
    val main = Handler(Looper.getMainLooper())
    Thread {
        var code = -1
        var body: Any? = null
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            code = connection.responseCode
            if (code in 200..299) {
                body = JSONTokener(connection.inputStream.bufferedReader().use { it.readText() }).nextValue()
            }
            connection.disconnect()
        } catch (e: Exception) {
            "httpGetJSON $url: $e".log()
        }
        val success = code in 200..299 && body != null
        main.post { if (!activity.isDestroyed) callback(success, code, body as? JSONObject, body as? JSONArray) }
    }.start()
}

@JvmName("httpGetJSONOf")
fun Activity.httpGetJSON(url: String, callback: (Boolean, Int, JSONObject?, JSONArray?) -> Unit) = httpGetJSON(this, url, callback)

/** Configures the process-wide image loader on first use. */
fun initImageLoader(context: Context): ImageLoader {
    val imageLoader = ImageLoader.getInstance()
    if (!imageLoader.isInited) {
        imageLoader.init(ImageLoaderConfiguration.Builder(context).build())
    }
    return imageLoader
}

fun showImage(activity: Activity, url: String, view: ImageView) = initImageLoader(activity).displayImage(url, view)

@JvmName("showImageOf")
fun Activity.showImage(url: String, view: ImageView) = showImage(this, url, view)

fun dpToPixel(context: Context, dp: Float): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).toInt()

/** A dialog with a button per choice (up to three); a button runs its action. */
fun Activity.askUser(title: String, message: String, vararg choices: Pair<String, () -> Unit>) {
    val builder = AlertDialog.Builder(this).setTitle(title).setMessage(message)
    choices.getOrNull(0)?.let { (label, action) -> builder.setPositiveButton(label) { _, _ -> action() } }
    choices.getOrNull(1)?.let { (label, action) -> builder.setNegativeButton(label) { _, _ -> action() } }
    choices.getOrNull(2)?.let { (label, action) -> builder.setNeutralButton(label) { _, _ -> action() } }
    builder.show()
}

fun Activity.showMessage(title: String, message: String, then: () -> Unit) {
    AlertDialog.Builder(this).setTitle(title).setMessage(message)
        .setPositiveButton("OK") { _, _ -> then() }
        .setCancelable(false)
        .show()
}

fun String.log() {
    Log.d("WHILOGS", this)
}
