package com.huawei.hms.mlsdk.imgseg;

/** Stand-in for Huawei ML Kit's segmentation setting: holds what the callers set; the stand-in analyser reads none of it. */
public class MLImageSegmentationSetting {
    public int analyzerType;
    public int scene;
    public boolean exact;

    public static class Factory {
        private final MLImageSegmentationSetting setting = new MLImageSegmentationSetting();

        public Factory setAnalyzerType(int analyzerType) {
            setting.analyzerType = analyzerType;
            return this;
        }

        public Factory setScene(int scene) {
            setting.scene = scene;
            return this;
        }

        public Factory setExact(boolean exact) {
            setting.exact = exact;
            return this;
        }

        public MLImageSegmentationSetting create() {
            return setting;
        }
    }
}
