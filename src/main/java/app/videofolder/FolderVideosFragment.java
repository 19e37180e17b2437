/*
 * Each instance holds a vertical RecyclerView whose adapter reads its folder's videos from the
 * LocalVideoFragment given to the constructor. The int argument under "dirid" is the key.
 */
package app.videofolder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.imageselect.LocalVideoFragment;
import app.ui.adapter.FolderVideoAdapter;

import com.mbit.lyricsvideostatus.R;

/**
 * One folder tab of LocalVideoFragment: lists the videos that the host loaded under the folder
 * key given as "dirid".
 */
public class FolderVideosFragment extends Fragment {

    public LocalVideoFragment host;

    public FolderVideosFragment(LocalVideoFragment host) {
        this.host = host;
    }

    public Integer getDirId() {
        // requireArguments throws if no arguments bundle was set. A bundle without "dirid" gives
        // 0, which is boxed for the map lookup.
        return requireArguments().getInt("dirid");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_folder_videos, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.rvVideos);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // A new adapter is made each time the view is created, so the ad placeholders and the ad
        // loader are rebuilt with it.
        recyclerView.setAdapter(new FolderVideoAdapter(this, host, getContext()));
        return view;
    }
}
