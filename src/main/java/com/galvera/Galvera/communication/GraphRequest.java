/*
 * request and sendJson put the base URL in front of the path and end in sendEntity. sendEntity
 * builds the request on the caller's thread, adds a bearer header when a user is signed in, and
 * runs the request on a shared cached pool. The worker turns the reply into a parsed JSON value,
 * null or an exception, then posts exactly one onSuccess or onError to the main looper. buildUrl
 * with params appends an encoded query, and readResponse turns the body into text.
 */
package com.galvera.Galvera.communication;

import android.os.Handler;
import android.os.Looper;

import com.galvera.Galvera.auth.AuthManager;
import com.galvera.Galvera.settings.Preferences;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Requests to the backend, whose base URL is the BASE_URL setting. Each runs off the main thread
 * with the bearer token of the signed-in user, and its JSON reply (object or array) or failure
 * reaches the callback on the main thread. A status of 400 and above is a failure.
 * The client is DefaultHttpClient, as in UploadService: on the Android host, the platform's own
 * legacy org.apache.http classes break httpclient's newer builders.
 */
public final class GraphRequest {
    /**
     * Threads are created on demand and reused while idle. They are daemon threads, so they do not
     * keep the JVM alive.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "GraphRequest");
        thread.setDaemon(true);
        return thread;
    });

    public enum HttpMethod {
        GET, POST, PUT, DELETE
    }

    public static void request(HttpMethod method, String path, HttpEntity entity, RequestCallback callback) {
        sendEntity(method, buildUrl(path), entity, callback);
    }

    public static void sendJson(HttpMethod method, String path, JSONObject json, RequestCallback callback) {
        // The JSON is serialized once, here, into a string entity with the application/json
        // content type.
        request(method, path, new StringEntity(json.toString(), ContentType.APPLICATION_JSON), callback);
    }

    public static void sendEntity(HttpMethod method, String url, HttpEntity entity, RequestCallback callback) {
        // The enum's name is the HTTP verb, for example POST.
        RequestBuilder builder = RequestBuilder.create(method.name()).setUri(url).setEntity(entity);
        // The token is read when the request is built, on the caller's thread, so a login that
        // finishes later does not change a request already queued.
        if (AuthManager.isLoggedIn()) {
            builder.setHeader("Authorization", "Bearer " + AuthManager.getCredentials().accessToken);
        }
        executor.execute(() -> {
            Object result;
            try (DefaultHttpClient client = new DefaultHttpClient()) {
                HttpResponse response = client.execute(builder.build());
                // The body is read before the status is checked, so a failure message can include
                // it.
                String body = readResponse(response);
                int status = response.getStatusLine().getStatusCode();
                if (status >= 400) {
                    // Example: a 404 with body {"error":"x"} fails with the message "404
                    // {"error":"x"}", and the exception also carries the status code.
                    throw new HttpResponseException(status, status + " " + body);
                }
                // A whitespace-only body gives null. Otherwise the first JSON value is parsed: a
                // body of [1,2] gives a JSONArray, and malformed text ends in onError through a
                // JSONException.
                result = body.trim().isEmpty() ? null : new JSONTokener(body).nextValue();
            } catch (Exception e) {
                // Every failure, whether I/O, HTTP status or parsing, is carried as the result, so
                // the choice of callback is made on the main thread.
                result = e;
            }
            final Object answer = result;
            // A new Handler on the main looper, made per request, moves the callback onto the main
            // thread.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (answer instanceof Exception) {
                    callback.onError((Exception) answer);
                } else {
                    callback.onSuccess(answer);
                }
            });
        });
    }

    public static String buildUrl(String path) {
        return Preferences.get(Preferences.BASE_URL) + path;
    }

    public static String buildUrl(String url, Map<String, String> params) {
        StringBuilder query = new StringBuilder(url);
        // Example: buildUrl("/v?a=1", {b: "x y"}) gives "/v?a=1&b=x+y"; when the URL has no ?, the
        // first pair starts with ? instead.
        char separator = url.contains("?") ? '&' : '?';
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                query.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                separator = '&';
            }
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this branch is not expected to
            // run.
            throw new IllegalStateException(e);
        }
        return query.toString();
    }

    /**
     * The reply's body as text; empty when it has none.
     */
    public static String readResponse(HttpResponse response) throws IOException {
        HttpEntity entity = response.getEntity();
        return entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
    }
}
