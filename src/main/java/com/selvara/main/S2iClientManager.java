/*
 * Keeps the module's process-wide state in static fields and in one singleton. The database helper
 * is opened on first use and closed by exit. restartLocation checks permissions and providers and
 * registers one listener on the main looper; each fix goes to onLocation, which stores the
 * coordinates at once and adds place names later from a background geocoder thread. Open
 * activities are tracked through weak references so exitModule can finish them. exit also cancels
 * the running requests and closes the database. Location state and errors reach the screens as
 * EventBus messages.
 */
package com.selvara.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.selvara.eventbus.message.LocateErrorMessage;
import com.selvara.location.model.LocateStateChangeMessage;
import com.selvara.net.BaseRequest;
import com.selvara.okhttp.nanogrid.model.ClientinitResponseModel;
import com.selvara.util.GlobInfo;
import com.selvara.util.RLog;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import db.DatabaseHelper;

/**
 * Run-time state of the module: the application, the last client init answer, the running
 * network requests, the database, the location service and the open activities.
 */
public class S2iClientManager {

    private static final String TAG = "S2iClientManager";

    /** Location error: no location permission. */
    public static final int LOCATE_ERROR_NO_PERMISSION = 1;
    /** Location error: no location provider is enabled. */
    public static final int LOCATE_ERROR_PROVIDER_DISABLED = 2;

    /** The application; set by SelvaRaModule.init. */
    public static Application ThisApplication;
    /** Answer of the last successful client init; null before. */
    public static volatile ClientinitResponseModel mClientInit;
    /** Requests in flight, cancelled together by the screens (see AbsBaseActivity.removeRequest). */
    public static final ConcurrentLinkedDeque<BaseRequest> runningRequestQueue = new ConcurrentLinkedDeque<>();
    /** Whether the module runs embedded in a host app (default of config "S2iSDK"). */
    public static boolean SDK = false;

    /**
     * Eager singleton, created when the class loads.
     */
    private static final S2iClientManager INSTANCE = new S2iClientManager();
    /**
     * Weak references let a destroyed activity be garbage-collected; every access synchronizes on
     * this list.
     */
    private static final List<WeakReference<Activity>> ACTIVITIES = new ArrayList<>();

    /**
     * Created by getDatabaseHelper and set back to null by closeDatabase, so the next call opens a
     * new helper.
     */
    private DatabaseHelper databaseHelper;
    /**
     * A single thread runs the geocoder lookups one at a time, in the order of the fixes and never
     * on the main thread.
     */
    private final ExecutorService geocodeExecutor = Executors.newSingleThreadExecutor();
    /**
     * Non-null exactly while updates are registered; restartLocation and stopLocation use it as
     * the running flag.
     */
    private LocationListener locationListener;
    /**
     * Interval of the running updates; restartLocation compares against it to skip a restart at
     * the same interval.
     */
    private int locationIntervalSec;
    /**
     * Volatile because the geocoder thread replaces it while other threads read it; each update
     * swaps in a new immutable object.
     */
    private volatile S2iLocation s2iLocation;

    private S2iClientManager() {
    }

    public static S2iClientManager getInstance() {
        return INSTANCE;
    }

    // =========================================================================================
    // Database
    // =========================================================================================

