/*
 * Relays a media notification action to AudioBookMediaPlayerService by starting it with the
 * broadcast's action, which may be null, as the "MediaPlayerActionKeyValue" extra.
 */
package com.sylanix.apps.tamil.pancha.notif

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.sylanix.apps.tamil.pancha.services.AudioBookMediaPlayerService

class AudioBookMediaPlayerNotificationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        val serviceIntent = Intent(context, AudioBookMediaPlayerService::class.java)
        serviceIntent.putExtra("MediaPlayerActionKeyValue", intent?.action)
        context!!.startService(serviceIntent)
    }
}
