/*
 * Holds one page's name, id and type plus a Metrics object, and turns them into a pipe-delimited
 * line. Callers fetch the Metrics through getMetrics and set its values in place. Metrics is a
 * non-static inner class, so each instance belongs to the PerformanceData that created it.
 */
package com.mivaro.statistics.beans;

public final class PerformanceData {

    private String pageName;
    private String pageId;
    private String pageType;
    private Metrics metrics = new Metrics();

    public final void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public final void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public final void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public final Metrics getMetrics() {
        return this.metrics;
    }

    @Override
    public final String toString() {
        StringBuffer buffer = new StringBuffer(100);
        // The field order is pageName, pageId, pageType, loadTime, renderTime, name and domTime.
        // Unset strings print as "null". A float whose absolute value is below 0.01 is written as
        // an empty field, so loadTime 0.005 gives "" and 12.5 gives "12.5".
        buffer.append(pageName).append("|")
                .append(pageId).append("|")
                .append(pageType).append("|")
                .append(Math.abs(metrics.loadTime) < 0.01f ? "" : (Object) Float.valueOf(metrics.loadTime)).append("|")
                .append(Math.abs(metrics.renderTime) < 0.01f ? "" : (Object) Float.valueOf(metrics.renderTime)).append("|")
                .append(metrics.name).append("|")
                .append(Math.abs(metrics.domTime) < 0.01f ? "" : (Object) Float.valueOf(metrics.domTime));
        return buffer.toString();
    }

    /**
     * All three floats default to 0, which toString writes as empty fields until they are set.
     */
    public final class Metrics {
        private float loadTime;
        private float renderTime;
        private String name;
        private float domTime;

        public final float getLoadTime() {
            return loadTime;
        }

        public final void setLoadTime(float loadTime) {
            this.loadTime = loadTime;
        }

        public final float getRenderTime() {
            return renderTime;
        }

        public final void setRenderTime(float renderTime) {
            this.renderTime = renderTime;
        }

        public final String getName() {
            return name;
        }

        public final void setName(String name) {
            this.name = name;
        }

        public final float getDomTime() {
            return domTime;
        }

        public final void setDomTime(float domTime) {
            this.domTime = domTime;
        }
    }

}
