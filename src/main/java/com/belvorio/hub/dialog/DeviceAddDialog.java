/*
 * Guides the user through adding a Bluetooth device as a series of steps, each shown by making one
 * or two constraint Groups visible and hiding the rest. The dialog is the view side of a presenter
 * created in onCreate. Button clicks call into the presenter, and the presenter calls back the
 * show methods, which post their visibility changes to the activity's UI thread. When a device is
 * reported as connected, its GATT from BtConnectionManager goes into a one-item list, and the
 * adapter is refreshed through a Handler. Dismissing stops the presenter and notifies an optional
 * listener.
 */
package com.belvorio.hub.dialog;

import android.bluetooth.BluetoothGatt;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jetvox.trusonus.R;
import com.belvorio.common.util.BtConnectionManager;
import com.belvorio.common.util.CommonUtil;
import com.belvorio.common.util.Logger;
import com.belvorio.hub.adapter.DeviceBindAdapter;
import com.belvorio.hub.contract.DeviceBindView;
import com.belvorio.hub.contract.DeviceBindPresenter;
import com.belvorio.hub.mvp.model.BindPresenterImpl;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * Add device dialog.
 */
public class DeviceAddDialog extends DialogFragment implements DeviceBindView,
        DeviceBindAdapter.OnBindStartListener {
    /**
     * Set in onCreateView and released in onDestroyView.
     */
    Unbinder unbinder;
    @BindView(R.id.group_step_1) Group groupStep1;
    @BindView(R.id.group_step_2) Group groupStep2;
    @BindView(R.id.group_step_21) Group groupStep21;
    @BindView(R.id.group_step_22) Group groupStep22;
    @BindView(R.id.group_step_3) Group groupStep3;
    @BindView(R.id.group_step_enter) Group groupStepEnter;
    @BindView(R.id.btn_set_bt) TextView btnSetBt;
    @BindView(R.id.btn_retry) TextView btnRetry;
    @BindView(R.id.btn_finish) TextView btnFinish;
    @BindView(R.id.rv_list) RecyclerView rvList;
    /**
     * Saved by askReplaceDevice and handed to bindReplacing when the user continues binding.
     */
    private String deviceId, token;
    /**
     * Holds at most one entry, because addDevice only adds to an empty list. The adapter shares
     * this list, so adding here and then notifying the adapter is how the device appears in the
     * list.
     */
    private ArrayList<BluetoothGatt> gatts;
    private DeviceBindAdapter adapter;
    private DeviceBindPresenter presenter;
    private DeviceDismissListener dismissListener;
    /**
     * Created in initAdapter on the thread running onCreateView, so it handles messages on that
     * thread's looper.
     */
    private DeviceAddHandler handler;

    private void initAdapter(){
        // The SoftReference lets handleMessage skip a message once the dialog has been collected.
        handler = new DeviceAddHandler(new SoftReference<>(this));
        // A new list is created each time the view is, so a recreated view starts empty and
        // addDevice can fill it again.
        gatts = new ArrayList<>();
        adapter = new DeviceBindAdapter(getContext(), gatts);
        adapter.setListener(this);
    }

    private void setupRecycler(){
        rvList.setLayoutManager(new LinearLayoutManager(getContext()));
        rvList.setAdapter(adapter);
    }

    public static DeviceAddDialog newInstance(){
        return new DeviceAddDialog();
    }

    @Override
    public void showSearching() {
        Logger.logDebug(tag, "searchDevice exe");
        // Without a host activity there is no UI thread to post to, so the update is dropped;
        // every show method and askReplaceDevice returns early the same way.
        if (getActivity() == null){ return; }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                groupStep1.setVisibility(View.GONE);
                groupStep2.setVisibility(View.GONE);
                groupStep21.setVisibility(View.VISIBLE);
                groupStep22.setVisibility(View.GONE);
                groupStep3.setVisibility(View.GONE);
                groupStepEnter.setVisibility(View.GONE);
                // Uses the same groups as showConnectFailed; the two states differ only in whether
                // btnRetry shows.
                btnRetry.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void showBindSuccess() {
        if (getActivity() == null){ return; }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                groupStep1.setVisibility(View.GONE);
                groupStep2.setVisibility(View.GONE);
                groupStep21.setVisibility(View.GONE);
                groupStep22.setVisibility(View.GONE);
                groupStep3.setVisibility(View.VISIBLE);
                groupStepEnter.setVisibility(View.GONE);
                btnRetry.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void showConnectFailed() {
        if (getActivity() == null){ return; }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                groupStep1.setVisibility(View.GONE);
                groupStep2.setVisibility(View.GONE);
                groupStep21.setVisibility(View.VISIBLE);
                groupStep22.setVisibility(View.GONE);
                groupStep3.setVisibility(View.GONE);
                groupStepEnter.setVisibility(View.GONE);
                // Retry is shown only in this state, and clicking it calls
                // presenter.recheckDevice.
                btnRetry.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void showNotConnected() {
        if (getActivity() == null){ return; }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                groupStep1.setVisibility(View.VISIBLE);
                groupStep2.setVisibility(View.GONE);
                groupStep21.setVisibility(View.GONE);
                groupStep22.setVisibility(View.GONE);
                groupStep3.setVisibility(View.GONE);
                groupStepEnter.setVisibility(View.GONE);
                btnRetry.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void start() {
        // Delegates entirely to presenter, which is set in onCreate.
        presenter.bindConnectedDevice();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter receives this dialog and is stored through setPresenter, so
        // presenter is non-null from onCreate on.
        setPresenter(new BindPresenterImpl(this));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_add_device, container, false);
        unbinder = ButterKnife.bind(this, v);
        // initAdapter must run before setupRecycler, which attaches the adapter it creates.
        initAdapter();
        setupRecycler();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The presenter is stopped first, then the listener is notified, and then the fragment's
        // own dismiss handling runs.
        presenter.stop();
        if (dismissListener != null){
            dismissListener.onDismiss();
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @OnClick({R.id.iv_close, R.id.btn_set_bt, R.id.btn_retry, R.id.btn_finish,
            R.id.tv_start_bind, R.id.tv_cancel, R.id.tv_continue})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.btn_set_bt:
                // 系统蓝牙设置
                startActivity(new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS));
                break;
            case R.id.btn_retry:
                // 重试
                presenter.recheckDevice();
                break;
            case R.id.btn_finish:
                dismiss();
                break;
            case R.id.tv_start_bind:
                // 开始绑定流程.
                Logger.logDebug(tag, "tv_start_bind click");
                // This calls the presenter's start. The dialog's own start method calls
                // presenter.bindConnectedDevice instead.
                presenter.start();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_continue:
                // 用已收到的设备信息继续绑定
                groupStep22.setVisibility(View.GONE);
                // deviceId and token are null unless askReplaceDevice has already run.
                presenter.bindReplacing(deviceId, token);
                break;
        }
    }

    public void setDismissListener(DeviceDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onBindError(String message) {
        // Uses the same path as presenter errors, so the list is refreshed before the alert.
        showError(message);
    }

    @Override
    public void setPresenter(DeviceBindPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showConnectedDevice(String deviceName) {
        if (getActivity() == null){ return; }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                groupStep1.setVisibility(View.GONE);
                groupStep2.setVisibility(View.VISIBLE);
                groupStep21.setVisibility(View.GONE);
                groupStep22.setVisibility(View.GONE);
                groupStep3.setVisibility(View.GONE);
                groupStepEnter.setVisibility(View.GONE);
                btnRetry.setVisibility(View.GONE);
            }
        });
        // Called on the caller's thread, not inside the posted runnable. addDevice ignores a null
        // GATT and any call after the first device is stored.
        addDevice(BtConnectionManager.getInstance().getGatt());
    }

    /**
     * An instance field, so it is set at construction, before any method that logs with it can
     * run.
     */
    private final String tag = DeviceAddDialog.class.getName();

    /**
     * Callback invoked when the dialog is dismissed.
     */
    public interface DeviceDismissListener{

        /**
         * Called from the dialog's onDismiss, after the presenter has been stopped.
         */
        void onDismiss();
    }

    @Override
    public void showError(final String text){
        if (getActivity() == null){ return; }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Refreshes the list first, so the alert appears over the current contents of
                // gatts.
                adapter.notifyDataSetChanged();
                CommonUtil.getInstance().showAlertDialog(getActivity(), text);
            }
        });
    }

    /**
     * synchronized so the empty check and the add act as one step; two concurrent calls store only
     * one GATT. gatts is null until onCreateView has run initAdapter, and calls before that add
     * nothing.
     */
    private synchronized void addDevice(BluetoothGatt gatt){
        Logger.logDebug(tag, "");
        if (gatt != null && gatts != null && gatts.size() == 0){
            gatts.add(gatt);
            // Message 1 makes the handler call notifyDataSetChanged on its own looper rather than
            // on the caller's thread.
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void askReplaceDevice(final String deviceId, final String token) {

        if (getActivity() == null){ return; }
        // Stored on the calling thread before the UI change is posted, so these values are already
        // set by the time tv_continue becomes visible.
        this.deviceId = deviceId;
        this.token = token;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                groupStep1.setVisibility(View.GONE);
                groupStep2.setVisibility(View.VISIBLE);
                groupStep21.setVisibility(View.GONE);
                // The connected-device step and the replace prompt show together; tv_continue
                // hides only group_step_22 and then binds with the stored values.
                groupStep22.setVisibility(View.VISIBLE);
                groupStep3.setVisibility(View.GONE);
                groupStepEnter.setVisibility(View.GONE);
                btnRetry.setVisibility(View.GONE);
            }
        });
    }

    class DeviceAddHandler extends Handler {

        private SoftReference<DeviceAddDialog> dialogRef;

        public DeviceAddHandler(SoftReference<DeviceAddDialog> dialogRef){
            this.dialogRef = dialogRef;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops the message once the referenced dialog has been collected.
            if (dialogRef.get() == null){ return; }
            switch (msg.what){
                // The only message sent, from addDevice after it stores a GATT.
                case 1:
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    }

}
