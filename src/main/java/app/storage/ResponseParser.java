/*
 * Takes the server's theme response, records the refresh interval and load times in PrefStore, and
 * rewrites each theme's file names into full paths by prefixing the base paths from the response.
 * The results are saved through ThemeFileStore in this order: the WhatsNew list, one list per
 * category, the category tabs, and a combined searchlist. A JSONException stops the rest of the
 * work, but anything already saved stays saved.
 */
package app.storage;

import android.content.Context;

import app.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {

    public void processResponse(JSONObject response, Context context) {
        try {
            // All five base paths are read first, so if any is missing nothing is stored at all.
            String category_path = response.getString("category_path");
            String bundle_path = response.getString("bundle_path");
            String thumb_big_path = response.getString("thumb_big_path");
            String thumb_small_path = response.getString("thumb_small_path");
            String sound_path = response.getString("sound_path");

            try{
                // An absent key stores the default 120. A value that is not a number throws
                // NumberFormatException into the inner catch, which stores nothing, and parsing
                // goes on.
                if(response.has("apicallinterval")){
                    int apiValue = Integer.parseInt(response.getString("apicallinterval"));
                    PrefStore.getInstance(context).putInt("api_call_time", apiValue);
                }else {
                    PrefStore.getInstance(context).putInt("api_call_time", 120);
                }

            }catch (Exception e){
                e.printStackTrace();
            }
            // Two load times are saved: a formatted local date-time string and epoch milliseconds.
            // The second comes from its own currentTimeMillis call, so the two can differ
            // slightly.
            long nowMillis = System.currentTimeMillis();

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(nowMillis);

            // This formatter uses the device's default locale and time zone.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            String formatted = formatter.format(calendar.getTime());
            Logger.debug("dateforrow",formatted);

            PrefStore.getInstance(context).putString("pref_key_timestamp",formatted);

            PrefStore.getInstance(context).putString("pref_last_load_time", String.valueOf(System.currentTimeMillis()));

            // Both arrays are required and are read before any theme is rewritten.
            JSONArray data = response.getJSONArray("data");
            JSONArray newTheme = response.getJSONArray("newTheme");

            for (int j = 0; j < newTheme.length(); j++) {
                JSONObject oneObject = newTheme.getJSONObject(j);
                // put replaces keys in the same objects held by newTheme, so newTheme.toString()
                // afterwards holds the prefixed values. Joining is plain concatenation: a base of
                // "b/" and a name of "x.zip" give "b/x.zip", so each base must already end with
                // its separator.
                String theme_bundle = oneObject.getString("Theme_Bundle");
                String ThumnailBig = oneObject.getString("Thumnail_Big");
                String ThumnailSmall = oneObject.getString("Thumnail_Small");
                String SoundFile="";

                try {
                    SoundFile = oneObject.getString("SoundFile");
                }catch (JSONException ex){
                    ex.printStackTrace();
                }

                //setting final based on names received from the server
                oneObject.put("Theme_Bundle", bundle_path + theme_bundle);
                oneObject.put("Thumnail_Big", thumb_big_path + ThumnailBig);
                oneObject.put("Thumnail_Small", thumb_small_path + ThumnailSmall);
                oneObject.put("SoundFile", sound_path + SoundFile);
                // Only the new-theme entries get this extra "abc" key, which holds the parse time
                // as a Date.
                oneObject.put("abc", calendar.getTime());
            }
            ThemeFileStore.saveThemeCatJson(newTheme.toString(),"WhatsNew");

            // allCategories holds a reduced copy of each category with only Id, Cat_Name and the
            // optional count. allThemes gathers every rewritten theme from all categories.
            JSONArray allCategories = new JSONArray();
            JSONArray allThemes = new JSONArray();
            for (int i = 0; i < data.length(); i++) {
                JSONObject oneObject = data.getJSONObject(i);

                String categoryId = oneObject.getString("Id");
                String categoryName = oneObject.getString("Cat_Name");
                String total_themes = "";
                // The count key is left out when it is absent and also when its value is an empty
                // string.
                if(oneObject.has("themes_total_count")){
                    total_themes = oneObject.getString("themes_total_count");
                }else{
                    total_themes = "";
                }

                JSONObject category = new JSONObject();
                category.put("Id", categoryId);
                category.put("Cat_Name", categoryName);
                if(!total_themes.equals("")){
                    category.put("themes_total_count", total_themes);
                }

                allCategories.put(category);
                JSONArray categoryThemes = oneObject.getJSONArray("themes");
                Logger.debug("TotalTheme",categoryThemes.toString());
                for (int j = 0; j < categoryThemes.length(); j++) {
                    JSONObject theme = categoryThemes.getJSONObject(j);
                    String theme_bundle = theme.getString("Theme_Bundle");
                    String ThumnailBig = theme.getString("Thumnail_Big");
                    String ThumnailSmall = theme.getString("Thumnail_Small");
                    // As in the new-theme loop, a missing SoundFile leaves the URL as sound_path
                    // alone.
                    String SoundFile = "";
                    try {

                     SoundFile = theme.getString("SoundFile");

                    }catch (JSONException ex){
                        ex.printStackTrace();
                    }

                    //setting final based on names received from the server
                    theme.put("Theme_Bundle", bundle_path + theme_bundle);
                    theme.put("Thumnail_Big", thumb_big_path + ThumnailBig);
                    theme.put("Thumnail_Small", thumb_small_path + ThumnailSmall);
                    theme.put("SoundFile", sound_path + SoundFile);
                    allThemes.put(theme);
                }
                // Each category's rewritten themes are saved under that category's name.
                ThemeFileStore.saveThemeCatJson(categoryThemes.toString(), categoryName);

            }

            //saving categories
            ThemeFileStore.saveTabJson(allCategories.toString());

            //saving all themes of all categories
            ThemeFileStore.saveThemeCatJson(allThemes.toString(), "searchlist");
            Logger.debug("WhatsNewJson",allThemes.toString());

        } catch (JSONException e) {

            // Only JSONException is caught here. Preferences and files written before the failure
            // are kept.
            Logger.debug("RetrofitResponce", "Error.. " + e.getMessage());
            e.printStackTrace();
        }
    }

}
