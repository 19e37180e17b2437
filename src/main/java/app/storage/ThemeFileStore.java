/*
 * Stores server JSON as local files and parses it into model objects for themes, particle bundles
 * and categories. Save methods write a whole string to a fixed or caller-named file, each getting
 * the folder path from getAssetRootPath so the folder exists first. Read methods return the whole
 * file as a String, or null on any failure. Parse methods take such strings, map keys to setters
 * and derive local download, zip, extract and bundle paths from FileStorage directories. The only
 * shared state is the three public static name fields.
 */
package app.storage;

import android.util.Log;

import app.model.CategoryInfo;
import app.model.ParticleItem;
import app.model.ThemeItem;

import com.example.mbitlyrical.application.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps downloaded JSON as files under the app data folder (/data/data/<package>)/asset_theam and turns that JSON into
 * model items. Writers and readers both use the platform default charset, which is UTF-8 on
 * Android.
 */
public class ThemeFileStore {
	/**
	 * These are not final, so reassigning one moves every later save and read, including the
	 * readers that build the path themselves.
	 */
	public static String assetFolder = "asset_theam";
	public static String tabJsonFileName = "all_tab_offline_json.json";
	public static String languageJsonFileName = "all_language_json.json";
	
	/**
	 * Removes the folder's contents but keeps the folder itself, and does nothing if it does not
	 * exist, because deleteChildren checks isDirectory.
	 */
	public static void clearAssetFolder()
	{
		String jsonRootPath = MyApplication.getInstance().getApplicationInfo().dataDir + "/" + assetFolder;
		File assetDir = new File(jsonRootPath);
		deleteChildren(assetDir);
	}
	
	/**
	 * Deletes only direct children and ignores each delete result; File.delete returns false for a
	 * non-empty subdirectory, so such an entry and its contents stay.
	 */
	public static void deleteChildren( File assetDir )
	{
		if(assetDir.isDirectory())
		{
			String[] children = assetDir.list();
			for(int i=0; i< children.length; i++)
	    		{
	    			new File(assetDir, children[i]).delete();
	    		}
		}
	}
	
	/**
	 * Creates the folder on first use with a single mkdir whose result is ignored, then returns
	 * its absolute path. Every save method and readAdsJson go through here, while the other
	 * readers do not create the folder.
	 */
	public static String getAssetRootPath()
	{
			String jsonRootPath = MyApplication.getInstance().getApplicationInfo().dataDir + "/" + assetFolder;
			File assetDir = new File(jsonRootPath);
			
			if(!assetDir.exists())
	    		{
	    			assetDir.mkdir();
	    		}
			
			Log.d("WWW", "AssetRootPath = " + jsonRootPath);
			return assetDir.getAbsolutePath();
	}
	
	
//===========================================================Theames =============================================================================

	public static void saveTabJson( String mJsonResponse )
        {
		try {
			// FileWriter without an append flag truncates, so each save replaces the whole
			// previous file.
			FileWriter file = new FileWriter(getAssetRootPath() + "/" + tabJsonFileName);
			file.write(mJsonResponse);
			file.flush();
			file.close();
			Log.d("WWW", "saveTabJson() called Save Done");
		} catch (Exception e) {
			// Failures are only printed; callers get no signal that the file was not written.
			e.printStackTrace();
		}
	}

