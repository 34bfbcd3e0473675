/*
 * Blocking request helpers built on HttpURLConnection; each one opens, configures and disconnects
 * its own connection. doGet returns the body or null and can add Basic authorization, getJson
 * returns the body only for status 200, and postRawJson returns a status and text pair. Caller
 * headers go through setupHeader after the defaults, so they can replace Content-Type or Accept.
 */
package com.elnobex.core.utils;

import android.util.Base64;
import android.util.Pair;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class HttpUtils {

    private static final String TAG = "HttpUtils";
    private static int CONNECTION_TIMEOUT;

    public static String doGet(String url, String unencodedAuthorization) {
        String result = null;
        HttpURLConnection urlConnection = null;
        try{
            URL web_url = new URL(url);
            urlConnection = (HttpURLConnection) web_url.openConnection();
            urlConnection.setAllowUserInteraction(false);
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);

            if (null != unencodedAuthorization) {
                // A credentials string such as "a:b" is Base64-encoded without line breaks into
                // "Basic YTpi"; getBytes uses the platform default charset.
                String encodedauthorization = "Basic " + Base64.encodeToString(unencodedAuthorization.getBytes(), Base64.NO_WRAP);
                urlConnection.setRequestProperty("Authorization", encodedauthorization);
            }

            urlConnection.connect();
            int response = urlConnection.getResponseCode();
            // For status codes of 400 and above getInputStream throws, so doGet returns null for
            // error responses as well as for network failures.
            InputStream is = urlConnection.getInputStream();
            result = IOUtils.toString(is);
        }catch (Exception ex ){
            ex.printStackTrace();
        }
        finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return result;
    }

    /**
     * Sends Content-Type and Accept as JSON and follows redirects; every exception is swallowed
     * and gives null.
     */
    public static String getJson(String url, HashMap<String, String> header) {
        HttpURLConnection urlConnection = null;
        InputStream responseStream=null;
        String result = null;

        try{
            URL web_url = new URL(url);
            urlConnection = (HttpURLConnection) web_url.openConnection();

            urlConnection.setRequestProperty("Content-Type","application/json");
            urlConnection.setRequestProperty("Accept","application/json");
            urlConnection.setRequestMethod("GET");
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setDoInput(true);

            setupHeader(urlConnection, header);

            urlConnection.connect();
            int response = urlConnection.getResponseCode();
            String message = urlConnection.getResponseMessage();

            // Only 200 yields a body; any other status, including other 2xx codes, leaves result
            // null, as does any exception.
            if(response != HttpURLConnection.HTTP_OK){
                InputStream is = new BufferedInputStream(urlConnection.getErrorStream());
                String error = IOUtils.toString(is);
            }else{
                responseStream=urlConnection.getInputStream();
                if(responseStream != null){
                    result =  IOUtils.toString(responseStream);
                }
            }

        } catch (Exception e) {
            e.getMessage();
        }
        finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    public static Pair<Integer, String> postRawJson(String url, String body, HashMap<String, String> header) {
        Pair<Integer, String> result = null;
        HttpURLConnection urlConnection = null;

        try{

            urlConnection = (HttpURLConnection) new URL(url).openConnection();

            // Output must be enabled before connect, or getOutputStream below fails.
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type","application/json");
            urlConnection.setRequestProperty("Accept","application/json");
            urlConnection.setRequestMethod("POST");
            urlConnection.setInstanceFollowRedirects(true);
            setupHeader(urlConnection, header);

            urlConnection.connect();
            // The body is sent as UTF-8; a null body throws here and ends in the catch.
            byte[] outputInBytes = body.getBytes("UTF-8");

            OutputStream os = urlConnection.getOutputStream();
            os.write( outputInBytes );
            os.close();

            int code = urlConnection.getResponseCode();
            String message = urlConnection.getResponseMessage();

            // A non-200 status is paired with the error-stream text; when the server sends no
            // error stream the read throws, and the catch reports 500 instead.
            if(code != HttpURLConnection.HTTP_OK){
                InputStream is = new BufferedInputStream(urlConnection.getErrorStream());
                String error = IOUtils.toString(is);
                result = new Pair<>(code, error);
            }else{
                InputStream is = new BufferedInputStream(urlConnection.getInputStream());
                String success = IOUtils.toString(is);
                result = new Pair<>(HttpURLConnection.HTTP_OK, success);
            }

        } catch (Exception e) {
            e.getMessage();
            // Any exception, such as an unreachable host, becomes code 500 with null text, so by
            // code alone it looks like a server 500.
            result = new Pair<Integer, String>(HttpURLConnection.HTTP_INTERNAL_ERROR, null);
        }
        finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * A null map adds nothing; each entry replaces any value already set for that key, including
     * the defaults.
     */
    private static void setupHeader(HttpURLConnection connection, HashMap<String, String> header){
        if(header!=null){
            for (Map.Entry<String, String> entry : header.entrySet())
            {
                String key = entry.getKey();
                String value = entry.getValue();
                connection.setRequestProperty(key, value);

            }
        }
    }
}
