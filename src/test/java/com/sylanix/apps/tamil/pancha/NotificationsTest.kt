/*
 * Robolectric tests of the promotion notices. openedDaysAgo sets when the app was last opened and
 * which local hour it is now, boot sends BOOT_COMPLETED, and fireAlarm sends the one armed alarm's
 * intent. The checks cover the alarm count and interval, whether NotificationReceiver is enabled,
 * and the titles posted.
 */
package com.sylanix.apps.tamil.pancha

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import com.sylanix.apps.tamil.pancha.notif.NotificationReceiver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.SimpleTimeZone
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    private val app = RuntimeEnvironment.getApplication() as ReaderApplication
    private val zone = TimeZone.getDefault()
    private val day = AlarmManager.INTERVAL_DAY
    private val hour = AlarmManager.INTERVAL_HOUR

    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
    private val notes get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
    private val titles get() = notes.map { it.extras.getString(Notification.EXTRA_TITLE) }
    private val receiver get() = app.packageManager.getComponentEnabledSetting(ComponentName(app, NotificationReceiver::class.java))

    /**
     * The default zone is shared by the whole JVM, so it is put back after each test.
     */
    @After fun restore() = TimeZone.setDefault(zone)

    /** The app reads the real clock: move the opening back and pick a zone where it is [h]:30 now. */
    private fun openedDaysAgo(days: Int, h: Int = 18) {
        val now = System.currentTimeMillis()
        // The extra hour keeps the gap past whole days: days 1 records an opening 25 hours back.
        app.getSharedPreferences(ReaderApplication.PREF_FILE, 0).edit().putLong("PrefLastOpened", now - days * day - hour).commit()
        // now % day is the UTC time of day, so this offset makes local time h:30. At 10:00 UTC
        // with h 18, the offset is +8.5 hours; at 20:00 UTC it is -1.5 hours.
        TimeZone.setDefault(SimpleTimeZone((h * hour + hour / 2 - now % day).toInt(), "test"))
    }

    private fun boot() = app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED)).also { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * single() fails unless exactly one alarm is armed, and idling runs the receiver on the main
     * looper.
     */
    private fun fireAlarm() = alarms.single().operation!!.send().also { shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun bootArmsOneHourlyAlarmThatPostsThePromotionAtSix() {
        Robolectric.buildActivity(LaunchActivity::class.java).setup()
        boot() // opened just now
        assertEquals(1, alarms.size)
        openedDaysAgo(1)
        boot()
        assertEquals(listOf(hour), alarms.map { it.interval })
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, receiver)
        fireAlarm()
        assertEquals(listOf("Ludo Classic"), titles)

        openedDaysAgo(5)
        boot()
        assertEquals(0, alarms.size)
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, receiver)
    }

    @Test
    fun receiverPostsByDayOnlyAtSixAndStopsAfterFiveDays() {
        // At 19:30 a day later the alarm fires but nothing is posted.
        openedDaysAgo(1, 19)
        boot()
        fireAlarm()
        assertEquals(0, notes.size)

        openedDaysAgo(2)
        fireAlarm()
        assertEquals(listOf("Tamil Calendar"), titles)
        // Tapping the notice sends a view intent whose id query names the promoted app's package.
        val store = shadowOf(notes[0].contentIntent).savedIntent
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("com.sylanix.apps.tamil.calendar", store.data!!.getQueryParameter("id"))

        // Firing on day five, without a boot, removes the alarm and disables the receiver.
        openedDaysAgo(5)
        fireAlarm()
        assertEquals(0, alarms.size)
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, receiver)
    }
}
