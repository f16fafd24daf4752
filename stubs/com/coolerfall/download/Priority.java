package com.coolerfall.download;

/**
 * Stand-in for the download library's request priority. It is accepted and has no effect here:
 * requests run in the order they are added.
 */
public enum Priority {
    LOW, NORMAL, HIGH
}
