package com.coolerfall.download;

/**
 * Stand-in for the download library's logger (no registry here serves that library): receives
 * the download manager's log messages.
 */
public interface Logger {
    void log(String message);
}
