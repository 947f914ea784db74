/*
 * Collects a page statistic's pType through a Builder that fills one instance; build returns that
 * same instance, so later setPType calls still change it.
 */
package com.renrimex.blockchain.statistics;

public class PageStatistic extends AbstractStatistic {

    private String pType;

    public static class Builder {

        private final PageStatistic statistic = new PageStatistic();

        public Builder setPType(String pType) {
            statistic.pType = pType;
            return this;
        }

        public PageStatistic build() {
            return statistic;
        }
    }
}
