package com.wh.us.model.parlaycards;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.wh.us.interfaces.WHDownloadTaskListener;
import com.wh.us.misc.WHHttpRequestType;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.utils.WHAPIHelper;
import com.wh.us.utils.WHConstant;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Fetches the legacy parlay card service: a GET, or a form POST, to base URL + path, whose XML
 * reply is handed to the listener on the main thread. The base URL is the lines URL unless
 * setBaseUrl gives another (the ticket URL for placing a bet).
 */
public class WHParlayDownloader {

    public String TAG = "WHParlayDownloader";

    private Context context;
    private WHDownloadTaskListener downloadTaskListener;
    private String path;
    private String baseUrl;
    private String postParamsString;
    private WHHttpRequestType requestType = WHHttpRequestType.GET;
    private int readTimeoutInterval = WHConstant.GENERAL_HTTP_READ_TIMEOUT_IN_MILLISECONDS;
    private Handler handler = new Handler(Looper.getMainLooper());

    public WHParlayDownloader(Context context, WHDownloadTaskListener listener, String path) {
        this.context = context;
        this.downloadTaskListener = listener;
        this.path = path;
        this.baseUrl = WHEnvironmentManager.shared().getLinesUrl();
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setPostParamsString(String postParamsString) {
        this.postParamsString = postParamsString;
    }

    public void setRequestType(WHHttpRequestType requestType) {
        this.requestType = requestType;
    }

    public void setReadTimeoutInterval(int readTimeoutInterval) {
        this.readTimeoutInterval = readTimeoutInterval;
    }

    public void execute() {
        post(new Runnable() {
            public void run() {
                downloadTaskListener.doOnPreExecute();
            }
        });

        Request.Builder builder = new Request.Builder().url(baseUrl + path);
        Map<String, String> headers = WHAPIHelper.getWHDefaultHeaders(context);
        if (headers != null) {
            builder.headers(Headers.of(headers));
        }
        if (requestType == WHHttpRequestType.POST) {
            MediaType formMediaType = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
            builder.post(RequestBody.create(formMediaType, postParamsString == null ? "" : postParamsString));
        }

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(WHAPIHelper.getConnectionTimeoutMilliseconds(), TimeUnit.MILLISECONDS)
                .readTimeout(readTimeoutInterval, TimeUnit.MILLISECONDS)
                .build();
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, "onFailure: " + e.getLocalizedMessage());
                postError(0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int statusCode = response.code();
                final String body = response.body().string();
                if (statusCode != WHConstant.HTTP_STATUS_CODE_SUCCESS) {
                    postError(statusCode);
                    return;
                }
                post(new Runnable() {
                    public void run() {
                        downloadTaskListener.downloadDidFinish(body);
                        downloadTaskListener.doOnPostExecute(statusCode, body);
                    }
                });
            }
        });
    }

    private void postError(final int statusCode) {
        post(new Runnable() {
            public void run() {
                downloadTaskListener.downloadWithError(statusCode);
            }
        });
    }

    private void post(Runnable runnable) {
        if (downloadTaskListener != null) {
            handler.post(runnable);
        }
    }
}
