/*
 * Crops a batch of images one after another and hands the results to a Unity scene. onCreate reads
 * the image URIs and sequence numbers from intent extras, and startCrop shows the first image in a
 * UCrop fragment fixed to a 720 by 1280 ratio. Each crop result arrives through onCropFinish or
 * onActivityResult. CropImageTask then copies it into a temp folder, records it in the shared
 * MyApplication.mediaSources list and starts the next crop. After the last image,
 * collectSelectedPaths joins the stored paths with "?", and sendPathsToUnity delivers them,
 * possibly after an interstitial ad, then closes this activity and the gallery activity.
 */
package com.example.mbitlyrical.Videogallery.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropFragment;
import com.yalantis.ucrop.UCropFragmentCallback;

import app.ads.BannerAdLoader;
import app.ads.RemoteConfig;
import app.ads.interstitial.AdCallback;
import app.ads.interstitial.InterstitialAd;
import app.util.Logger;
import app.model.CropItem;
import app.storage.PrefStore;
import com.example.mbitlyrical.application.MyApplication;
import com.mbit.lyricsvideostatus.R;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * As a UCropFragmentCallback it receives the crop result through onCropFinish and the fragment's
 * busy state through loadingProgress.
 */
public class SampleCropLyricalActivity extends AppCompatActivity implements UCropFragmentCallback {
    public MyApplication application;
    /**
     * Position in imageUris and sequences of the image being cropped. CropImageTask reads it in
     * the background and advances it afterwards, and after the last image it is set back to the
     * last valid index.
     */
    public int currentIndex = 0;
    public UCropFragment cropFragment;
    /**
     * Set only by loadingProgress. While true, the back key is ignored and the menu shows the
     * loader in place of the crop button.
     */
    public boolean isLoading;
    /**
     * Temp folder path ending in a separator, set in onCreate before any crop; buildOutputPath
     * puts it in front of every output name.
     */
    public String folderPath;
    /**
     * Parallel to imageUris: entry i, parsed as an int, picks the slot in
     * MyApplication.mediaSources for image i, so it needs at least as many entries as imageUris.
     */
    public String[] sequences;
    /**
     * Stays null when the "path" extra is empty, and then no crop is started.
     */
    public Uri[] imageUris;
    public Toolbar toolbar;
    public String toolbarTitle;
    public int toolbarCancelDrawable;
    public int toolbarWidgetColor;
    /**
     * File URI of the latest crop result, set by copyCroppedImage and read by the CropImageTask it
     * starts.
     */
    public Uri croppedUri;
    public TextView toolbarTitleView;
    /**
     * Stays null when the tag is "off" or not a number, and then the paths go to Unity with no ad.
     */
    public InterstitialAd interstitialAd;
    /**
     * The "?"-joined output paths that sendPathsToUnity sends, which may happen later from the
     * ad's close callback.
     */
    public String selectedPaths;

