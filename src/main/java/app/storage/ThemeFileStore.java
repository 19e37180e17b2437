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
	public static String assetFolder = "asset_theam";
	public static String tabJsonFileName = "all_tab_offline_json.json";
	public static String languageJsonFileName = "all_language_json.json";
	
	/**
	 * Empties the folder but keeps the folder itself. Does nothing if the folder is absent.
	 */
	public static void clearAssetFolder()
	{
		String JsonRootPath = MyApplication.getInstance().getApplicationInfo().dataDir + "/" + assetFolder;
		File InternalStorage = new File(JsonRootPath);
		deleteChildren(InternalStorage);
	}
	
	/**
	 * Works one level deep only. File.delete returns false for a non-empty subdirectory, so nested
	 * folders and their contents stay.
	 */
	public static void deleteChildren( File InternalStorage )
	{
		if(InternalStorage.isDirectory())
		{
			String[] children = InternalStorage.list();
			for(int i=0; i< children.length; i++)
	    		{
	    			new File(InternalStorage, children[i]).delete();
	    		}
		}
	}
	
	public static String getAssetRootPath()
	{
			String JsonRootPath = MyApplication.getInstance().getApplicationInfo().dataDir + "/" + assetFolder;
			File InternalStorage = new File(JsonRootPath);
			
			// mkdir creates only the last folder, so the package data directory must already
			// exist. The path is returned whether or not creation succeeded.
			if(!InternalStorage.exists())
	    		{
	    			InternalStorage.mkdir();
	    		}
			
			Log.d("WWW", "AssetRootPath = " + JsonRootPath);
			return InternalStorage.getAbsolutePath().toString();
	}
	
	
