package com.iflytek.cloud;

/** Stands in for the iFlytek MSC init callback (cloud speech SDK, not served by any registry); 0 is success. */
public interface InitListener {
    void onInit(int code);
}
