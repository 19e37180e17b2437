/*
 * Runs an image picker screen. The user browses albums, picks up to a fixed count of images into a
 * six-slot strip, and on Done either sends the joined image paths to Unity or opens a crop screen
 * for images not yet cropped. onCreateView reads limits and crop size from the host activity's
 * intent, binds the views and starts ImageLoadTask. That task's onPostExecute builds the adapters
 * and only then attaches listeners, because the listeners need the adapters. After every pause,
 * onResume runs AlbumLoadTask to reload images and refresh the album list. Selection and crop
 * state is shared with other code through static fields of MyApplication (mediaItems,
 * mediaSources, pendingCount, defaultTag, videoGalleryActivity).
 */
package app.imageselect;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.Logger;
import app.media.sender.ImageSender;
import app.model.CropItem;
import app.model.ImageItem;
import app.ads.BannerAdLoader;
import app.ads.RemoteConfig;

import app.ui.adapter.ImagePickerAdapter;
import app.ui.adapter.SelectedImagesAdapter;
import app.ui.adapter.ThemeAdapter;
import app.ui.adapter.OnItemClickListener;

import com.example.mbitlyrical.Videogallery.activity.SampleCropLyricalActivity;
import com.example.mbitlyrical.application.MyApplication;
import com.mbit.lyricsvideostatus.R;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * The adapters receive this fragment in their constructors and the inner tasks use the static
 * accessors below, so most fields are public and set across several callbacks rather than in one
 * place.
 */
public class ImageSelectFragment extends Fragment {

    /**
     * True whenever the launching intent carries extra_from_preview, whatever its value.
     */
    public boolean fromPreview = false;
    public static ArrayList<ImageItem> imageItems = new ArrayList<>();
    public View rootView;
    public ThemeAdapter albumAdapter;
    public ImagePickerAdapter albumImageAdapter;
    public SelectedImagesAdapter imagesAdapter;
    public RecyclerView albumImageRecycler;
    public RecyclerView albumRecycler;
    public RecyclerView imagesRecycler;
    public ImageButton doneButton;
    public MyApplication app;
    /**
     * selectedImages and selectedCrops are replaced with snapshot copies of the MyApplication
     * lists in setupAdapters, and only when MyApplication.adCounter is 1.
     */
    public ArrayList<ImageItem> selectedImages = new ArrayList<>();
    public ArrayList<CropItem> selectedCrops = new ArrayList<>();
    /**
     * Set in onPause so the next onResume reloads albums; it starts false, so the first onResume
     * after creation does nothing and ImageLoadTask handles the initial load.
     */
    public boolean reloadOnResume = false;
    /**
     * Computed in setupAdapters from the existing selection count: 3 items gives 3, and 6 items
     * gives 5, the last slot.
     */
    public int scrollPosition = 0;
    /**
     * Fixed six slots filled in setupAdapters, where null means an empty slot; the Done handler
     * skips nulls when it rebuilds the media items.
     */
    public ArrayList<Uri> selectedUris = new ArrayList<>();
    /**
     * cropPaths and cropSequence are built up in validateAndProceed as defaultTag-separated lists
     * of uncropped URIs and their positions; cropPaths being null means nothing has been added
     * yet.
     */
    public String cropPaths;
    public String cropSequence;
    /**
     * Taken from the isCut extra with default 0; validateAndProceed continues to Unity or cropping
     * only for values 0 and 3.
     */
    public int cropMode;
    /**
     * Crop height and width default to 640 and 520 and are passed to the crop activity as an int
     * array {height, width} under "hw".
     */
    public int cropHeight;
    public int cropWidth;

    /**
     * Created lazily by whichever load task runs first and then reused by both tasks.
     */
    public ProgressDialog progressDialog;
    public static boolean isFirstLoad = false;

    public static ImageSelectFragment newInstance() {
        return new ImageSelectFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.image_select_activity, container, false);

        MyApplication.getInstance().loadAllImages();
        app = MyApplication.getInstance();

        int imageCount = 0;
        try {
            // If NoOfImages is missing, getStringExtra returns null and parseInt throws, so the
            // catch reads it as an int extra with default 1.
            imageCount = Integer.parseInt(getActivity().getIntent().getStringExtra("NoOfImages"));
        } catch (Exception e) {
            imageCount = getActivity().getIntent().getIntExtra("NoOfImages", 1);
        }

