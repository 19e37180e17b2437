// Stand-in for Facebook Audience Network (com.facebook.ads.AdSettings): the kind of test ads asked for.
package com.facebook.ads;

public class AdSettings {
    public static TestAdType testAdType = TestAdType.DEFAULT;

    public static void setTestAdType(TestAdType type) {
        testAdType = type;
    }

    public enum TestAdType {
        /**
         * Only DEFAULT exists here, unlike Audience Network's enum, which lists more test ad
         * types.
         */
        DEFAULT("DEFAULT");

        private final String adTypeString;

        TestAdType(String adTypeString) {
            this.adTypeString = adTypeString;
        }

        public String getAdTypeString() {
            return adTypeString;
        }
    }
}
