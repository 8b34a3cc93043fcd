/*
 * Shows a list of MultiOption rows through data binding and makes the tapped option the only
 * chosen one. A tap sets the choose flag on that option and clears it on all others, redraws the
 * list and then passes the chosen option to the listener.
 */
package com.belvorio.hub.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jetvox.trusonus.R;
import com.belvorio.common.util.Logger;
import com.belvorio.hub.bean.MultiOption;
import com.belvorio.hub.binding.AbstractItemMultiOptionBinding;

import java.util.ArrayList;

public class MultiOptionAdapter extends RecyclerView.Adapter<MultiOptionAdapter.MultiOptionViewHolder> {
	private Context context;
	private ArrayList<MultiOption> options;
	private OnOptionSelectListener listener;

	public interface OnOptionSelectListener {
		void select(MultiOption option);
	}

	public MultiOptionAdapter(Context context, ArrayList<MultiOption> options) {
		this.context = context;
		this.options = options;
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return options == null ? 0 : options.size();
	}

	public void setListener(OnOptionSelectListener listener) {
		this.listener = listener;
	}

	@NonNull
	@Override
	public MultiOptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		AbstractItemMultiOptionBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context),
				R.layout.item_multi_option, parent, false);
		MultiOptionViewHolder holder = new MultiOptionViewHolder(binding.getRoot());
		holder.binding = binding;
		return holder;
	}

	@Override
	public void onBindViewHolder(@NonNull MultiOptionViewHolder holder, int position) {
		Logger.logDebug("MultiOptionAdapter", "datas.get(i) " + options.get(position).toString());
		// Id 24 names the layout variable that receives the option. executePendingBindings applies
		// it before the row is drawn.
		holder.binding.setVariable(24, options.get(position));
		holder.binding.executePendingBindings();
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read at click time, not taken from the bind, so the choice
				// follows the row after items move. It is -1 once the row has left the adapter
				// or the data changed before the next layout, and then the tap is dropped.
				int adapterPosition = holder.getAdapterPosition();
				if (adapterPosition == RecyclerView.NO_POSITION) return;
				Logger.logDebug("MultiOptionAdapter", "点击index---》" + adapterPosition);
				// Example: with three options and a tap at position 1, the flags become false,
				// true, false.
				for (int i = 0; i < options.size(); i++) {
					if (i != adapterPosition) {
						options.get(i).setChoose(false);
					} else {
						options.get(i).setChoose(true);
					}
				}
				notifyDataSetChanged();
				// The listener runs after the flags are set, so it receives an option that is
				// already marked as chosen.
				if (listener != null) {
					listener.select(options.get(adapterPosition));
				}
			}
		});
	}

	class MultiOptionViewHolder extends RecyclerView.ViewHolder {
		AbstractItemMultiOptionBinding binding;

		MultiOptionViewHolder(@NonNull View itemView) {
			super(itemView);
		}
	}
}
