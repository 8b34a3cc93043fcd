package com.iflytek.location;

import com.iflytek.location.result.LocResult;

/** Stands in for the iFlytek location callback (not served by any registry). */
public interface LocationListener {
    void onResult(LocResult result);
}
