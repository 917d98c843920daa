/*
 * Sends a string body as a JSON POST to a URL, reads the whole reply, parses it as a JSON object
 * and returns the status code and object together in a ResponseEntity. Any failure on the way
 * collapses to code 0 with null data: a null body, a connection error, an HTTP error status or a
 * reply that is not JSON. The connection is disconnected in the finally block whether the call
 * succeeds or fails.
 */
package com.zenvetix.core.net;

import android.os.Build;

import com.zenvetix.core.net.requests.TLSSocketFactory;
import com.zenvetix.core.utils.Logger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Class that handles http request
 */

public class HTTPRequest {
    /**
     * Post request
     *
     * @param url  url
     * @param data data
     * @return code and data(JSON)
     */
    public static ResponseEntity sendRequest(String url, String data) {
        ResponseEntity responseEntity = new ResponseEntity();
        HttpURLConnection httpConnection = null;
        int responseCode = 0;
        JSONObject jObj = null;
        try {


            // On API 16 to 20 this replaces the process-wide default socket factory used by every
            // later HttpsURLConnection, not only by this request.
            if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT < 21) {
                HttpsURLConnection.setDefaultSSLSocketFactory(new TLSSocketFactory());
            }


            // Content-Length must count bytes, not characters, so it is taken from the encoded
            // array; a null data argument throws here and ends as code 0.
            byte[] postData = data.getBytes();

            int postDataLength = postData.length;
            String request = url;
            URL urlF = new URL(request);
            HttpURLConnection conn = (HttpURLConnection) urlF.openConnection();
            httpConnection = conn;

            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
            conn.setDoOutput(true);
            conn.setUseCaches(false);

            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            wr.write(postData);
            wr.flush();
            wr.close();

            responseCode = conn.getResponseCode();
            if (responseCode == 200) {
                Logger.i("[HTTPRequest][sendRequest] content sent: " + postDataLength + " bytes");
            }

            // For error statuses such as 404 or 500, getInputStream throws, so the outer catch
            // turns them into code 0; lines are joined without their line breaks.
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();

            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();

            // A response that is not valid JSON is reported as code 0 without data
            try {
                jObj = new JSONObject(response.toString());
            } catch (Exception e) {
                jObj = null;
                responseCode = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            responseCode = 0;
        } finally {
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
        responseEntity.code = responseCode;
        responseEntity.data = jObj;
        return responseEntity;
    }
}