//===========================================================Theames =============================================================================

	public static void saveTabJson( String mJsonResponse )
        {
		try {
			// FileWriter truncates, so each save replaces the previous tab JSON. Errors are only
			// printed and the caller is not told.
			FileWriter file = new FileWriter(getAssetRootPath() + "/" + tabJsonFileName);
			file.write(mJsonResponse);
			file.flush();
			file.close();
			Log.d("WWW", "mCreateAndSaveTabJsonFile() called Save Done");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void saveThemeCatJson( String mJsonResponse, String CatName )
        {
		try {
			String jsonRootPath = getAssetRootPath();
			Log.d("RPRP", "mCreateAndSaveNewTheamCatJsonFile() called");
			Log.d("RPRP", "CatName = " + CatName);
			Log.d("RPRP", "mJsonResponse = " + mJsonResponse);
			Log.d("RPRP", "NewTheme Path = " + jsonRootPath + "/" + CatName + ".json");

			// readThemeJson renames "What's New" to "WhatsNew" before reading, so that category
			// must be saved as "WhatsNew" to be found.
			FileWriter file = new FileWriter(jsonRootPath + "/" + CatName +".json");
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
			FileWriter file = new FileWriter(getAssetRootPath() + "/" + "ads_json.json");
			file.write(mJsonResponse);
			file.flush();
			file.close();
			Log.d("WWW", "mCreateAndSaveTabJsonFile() called Save Done");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Pass fileName without an extension. For example, "ads_json" writes the same file that
	 * saveAdsJson uses.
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
	 * Returns null when the file is missing or unreadable. The path goes through getAssetRootPath,
	 * so the folder is created if absent.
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
			
			// Builds the path directly, so unlike readAdsJson this never creates the folder.
			String JsonRootPath = MyApplication.getInstance().getApplicationInfo().dataDir + "/" + assetFolder;
			File file = new File(JsonRootPath + "/" + languageJsonFileName);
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
		   
		   String JsonRootPath = MyApplication.getInstance().getApplicationInfo().dataDir + "/" + assetFolder;
		   File file = new File(JsonRootPath + "/" + tabJsonFileName);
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
	
	public static String readThemeJson(String CatName)
        {
		 String JsonStr = null;
		  try {
			  // A null CatName throws here and the catch turns it into a null result. Only this
			  // exact display name is renamed.
			  if(CatName.equals("What's New"))
				  CatName = "WhatsNew";
		   
		   String JsonRootPath = MyApplication.getInstance().getApplicationInfo().dataDir + "/" + assetFolder;
		   File file = new File(JsonRootPath + "/" + CatName + ".json");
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
	 * Thumnail_Big "x/y/rose.jpg" gives thumbName "rose.jpg", zipName "rose" and zip path
	 * <ZipDir>/rose.zip.
	 */
	public static ThemeItem parseThemeJson( String mJsonResponse ) 
        {
		ThemeItem themeItem = null;
		FileStorage FS = new FileStorage();
		String ROOT = new File(FS.getDataDir()).getAbsolutePath();
		String ZipPath = FS.getZipDir();
		String MbitPath = FS.getAssetBundleStorageDir();
		String UnityPath = FS.getAssetBundlePath();
		
		if (mJsonResponse != null) {
			try {
			//	Parse Item Data
				JSONObject itemObj = new JSONObject(mJsonResponse);
				themeItem = new ThemeItem();
				themeItem.setId(itemObj.getInt("Id"));
				themeItem.setPremium(itemObj.getString("Is_Preimum") );
				themeItem.setArchiveUrl(itemObj.getString("Thumnail_Big"));
				themeItem.setName(itemObj.getString("Theme_Name"));
				themeItem.setGameObjectName(itemObj.getString("GameobjectName"));
				themeItem.setThemeCounter(itemObj.getString("Theme_Counter"));
				themeItem.setAppVersion(itemObj.getString("App_Version"));
				themeItem.setVideoUrl(itemObj.getString("Theme_Bundle"));
				
				String thumbName = itemObj.getString("Thumnail_Big");
				// With no "/" the index is -1, so the whole string is kept.
				thumbName =  thumbName.substring(thumbName.lastIndexOf("/")+1);
				themeItem.setFileName(thumbName);
				themeItem.setArchiveFilePath( ROOT + File.separator + thumbName);
				
				// A name without "." throws StringIndexOutOfBoundsException, which the
				// JSONException catch does not handle.
				String zipName = thumbName.substring(0, thumbName.lastIndexOf(".") );
				themeItem.setExtractDir( FS.getUnzipDir() + File.separator + zipName );
				themeItem.setDecryptedArchivePath( ZipPath + File.separator + zipName + ".zip" );
				themeItem.setVideoFilePath( MbitPath + File.separator + themeItem.getName() + ".mbit" );
				themeItem.setDecryptedVideoPath( UnityPath + File.separator + themeItem.getName() + ".unity3d" );
				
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
		ArrayList<ThemeItem> mLoadedItemList = new ArrayList<ThemeItem>();
		FileStorage FS = new FileStorage();
		String ROOT = new File(FS.getDataDir()).getAbsolutePath();
		String ZipPath = FS.getZipDir();
		String MbitPath = FS.getAssetBundleStorageDir();
		String UnityPath = FS.getAssetBundlePath();
		
		if (mJsonResponse != null) {
			try {
			//	Parse Item Data
				JSONArray itemList = new JSONArray(mJsonResponse);

				for (int i = 0; i < itemList.length(); i++) {
					JSONObject itemObj = itemList.getJSONObject(i);
					ThemeItem item = new ThemeItem();
					item.setId(itemObj.getInt("Id"));
					// Is_Preimum and Theme_Counter are optional. If either is missing, that field
					// stays unset and the item is kept.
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
					
					String thumbName = itemObj.getString("Thumnail_Big");
					thumbName =  thumbName.substring(thumbName.lastIndexOf("/")+1);
					item.setFileName(thumbName);
					item.setArchiveFilePath( ROOT + File.separator + thumbName);
					
					String zipName = thumbName.substring(0, thumbName.lastIndexOf(".") );
					item.setExtractDir( FS.getUnzipDir() + File.separator + zipName );
					item.setDecryptedArchivePath( ZipPath + File.separator + zipName + ".zip" );
					item.setVideoFilePath( MbitPath + File.separator + item.getName() + ".mbit" );
					item.setDecryptedVideoPath( UnityPath + File.separator + item.getName() + ".unity3d" );
					
					mLoadedItemList.add(item);
				}
				return mLoadedItemList;
		    
			} catch (JSONException e) {
				// Any other missing key drops the whole list, not just that item. An empty array
				// gives an empty list.
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}
	
	
	public static ArrayList<ParticleItem> parseBundleList( String mJsonResponse ) 
	{
		ArrayList<ParticleItem> mLoadedItemList = new ArrayList<ParticleItem>();
		FileStorage FS = new FileStorage();

		new File(FS.getDataDir()).getAbsolutePath();
		FS.getZipDir();
		String MbitPath = FS.getAssetBundleStorageDir();
		String UnityPath = FS.getAssetBundlePath();
		
		if (mJsonResponse != null) {
			try {
			//	Parse Item Data
				JSONArray itemList = new JSONArray(mJsonResponse);

				for (int i = 0; i < itemList.length(); i++) {
					JSONObject itemObj = itemList.getJSONObject(i);
					ParticleItem item = new ParticleItem();
					
					item.setGameObjectName(itemObj.getString("GameobjectName"));	
					// Only the exact string "1" counts as premium. A missing Is_Preimum makes the
					// whole list null.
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
						item.setName("name");
						e.printStackTrace();
					}
					
					try {
						item.setThumbUrl(itemObj.getString("SoundFile"));
					} catch(JSONException e) {
						// If Thumnail_Small is also missing, this throws out of the catch and the
						// whole list is null.
						item.setThumbUrl(itemObj.getString("Thumnail_Small"));
						e.printStackTrace();
					}
					item.setUrl(itemObj.getString("Theme_Bundle"));
					
					// Bundles shipped in the assets keep their own path
					if(itemObj.has("is_From_Asset"))
					{
						// Only the presence of is_From_Asset matters; its value is never read.
						item.setBundled(true);
						item.setEncryptedBundlePath(itemObj.getString("Theme_Bundle"));
					}
					else {
						item.setBundled(false);
						item.setEncryptedBundlePath(MbitPath + File.separator + MyApplication.getFileName(item.getUrl()));
					}
					
					item.setBundlePath(UnityPath + File.separator + item.getName() + ".unity3d" );
					
					mLoadedItemList.add(item);
				}
				return mLoadedItemList;
		    
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	/**
	 * Unlike the other parsers, null input gives an empty list, never null.
	 */
	public static ArrayList<CategoryInfo> parseCategoryList( String mJsonResponse ) {
		ArrayList<CategoryInfo> mLoadedList = new ArrayList<CategoryInfo>();

		if (mJsonResponse != null) {
			try {
				// Parse Category Data
				JSONArray categoryList = new JSONArray(mJsonResponse);

				for (int i = 0; i < categoryList.length(); i++) 
				{
					CategoryInfo category = new CategoryInfo();

					JSONObject categoryObj = categoryList.getJSONObject(i);
					category.setId(categoryObj.getString("Id"));
					category.setName(categoryObj.getString("Cat_Name"));
					// The server may leave the count out; -1 stands for an unknown count.
					category.setTotalCount(categoryObj.optString("themes_total_count", "-1"));
					mLoadedList.add(category);
				}
			} catch (JSONException e) {
				// Categories parsed before the failing element stay in the returned list.
				e.printStackTrace();
			}
		}
		return mLoadedList;
	}
}
