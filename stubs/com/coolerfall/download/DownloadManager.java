/*
 * add puts each Task in the shared map before submitting it, and the Task leaves the map when its
 * run ends or on cancel; isDownloading reports exactly that. A Task writes to a .part file and
 * renames it only if not cancelled. It makes one try plus retryTime retries, posting onRetry
 * between tries and onFailure with the last status (0 after an I/O error) at the end. With
 * retryTime 3, the tries numbered 0 to 2 retry and try 3 fails, so there are four GETs. Posted
 * callbacks are dropped once the task is cancelled.
 */
package com.coolerfall.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Stand-in for the http download manager library, which no registry here serves: a small working
 * replacement. Each request is fetched with OkHttp on a fixed pool of threads and saved under its
 * destination directory with the last segment of the URL's path as its name; failures are retried
 * after the request's interval, and every callback runs on the main thread.
 */
public final class DownloadManager {
    private final OkHttpDownloader downloader;
    private final Logger logger;
    private final ExecutorService pool;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
    private final AtomicInteger lastId = new AtomicInteger();

    private DownloadManager(Builder builder) {
        downloader = builder.downloader;
        logger = builder.logger;
        pool = Executors.newFixedThreadPool(builder.threadPoolSize);
    }

    /** Queues the request and returns its new id. */
    public int add(DownloadRequest request) {
        Task task = new Task(lastId.incrementAndGet(), request);
        tasks.put(task.id, task);
        task.future = pool.submit(task);
        return task.id;
    }

    /** True while the download is queued or running. */
    public boolean isDownloading(int downloadId) {
        return tasks.containsKey(downloadId);
    }

    /** Stops the download; it reports nothing more. */
    public void cancel(int downloadId) {
        Task task = tasks.remove(downloadId);
        if (task != null) {
            task.cancel();
        }
    }

    /** Stops every download and frees the threads. */
    public void release() {
        for (Integer id : tasks.keySet()) {
            cancel(id);
        }
        pool.shutdownNow();
    }

    private final class Task implements Runnable {
        final int id;
        final DownloadRequest request;
        volatile boolean cancelled;
        volatile Future<?> future;
        volatile Response response;

        Task(int id, DownloadRequest request) {
            this.id = id;
            this.request = request;
        }

        void cancel() {
            cancelled = true;
            if (future != null) {
                future.cancel(true);
            }
            if (response != null) {
                response.close();
            }
        }

        @Override
        public void run() {
            try {
                for (int tries = 0; !cancelled; tries++) {
                    int status = 0;
                    String message;
                    try {
                        status = fetch();
                        if (status == 0) {
                            return;
                        }
                        message = "HTTP " + status;
                    } catch (IOException e) {
                        message = String.valueOf(e.getMessage());
                    }
                    if (cancelled) {
                        return;
                    }
                    logger.log("download " + id + " failed: " + message);
                    if (tries >= request.retryTime) {
                        final int statusCode = status;
                        final String errMsg = message;
                        post(new Runnable() {
                            public void run() {
                                request.callback.onFailure(id, statusCode, errMsg);
                            }
                        });
                        return;
                    }
                    post(new Runnable() {
                        public void run() {
                            request.callback.onRetry(id);
                        }
                    });
                    Thread.sleep(request.retryIntervalMillis);
                }
            } catch (InterruptedException e) {
                // cancelled
            } finally {
                tasks.remove(id, this);
            }
        }

        /** Returns 0 once the file is saved, or the HTTP status that refused it. */
        private int fetch() throws IOException {
            logger.log("download " + id + ": " + request.url);
            response = downloader.get(request.url);
            try {
                if (!response.isSuccessful()) {
                    return response.code();
                }
                ResponseBody body = response.body();
                final long total = body.contentLength();
                File dir = new File(request.destinationDirectory);
                dir.mkdirs();
                final File file = new File(dir, lastSegment(request.url));
                File part = new File(dir, file.getName() + ".part");
                post(new Runnable() {
                    public void run() {
                        request.callback.onStart(id, total);
                    }
                });
                long written = 0;
                long reported = System.currentTimeMillis();
                InputStream in = body.byteStream();
                try {
                    try (OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            written += n;
                            long now = System.currentTimeMillis();
                            if (now - reported >= request.progressIntervalMillis) {
                                reported = now;
                                final long bytes = written;
                                post(new Runnable() {
                                    public void run() {
                                        request.callback.onProgress(id, bytes, total);
                                    }
                                });
                            }
                        }
                    }
                    if (cancelled || !part.renameTo(file)) {
                        throw new IOException("download " + id + " not saved");
                    }
                } finally {
                    // Gone after the rename; otherwise what a failed or cancelled try left.
                    part.delete();
                }
                post(new Runnable() {
                    public void run() {
                        request.callback.onSuccess(id, file.getPath());
                    }
                });
                return 0;
            } finally {
                response.close();
            }
        }

        /** Runs the callback on the main thread unless the download was cancelled by then. */
        private void post(final Runnable callbackCall) {
            mainHandler.post(new Runnable() {
                public void run() {
                    if (!cancelled) {
                        callbackCall.run();
                    }
                }
            });
        }
    }

    private static String lastSegment(String url) {
        List<String> segments = HttpUrl.get(url).pathSegments();
        return segments.get(segments.size() - 1);
    }

    public static final class Builder {
        private OkHttpDownloader downloader;
        private Logger logger;
        private int threadPoolSize = 1;

        public Builder context(Context context) {
            return this;
        }

        public Builder downloader(OkHttpDownloader downloader) {
            this.downloader = downloader;
            return this;
        }

        public Builder threadPoolSize(int threadPoolSize) {
            this.threadPoolSize = threadPoolSize;
            return this;
        }

        public Builder logger(Logger logger) {
            this.logger = logger;
            return this;
        }

        public DownloadManager build() {
            return new DownloadManager(this);
        }
    }
}
