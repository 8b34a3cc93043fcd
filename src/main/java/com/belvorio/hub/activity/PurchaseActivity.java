/*
 * Purchase screen: shows a package list and two payment radio buttons bound by ButterKnife,
 * attaches a PlainPresenterImpl, shows errors in an alert dialog and closes when the back image is
 * tapped.
 */
package com.belvorio.hub.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jetvox.trusonus.R;
import com.belvorio.common.util.CommonUtil;
import com.belvorio.hub.base.BaseActivity;
import com.belvorio.hub.contract.PlainView;
import com.belvorio.hub.contract.PlainPresenter;
import com.belvorio.hub.mvp.model.PlainPresenterImpl;

public class PurchaseActivity extends BaseActivity implements PlainView {

    @BindView(R.id.rv_packages)
    RecyclerView rvPackages;
    @BindView(R.id.rb_pay_alipay)
    RadioButton rbPayWithAli;
    @BindView(R.id.rb_pay_google)
    RadioButton rbPayWithGoogle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        // Binding must follow setContentView, since the ids are looked up in the layout just set.
        ButterKnife.bind(this);
        setPresenter(new PlainPresenterImpl(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setPresenter(PlainPresenter presenter) {
    }

    @Override
    public void showError(final String error) {
        // Posting to the UI thread lets callers on other threads report errors; error is final so
        // the Runnable can capture it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtil.getInstance().showAlertDialog(PurchaseActivity.this, error);
            }
        });
    }

    @OnClick({R.id.img_back, R.id.img_close})
    public void onViewClicked(View view) {
        // Both click ids are routed here and told apart by view id; of the two, img_back acts, by
        // finishing the activity.
        switch (view.getId()) {
            case R.id.img_back:
                this.finish();
                break;
            case R.id.img_close:
                break;
        }
    }
}
