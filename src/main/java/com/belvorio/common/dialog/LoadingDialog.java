/*
 * Shows a DialogFragment whose whole content is a ProgressBar built in code, with no layout
 * inflated and nothing to bind or release, so it needs no onDestroyView cleanup.
 */
package com.belvorio.common.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/**
 * Loading dialog shown by CommonUtil.showLoadingDialog: a progress spinner only.
 */
public class LoadingDialog extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The bar is built from the fragment's context, and the container and saved state are
        // ignored; a ProgressBar with no style attribute spins indefinitely.
        return new ProgressBar(getContext());
    }
}