	/**
	 * The file name is catName plus .json with no renaming, so readThemeJson finds a What's New
	 * category only if it was saved as WhatsNew.
	 */
	public static void saveThemeCatJson( String mJsonResponse, String catName )
        {
		try {
			String jsonRootPath = getAssetRootPath();
			Log.d("RPRP", "saveThemeCatJson() called");
			Log.d("RPRP", "catName = " + catName);
			Log.d("RPRP", "mJsonResponse = " + mJsonResponse);
			Log.d("RPRP", "NewTheme Path = " + jsonRootPath + "/" + catName + ".json");

			FileWriter file = new FileWriter(jsonRootPath + "/" + catName +".json");
			file.write(mJsonResponse);
			file.flush();
			file.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void saveAdsJson( String mJsonResponse )
        {
		try {
			// The name is a literal rather than a field, so it has to match the one in readAdsJson
			// by hand.
			FileWriter file = new FileWriter(getAssetRootPath() + "/" + "ads_json.json");
			file.write(mJsonResponse);
			file.flush();
			file.close();
			Log.d("WWW", "saveAdsJson() called Save Done");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Appends .json to fileName, so saveJsonFile(json, "all_language_json") writes the file that
	 * readLanguageJson reads.
	 */
	public static void saveJsonFile( String mJsonResponse, String fileName )
        {
		try {
			
			FileWriter file = new FileWriter(getAssetRootPath() + "/" + fileName + ".json");
			file.write(mJsonResponse);
			file.flush();
			file.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The buffer size comes from available(), and a single read fills it before decoding. A
	 * missing file or any other exception yields null.
	 */
	public static String readAdsJson()
        {
		 String JsonStr = null;
		  try {
		   File f = new File(getAssetRootPath() + "/" + "ads_json.json");
		   FileInputStream is = new FileInputStream(f);
		   int size = is.available();
		   byte[] buffer = new byte[size];
		   is.read(buffer);
		   is.close();
		   JsonStr = new String(buffer);
		  } catch (Exception e) {
			  e.printStackTrace();
		  }
		 return JsonStr;
	}
	
	public static String readLanguageJson()
        {
		String JsonStr = null;
		try {
			
			// Builds the path without getAssetRootPath, so a missing folder is not created here
			// and the read simply fails with null.
			String jsonRootPath = MyApplication.getInstance().getApplicationInfo().dataDir + "/" + assetFolder;
			File file = new File(jsonRootPath + "/" + languageJsonFileName);
			FileInputStream stream = new FileInputStream(file);
		    byte[] buffer = new byte[stream.available()];
		    stream.read(buffer);
		    stream.close();
		    JsonStr = new String(buffer);
		   }
		catch (Exception e) {
			e.printStackTrace();
		   }
		
		return JsonStr;
	}
	
	public static String readTabJson()
        {
		 String JsonStr = null;
		  try {
		   
		   String jsonRootPath = MyApplication.getInstance().getApplicationInfo().dataDir + "/" + assetFolder;
		   File file = new File(jsonRootPath + "/" + tabJsonFileName);
		   FileInputStream stream = new FileInputStream(file);
		   int size = stream.available();
		   byte[] buffer = new byte[size];
		   stream.read(buffer);
		   stream.close();
		   JsonStr = new String(buffer);
		  } catch (Exception e) {
			  e.printStackTrace();
		  }
		 return JsonStr;
	}
	
	public static String readThemeJson(String catName)
        {
		 String JsonStr = null;
		  try {
			  // A null catName throws here and the catch turns it into a null result. Only this
			  // exact display name is renamed.
			  if(catName.equals("What's New"))
				  catName = "WhatsNew";
		   
		   String jsonRootPath = MyApplication.getInstance().getApplicationInfo().dataDir + "/" + assetFolder;
		   // For catName "Love" this reads <dataDir>/asset_theam/Love.json.
		   File file = new File(jsonRootPath + "/" + catName + ".json");
		   FileInputStream stream = new FileInputStream(file);
		   int size = stream.available();
		   byte[] buffer = new byte[size];
		   stream.read(buffer);
		   stream.close();
		   JsonStr = new String(buffer);
		  } catch (Exception e) {
			  e.printStackTrace();
		  }
		 return JsonStr;
	}

	/**
	 * Returns null for null input or when any key is missing or mistyped. For example,
	 * Thumnail_Big "x/y/rose.jpg" gives archiveName "rose.jpg", zipName "rose" and zip path
	 * <ZipDir>/rose.zip.
	 */
	public static ThemeItem parseThemeJson( String mJsonResponse ) 
        {
		// The FileStorage directories are read before the null check, so they are looked up even
		// for null input.
		ThemeItem themeItem = null;
		FileStorage fileStorage = new FileStorage();
		String dataDir = new File(fileStorage.getDataDir()).getAbsolutePath();
		String zipDir = fileStorage.getZipDir();
		String mbitDir = fileStorage.getAssetBundleStorageDir();
		String unityDir = fileStorage.getAssetBundlePath();
		
		if (mJsonResponse != null) {
			try {
			//	Parse Item Data
				JSONObject itemObj = new JSONObject(mJsonResponse);
				themeItem = new ThemeItem();
				// Thumnail_Small is not read by this parser, so thumbUrl stays unset on items it
				// returns.
				themeItem.setId(itemObj.getInt("Id"));
				themeItem.setPremium(itemObj.getString("Is_Preimum") );
				themeItem.setArchiveUrl(itemObj.getString("Thumnail_Big"));
				themeItem.setName(itemObj.getString("Theme_Name"));
				themeItem.setGameObjectName(itemObj.getString("GameobjectName"));
				themeItem.setThemeCounter(itemObj.getString("Theme_Counter"));
				themeItem.setAppVersion(itemObj.getString("App_Version"));
				themeItem.setVideoUrl(itemObj.getString("Theme_Bundle"));
				
				String archiveName = itemObj.getString("Thumnail_Big");
				// With no slash, lastIndexOf returns -1, so the whole string becomes archiveName.
				archiveName =  archiveName.substring(archiveName.lastIndexOf("/")+1);
				themeItem.setFileName(archiveName);
				themeItem.setArchiveFilePath( dataDir + File.separator + archiveName);
				
				// A name without a dot makes lastIndexOf return -1 and substring throw
				// StringIndexOutOfBoundsException, which the JSONException handler does not catch.
				String zipName = archiveName.substring(0, archiveName.lastIndexOf(".") );
				themeItem.setExtractDir( fileStorage.getUnzipDir() + File.separator + zipName );
				themeItem.setDecryptedArchivePath( zipDir + File.separator + zipName + ".zip" );
				// The video paths use the theme name, not the archive name, so two themes with the
				// same Theme_Name share these files.
				themeItem.setVideoFilePath( mbitDir + File.separator + themeItem.getName() + ".mbit" );
				themeItem.setDecryptedVideoPath( unityDir + File.separator + themeItem.getName() + ".unity3d" );
				
				Log.e("zipname", "Local   " + themeItem.getDecryptedArchivePath());
	    
			} 
			catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
		return themeItem;
	}

	public static ArrayList<ThemeItem> parseThemeList( String mJsonResponse ) 
        {
		// Returns null for null input or any failure inside the array, and an empty list for an
		// empty array.
		ArrayList<ThemeItem> items = new ArrayList<ThemeItem>();
		FileStorage fileStorage = new FileStorage();
		String dataDir = new File(fileStorage.getDataDir()).getAbsolutePath();
		String zipDir = fileStorage.getZipDir();
		String mbitDir = fileStorage.getAssetBundleStorageDir();
		String unityDir = fileStorage.getAssetBundlePath();
		
		if (mJsonResponse != null) {
			try {
			//	Parse Item Data
				JSONArray itemList = new JSONArray(mJsonResponse);

				for (int i = 0; i < itemList.length(); i++) {
					JSONObject itemObj = itemList.getJSONObject(i);
					ThemeItem item = new ThemeItem();
					item.setId(itemObj.getInt("Id"));
					// Is_Preimum and Theme_Counter are optional here: a missing one is logged and
					// left unset, while any other missing key abandons the whole list.
					try {
					item.setPremium(itemObj.getString("Is_Preimum") ); }
					catch(JSONException e) { e.printStackTrace(); }
					item.setArchiveUrl(itemObj.getString("Thumnail_Big"));
					item.setThumbUrl(itemObj.getString("Thumnail_Small"));
					item.setName(itemObj.getString("Theme_Name"));
					item.setGameObjectName(itemObj.getString("GameobjectName"));
					try {
					item.setThemeCounter(itemObj.getString("Theme_Counter")); }
					catch(JSONException e) { e.printStackTrace(); }
					item.setAppVersion(itemObj.getString("App_Version"));
					item.setVideoUrl(itemObj.getString("Theme_Bundle"));
					
					String archiveName = itemObj.getString("Thumnail_Big");
					archiveName =  archiveName.substring(archiveName.lastIndexOf("/")+1);
					item.setFileName(archiveName);
					item.setArchiveFilePath( dataDir + File.separator + archiveName);
					
					String zipName = archiveName.substring(0, archiveName.lastIndexOf(".") );
					item.setExtractDir( fileStorage.getUnzipDir() + File.separator + zipName );
					item.setDecryptedArchivePath( zipDir + File.separator + zipName + ".zip" );
					item.setVideoFilePath( mbitDir + File.separator + item.getName() + ".mbit" );
					item.setDecryptedVideoPath( unityDir + File.separator + item.getName() + ".unity3d" );
					
					items.add(item);
				}
				return items;
		    
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}
	
	
	public static ArrayList<ParticleItem> parseBundleList( String mJsonResponse ) 
	{
		ArrayList<ParticleItem> items = new ArrayList<ParticleItem>();
		FileStorage fileStorage = new FileStorage();

		new File(fileStorage.getDataDir()).getAbsolutePath();
		fileStorage.getZipDir();
		String mbitDir = fileStorage.getAssetBundleStorageDir();
		String unityDir = fileStorage.getAssetBundlePath();
		
		if (mJsonResponse != null) {
			try {
			//	Parse Item Data
				JSONArray itemList = new JSONArray(mJsonResponse);

				for (int i = 0; i < itemList.length(); i++) {
					JSONObject itemObj = itemList.getJSONObject(i);
					ParticleItem item = new ParticleItem();
					
					item.setGameObjectName(itemObj.getString("GameobjectName"));	
					// Only the exact string 1 marks an item premium, and any other value means not
					// premium. A missing key makes the whole list null.
					if(itemObj.getString("Is_Preimum").equals("1")) {
						item.setPremium(true);
						Log.i("VVV","Is_Preimum : True");
					}
					
					else {	
						item.setPremium(false);
						Log.i("VVV","Is_Preimum : false");
					}				
					
					try {
						item.setName(itemObj.getString("Theme_Name"));
					} catch(JSONException e) {
						// The fallback name also feeds setBundlePath, so every unnamed item maps
						// to <unityDir>/name.unity3d.
						item.setName("name");
						e.printStackTrace();
					}
					
					try {
						item.setThumbUrl(itemObj.getString("SoundFile"));
					} catch(JSONException e) {
						// If Thumnail_Small is missing too, this throw escapes the inner catch,
						// and the outer handler returns null for the whole list.
						item.setThumbUrl(itemObj.getString("Thumnail_Small"));
						e.printStackTrace();
					}
					item.setUrl(itemObj.getString("Theme_Bundle"));
					
					// Bundles shipped in the assets keep their own path
					if(itemObj.has("is_From_Asset"))
					{
						// Only the presence of is_From_Asset counts; its value is never read, and
						// Theme_Bundle is used as the path unchanged.
						item.setBundled(true);
						item.setEncryptedBundlePath(itemObj.getString("Theme_Bundle"));
					}
					else {
						item.setBundled(false);
						// A downloaded bundle's path is the asset bundle storage directory plus
						// whatever MyApplication.getFileName returns for the URL.
						item.setEncryptedBundlePath(mbitDir + File.separator + MyApplication.getFileName(item.getUrl()));
					}
					
					item.setBundlePath(unityDir + File.separator + item.getName() + ".unity3d" );
					
					items.add(item);
				}
				return items;
		    
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	public static ArrayList<CategoryInfo> parseCategoryList( String mJsonResponse ) {
		// Unlike the other list parsers, this never returns null. Null input gives an empty list,
		// and a failure partway keeps the categories parsed before it.
		ArrayList<CategoryInfo> categories = new ArrayList<CategoryInfo>();

		if (mJsonResponse != null) {
			try {
				// Parse Category Data
				JSONArray categoryList = new JSONArray(mJsonResponse);

				for (int i = 0; i < categoryList.length(); i++) 
				{
					CategoryInfo category = new CategoryInfo();

					JSONObject categoryObj = categoryList.getJSONObject(i);
					// Id is read as a string here, while the theme parsers read it with getInt.
					category.setId(categoryObj.getString("Id"));
					category.setName(categoryObj.getString("Cat_Name"));
					// The server may leave the count out; -1 stands for an unknown count.
					category.setTotalCount(categoryObj.optString("themes_total_count", "-1"));
					categories.add(category);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return categories;
	}
}
