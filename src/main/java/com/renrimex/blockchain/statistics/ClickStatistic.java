/*
 * A click statistics event assembled by a builder and sent through sendStatistic. Every field is
 * optional, and unset ones stay null, which Gson leaves out of the JSON by default.
 */
package com.renrimex.blockchain.statistics;

import com.renrimex.blockchain.model.bean.params.StatsParams;

public class ClickStatistic extends AbstractStatistic {

    private String cType;
    private String state;
    private String source;
    private String content;
    private String tag;
    private StatsParams statsParams;

    public static class Builder {

        /**
         * The builder fills a single instance and build returns that same object. Setters called
         * after build still change it, and a second build returns it again.
         */
        private final ClickStatistic statistic = new ClickStatistic();

        public Builder setCType(String cType) {
            statistic.cType = cType;
            return this;
        }

        public Builder setState(String state) {
            statistic.state = state;
            return this;
        }

        public Builder setSource(String source) {
            statistic.source = source;
            return this;
        }

        public Builder setContent(String content) {
            statistic.content = content;
            return this;
        }

        public Builder setTag(String tag) {
            statistic.tag = tag;
            return this;
        }

        public Builder setStatsParams(StatsParams statsParams) {
            statistic.statsParams = statsParams;
            return this;
        }

        public ClickStatistic build() {
            return statistic;
        }
    }
}
