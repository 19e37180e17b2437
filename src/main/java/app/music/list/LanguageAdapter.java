/*
 * Binds a shared list of LanguageResponse.LanguageItem objects to rows that each hold one text
 * view. State lives in the items themselves: a tap flips the item's selected flag in place and
 * asks the RecyclerView to rebind that row. The rebind shows the flag through the view's selected
 * state. Because the list is held by reference, the caller sees the same flags without any
 * copy-back.
 */
package app.music.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.LanguageResponse;

import com.mbit.lyricsvideostatus.R;

import java.util.ArrayList;

/**
 * Grid of languages on the language screen. A tap toggles the item's selected flag, which the
 * screen's Done button reads back from the same list.
 */
public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {
    public Context context;
    public ArrayList<LanguageResponse.LanguageItem> languages;

    public LanguageAdapter(Context context, ArrayList<LanguageResponse.LanguageItem> languages) {
        this.context = context;
        this.languages = languages;
    }

    @NonNull
    @Override
    public LanguageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LanguageViewHolder(LayoutInflater.from(context).inflate(R.layout.row_language, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final LanguageViewHolder holder, int position) {
        final LanguageResponse.LanguageItem item = languages.get(position);
        holder.languageName.setText(item.getName());
        // This is set on every bind, so a recycled holder never keeps the selected look of an item
        // it showed before.
        holder.languageName.setSelected(item.isSelected());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setSelected(!item.isSelected());
                // The position is read when the click happens, not when the row was bound, so the
                // refresh targets the row's current place.
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return languages == null ? 0 : languages.size();
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder {
        public TextView languageName;

        public LanguageViewHolder(View itemView) {
            super(itemView);
            languageName = itemView.findViewById(R.id.tvLanguageName);
        }
    }
}
