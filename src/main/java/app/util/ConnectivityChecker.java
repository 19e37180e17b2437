/*
 * Inherits the network checks of NetworkUtils and adds one static path. The directory is computed
 * once, when the class loads, and is not created here.
 */
package app.util;

import android.os.Environment;

import com.example.mbitlyrical.application.MyApplication;

import java.io.File;

/**
 * The connection check of NetworkUtils, and the folder the made videos are saved in
 * (Movies/&lt;app name&gt; of the shared storage).
 */
public class ConnectivityChecker extends NetworkUtils {

    public static File mediaDirectory = new File(Environment.getExternalStorageDirectory(),
            Environment.DIRECTORY_MOVIES + File.separator + MyApplication.appName);
}
