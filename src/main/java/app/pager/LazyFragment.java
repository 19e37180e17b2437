package app.pager;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

public abstract class LazyFragment extends Fragment {

    public boolean isLoaded;
    public boolean keepViewCache;
    public boolean needsLazyLoad;
    public View rootView;

    @Override
    public void V1(boolean z) {
        super.V1(z);
        View rootView = this.rootView;
        if (rootView != null) {
            // needsLazyLoad is cleared once onLazyLoad runs, so later true calls skip the load
            // until resetLazyState sets it again.
            if (this.needsLazyLoad && z) {
                onLazyLoad();
                this.needsLazyLoad = false;
            }
            if (z) {
                onVisibilityChanged(true);
                this.isLoaded = true;
            } else if (this.isLoaded) {
                this.isLoaded = false;
                onVisibilityChanged(false);
            }
        }
    }

    public void onLazyLoad() {
    }

    public void onVisibilityChanged(boolean z) {
    }

    @Override
    public void D0(Bundle bundle) {
        super.D0(bundle);
        resetLazyState();
    }

    @Override
    public void I0() {
        super.I0();
        resetLazyState();
    }

    @Override
    public void K0() {
        super.K0();
    }


    @Override
    public void c1(View view, Bundle bundle) {
        if (this.rootView == null) {
            this.rootView = view;
            if (f0()) {
                if (this.needsLazyLoad) {
                    onLazyLoad();
                    this.needsLazyLoad = false;
                }
                onVisibilityChanged(true);
                this.isLoaded = true;
            }
        }

        // With keepViewCache set, the first stored root view is passed to the superclass in place
        // of the newly created one.
        super.c1(keepViewCache ? rootView : view, bundle);
    }

    public final void resetLazyState() {
        this.needsLazyLoad = true;
        this.isLoaded = false;
        this.rootView = null;
        keepViewCache = true;
    }
}
