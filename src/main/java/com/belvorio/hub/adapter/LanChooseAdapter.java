/*
 * Shows a flat list of language choices with icons and, on a tap, saves the choice and marks it as
 * selected. The type string given to the constructor picks which HubPrefs setter stores the tapped
 * value. The adapter then updates the selected flags on the shared ChoiceItem list, passes the
 * tapped item to the listener and redraws every row, so the data-bound layout shows the new flags.
 */
package com.belvorio.hub.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jetvox.trusonus.R;
import com.belvorio.hub.bean.ChoiceItem;
import com.belvorio.hub.binding.AbstractItemLanSetRecentBinding;
import com.belvorio.hub.media.HubPrefs;

import java.util.ArrayList;

public class LanChooseAdapter extends RecyclerView.Adapter<LanChooseAdapter.LanViewHolder> {
    private Context context;
    private ArrayList<ChoiceItem> lanItems;
    /**
     * Expected values are lantype_vw, lantype_trans_src and lantype_trans_des. Any other string
     * saves nothing in HubPrefs, but the selection is still updated.
     */
    private String type;
    private OnLanSelectListener listener;
    public interface OnLanSelectListener{
        void select(ChoiceItem choiceItem);
    }

    public LanChooseAdapter(Context context, ArrayList<ChoiceItem> lanItems,String type ) {
        this.lanItems = lanItems;
        this.context = context;
        this.type=type;
    }

    @Override
    public int getItemCount() {
        return lanItems.size();
    }
    public void setListener(OnLanSelectListener listener){
        this.listener=listener;
    }
    @Override
    public LanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AbstractItemLanSetRecentBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.item_lan_set_recent, parent, false);
        LanViewHolder holder = new LanViewHolder(binding.getRoot());
        holder.binding = binding;
        return holder;
    }

    @Override
    public void onBindViewHolder(LanViewHolder holder, int position) {
        final ChoiceItem item = lanItems.get(position);
        // The numeric id names the layout variable that receives the item. executePendingBindings
        // applies it at once, so the row is correct before it is drawn rather than on a later
        // frame.
        holder.binding.setVariable(16, item);
        holder.binding.executePendingBindings();
        TextView nameText = holder.itemView.findViewById(R.id.tv_name);
        // getIconRes() is used as a drawable resource id, so it must hold one. Bounds are set by
        // hand because setCompoundDrawables draws nothing for a drawable without bounds.
        Drawable lanIcon = context.getResources().getDrawable(item.getIconRes());
        lanIcon.setBounds(0, 0, lanIcon.getMinimumWidth(), lanIcon.getMinimumHeight());
        nameText.setCompoundDrawables(lanIcon, null, null, null);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击选中状态
               String value= item.getValue();
                switch (type) {
                    case "lantype_vw":
                        HubPrefs.getInstance().setVwLan(context,value);
                        break;
                    case "lantype_trans_src":
                        HubPrefs.getInstance().setFromLan(context,value);
                        break;
                    case "lantype_trans_des":
                        HubPrefs.getInstance().setToLan(context,value);
                        break;
                }
                    // Items are matched by value, not identity, so every item that shares the
                    // tapped value becomes selected and all others are cleared. The flags are
                    // written into the list passed to the constructor, so the caller sees them.
                    for (ChoiceItem choiceItem : lanItems) {
                        if (choiceItem.getValue().equals(value)) {
                            choiceItem.setSelected(true);
                        } else {
                            choiceItem.setSelected(false);
                        }
                    }
                if (listener != null){
                    // This is the tapped item.
                    listener.select(item);
                }
                    // A full refresh is needed because any row's selected state may have changed,
                    // not only the tapped row's.
                    notifyDataSetChanged();
            }
        });
    }

    class LanViewHolder extends RecyclerView.ViewHolder {
        AbstractItemLanSetRecentBinding binding;

        public LanViewHolder(View itemView) {
            super(itemView);
        }
    }
}
