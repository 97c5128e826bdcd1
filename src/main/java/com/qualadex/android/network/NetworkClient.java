/*
 * Runs one HTTP request per Builder. buildAndRunSynchronously runs it on the caller's worker
 * thread; buildAndExecute runs it on a shared cached thread pool and hands the Response to the
 * PostExecuteTask on the main thread. run() rewrites the URL through resolve, adds the JSON and
 * user headers, writes any body, and turns any status or an IOException into a Response. A 401 on
 * a request made as a user broadcasts a request to sign in again. Requests share only the executor
 * and the system property, which is read on every call.
 */
package com.qualadex.android.network;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.WorkerThread;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qualadex.android.Debug;
import com.qualadex.android.model.UserAsset;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests to the app's servers over HttpURLConnection, as the signed-in user when one is given.
 * <p>
 * The servers are https://backend.example, https://api.example and https://jobs-api.example. The
 * system property {@value #SERVER_PROPERTY} (a base URL such as http://127.0.0.1:8080) sends the
 * requests for all three there instead.
 */
public class NetworkClient {

    /**
     * Read on each resolve call, so setting or clearing it affects the next request without a
     * restart.
     */
    public static final String SERVER_PROPERTY = "qualadex.server";

    /**
     * Matched as prefixes in resolve. The entries have no trailing slash; resolve adds one when it
     * matches.
     */
    private static final String[] SERVERS = {"https://backend.example", "https://api.example", "https://jobs-api.example"};
    /**
     * Shared by all builders. A cached pool starts a new thread when none is idle, so concurrent
     * buildAndExecute calls run side by side rather than in turn.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public enum Method {
        GET, POST, PUT
    }

    public interface PostExecuteTask {
        void success(Response response);

        void failed(Response response);
    }

    public interface Callback extends PostExecuteTask {
    }

    /**
     * Collects one request's settings. method defaults to GET and every other setting to null; a
     * null requestBody means no body is written and no Content-Type is sent.
     */
    public static class Builder {
        private final Context context;
        private Method method = Method.GET;
        private String url;
        private UserAsset userAsset;
        private String requestBody;
        private PostExecuteTask postExecuteTask;

        public Builder(Context context) {
            // Keeps the application context, because the builder can outlive its caller on an
            // executor thread and needs the context only for the broadcast.
            this.context = context.getApplicationContext();
        }

        public Builder method(Method method) {
            this.method = method;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder userAsset(UserAsset userAsset) {
            this.userAsset = userAsset;
            return this;
        }

        public Builder requestBody(String requestBody) {
            this.requestBody = requestBody;
            return this;
        }

        /**
         * Called on the main thread when a request run by {@link #buildAndExecute()} ends.
         */
        public Builder postExecuteTask(PostExecuteTask postExecuteTask) {
            this.postExecuteTask = postExecuteTask;
            return this;
        }

        /**
         * Blocks for up to the connect and read timeouts, so it must run off the main thread.
         */
        @WorkerThread
        public Response buildAndRunSynchronously() {
            Response response = run();
            // Only requests made as a user cause the broadcast; a 401 on an anonymous request is
            // just returned.
            if (response.status == HttpURLConnection.HTTP_UNAUTHORIZED && userAsset != null) {
                // The user's session ended on the server: ask the screens to sign the user in again.
                Intent intent = new Intent("com.qualadex.dentalmastery.SYNC_AUTHENTICATE").putExtra("key_user_action", 100);
                // A local broadcast reaches only receivers registered in this app's process. The
                // extra is passed on as it stands.
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
            return response;
        }

        /**
         * Runs the request in the background.
         */
        public void buildAndExecute() {
            // Created on the calling thread but bound to the main looper, so the callbacks reach
            // the main thread whichever thread calls this.
            Handler main = new Handler(Looper.getMainLooper());
            EXECUTOR.execute(() -> {
                Response response = buildAndRunSynchronously();
                // With no task set, the response is dropped after the 401 check.
                if (postExecuteTask != null) {
                    main.post(() -> {
                        // successful is true only for 200 to 299, so any other status, including
                        // 999 for no connection, goes to failed.
                        if (response.successful) {
                            postExecuteTask.success(response);
                        } else {
                            postExecuteTask.failed(response);
                        }
                    });
                }
            });
        }

        /**
         * Never throws for I/O: a failed connect, write or read becomes a Response with
         * STATUS_NO_CONNECTION and null content.
         */
        private Response run() {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(resolve(url)).openConnection();
                connection.setRequestMethod(method.name());
                // 15 s to connect and 30 s per read. A timeout is an IOException, so it ends as
                // status 999.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                connection.setRequestProperty("Accept", "application/json");
                if (userAsset != null) {
                    connection.setRequestProperty("X-User-Email", userAsset.getEmail());
                    connection.setRequestProperty("X-User-Token", userAsset.getAuthenticationToken());
                }
                // setDoOutput must come before getOutputStream. The stream is closed by
                // try-with-resources before getResponseCode reads the answer.
                if (requestBody != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream output = connection.getOutputStream()) {
                        output.write(requestBody.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int status = connection.getResponseCode();
                // HttpURLConnection throws from getInputStream for codes of 400 and up, so those
                // bodies are read from the error stream. The error stream can be null, which
                // leaves content null.
                InputStream input = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                Response response = new Response(status, input == null ? null : read(input));
                Debug.v("%s %s: %d", method, url, status);
                return response;
            } catch (IOException e) {
                Debug.v("%s %s failed: %s", method, url, e);
                return new Response(Response.STATUS_NO_CONNECTION, null);
            } finally {
                if (connection != null) {
                    // Runs after the body is fully read into a string, including on the
                    // IOException path.
                    connection.disconnect();
                }
            }
        }
    }

    /**
     * Drains the stream in 8 KB chunks and decodes the bytes as UTF-8. try-with-resources closes
     * the stream even when a read fails.
     */
    private static String read(InputStream input) throws IOException {
        try (InputStream in = input) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int count; (count = in.read(buffer)) != -1; ) {
                output.write(buffer, 0, count);
            }
            return output.toString("UTF-8");
        }
    }

    /**
     * The URL with the app's servers replaced by the one the setting names, if any.
     */
    static String resolve(String url) {
        // Example: with the property set to base B, a url made of a SERVERS entry followed by
        // /v1/users becomes B/v1/users. Requiring the slash after the entry stops a longer host
        // name that merely starts with it from matching.
        String server = System.getProperty(SERVER_PROPERTY);
        if (server != null && url != null) {
            for (String original : SERVERS) {
                if (url.startsWith(original + "/")) {
                    return server + url.substring(original.length());
                }
            }
        }
        // Returned unchanged when the property is unset, the url is null, or the url starts with
        // none of the servers.
        return url;
    }
}
