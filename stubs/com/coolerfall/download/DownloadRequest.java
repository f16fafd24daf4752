package com.coolerfall.download;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the download library's request: what to fetch, where to save it, whom to tell and
 * how often to retry. Priority and allowed network types are accepted and have no effect here.
 */
public final class DownloadRequest {
    String url;
    DownloadCallback callback;
    int retryTime;
    long retryIntervalMillis;
    long progressIntervalMillis;
    String destinationDirectory;

    private DownloadRequest() {
    }

    public static final class Builder {
        private final DownloadRequest request = new DownloadRequest();

        public Builder url(String url) {
            request.url = url;
            return this;
        }

        public Builder downloadCallback(DownloadCallback callback) {
            request.callback = callback;
            return this;
        }

        public Builder retryTime(int retryTime) {
            request.retryTime = retryTime;
            return this;
        }

        public Builder retryInterval(long interval, TimeUnit unit) {
            request.retryIntervalMillis = unit.toMillis(interval);
            return this;
        }

        public Builder progressInterval(long interval, TimeUnit unit) {
            request.progressIntervalMillis = unit.toMillis(interval);
            return this;
        }

        public Builder destinationDirectory(String destinationDirectory) {
            request.destinationDirectory = destinationDirectory;
            return this;
        }

        public Builder priority(Priority priority) {
            return this;
        }

        public Builder allowedNetworkTypes(int types) {
            return this;
        }

        public DownloadRequest build() {
            return request;
        }
    }
}
