// Stand-in for uCrop's fragment callback (com.yalantis.ucrop.UCropFragmentCallback): the host
// activity of a UCropFragment crop fragment implements it.
package com.yalantis.ucrop;

public interface UCropFragmentCallback {
    /** The crop is finished; the result holds the result code and data. */
    void onCropFinish(UCropFragment.UCropResult result);

    /** The fragment starts (true) or stops (false) working. */
    void loadingProgress(boolean loadingProgress);
}
