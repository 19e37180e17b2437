/*
 * Gson model of the "more apps" answer; installed is not among the JSON fields shown and is set
 * through setInstalled.
 */
package app.model;

import java.util.ArrayList;

/**
 * The "more apps" list the API answers, read by Gson: {"baseUrl": "http://host/", "apps":
 * [{"appName": "...", "packageName": "...", "iconPath": "icons/a.png"}, ...]}. An icon's URL is
 * baseUrl + iconPath.
 */
public class AdsResponse {

    private String baseUrl;
    /**
     * Gson leaves apps null when the key is missing, so callers check it before looping.
     */
    private ArrayList<AppItem> apps;

    public String getBaseUrl() {
        return baseUrl;
    }

    public ArrayList<AppItem> getApps() {
        return apps;
    }

    public static class AppItem {
        private String appName;
        private String packageName;
        private String iconPath;
        /**
         * Gson leaves a missing boolean at false, so this is false until setInstalled runs.
         */
        private boolean installed;

        public String getAppName() {
            return appName;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getIconPath() {
            return iconPath;
        }

        public boolean isInstalled() {
            return installed;
        }

        public void setInstalled(boolean installed) {
            this.installed = installed;
        }
    }
}
