package com.belvorio.hub.contract;

import com.belvorio.hub.bean.MultiOption;
import com.belvorio.hub.mvp.BaseView;

import java.util.List;

public interface MultiOptionView extends BaseView<MultiOptionPresenter> {

    void setLoadingShown(boolean shown);

    void showPrompt(int promptType, String text);

    void showConnectionState(int state, String message, int snackbarType);

    /**
     * Takes the playing option, the navigation destination, the pending options and the response text.
     */
    void showAssistantState(MultiOption playing, MultiOption destination, List<MultiOption> options, String response);

    void showPlayback(MultiOption playing, int playState);

}
