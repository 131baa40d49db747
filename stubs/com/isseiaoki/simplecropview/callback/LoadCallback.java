package com.isseiaoki.simplecropview.callback;

/** Stand-in for SimpleCropView's LoadCallback: told when CropImageView's load has ended. */
public interface LoadCallback {
    void onSuccess();

    void onError(Throwable e);
}
