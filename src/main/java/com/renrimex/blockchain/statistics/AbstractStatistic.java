/*
 * Base for statistics events that post their own fields, serialized by Gson, to the statistic path
 * without waiting for an answer.
 */
package com.renrimex.blockchain.statistics;

import com.renrimex.blockchain.model.source.ApiClient;

public abstract class AbstractStatistic {

    public enum Ref {
        other, integral_wall_download
    }

    public enum State {
        active_success, install_success
    }

    public void sendStatistic() {
        ApiClient.post("statistic", this, null, null);
    }
}
