/*
 * Holds the desc text that Gson reads from the data of a task/complete answer.
 */
package com.renrimex.blockchain.model.bean.ad;

public class TmSdkInfo {

    private String desc;

    public String getDesc() { return desc; }
}
