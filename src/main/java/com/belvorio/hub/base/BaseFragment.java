/*
 * Base fragment that, on creation, clears PicoApplication's audio state listener, keeps the host
 * activity as a Context and then calls the initData hook for subclasses to override. The other
 * overrides pass straight through to Fragment, apart from a log line when the view is created.
 */
package com.belvorio.hub.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvorio.common.util.Logger;

public class BaseFragment extends Fragment {

    /**
     * Taken from getActivity in onCreate, so it is null until onCreate has run.
     */
    protected Context activity;
    protected final String tag = getClass().getName();

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops any audio state listener left by AudioChannelManager, so a pending SCO wait stops
        // delivering channel callbacks once a new fragment is created.
        PicoApplication.getInstance().setAudioStateListener(null);
        activity = getActivity();
        // Called after activity is set, so overrides can use it, and before the view is created.
        initData();
    }

    public void initData() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,  @Nullable ViewGroup container,  @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.logDebug(tag,"onViewCreated: ---view创建-->");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }
}
