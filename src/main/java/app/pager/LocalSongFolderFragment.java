/*
 * Shows a song list in a pager tab. onCreate reads a directory id and tab index from the
 * arguments. onCreateView inflates the layout, keeps the recycler and loading views, and then runs
 * setupAdapter through the container's activity. setupAdapter attaches a MusicAdapter in a
 * vertical list and hides the loading view.
 */
package app.pager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.music.list.MusicAdapter;
import app.util.Logger;

import com.example.mbitlyrical.activity.LocalMusicPagerActivity;
import com.mbit.lyricsvideostatus.R;

public class LocalSongFolderFragment extends Fragment {

    /**
     * Stays -1 when there are no arguments or no "dirid" key.
     */
    public int dirId = -1;
    public Context context;
    public MusicAdapter localAdapter;
    public RecyclerView songRecycler;
    public RelativeLayout loadingLayout;
    public int tabIndex=-1;


    /**
     * The system recreates fragments through this constructor, so all state must come from
     * arguments and onAttach.
     */
    public LocalSongFolderFragment(){

    }

    /**
     * Keeps nothing from the activity passed in, so fields still come only from arguments and
     * onAttach.
     */
    public LocalSongFolderFragment(LocalMusicPagerActivity localMusicActivity) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // setupAdapter hands this context to MusicAdapter.
        this.context = context;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            // Keys are case sensitive: "dirid" and "TabIndex". A missing key gives -1.
            dirId = data.getInt("dirid",-1);
            tabIndex = data.getInt("TabIndex",-1);
        }

        Logger.info("GetIndex",""+tabIndex);

    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater,final ViewGroup container, Bundle savedInstanceState) {
        Logger.debug("EPEP","onCreateView() called");
        View rootView = inflater.inflate(R.layout.fragment_song_folder,container, false);

        loadingLayout = rootView.findViewById(R.id.rl_load_sound_blank);

        songRecycler = rootView.findViewById(R.id.rv_recycler_view);

        songRecycler.setHasFixedSize(true);
        songRecycler.setVisibility(View.VISIBLE);
        // Requires container to be non-null and its context to be an Activity.
        Activity activity = (Activity)container.getContext();
        // runOnUiThread runs the action at once when called on the main thread, where onCreateView
        // runs, so the adapter is attached before rootView is returned.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    setupAdapter();
                }catch (Exception ex){
                    ex.printStackTrace();
                    Logger.debug("Error","Ex : "+ex.getMessage());
                }

            }
        });

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public int getDirId() {
        return dirId;
    }
    public int getTabIndex() {
        return tabIndex;
    }
    /**
     * Needs context from onAttach and songRecycler and loadingLayout from onCreateView to be set first.
     */
    public void setupAdapter(){
        Logger.debug("EPEP","settingAdapter() called");
        localAdapter  = new MusicAdapter(LocalSongFolderFragment.this, context,getActivity());
        songRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        songRecycler.setAdapter(localAdapter);
        // The loading view is hidden only after the adapter is attached.
        loadingLayout.setVisibility(View.GONE);
        Logger.info("EPEP","settingAdapter() end"+tabIndex);
    }


}
