/*
 * Shows a dialog anchored to the bottom of the screen with two lists of every StdLan language, one
 * for the source language and one for the target. Each list marks the language currently stored in
 * HubPrefs and scrolls to it. onCreateView binds the views and builds both item lists before it
 * attaches the adapters, so initLanLists has to run before setupRecyclerViews. The confirm button
 * reads the stored pair back from HubPrefs. It closes the dialog only when the two codes differ
 * and shows an alert otherwise, and a registered DismissListener is told of every dismissal.
 */
package com.belvorio.hub.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jetvox.trusonus.R;
import com.belvorio.common.util.CommonUtil;
import com.belvorio.common.util.Logger;
import com.belvorio.hub.adapter.LanChooseAdapter;
import com.belvorio.hub.base.PicoApplication;
import com.belvorio.hub.bean.ChoiceItem;
import com.belvorio.hub.media.HubPrefs;
import com.belvorio.hub.enums.StdLan;

import java.util.ArrayList;

public class HDChooseLanDialog extends DialogFragment {
    /**
     * The application context, taken in onCreate; onViewClicked uses it for the preference reads
     * and the alert.
     */
    private Context context;
    private final String TAG = HDChooseLanDialog.class.getName();
    private DismissListener dismissListener;
    /*控件*/
    @BindView(R.id.rv_list_src)RecyclerView rvListSrc;
    @BindView(R.id.rv_list_dest)RecyclerView rvListDest;
    /*数据*/
    private ArrayList<ChoiceItem> srcLanItems;  //源语言
    /**
     * Both lists hold the same languages in enum order and differ only in which item starts
     * checked.
     */
    private ArrayList<ChoiceItem> destLanItems;  //目标语言

    /*适配器*/
    private LanChooseAdapter srcAdapter;
    private LanChooseAdapter destAdapter;
    Unbinder unbinder;

    /*第一次打开Dialog的时候回显已选语言*/
    private int srcIndex;
    /**
     * Positions in StdLan.values() of the stored source and target codes; on a new instance they
     * stay 0 when nothing matches, so that list opens at the top.
     */
    private int destIndex;
    /**
     * 初始化recyclerView数据
     */
    private void initLanLists() {
        // New lists each time, so recreating the view rebuilds the items instead of appending to
        // old ones.
        srcLanItems = new ArrayList<>();
        destLanItems = new ArrayList<>();

        // A null or unknown stored code equals no language code, so no item in that list is
        // created checked.
        String fromLan = HubPrefs.getInstance().getFromLan(getContext());
        String toLan = HubPrefs.getInstance().getToLan(getContext());
        // Example: with three languages and a stored source code equal to the second one's code,
        // srcIndex becomes 1 and only that source item is checked; if two entries shared a code,
        // the later index would be kept.
        for (int i = 0; i < StdLan.values().length; i++) {
            StdLan stdLan = StdLan.values()[i];
            String label = getString(stdLan.getLanName());
            String code = stdLan.getLanCode();
            //如果应用启动是检测到已经选择过来源和目标语言，则回显

            boolean src = code.equals(fromLan);
            if (src) {
                srcIndex = i;
            }
            boolean dest = code.equals(toLan);

            if(dest){
                destIndex = i;
            }

            srcLanItems.add(new ChoiceItem(label, code, src, stdLan.getLanIcon()));
            destLanItems.add(new ChoiceItem(label, code, dest, stdLan.getLanIcon()));
        }

    }

    /**
     * 初始化recyclerView组件
     */
    private void setupRecyclerViews() {
        //源语言
        Logger.logDebug(TAG, "data1 " + srcLanItems.size());
        Logger.logDebug(TAG,"已选index src-->"+srcIndex+"\n"+"dest-->"+destIndex);
        // The two adapters differ only in the item list and the type string passed as the third
        // argument.
        srcAdapter = new LanChooseAdapter(getContext(), srcLanItems,"lantype_trans_src");
        rvListSrc.setLayoutManager(new LinearLayoutManager(getContext()));
        RecyclerView.ItemDecoration srcDivider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        rvListSrc.setAdapter(srcAdapter);
        // Runs after the layout manager and adapter are set, so the checked item is in view when
        // the dialog first shows.
        rvListSrc.scrollToPosition(srcIndex);

        //目标语言
        destAdapter = new LanChooseAdapter(getContext(), destLanItems,"lantype_trans_des");
        rvListDest.setLayoutManager(new LinearLayoutManager(getContext()));
        RecyclerView.ItemDecoration destDivider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        rvListDest.setAdapter(destAdapter);
        rvListDest.scrollToPosition(destIndex);
    }


    public static HDChooseLanDialog newInstance() {
        return new HDChooseLanDialog();
    }

    /**
     * Only one listener is held; a later call replaces it and null removes it.
     */
    public void setOnDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PicoApplication app = PicoApplication.getInstance();
        context = app.getAppContext();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.dialog_lan_list_hd, container, false);
        // Binding has to come before setupRecyclerViews, which uses rvListSrc and rvListDest.
        unbinder = ButterKnife.bind(this, view);
        initLanLists();
        setupRecyclerViews();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bindings made in onCreateView; a second unbind on the same binder would
        // throw.
        unbinder.unbind();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener runs before the base class finishes the dismissal.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {

        super.onStart();
        Window window = getDialog().getWindow();
        // The transparent background removes the window's default backdrop, so only the layout's
        // own background shows.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        WindowManager.LayoutParams attributes = window.getAttributes();
        Logger.logDebug(TAG, "width " + metrics.widthPixels + " height " + metrics.heightPixels + " dens " + metrics.density);

        attributes.gravity = Gravity.BOTTOM;

        // Example: on a 1080 by 1920 display the window is 756 pixels wide and 1152 high, with the
        // casts dropping any fraction.
        attributes.width = (int)(metrics.widthPixels *0.7);

        attributes.height = (int) (metrics.heightPixels * 0.6);

        window.setAttributes(attributes);

    }



    public interface DismissListener {
        void onDismiss();
    }

    /**
     * Checks the codes already saved in HubPrefs, not the adapters; equal source and target keep
     * the dialog open and show an alert.
     */
    @OnClick(R.id.confirm_btn)
    public void onViewClicked() {
        String hadSelectedSrcCode = HubPrefs.getInstance().getFromLan(context);
        String hadSelectedDestCode = HubPrefs.getInstance().getToLan(context);
        if(hadSelectedSrcCode.equals(hadSelectedDestCode)){
            CommonUtil.getInstance().showAlertDialog(context,getString(R.string.same_trans_lan));
            return;
        }

        dismiss();

    }
}
