package cn.bmob.v3;

import android.content.Context;

/** Stand-in for the Bmob SDK (not served): the configuration passed to Bmob.initialize. */
public class BmobConfig {
    final Context context;
    final String applicationId;

    BmobConfig(Builder builder) {
        context = builder.context;
        applicationId = builder.applicationId;
    }

    public static class Builder {
        private final Context context;
        private String applicationId;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public BmobConfig build() {
            return new BmobConfig(this);
        }
    }
}
