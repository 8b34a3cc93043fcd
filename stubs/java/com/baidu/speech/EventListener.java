package com.baidu.speech;

/** Stands in for the Baidu speech SDK event callback (not served by any registry). */
public interface EventListener {
    void onEvent(String name, String params, byte[] data, int offset, int length);
}
