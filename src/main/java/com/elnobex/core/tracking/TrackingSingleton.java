/*
 * Builds analytics events for screens viewed and user actions as string maps with Italian keys
 * plus a label. Each public track method fills an event-specific map and a label, usually a slash
 * path prefixed by the configured tracking app name, then hands both to track with a STATE or
 * ACTION kind. track merges that map over a common layer of device orientation, Android ID, site
 * name, app name and login-derived profile values read from preferences. It then lowercases the
 * label, keys and values into a new map. One shared instance is reached through get, which also
 * refreshes the context used for device lookups. Separately, it appends webview tracking
 * parameters to URLs and formats dates with Italian month names.
 */
package com.elnobex.core.tracking;

import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;

import com.elnobex.core.ElnobexApplication;
import com.elnobex.core.R;
import com.elnobex.core.db.NewsTable;
import com.elnobex.core.pojo.NewsDetailPojo;
import com.elnobex.core.prefs.PreferencesDatastore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class TrackingSingleton {

    /**
     * Key for the kind of content; most event builders set it, while trackBookmark, trackLogin and
     * trackRegistration leave it out.
     */
    public static final String CONTENT_TYPE = "contenuto_tipo";

    /**
     * Key for the section name; every event builder in this class puts it into its map.
     */
    public static final String SECTION = "sezione";

    // Label base contenuti
    public static final String LABEL_MORE_VIDEO = "mostra_altri_video";
    /**
     * Each of these two labels is used by trackOnClickMore both as the ACTION label and as a data
     * key set to "1".
     */
    public static final String LABEL_MORE_NEWS = "mostra_altre_notizie";

    private static final String TAG = "TrackingSingleton";

    private Context mContext;

    protected PreferencesDatastore mPrefs;

    /**
     * Single process-wide instance, created lazily by get and null until the first call.
     */
    private static TrackingSingleton mInstance;

    private String mSiteName;
    private String mTrackingAppName;
    /**
     * Indexed directly by Calendar.MONTH, which runs from 0 for January to 11, so the twelve
     * entries must stay in calendar order.
     */
    private static final String[] months = new String[]{"gennaio","febbraio","marzo","aprile","maggio","giugno","luglio","agosto","settembre","ottobre","novembre","dicembre"};
    private static final String SEPARATOR = "|";
    private String mAppName;
    /**
     * Set false in the constructor; only the log-string branch in track reads it.
     */
    private boolean mEnableTrackLog;

    private TrackingSingleton(Context ctx) {
        mContext = ctx.getApplicationContext();
        mEnableTrackLog = false;
        // mContext keeps the application context, so no activity passed in is held.
        mPrefs = ElnobexApplication.get(mContext.getApplicationContext()).mPreferences;
        // Read from the context passed in, not from mContext; this value becomes contenuto_partner
        // in the common layer unless an event's own map sets that key.
        mAppName = ctx.getString(R.string.app_name);
        // The tracking app name prefixes most STATE labels and fills tipo_login, while the site
        // name becomes sito_nome in every event.
        mTrackingAppName = ctx.getString(com.mobilesrepublic.qnet.R.string.cfg_tracking_app_name);
        mSiteName = ctx.getString(com.mobilesrepublic.qnet.R.string.cfg_tracking_site_name);
    }

    /**
     * Only the first call creates the instance, so preferences, app name and tracking names come
     * from the first context. Each later call only swaps in its application context, which device
     * ID and orientation lookups then read.
     */
    public static TrackingSingleton get(Context ctx) {
        if (mInstance == null) {
            mInstance = new TrackingSingleton(ctx);
        } else {
            mInstance.mContext = ctx.getApplicationContext();
        }
        return mInstance;
    }

    /**
     * Construct tracking URL: append tracking parameters
     *
     * @return url with tracking params
     */
    public String getTrackingUrlForTracker(Context ctx, String aUrl) {
        // Reads the parameter string through the ctx argument rather than the stored context and
        // appends it as is.
        String trackingParams = ctx.getString(com.mobilesrepublic.qnet.R.string.cfg_tracking_params_for_webview);
        String tracking_url;
        String url = aUrl;

        new StringBuilder("getTrackingUrlForTracker trackingParams[").append(trackingParams).append("]");
        // append params to url
        if (aUrl.contains("?")) {
            // A "?" anywhere in the URL means a query already exists, so the params join with "&":
            // "a?x=1" becomes "a?x=1&" plus the params, while "a/b" becomes "a/b?" plus them.
            tracking_url = "&" + trackingParams;
        } else {
            tracking_url = "?" + trackingParams;
        }
        new StringBuilder("getTrackingUrlForTracker tracking URl[").append(aUrl).append(tracking_url).append("]");

        url += tracking_url;
        return url;
    }

    /**
     * Common Data Layer (Device) information and Login status
     */
    private HashMap<String, Object> getCommonDataLayer() {
        // Returns a new map on each call, so track can merge event data into it without affecting
        // other events.
        HashMap<String, Object> data = new HashMap<String, Object>();
        // ****************** TRACKING DISPOSITIVO *******************
        //Inserire in tutte le rilevazioni
        data.put("dispositivo_tipo", getDeviceType());
        // Orientation and Android ID are read through mContext, the application context most
        // recently given to get.
        data.put("dispositivo_orientamento", getOrientation());
        data.put("android_id", getAndroidId());

        // ****************** TRACKING UTENTE *******************
        //Inserire in tutte le rilevazioni
        data.put("sito_nome", mSiteName);
        data.put("contenuto_partner", mAppName);

        // When isAuthenticated, read passing false, is false, only login_status is added beyond
        // the device and site values, so no profile keys appear for logged-out users.
        if (!mPrefs.isAuthenticated().get(false)) {
            // LOGGED OUT
            data.put("login_status", "logged out");
        } else {
            // LOGGED IN
            data.put("login_status", "logged in");
            // Each profile value is added only when the preference returns non-null, so the key is
            // absent rather than mapped to the empty string track would make of a null.
            String gender = mPrefs.userGender().get(null);
            if (gender != null) {
                data.put("utente_genere", gender);
            }
            String provinceResidence = mPrefs.userProv().get(null);
            if (provinceResidence != null) {
                data.put("utente_provincia", provinceResidence);
            }
            String stateResidence = mPrefs.userState().get(null);
            if (stateResidence != null) {
                data.put("utente_stato", stateResidence);
            }
            String userId = mPrefs.userId().get(null);
            if (userId != null) {
                data.put("utente_id", userId);
            }

            // interests list
            final String favorites = getFavorites();
            // getFavorites returns an empty string when no favorite is set, and that case leaves
            // lista_interessi out.
            if (!"".equals(favorites)) {
                data.put("lista_interessi", favorites);
            }

            final String age = mPrefs.userAge().get(null);
            if (age != null) {
                data.put("utente_eta", age);
            }

        }
        return data;
    }

    /**
     * A null post skips tracking; section is lowercased here, so it must be non-null. Example:
     * tracking app name "x", section "Sport" and post_name "p" give the label "x/sport/p".
     */
    public void trackDetail(String section, NewsDetailPojo aPost, String appName) {
        if (aPost != null) {
            String section_name = section.toLowerCase();
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put(SECTION, section_name);
            data.put(CONTENT_TYPE, "articolo");
            data.put("contenuto_nome", aPost.post_name);
            data.put("contenuto_data", getFormattedDate(aPost.news_modified_date));
            data.put("contenuto_firma", aPost.news_author);
            // This contenuto_partner replaces the app-name value from the common layer, because
            // track puts the event data over it with putAll.
            data.put("contenuto_partner", appName);

            final String label = mTrackingAppName + "/" + section_name + "/" + aPost.post_name;
            track(label, data, TYPE.STATE);
        }
    }

    /**
     * Like trackDetail but with content type foto and the gallery's image count as the last label
     * segment, so images_gallery must be non-null; this runs outside track's try block, so a
     * failure here reaches the caller.
     */
    public void trackDetailGallery(String section, NewsDetailPojo aPost, String appName) {
        if (aPost != null) {
            String section_name = section.toLowerCase();
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put(SECTION, section_name);
            data.put(CONTENT_TYPE, "foto");
            data.put("contenuto_nome", aPost.post_name);
            data.put("contenuto_data", getFormattedDate(aPost.news_modified_date));
            data.put("contenuto_firma", aPost.news_author);
            data.put("contenuto_partner", appName);

            final String label = mTrackingAppName + "/" + section_name + "/" + aPost.post_name+ "/" + aPost.images_gallery.length;
            track(label, data, TYPE.STATE);
        }
    }

    /**
     * tracking for visualizzazione dettaglio video
     */
    public void trackDetailVideo( NewsDetailPojo aPost, String appName) {
        if (aPost != null) {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put(SECTION, "video");
            data.put(CONTENT_TYPE, "video");
            data.put("contenuto_nome", aPost.post_name);
            data.put("contenuto_data", getFormattedDate(aPost.news_modified_date));
            data.put("contenuto_firma", aPost.news_author);
            data.put("contenuto_partner", appName);

            final String label = mTrackingAppName + "/video/" + aPost.post_name;
            track(label, data, TYPE.STATE);
        }

    }

    /**
     * User wrote a comment for an article
     */
    public void trackAddComment(String section, NewsTable aPost, String appName) {
        if (aPost != null) {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put(SECTION, section);
            data.put(CONTENT_TYPE, "commenti");
            data.put("contenuto_nome", aPost.titolo);
            data.put("contenuto_data", getFormattedDate(aPost.data));
            data.put("contenuto_firma", aPost.autore);
            data.put("contenuto_partner", appName);

            final String actionName = "azione_commento";
            data.put(actionName, "1");
            track(actionName, data, TYPE.ACTION);
        }
    }

    /**
     * User can add a favorite article into the reed later
     */
    public void trackBookmark(String section, NewsTable aPost, String appName) {
        if (aPost != null) {
            String section_name = section.toLowerCase();
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put(SECTION, section_name);
            data.put("contenuto_nome", aPost.titolo);
            data.put("contenuto_data", getFormattedDate(aPost.data));
            data.put("contenuto_firma", aPost.autore);
            data.put("contenuto_partner", appName);

            final String actionName = "azione_bookmark";
            data.put(actionName, "1");
            track(actionName, data, TYPE.ACTION);
        }
    }

    /**
     * User navigate from a section to read a post end he can write a comment into.
     */
    public void trackReadAndComment(String section, NewsTable aPost, String appName) {
        if (aPost != null) {
            // format: /sezione/nome_contenuto/commenti
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put(SECTION, section);
            data.put(CONTENT_TYPE, "commenti");
            data.put("contenuto_nome", aPost.titolo);
            data.put("contenuto_data", getFormattedDate(aPost.data));
            data.put("contenuto_firma", aPost.autore);
            data.put("contenuto_partner", appName);

            final String label = mTrackingAppName + "/" + section + "/" + aPost.titolo + "/commenti";
            track(label, data, TYPE.STATE);
        }
    }

    /**
     * User can swipe a photogallery
     */
    public void trackSwypeGallery(String section, NewsDetailPojo aPost, String appName, int position) {
        if (aPost != null) {
            String post_name = aPost.post_name;
            String section_name = section.toLowerCase();
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put(SECTION, section_name);
            data.put(CONTENT_TYPE, "foto");
            data.put("contenuto_nome", aPost.post_name);
            data.put("contenuto_data", getFormattedDate(aPost.news_modified_date));
            data.put("contenuto_firma", aPost.news_author);
            data.put("contenuto_partner", appName);

            final String label = mTrackingAppName + "/" + section_name + "/" + post_name + "/" + position;
            track(label, data, TYPE.STATE);
        }

    }

    /**
     * The label is the tracking app name plus the lowercased section, with content type feed;
     * section must be non-null.
     */
    public void trackFeed(String section) {
        String section_name = section.toLowerCase();
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put(SECTION, section_name);
        data.put(CONTENT_TYPE, "feed");

        final String label = mTrackingAppName + "/" + section_name;
        track(label, data, TYPE.STATE);
    }

    /**
     * Same label shape as trackFeed, with the section fixed to video and content type video.
     */
    public void trackHomeVideo(){
        final String sec = "video";
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put(SECTION, sec);
        data.put(CONTENT_TYPE, "video");

        final String label = mTrackingAppName + "/" + sec;
        track(label, data, TYPE.STATE);

    }

    public void trackOnClickMoreInfo(String section) {
        trackOnClickMore(section,LABEL_MORE_NEWS);
    }

    public void trackOnClickMoreVideo(String section) {
        trackOnClickMore(section,LABEL_MORE_VIDEO);
    }

    /**
     * The label constant doubles as the data key holding "1": LABEL_MORE_NEWS yields the key
     * mostra_altre_notizie and an ACTION labelled the same.
     */
    private void trackOnClickMore(String section,String label) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put(SECTION, section.toLowerCase());
        data.put(CONTENT_TYPE, "feed");
        data.put(label, "1");
        track(label, data, TYPE.ACTION);
    }

    /**
     * User start the login procedure, go into the login page
     */
    public void trackLoginPage() {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put(SECTION, "login");
        data.put(CONTENT_TYPE, "gestione profilo");

        final String label = mTrackingAppName + "/login";
        track(label, data, TYPE.STATE);
    }

    /**
     * User clicks login button
     */
    public void trackLogin() {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put(SECTION, "login");

        final String actionName = "login";
        data.put("azione_" + actionName, "1");
        data.put("tipo_login", mTrackingAppName);
        track(actionName, data, TYPE.ACTION);
    }

    /**
     * User start the registration procedure, step 1
     */
    public void trackRegistrationStep1() {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put(SECTION, "login");
        data.put(CONTENT_TYPE, "gestione profilo");

        final String label = mTrackingAppName + "/registrazione/step 1";
        track(label, data, TYPE.STATE);
    }

    /**
     * User start the registration procedure, step 2
     */
    public void trackRegistrationStep2() {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put(SECTION, "login");
        data.put(CONTENT_TYPE, "gestione profilo");

        final String label = mTrackingAppName + "/registrazione/step 2";
        track(label, data, TYPE.STATE);
    }

    /**
     * User finished the registration procedure
     */
    public void trackRegistration() {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put(SECTION, "login");

        final String actionName = "registrazione";
        data.put("azione_" + actionName, "1");
        data.put("tipo_login", mTrackingAppName);
        track(actionName, data, TYPE.ACTION);
    }

    /**
     * The raw search text goes into both the label and ricerca_keyword; a null ser puts "null"
     * into the label but becomes an empty string value in track.
     */
    public void trackSearch(String ser) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put(SECTION, "ricerca");
        data.put(CONTENT_TYPE, "risultati ricerca");
        data.put("ricerca_keyword", ser);

        final String label = mTrackingAppName + "/risultati ricerca/" + ser;
        track(label, data, TYPE.STATE);
    }

    /**
     * User changes a custom setting
     */
    public void trackCustomAction(String flag, int flagValue, String value) {
        final String action_name = "modifica custom settings";
        Map<String, Object> data = getSettingsCommonValues();

        final String actionMx = "azione_modifica_" + flag;
        data.put(actionMx, String.valueOf(flagValue));

        final String modifyMx = "modifica_" + flag;
        data.put(modifyMx, value);

        track(action_name, data, TYPE.ACTION);
    }

    public void trackSettings() {
        trackSettings(null);
    }

    /**
     * A null subsection, as passed by the no-argument overload, gives "<app>/impostazioni", while
     * subsection "abc" gives "<app>/impostazioni/abc".
     */
    public void trackSettings(String subsection) {
        Map<String, Object> data = getSettingsCommonValues();
        StringBuilder label = new StringBuilder();
        label.append(mTrackingAppName ).append("/impostazioni");
        if (subsection != null) {
            label.append("/").append(subsection);
        }

        track(label.toString(), data, TYPE.STATE);
    }

    /**
     * Builds a fresh map on each call, so callers may add their own keys to it.
     */
    private Map<String, Object> getSettingsCommonValues() {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put(SECTION, "impostazioni");
        data.put(CONTENT_TYPE, "gestione profilo");
        return data;
    }

    /**
     * Any Exception inside the try is caught and dropped, so callers never see failures from here.
     * A value that is not a String fails the cast and drops the whole event.
     */
    public void track(String label, Map<String, Object> data, TYPE type) {

        try {

            // merge the custom data with the standard data

            final HashMap<String, Object> common_data_Layer = getCommonDataLayer();
            // putAll runs after the common layer is built, so event keys win over common keys with
            // the same name, such as contenuto_partner.
            common_data_Layer.putAll(data);


            HashMap<String, String> liquit_data_Layer = new HashMap<String, String>();

            // A null label stays null; a non-null one is lowercased in full, including the app
            // name and content names.
            label = label != null ? label.toLowerCase() : label;

            for (Map.Entry<String, Object> e : common_data_Layer.entrySet()) {
                String key = e.getKey();
                String val = (String) e.getValue();
                // Null keys and values become empty strings. Because keys are lowercased, two keys
                // that differ only in case collapse into one, and which value survives follows
                // HashMap iteration order.
                key = key != null ? key : "";
                val = val != null ? val : "";
                liquit_data_Layer.put(key.toLowerCase(), val.toLowerCase());
            }

            StringBuffer sb = new StringBuffer();
            // The per-entry log lines are only assembled when mEnableTrackLog is set, and they
            // follow a header with the TYPE and the label.
            if (mEnableTrackLog) {
                for (Map.Entry<String,String> e:liquit_data_Layer.entrySet()) {
                    sb.append("\n[" + e.getKey() + "][" + e.getValue() + "]");
                }

                new StringBuilder("TYPE[").append(getTypeName(type)).append("]+[").append(label).append("]")
                        .append(sb.toString());
            }
            switch (type) {
                case ACTION:
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Settings.Secure.getString can return null, and track then stores an empty string for
     * android_id.
     */
    private String getAndroidId() {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private String getOrientation() {
        // Any orientation other than landscape, including an undefined one, is reported as
        // portrait.
        return Configuration.ORIENTATION_LANDSCAPE == mContext.getResources().getConfiguration().orientation ? "landscape" : "portrait";
    }

    /**
     * Reports smartphone whatever the device.
     */
    private String getDeviceType() {
        return "smartphone";
    }

    /**
     * Collects up to four names in fixed order, both favorite members and then both clubs,
     * skipping nulls: member1 "A" and club2 "B" give "A|B", and no favorites give an empty string.
     */
    private String getFavorites() {
        final String favorite_member_name1 = mPrefs.favoriteMemberName1().get(null);
        final String favorite_member_name2 = mPrefs.favoriteMemberName2().get(null);
        final String favorite_club_name1 = mPrefs.favoriteClubName1().get(null);
        final String favorite_club_name2 = mPrefs.favoriteClubName2().get(null);
        List<String> fav = new ArrayList<String>();
        if (favorite_member_name1 != null) {
            fav.add(favorite_member_name1);
        }
        if (favorite_member_name2 != null) {
            fav.add(favorite_member_name2);
        }

        if (favorite_club_name1 != null) {
            fav.add(favorite_club_name1);
        }
        if (favorite_club_name2 != null) {
            fav.add(favorite_club_name2);
        }
        return StringUtils.join(fav, SEPARATOR);
    }

    /**
     * Builds day, Italian month name and year separated by spaces, using the default time zone.
     * The day is not zero-padded, so day 5 in month index 2 reads "5 marzo" followed by the year.
     */
    public static String getFormattedDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        String month = months[calendar.get(java.util.Calendar.MONTH)];
        int year = calendar.get(Calendar.YEAR);
        return calendar.get(Calendar.DAY_OF_MONTH) + " " + month + " " + year;
    }

    /**
     * Expects "yyyy-MM-dd HH:mm:ss" text and returns the same day-month-year shape as the Date
     * overload; text that fails to parse is returned unchanged.
     */
    public static String getFormattedDate(String strData) {
        String strNewData = strData;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ITALIAN);
            Date date = format.parse(strData);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            String month = months[calendar.get(java.util.Calendar.MONTH)];
            int year = calendar.get(Calendar.YEAR);
            strNewData = calendar.get(Calendar.DAY_OF_MONTH) + " " + month + " " + year;
        } catch (ParseException e) {
            strNewData = strData;
        }
        return strNewData;
    }

    /**
     * Used only for the log header in track.
     */
    String getTypeName(TYPE t) {
        return (TYPE.ACTION == t) ? "ACTION" : "STATE";
    }

    /**
     * In this class, STATE events carry a path-style label for a screen, and ACTION events carry
     * an action name as their label.
     */
    private enum TYPE {
        ACTION, STATE
    }
}
