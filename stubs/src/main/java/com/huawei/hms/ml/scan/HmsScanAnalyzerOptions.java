/*
 * Stand-in for com.huawei.hms.ml.scan.HmsScanAnalyzerOptions (Huawei Scan Kit), which no served
 * repository carries. Holds the scan types to look for (a bit set of HmsScan.*_SCAN_TYPE, 0 for
 * all) and the photo mode flag.
 */
package com.huawei.hms.ml.scan;

public class HmsScanAnalyzerOptions {
    public final int mode;
    public final boolean photoMode;

    private HmsScanAnalyzerOptions(int mode, boolean photoMode) {
        this.mode = mode;
        this.photoMode = photoMode;
    }

    public static class Creator {
        private int mode = HmsScan.ALL_SCAN_TYPE;
        private boolean photoMode;

        public Creator setHmsScanTypes(int type, int... moreTypes) {
            int m = type;
            if (moreTypes != null) {
                for (int t : moreTypes) {
                    m |= t;
                }
            }
            this.mode = m;
            return this;
        }

        public Creator setPhotoMode(boolean photoMode) {
            this.photoMode = photoMode;
            return this;
        }

        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions(mode, photoMode);
        }
    }
}
