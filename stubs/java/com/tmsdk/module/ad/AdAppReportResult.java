// Stand-in for the TMSDK ad module's report result (the SDK can't be had here).
package com.tmsdk.module.ad;

public enum AdAppReportResult {
    SUCCESS, FAILED
}
