/*
 * Runs onLazyLoad once per created view, the first time that view is visible to the user, and
 * reports each show and hide through onVisibilityChanged. The visible hint can arrive before or
 * after onViewCreated, so both paths check for a stored rootView and the pending-load flag.
 * resetLazyState rearms the load and clears the view on create, view destruction and destroy.
 */
package app.pager;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

public abstract class LazyFragment extends Fragment {

    /**
     * True once a show has been reported, so a hide is reported only after a show.
     */
    public boolean isLoaded;
    public boolean keepViewCache;
    public boolean needsLazyLoad;
    public View rootView;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before onViewCreated stores a view the hint is only recorded, and onViewCreated reads it
        // back through getUserVisibleHint.
        if (rootView != null) {
            if (this.needsLazyLoad && isVisibleToUser) {
                onLazyLoad();
                this.needsLazyLoad = false;
            }
            if (isVisibleToUser) {
                onVisibilityChanged(true);
                this.isLoaded = true;
            } else if (this.isLoaded) {
                // A false hint on a page that was never reported as shown gives no callback.
                this.isLoaded = false;
                onVisibilityChanged(false);
            }
        }
    }

    /**
     * Empty hook for subclasses.
     */
    public void onLazyLoad() {
    }

    public void onVisibilityChanged(boolean visible) {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        resetLazyState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        resetLazyState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A view created again later is a new root view that needs its own lazy load.
        resetLazyState();
    }


    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // Only the first onViewCreated after a reset stores the view and may run the load.
        if (this.rootView == null) {
            this.rootView = view;
            if (getUserVisibleHint()) {
                if (this.needsLazyLoad) {
                    onLazyLoad();
                    this.needsLazyLoad = false;
                }
                onVisibilityChanged(true);
                this.isLoaded = true;
            }
        }

        // With keepViewCache set, the stored root view is passed to the superclass. onDestroyView
        // clears it, so it is always the view just created.
        super.onViewCreated(keepViewCache ? rootView : view, bundle);
    }

    /**
     * Called from onCreate, onDestroyView and onDestroy.
     */
    public final void resetLazyState() {
        this.needsLazyLoad = true;
        this.isLoaded = false;
        this.rootView = null;
        keepViewCache = true;
    }
}
