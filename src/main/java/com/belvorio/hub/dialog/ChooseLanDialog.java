/*
 * Shows a closable list of the StdLan languages, one row per enum constant, and marks and scrolls
 * to the row whose code matches a stored preference. The "arg_type" argument picks which
 * preference is read: the translation source, the translation target, or the "lantype_vw" one.
 * onCreateView builds the list on a worker thread, and a main-thread task hands it to
 * LanChooseAdapter. Picking a row dismisses the dialog. The close button dismisses at once for
 * "lantype_vw", but for the two translation types only when the stored source and target codes
 * differ; otherwise an alert appears and the dialog stays open.
 */
package com.belvorio.hub.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jetvox.trusonus.R;
import com.belvorio.common.util.CommonUtil;
import com.belvorio.hub.adapter.LanChooseAdapter;
import com.belvorio.hub.base.PicoApplication;
import com.belvorio.hub.bean.ChoiceItem;
import com.belvorio.hub.media.HubPrefs;
import com.belvorio.hub.enums.StdLan;

import java.util.ArrayList;

/**
 *  选择语言对话框.
 */
public class ChooseLanDialog extends DialogFragment implements LanChooseAdapter.OnLanSelectListener {
    /**
     * Set by ButterKnife.bind in onCreateView and released in onDestroyView; unbinding sets rvList
     * back to null, which the posted setupList task checks for.
     */
    Unbinder unbinder;
    @BindView(R.id.rv_list) RecyclerView rvList;
    private Context context;
    /**
     * Read from the "arg_type" argument by loadLanList, passed to the adapter, and compared again
     * by onViewClicked when closing.
     */
    private String lanType;
    private ArrayList<ChoiceItem> lanList;
    /** 选中项所在索引 */
    private int selectedIndex;
    private LanChooseAdapter adapter;
    /** 消失监听器.*/
    private LanDismissListener dismissListener;

    /**
     * Its onDismiss runs from this dialog's onDismiss, before the fragment's own dismiss handling.
     */
    public interface LanDismissListener {
        void onDismiss();
    }

    /**
     * Builds one ChoiceItem per StdLan and marks the one whose code matches the stored preference
     * for lanType. If none matches, selectedIndex stays 0. An unknown lanType leaves the list
     * empty.
     */
    private void loadLanList(){

        // Returns before lanList is created, so without arguments lanList stays null.
        if (getArguments() == null){ return; }
        lanList = new ArrayList<>();
        lanType = getArguments().getString("arg_type");

        // The three branches differ only in which HubPrefs getter supplies the code to match. Each
        // walks StdLan.values() in declaration order, so a list position equals the enum ordinal
        // and selectedIndex can be used directly as a scroll position.
        switch (lanType){
            case "lantype_trans_src":
                String fromLanCode = HubPrefs.getInstance().getFromLan(getContext());
                for (int i=0; i<StdLan.values().length; i++){
                    StdLan stdLan = StdLan.values()[i];
                    String lanName = getString(stdLan.getLanName());
                    String code = stdLan.getLanCode();
                    // For example, a stored code equal to the third constant's code sets
                    // selectedIndex to 2. If two constants shared a code, both would be marked and
                    // the later one would win selectedIndex.
                    boolean selected = code.equals(fromLanCode);
                    if (selected){ selectedIndex = i; }
                    lanList.add(new ChoiceItem(lanName, code, selected,
                            stdLan.getLanIcon()));
                }
                break;
            case "lantype_trans_des":
                String toLanCode = HubPrefs.getInstance().getToLan(getContext());
                for (int i=0; i<StdLan.values().length; i++){
                    StdLan stdLan = StdLan.values()[i];
                    String lanName = getString(stdLan.getLanName());
                    String code = stdLan.getLanCode();
                    boolean selected = code.equals(toLanCode);
                    if (selected){ selectedIndex = i; }
                    lanList.add(new ChoiceItem(lanName, code, selected,
                            stdLan.getLanIcon()));
                }
                break;
            case "lantype_vw":
                String vwCode = HubPrefs.getInstance().getVwLan(getContext());
                for (int i=0; i<StdLan.values().length; i++){
                    StdLan stdLan = StdLan.values()[i];
                    String lanName = getString(stdLan.getLanName());
                    String code = stdLan.getLanCode();
                    boolean selected = code.equals(vwCode);
                    if (selected){ selectedIndex = i; }
                    lanList.add(new ChoiceItem(lanName, code, selected,
                            stdLan.getLanIcon()));
                }
                break;
        }

    }

    private void setupList(){
        // The dialog registers itself as the adapter's listener, so a pick comes back through
        // select.
        adapter = new LanChooseAdapter(getContext(), lanList, lanType);
        adapter.setListener(this);
        rvList.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(),
                DividerItemDecoration.VERTICAL);
        rvList.addItemDecoration(itemDecoration);
        rvList.setAdapter(adapter);
        // Brings the marked row into view; with no match this is position 0.
        rvList.scrollToPosition(selectedIndex);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onViewClicked uses this application context for the preference reads and the alert.
        context = PicoApplication.getInstance().getAppContext();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_lan_list, container, false);
        unbinder = ButterKnife.bind(this, v);
        // Loading runs off the main thread. setupList is posted to the main looper 100 ms later,
        // waits for the loading to end and reads lanList; it is skipped once the views are unbound.
        final Thread loader = new Thread(new Runnable() {
            @Override
            public void run() {
                loadLanList();
            }
        });
        loader.start();
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rvList == null) return;
                try {
                    // join blocks the main thread until loadLanList returns. It also makes that
                    // thread's writes to lanList, lanType and selectedIndex visible here.
                    loader.join();
                } catch (InterruptedException e) {
                    // If the wait is interrupted, no adapter is ever set on the list.
                    return;
                }
                setupList();
            }
        }, 100);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears rvList and the close-click listener, so the delayed task sees rvList as null and
        // returns.
        unbinder.unbind();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dismissListener != null){
            dismissListener.onDismiss();
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Replaces the default window background with a transparent one, so only the inflated
        // layout's own backgrounds show.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @OnClick(R.id.iv_close)
    public void onViewClicked() {

        // The "lantype_vw" list has no source and target pair to compare, so it closes without a
        // check.
        if (lanType.equals("lantype_vw")){
            dismiss();
            return;
        }

        String fromLan = HubPrefs.getInstance().getFromLan(context);
        String toLan = HubPrefs.getInstance().getToLan(context);
        // For example, if both codes are stored as the same value, the alert appears and the
        // dialog stays open until one of them changes.
        if (fromLan.equals(toLan)){
            CommonUtil.getInstance().showAlertDialog(context, getString(R.string.same_trans_lan));
        } else {
            dismiss();
        }
    }

    @Override
    public void select(ChoiceItem item) {
        // The chosen item is not read here; choosing a row only closes the dialog.
        dismiss();
    }

}
