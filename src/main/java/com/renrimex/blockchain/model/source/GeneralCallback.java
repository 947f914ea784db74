/*
 * Result of one ApiClient request: either the parsed data, or an error code and message.
 */
package com.renrimex.blockchain.model.source;

public interface GeneralCallback {

    void onSuccess(Object data);

    void onFail(int errCode, String msg);
}
