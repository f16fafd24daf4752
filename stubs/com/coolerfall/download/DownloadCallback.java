package com.coolerfall.download;

/**
 * Stand-in for the download library's callback: DownloadManager calls each of these on the main
 * thread.
 */
public interface DownloadCallback {
    void onStart(int downloadId, long totalBytes);

    void onRetry(int downloadId);

    void onProgress(int downloadId, long bytesWritten, long totalBytes);

    void onSuccess(int downloadId, String filePath);

    void onFailure(int downloadId, int statusCode, String errMsg);
}
