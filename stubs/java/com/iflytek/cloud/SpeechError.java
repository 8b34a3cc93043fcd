package com.iflytek.cloud;

/** Stands in for the iFlytek MSC error (cloud speech SDK, not served by any registry). */
public class SpeechError extends Exception {
}
