/*
 * Screen that walks the user through binding a Bluetooth device, acting as the view half of a
 * presenter pair. onCreate binds the views, creates BindPresenterImpl, builds the list adapter
 * over the GATT list and then calls presenter.start. The presenter reports progress through the
 * show* callbacks, and each callback selects one step group that showStep makes visible on the UI
 * thread. The connected GATT from BtConnectionManager goes into the list, errors refresh the list
 * and show an alert, and a replace prompt appears when the presenter reports an old device.
 */
package com.belvorio.tbotb.activity;

import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jetvox.trusonus.R;
import com.belvorio.common.util.BtConnectionManager;
import com.belvorio.common.util.CommonUtil;
import com.belvorio.common.util.Logger;
import com.belvorio.hub.adapter.DeviceBindAdapter;
import com.belvorio.hub.base.BaseActivity;
import com.belvorio.hub.contract.DeviceBindView;
import com.belvorio.hub.contract.DeviceBindPresenter;
import com.belvorio.hub.media.WakeupManager;
import com.belvorio.hub.mvp.model.BindPresenterImpl;

import java.util.ArrayList;

public class DeviceBindActivity extends BaseActivity implements DeviceBindView, DeviceBindAdapter.OnBindStartListener {

    @BindView(R.id.btn_set_bt) TextView btnSetBt;
    @BindView(R.id.rv_list) RecyclerView rvList;
    @BindView(R.id.btn_retry) TextView btnRetry;
    @BindView(R.id.btn_finish) TextView btnFinish;
    @BindView(R.id.group_step1) Group groupStep1;
    @BindView(R.id.group_step2) Group groupStep2;
    @BindView(R.id.group_step2_1) Group groupStep21;
    @BindView(R.id.group_step3) Group groupStep3;

    /**
     * Backing list shared with the adapter; addGatt keeps at most one entry in it, so the list
     * shows a single device.
     */
    private ArrayList<BluetoothGatt> gattList;
    private DeviceBindAdapter adapter;
    /**
     * Package-private so OldDeviceDialogListener can reach bindReplacing through the activity.
     */
    DeviceBindPresenter presenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_bind);
        Logger.logDebug(tag, "onCreate exe exe ");
        // Views must be bound before the adapter and the presenter callbacks touch rvList or the
        // step groups.
        ButterKnife.bind(this);
        // The presenter has to exist before initList, because initList calls presenter.start.
        setPresenter(new BindPresenterImpl(this));
        initAdapter();
        initList();
    }

    private void initList() {
        rvList.setLayoutManager(new LinearLayoutManager(this));
        rvList.setAdapter(adapter);
        // The presenter starts last, so any callback it fires finds the adapter already attached
        // to the list.
        presenter.start();
    }

    /**
     * btn_back and btn_finish both just close the screen, while retry asks the presenter to check
     * the device again rather than binding directly.
     */
    @OnClick({R.id.btn_set_bt, R.id.btn_retry, R.id.btn_finish, R.id.btn_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_set_bt:
                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                break;
            case R.id.btn_back:
            case R.id.btn_finish:
                finish();
                break;
            case R.id.btn_retry:
                presenter.recheckDevice();
                break;
        }
    }

    @Override
    public void showSearching() {
        showStep(2);
    }

    @Override
    public void showBindSuccess() {
        // Wake-word listening starts only once binding succeeds, just before the final step is
        // shown.
        WakeupManager.getInstance().startListening();
        showStep(3);
    }

    private void initAdapter() {
        gattList = new ArrayList<>();
        // The adapter holds this same list instance, so adding to gattList and calling
        // notifyDataSetChanged is enough to refresh the rows.
        adapter = new DeviceBindAdapter(this, gattList);
        adapter.setListener(this);
    }

    @Override
    public void showConnectedDevice(String deviceName) {
        showStep(2);
        // The deviceName argument is not used; the row is built from the GATT held by
        // BtConnectionManager, and addGatt drops a null one.
        addGatt(BtConnectionManager.getInstance().getGatt());
    }

    @Override
    public void onBindError(String message) {
        showError(message);
    }

    @Override
    public void showConnectFailed() {
        // Step 21 selects groupStep21, the group bound to group_step2_1, shown when the connection
        // fails.
        showStep(21);
    }

    @Override
    public void showNotConnected() {
        showStep(1);
    }

    /**
     * Starting binds the connected device at once. Only btn_retry calls recheckDevice.
     */
    @Override
    public void start() {
        presenter.bindConnectedDevice();
    }

    @Override
    public void askReplaceDevice(final String address, final String oldDeviceId) {
        // The dialog is shown through runOnUiThread. On confirm the task passes address and
        // oldDeviceId on to bindReplacing.
        runOnUiThread(new OldDeviceDialogTask(this, address, oldDeviceId));
    }

    @Override
    public void setPresenter(DeviceBindPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showError(final String error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The list is refreshed before the alert, so the tapped row shows its bind button again.
                adapter.notifyDataSetChanged();
                CommonUtil.getInstance().showAlertDialog(
                        DeviceBindActivity.this, error);
            }
        });
    }

    /**
     * Hides all four groups and shows only the one matching step; an unmatched value such as 4
     * leaves all four hidden. The work is posted with runOnUiThread, so callers on any thread can
     * use it.
     */
    private void showStep(final int step) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int vis1, vis2, vis21, vis3;
                vis1 = vis2 = vis21 = vis3 = View.GONE;
                switch (step) {
                    case 1:
                        vis1 = View.VISIBLE;
                        break;
                    case 2:
                        vis2 = View.VISIBLE;
                        break;
                    case 21:
                        vis21 = View.VISIBLE;
                        break;
                    case 3:
                        vis3 = View.VISIBLE;
                        break;
                }
                groupStep1.setVisibility(vis1);
                groupStep2.setVisibility(vis2);
                groupStep21.setVisibility(vis21);
                groupStep3.setVisibility(vis3);
            }
        });
    }

    /**
     * Synchronized so two callers cannot both see an empty list and both add. Only the first
     * non-null GATT is kept: a call with gatt A adds it and refreshes, and a later call with gatt
     * B sees size 1 and returns with no change.
     */
    private synchronized void addGatt(BluetoothGatt gatt) {
        if (gatt == null || gattList == null) {
            return;
        }
        if (gattList.size() == 0) {
            gattList.add(gatt);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

}
