/*
 * Shows language choices grouped under headers in an expandable list, backed by a two-dimensional
 * array in which row g holds the children of group g. Group rows show only the group name. Child
 * rows are data bound to a ChoiceItem and get its icon. Tapping a child stores its value through
 * the HubPrefs setter that the type string picks, marks every non-null child with the same value
 * as selected across all groups, passes the tapped item to the listener and asks for a full
 * redraw. Null child slots are shown as blank rows that take no taps.
 */
package com.belvorio.hub.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.jetvox.trusonus.R;
import com.belvorio.common.util.Logger;
import com.belvorio.hub.bean.ChoiceItem;
import com.belvorio.hub.binding.AbstractItemLanSetBinding;
import com.belvorio.hub.media.HubPrefs;

public class LanExpandAdapter extends BaseExpandableListAdapter {
    private Context context;
    private String[] groups;
    /**
     * children[g] must exist for each group index g that is requested. Slots may be null, and a
     * null slot still counts as a child.
     */
    private ChoiceItem[][] children;
    private String type;
    private OnLanExpandSelectListener listener;

    public interface OnLanExpandSelectListener {
        void select(ChoiceItem item);
    }


    public LanExpandAdapter(Context context, String[] groups, ChoiceItem[][] children, String type) {
        this.context = context;
        this.groups = groups;
        this.children = children;
        this.type = type;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children[groupPosition][childPosition];
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, and hasStableIds reports true, so an id matches the same item
        // only while the arrays keep their order.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        AbstractItemLanSetBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.item_lan_set, parent, false);
        // A fresh view takes the binding that was just inflated. A recycled view reuses the
        // binding stored in its tag, so each holder pairs a view with that view's own binding.
        if (convertView == null) {
            convertView = binding.getRoot();
            holder = new ChildViewHolder();
            holder.nameText = convertView.findViewById(R.id.tv_name);
            holder.binding = binding;
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        final ChoiceItem item = children[groupPosition][childPosition];
        // The item is set even when it is null, so the layout variable always matches this slot.
        holder.binding.setVariable(16, item);
        holder.binding.executePendingBindings();
        // A null slot shows an empty row that has no icon and takes no clicks.
        if (item == null) {
            holder.nameText.setCompoundDrawables(null, null, null, null);
            convertView.setOnClickListener(null);
            return convertView;
        }
        // getIconRes() is used as a drawable resource id. Bounds are set by hand because
        // setCompoundDrawables draws nothing for a drawable without bounds.
        Drawable lanIcon = context.getResources().getDrawable(item.getIconRes());
        lanIcon.setBounds(0, 0, lanIcon.getMinimumWidth(), lanIcon.getMinimumHeight());
        holder.nameText.setCompoundDrawables(lanIcon, null, null, null);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logDebug("LanExpanAdapter", "点击了");
                //点击选中状态
                final String value = item.getValue();
                // Any other type value saves nothing, but the selection below still changes.
                switch (type) {
                    case "lantype_vw":
                        HubPrefs.getInstance().setVwLan(context, value);
                        break;
                    case "lantype_trans_src":
                        HubPrefs.getInstance().setFromLan(context, value);
                        break;
                    case "lantype_trans_des":
                        HubPrefs.getInstance().setToLan(context, value);
                        break;
                }
                // Example: with children {{A, null}, {B, C}}, where A and C share a value, tapping
                // A selects both A and C, clears B and skips the null slot.
                for (int i = 0; i < children.length; i++) {
                    for (int j = 0; j < children[i].length; j++) {
                        ChoiceItem choiceItem = children[i][j];
                        if (choiceItem != null) {
                            if (choiceItem.getValue().equals(value)) {
                                choiceItem.setSelected(true);
                            } else {
                                choiceItem.setSelected(false);
                            }
                        }
                    }
                }
                if (listener != null) {
                    // This is the tapped child.
                    listener.select(item);
                }
                // Every group is redrawn because the children whose flags changed may sit in
                // groups other than the tapped one.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null children array gives zero children for every group.
        return children == null ? 0 : children[groupPosition].length;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups[groupPosition];
    }

    @Override
    public int getGroupCount() {
        // A null groups array gives zero groups, so nothing is shown.
        return groups == null ? 0 : groups.length;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            // Group rows are recycled through the holder in the tag, and only the name text
            // changes on each bind.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_parent, parent, false);
            holder = new GroupViewHolder();
            holder.nameText = convertView.findViewById(R.id.item_parent_name);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        holder.nameText.setText(groups[groupPosition]);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setListener(OnLanExpandSelectListener listener) {
        this.listener = listener;
    }

    class ChildViewHolder {
        TextView nameText;
        AbstractItemLanSetBinding binding;
    }

    class GroupViewHolder {
        TextView nameText;
    }
}
