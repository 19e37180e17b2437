/*
 * Lists image albums by bucket id so the user can choose which one the picker grid shows. The
 * constructor copies the bucket ids from app.getImagesByBucket() and sorts them
 * case-insensitively. It then lifts the special bucket ids held statically in MyApplication to the
 * front and makes the first id the current title. Tapping an album that has images sets that
 * title, which ImagePickerAdapter reads to choose its images. The tap then calls the listener with
 * the album's first image and rebinds the list so the highlight moves.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.imageselect.ImageSelectFragment;

import com.bumptech.glide.Glide;

import com.example.mbitlyrical.application.MyApplication;
import com.mbit.lyricsvideostatus.R;

import app.model.ImageItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {

    public OnItemClickListener<Object> itemClickListener;
    public MyApplication app;
    public LayoutInflater inflater;
    /**
     * A snapshot of the map's keys taken in the constructor; later changes to the map are not
     * picked up.
     */
    public ArrayList<String> bucketIds;
    public ImageSelectFragment fragment;

    public ThemeAdapter(ImageSelectFragment fragment) {

        Glide.with(fragment);
        app = MyApplication.getInstance();

        bucketIds = new ArrayList<>(app.getImagesByBucket().keySet());

        this.fragment = fragment;

        // sort the bucket ids in alphabetical order
        Collections.sort(bucketIds, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {

                // A null id compares as equal to any id instead of throwing inside the sort.
                if (o1 == null || o2== null) {
                    return 0;
                }

                try {
                    return o1.compareToIgnoreCase(o2);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return 0;

            }
        });

        // Runs after the sort, so the special buckets keep their fixed order ahead of the
        // alphabetical rest. The first id then becomes the title, and with no buckets at all
        // get(0) throws IndexOutOfBoundsException.
        moveSpecialBucketsToTop();

        //automatically select the first item in the list on first launch
        app.setTitle(bucketIds.get(0));

        inflater = LayoutInflater.from(fragment.requireActivity());
    }

    // moves the special buckets, when present, to the top of the list
    public void moveSpecialBucketsToTop() {

        // curPos is the next front index. Each special id that is set is removed from wherever it
        // sits and inserted at curPos. For example, sorted [A, Cam, Shot] with the camera and
        // screenshot ids set becomes [Cam, A, Shot] and then [Cam, Shot, A]. An id that was not
        // among the keys is still inserted.
        int curPos = 0;

        //add camera bucket if exists
        if(MyApplication.cameraBucketId!=null) {
            bucketIds.remove(MyApplication.cameraBucketId);
            bucketIds.add(curPos,MyApplication.cameraBucketId);
            curPos++;
        }

        //add whatsapp bucket if exists
        if(MyApplication.whatsappBucketId!=null){
            bucketIds.remove(MyApplication.whatsappBucketId);
            bucketIds.add(curPos,MyApplication.whatsappBucketId);
            curPos++;
        }

        //add xender bucket if exists
        if(MyApplication.xenderBucketId!=null){
            bucketIds.remove(MyApplication.xenderBucketId);
            bucketIds.add(curPos,MyApplication.xenderBucketId);
            curPos++;
        }

        //add screenshot bucket if exists
        if(MyApplication.screenshotBucketId!=null){
            bucketIds.remove(MyApplication.screenshotBucketId);
            // Last special bucket, so curPos is not advanced.
            bucketIds.add(curPos,MyApplication.screenshotBucketId);
        }
    }

    @Override
    public int getItemCount() {
        return bucketIds.size();
    }

    public final String getBucketId(int pos) {
        return bucketIds.get(pos);
    }

    @Override
    public void onBindViewHolder(ThemeViewHolder holder, final int position) {

        String bucketId = getBucketId(position);

        // An empty album has no first item. Its row is titled "Unknown", and a tap on it only
        // shows a toast.
        final ImageItem firstItem;
        if (app.getImagesForBucket(bucketId).size() > 0)
            firstItem = app.getImagesForBucket(bucketId).get(0);
        else
            firstItem = null;

        holder.titleView.setSelected(true);
        holder.titleView.setText(firstItem != null ? firstItem.folderName : "Unknown");

        // Compares the row's bucket id with the current title, so exactly the rows matching it
        // show as selected after each rebind.
        try {
            //highlight the selected album's title
            if (bucketId.equals(app.getTitle())) {
                holder.titleView.setSelected(true);
            } else {
                holder.titleView.setSelected(false);
            }
            } catch (Exception e) {
            e.printStackTrace();
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (firstItem == null) {
                    Toast.makeText(fragment.requireActivity(), "Data not found !", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The title is set before the listener runs, so the listener and any adapter that
                // reads the title see the new album.
                app.setTitle(bucketId);

                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, firstItem);
                }
                // A full rebind is needed because both the old and the new album rows change their
                // highlight.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public ThemeAdapter.ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThemeAdapter.ThemeViewHolder(inflater.inflate(R.layout.gallery_cat_items, parent, false));
    }

    public void setItemClickListener(OnItemClickListener<Object> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public class ThemeViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvThemeName);
        }
    }
}
