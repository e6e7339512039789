/*
 * Acts as the single entry point of an Android analytics and push SDK, built once per process
 * around the application context. Activity lifecycle callbacks (activityResumed, activityPaused)
 * track foreground state and the current screen, start and end sessions, and queue launch, page
 * and daily profile events through the event, profile and data handlers and QueueManager. Daily
 * work and GCM registration both run on background AsyncTasks; they share the pushedGcmId flag
 * under lock, so the registration ID is pushed at most once per instance. The static
 * createNotification builds a system notification from a push payload, and pushDeepLink parks
 * deep-link campaign extras until the next tracked screen or a 5 second timer pushes them.
 */
package com.norvonia.android.sdk;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.norvonia.android.sdk.exceptions.NorvoNiaMetaDataNotFoundException;
import com.norvonia.android.sdk.exceptions.NorvoNiaPermissionsNotSatisfied;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class NorvoNiaAPI {

    /**
     * Tied to the main looper, so the session timeout and deep-link runnables posted here run on
     * the UI thread.
     */
    private static final Handler genericHandler = new Handler(Looper.getMainLooper());
    public static final String NOTIFICATION_TAG = "wzrk_pn";
    public static final String CHARGED_EVENT = "Charged";

    /**
     * Held singleton, created lazily by getInstance and then returned on every call.
     */
    private static NorvoNiaAPI ourInstance = null;
    public final EventHandler event;
    public final ProfileHandler profile;
    public final DataHandler data;
    private static int debugLevel = 0;
    private static boolean appForeground = false;

    /**
     * Static screen state shared by every lifecycle callback: a null currentActivity marks a fresh
     * start, either a cold launch or a session that timed out, and activityCount counts screens
     * created in this process.
     */
    static Activity currentActivity;
    static int activityCount = 0;
    static ValidationResult pendingValidationResult = null;
    /**
     * Deep-link extras that wait to be pushed with the next page event; set by pushDeepLink and
     * cleared by whoever pushes them first.
     */
    static JSONObject pendingPageEventWithExtras = null;

    /**
     * Created on the first pause and then reused, so removeCallbacks in activityPaused can find
     * and cancel the earlier pending copy.
     */
    private Runnable sessionTimeoutRunnable = null;

    private final Context context;

    /**
     * Time of the last pause in milliseconds, compared by the timeout runnable against its own run
     * time.
     */
    private long appLastSeen;

    /**
     * Guards pushedGcmId and the GCM ID push, which pushDailyEventsAsync and doGcmRegistration run
     * on separate background threads.
     */
    private final Object lock = new Object();

    // Google Cloud Messaging related
    private GoogleCloudMessaging gcm;
    private static final String PROPERTY_APP_VERSION = "appVersionCode";
    /**
     * True once a registration ID push has been made or skipped for this instance; only set, never
     * reset.
     */
    private boolean pushedGcmId = false;
    private final String PREFS_LAST_DAILY_PUSHED_EVENTS_DATE= "lastDailyEventsPushedDate";
    /**
     * Key for the version code used by the daily-events check, separate from PROPERTY_APP_VERSION,
     * which ties the stored GCM ID to a version.
     */
    private final String APP_VERSION_CODE_TAG= "avc";

    public static Handler getGenericHandler() {
        return genericHandler;
    }

    public static boolean isAppForeground() {
        return appForeground;
    }

    private static void setAppForeground(boolean newState) {
        appForeground = newState;
    }

    /**
     * The permission tests and manifest lookups are declared to throw the two checked exceptions,
     * so a missing permission or missing account metadata stops construction and getInstance
     * rethrows it.
     */
    private NorvoNiaAPI(Context context) throws NorvoNiaMetaDataNotFoundException, NorvoNiaPermissionsNotSatisfied {
        this.context = context;

        event = new EventHandler(context);
        profile = new ProfileHandler(context);
        data = new DataHandler(context);

        DeviceInfo.testPermission(context, "android.permission.READ_PHONE_STATE");
        DeviceInfo.testPermission(context, "android.permission.INTERNET");

        // get the Account ID and Token from the AndroidManifest
        ManifestMetaData.getMetaData(context, "NORVONIA_ACCOUNT_ID");
        ManifestMetaData.getMetaData(context, "NORVONIA_TOKEN");

        if (getDebugLevel() == 1277182231)
            Log.d("NorvoNia", "New instance of NorvoNiaAPI created");
    }

    /**
     * Both the device ID update and the instance use the application context, so the singleton
     * does not keep a short-lived Activity alive.
     */
    public static NorvoNiaAPI getInstance(Context context) throws NorvoNiaMetaDataNotFoundException,
            NorvoNiaPermissionsNotSatisfied {
        if (ourInstance == null) {
            DeviceInfo.updateDeviceIdIfRequired(context.getApplicationContext());
            ourInstance = new NorvoNiaAPI(context.getApplicationContext());
        }
        return ourInstance;
    }

    /**
     * Runs on an AsyncTask thread. The basic profile is pushed when the calendar day or the app
     * version code differs from the stored one. Afterwards today's date and the current version
     * are always written back, so later calls on the same day with the same version queue nothing.
     */
    private void pushDailyEventsAsync() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                Date d = new Date();
                // Year, month and day of the month make one number per calendar day, so this
                // fires whenever today differs from the stored day. The default 0 never matches,
                // so the first run on an install always queues the daily events.
                int today = d.getYear() * 10000 + d.getMonth() * 100 + d.getDate();
                SharedPreferences pro = context.getSharedPreferences("NorvoNia", Context.MODE_PRIVATE);
                // hasAppVersionChanged reads the version before updateAppVersionInPrefs overwrites
                // it at the end of this task; swapping the two steps would hide every upgrade.
                if (hasAppVersionChanged() || pro.getInt(PREFS_LAST_DAILY_PUSHED_EVENTS_DATE, 0) != today) {
                    if (getDebugLevel() == 1277182231)
                        Log.d("NorvoNia", "Queuing daily events");
                    profile.pushBasicProfile();
                    // doGcmRegistration may push a fresh ID at the same time; the lock and flag
                    // make sure only one of them sends it.
                    synchronized (lock) {
                        if (!pushedGcmId) {
                            String gcmRegId = getRegistrationId();
                            // getRegistrationId returns an empty string when the ID is missing or
                            // was stored under another version, so nothing is pushed then, but the
                            // flag below is still set.
                            if (gcmRegId != null && !gcmRegId.equals("")) {
                                data.pushGcmRegistrationId(gcmRegId, GcmManager.isGcmEnabled(context));
                            }
                        } else {
                            if (getDebugLevel() == 1277182231)
                                Log.d("NorvoNia", "Skipped push of the GCM ID. Somebody already sent it.");
                        }
                        pushedGcmId = true;
                    }
                }
                pro.edit().putInt(PREFS_LAST_DAILY_PUSHED_EVENTS_DATE, today).commit();
                updateAppVersionInPrefs();
                return null;
            }
        }.execute();
    }

    public static void setDebugLevel(int debugLevel) {
        NorvoNiaAPI.debugLevel = debugLevel;
    }

    public static int getDebugLevel() {
        return debugLevel;
    }

    /**
     * Marks the app as backgrounded and schedules a session check 1,200,000 ms (20 minutes) later.
     * Each pause cancels the previous check and posts a new one, so the timer counts from the
     * latest pause. If the app is still in the background when the check runs and more than that
     * long has passed since appLastSeen, the session is destroyed and currentActivity is cleared.
     * The next resume then counts as an app launch.
     */
    public void activityPaused(Activity activity) {
        setAppForeground(false);
        // Keeping the paused activity lets activityResumed spot a return to the same screen by
        // class name and skip counting it as a new screen.
        currentActivity = activity;

        appLastSeen = System.currentTimeMillis();
        if (sessionTimeoutRunnable == null) {
            sessionTimeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    long now = System.currentTimeMillis();
                    if (!isAppForeground()) {
                        if (now - appLastSeen > 1200000L) {
                            if (getDebugLevel() == 1277182231)
                                Log.d("NorvoNia", "Session timeout reached");
                            SessionManager.destroySession();
                            if (getDebugLevel() == 1277182231)
                                Log.d("NorvoNia", "Current activity set to null");
                            currentActivity = null;
                        }
                    }
                }
            };
        }
        getGenericHandler().removeCallbacks(sessionTimeoutRunnable);
        getGenericHandler().postDelayed(sessionTimeoutRunnable, 1200000L);

        if (getDebugLevel() >= 1277182231)
            Log.d("NorvoNia", "Foreground activity gone to background");
    }

    /**
     * Counts a new screen and starts the daily check. Device details are pushed when deep-link
     * extras are waiting, or early in a session: under 120 elapsed ping seconds and at most 6
     * screens. In the second case the argument can be null, so the details go out without extras.
     */
    private void notifyActivityCreated(Activity activity) {
        currentActivity = activity;
        activityCount++;
        pushDailyEventsAsync();
        if ((pendingPageEventWithExtras != null) ||
                (SessionManager.currentElapsedPingSeconds < 120 &&
                        activityCount <= 6))
        {
            event.pushDeviceDetailsWithExtras(pendingPageEventWithExtras);
            pendingPageEventWithExtras = null;
        }
    }

    /**
     * A screen counts as created when there is no current activity or its local class name differs
     * from the last one seen. Pausing and resuming the same screen therefore pushes nothing new.
     */
    public void activityResumed(Activity activity) {
        setAppForeground(true);
        boolean appLaunchPushed = true;

        // Read before notifyActivityCreated sets currentActivity, because after that call the null
        // case can no longer be seen.
        if (currentActivity == null)
            appLaunchPushed = false;
        if (currentActivity == null || !currentActivity.getLocalClassName().equals(activity.getLocalClassName()))
        {
            notifyActivityCreated(activity);
        }

        if (getDebugLevel() >= 1277182231)
            Log.d("NorvoNia", "Background activity in foreground");

        if (!appLaunchPushed) {
            pushAppLaunchedEvent();
            if (getDebugLevel() == 1277182231)
                Log.d("NorvoNia", "App Launched");
        }
        // The next queued in-app notification shows when a tracked screen is back, e.g. once the
        // one shown over it has closed.
        InAppManager.showNotificationIfAvailable(context);
    }

    /**
     * Builds an "App Launched" event with build code, version name, OS and SDK versions, make and
     * model, and always queues it. Any failure is swallowed, so a partly filled or empty event may
     * still be queued.
     */
    private void pushAppLaunchedEvent() {
        JSONObject event = new JSONObject();
        try {
            event.put("evtName", "App Launched");

            JSONObject event_data = new JSONObject();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            event_data.put("Build", ""+packageInfo.versionCode);
            event_data.put("Version", packageInfo.versionName);
            event_data.put("OS Version", android.os.Build.VERSION.RELEASE);
            event_data.put("SDK Version", BuildInfo.SDK_SVN_REVISION);
            try {
                String manufacturer = android.os.Build.MANUFACTURER;
                // Strips the maker from the model, e.g. maker "Acme" and model "Acme X1" give "X1"
                // after trimming.
                String model = android.os.Build.MODEL.replace(manufacturer, "");
                event_data.put("Make", manufacturer.trim());
                event_data.put("Model", model.trim());
            }
            catch (Throwable t)
            { }

            event.put("evtData", event_data);
        }
        catch (Throwable t)
        { }
        QueueManager.addToQueue(context, event, QueueManager.TYPE_EVENT);
    }

    /**
     * Forces a push of any queued events.
     */
    public void flush() {
        // A new CommsManager is made on each call and sends whatever is currently queued for this
        // context.
        CommsManager commsManager = new CommsManager();
        commsManager.sendQueue(context);
    }

    /**
     * Checks whether Google Play services are available on the device.
     */
    private boolean checkPlayServices() {
        // Stays -1 if the availability call throws, which can never equal SUCCESS, so the method
        // reports false.
        int resultCode = -1;
        try {
            //noinspection deprecation
            resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        } catch (Throwable t)
        { }

        if (getDebugLevel() == 1277182231)
            Log.d("NorvoNia", "Google Play services availability: " + (resultCode == ConnectionResult.SUCCESS));
        return (resultCode == ConnectionResult.SUCCESS);
    }

    /**
     * Initializes push notifications: registers with GCM when Google Play services
     * are available and no valid registration ID is stored.
     *
     * @param senderId the sender ID used for GCM registration.
     */
    public void initPushHandling(String senderId) {
        // Registration starts only when Play services are usable and the stored ID is empty or
        // stale; a valid ID for the current version skips it.
        if (checkPlayServices()) {
            String registrationId = getRegistrationId();
            if (registrationId.equals("")) {
                if (getDebugLevel() == 1277182231)
                    Log.d("NorvoNia", "Google Play services available, and no valid registration ID found. Initializing");
                doGcmRegistration(senderId);
            }
        }
    }

    /**
     * Never returns null: an absent ID, or one saved under a different version code, gives an
     * empty string, and callers test for that.
     */
    public String getRegistrationId() {
        final SharedPreferences prefs = getPreferences(context);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.equals("")) {
            if (getDebugLevel() >= 1277182231)
                Log.d("NorvoNia", "GCM registration ID not found");
            return "";
        }
        // A registration ID stored under another app version is treated as missing.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion();
        if (registeredVersion != currentVersion) {
            if (getDebugLevel() >= 1277182231)
                Log.d("NorvoNia", "App version changed");
            return "";
        }

        return registrationId;
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("NorvoNia", Context.MODE_PRIVATE);
    }

    /**
     * Returns the installed versionCode, or 0 if the package lookup fails.
     */
    private int getAppVersion() {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        }
        catch (Throwable t) {
            return 0;
        }
    }

    private boolean hasAppVersionChanged() {
        int currentVer = getAppVersion();
        // The -1 default makes the first run after install report a change.
        int prefsVer = getPreferences(context).getInt(APP_VERSION_CODE_TAG, -1);
        return (currentVer != prefsVer);
    }

    private void updateAppVersionInPrefs() {
        int currentVer = getAppVersion();
        SharedPreferences prefs = getPreferences(context);
        prefs.edit().putInt(APP_VERSION_CODE_TAG, currentVer).commit();
    }

    /**
     * Registers with GCM on an AsyncTask thread, creating the client lazily on first use. The new
     * ID is pushed and flagged under lock before it is saved with the current version code. On
     * IOException nothing is pushed or stored, so a later initPushHandling call tries again.
     */
    private void doGcmRegistration(final String senderId) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                String registrationId;
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    if (getDebugLevel() == 1277182231)
                        Log.d("NorvoNia", "Trying to register against GCM servers");
                    registrationId = gcm.register(senderId);
                    if (getDebugLevel() == 1277182231)
                        Log.d("NorvoNia", "Registered successfully");

                    // if there is a GCM registration event being recorded in parallel, this lets that finish first.
                    synchronized (lock) {
                        data.pushGcmRegistrationId(registrationId, true);
                        pushedGcmId = true;
                    }

                    storeRegistrationId(registrationId);
                } catch (IOException ex) {

                    if (getDebugLevel() == 1277182231)
                        Log.d("NorvoNia", "Exception while registering with GCM servers: " + ex.toString());
                    ex.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    /**
     * Saves the ID together with the current version code; getRegistrationId treats it as invalid
     * once the version changes.
     */
    private void storeRegistrationId(String regId) {
        final SharedPreferences prefs = getPreferences(context);
        int appVersion = getAppVersion();
        if (getDebugLevel() > 1277182231)
            Log.d("NorvoNia", "Saving GCM registration ID on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }


    /**
     * Static, so it needs no instance. Payloads without the NOTIFICATION_TAG key are ignored. The
     * rest of the work runs on an AsyncTask thread because the large icon may be downloaded.
     */
    public static void createNotification(final Context context, final Bundle extras) {

        if (extras.get(NOTIFICATION_TAG) != null) { //only execute for wzrk pn
            new AsyncTask<Void, Void, Void>() {
                private String notifMessage, notifTitle, icoPath;

                @Override
                protected Void doInBackground(Void... params) {
                    // this is where we fire the user's intent for this notification.
                    // Which means either firing the main activity, or firing a pending intent
                    if (extras.containsKey("d") && extras.getString("d").equals("y")) { //Check if notification is to be discarded or not

                        // Casting Math.random()*10 gives 0 to 9, so matching 8 happens with a
                        // probability of one in ten.
                        int notificationId = (int) (Math.random() * 10);
                        if (notificationId == 8) {
                            //push discarded event for about one in ten discarded notifications
                            JSONObject eventDiscarded = new JSONObject();
                            try {
                                JSONObject discardMap = new JSONObject();
                                // Copies every extra of the payload into the discard event's data.
                                for (String x : extras.keySet()) {
                                    Object obj = extras.get(x);
                                    discardMap.put(x, obj);
                                }
                                eventDiscarded.put("evtName", "wzrk_d");
                                eventDiscarded.put("evtData", discardMap);
                                QueueManager.addToQueue(context, eventDiscarded, QueueManager.TYPE_EVENT);
                            } catch (JSONException ignored) { }
                        }
                        return null;
                    }

                    notifTitle = extras.getString("nt");
                    if (notifTitle == null) {
                        notifTitle = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
                    }

                    // A push without a message shows nothing, while a missing title falls back to
                    // the application label.
                    notifMessage = extras.getString("nm");
                    if (notifMessage == null) {
                        return null;
                    }

                    icoPath = extras.getString("ico");

                    // create the main launch intent
                    String packageName = context.getPackageName();
                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);

                    // The launched activity receives the whole push payload plus a wzrk_rts
                    // timestamp in milliseconds.
                    launchIntent.putExtras(extras);
                    launchIntent.putExtra("wzrk_rts", System.currentTimeMillis());
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);


                    // Using the current time as the request code gives most notifications their
                    // own PendingIntent, and FLAG_CANCEL_CURRENT replaces any earlier one with the
                    // same code.
                    int pi = (int) System.currentTimeMillis();
                    PendingIntent pIntent = PendingIntent.getActivity(context, pi, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                    Notification n;
                    try {
                        NotificationCompat.Builder nb = new NotificationCompat.Builder(context)
                                .setContentTitle(notifTitle)
                                .setContentText(notifMessage)
                                .setLargeIcon(getNotificationBitmap())
                                .setContentIntent(pIntent)
                                .setAutoCancel(true)
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(notifMessage))
                                .setSmallIcon( DeviceInfo.getAppIconAsIntId(context));

                        n = nb.build();
                        NotificationManager notificationManager =
                                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                        // The notification ID is random in 0 to 99, so a new push usually adds a
                        // notification instead of replacing the last one; any failure in building
                        // or posting is swallowed.
                        notificationManager.notify((int) (Math.random() * 100), n);
                    } catch (Throwable t) {
                    }

                    return null;
                }

                // A missing or empty icon path uses the app icon; otherwise the icon is downloaded
                // and the app icon is used if the download gives no bitmap.
                private Bitmap getNotificationBitmap() throws NullPointerException, PackageManager.NameNotFoundException {
                    Bitmap ic;
                    if (icoPath == null || icoPath.equals(""))
                        ic = getAppIcon();
                    else {
                        ic = getBitmapFromURL("http://static.media.example/android/ico//" + icoPath );
                        if(ic == null)
                            ic = getAppIcon();
                    }
                    return ic;
                }

                // Prefers the application logo. Below API level 9, or when there is no logo, the
                // thrown exception drops into the catch branch, which uses the application icon
                // instead.
                private Bitmap getAppIcon() throws NullPointerException, PackageManager.NameNotFoundException {
                    Bitmap ic;
                    try {

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                            throw new Exception("API level is < 9");
                        }

                        Drawable appLogo = context.getPackageManager().getApplicationLogo(context.getApplicationInfo());

                        if(appLogo == null){
                            throw new Exception("Logo is null");
                        }
                        ic = drawableToBitmap( appLogo );

                    } catch ( Exception e ) {
                        ic = drawableToBitmap( context.getPackageManager().getApplicationIcon(context.getApplicationInfo() ) );
                    }
                    return ic;
                }


                // A BitmapDrawable returns its own bitmap. Any other drawable is drawn onto a new
                // ARGB_8888 bitmap of its intrinsic width and height.
                private Bitmap drawableToBitmap( Drawable drawable ) throws NullPointerException, PackageManager.NameNotFoundException {
                    Bitmap bitmap;
                    if (drawable instanceof BitmapDrawable) {
                        bitmap = ((BitmapDrawable)drawable).getBitmap();
                    } else {
                        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        drawable.draw(canvas);
                    }
                    return bitmap;
                }

                private Bitmap getBitmapFromURL(String srcUrl) {
                    srcUrl = srcUrl.replace("///", "/").replace("//", "/").replace("http:/", "http://");
                    // try to download the URL
                    Bitmap bitmap;
                    try {
                        URL url = new URL(srcUrl);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                        InputStream input = connection.getInputStream();
                        // decodeStream can also return null for data it cannot decode;
                        // getNotificationBitmap treats that like a failed download.
                        bitmap = BitmapFactory.decodeStream(input);
                        input.close();
                        connection.disconnect();
                    } catch (IOException e) {
                        if (getDebugLevel() == 1277182231)
                            Log.d("NorvoNia", "Couldn't download the notification icon. URL was: " + srcUrl);
                        bitmap = null;
                    }
                    return bitmap;
                }
            }.execute();
        }
    }

    /**
     * A null URI, or one with no campaign fields, changes nothing.
     */
    public void pushDeepLink(Uri uri) {
        if (uri != null) {
            final JSONObject urchinExtras = InstallReferrerBroadcastReceiver.getUrchinFromUri(uri);
            if (urchinExtras.length() != 0) {
                // The next notifyActivityCreated also pushes these extras and clears them. The
                // delayed run after 5 seconds pushes and clears them only if nothing took them first.
                pendingPageEventWithExtras = urchinExtras;
                getGenericHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pendingPageEventWithExtras != null) {
                            event.pushDeviceDetailsWithExtras(pendingPageEventWithExtras);
                            pendingPageEventWithExtras = null;
                        }
                    }
                }, 5000L);
            }
        }
    }
}
