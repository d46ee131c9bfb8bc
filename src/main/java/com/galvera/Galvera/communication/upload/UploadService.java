/*
 * Runs one upload of a prepared file as an HTTP PUT on a background worker and reports back
 * through a ResultReceiver. startUpload only asks the item to prepare its file, and UploadCallback
 * then starts this service with an intent holding everything the request needs. onHandleIntent
 * reads those extras, sends the unsent part of the file with headers chosen by the upload status,
 * and reports running, periodic progress, and either the response or an error.
 * UploadResultReceiver turns those codes back into calls on an UploadResultListener.
 */
package com.galvera.Galvera.communication.upload;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.galvera.Galvera.communication.Graph;
import com.galvera.Galvera.communication.GraphRequest;
import com.galvera.Galvera.communication.ProgressHttpEntity;
import com.galvera.Galvera.communication.RequestCallback;
import com.galvera.Galvera.communication.UploadItem;
import com.galvera.Galvera.communication.UploadSession;

import java.io.FileInputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class UploadService extends IntentService {

    public UploadService() {
        // IntentService uses this name for its worker thread.
        super("GalveraUploadService");
    }

    /**
     * Nothing is sent here. The item prepares its file, and UploadCallback.onFileReady starts this
     * service only once the file is ready. A preparation error goes straight to the listener.
     */
    public static void startUpload(UploadItem upload, UploadResultListener listener) {
        Activity activity = Graph.getActivity();
        UploadCallback fileCallback = new UploadCallback(listener, upload, activity);
        upload.prepareFile(fileCallback);
    }

    /**
     * IntentService calls this on its worker thread, one intent at a time, so the blocking network
     * call below does not hold up the caller.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String accessToken = intent.getStringExtra("access_token");
        String file = intent.getStringExtra("file");
        String eTag = intent.getStringExtra("id");
        String itemIdentifier = intent.getStringExtra("item_Identifier");
        String target = intent.getStringExtra("target");
        ResultReceiver receiver = intent.getParcelableExtra("result_receiver");

        // Missing byte counts read as 0. byteEnd is the last byte index, so 1000 bytes give 999.
        long totalSize = intent.getLongExtra("bytes_total", 0);
        long completedSize = intent.getLongExtra("bytes_completed", 0);
        long byteEnd = totalSize - 1;

        // Shared by two threads, under its lock: the progress callback writes bytes_completed into
        // it, and the timer thread sends a copy of it every 300 ms.
        final Bundle progressBundle = new Bundle();
        progressBundle.putLong("bytes_total", totalSize);

        UploadSession.Status uploadStatus = UploadSession.Status.valueOf(intent.getStringExtra("status"));

        Timer timer = null;
        // The file is closed once the upload ends, whether it succeeds or fails.
        try (FileInputStream fileInputStream = new FileInputStream(file)) {

            // resume from the point where the previous upload stopped
            fileInputStream.skip(completedSize);
            // Only the bytes after the resume point are sent: for totalSize 1000 and completedSize
            // 400 the body is 600 bytes.
            InputStreamEntity entity = new InputStreamEntity(fileInputStream, totalSize - completedSize);
            RequestCallback requestCallback = new RequestCallback() {
                @Override
                public final void onSuccess(Object result) {}

                @Override
                public final void onProgress(long progress) {
                    synchronized (progressBundle) {
                        progressBundle.putLong("bytes_completed", progress);
                    }
                }

                @Override
                public final void onError(Exception exception) {}
            };
            ProgressHttpEntity progressEntity = new ProgressHttpEntity(entity, requestCallback);
            HttpPut request = new HttpPut(target);

            String authField = String.format("Bearer %s", accessToken);
            request.setHeader("Authorization", authField);
            request.setHeader("ETag", eTag);
            request.setHeader("Content-Disposition", String.format("name=\"%s\"; filename=\"%s\"", "asset_data", itemIdentifier));
            String contentRangeField;
            switch (uploadStatus) {
                case STARTED:
                    contentRangeField = String.format("bytes */%d", totalSize);
                    request.setHeader("Content-Range", contentRangeField);
                    break;
                case RESUMED:
                    contentRangeField = String.format("bytes %d-%d/%d", completedSize, byteEnd, totalSize);
                    request.setHeader("Content-Range", contentRangeField);
                    break;
                case INTIAL: request.setHeader("Content-Type", "application/octet-stream"); break;
            }

            request.setEntity(progressEntity);

            HttpClient client = new DefaultHttpClient();

            receiver.send(UploadService.UploadResultReceiver.STATUS_RUNNING, new Bundle());
            timer = new Timer();
            // report the upload progress every 300 ms
            timer.schedule(new TimerTask() {
                public final void run() {
                    // The first report comes 300 ms after scheduling, so a faster upload sends no
                    // progress at all.
                    synchronized (progressBundle) {
                        receiver.send(UploadService.UploadResultReceiver.STATUS_PROGRESS, new Bundle(progressBundle));
                    }
                }
            }, 300L, 300L);

            // Blocks until the body is written and the response arrives, while the timer thread
            // keeps reporting progress.
            HttpResponse response = client.execute(request);
            int statusCode = response.getStatusLine().getStatusCode();
            String body = GraphRequest.readResponse(response);

            // Stops further progress reports before the result is sent; Timer.cancel does not
            // interrupt a report already running.
            timer.cancel();
            timer.purge();

            Bundle resultData = new Bundle();
            resultData.putInt("status_code", statusCode);
            resultData.putString("response", body);

            receiver.send(UploadService.UploadResultReceiver.STATUS_FINISHED, resultData);
        } catch(Exception e) {
            // Reached for any failure in opening, reading or sending the file, or in reading the
            // response. The timer is still null if the failure came before it was created, and the
            // result carries only the exception's message, which may be null.
            if(timer != null) {
                timer.cancel();
            }
            e.printStackTrace();
            Bundle resultData = new Bundle();
            resultData.putString("error", e.getMessage());
            receiver.send(UploadService.UploadResultReceiver.STATUS_ERROR, resultData);
        }
    }


    /**
     * Runs onReceiveResult on the thread of the handler it was built with, and matches results by
     * the numeric codes below, which the service sends.
     */
    static final class UploadResultReceiver extends ResultReceiver {
        public static final int STATUS_RUNNING = 1;
        public static final int STATUS_FINISHED = 2;
        public static final int STATUS_PROGRESS = 3;
        public static final int STATUS_ERROR = 4;
        private UploadService.UploadResultListener listener;
        private UploadItem upload;

        public UploadResultReceiver(Handler handler, UploadItem upload, UploadService.UploadResultListener listener) {
            super(handler);
            this.listener = listener;
            this.upload = upload;
        }

        @Override
        protected final void onReceiveResult(int statusCode, Bundle resultData) {
            // With no listener every result is dropped.
            if(listener != null) {
                switch(statusCode) {
                    // RUNNING carries no data and is not passed on.
                    case STATUS_RUNNING: {
                        break;
                    }
                    case STATUS_FINISHED: {
                        this.listener.onResponse(resultData.getInt("status_code"), resultData.getString("response"));
                        break;
                    }
                    case STATUS_PROGRESS: {
                        // A report sent before the first onProgress call has no bytes_completed
                        // key and reads as 0.
                        long progress = resultData.getLong("bytes_completed");
                        this.listener.onProgress(progress);
                        break;
                    }
                    case STATUS_ERROR: {
                        String error = resultData.getString("error");
                        // Rebuilt from the message alone, so the listener never sees the original
                        // exception type or stack trace.
                        this.listener.onError(new Exception(error));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Receives progress values while the file is sent, and onResponse with the HTTP status and
     * body or onError when the upload ends. Preparation errors from UploadCallback also arrive
     * through onError.
     */
    public static interface UploadResultListener {
        public void onProgress(long progress);

        public void onError(Exception exception);

        public void onResponse(int statusCode, String body);
    }
}