    public synchronized DatabaseHelper getDatabaseHelper() {
        // Synchronized, so two threads cannot create two helpers.
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper(ThisApplication);
        }
        return databaseHelper;
    }

    private synchronized void closeDatabase() {
        if (databaseHelper != null) {
            databaseHelper.close();
            databaseHelper = null;
        }
    }

    // =========================================================================================
    // Service URL
    // =========================================================================================

    /**
     * Switches the service URL at run time; the next request goes there. An empty URL returns
     * to the app's built-in one.
     */
    public void setWebServiceUrl(String url) {
        // Surrounding spaces are trimmed before the URL is stored.
        GlobInfo.setConfigValue("WEB_URL", TextUtils.isEmpty(url) ? null : url.trim());
    }

    /** The service URL in use: the app's setting "WEB_URL", else the built-in one. */
    public static String getWebServiceUrl() {
        // An unset or empty setting falls back to GlobInfo's built-in URL.
        String url = GlobInfo.getConfigValue("WEB_URL", "");
        return TextUtils.isEmpty(url) ? GlobInfo.getWebServiceUrl(ThisApplication) : url;
    }

    // =========================================================================================
    // Location
    // =========================================================================================

    /** Last location with its place names, from the location service and the geocoder. */
    public static class S2iLocation {
        private final double latitude;
        private final double longitude;
        private final String province;
        private final String city;

        S2iLocation(double latitude, double longitude, String province, String city) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.province = province;
            this.city = city;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }
    }

    /** Last location; null before the first fix. */
    public S2iLocation getS2iLocation() {
        return s2iLocation;
    }

    /**
     * (Re)starts location updates every intervalSec seconds from the enabled providers. The fixes
     * feed GlobInfo.getLatitude/getLongitude and getS2iLocation. Posts LocateStateChangeMessage
     * (sticky) on start/stop and LocateErrorMessage when permission or providers are missing.
     *
     * @param force restart even if updates already run at this interval
     */
    @SuppressLint("MissingPermission")
    public synchronized void restartLocation(int intervalSec, boolean force) {
        // Does nothing before SelvaRaModule.init has set the application.
        Context context = ThisApplication;
        if (context == null) {
            return;
        }
        // An interval of zero or less becomes 60 seconds, so restartLocation(0, false) runs at 60.
        int interval = intervalSec > 0 ? intervalSec : 60;
        // Without force, a call at the same interval while updates run changes nothing. For
        // example, with a 60 s listener running, restartLocation(60, false) returns here, while
        // restartLocation(30, false) restarts.
        if (!force && locationListener != null && interval == locationIntervalSec) {
            return;
        }
        // The previous listener is removed first, so at most one is registered; every failure
        // return below leaves location stopped.
        stopLocation();
        boolean fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        boolean coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        if (!fine && !coarse) {
            RLog.w(TAG, "no location permission");
            EventBus.getDefault().post(new LocateErrorMessage(LOCATE_ERROR_NO_PERMISSION));
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            EventBus.getDefault().post(new LocateErrorMessage(LOCATE_ERROR_PROVIDER_DISABLED));
            return;
        }
        List<String> providers = new ArrayList<>();
        // GPS is used only with fine permission; the network provider is used with either
        // permission.
        if (fine && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        if (providers.isEmpty()) {
            RLog.w(TAG, "no location provider enabled");
            EventBus.getDefault().post(new LocateErrorMessage(LOCATE_ERROR_PROVIDER_DISABLED));
            return;
        }
        // Stored before registering, so a later call can compare intervals.
        locationIntervalSec = interval;
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                onLocation(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
                // A provider that is turned off is reported as an error, but the listener stays
                // registered on the other providers.
                EventBus.getDefault().post(new LocateErrorMessage(LOCATE_ERROR_PROVIDER_DISABLED));
            }
        };
        // Registers the same listener on each chosen provider with a minimum distance of 0, so
        // fixes arrive by time only. Meanwhile it keeps the cached fix with the latest getTime
        // across providers.
        Location best = null;
        for (String provider : providers) {
            manager.requestLocationUpdates(provider, interval * 1000L, 0f, locationListener, Looper.getMainLooper());
            Location last = manager.getLastKnownLocation(provider);
            if (last != null && (best == null || last.getTime() > best.getTime())) {
                best = last;
            }
        }
        // STARTED is posted before any fix, and SEARCHING follows when no cached fix exists. Both
        // are sticky messages of the same class, so a new subscriber receives only the later one.
        EventBus.getDefault().postSticky(new LocateStateChangeMessage(
                LocateStateChangeMessage.S2I_LOCATION_STATE.S2I_LOCATION_STATE_STARTED));
        // A cached fix is applied at once, so a position is known before the first update arrives.
        if (best != null) {
            onLocation(best);
        } else {
            EventBus.getDefault().postSticky(new LocateStateChangeMessage(
                    LocateStateChangeMessage.S2I_LOCATION_STATE.S2I_LOCATION_STATE_SEARCHING));
        }
    }

    /**
     * Takes the newest location the system already knows as the current fix, when permission
     * allows; for the time before location updates deliver one.
     */
    @SuppressLint("MissingPermission")
    public void useLastKnownLocation() {
        Context context = ThisApplication;
        if (context == null || (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        Location best = null;
        // Asks only the enabled providers; unlike restartLocation it registers nothing and posts
        // no message, and with no cached fix it changes nothing.
        for (String provider : manager.getProviders(true)) {
            Location last = manager.getLastKnownLocation(provider);
            if (last != null && (best == null || last.getTime() > best.getTime())) {
                best = last;
            }
        }
        if (best != null) {
            onLocation(best);
        }
    }

    private synchronized void stopLocation() {
        // With no listener registered or init not yet run, nothing is removed and STOPPED is not
        // posted.
        if (locationListener == null || ThisApplication == null) {
            return;
        }
        LocationManager manager = (LocationManager) ThisApplication.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            manager.removeUpdates(locationListener);
        }
        locationListener = null;
        // Sticky, so this replaces the earlier STARTED or SEARCHING state for new subscribers.
        EventBus.getDefault().postSticky(new LocateStateChangeMessage(
                LocateStateChangeMessage.S2I_LOCATION_STATE.S2I_LOCATION_STATE_STOPPED));
    }

    /**
     * Called on the main looper for updates, or on the caller's thread from restartLocation and
     * useLastKnownLocation.
     */
    private void onLocation(Location location) {
        final double lat = location.getLatitude();
        final double lon = location.getLongitude();
        GlobInfo.setLocation(lat, lon);
        // The new coordinates keep the previous place names until the geocoder answers, so
        // province and city are not lost between fixes once they are known.
        S2iLocation previous = s2iLocation;
        s2iLocation = new S2iLocation(lat, lon, previous == null ? null : previous.getProvince(),
                previous == null ? null : previous.getCity());
        if (!Geocoder.isPresent() || ThisApplication == null) {
            return;
        }
        // The geocoder may block, so it runs on geocodeExecutor. lat and lon are captured, so a
        // late answer is stored with the coordinates it was asked for, even if a newer fix has
        // arrived meanwhile.
        geocodeExecutor.execute(() -> {
            try {
                List<Address> addresses = new Geocoder(ThisApplication, Locale.getDefault())
                        .getFromLocation(lat, lon, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    // The city is the locality, or the sub-admin area when the locality is null;
                    // the province is the admin area.
                    String city = address.getLocality() != null ? address.getLocality() : address.getSubAdminArea();
                    s2iLocation = new S2iLocation(lat, lon, address.getAdminArea(), city);
                }
            } catch (IOException | IllegalArgumentException e) {
                // On an I/O or argument error, the location without place names stays in place.
                RLog.w(TAG, "geocoder: " + e.getMessage());
            }
        });
    }

    // =========================================================================================
    // Activities
    // =========================================================================================

    public static void addActivity(Activity activity) {
        // Removes cleared references, finishing activities and any earlier entry for this same
        // activity before adding it, so each live activity is listed once.
        synchronized (ACTIVITIES) {
            Iterator<WeakReference<Activity>> it = ACTIVITIES.iterator();
            while (it.hasNext()) {
                Activity a = it.next().get();
                if (a == null || a == activity || a.isFinishing()) {
                    it.remove();
                }
            }
            ACTIVITIES.add(new WeakReference<>(activity));
        }
    }

    /**
     * Finishes every tracked activity that is still open, then empties the list under the same
     * lock.
     */
    private static void finishActivities() {
        synchronized (ACTIVITIES) {
            for (WeakReference<Activity> ref : ACTIVITIES) {
                Activity activity = ref.get();
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }
            ACTIVITIES.clear();
        }
    }

    /**
     * Leaves the module: finishes its open activities and stops location updates; the process
     * (and the host app) keeps running.
     */
    public static void exitModule() {
        finishActivities();
        // Stops location but leaves the database open and the requests running, unlike exit.
        INSTANCE.stopLocation();
    }

    /**
     * Finishes every open activity and releases the module's resources (requests, location,
     * database), before the app ends its process.
     */
    public static void exit() {
        exitModule();
        // Cancels every client a request holds, skipping null ones; the concurrent deque lets this
        // loop run while other threads add or remove requests.
        for (BaseRequest request : runningRequestQueue) {
            if (request.getNanogridHttpClient() != null) {
                request.getNanogridHttpClient().cancelAll();
            }
            if (request.getAndroidHttpClient() != null) {
                request.getAndroidHttpClient().cancelAll();
            }
            if (request.getNanogridApiHtttpClient() != null) {
                request.getNanogridApiHtttpClient().cancelAll();
            }
        }
        runningRequestQueue.clear();
        // A later getDatabaseHelper call opens a new helper.
        INSTANCE.closeDatabase();
    }
}
