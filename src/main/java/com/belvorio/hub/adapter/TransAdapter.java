/*
 * Shows translation records as a conversation with two row layouts, and plays a record's
 * destination audio when its row is tapped. The view type is the record's getFromWho value: 0
 * inflates item_trans_you and 1 inflates item_trans_me. Both layouts are bound through the same
 * generic binding with variable id 25.
 */
package com.belvorio.hub.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jetvox.trusonus.R;
import com.belvorio.hub.bean.TranslationRecord;
import com.belvorio.hub.media.MusicPlayer;

import java.util.List;

public class TransAdapter extends RecyclerView.Adapter<TransAdapter.TransViewHolder> {
    private List<TranslationRecord> messages;

    public TransAdapter(Context context, List<TranslationRecord> messages) {
        this.messages = messages;
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The returned value picks the layout in onCreateViewHolder, which handles 0 and 1.
        return messages.get(position).getFromWho();
    }

    @Override
    public void onBindViewHolder(@NonNull TransViewHolder holder, int position) {
        // Id 25 names the layout variable that receives the record, and executePendingBindings
        // applies it at once.
        holder.binding.setVariable(25, messages.get(position));
        holder.binding.executePendingBindings();
        // The record is looked up by the adapter position at tap time, so a recycled row plays the
        // record it shows now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击播放
                TranslationRecord translation = messages.get(holder.getAdapterPosition());
                MusicPlayer.getInstance().play(translation.getDestAudio(), 0,"PATH_TYPE_FILE_TRANS");
            }
        });
    }

    @NonNull
    @Override
    public TransViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // ViewDataBinding is the common type, so one holder class serves both layouts.
        ViewDataBinding binding = null;
        View root = null;
        switch (viewType) {
            case 0:
                binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                        R.layout.item_trans_you, parent, false);
                root = binding.getRoot();
                break;
            case 1:
                binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                        R.layout.item_trans_me, parent, false);
                root = binding.getRoot();
                break;
        }
        TransViewHolder holder = new TransViewHolder(root);
        holder.binding = binding;
        return holder;
    }

    class TransViewHolder extends RecyclerView.ViewHolder {
        ViewDataBinding binding;

        public TransViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
