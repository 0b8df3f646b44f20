// Stand-in for the Play services tasks client (not usable without the Play services app): told the result of a task.
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
