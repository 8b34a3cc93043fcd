/*
 * Lets the user pick a language for one of three settings, named by the intent extra dt_lan_type:
 * lantype_vw, the translation source lantype_trans_src or the translation target
 * lantype_trans_des. A background thread loads the language tables and builds a recent-language
 * list from the saved queue for that mode. It also marks the stored language in both the recent
 * items and the shared grouped choices. A delayed main-thread task waits for that thread, then
 * builds both adapters and wires their listeners. Each list's selection callback re-reads the
 * stored language and re-marks the other list. Leaving is refused in translation modes while
 * source and target match.
 */
package com.belvorio.hub.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jetvox.trusonus.R;
import com.belvorio.common.util.CommonUtil;
import com.belvorio.common.util.Logger;
import com.belvorio.hub.adapter.LanChooseAdapter;
import com.belvorio.hub.adapter.LanExpandAdapter;
import com.belvorio.hub.base.BaseActivity;
import com.belvorio.hub.base.PicoApplication;
import com.belvorio.hub.bean.ChoiceItem;
import com.belvorio.hub.media.HubPrefs;
import com.belvorio.hub.enums.StdLan;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

/**
 * 语言选择
 */

public class LanChooseActivity extends BaseActivity implements LanExpandAdapter.OnLanExpandSelectListener {

    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.expListLan)
    ExpandableListView expListLan;


    private LanExpandAdapter expandAdapter;
    private LanChooseAdapter lanAdapter;
    /**
     * Built by the loader thread from the recent queue for the current mode, and shown by
     * lanAdapter in the RecyclerView.
     */
    private ArrayList<ChoiceItem> lanItems;//最近使用的语言
    private String[] groupNames;
    /**
     * Refers to the HubPrefs.lanGroupChoices array itself, so the selection flags set here are
     * written onto those shared items.
     */
    private ChoiceItem[][] lanGroups;//所有的语言
    private Context context;
    /**
     * Gets the index of each group holding exactly one language; for example, group sizes 3, 1, 2
     * give [1].
     */
    private List<Integer> singleGroupIndexes;//只有一个语言的列表
    /**
     * Read from the intent; it selects which stored language and which recent queue are used here
     * and in the selection callbacks.
     */
    private String lanType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lan_list);
        ButterKnife.bind(this);
        context = this;
        // The fields below are filled off the main thread. The delayed runnable that builds the
        // adapters waits for that thread to end and reads them afterwards.
        final Thread loader = new Thread(new Runnable() {
            @Override
            public void run() {
                // Called before HubPrefs.lanGroupNames and lanGroupChoices are read on the
                // following lines.
                PicoApplication.getInstance().initLanguageTables();
                singleGroupIndexes = new ArrayList<>();
                groupNames = HubPrefs.lanGroupNames;
                lanGroups = HubPrefs.lanGroupChoices;//所有语言
                lanItems = new ArrayList<>();
                // The extra must be present, since switching on a null String throws
                // NullPointerException; an unknown value leaves the selected language empty and
                // the recent list empty.
                lanType = getIntent().getStringExtra("dt_lan_type");
                String selectedLan = "";
                Queue<String> recentLans = null;
                switch (lanType) {
                    case "lantype_vw":
                        selectedLan = HubPrefs.getInstance().getVwLan(context);
                        recentLans = HubPrefs.getInstance().getRecentLans(context, "SP_VW_LAN_RECENT");
                        break;
                    case "lantype_trans_des":
                        selectedLan = HubPrefs.getInstance().getToLan(context);
                        recentLans = HubPrefs.getInstance().getRecentLans(context, "SP_TO_LAN_RECENT");
                        break;
                    case "lantype_trans_src":
                        selectedLan = HubPrefs.getInstance().getFromLan(context);
                        recentLans = HubPrefs.getInstance().getRecentLans(context, "SP_FROM_LAN_RECENT");
                        break;
                }
                // Each recent code becomes an item with its display name and icon from StdLan,
                // marked chosen only when it equals the stored language for this mode.
                if (recentLans != null) {
                    for (String lanCode : recentLans) {
                        Logger.logDebug(tag,"放入code "+ lanCode);
                        boolean isChosen=lanCode.equals(selectedLan);
                        lanItems.add(new ChoiceItem(getString(StdLan.getLanName(lanCode)), lanCode, isChosen,StdLan.getLanIcon(lanCode)));
                    }
                }
                if (lanGroups != null) {
                    for (int i = 0; i < lanGroups.length; i++) {//二维数组的数量
                        for (int j = 0; j < lanGroups[i].length; j++) {
                            // The length check sits inside the inner loop, but for a one-item
                            // group that loop runs once, so each such group index is added once.
                            if (lanGroups[i].length == 1) {//语言的种类数
                                singleGroupIndexes.add(i);
                            }
                            ChoiceItem choiceItem = lanGroups[i][j];
                            if (choiceItem != null) {
                                Logger.logDebug(tag,"lb.getCode() "+ choiceItem.getValue() + " stdChose " + selectedLan);
                                // Every non-null choice is set either way, so only items matching
                                // the stored code stay selected, which clears flags left in the
                                // shared array by an earlier visit.
                                if (choiceItem.getValue().equals(selectedLan)) {
                                    Logger.logDebug(tag,"选中语言设置");
                                    choiceItem.setSelected(true);
                                } else {
                                    choiceItem.setSelected(false);
                                }
                            }

                        }
                    }
                }
            }
        });
        loader.start();

        //尽量在线程后初始化
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    loader.join();
                } catch (InterruptedException e) {
                    // If the wait is interrupted, the adapters and listeners are never set up and
                    // both lists stay empty.
                    return;
                }
                lanAdapter = new LanChooseAdapter(context, lanItems, lanType);
                expandAdapter = new LanExpandAdapter(context, groupNames, lanGroups, lanType);
                rvList.setLayoutManager(new LinearLayoutManager(context));
                rvList.setAdapter(lanAdapter);
                expListLan.setAdapter(expandAdapter);
                // Listeners are attached only after both adapters exist, because setupListeners
                // dereferences them.
                setupListeners();
            }
        }, 230);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // In both translation modes the back key is consumed without closing while the
                // stored source and target languages are equal, and the alert explains why.
                if(!lanType.equals("lantype_vw")){
                    if(HubPrefs.getInstance().getFromLan(context).equals(HubPrefs.getInstance().getToLan(context))){
                        CommonUtil.getInstance().showAlertDialog(context,getString(R.string.same_trans_lan));
                        return true;
                    }
                    finish();
                }else{
                    finish();
                }
                return true;
        }
        // Keys other than back keep their default handling.
        return super.onKeyDown(keyCode, event);
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Same rule as the back key: a translation mode cannot be left while source and target
        // match.
        if(!lanType.equals("lantype_vw")){
            if(HubPrefs.getInstance().getFromLan(context).equals(HubPrefs.getInstance().getToLan(context))){
                CommonUtil.getInstance().showAlertDialog(context,getString(R.string.same_trans_lan));
                return;
            }
            finish();
        }else{
            finish();
        }
    }

    private void setupListeners() {
        // Selecting a recent language updates the grouped list; the marks come from the language
        // stored for this mode, not from the item passed in.
        lanAdapter.setListener(new LanChooseAdapter.OnLanSelectListener() {
            @Override
            public void select(ChoiceItem item) {
                // Running on the UI thread keeps the adapter refresh on the main thread whichever
                // thread the adapter calls from; it runs at once if already there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With no groups the loop would mark nothing, so the refresh is skipped.
                        if (lanGroups.length > 0) {
                            String selectedLan ="";
                            switch (lanType) {
                                case "lantype_vw":
                                    selectedLan = HubPrefs.getInstance().getVwLan(context);
                                    break;
                                case "lantype_trans_des":
                                    selectedLan = HubPrefs.getInstance().getToLan(context);
                                    // A stored language whose code equals StdLan.MM's code shows
                                    // the only_text alert, but the marking below still goes ahead.
                                    if(selectedLan.equals(StdLan.MM.getLanCode())){
                                        CommonUtil.getInstance().showAlertDialog(context,getString(R.string.only_text));
                                    }
                                    break;
                                case "lantype_trans_src":
                                    selectedLan = HubPrefs.getInstance().getFromLan(context);
                                    if(selectedLan.equals(StdLan.MM.getLanCode())){
                                        CommonUtil.getInstance().showAlertDialog(context,getString(R.string.only_text));
                                    }
                                    break;
                            }
                            for (int i = 0; i < lanGroups.length; i++) {//二维数组的数量
                                for (int j = 0; j < lanGroups[i].length; j++) {
                                    ChoiceItem choiceItem = lanGroups[i][j];
                                    // Null slots in a group are skipped, as in the loader.
                                    if (choiceItem == null) continue;
                                    if (selectedLan.equals(choiceItem.getValue())) {
                                        choiceItem.setSelected(true);
                                    } else {
                                        choiceItem.setSelected(false);
                                    }
                                }
                            }
                            // Redraws the grouped list so the new marks appear.
                            expandAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
        // Selections in the grouped list arrive in select below, which updates the recent list.
        expandAdapter.setListener(this);

        //消费子项点击事件
        expListLan.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                return true;
            }
        });
    }

    @Override
    public void select(ChoiceItem item) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (lanItems.size() > 0) {
                    String selectedLan ="";
                    switch (lanType) {
                        case "lantype_vw":
                            selectedLan = HubPrefs.getInstance().getVwLan(context);
                            break;
                        case "lantype_trans_des":
                            selectedLan = HubPrefs.getInstance().getToLan(context);
                            if(selectedLan.equals(StdLan.MM.getLanCode())){
                                CommonUtil.getInstance().showAlertDialog(context,getString(R.string.only_text));
                            }
                            break;
                        case "lantype_trans_src":
                            selectedLan = HubPrefs.getInstance().getFromLan(context);
                            if(selectedLan.equals(StdLan.MM.getLanCode())){
                                CommonUtil.getInstance().showAlertDialog(context,getString(R.string.only_text));
                            }
                            break;
                    }
                    for (ChoiceItem choiceItem : lanItems) {
                        if (selectedLan.equals(choiceItem.getValue())) {
                            choiceItem.setSelected(true);
                        } else {
                            choiceItem.setSelected(false);
                        }
                    }
                    lanAdapter.notifyDataSetChanged();

                }
            }
        });

    }
}
