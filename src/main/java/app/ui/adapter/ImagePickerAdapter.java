/*
 * Grid adapter for picking images from whichever album MyApplication's title currently names.
 * Every count and item lookup goes back to app.getImagesForBucket(app.getTitle()), so changing the
 * title and refreshing the adapter switches the album without a new adapter. Selection state lives
 * in the fragment's selectedUris list and its scrollPosition cursor, which SelectedImagesAdapter
 * reads and edits too. A tap updates both before the grid is rebound and the optional listener
 * gets the tapped ImageItem. The cursor search reads slots 0 to 5, so selectedUris must hold at
 * least six entries, with null marking an empty one.
 */
package app.ui.adapter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.imageselect.ImageSelectFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import com.example.mbitlyrical.View.rounded_imageview.RoundedImageView;
import com.example.mbitlyrical.application.MyApplication;
import com.mbit.lyricsvideostatus.R;

import app.util.Logger;
import app.model.ImageItem;

import java.util.Random;

/**
 * Shows the images of the bucket named by app.getTitle(). A tap writes the image's uri into slot
 * fragment.scrollPosition of selectedUris, then moves scrollPosition to an empty slot.
 */
public class ImagePickerAdapter extends RecyclerView.Adapter<ImagePickerAdapter.ImageViewHolder>  {

    //  global variables
    public OnItemClickListener<Object> itemClickListener;
    /**
     * Built from the fragment's activity in the constructor and used only to inflate grid cells.
     */
    public LayoutInflater inflater;
    public RequestManager glide;
    public MyApplication app;
    public ImageSelectFragment fragment;
    /**
     * Scratch counter that onBindViewHolder counts up and sets back to zero within the same bind.
     */
    public int selectedCount=0;

    /**
     * Placeholder colors; getRandomColor picks one per bind, so a cell shows a flat color while
     * Glide loads its thumbnail.
     */
    public ColorDrawable[] colorArray = new ColorDrawable[]{
            new ColorDrawable(Color.parseColor("#9ACCCD")),// Blue
            new ColorDrawable(Color.parseColor("#8FD8A0")), // Green
            new ColorDrawable(Color.parseColor("#CBD890")), // olive
            new ColorDrawable(Color.parseColor("#DACC8F")), // yellow
            new ColorDrawable(Color.parseColor("#D9A790")), // orange
            new ColorDrawable(Color.parseColor("#D18FD9")), // purple
            new ColorDrawable(Color.parseColor("#FF6772")), // red
            new ColorDrawable(Color.parseColor("#DDFB5C")) // light green
    };

    /**
     * Must run while the fragment is attached, because requireActivity throws
     * IllegalStateException otherwise.
     */
    public ImagePickerAdapter (ImageSelectFragment fragment, ImageButton doneButton) {

        app = MyApplication.getInstance();

        this.inflater = LayoutInflater.from(fragment.requireActivity());
        glide = Glide.with(fragment);
        fragment.getContext();

        this.fragment = fragment;
    }

    /**
     * Looks the bucket up again on each call, so pos indexes whatever list the current title maps
     * to at that moment.
     */
    public final ImageItem getItem(int pos) {
        return app.getImagesForBucket(app.getTitle()).get(pos);
    }

    /**
     * Draws a uniform index from 0 to colorArray.length - 1, here 0 to 7 for the eight colors.
     */
    public ColorDrawable getRandomColor() {
        Random random = new Random();
        int colorIndex = random.nextInt(colorArray.length);
        return colorArray[colorIndex];
    }

    @Override
    public int getItemCount() {
        return app.getImagesForBucket(app.getTitle()).size();
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, final int position) {

        final ImageItem image = getItem(position);

        glide.load(image.uri)
                .apply(new RequestOptions()
                        .placeholder(getRandomColor()))
                .into(holder.thumbImage);

        // The preview view's selected state is set on every bind, in both directions, because a
        // recycled holder still carries the state of the image it showed before.
        if(!fragment.selectedUris.contains(image.uri)) {
            holder.previewImage.setSelected(false);
        }
        else {
            holder.previewImage.setSelected(true);
        }

        for(Uri listImage:fragment.selectedUris){
            Logger.info("Couterr",""+selectedCount);
            if (listImage != null)
                selectedCount++;
        }

        if(selectedCount != 0)
            selectedCount =0;

        holder.thumbImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The position was captured at bind time, so a tap is ignored when the current
                // bucket has since shrunk below it.
                if(position >= app.getImagesForBucket(app.getTitle()).size())
                    return;

                Logger.info("RemoveSizechk","add : "+fragment.selectedUris.size());

                // With no drawable in the thumbnail, the tap only shows the not-supported toast
                // and selects nothing.
                if (holder.thumbImage.getDrawable() == null) {
                    Toast.makeText(app, app.getString(R.string.img_not_support), Toast.LENGTH_LONG).show();
                    return;
                }

                Logger.info("RemoveSizechk","click pos : " +fragment.scrollPosition);

                // Overwrites the slot under the cursor, so a slot that already held an image gets
                // the new uri. The cursor must be a valid index into selectedUris, or set throws
                // IndexOutOfBoundsException.
                fragment.selectedUris.set(fragment.scrollPosition, image.uri);

                //select image one by one

                if(fragment.scrollPosition > 4) {

                    // The cursor is on the last slot (5). The search restarts at slot 0 and stops
                    // at the first empty slot. For example, with only slot 2 empty the cursor
                    // becomes 2. When every slot is full, the cursor stays at 5.
                    for (int i=0;i<6;i++){
                        if(fragment.selectedUris.get(i) == null) {
                            fragment.scrollPosition = i;
                            break;
                        }
                    }

                }else {

                    // First looks forward from the slot just filled, then wraps to the slots
                    // before it. For example, with the cursor at 3, slots 4 and 5 full and slot 1
                    // empty, the forward pass finds nothing and the wrap sets the cursor to 1.
                    // When all six are full, the cursor stays at 3.
                    int scrollPos = fragment.scrollPosition;

                    for (int i = fragment.scrollPosition; i < 6; i++) {
                        if (fragment.selectedUris.get(i) == null) {
                            fragment.scrollPosition = i;
                            break;
                        }
                    }

                    if (scrollPos == fragment.scrollPosition) {
                        for (int i =0; i < scrollPos; i++) {
                            if (fragment.selectedUris.get(i) == null) {
                                fragment.scrollPosition =i;
                                break;
                            }
                        }
                    }
                }

                notifyItemChanged(position);
                notifyDataSetChanged();

                // Called after the slot and cursor are updated, so the listener sees the new
                // selection state.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, image);
                }
            }
        });
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(inflater.inflate(R.layout.items_by_folder, parent, false));
    }

    public void setItemClickListener(OnItemClickListener<Object> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * thumbImage shows the picture and takes the taps; previewImage only carries the selected
     * state set in onBindViewHolder.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {

        //  global views
       public View rootView;
      public RoundedImageView thumbImage,previewImage;

        public ImageViewHolder(View itemView) {

            super(itemView);
            rootView = itemView;
            thumbImage = itemView.findViewById(R.id.imageView1);
            previewImage = itemView.findViewById(R.id.imageView);
        }
    }
}
