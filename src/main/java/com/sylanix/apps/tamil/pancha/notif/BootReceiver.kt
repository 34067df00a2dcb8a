/*
 * After the device boots, restarts the hourly alarm that drives NotificationReceiver if the app
 * was opened within the last two days, and otherwise stops the wake-lock service.
 * NotificationReceiver repeats the same day check each time the alarm fires.
 */
package com.sylanix.apps.tamil.pancha.notif

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.SystemClock
import android.util.Log
import com.sylanix.apps.tamil.pancha.ReaderApplication

class BootReceiver : BroadcastReceiver() {

    private var context: Context? = null
    private var app: ReaderApplication? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent!!.action == "android.intent.action.BOOT_COMPLETED") {
            this.context = context
            app = context?.applicationContext as? ReaderApplication
            // If the context is not a ReaderApplication, the count falls back to Int.MAX_VALUE,
            // which takes the stop branch.
            val totalDays = app?.noOfDaysSinceLastOpened ?: Int.MAX_VALUE
            Log.d("WHILOGS", "RECEIVER RUNNING with $totalDays")
            if (totalDays <= 2)
                startNotificationReceiver(context!!)
            else
                app?.stopWakeLockService(context)
        }
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    private fun startNotificationReceiver(context: Context) {
        val notifyIntent = Intent(context, NotificationReceiver::class.java)
        // FLAG_NO_CREATE returns null unless a matching broadcast PendingIntent already exists.
        // The alarm is therefore scheduled only when none is pending, so a second repeating alarm
        // is not added.
        var pendingIntent = PendingIntent.getBroadcast(context, 0, notifyIntent, PendingIntent.FLAG_NO_CREATE)
        if (pendingIntent == null) {
            val receiver = ComponentName(context, NotificationReceiver::class.java)
            context.packageManager.setComponentEnabledSetting(
                receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
            )
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            pendingIntent = PendingIntent.getBroadcast(context, 0, notifyIntent, 0)
            // The first delivery is due immediately and later ones roughly hourly; the inexact
            // form lets the system batch deliveries.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), AlarmManager.INTERVAL_HOUR, pendingIntent)
        }
    }

}
