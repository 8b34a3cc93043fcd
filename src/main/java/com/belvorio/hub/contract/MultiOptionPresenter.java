package com.belvorio.hub.contract;

import com.belvorio.hub.bean.MultiOption;
import com.belvorio.hub.mvp.BasePresenter;

/**
 * Extends BasePresenter, so implementers also provide start and stop.
 */
public interface MultiOptionPresenter extends BasePresenter {

    void skipTrack(boolean next);

    void selectOption(MultiOption option);

    void setPlaying(boolean playing);

    void closePlayer();

    void clearOptions();

}
