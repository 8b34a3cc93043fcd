/*
 * Shows a closable dialog with an optional text and a list of example commands. onCreate reads the
 * "arg_content" argument. onCreateView then binds the views, fills the list from one of two string
 * arrays picked by the clock, and sets the text only when it is non-empty. The list is rebuilt
 * each time the view is created, so a recreated view may show the other array.
 */
package com.belvorio.hub.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jetvox.trusonus.R;
import com.belvorio.common.util.Logger;
import com.belvorio.hub.adapter.CmdListAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 预定指令列表浮窗
 */
@SuppressWarnings("FieldCanBeLocal")
public class CmdListDialog extends DialogFragment {

    @BindView(R.id.tv_content) TextView tvContent;
    @BindView(R.id.rv_list) RecyclerView rvList;

    Unbinder unbinder;
    /**
     * Set in onCreate.
     */
    private Context context;
    /**
     * setupList replaces this with a fresh list each time it runs, so entries never pile up across
     * view recreations.
     */
    private ArrayList<String> cmdExamples;
    private String content;
    private CmdListAdapter adapter;

    /**
     * Used as the log tag and holds the fully qualified class name.
     */
    private final String tag = CmdListDialog.class.getName();


    private void setupList(){
        cmdExamples = new ArrayList<>();
        // An even millisecond count picks the first array and an odd one the second, e.g. 1001 ms
        // gives exampleSet = 2.
        int exampleSet = System.currentTimeMillis() % 2L == 0 ? 1 : 2;
        // Each branch fills the list from the whole of one resource array, so its size depends on
        // which array was chosen.
        if (exampleSet == 1){
            String[] array = context.getResources().getStringArray(R.array.cmd_examples);
            cmdExamples.addAll(Arrays.asList(array));
        } else {
            String[] array = context.getResources().getStringArray(R.array.cmd_examples_more);
            cmdExamples.addAll(Arrays.asList(array));
        }
        adapter = new CmdListAdapter(context, cmdExamples);
        Logger.logDebug(tag, "rvList  "+rvList);
        // rvList is bound by now because setupList runs after ButterKnife.bind in onCreateView.
        rvList.setLayoutManager(new LinearLayoutManager(context));
        rvList.setAdapter(adapter);
    }

    private void setupContent(){
        // Null or empty content keeps whatever text the layout defines for tv_content.
        if (!TextUtils.isEmpty(content)){
            tvContent.setText(content);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for setupList, which reads the string arrays and builds the adapter with it.
        context = getContext();
        if (getArguments() != null){
            // The argument is optional. Without arguments, content stays null and setupContent
            // leaves the text alone.
            content = getArguments().getString("arg_content");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_cmd_list, container, false);
        unbinder = ButterKnife.bind(this, v);
        // Both setup calls need the bound views, so they must stay after ButterKnife.bind.
        setupList();
        setupContent();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Makes the window background transparent, so only the layout's own backgrounds show.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @OnClick(R.id.iv_close)
    public void onViewClicked() {
        dismiss();
    }

}