    /**
     * API 12 to 18 hide the navigation and status bars, and 19 and up hide them in immersive sticky
     * mode. It is also called from onResume, so the flags are applied again on return.
     */
    public void hideSystemUi() {
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * The same 720 by 1280 pair goes to withAspectRatio and to withMaxResultSize, which is called
     * only when both values exceed 10.
     */
    public final UCrop applyAspectRatio(UCrop uCrop) {
        try {
            float floatValue = Float.valueOf(720);
            float floatValue2 = Float.valueOf(1280);

            if (floatValue > 0 && floatValue2 > 0) {
                uCrop.withAspectRatio(floatValue, floatValue2);
            }
        } catch (NumberFormatException e) {
            Logger.error("SampleCropActivity", String.format("Number please: %s", e.getMessage()));
        }

        try {
            int maxSizeX = Integer.valueOf(720);
            int maxSizeY = Integer.valueOf(1280);

            if (maxSizeX > 10 && maxSizeY > 10) {
                uCrop.withMaxResultSize(maxSizeX, maxSizeY);
            }
        } catch (NumberFormatException e) {

        }
        return uCrop;
    }

    /**
     * JPEG at quality 100 matches the ".jpg" output name used in startCrop. Free-style crop is
     * off, so the user can't change the ratio set by applyAspectRatio.
     */
    public final UCrop applyCropOptions(UCrop uCrop) {
        UCrop.Options options = new UCrop.Options();

        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setCompressionQuality(100);

        options.setHideBottomControls(true);
        options.setFreeStyleCropEnabled(false);

        uCrop.withOptions(options);

        return uCrop;
    }

    /**
     * Only the URI is stored here. CropImageTask reads croppedUri and currentIndex from the fields
     * when it runs on the thread pool, so both must still describe this image at that point.
     */
    public final void copyCroppedImage(Uri uri) throws Exception {
        croppedUri = uri;
        new CropImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public final void onCropFinished() {
        collectSelectedPaths();
    }

    /**
     * Adds ".CropTempImg" under the app folder and creates it if absent; for an app folder
     * "/x/App" the result is "/x/App/.CropTempImg/".
     */
    public final String getFolderPath() {
        String path = getAppFolderPath() + ".CropTempImg" + File.separator;
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return path;
    }

    /**
     * Names the output from the current time to the second plus the image index, so two crops
     * saved in the same second still differ. A PNG source gets a ".jpg" name because CropImageTask
     * re-encodes it as JPEG. Any other source keeps its own extension as written, so index 0 of
     * "IMG.JPG" ends in "_0_.JPG". The source path must contain a dot, or substring(-1) throws.
     */
    public String buildOutputPath(Uri imageUri, int index) {


        String sourcePath = getPathFromUri(this, imageUri);
        String name = new File(sourcePath).getName();

        String outPath;

        if (sourcePath.substring(sourcePath.lastIndexOf(".")).equalsIgnoreCase(".png")) {
            outPath = folderPath + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_" + index + "_.jpg";
        } else {
            outPath = folderPath + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_" + index + "_" + name.substring(name.lastIndexOf("."));
        }

        return outPath;
    }

    /**
     * Resolves a content URI to a file path by reading the MediaStore DATA column of the first
     * row. The context must be an Activity because managedQuery is an Activity method. An empty
     * result leaves the cursor before the first row, and getString then throws.
     */
    public static String getPathFromUri(Context context, Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = ((Activity) context).managedQuery(contentUri, proj, null, null, null);
        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(columnIndex);
    }

    /**
     * Handles one crop result: it records the image in mediaSources and writes the crop to its
     * output file in the background, then on the main thread moves to the next image or finishes
     * the batch.
     */
    public class CropImageTask extends AsyncTask<Void, Void, Void> {
        public File outputFile;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... params) {
            Log.d("Samplecrop", "copyFileToDownloadsAsync Call Slideshow");
            try {
                // The CropItem is stored before the file is written, so its entry already exists
                // if the copy below returns early or throws an IOException.
                outputFile = new File(buildOutputPath(imageUris[currentIndex], currentIndex));
                CropItem cropItem = new CropItem();
                cropItem.setUri(imageUris[currentIndex]);
                cropItem.setPath(outputFile.getAbsolutePath());
                // A sequence below the list size replaces that slot; any other value appends at
                // the end rather than at that index. With three items, "1" replaces item 1 and "5"
                // becomes item 3.
                if (Integer.parseInt(sequences[currentIndex]) < MyApplication.mediaSources.size()) {
                    Logger.debug("CropPath", currentIndex + " Image Crop Set : " + sequences[currentIndex]);
                    MyApplication.mediaSources.set(Integer.parseInt(sequences[currentIndex]), cropItem);
                    Logger.debug("CropPath", currentIndex + " Image Crop Set : " + sequences[currentIndex]);
                } else {
                    Logger.debug("CropPath", currentIndex + " Image Crop Add : " + sequences[currentIndex]);
                    MyApplication.mediaSources.add(cropItem);
                }

                boolean isFilePNG = false;
                File inFile = null;
                String sourcePath = getPathFromUri(SampleCropLyricalActivity.this, imageUris[currentIndex]);
                String name = new File(sourcePath).getName();
                // Same extension test as buildOutputPath, so the way the bytes are written matches
                // the extension chosen for the output name.
                if (sourcePath.substring(sourcePath.lastIndexOf(".")).equalsIgnoreCase(".png")) {
                    isFilePNG = true;
                }

                FileInputStream fis = null;
                FileOutputStream fos = null;
                if (isFilePNG) {
                    // Decodes the crop output and re-encodes it as JPEG at quality 100 into the
                    // ".jpg" output path.
                    Bitmap bitmap = decodeBitmap(croppedUri);

                    // An undecodable crop writes nothing, but onPostExecute still advances to the
                    // next image.
                    if (bitmap == null) {
                        return null;
                    }


                    fos = new FileOutputStream(outputFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    bitmap.recycle();
                } else {
                    // getPath works as a file path because saveCroppedImage only passes URIs with
                    // the "file" scheme; the crop's bytes are copied unchanged.
                    inFile = new File(croppedUri.getPath());
                    fis = new FileInputStream(inFile);
                    fos = new FileOutputStream(outputFile);
                    FileChannel src = fis.getChannel();
                    FileChannel dest = fos.getChannel();
                    src.transferTo(0, src.size(), dest);
                    fis.close();
                    src = null;
                    dest = null;
                }


                // Closes the output stream of whichever branch ran.
                fos.close();
                fos = null;

            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Runs on the main thread once the file is written, so the next startCrop can reuse
            // the single cache output file. With three images, the third result makes currentIndex
            // 3, which fails the check below and is set back to 2 before the batch ends.
            currentIndex++;
            if (imageUris.length == -1) {
                onCropFinished();
            }
            // Each startCrop adds a new fragment to the same container and rebuilds the toolbar
            // counter.
            if (currentIndex < imageUris.length) {
                startCrop(imageUris[currentIndex]); // show next image to crop
            } else {
                currentIndex = imageUris.length - 1;
                onCropFinished();
            }
        }
    }

    /**
     * Decodes in two passes and opens the stream twice, because the bounds pass consumes the first
     * stream. A width or height of -1 from that pass means the data could not be decoded, and null
     * is returned. The full decode applies no sampling, so at the 720 by 1280 maximum set for the
     * crop an ARGB_8888 bitmap takes 720 × 1280 × 4 = 3,686,400 bytes.
     */
    public Bitmap decodeBitmap(Uri uri) throws FileNotFoundException, IOException {

        InputStream inputStream = getContentResolver().openInputStream(uri);

        //Decode image size only
        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        boundsOptions.inJustDecodeBounds = true;
        boundsOptions.inDither = true;
        boundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeStream(inputStream, null, boundsOptions);
        inputStream.close();

        if (boundsOptions.outWidth != -1 && boundsOptions.outHeight != -1) {
            // Decode the full image
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inDither = true;
            decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

            inputStream = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, decodeOptions);
            inputStream.close();

            return bitmap;
        } else {
          return null;
        }
    }

    /**
     * Ignored while the fragment is busy. Otherwise it goes back to VideoGallaryActivity with the
     * pending count and finishes without calling super.
     */
    @Override
    public void onBackPressed() {

        if (isLoading) {
            return;
        }
        Intent intent = new Intent(SampleCropLyricalActivity.this, VideoGallaryActivity.class);
        intent.putExtra("NoOfImages", MyApplication.pendingCount);
        startActivity(intent);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        hideSystemUi();
    }


    /**
     * Order matters here. folderPath must be set before any crop result arrives, and
     * loadImagePaths must fill imageUris before the first startCrop. An empty path leaves
     * imageUris null, and then no crop starts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideSystemUi();
        setContentView(R.layout.activity_sample_crop);
        initInterstitialAd();
        try {
            // The remote value defaults to "0". "off" in any case hides the banner container, and
            // any other value is passed to the banner loader as its tag.
            String bannerTag = RemoteConfig.getInstance(this).getString("tag_banner_photo_crop", "0");
            if (!bannerTag.equalsIgnoreCase("off")) {
                new BannerAdLoader().loadBanner(this, R.id.ad_view_container, bannerTag);
            } else {
                findViewById(R.id.ad_view_container).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }


        application = MyApplication.getInstance();
        // Stored so that sendPathsToUnity, which the ad callback also runs, can finish this
        // activity through MyApplication.
        MyApplication.sampleCropActivity = this;
        this.folderPath = getFolderPath();
        loadImagePaths();
        if (imageUris != null) {
            startCrop(imageUris[this.currentIndex]);
        }

    }


    /**
     * Every crop writes to the same "SampleCropImage.jpg" in the cache directory, overwriting the
     * previous one. CropImageTask therefore copies each result to its own path before the next
     * crop starts.
     */
    public final void startCrop(Uri uri) {
        String fileName = "SampleCropImage" + ".jpg";
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), fileName)));
        uCrop = applyAspectRatio(uCrop);
        uCrop = applyCropOptions(uCrop);
        setupFragment(uCrop);


    }

    /**
     * Looks among the toolbar's direct children for the first TextView whose text equals the
     * toolbar title, and gives it 18sp text and the asset font. With no match nothing changes.
     */
    public void styleToolbarTitle() {
        for (int i = 0; i < this.toolbar.getChildCount(); i++) {
            View child = this.toolbar.getChildAt(i);
            if (child instanceof TextView) {
                TextView textView = (TextView) child;
                if (textView.getText().equals(this.toolbar.getTitle())) {
                    textView.setTextSize(18.0f);
                    applyTitleFont(this, textView);
                    return;
                }
            }
        }
    }


    public void applyTitleFont(Context context, TextView textView) {
        // The font is loaded from assets again on each call.
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Ubuntu-regular.ttf"));
    }


    /**
     * The "path" and "seq" extras are both lists joined by MyApplication.defaultTag. The backslash
     * before the tag makes a one-character separator match literally even if it is a regex
     * metacharacter. A missing "path" extra gives null, and equals then throws.
     */
    public void loadImagePaths() {


        String path = getIntent().getStringExtra("path");
        String seq = getIntent().getStringExtra("seq");

        Logger.info("ConcatPathdata", path);


        if (!path.equals("")) {
            String[] separatedArray = path.split("\\" + MyApplication.defaultTag);
            // One URI per part: with separator S, "u1Su2" gives two URIs and needs a "seq" such as
            // "0S1".
            this.imageUris = new Uri[separatedArray.length];
            for (int i = 0; i < separatedArray.length; i++) {
                Log.e("setImageBunch", separatedArray[i] + "");
                this.imageUris[i] = Uri.parse(separatedArray[i]);

                Log.e("setImageBunch", this.imageUris[i] + "");
            }

            this.sequences = seq.split("\\" + MyApplication.defaultTag);


        } else {
            // imageUris stays null, so onCreate starts no crop.
            Toast.makeText(this, getString(R.string.no_image_found), Toast.LENGTH_SHORT).show();
        }


    }


    /**
     * Rebuilt for every image so the title counts progress: index 0 of 3 images shows "title
     * (1/3)".
     */
    public final void bindViews() {
        this.toolbar = this.findViewById(R.id.toolbar);
        this.toolbarTitleView = this.toolbar.findViewById(R.id.toolbar_title);
        this.toolbarTitleView.setText(this.toolbarTitle);
        this.toolbarTitleView.setText(this.toolbarTitle + " (" + (this.currentIndex + 1) + "/" + this.imageUris.length + ")");
        Drawable cancelDrawable = ContextCompat.getDrawable(this.getBaseContext(), this.toolbarCancelDrawable);
        if (cancelDrawable != null) {
            // mutate gives this drawable its own state, so the color filter does not tint other
            // uses of the same resource.
            cancelDrawable.mutate();
            cancelDrawable.setColorFilter(this.toolbarWidgetColor, PorterDuff.Mode.SRC_ATOP);
            this.toolbar.setNavigationIcon(cancelDrawable);
        }
        setSupportActionBar(this.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Hides the built-in title so only the custom toolbar_title view shows.
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }


    /**
     * The fragment takes its arguments from the extras of the UCrop intent, and setupViews then
     * reads the toolbar settings from the same extras.
     */
    public void setupFragment(UCrop uCrop) {
        this.cropFragment = uCrop.getFragment(uCrop.getIntent(this).getExtras());
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.add(R.id.fragment_container, this.cropFragment, "UCropFragment");
        transaction.commit();
        setupViews(uCrop.getIntent(this).getExtras());
    }


    public void setupViews(Bundle extras) {
        // Missing keys fall back to the white back icon and the edit-photo label.
        this.toolbarCancelDrawable = extras.getInt("com.mbit.lyricsvideostatus.UcropToolbarCancelDrawable", R.drawable.icon_back_white);
        this.toolbarTitle = extras.getString("com.mbit.lyricsvideostatus.UcropToolbarTitleText");
        this.toolbarTitle = this.toolbarTitle != null ? this.toolbarTitle : getResources().getString(R.string.ucrop_label_edit_photo);
        this.bindViews();
        this.styleToolbarTitle();
    }

    /**
     * The loader icon is tinted and its animation started. The crop item's action view is a
     * Button, so its clicks reach the listener below rather than onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ucrop_menu_activity, menu);
        MenuItem menuItemLoader = menu.findItem(R.id.menu_loader);
        Drawable menuItemLoaderIcon = menuItemLoader.getIcon();
        if (menuItemLoaderIcon != null) {
            try {
                menuItemLoaderIcon.mutate();
                menuItemLoaderIcon.setColorFilter(this.toolbarWidgetColor, PorterDuff.Mode.SRC_ATOP);
                menuItemLoader.setIcon(menuItemLoaderIcon);
            } catch (IllegalStateException e) {
                Logger.error(getClass().getName(), String.format("%s - %s", e.getMessage(), getString(R.string.ucrop_mutate_exception_hint)));
            }
            ((Animatable) menuItemLoader.getIcon()).start();
        }
        Button menuItemCrop = (Button) MenuItemCompat.getActionView(menu.findItem(R.id.menu_crop));
        menuItemCrop.setGravity(Gravity.CENTER);
        menuItemCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing while there is no fragment or it is not added.
                if (SampleCropLyricalActivity.this.cropFragment == null || !SampleCropLyricalActivity.this.cropFragment.isAdded()) {
                    return;
                }
                // The fragment reports the result through onCropFinish and its busy state through
                // loadingProgress.
                SampleCropLyricalActivity.this.cropFragment.cropAndSaveImage();
            }
        });
        return true;
    }

    /**
     * Called again after loadingProgress invalidates the menu, so exactly one of the crop button
     * and the loader shows.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItemCrop = menu.findItem(R.id.menu_crop);
        menuItemCrop.setVisible(!isLoading);
        menu.findItem(R.id.menu_loader).setVisible(isLoading);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_crop) {
            // Clicks go to the Button action view, so this case only consumes the event.
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.menu_rotate) {
            // The rotate and scale items act on the fragment only once it is attached.
            if (cropFragment != null && cropFragment.isAdded()) {
                cropFragment.applyGesture(1);
            }
            return true;
        } else if (item.getItemId() == R.id.menu_scale) {
            if (cropFragment != null && cropFragment.isAdded()) {
                cropFragment.applyGesture(0);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only request REQUEST_CROP with RESULT_OK reaches handleCropResult. RESULT_ERROR goes to
     * handleCropError whatever the request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == UCrop.REQUEST_CROP) {
                handleCropResult(data);
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }
    }

    public final void handleCropError(Intent data) {
        // Shows the error's message when the intent carries one, and a generic message otherwise.
        Throwable cropError = UCrop.getError(data);
        if (cropError != null) {
            Toast.makeText(this, cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
        }
    }

    public final void handleCropResult(Intent data) {
        // A missing output URI shows a toast, and the batch does not advance.
        final Uri resultUri = UCrop.getOutput(data);

        if (resultUri != null) {
            Logger.error("VB", "handleCropResult");
            saveCroppedImage(resultUri);
        } else {
            Toast.makeText(SampleCropLyricalActivity.this, R.string.toast_cannot_retrieve_cropped_image, Toast.LENGTH_SHORT).show();
        }
    }

    public final void saveCroppedImage(Uri uri) {
        // Non-file URIs are refused because CropImageTask opens the result by its file path.
        if (uri != null && uri.getScheme().equals("file")) {
            try {
                copyCroppedImage(uri);
            } catch (Exception e) {
                Toast.makeText(SampleCropLyricalActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(SampleCropLyricalActivity.this, getString(R.string.toast_unexpected_error), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Joins the non-null paths of mediaSources with "?" in list order: paths A, null, B give
     * "A?B". An empty list shows a toast and nothing is sent.
     */
    public void collectSelectedPaths() {
        if (MyApplication.mediaSources.size() != 0) {

            String paths = null;
            for (int i = 0; i < MyApplication.mediaSources.size(); i++) {
                if (MyApplication.mediaSources.get(i).getPath() != null) {
                    if (paths == null) {
                        paths = MyApplication.mediaSources.get(i).getPath();
                    } else {
                        paths = paths + "?" + MyApplication.mediaSources.get(i).getPath();
                    }
                }
            }
            Logger.debug("Theme", "Path : " + paths);

            selectedPaths = paths;
            showAdThenSend(paths);

        } else {
            Toast.makeText(this, getString(R.string.please_select_image), Toast.LENGTH_SHORT).show();
        }
    }

    public final String getAppFolderPath() {
        // MyApplication.appFolder must be set before this runs; the folder is created if absent.
        String path = MyApplication.appFolder.getAbsolutePath() + File.separator;
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return path;
    }


    public void initInterstitialAd() {
        // The stored tag defaults to "0". "off" in any case skips the ad, and any other value must
        // parse as an int, which is passed to InterstitialAd as the frequency. A non-number is
        // caught and leaves interstitialAd null.
        String interstitialTag = PrefStore.getInstance(this).getString("tag_crop_photo_int_ad", "0");
        if (!interstitialTag.equalsIgnoreCase("off")) {
            try {
                int frequency = Integer.parseInt(interstitialTag);
                interstitialAd = new InterstitialAd(
                        this,
                        getString(R.string.admob_interstitial_crop_photo_id),
                        getString(R.string.fb_interstitial_crop_photo_id),
                        frequency,
                        new AdCallback() {
                            @Override
                            public void onAdClosed() {
                                // Closing the ad continues the flow, so selectedPaths must be set
                                // before the ad is shown.
                                sendPathsToUnity();
                            }

                            @Override
                            public void onAdLoaded() {

                            }
                        }
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void sendPathsToUnity() {
        // A "?" means more than one path was joined, and that picks the multiple-image receiver on
        // the Unity "SelectImage" object; otherwise the single-image receiver gets the one path.
        if (selectedPaths.contains("?"))
            UnityPlayer.UnitySendMessage("SelectImage", "ReceiveSelectedMultipleImagePath", selectedPaths);
        else
            UnityPlayer.UnitySendMessage("SelectImage", "ReceiveSelectedSingleImagePath", selectedPaths);

        // Both activities close after sending, through the static references set in their
        // onCreate.
        if (MyApplication.videoGalleryActivity != null) {
            MyApplication.videoGalleryActivity.finish();
        }
        MyApplication.sampleCropActivity.finish();
    }

    public void showAdThenSend(String paths) {
        selectedPaths = paths;
        // With an ad, the send waits for onAdClosed; without one, it happens now.
        if (interstitialAd != null) {
            interstitialAd.show(SampleCropLyricalActivity.this);
        } else {
            sendPathsToUnity();
        }
    }

    @Override
    public void onCropFinish(UCropFragment.UCropResult result) {
        // Other result codes match no case and are ignored, leaving the current image in place.
        switch (result.mResultCode) {
            case Activity.RESULT_OK:
                handleCropResult(result.mResultData);
                break;
            case UCrop.RESULT_ERROR:
                handleCropError(result.mResultData);
                break;
        }
    }

    /**
     * Stores the state and invalidates the menu so onPrepareOptionsMenu swaps the crop button and
     * the loader.
     */
    @Override
    public void loadingProgress(boolean loadingProgress) {
        isLoading = loadingProgress;
        supportInvalidateOptionsMenu();
    }
}
