/*
 * Talks to the auth server over HTTP: login, signup and password retrieval each build a multipart
 * form, post it with a new OkHttp client on the Bolts background executor, and return the JSON
 * response parsed into a map through the task. Login and signup send the password as a lowercase
 * hex SHA-1 digest. A single instance is created lazily with endpoints read from resources, and
 * getInstance also refreshes the static preferences that onChangeUserPreferences uses to reset
 * per-user data when a different email logs in.
 */
package com.elnobex.core.auth;

import android.content.Context;

import bolts.Task;

import com.elnobex.core.ElnobexApplication;
import com.elnobex.core.prefs.PreferencesDatastore;
import com.elnobex.core.utils.JSONUtils;
import com.crittercism.app.Crittercism;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.mobilesrepublic.qnet.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * <p>
 * Manager to connect to Auth server for login process. The endpoints are configured in the
 * application properties.
 * </p>
 */
public class LoginManager {
    public static final String TAG = "RunaManager";
    private static final String ROUTE_HELLO = "/hello.json";
    private static final String ROUTE_RETRIEVE_PASSWORD = "/rsle/serviceLayer/password.action";
    /**
     * Created once; the context given on that first call is the one kept for reading endpoints.
     */
    private static LoginManager uniqInstance;
    /**
     * Reassigned on every getInstance call and read by the static onChangeUserPreferences.
     */
    private static PreferencesDatastore mPrefs;
    private final Context mContext;
    private final String mLoginEndpoint;
    private final String mRegisterEndpoint;
    private final String mEndpointRetrievePassword;

    /**
     * Retrieves the instance of the uniqInstance.
     *
     * @return
     */
    synchronized public static LoginManager getInstance(Context context) {

        if (uniqInstance == null) {
            uniqInstance = new LoginManager(context);
            // Configures the shared JSON mapper to skip empty values, done once together with
            // creating the instance.
            JSONUtils.checkMapper()
                    .setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
        }
        ElnobexApplication mApp = ElnobexApplication.get(context.getApplicationContext());
        mPrefs = mApp.mPreferences;

        return uniqInstance;
    }

    private LoginManager(Context context) {
        mContext = context;
        mLoginEndpoint = mContext.getString(R.string.cfg_auth_endpoint);
        mRegisterEndpoint = mContext.getString(R.string.cfg_auth_endpoint_register);
        mEndpointRetrievePassword = mContext.getString(R.string.cfg_auth_endpoint_retrieve_password);
    }

