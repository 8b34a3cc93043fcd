/*
 * Lists devices for binding and, on each row, swaps the bind button for a progress bar when the
 * user taps it. The row count follows the gatts list, but every row's label is built from the
 * single address held by BtConnectionManager, not from its own gatt. A tap stores the row in
 * selectedHolder and calls the OnBindStartListener. The Handler built in the constructor would
 * switch that stored row back to idle on message 1 or into progress on message 2.
 */
package com.belvorio.hub.adapter;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jetvox.trusonus.R;
import com.belvorio.common.util.BtConnectionManager;

import java.util.ArrayList;

public class DeviceBindAdapter extends RecyclerView.Adapter<DeviceBindAdapter.DeviceViewHolder> {

    private Context context;
    private ArrayList<BluetoothGatt> gatts;
    private OnBindStartListener listener;
    /**
     * The row tapped most recently; the Handler's message cases read it so they change that row
     * only.
     */
    private DeviceViewHolder selectedHolder;

    public interface OnBindStartListener {
        void start();
    }

    public DeviceBindAdapter(Context context, ArrayList<BluetoothGatt> gatts) {
        // Bind progress handler; the instance is not stored
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // what 1 gives the row its idle look and what 2 its busy look. Other values are
                // ignored, and so is any message that arrives before a row has been tapped.
                switch (msg.what) {
                    case 1:
                        if (selectedHolder != null) {
                            selectedHolder.progressBar.setVisibility(View.GONE);
                            selectedHolder.bindButton.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 2:
                        if (selectedHolder != null) {
                            selectedHolder.progressBar.setVisibility(View.VISIBLE);
                            selectedHolder.bindButton.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        };
        this.context = context;
        this.gatts = gatts;
    }

    @Override
    public int getItemCount() {
        return gatts == null ? 0 : gatts.size();
    }

    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(context).inflate(R.layout.item_device_bind, parent, false);
        return new DeviceViewHolder(root);
    }

    public void setListener(OnBindStartListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
        // After the colons are removed the address needs at least four characters, or substring
        // throws. Example: AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF, whose last four are EEFF, so
        // the label is the d_name string followed by " EEFF".
        String address = BtConnectionManager.getInstance().getDeviceAddress();
        address = address.replace(":", "");
        address = address.substring(address.length() - 4, address.length()).toUpperCase();
        // Both views are reset on every bind because a recycled holder may still show progress
        // from an earlier tap.
        holder.bindButton.setVisibility(View.VISIBLE);
        holder.progressBar.setVisibility(View.GONE);
        holder.nameText.setText(context.getString(R.string.d_name) + " " + address);
        holder.bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder object is kept, not its position, so later Handler updates go to this
                // view even if it has been rebound to another item.
                selectedHolder = holder;
                holder.bindButton.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
                if (listener != null) {
                   listener.start();
                }
            }
        });
    }

    class DeviceViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView bindButton;
        ProgressBar progressBar;

        public DeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_name);
            bindButton = itemView.findViewById(R.id.item_device_bind_bind);
            progressBar = itemView.findViewById(R.id.item_device_bind_progress);
        }
    }
}
