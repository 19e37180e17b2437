// Stand-in for Google Play services' task listener (com.google.android.gms.tasks.OnCompleteListener),
// used by the Firebase stand-ins of stubs/.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
