/*
 * Shows a static help layout whose back text closes the screen; ButterKnife.bind attaches that
 * click to onViewClicked.
 */
package com.belvorio.hub.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jetvox.trusonus.R;
import com.belvorio.hub.base.BaseActivity;

public class HelpActivity extends BaseActivity{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.tv_back)
    public void onViewClicked() {
        finish();
    }
}
