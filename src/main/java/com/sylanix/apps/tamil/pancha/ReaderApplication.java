/*
 * Holds the app-wide state that the activities share: the store data parsed from assets at
 * start-up, the books picked for the reader and for the player, the ad flags, and an in-memory
 * flag for whether an article screen was viewed. All persistent values live in one private
 * SharedPreferences file. These are the last open time, the favourite articles as a string set,
 * and two bookmark lists, each kept as one string of JSON objects joined by "~~". It also cancels
 * the notification alarm, disables its receiver, and answers whether the device is online.
 */
package com.sylanix.apps.tamil.pancha;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sylanix.apps.tamil.pancha.data.AudioBookmarkData;
import com.sylanix.apps.tamil.pancha.data.BookData;
import com.sylanix.apps.tamil.pancha.data.ReaderBookmarkData;
import com.sylanix.apps.tamil.pancha.data.StoreData;
import com.sylanix.apps.tamil.pancha.notif.NotificationReceiver;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ReaderApplication extends Application {

    public static final String PREF_FILE = "sylanix.reader.pref";
    private static final long DAY_IN_MILLIS = 24L * 60 * 60 * 1000;

    public StoreData storeData;
    /** The book the reader shows and the book the player plays, set before each is opened. */
    public BookData bookData;
    public BookData audioBookData;
    /** Ads stay until a purchase removes them; this app has no purchase flow, so nothing sets these. */
    public boolean adsRemoved = false;
    public boolean adsRemovedBannerPref = false;
    private boolean articleViewed = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // A missing or malformed store.json throws IllegalStateException, so storeData is set
        // whenever onCreate returns.
        try (InputStream in = getAssets().open("store.json")) {
            storeData = new StoreData(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("assets/store.json", e);
        }
    }

    private SharedPreferences pref() {
        return getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    /** Records that the app was opened now. */
    public void setOpened() {
        pref().edit().putLong("PrefLastOpened", System.currentTimeMillis()).apply();
    }

    /** Whole days since the app was last opened. */
    public int getNoOfDaysSinceLastOpened() {
        // With no open time recorded, the default 0 gives the days since the epoch. Otherwise 36
        // hours, for example, gives 1, because integer division drops the part day.
        return (int) ((System.currentTimeMillis() - pref().getLong("PrefLastOpened", 0)) / DAY_IN_MILLIS);
    }

    /** Stops the hourly alarm that BootReceiver arms, so that a later boot can arm it again. */
    public void stopWakeLockService(Context context) {
        Context ctx = context != null ? context : this;
        Intent notifyIntent = new Intent(ctx, NotificationReceiver.class);
        // FLAG_NO_CREATE returns null when no matching broadcast exists, and then nothing is
        // cancelled; the receiver is disabled in either case.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, notifyIntent, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            ((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
            pendingIntent.cancel();
        }
        ctx.getPackageManager().setComponentEnabledSetting(new ComponentName(ctx, NotificationReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    public boolean isArticleViewed() {
        return articleViewed;
    }

    public void setArticleViewed(boolean articleViewed) {
        this.articleViewed = articleViewed;
    }

    /** Saved articles, each "id~~title~~short_desc~~thumbnail_url". */
    public Set<String> getFavoriteArticles() {
        // Returns a copy, so callers may change it; the set that SharedPreferences returns must
        // not be modified.
        return new HashSet<>(pref().getStringSet("PrefFavouriteArticles", new HashSet<>()));
    }

    public void setFavoriteArticles(Set<String> favoriteArticles) {
        // Replaces the whole set; ArticleViewActivity reads a copy, changes it and passes it here.
        pref().edit().putStringSet("PrefFavouriteArticles", favoriteArticles).apply();
    }

    @SuppressWarnings("deprecation")
    public boolean isDeviceOnline() {
        NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network counts as offline.
        return info != null && info.isConnected();
    }

    public ReaderBookmarkData[] getReaderBookMarks() {
        List<ReaderBookmarkData> list = new ArrayList<>();
        for (JSONObject json : bookmarks("PrefReaderBookmarks")) list.add(new ReaderBookmarkData(json));
        return list.toArray(new ReaderBookmarkData[0]);
    }

    public AudioBookmarkData[] getAudioBookMarks() {
        List<AudioBookmarkData> list = new ArrayList<>();
        for (JSONObject json : bookmarks("PrefAudioBookmarks")) list.add(new AudioBookmarkData(json));
        return list.toArray(new AudioBookmarkData[0]);
    }

    /** The entries of a bookmark preference: JSON objects joined by "~~"; an empty value holds none. */
    private List<JSONObject> bookmarks(String key) {
        List<JSONObject> list = new ArrayList<>();
        String value = pref().getString(key, "").trim();
        if (value.isEmpty()) return list;
        // For example, {"a":1}~~{"a":2} gives two objects. An entry that does not parse throws
        // IllegalStateException naming the key rather than being skipped.
        for (String entry : value.split("~~")) {
            try {
                list.add(new JSONObject(entry));
            } catch (JSONException e) {
                throw new IllegalStateException(key, e);
            }
        }
        return list;
    }

    /** Appends one entry to a bookmark preference. */
    public void addBookmark(String key, JSONObject entry) {
        String value = pref().getString(key, "").trim();
        // The first entry is stored alone and each later one follows a "~~", which matches the
        // split in bookmarks. Entries are only appended, so duplicates are kept.
        pref().edit().putString(key, value.isEmpty() ? entry.toString() : value + "~~" + entry).apply();
    }

    /**
     * Must be called before BookReaderActivity starts, since that activity finishes when bookData
     * is null.
     */
    public void setBookData(int bookId) {
        bookData = storeData.book(bookId);
    }

    public void setAudioBookData(int bookId) {
        audioBookData = storeData.book(bookId);
    }
}
