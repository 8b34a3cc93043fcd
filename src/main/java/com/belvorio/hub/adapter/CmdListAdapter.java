/*
 * Shows a list of command strings, one per row, each in the tv_content text view of an inflated
 * item_cmd layout.
 */
package com.belvorio.hub.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jetvox.trusonus.R;

import java.util.ArrayList;

public class CmdListAdapter extends RecyclerView.Adapter<CmdListAdapter.CmdViewHolder> {
    private Context context;
    private ArrayList<String> commands;

    public CmdListAdapter(Context context, ArrayList<String> commands) {
        this.commands = commands;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(CmdViewHolder holder, int position) {
        TextView text = holder.itemView.findViewById(R.id.tv_content);
        // The text is looked up with the holder's current adapter position rather than the
        // position argument.
        text.setText(commands.get(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before any commands exist and
        // shows no rows.
        return commands == null ? 0 : commands.size();
    }

    @Override
    public CmdViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        View root = LayoutInflater.from(context).inflate(R.layout.item_cmd, parent, false);
        return new CmdViewHolder(root);
    }

    class CmdViewHolder extends RecyclerView.ViewHolder {
        public CmdViewHolder(View itemView) {
            super(itemView);
        }
    }
}
