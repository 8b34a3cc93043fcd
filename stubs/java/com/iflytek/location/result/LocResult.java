package com.iflytek.location.result;

/** Stands in for the iFlytek location result base (not served by any registry). */
public class LocResult {
}
