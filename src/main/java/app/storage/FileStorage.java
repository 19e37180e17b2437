/*
 * Resolves the app's storage folders, extracts zip archives and decrypts files. Each directory
 * getter builds a path, creates the folder with mkdirs if it is missing, and returns the path.
 * Folders under getBaseStorageDir sit in the external files area, while unzip, zip and
 * asset_bundle sit in the app's private data dir. decryptFile reads a whole file through
 * blowfishTransform, which keys Blowfish with the string from getSignatureHash, so decryption
 * depends on the app's signing certificate.
 */
package app.storage;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.example.mbitlyrical.application.MyApplication;

import app.util.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class FileStorage {

    public static String tempAudioDirName = "ffpTempAud";
    public static String defaultLanguageIds = "28,31";
    public static String defaultCount = "13";
    public static String deviceType = "android";

    /**
     * The app name becomes the folder name inside the external files dir.
     */
    public final String getAppName() {
        return MyApplication.appName;
    }

    /**
     * @return the DataDir folder inside the base storage dir
     */
    public String getDataDir() {
        // getBaseStorageDir already ends with a separator, so plain concatenation gives
        // ".../<appName>/DataDir" with no trailing separator.
        String dataDirPath = getBaseStorageDir() + "DataDir";
        File dataDir = new File(dataDirPath);
        // The result of mkdirs is ignored, so the path is returned even if the folder could not be
        // created.
        if (!dataDir.exists()) {
            dataDir.mkdirs();
        }
        return dataDirPath;
    }


    public String getUnzipDir() {
        // This folder is under the app's private data dir, not the external base dir used by
        // getDataDir.
        String unzipDir = MyApplication.getInstance().getApplicationInfo().dataDir + File.separator + "unzip";
        File unzip = new File(unzipDir);
        if (!unzip.exists()) {
            unzip.mkdirs();
        }
        return unzipDir;
    }

    public String getAssetBundlePath() {
        String assetBundleDir = MyApplication.getInstance().getApplicationInfo().dataDir + "/asset_bundle";
        File assetBundle = new File(assetBundleDir);
        if (!assetBundle.exists()) {
            assetBundle.mkdirs();
        }
        return assetBundleDir;
    }


    public String getAssetBundleStorageDir() {
        String path = getBaseStorageDir() + "assetBundle";
        File assetBundleStorageDir = new File(path);
        if (!assetBundleStorageDir.exists()) {
            assetBundleStorageDir.mkdirs();
        }
        return path;
    }

    public String getZipDir() {
        String zipDir = MyApplication.getInstance().getApplicationInfo().dataDir + "/zip";
        File zip = new File(zipDir);
        if (!zip.exists()) {
            zip.mkdirs();
        }
        return zipDir;
    }

    /**
     * The returned path ends with File.separator, and callers append folder names straight onto
     * it.
     */
    public final String getBaseStorageDir() {
        String path = MyApplication.externalFilesDir + File.separator + getAppName() + File.separator;
        File baseDir = new File(path);
        if (!baseDir.exists()) {
            baseDir.mkdirs();
        }
        return path;
    }

    /**
     * Extracts every entry below destination and streams each in 8192-byte chunks.
     */
    public static void unzipFile(File zipFile, File destination) throws IOException {

        // Streams each entry into its own file under destination and skips entries whose canonical
        // path falls outside it. A failure while writing deletes that file and rethrows. Both
        // streams are closed in finally blocks.
        ZipInputStream zis = new ZipInputStream(
                new BufferedInputStream(new FileInputStream(zipFile)));
        try {
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[8192];
            // The trailing separator keeps sibling folders from passing the prefix test. With
            // destination /data/unzip, entry "../unzip2/x" resolves to /data/unzip2/x, which does
            // not start with "/data/unzip/" and is skipped.
            String destinationDir = destination.getCanonicalPath() + File.separator;
            while ((ze = zis.getNextEntry()) != null) {
                Logger.error("Tag", "Folder Name=>" + ze.getName());
                File file = new File(destination, ze.getName());
                // skip entries that would be written outside the destination folder
                if (!file.getCanonicalPath().startsWith(destinationDir))
                    continue;
                // A file entry's parent folder is created too, since an archive need not list its
                // folders as separate entries.
                File dir = ze.isDirectory() ? file : file.getParentFile();
                // isDirectory is checked first because mkdirs returns false for a folder that
                // already exists, which would otherwise throw here.
                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: " +
                            dir.getAbsolutePath());
                if (ze.isDirectory())
                    continue;
                FileOutputStream fout = new FileOutputStream(file);
                try {
                    // read returns -1 at the end of the current entry, not of the whole archive,
                    // so this loop copies exactly one entry.
                    while ((count = zis.read(buffer)) != -1)
                        fout.write(buffer, 0, count);
                } catch (Exception ex) {
                    // The partly written file is dropped and the caller learns that the unzip failed.
                    Logger.error("Tag", ex.getMessage());
                    file.delete();
                    throw ex;
                } finally {
                    fout.close();
                }
            }
        } finally {
            zis.close();
        }
    }

    /**
     * Errors are printed, not thrown, so callers cannot tell from this call whether outputFile was
     * written.
     */
    public static void decryptFile(Context context, File inputFile, File outputFile) {
        // FileOutputStream creates or truncates outputFile before decryption runs. The decrypted
        // bytes are written only after the whole transform succeeds, so a failure leaves an empty
        // output file.
        FileInputStream fileStream = null;
        FileOutputStream output = null;
        byte[] decrypted = null;
        try {
            fileStream = new FileInputStream(inputFile);
            output = new FileOutputStream(outputFile);
            decrypted = blowfishTransform(Cipher.DECRYPT_MODE, context, fileStream);
            output.write(decrypted);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileStream != null) fileStream.close();
                if (output != null) output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Handles encryption and decryption alike through transformMode. The key is the raw bytes of
     * the signature hash string, which includes its trailing newline: 28 + 1 = 29 bytes, or 232
     * bits. The cipher uses the provider's default mode and padding for "Blowfish". The stream is
     * closed here, so callers must not read from it afterwards.
     */
    public static byte[] blowfishTransform(int transformMode, Context context, InputStream inputStream)
            throws Exception {

        SecretKeySpec secretKeySpec = new SecretKeySpec(getSignatureHash(context).getBytes(), "Blowfish");
        Cipher cipher = Cipher.getInstance("Blowfish");
        cipher.init(transformMode, secretKeySpec);

        byte[] dataBytes = new byte[inputStream.available()];
        inputStream.read(dataBytes);

        // doFinal works on the whole input in one call, so the input and its result are both held
        // in memory together.
        byte[] finalExtractedBytes = cipher.doFinal(dataBytes);

        inputStream.close();

        return finalExtractedBytes;
    }

    /**
     * Base64 of the SHA-1 digest of a signature; with Base64.DEFAULT the 20-byte digest
     * becomes 28 characters plus a trailing newline.
     */
    public static String getSignatureHash(Context context) {

        // Each signature overwrites sig, so with several signers the last one's hash is used. Any
        // exception is printed and the method falls through to the empty-string return.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_SIGNATURES);

            Signature[] signatures = info.signatures;
            int signatureLength = signatures.length;
            String sig = "";
            for (int i = 0; i < signatureLength; i++) {
                Signature signature = signatures[i];
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                sig = new String(Base64.encode(md.digest(), Base64.DEFAULT));
            }
            return sig;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}
