/*
 * Runs one MediaPlayer at a time for an audio book. onStartCommand either applies a play, pause or
 * stop action to the existing player or, given a URL, releases any old player and prepares a new
 * one asynchronously. Once prepared, the player seeks, starts and posts a notification whose three
 * buttons send broadcasts to the receiver. The companion's current field exposes the live instance
 * between onCreate and onDestroy.
 */
package com.sylanix.apps.tamil.pancha.services

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.sylanix.apps.tamil.pancha.R
import com.sylanix.apps.tamil.pancha.notif.AudioBookMediaPlayerNotificationReceiver

/**
 * Plays an audio book chapter. Started with EXTRA_URL (and TIME_IN_MILLI, EXTRA_TITLE,
 * EXTRA_CHAPTER) it plays; started with "MediaPlayerActionKeyValue" it obeys that action. While it
 * has a player it shows a notification whose actions reach it through
 * AudioBookMediaPlayerNotificationReceiver.
 */
class AudioBookMediaPlayerService : Service() {

    private var player: MediaPlayer? = null
    private var title = ""
    private var chapter = ""

    /**
     * Both report false and 0 while no player exists, for example before the first URL or after
     * onDestroy.
     */
    val isPlaying get() = player?.isPlaying == true
    val currentPosition get() = player?.currentPosition ?: 0

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        current = this
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent, or one with neither an action nor a URL, does nothing; play and pause
        // before a player exists do nothing either.
        when (intent?.getStringExtra(ACTION_KEY)) {
            ACTION_PLAY -> player?.start()
            ACTION_PAUSE -> player?.pause()
            ACTION_STOP -> stopSelf()
            else -> intent?.getStringExtra(EXTRA_URL)?.let { url ->
                title = intent.getStringExtra(EXTRA_TITLE) ?: ""
                chapter = intent.getStringExtra(EXTRA_CHAPTER) ?: ""
                // The title and chapter are stored before play because the notification reads them
                // only once preparation finishes.
                play(url, intent.getIntExtra("TIME_IN_MILLI", 0))
            }
        }
        return START_NOT_STICKY
    }

    private fun play(url: String, timeInMilli: Int) {
        // Releasing first keeps a single player alive when a new URL arrives during playback.
        player?.release()
        player = MediaPlayer().apply {
            setDataSource(url)
            setOnPreparedListener {
                // Seeking and starting wait for this callback because prepareAsync returns before
                // the source is ready, so the notification appears only once playback begins.
                it.seekTo(timeInMilli)
                it.start()
                showNotification()
            }
            prepareAsync()
        }
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    private fun showNotification() {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Audio book", NotificationManager.IMPORTANCE_LOW))
        }
        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher_foreground)
            .setContentTitle(title)
            .setContentText(chapter)
        for (action in arrayOf(ACTION_PLAY, ACTION_PAUSE, ACTION_STOP)) {
            val intent = Intent(this, AudioBookMediaPlayerNotificationReceiver::class.java).setAction(action)
            // All three PendingIntents share request code 0 but differ by action, so they stay
            // distinct; the action string is also the button's label.
            builder.addAction(0, action, PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
        }
        notificationManager.notify(NOTIFICATION_ID, builder.build())
    }

    override fun onDestroy() {
        player?.release()
        player = null
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(NOTIFICATION_ID)
        // The identity check leaves current alone if a newer instance has already replaced it.
        if (current === this) current = null
        super.onDestroy()
    }

    companion object {
        const val ACTION_KEY = "MediaPlayerActionKeyValue"
        const val ACTION_PLAY = "Play"
        const val ACTION_PAUSE = "Pause"
        const val ACTION_STOP = "Stop"
        const val EXTRA_URL = "AUDIO_URL"
        const val EXTRA_TITLE = "BOOK_TITLE"
        const val EXTRA_CHAPTER = "CHAPTER_TITLE"
        const val NOTIFICATION_ID = 2001
        private const val CHANNEL_ID = "ID_AUDIO_PLAYER"

        /** The running service, for the player screen's controls. */
        var current: AudioBookMediaPlayerService? = null
    }
}
