/*
 * Runs the main translation screen: a list of translation records, labels for the source and
 * target languages, and a side navigation drawer, acting as the view half of a presenter pair.
 * onCreate binds the views, creates and starts a TranslatePresenter, then builds the adapter and
 * list. The presenter calls back through the Te02View methods, and each one posts its view work
 * with runOnUiThread. Language labels are read from HubPrefs at setup and on every resume, and
 * presenter callbacks also refresh them. Clicks open the drawer, open a language chooser for
 * either side, or ask the presenter to swap languages, and pause and resume are passed on to the
 * presenter.
 */
package com.belvorio.trusonuste02.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jetvox.trusonus.R;
import com.belvorio.common.util.CommonUtil;
import com.belvorio.hub.activity.HelpActivity;
import com.belvorio.hub.activity.LanChooseActivity;
import com.belvorio.hub.activity.SetActivity;
import com.belvorio.hub.adapter.TransAdapter;
import com.belvorio.hub.base.BaseActivity;
import com.belvorio.hub.bean.TranslationRecord;
import com.belvorio.hub.contract.Te02Presenter;
import com.belvorio.hub.contract.Te02View;
import com.belvorio.hub.media.HubPrefs;
import com.belvorio.hub.mvp.model.TranslatePresenter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as both the drawer's item listener and the presenter's Te02View, so menu selections and
 * presenter callbacks reach this same instance.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, Te02View {


    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.tv_src_lan)
    TextView tvSrcLan;
    @BindView(R.id.tv_des_lan)
    TextView tvDesLan;
    @BindView(R.id.img_speaker)
    ImageView imgSpeaker;
    @BindView(R.id.img_earphone)
    ImageView imgEarphone;
    @BindView(R.id.nav_view)
    NavigationView navView;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.tv_version)
    TextView tvVersion;

    /**
     * items backs the TransAdapter built in initAdapter; showRecords replaces its contents in
     * place and then notifies the adapter.
     */
    TransAdapter adapter;
    ArrayList<TranslationRecord> items;
    /**
     * Holds the time of the last back press that showed the exit toast. It starts at 0, so the
     * first press can only show the toast.
     */
    private long lastBackTime;


    /**
     * Set through setPresenter in onCreate before start; the lifecycle methods and click handling
     * assume it is non-null from then on.
     */
    private Te02Presenter presenter;


    private void setupNavigation() {
        navView.setNavigationItemSelectedListener(this);
    }

    private void setupRecyclerView() {
        rvList.setLayoutManager(new LinearLayoutManager(this));
        rvList.setAdapter(adapter);
        showLanguages(HubPrefs.getInstance().getFromLan(this), HubPrefs.getInstance().getToLan(this));
    }

    /**
     * A timer exists only while blinking. stopBlinking nulls both fields so the next start builds
     * a new Timer, because a cancelled java.util.Timer cannot schedule again.
     */
    private Timer blinkTimer;
    private TimerTask blinkTask;
    private int blinkCount = 0;

    //闪动4次
    private void startBlinking() {
        // Resetting the count while a timer is already running restarts the sequence on that timer
        // instead of starting a second one, so a call mid-blink lengthens the blink.
        blinkCount = 0;
        if (blinkTimer == null) {
            blinkTask = new TimerTask() {
                @Override
                public void run() {
                    // Trace: ticks at 0, 500, 1000 and 1500 ms see counts 0 to 3 and show pressed,
                    // released, pressed, released. The tick at 2000 ms sees 4 and stops.
                    if (blinkCount > 3) {
                        stopBlinking();
                    } else {
                        // Ticks alternate pressed and released, ending released.
                        final boolean pressed = blinkCount % 2 == 0;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvSrcLan.setPressed(pressed);
                                imgSpeaker.setImageResource(pressed ? R.drawable.img_speaker_p : R.drawable.img_speaker_n);
                            }
                        });
                        // The count advances on the timer thread right after posting. pressed was
                        // captured as a final first, so the posted update uses this tick's value.
                        blinkCount++;
                    }
                }
            };
            blinkTimer = new Timer();
            blinkTimer.schedule(blinkTask, 0, 500);
        }
    }

    /**
     * Runs on the timer's own thread from inside the task; cancelling both stops any further
     * ticks.
     */
    private void stopBlinking() {
        blinkTask.cancel();
        blinkTimer.cancel();
        blinkTask = null;
        blinkTimer = null;

    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_te02);
        // Views must be bound before anything touches them. The presenter is set before start so
        // its callbacks have a target. initAdapter must run before setupRecyclerView, which hands
        // the adapter to the list.
        ButterKnife.bind(this);

        setPresenter(new TranslatePresenter(this));
        presenter.start();
        initAdapter();
        setupRecyclerView();
        setupNavigation();
    }

    @Override
    protected void onDestroy() {
        presenter.stop();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
            } else {
                // With a 1500 ms window: a press at 10000 ms shows the toast, a press at 11200 ms
                // (gap 1200) exits, and a press at 11600 ms (gap 1600) shows the toast again.
                if ((System.currentTimeMillis() - lastBackTime) > 1500) {
                    CommonUtil.getInstance().showToast(this, getString(R.string.press_again_to_exit));
                    lastBackTime = System.currentTimeMillis();
                    return true;
                } else {
                    // The exit path stops the presenter, sends the exit broadcast, runs onDestroy
                    // (which stops the presenter a second time), finishes, notifies the analytics
                    // agent and then ends the process.
                    presenter.stop();
                    CommonUtil.getInstance().sendExitBroadcast(this);
                    onDestroy();
                    finish();
                    MobclickAgent.onKillProcess(this);
                    System.exit(1);
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return false;
        }
        return false;
    }


    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Any other item id only closes the drawer. Returning true tells NavigationView to show
        // the item as selected.
        switch (item.getItemId()) {
            case R.id.nav_help:
                startActivity(new Intent(this, HelpActivity.class));

                break;
            case R.id.nav_settings:
                startActivity(new Intent(this, SetActivity.class));

                break;
        }
        drawerLayout.closeDrawer(Gravity.START);
        return true;
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The paused flag is true while paused and false while in front. These two calls must stay
        // paired.
        presenter.setScreenPaused(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-reads both languages each time the screen comes back to the front, so a value stored
        // while another screen was open is shown here.
        showLanguages(HubPrefs.getInstance().getFromLan(this), HubPrefs.getInstance().getToLan(this));
        presenter.setScreenPaused(false);
    }

    @OnClick({R.id.img_menu, R.id.tv_src_lan, R.id.tv_des_lan, R.id.img_switch})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_menu:
                drawerLayout.openDrawer(Gravity.START);
                break;
            case R.id.tv_src_lan:
                // The dt_lan_type extra tells the chooser which side is being changed: the source
                // side here, the target side below.
                startActivity(new Intent(this, LanChooseActivity.class).putExtra("dt_lan_type", "lantype_trans_src"));
                break;
            case R.id.tv_des_lan:
                startActivity(new Intent(this, LanChooseActivity.class).putExtra("dt_lan_type", "lantype_trans_des"));
                break;
            case R.id.img_switch:
                // The swap itself is left to the presenter. The labels change only when
                // showLanguages later runs, from a callback or on resume.
                presenter.swapLanguages();
                break;
        }
    }


    private void showLanguages(String from, String to) {

        // If either language is missing, both labels keep their current text.
        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to)) {
            return;
        }
        // Any code containing "fil", for example "fil-PH", is shown as just "fil".
        if (from.contains("fil")) {
            from = "fil";
        }

        if (to.contains("fil")) {
            to = "fil";
        }
        tvSrcLan.setText(from);
        tvDesLan.setText(to);
    }


    private void initAdapter() {
        items = new ArrayList<>();
        adapter = new TransAdapter(this, items);
    }

    /**
     * Static so it holds the activity only through its explicit field. It runs on the UI thread
     * because showRecords posts it with runOnUiThread.
     */
    private static class RefreshTask implements Runnable {

        final MainActivity activity;
        final boolean scroll;

        RefreshTask(MainActivity activity, boolean scroll) {
            this.activity = activity;
            this.scroll = scroll;
        }

        @Override
        public void run() {
            activity.adapter.notifyDataSetChanged();
            // The Handler is created on the UI thread this task runs on. The scroll comes 200 ms
            // after the data change is notified.
            new Handler().postDelayed(new ScrollToEndTask(this), 200);
        }
    }

    private static class ScrollToEndTask implements Runnable {

        final RefreshTask refreshTask;

        ScrollToEndTask(RefreshTask refreshTask) {
            this.refreshTask = refreshTask;
        }

        @Override
        public void run() {
            // Scrolls only when requested and the list is non-empty. For example, 5 items scroll
            // to position 4, and 0 items do nothing.
            if (refreshTask.scroll && refreshTask.activity.items.size() > 0)
                refreshTask.activity.rvList.scrollToPosition(refreshTask.activity.items.size() - 1);
        }
    }

    @Override
    public void setPresenter(Te02Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showSourceLanguage(final String from) {
        // These callbacks return early when the views are unbound (null), before ButterKnife.bind
        // or after unbind.
        if (tvDesLan == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLanguages(from, HubPrefs.getInstance().getToLan(MainActivity.this));
            }
        });
        // Called on the caller's thread, not inside the posted runnable; the Timer runs the blink
        // ticks on its own thread.
        startBlinking();
    }

    @Override
    public void showRecognizedText(String text, boolean sourceSide) {

    }

    @Override
    public void showError(final String message) {
        if (tvDesLan == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtil.getInstance().showAlertDialog(MainActivity.this, message);
            }
        });

    }

    @Override
    public void showLanguagePair(final String from, final String to) {
        if (tvDesLan == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLanguages(from, to);
            }
        });

    }

    @Override
    public void showRecords(final ArrayList<TranslationRecord> records, final boolean scroll) {
        if (tvSrcLan == null) {
            return;
        }

        // Both runnables go through runOnUiThread in order. The list is therefore refilled before
        // RefreshTask notifies the adapter, whether the caller is the UI thread (runs at once) or
        // another thread (queued in sequence).
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                items.clear();
                // A null or empty records leaves the list empty.
                if (records != null && records.size() > 0) {
                    items.addAll(records);
                }
            }
        });
        runOnUiThread(new MainActivity.RefreshTask(this, scroll));
    }

    @Override
    public void showTranslating(final boolean translating, final boolean sourceSide) {
        if (tvSrcLan == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // While translating only the active side is highlighted. Otherwise both
                // sides are reset.
                if (translating) {
                    // The source side pairs the source label with the speaker icon; the target
                    // side pairs the target label with the earphone icon.
                    if (sourceSide) {
                        tvSrcLan.setPressed(true);
                        imgSpeaker.setImageResource(R.drawable.img_speaker_p);
                    } else {
                        tvDesLan.setPressed(true);
                        imgEarphone.setImageResource(R.drawable.img_earphone_p);
                    }
                } else {
                    tvSrcLan.setPressed(false);
                    tvDesLan.setPressed(false);
                    imgEarphone.setImageResource(R.drawable.img_earphone_n);
                    imgSpeaker.setImageResource(R.drawable.img_speaker_n);
                }
            }
        });
    }
}
