// Stand-in for an ad network's interstitial: no ad service is reached; a plain dialog that says
// "Ad" takes the ad's place so that the app's code around it runs.
package stubs.ads

import android.app.Activity
import android.app.AlertDialog

object InterstitialAd {
    fun show(activity: Activity) {
        AlertDialog.Builder(activity).setMessage("Ad").setPositiveButton("Close", null).show()
    }
}
