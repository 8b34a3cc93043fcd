/*
 * Lists pairs of translation text and plays a pair's audio file when its row is tapped. Each row
 * is data bound to a StringPair whose second value is used as a file path. The tapped path becomes
 * selectedPath, is handed to MusicPlayer, and the list is redrawn. For two particular values of
 * the file_name string resource, a row whose path equals selectedPath shows a check icon.
 */
package com.belvorio.hub.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jetvox.trusonus.R;
import com.belvorio.hub.bean.StringPair;
import com.belvorio.hub.binding.AudioMessageBinding;
import com.belvorio.hub.media.MusicPlayer;

import java.util.List;

public class SimpleTransAdapter extends RecyclerView.Adapter<SimpleTransAdapter.SimpleTransViewHolder> {
	private Context context;
	private List<StringPair> items;
	/**
	 * Zero means no override, so the layout's own text color is kept. The value comes from
	 * setTextColor.
	 */
	private int textColor;
	private String selectedPath;

	public SimpleTransAdapter(Context context, List<StringPair> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	@Override public void onBindViewHolder(@NonNull SimpleTransViewHolder holder, int position) {
		holder.binding.setMessage(items.get(position));
		holder.binding.executePendingBindings();
		if (textColor != 0) {
			TextView textView = holder.itemView.findViewById(R.id.tv_content);
			textView.setTextColor(textColor);
		}

		if (position >= items.size()) {
			return;
		}
		final String path = items.get(position).getSecond();
		String app = context.getString(R.string.file_name);
		if (app.equals("W02-info") || app.equals("trusonus-info")) {
			// A null or empty selectedPath shows no check. Otherwise each row whose path equals
			// selectedPath is checked, so rows that share a path are all checked. Under other
			// file_name values this code leaves the icon's visibility unchanged.
			if (!TextUtils.isEmpty(selectedPath) && selectedPath.equals(path)) {
				holder.checkIcon.setVisibility(View.VISIBLE);
			}else {
				holder.checkIcon.setVisibility(View.GONE);
			}
		}
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPath = path;
				MusicPlayer.getInstance().play(path, 0,"PATH_TYPE_FILE_TRANS");
				// The whole list is redrawn so the old row loses its check and the new row gains
				// it.
				notifyDataSetChanged();
			}
		});
	}

	@NonNull
	@Override
	public SimpleTransViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		AudioMessageBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
				R.layout.item_simple_trans, parent, false);
		SimpleTransViewHolder holder = new SimpleTransViewHolder(binding.getRoot());
		holder.binding = binding;
		return holder;
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	/**
	 * Sets the checked row from outside without playing anything. It shows at the next bind.
	 */
	public void setSelectedPath(String path) {
		selectedPath = path;
	}
	public String getSelectedPath() {
		return selectedPath;
	}

	class SimpleTransViewHolder extends RecyclerView.ViewHolder {
		AudioMessageBinding binding;
		ImageView checkIcon;
		public SimpleTransViewHolder(@NonNull View itemView) {
			super(itemView);
			checkIcon = itemView.findViewById(R.id.dghghh);
		}
	}
}
