package com.belvorio.hub.contract;

import com.belvorio.hub.bean.MultiOption;
import com.belvorio.hub.mvp.BaseView;

import java.util.List;

public interface MultiOptionView extends BaseView<MultiOptionPresenter> {

    void onToggle(boolean checked);

    void onItemSelected(int group, String text);

    void onItemClick(int idx, String text, int group);

    /**
     * Takes the original option, the selected one, the modified list and a parameter string.
     */
    void onOptionsChanged(MultiOption original, MultiOption selected, List<MultiOption> modified, String param);

    void onOptionSelected(MultiOption selected, int group);

}
