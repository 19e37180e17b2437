package app.util;

import android.content.Context;

import com.example.mbitlyrical.application.MyApplication;

import java.io.File;

/**
 * Run once storage may be written: points the app folder at the external files directory that
 * MyApplication.onCreate found (it was built from the default path when the class loaded) and
 * creates it.
 */
public class StorageHelper {

    public static void initStorage(Context context) {
        MyApplication.appFolder = new File(MyApplication.externalFilesDir, MyApplication.appName);
        MyApplication.appFolderPath = MyApplication.appFolder.getAbsolutePath();
        MyApplication.appFolder.mkdirs();
    }
}
