/*
 * Holds two shared static HashMaps from string keys to SDK ad entities, open to any code that
 * reaches this class.
 */
package com.renrimex.blockchain.biz.service;

import com.tmsdk.module.ad.StyleAdEntity;

import java.util.HashMap;
import java.util.Map;

public class AppDownloadService {

    public static Map<String, StyleAdEntity> mExposureMapTxSdk = new HashMap<>();
    public static Map<String, StyleAdEntity> mClickMapTxSdk = new HashMap<>();
}
