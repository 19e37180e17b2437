/*
 * Adapter for the strip of selection slots that ImagePickerAdapter fills at the fragment's
 * scrollPosition cursor. Tapping a slot moves the cursor there. The remove button clears the slot
 * and leaves the cursor on it, so the next pick refills that slot. Before the listener and a full
 * refresh run, removal also trims related state in MyApplication and in ImageSelectFragment's
 * static fields. A slot's thumbnail comes from selectedUris, while the ImageItem handed to the
 * listener comes from app.getMediaItems() at the same index.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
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

import java.util.ArrayList;

/**
 * Always shows six slots backed by fragment.selectedUris, where a null entry is an empty slot. The
 * slot at fragment.scrollPosition is highlighted and shows the remove button.
 */
public class SelectedImagesAdapter extends RecyclerView.Adapter<SelectedImagesAdapter.SelectedViewHolder> {

    //  global variables
    public OnItemClickListener<Object> itemClickListener;
    public LayoutInflater inflater;
    public RequestManager glide;
    public ImageSelectFragment fragment;
    public MyApplication app;

    /**
     * Needs an attached fragment, since requireActivity throws when it is detached.
     */
    public SelectedImagesAdapter(ImageSelectFragment fragment) {

        fragment.getContext();

        this.fragment = fragment;

        app = MyApplication.getInstance();
        inflater = LayoutInflater.from(fragment.requireActivity());
        glide = Glide.with(fragment);
    }

    /**
     * Past the end of the media list it returns a new empty ImageItem instead of throwing. For
     * example, with four media items, positions 4 and 5 get empty items.
     */
    public ImageItem getImage(int pos) {

        ArrayList<ImageItem> mediaItems = app.getMediaItems();

        if (mediaItems.size() <= pos)
            return new ImageItem();

        return mediaItems.get(pos);
    }

    /**
     * True only when three or fewer media items remain and the fragment was opened from preview.
     * For example, three items with fromPreview set gives true; four items gives false.
     */
    public final boolean isAtMinimum() {
        return (app.getMediaItems().size() <= 3) && fragment.fromPreview;
    }

    @Override
    public int getItemCount() {
        // Fixed at six no matter how many slots are filled; empty slots are still drawn.
        return 6;
    }

    @Override
    public void onBindViewHolder(SelectedViewHolder holder, final int position)
    {

        holder.itemRoot.setVisibility(View.VISIBLE);

        final ImageItem image = getImage(position);

        Logger.info("Postchk","::"+fragment.scrollPosition+"=="+position);

        if(fragment.scrollPosition ==position){
            holder.photoView.setSelected(true);
            holder.thumbView.setSelected(true);
            holder.removeButton.setVisibility(View.VISIBLE);
        }
        else {
            holder.photoView.setSelected(false);
            holder.thumbView.setSelected(false);
            holder.removeButton.setVisibility(View.GONE);
        }

        // Only slot 0 hides the optional label, and the other slots keep their layout's setting.
        // Since each position has its own view type, this GONE never carries over to another
        // slot's holder.
        if(position == 0){
            holder.optionalLabel.setVisibility(View.GONE);
        }

        // An empty slot passes null, which Glide treats as a failed load, so photo_mask is drawn
        // there.
        glide.load(fragment.selectedUris.get(position))
                .apply(new RequestOptions()
                        .error(R.drawable.photo_mask))
                .into(holder.thumbView);

        holder.thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Moves the cursor so the next pick in the image grid fills this slot. The full
                // refresh moves the highlight and the remove button along with it.
                fragment.scrollPosition = position;
                notifyDataSetChanged();
            }
        });

        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                Logger.info("RemoveSizechk","remove : "+fragment.selectedUris.size());

                if(fragment.fromPreview){
                    // Lowers lastSeenTime to at most position - 1, with a floor of 0. For example,
                    // removing slot 3 when it is 5 gives 2, and removing slot 0 gives 0.
                    app.lastSeenTime = Math.min(app.lastSeenTime,Math.max(0,position-1));
                }

                // Only on first load, drops the entry of ImageSelectFragment's static imageItems
                // at the same index, provided the index exists and the contains check on
                // app.getMediaItems() passes.
                if(ImageSelectFragment.isFirstLoad) {
                    if(position < ImageSelectFragment.imageItems.size()){
                        if(app.getMediaItems().contains(ImageSelectFragment.imageItems.get(position).uri)){
                            ImageSelectFragment.imageItems.remove(position);
                        }
                    }
                }

                // A null entry marks the slot empty. The cursor is put on it so the image grid
                // refills this slot next.
                fragment.selectedUris.set(position, null);
                fragment.scrollPosition = position;

                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, image);
                }

                // Warns after the slot is already cleared; the removal itself is not undone.
                if (isAtMinimum()) {
                    Toast.makeText(fragment.requireActivity(),
                            R.string.at_least_3_images_require_if_you_want_to_remove_this_images_than_add_more_images_,
                            Toast.LENGTH_LONG).show();
                }

                notifyDataSetChanged();

            }
        });
    }

    /**
     * Returning the position gives each of the six slots its own view type, so RecyclerView reuses
     * a holder only for the same slot.
     */
    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        return position;
    }

    @Override
    public SelectedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recycler_selected_item_view, parent, false);

        return new SelectedViewHolder(view);
    }

    public void setItemClickListener(OnItemClickListener<Object> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public class SelectedViewHolder extends RecyclerView.ViewHolder {

        //  global views
        public View itemRoot;
        public ImageView thumbView;
        public RoundedImageView photoView;
        public ImageView removeButton;
        public TextView optionalLabel;

        public SelectedViewHolder(View itemView) {
            super(itemView);
            itemRoot = itemView;

            //initialize the views
            thumbView = itemView.findViewById(R.id.ivThumb);
            photoView = itemView.findViewById(R.id.imageView);
            removeButton = itemView.findViewById(R.id.ivRemove);
            // Hidden until onBindViewHolder decides whether this slot is the cursor slot.
            removeButton.setVisibility(View.GONE);
            optionalLabel = itemView.findViewById(R.id.tvOptional);
        }
    }
}
