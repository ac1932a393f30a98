// Part of the small working replacement for Qiniu's upload SDK: the upload manager's settings.
package com.qiniu.android.storage;

public final class Configuration {
    final Recorder recorder;

    private Configuration(Builder builder) {
        recorder = builder.recorder;
    }

    public static class Builder {
        private Recorder recorder;

        public Builder recorder(Recorder recorder) {
            this.recorder = recorder;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