        imageCount = 6;
        // pendingCount is the upper limit that validateAndProceed compares the selection size
        // against.
        MyApplication.pendingCount = imageCount;

        fromPreview = getActivity().getIntent().hasExtra("extra_from_preview");

        // These keys must match the extras the launching activity writes, spelling included.
        cropHeight = getActivity().getIntent().getIntExtra("hight", 640);
        cropWidth = getActivity().getIntent().getIntExtra("width", 520);

        cropMode = getActivity().getIntent().getIntExtra("isCut", 0);
        try {

            // The remote value defaults to "0"; any value other than "off" (case ignored) is
            // passed to the loader as the banner tag, while "off" hides the ad container.
            String bannerTag = RemoteConfig.getInstance(getActivity()).getString("tag_banner_img_selection", "0");
            if (!bannerTag.equalsIgnoreCase("off")) {
                new BannerAdLoader().load(getActivity(), R.id.ad_view_container, bannerTag);
            } else {
                FrameLayout adViewLayout = rootView.findViewById(R.id.ad_view_container);
                adViewLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }


        // bindViews must run before the task starts, because setupAdapters in its onPostExecute
        // uses the recyclers and doneButton.
        bindViews();
        new ImageLoadTask().execute();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onPause() {
        super.onPause();
        reloadOnResume = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume because the hidden-UI flags can be cleared while the screen is
        // in the background.
        hideSystemUi();
        if (reloadOnResume) {
            reloadOnResume = false;
            new AlbumLoadTask().execute();
        }
    }


    public void hideSystemUi() {
        // API 12 to 18 get only hide-navigation and fullscreen, since the immersive sticky flag
        // exists from API 19; API 11 and below are left unchanged.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = getActivity().getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getActivity().getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }

    }

    /**
     * Requires all three adapters to exist, so it runs only from ImageLoadTask after
     * setupAdapters.
     */
    public final void setClickListeners() {
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("checkdoneclick", "test : " + selectedUris);

                // The media list is rebuilt from the slots on each tap; for example, slots [a,
                // null, b, null, null, null] produce two items, a then b.
                app.getMediaItems().clear();
                for (Uri uri : selectedUris) {
                    if (uri != null) {
                        ImageItem item = new ImageItem();
                        item.setUri(uri);
                        app.addMediaItem(item);
                    }
                }
                // Only happens when every slot is null.
                if (app.getMediaItems().size() <= 0) {
                    Toast.makeText(getActivity(), getString(R.string.msg_atleast_one_img), Toast.LENGTH_SHORT).show();
                } else {
                    Logger.debug("checkdoneclick", "else call : " + app.getMediaItems().size());
                    validateAndProceed();
                }
            }
        });


        albumAdapter.setItemClickListener(new OnItemClickListener<Object>() {
            @Override
            public void onItemClick(View v, Object data) {

                Logger.debug("albunClick", "" + data);
                // A tap on an album refreshes the image grid; which album is current is tracked
                // outside this fragment.
                getAlbumImageAdapter(ImageSelectFragment.this).notifyDataSetChanged();

            }
        });
        albumImageAdapter.setItemClickListener(new OnItemClickListener<Object>() {
            @Override
            public void onItemClick(View v, Object data) {
                // A picked image refreshes the strip and scrolls it to scrollPosition, which
                // setupAdapters sets from the selection count.
                getImagesAdapter(ImageSelectFragment.this).notifyDataSetChanged();
                imagesRecycler.getLayoutManager().scrollToPosition(scrollPosition);
            }
        });

        imagesAdapter.setItemClickListener(new OnItemClickListener<Object>() {
            @Override
            public void onItemClick(View v, Object data) {

                getAlbumImageAdapter(ImageSelectFragment.this).notifyDataSetChanged();
            }
        });
    }

    public final void bindViews() {
        albumRecycler = rootView.findViewById(R.id.rvAlbum);
        albumImageRecycler = rootView.findViewById(R.id.rvImageAlbum);
        imagesRecycler = rootView.findViewById(R.id.rvImages);
        RelativeLayout rootLayout = rootView.findViewById(R.id.root_layout);
        doneButton = rootView.findViewById(R.id.btnDone);
    }

    /**
     * Lets the user choose between two paths. Auto crop joins every MyApplication.mediaItems URI
     * with defaultTag and hands the string to ImageSender; for u1, u2, u3 this gives u1 + tag + u2
     * + tag + u3. Manual crop opens the crop activity with the given path and the {height, width}
     * array.
     */
    public final void showCropDialog(final String path) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppAlertDialogExit);
        View dialogView = getLayoutInflater().inflate(R.layout.custom_crop_dialog, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        TextView tvMainTitle = dialogView.findViewById(R.id.tvMainTitle);
        Button btnAutoCropDialog = dialogView.findViewById(R.id.btnAutoCropDialog);
        Button btnManualCropDialog = dialogView.findViewById(R.id.btnManualCropDialog);
        applyFont(getActivity(), tvMainTitle);

        btnAutoCropDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String concatenatedString = "";
                if (MyApplication.mediaItems.size() > 0) {
                    for (int i = 0; i < MyApplication.mediaItems.size(); i++) {
                        if (i == 0)
                            concatenatedString = MyApplication.mediaItems.get(i).getUri().toString();
                        else
                            concatenatedString = concatenatedString + MyApplication.defaultTag + MyApplication.mediaItems.get(i).getUri();
                    }
                    // An empty list skips sending and only shows a toast; in both cases the dialog
                    // is dismissed.
                    new ImageSender().send(ImageSelectFragment.this, concatenatedString);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.please_select_image), Toast.LENGTH_SHORT).show();
                }

                dialog.dismiss();
            }
        });
        btnManualCropDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SampleCropLyricalActivity.class);
                intent.putExtra("path", path);
                int[] heightWidth = new int[2];
                heightWidth[0] = getCropHeight(ImageSelectFragment.this);
                heightWidth[1] = getCropWidth(ImageSelectFragment.this);
                intent.putExtra("hw", heightWidth);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Joins every mediaSources path with "?"; for p1 and p2 this gives "p1?p2". The Unity method
     * is chosen by media item count: more than one uses the multiple-path receiver and exactly one
     * uses the single-path receiver. With zero media items no message is sent, yet the gallery
     * activity is still finished.
     */
    public final void sendSelectionToUnity() {
        if (MyApplication.mediaSources.size() == 0) {
            Toast.makeText(getActivity(), getString(R.string.please_select_image), Toast.LENGTH_SHORT).show();
        } else {
            String paths = null;
            for (int i = 0; i < MyApplication.mediaSources.size(); i++) {
                if (i == 0) {
                    paths = MyApplication.mediaSources.get(i).getPath();
                } else {
                    paths = paths + "?" + MyApplication.mediaSources.get(i).getPath();
                }
            }
            Logger.debug("ArraySeq", "as : " + paths);
            Logger.info("Theme", "Path : " + paths);

            if (app.getMediaItems().size() > 1) {
                UnityPlayer.UnitySendMessage("SelectImage", "ReceiveSelectedMultipleImagePath", paths);
                Logger.info("Theme", "Path : IF");
            } else if (app.getMediaItems().size() == 1) {
                Logger.info("Theme", "Path : ELSE");

                UnityPlayer.UnitySendMessage("SelectImage", "ReceiveSelectedSingleImagePath", paths);
            }

            MyApplication.videoGalleryActivity.finish();
        }

    }

    /**
     * Checks the selection against pendingCount and rebuilds MyApplication.mediaSources so that it
     * lines up index for index with the media items. Crops already made are reused, and uncropped
     * items are collected into cropPaths and cropSequence.
     */
    public void validateAndProceed() {
        Logger.debug("checkdoneclick", "" + app.getMediaItems().size());
        if (app.getMediaItems().size() == 0) {
            Toast.makeText(getActivity(), getString(R.string.please_select_image), Toast.LENGTH_SHORT).show();
        } else if (app.getMediaItems().size() <= MyApplication.pendingCount) {
            int index = 0;
            // The old crop list is copied before clearing, so earlier crops can still be matched
            // by their source URI.
            ArrayList<CropItem> tempCropList = new ArrayList<>(MyApplication.mediaSources);
            MyApplication.mediaSources.clear();

            for (ImageItem item : app.getMediaItems()) {
                boolean isCropped = false;
                int position = -1;
                // Linear search in which the first crop whose source URI equals the item's URI
                // wins.
                for (int i = 0; i < tempCropList.size(); i++) {
                    CropItem cropItem = tempCropList.get(i);
                    if (item.getUri().equals(cropItem.getSourceUri())) {
                        isCropped = true;
                        position = i;
                        break;
                    }
                }
                Logger.debug("isCropped", "  " + isCropped);
                // Example: with items A (already cropped), B and C, cropPaths becomes B + tag + C,
                // cropSequence becomes 1 + tag + 2, and mediaSources becomes [cropA, empty,
                // empty]; each empty CropItem holds a place so the indexes stay aligned.
                if (isCropped == false) {
                    if (cropPaths == null) {
                        cropPaths = item.getUri().toString();
                        cropSequence = "" + index;
                    } else {
                        cropPaths = cropPaths + MyApplication.defaultTag + item.getUri();
                        cropSequence = cropSequence + MyApplication.defaultTag + index;
                    }
                    MyApplication.mediaSources.add(new CropItem());
                } else {
                    MyApplication.mediaSources.add(tempCropList.get(position));
                }
                index++;
            }


            // other crop modes stop here without sending anything
            if (cropMode == 0 || cropMode == 3) {
                // Nothing left to crop, so the paths go straight to Unity.
                if (cropPaths == null || cropPaths.equals("")) {
                    sendSelectionToUnity();
                } else {
                    // A limit of 50 offers the auto or manual crop dialog; any other limit opens
                    // the crop activity directly with the paths and sequence and closes the host
                    // activity.
                    if (MyApplication.pendingCount == 50) {
                        showCropDialog(cropPaths);
                    } else {
                        Intent intent = new Intent(getActivity(), SampleCropLyricalActivity.class);
                        intent.putExtra("path", cropPaths);
                        intent.putExtra("seq", cropSequence);


                        int[] heightWidth = new int[2];
                        heightWidth[0] = getCropHeight(ImageSelectFragment.this);
                        heightWidth[1] = getCropWidth(ImageSelectFragment.this);
                        intent.putExtra("hw", heightWidth);
                        startActivity(intent);

                        getActivity().finish();
                    }
                    // Cleared so the next Done tap builds the list from scratch.
                    cropPaths = null;
                }
            }
        } else if (app.getMediaItems().size() > MyApplication.pendingCount) {
            int diff = app.getMediaItems().size() - MyApplication.pendingCount;
            String msgRemove = "Please Remove " + diff + " Images";
        } else {
            Toast.makeText(getActivity(), getString(R.string.selected) + MyApplication.pendingCount + getString(R.string.img), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * These static getters let the anonymous listeners read the crop size.
     */
    public static int getCropHeight(ImageSelectFragment fragment) {
        return fragment.cropHeight;
    }

    public static int getCropWidth(ImageSelectFragment fragment) {
        return fragment.cropWidth;
    }

    @SuppressLint("NewApi")
    public final void setupAdapters() {
        Logger.debug("printdata", "" + app.getMediaItems().size());
        // Creates the six empty slots that the strip and the Done handler work with.
        for (int i = 0; i < 6; i++) {
            selectedUris.add(null);
        }

        for (int i = 0; i < app.getMediaItems().size(); i++) {
            Logger.debug("printdata", app.getMediaItems().get(i).uri.toString());
            // The result depends only on the total count, so it is the same on every pass of the
            // loop.
            scrollPosition = app.getMediaItems().size() == 6 ? 5 : app.getMediaItems().size();
            selectedUris.set(i, (app.getMediaItems().get(i).uri));
        }

        albumAdapter = new ThemeAdapter(this);
        // The picker adapter gets the Done button so it can work with it directly.
        albumImageAdapter = new ImagePickerAdapter(this, doneButton);
        imagesAdapter = new SelectedImagesAdapter(this);

        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getActivity());

        // Set LayoutManager on Recycler View
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // A horizontal layout with reverse order lays the strip out from the far edge, so
        // scrolling to position 0 shows the first slot at that edge.
        layoutManager.setReverseLayout(true);
        imagesRecycler.setLayoutManager(layoutManager);


        imagesRecycler.setAdapter(imagesAdapter);

        LinearLayoutManager albumLayoutManager
                = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);


        albumRecycler.setLayoutManager(albumLayoutManager);

        albumRecycler.setItemAnimator(new DefaultItemAnimator());

        albumRecycler.setAdapter(albumAdapter);
        imagesRecycler.getLayoutManager().scrollToPosition(0);

        GridLayoutManager gridLayoutManager
                = new GridLayoutManager(getActivity(), 3);

        albumImageRecycler.setLayoutManager(gridLayoutManager);

        albumImageRecycler.setItemAnimator(new DefaultItemAnimator());

        albumImageRecycler.setAdapter(albumImageAdapter);

        // Snapshots are copies, so later changes to the MyApplication lists do not alter them.
        if (MyApplication.adCounter == 1) {
            selectedImages = new ArrayList<>();
            if (MyApplication.mediaItems.size() > 0)
                selectedImages.addAll(MyApplication.mediaItems);
            selectedCrops = new ArrayList<>();
            if (MyApplication.mediaSources != null && MyApplication.mediaSources.size() > 0)
                selectedCrops.addAll(MyApplication.mediaSources);
        }
    }

    /**
     * These static accessors let the inner tasks and anonymous listeners read and replace this
     * fragment's fields.
     */
    public static MyApplication getApp(ImageSelectFragment fragment) {
        return fragment.app;
    }

    public static ProgressDialog getProgressDialog(ImageSelectFragment fragment) {
        return fragment.progressDialog;
    }

    /**
     * Returns the dialog it stored so callers can chain on it.
     */
    public static ProgressDialog setProgressDialog(ImageSelectFragment fragment, ProgressDialog progressDialog) {
        fragment.progressDialog = progressDialog;
        return progressDialog;
    }

    public static void initAdapters(ImageSelectFragment fragment) {
        fragment.setupAdapters();
    }

    public static void initListeners(ImageSelectFragment fragment) {
        fragment.setClickListeners();
    }

    public static ImagePickerAdapter getAlbumImageAdapter(ImageSelectFragment fragment) {
        return fragment.albumImageAdapter;
    }

    public static ImagePickerAdapter setAlbumImageAdapter(ImageSelectFragment fragment, ImagePickerAdapter adapter) {
        fragment.albumImageAdapter = adapter;
        return adapter;
    }

    public static SelectedImagesAdapter getImagesAdapter(ImageSelectFragment fragment) {
        return fragment.imagesAdapter;
    }

    public static ThemeAdapter getAlbumAdapter(ImageSelectFragment fragment) {
        return fragment.albumAdapter;
    }

    public void applyFont(Context context, TextView textView) {
        // The font file is loaded from the app assets on each call, and the call fails if the file
        // is not there.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Ubuntu-regular.ttf");
        textView.setTypeface(typeface);
    }

    /**
     * Performs the first image load; the background step only loads data, and every view change
     * happens in onPreExecute and onPostExecute on the main thread.
     */
    public class ImageLoadTask extends AsyncTask<Void, Void, Void> {
        public ImageLoadTask() {
        }

        @Override
        public Void doInBackground(Void... params) {
            getApp(ImageSelectFragment.this).loadAllImages();
            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the user cannot act on the screen until the load
            // finishes.
            if (getProgressDialog(ImageSelectFragment.this) == null) {
                setProgressDialog(ImageSelectFragment.this, new ProgressDialog(ImageSelectFragment.this.getActivity()));
                getProgressDialog(ImageSelectFragment.this).setCancelable(false);
                getProgressDialog(ImageSelectFragment.this).setMessage(getString(R.string.please_wait));
            }
            getProgressDialog(ImageSelectFragment.this).show();
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {
                // Adapters and listeners are set up only when at least one bucket was found;
                // otherwise the user is told and sent back.
                if (getApp(ImageSelectFragment.this).getImagesByBucket() != null && getApp(ImageSelectFragment.this).getImagesByBucket().size() > 0) {
                    initAdapters(ImageSelectFragment.this);
                    initListeners(ImageSelectFragment.this);
                } else {
                    Toast.makeText(ImageSelectFragment.this.getActivity(), "No Images Found!", Toast.LENGTH_SHORT).show();
                    ImageSelectFragment.this.getActivity().onBackPressed();
                }
            } catch (Exception e) {
                Toast.makeText(ImageSelectFragment.this.getActivity(), "No Images Found!", Toast.LENGTH_SHORT).show();
                ImageSelectFragment.this.getActivity().onBackPressed();
                e.printStackTrace();
            }

            // The isShowing check means dismiss is called only while the dialog is on screen.
            if (getProgressDialog(ImageSelectFragment.this) != null && getProgressDialog(ImageSelectFragment.this).isShowing()) {
                getProgressDialog(ImageSelectFragment.this).dismiss();
            }
        }
    }

    /**
     * Reloads images after the screen returns from the background, then rebuilds and re-sorts the
     * album list and refreshes the other two lists.
     */
    public class AlbumLoadTask extends AsyncTask<Void, Void, Void> {
        public AlbumLoadTask() {
        }

        @Override
        public Void doInBackground(Void... params) {
            getApp(ImageSelectFragment.this).loadAllImages();
            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (getProgressDialog(ImageSelectFragment.this) == null) {
                setProgressDialog(ImageSelectFragment.this, new ProgressDialog(ImageSelectFragment.this.getActivity()));
                getProgressDialog(ImageSelectFragment.this).setCancelable(false);
                getProgressDialog(ImageSelectFragment.this).setMessage(getString(R.string.please_wait));
            }
            getProgressDialog(ImageSelectFragment.this).show();
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (getAlbumAdapter(ImageSelectFragment.this) != null) {
                    // Album ids are rebuilt from the keys of the bucket map, so removed albums
                    // drop out and new ones appear.
                    getAlbumAdapter(ImageSelectFragment.this).bucketIds = new ArrayList<>(getApp(ImageSelectFragment.this).getImagesByBucket().keySet());
                    // Bucket ids are sorted case-insensitively; a null id compares equal to
                    // anything.
                    Collections.sort(getAlbumAdapter(ImageSelectFragment.this).bucketIds, new Comparator<String>() { // sorting albums by bucket id
                        @Override
                        public int compare(String o1, String o2) {
                            if (o1 != null && o2 != null) {
                                try {
                                    return o1.compareToIgnoreCase(o2); // return string compare result
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            return 0;
                        }
                    });
                    // Runs after the sort, so its reordering takes precedence over alphabetical
                    // order.
                    getAlbumAdapter(ImageSelectFragment.this).moveSpecialBucketsToTop();
                    // If the current title is no longer an album id, the first id is used; with no
                    // albums, get(0) throws and the title stays unchanged.
                    if (!getAlbumAdapter(ImageSelectFragment.this).bucketIds.contains(getApp(ImageSelectFragment.this).getTitle())) {
                        try {
                            getApp(ImageSelectFragment.this).setTitle(getAlbumAdapter(ImageSelectFragment.this).bucketIds.get(0));
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                    getAlbumAdapter(ImageSelectFragment.this).notifyDataSetChanged();
                }
            } catch (Exception e3) {
                e3.printStackTrace();
            }
            try {
                if (getAlbumImageAdapter(ImageSelectFragment.this) != null) {
                    getAlbumImageAdapter(ImageSelectFragment.this).notifyDataSetChanged();
                } else {
                    // If no picker adapter exists yet, one is created with the Done button in the
                    // same way setupAdapters does.
                    setAlbumImageAdapter(ImageSelectFragment.this, new ImagePickerAdapter(ImageSelectFragment.this, ImageSelectFragment.this.doneButton));
                    getAlbumImageAdapter(ImageSelectFragment.this).notifyDataSetChanged();
                }

                if (getImagesAdapter(ImageSelectFragment.this) != null) {
                    getImagesAdapter(ImageSelectFragment.this).notifyDataSetChanged();
                } else if (getImagesAdapter(ImageSelectFragment.this) != null) {
                    getImagesAdapter(ImageSelectFragment.this).notifyDataSetChanged();
                }
            } catch (Exception e4) {
                Logger.debug("ImageSelectionActivity", "errorCode : " + e4.getMessage());
                e4.printStackTrace();
            }
            // The dialog is closed whether or not the refresh steps above threw.
            if (getProgressDialog(ImageSelectFragment.this) != null && getProgressDialog(ImageSelectFragment.this).isShowing()) {
                getProgressDialog(ImageSelectFragment.this).dismiss();
            }
        }
    }
}
