/*
 * Reads its rows from the activity's public videoList rather than holding its own copy, so the
 * activity has to notify this adapter whenever it changes that list. Each bound row loads its
 * thumbnail from the item's uri with Glide. Its three buttons call activity methods, passing the
 * row's adapter position at click time.
 */
package com.lyrical.app.creation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.mbitlyrical.general_my_creation.activity.VideoCreationActivity;
import com.mbit.lyricsvideostatus.R;

import app.model.VideoItem;

/**
 * The grid of My creations: each row shows a video of the activity's videoList and opens, shares
 * or deletes it through the activity.
 */
public class VideoCreationAdapter extends RecyclerView.Adapter<VideoCreationAdapter.VideoHolder> {

    public Context context;
    public VideoCreationActivity activity;

    public VideoCreationAdapter(Context context, VideoCreationActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoHolder(LayoutInflater.from(context).inflate(R.layout.row_my_creation, parent, false));
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, int position) {
        // position holds only for this bind. The click handlers below ask the holder for its
        // position when clicked instead, so rows shifted by earlier deletes act on their current
        // index.
        VideoItem item = activity.videoList.get(position);
        Glide.with(context).load(item.uri).into(holder.thumb);
        holder.name.setText(item.name);
        holder.thumb.setOnClickListener(v -> activity.openPlayerAt(holder.getAdapterPosition()));
        holder.share.setOnClickListener(v -> activity.shareVideo(holder.getAdapterPosition(), null, null));
        // A delete first hands the item's uri, captured at bind time, to requestDelete, then
        // removes the row by its current position through deleteVideo.
        holder.delete.setOnClickListener(v -> {
            activity.requestDelete(item.uri);
            activity.deleteVideo(holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as no rows, so the grid can be attached before the activity has
        // filled videoList.
        return activity.videoList == null ? 0 : activity.videoList.size();
    }

    public static class VideoHolder extends RecyclerView.ViewHolder {
        public ImageView thumb;
        public TextView name;
        public TextView share;
        public TextView delete;

        public VideoHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.ivThumb);
            name = itemView.findViewById(R.id.tvVideoName);
            share = itemView.findViewById(R.id.ivShare);
            delete = itemView.findViewById(R.id.ivDelete);
        }
    }
}
