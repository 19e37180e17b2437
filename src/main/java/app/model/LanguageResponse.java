/*
 * Gson model of the language list; selected is not part of the answer and is set through
 * setSelected.
 */
package app.model;

import java.util.ArrayList;

/**
 * The language list the API answers, read by Gson: {"languageList": [{"id": 28, "name": "Hindi",
 * "country": "IN"}, ...]}. A language whose country is "default" is offered everywhere but India.
 */
public class LanguageResponse {

    /**
     * Gson leaves this null when the answer has no languageList key.
     */
    private ArrayList<LanguageItem> languageList;

    public ArrayList<LanguageItem> getLanguageList() {
        return languageList;
    }

    public static class LanguageItem {
        private int id;
        private String name;
        /**
         * Compared against "default" or a country code such as "IN" to decide where a language is
         * offered.
         */
        private String country;
        private boolean selected;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getCountry() {
            return country;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
