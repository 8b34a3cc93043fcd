/*
 * Shows a command prompt dialog whose views come from dialog_cmd_prompt and are bound through
 * ButterKnife. The binding lives only between onCreateView and onDestroyView, and tapping the
 * close icon dismisses the dialog.
 */
package com.belvorio.hub.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jetvox.trusonus.R;

/**
 * 指令提示浮窗
 */
public class CmdPromptDialog extends DialogFragment {

    /**
     * ButterKnife fills this in onCreateView and clears it again on unbind, so it is only usable
     * while the view exists.
     */
    @BindView(R.id.tv_content) TextView tvContent;

    Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_cmd_prompt, container, false);
        // The Unbinder is kept because onDestroyView dereferences it, so onDestroyView must always
        // follow a completed onCreateView.
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * ButterKnife wires this click to iv_close during bind, so it fires only while the view is
     * bound.
     */
    @OnClick(R.id.iv_close)
    public void onViewClicked() {
        dismiss();
    }
}
