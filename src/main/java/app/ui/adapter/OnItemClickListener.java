/*
 * Callback used by the adapters to report a tapped view and its item.
 */
package app.ui.adapter;

import android.view.View;

public interface OnItemClickListener<T> {

    void onItemClick(View v, T data);

}
