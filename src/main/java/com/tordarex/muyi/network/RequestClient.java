/*
 * Runs HTTP work on a new thread for each call and hands the result back on the main thread. post
 * sends params as a UTF-8 form body and parses the reply with fastjson into Response. download
 * streams a URL straight into a file. Both are built on Task, whose run catches any Exception from
 * work and posts done with it. Callbacks therefore run on the main looper with either a result or
 * an error. The class holds no fields, so the one instance from defaultClient serves every caller.
 */
package com.tordarex.muyi.network;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求：在后台线程访问服务端，在主线程回调结果
 */
public class RequestClient {
    private static final RequestClient DEFAULT_CLIENT = new RequestClient();

    public interface ResponseHandler {
        void completed(Response response, Exception error);
    }

    public interface DownloadHandler {
        void completed(File file, Exception error);
    }

    public static RequestClient defaultClient() {
        return DEFAULT_CLIENT;
    }

    // 以表单提交参数，返回的JSON解析为Response
    public void post(final String url, final Map<String, Object> params, final ResponseHandler handler) {
        new Task() {
            // Set on the worker thread and read in done. It stays null when work throws, so
            // handlers check error first.
            private Response response;

            @Override
            void work() throws Exception {
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, Object> param : params.entrySet()) {
                    // Pairs are joined with &, and both key and value are URL-encoded. Values go
                    // through String.valueOf, so a null value is sent as the text null. Example:
                    // {a=1, b=x y} gives a=1&b=x+y, in the map's iteration order.
                    form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                }
                URLConnection connection = new URL(url).openConnection();
                // Output must be enabled before getOutputStream is called. Writing a body this way
                // makes an HTTP connection send a POST.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                copy(new ByteArrayInputStream(form.toString().getBytes("UTF-8")), connection.getOutputStream());
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // Reading the input stream completes the request. An HTTP error status throws here
                // and reaches done as the error.
                copy(connection.getInputStream(), body);
                // A body that fastjson cannot parse throws here, and that is also reported as the
                // error.
                response = JSON.parseObject(body.toString("UTF-8"), Response.class);
            }

            @Override
            void done(Exception error) {
                handler.completed(response, error);
            }
        }.start();
    }

    public void download(final String url, final File file, final DownloadHandler handler) {
        new Task() {
            @Override
            void work() throws Exception {
                // Arguments are evaluated left to right, so the file is opened only after the URL
                // stream opens. A failed connection leaves the file untouched, while a successful
                // one overwrites any existing file.
                copy(new URL(url).openStream(), new FileOutputStream(file));
            }

            @Override
            void done(Exception error) {
                // The file is passed back even on failure, when it may hold a partial copy;
                // callers must check error.
                handler.completed(file, error);
            }
        }.start();
    }

    /**
     * Copies in 8 KB chunks until read returns -1. Both streams are closed in finally, so callers
     * hand over both streams and must not reuse them.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    // work在后台线程执行，done在主线程执行
    private abstract static class Task extends Thread {
        abstract void work() throws Exception;

        abstract void done(Exception error);

        @Override
        public void run() {
            Exception error = null;
            try {
                work();
            } catch (Exception e) {
                error = e;
            }
            // A final copy is needed because the anonymous Runnable can only capture effectively
            // final locals, and error is reassigned above.
            final Exception failure = error;
            // Posting to a Handler on the main looper lets handlers touch views. done runs later
            // on that thread, not inside this run.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    done(failure);
                }
            });
        }
    }
}
