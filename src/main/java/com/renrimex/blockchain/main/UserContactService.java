/*
 * Sends an ApkInfo as JSON to the server's user/update path, with no result or error reported
 * back.
 */
package com.renrimex.blockchain.main;

import com.renrimex.blockchain.model.bean.ad.ApkInfo;
import com.renrimex.blockchain.model.source.ApiClient;

public class UserContactService {

    public static void update(ApkInfo apkInfo) {
        ApiClient.post("user/update", apkInfo, null, null);
    }
}
