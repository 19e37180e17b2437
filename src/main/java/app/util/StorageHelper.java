/*
 * mkdirs also creates missing parents, and its result is ignored. A second call has no effect once
 * the folder exists.
 */
package app.util;

import android.content.Context;

import com.example.mbitlyrical.application.MyApplication;

/**
 * Run once storage may be written: creates the app folder that MyApplication.onCreate placed in
 * the external files directory.
 */
public class StorageHelper {

    public static void initStorage(Context context) {
        MyApplication.appFolder.mkdirs();
    }
}
