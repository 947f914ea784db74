/*
 * Holder for a ref plus a request id and token; its values leave the object only through Gson
 * serialization, for example inside a ClickStatistic.
 */
package com.renrimex.blockchain.model.bean.params;

public class StatsParams {

    private String ref;
    private String requestId;
    private String requestToken;

    public void setRef(String ref) { this.ref = ref; }
    public void setRequestId(String requestId) { this.requestId = requestId; }
    public void setRequestToken(String requestToken) { this.requestToken = requestToken; }
}
