package com.huawei.hmf.tasks;

/** Stand-in for Huawei's task failure callback. */
public interface OnFailureListener {
    void onFailure(Exception e);
}