    public Task<Map<String, Object>> doLogin(final String username, final String password) {

        // Runs off the main thread; an IOException from the call faults the returned task instead
        // of being thrown to the caller.
        return Task.call(new Callable<Map<String, Object>>() {
            @Override
            public Map<String, Object> call() throws IOException {
                Map<String, Object> responseMap = null;
                // Creo hash de password
                String hashPassword = getHash(password);

                RequestBody formBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("username", username)
                        .addFormDataPart("password", hashPassword)
                        .build();

                // In OkHttp the last method call wins, so the request posts formBody and the empty
                // body set first is replaced.
                Request request = new Request.Builder()
                        .url(mLoginEndpoint)
                        .method("POST", RequestBody.create(null, new byte[0]))
                        .method("POST", formBody)
                        .build();

                OkHttpClient httpClient = new OkHttpClient();
                Response response = httpClient.newCall(request).execute();
                if (response != null) {
                    responseMap = JSONUtils.toMap(response.body().string());
                }

                return responseMap;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    public Task<Map<String, Object>> doSignup(final Map<String, Object> form) {
        return Task.call(new Callable<Map<String, Object>>() {
            @Override
            public Map<String, Object> call() throws IOException {
                MultipartBody.Builder builder = new MultipartBody.Builder();
                builder.setType(MultipartBody.FORM);

                // Each entry becomes one form field through String.valueOf, so a null value is
                // sent as the text "null"; only the key "password" is hashed.
                for (Map.Entry<String, Object> mapEntry : form.entrySet()) {
                    String name = mapEntry.getKey();
                    Object value = mapEntry.getValue();
                    // Creo hash de password
                    if ("password".equals(name)) {
                        String hashPassword = getHash(String.valueOf(value));
                        value = hashPassword;
                    }
                    builder.addFormDataPart(name, String.valueOf(value));

                }
                RequestBody formBody = builder.build();

                Request request = new Request.Builder()
                        .url(mRegisterEndpoint)
                        .method("POST", RequestBody.create(null, new byte[0]))
                        .method("POST", formBody)
                        .build();

                OkHttpClient httpClient = new OkHttpClient();
                Map<String, Object> responseMap = null;
                Response response = httpClient.newCall(request).execute();
                if (response != null) {
                    responseMap = JSONUtils.toMap(response.body().string());
                }

                return responseMap;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Asks the auth server to send a password reset to this e-mail; the result is its answer.
     */
    public Task<Map<String, Object>> doRetrievePassword(final String email) {
        return Task.call(new Callable<Map<String, Object>>() {
            @Override
            public Map<String, Object> call() throws IOException {
                RequestBody formBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("email", email)
                        .build();

                // The posted URL is the retrieve-password endpoint with ROUTE_RETRIEVE_PASSWORD
                // appended.
                Request request = new Request.Builder()
                        .url(mEndpointRetrievePassword + ROUTE_RETRIEVE_PASSWORD)
                        .method("POST", formBody)
                        .build();

                Response response = new OkHttpClient().newCall(request).execute();
                return JSONUtils.toMap(response.body().string());
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * SHA-1 of the UTF-8 bytes of pass, returned as 40 lowercase hex characters because the digest
     * is 20 bytes.
     */
    private String getHash(String pass) {

        byte[] data = null;
        try {
            MessageDigest md;
            md = MessageDigest.getInstance("SHA-1");
            md.reset();
            data = md.digest(pass.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // ahora vamos a convertir la array de datos a string
        return convertToHex(data);
    }

    /**
     * Writes each byte as two lowercase hex digits, high nibble first.
     */
    private static String convertToHex(byte[] data) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            // The mask drops the sign bits from int promotion: byte -81 (0xAF) becomes 0xFFFFFFAF,
            // shifts to 0x0FFFFFFA, and & 0x0F keeps 10, which appends 'a'.
            int halfOfByte = (data[i] >>> 4) & 0x0F;
            int twoHalves = 0;

            // The body runs exactly twice, since twoHalves is 0 on the first test and 1 on the
            // second.
            do {
                if ((0 <= halfOfByte) && (halfOfByte <= 9)) {
                    buf.append((char) ('0' + halfOfByte));
                } else {
                    buf.append((char) ('a' + (halfOfByte - 10)));
                }

                // The second pass uses the low nibble: for 0xAF this is 15, so the byte is written
                // as "af".
                halfOfByte = data[i] & 0x0F;

            } while (twoHalves++ < 1);

        }
        return buf.toString();
    }

    /**
     * Called when user change the email of the user
     */
    public static void onChangeUserPreferences(Context context, PreferencesDatastore prefs, String emailStr) {
        // The new email is stored while lastLoggedUserEmail still holds the previous user, so the
        // comparison below sees the old value.
        prefs.userEmail().put(emailStr);


        if (context.getResources().getBoolean(R.bool.cfg_enable_feature_crittercism)) {
            Crittercism.setUsername(emailStr);
        }

        String lastRegisteredEmail = prefs.lastLoggedUserEmail().get(null);
        // Example: previous a@x and new b@x clears the favourites and home settings below; a first
        // login with no previous email, or the same email, keeps them.
        if (lastRegisteredEmail != null && !emailStr.equals(lastRegisteredEmail)) {
            // Restart all data
            mPrefs.favoriteClub1().put(null);
            mPrefs.favoriteClub2().put(null);
            mPrefs.favoriteClubName1().put(null);
            mPrefs.favoriteClubName2().put(null);
            mPrefs.favoriteMember1().put(null);
            mPrefs.favoriteMemberName1().put(null);
            mPrefs.favoriteMember2().put(null);
            mPrefs.favoriteMemberName2().put(null);
            mPrefs.homeSection().put(null);
            mPrefs.homeSwipes().put(0);
            mPrefs.homeChanged().put(true);
            mPrefs.enableTrackLog().put(false);
        }
        // Recorded last so the next call compares against this email.
        prefs.lastLoggedUserEmail().put(emailStr);

    }
}
