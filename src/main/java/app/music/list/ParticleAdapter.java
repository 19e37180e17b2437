/*
 * Shows the particle templates held in the hosting UnityPlayerActivity's bundleList and lets the
 * user apply one to the Unity scene. Binding sets each row's thumbnail, lock icon, selection
 * border and download state, and it reads and writes the activity's selectedParticleIndex. A tap
 * on a downloaded row first makes sure the decrypted bundle file exists. It then sends
 * "bundlePath?name" to the Unity object "LoadTemplate". A bundled row whose name is not in the
 * watched-bundles preference only previews the template and opens a reward dialog. That dialog's
 * exit paths send templatePath back to Unity to restore the template that was applied before. The
 * context must be a UnityPlayerActivity, because every bind and count casts it.
 */
package app.music.list;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.download.SimpleDownloader;
import app.model.ParticleItem;
import app.storage.FileStorage;
import app.storage.PrefStore;
import app.util.Logger;
import app.util.NetworkUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.squareup.picasso.Picasso;

import com.example.mbitlyrical.activity.UnityPlayerActivity;
import com.example.mbitlyrical.application.MyApplication;
import com.github.loadingview.LoadingView;
import com.mbit.lyricsvideostatus.R;
import com.unity3d.player.UnityPlayer;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ParticleAdapter extends RecyclerView.Adapter<ParticleAdapter.ParticleViewHolder> {
    private Context context;
    /**
     * Placeholder palette for remote thumbnails: while Glide loads a row's image, the row shows
     * one of these eight flat colours.
     */
    public ColorDrawable colors[] = {
            new ColorDrawable(Color.parseColor("#9ACCCD")),
            new ColorDrawable(Color.parseColor("#8FD8A0")),
            new ColorDrawable(Color.parseColor("#CBD890")),
            new ColorDrawable(Color.parseColor("#DACC8F")),
            new ColorDrawable(Color.parseColor("#D9A790")),
            new ColorDrawable(Color.parseColor("#D18FD9")),
            new ColorDrawable(Color.parseColor("#FF6772")),
            new ColorDrawable(Color.parseColor("#DDFB5C"))
    };
    /**
     * Last template applied through applyTemplate, or, before any apply, the pendingTemplate
     * copied in during binding. The reward dialog resends it to Unity so that a preview is undone.
     */
    private String templatePath;
    /**
     * These three point at the views of the most recently opened reward dialog, because each
     * openRewardDialog call reassigns them.
     */
    public LinearLayout rewardInfoLayout;
    public RelativeLayout adLoadingLayout;
    public LoadingView loadingView;

    public ParticleAdapter(Context context) {
        this.context = context;
    }

    private Random random = new Random();

    /**
     * nextInt(8) yields 0..7, so any of the eight colours can be picked, each with equal chance.
     */
    public ColorDrawable randomColor() {
        int index = random.nextInt(colors.length);
        return colors[index];
    }

    /**
     * The old row is notified before the index changes, but the rebind runs later, after the new
     * index is stored, so the old row binds without its border. For example, with 2 selected and a
     * tap on 5, rows 2 and 5 rebind and only 5 is bordered. When the index is -1 there is no old
     * row to clear.
     */
    private void applyTemplate(String assetPath, int itemPosition) {
        if (((UnityPlayerActivity) context).selectedParticleIndex != -1) {
            notifyItemChanged(((UnityPlayerActivity) context).selectedParticleIndex);
        }
        ((UnityPlayerActivity) context).selectedParticleIndex = itemPosition;
        templatePath = assetPath;
        UnityPlayer.UnitySendMessage("LoadTemplate", "LoadMySingleTemplate", assetPath);
        notifyItemChanged(itemPosition);
    }

    public class ParticleViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbView;
        private ImageView lockView, downloadView;
        private TextView nameView, counterView;
        private LinearLayout borderLayout;

        public ParticleViewHolder(@NonNull View itemView) {
            super(itemView);

            thumbView = itemView.findViewById(R.id.ivThumb);
            lockView = itemView.findViewById(R.id.ivLock);
            downloadView = itemView.findViewById(R.id.icDownload);
            counterView = itemView.findViewById(R.id.tvCounter);
            borderLayout = itemView.findViewById(R.id.llBorder);
            nameView = itemView.findViewById(R.id.tvName);
        }
    }

    @NonNull
    @Override
    public ParticleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.row_particle_item, parent, false);
        return new ParticleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ParticleViewHolder holder, final int position) {
        // The position indexes the activity's list directly, so this list and getItemCount must
        // stay the same list.
        final ParticleItem item = ((UnityPlayerActivity) context).bundleList.get(position);

        holder.nameView.setText(item.getName());

        // The lock icon follows the item's own isSelected flag, not the border selection handled
        // further down.
        if (item.isSelected()) {
            holder.lockView.setVisibility(View.GONE);
        } else {
            holder.lockView.setVisibility(View.VISIBLE);
        }

        if (item.isBundled()) {
            try {
                Logger.verbose("VVV", item.getName() + "  : " + item.getThumbUrl());
                Picasso.get().load("file:///android_asset/asset_bundle/" + item.getThumbUrl()).into(holder.thumbView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logger.verbose("VVV", item.getName() + "  : " + item.getThumbUrl());
            Glide.with(context).load(item.getThumbUrl())
                    .apply(new RequestOptions().placeholder(randomColor()))
                    .into(holder.thumbView);
        }

        // Nothing selected yet: select the item whose bundle matches the pending template
        if (((UnityPlayerActivity) context).selectedParticleIndex == -1) {
            templatePath = ((UnityPlayerActivity) context).pendingTemplate;
            // Takes the part after the first tag, which is the bundle name, so pendingTemplate
            // must contain the tag. The "\\" prefix makes split treat the tag as a literal
            // character. Selection is settled during binding: the first bound row whose bundle
            // matches takes the index, and later binds use the branch below.
            String bundleName = templatePath.split("\\" + MyApplication.defaultTag)[1];
            if (!bundleName.equals(item.getName())) {
                holder.borderLayout.setSelected(false);
            } else {
                ((UnityPlayerActivity) context).selectedParticleIndex = position;
                holder.borderLayout.setSelected(true);
            }
        } else {
            // Once an index is chosen, the border simply shows whether this row is at that index.
            if (position != ((UnityPlayerActivity) context).selectedParticleIndex) {
                holder.borderLayout.setSelected(false);
            } else {
                holder.borderLayout.setSelected(true);
            }
        }

        // Three looks: downloaded hides both the icon and the counter, downloading shows the
        // progress number, and anything else shows the download icon.
        if (item.isDownloaded()) {
            holder.downloadView.setVisibility(View.GONE);
            holder.counterView.setVisibility(View.GONE);
        } else {
            if (item.isDownloading()) {
                holder.downloadView.setVisibility(View.GONE);
                holder.counterView.setVisibility(View.VISIBLE);
                holder.counterView.setText(item.getProgress() + "");
            } else {
                holder.downloadView.setVisibility(View.VISIBLE);
                holder.counterView.setVisibility(View.GONE);
            }
        }

        // The listener captures this bind's item and position, so a rebind replaces it with fresh
        // values.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item.isDownloaded()) {
                    File file = new File(item.getBundlePath());
                    // The decrypted bundle is made on the first tap that needs it: from an
                    // encrypted asset for bundled items, or from the downloaded encrypted file
                    // otherwise. Decryption errors are only printed, so the steps below still run.
                    if (!file.exists()) {
                        if (item.isBundled()) {
                            try {
                                decryptAsset(getActivityContext(), item.getEncryptedBundlePath(), new File(item.getBundlePath()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            FileStorage.decryptFile(getActivityContext(), new File(item.getEncryptedBundlePath()), new File(item.getBundlePath()));
                        }
                    }

                    String bundlePath = item.getBundlePath();
                    String bundleName = item.getName();
                    // The bundle path and name are joined with "?", so a path "p" and the name
                    // "Glow" give "p?Glow".
                    String finalString = bundlePath + "?" + bundleName;
                    Logger.debug("finalString", finalString);
                    if (item.isBundled()) {
                        // Watched bundle names are kept in one preference string separated by
                        // defaultTag. An empty string leaves the array null, which means nothing
                        // has been watched yet.
                        String watchedBundles = PrefStore.getInstance(getActivityContext()).getString("pref_key_watch_bundle_ads", "");
                        String watchedBundlesArray[] = null;
                        if (!watchedBundles.equals("")) {
                            try {
                                watchedBundlesArray = watchedBundles.split("\\" + MyApplication.defaultTag);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The name is looked for as a substring of the array's printed form. For
                        // example, ["Glow Blue"] prints as "[Glow Blue]", which also contains
                        // "Glow".
                        if (watchedBundlesArray == null || !Arrays.toString(watchedBundlesArray).contains(item.getName())) {
                            // A preview only: selection and templatePath stay unchanged, so the
                            // dialog can restore the earlier template. The return keeps
                            // applyTemplate from running.
                            UnityPlayer.UnitySendMessage("LoadTemplate", "LoadMySingleTemplate", finalString);
                            openRewardDialog(position, item.getName(), item.getName());
                            return;
                        }
                    }
                    applyTemplate(finalString, position);
                } else {
                    if (item.isDownloading()) {
                        // A tap while the item is downloading does nothing.
                        return;
                    } else {
                        if (NetworkUtils.isConnected(getActivityContext())) {
                            // The flag is set before the downloader starts, so repeat taps stop at
                            // the isDownloading check. This row is not notified here, so its icon
                            // changes only on a later rebind.
                            item.setDownloading(true);
                            new SimpleDownloader(item, getActivityContext());
                        } else {
                            Toast.makeText(getActivityContext(), getActivityContext().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    private void decryptAsset(Context context, String assetName, File outputFile) throws Exception {
        cipherAsset(Cipher.DECRYPT_MODE, context, assetName, outputFile);
    }

    /**
     * The key is the bytes of the signature hash string, and Blowfish runs with the provider's
     * default mode and padding. The whole asset is read into a buffer sized by in.available(),
     * decrypted in one doFinal call, and written over the output file.
     */
    private void cipherAsset(int mode, Context context, String assetName, File file) throws Exception {
        SecretKeySpec secretKeySpec = new SecretKeySpec(FileStorage.getSignatureHash(context).getBytes(), "Blowfish");
        Cipher cipher = Cipher.getInstance("Blowfish");
        cipher.init(mode, secretKeySpec);
        byte[] input;
        try (InputStream in = context.getAssets().open(assetName)) {
            input = new byte[in.available()];
            new DataInputStream(in).readFully(input);
        }
        byte[] output = cipher.doFinal(input);
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            fileOutputStream.write(output);
        }
    }

    private Context getActivityContext() {
        return context;
    }

    /**
     * The caller passes the item name as both bundleName and title. The dialog sits at the bottom
     * of the screen without dimming. The close icon, the cancel button and a cancel by back press
     * or outside touch all resend templatePath. The watch button hands the flow to showRewardedAd
     * together with this dialog.
     */
    private void openRewardDialog(int position, String bundleName, String title) {
        final AlertDialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppAlertDialogExit);
        builder.setCancelable(true);
        View view = LayoutInflater.from(context).inflate(R.layout.part_ad_dialog, null);
        builder.setView(view);
        dialog = builder.create();

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.BOTTOM;
        // Clearing the dim bit with an AND against its complement keeps the window's other flags.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);

        TextView titleText;
        Button btnWatchVideo;
        Button btnCancel;
        titleText = view.findViewById(R.id.themeName);
        titleText.setText(title);
        btnWatchVideo = view.findViewById(R.id.btnWatchVideo);
        btnCancel = view.findViewById(R.id.btnCancle);

        rewardInfoLayout = view.findViewById(R.id.llRewaredInfo);
        adLoadingLayout = view.findViewById(R.id.rlAdLoadingDailog);
        loadingView = view.findViewById(R.id.loadingView);
        loadingView.q();

        view.findViewById(R.id.ivCloseVideoAdsProcess).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info("VideoAds", "Close Video Ads Load Process : " + templatePath);
                UnityPlayer.UnitySendMessage("LoadTemplate", "LoadMySingleTemplate", templatePath);
                // Only this close path marks the reward flow as ended on the activity.
                MyApplication.getInstance().unityActivity.rewardFlowEnded = true;
                dialog.dismiss();
            }
        });

        btnWatchVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swapping the info panel for the loading panel gives feedback while the ad loads.
                rewardInfoLayout.setVisibility(View.GONE);
                adLoadingLayout.setVisibility(View.VISIBLE);
                MyApplication.getInstance().unityActivity.showRewardedAd(bundleName, position, templatePath, false, dialog);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info("VideoAds", "btnCancle : " + templatePath);
                UnityPlayer.UnitySendMessage("LoadTemplate", "LoadMySingleTemplate", templatePath);
                dialog.dismiss();
            }
        });
        // Needed because setCancelable(true) lets a back press or an outside touch close the
        // dialog without a button, and that close must also undo the preview.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                UnityPlayer.UnitySendMessage("LoadTemplate", "LoadMySingleTemplate", templatePath);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public int getItemCount() {
        return ((UnityPlayerActivity) context).bundleList.size();
    }
}
