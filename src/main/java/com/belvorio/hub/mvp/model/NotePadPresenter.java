/*
 * Drives a voice notepad screen. It handles EventBus action events that start, finish or re-show
 * the language of a recording, and streams SpeechTranslator transcription into the current Note.
 * It also autosaves typed edits after a pause. The recording and recordingToggled flags track the
 * session, while notePad is the one note shared by transcription, the edit timer and the view's
 * setters. The constructor registers with EventBus and calls switchChannel(1, null), so stop must
 * be called to unregister and end any recording.
 */
package com.belvorio.hub.mvp.model;

import android.content.Context;
import android.text.TextUtils;

import com.jetvox.trusonus.R;
import com.belvorio.common.util.CommonUtil;
import com.belvorio.common.util.Logger;
import com.belvorio.hub.base.AudioChannelManager;
import com.belvorio.hub.base.ButtonLabels;
import com.belvorio.hub.base.PicoApplication;
import com.belvorio.hub.bean.Note;
import com.belvorio.hub.bean.event.ActionEvent;
import com.belvorio.hub.bean.event.MicStateEvent;
import com.belvorio.hub.contract.VoiceWriteView;
import com.belvorio.hub.contract.VoiceWritePresenter;
import com.belvorio.hub.media.HubPrefs;
import com.belvorio.hub.media.MusicPlayer;
import com.belvorio.hub.transport.SpeechTranslator;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class NotePadPresenter implements VoiceWritePresenter {

    private SpeechTranslator.ResultCallback resultListener;
    private VoiceWriteView view;
    private Context context;
    private Note notePad;
    private boolean recording;
    private boolean newInput;
    private String pendingContent;
    private Timer timer;
    private TimerTask timerTask;
    private String language;
    private final String TAG = NotePadPresenter.class.getName();
    private boolean recordingToggled;

    /**
     * ButtonLabels.status is a shared static set to 102 here. The presenter registers with
     * EventBus before view.setPresenter runs, so events can arrive before the view holds it.
     */
    public NotePadPresenter(VoiceWriteView view) {
        this.view = view;
        context = PicoApplication.getInstance().getAppContext();
        ButtonLabels.status = 102;
        initialize();
        view.setPresenter(this);
    }

    private void startRecognition(String language) {
        SpeechTranslator.getInstance().startTranscription(language, true, resultListener);
    }

    private void initialize() {
        EventBus.getDefault().register(this);
        createRecognizerCallback();
        AudioChannelManager.getInstance().switchChannel(1, null);
    }

    /**
     * Does nothing unless recording. It posts status 10 and saves the note, then blocks the
     * calling thread for 500 ms before stopping the recognizer. From onBTActionGet, that is
     * whichever thread posted the event, since the subscriber uses EventBus's default posting
     * mode.
     */
    private void finishRecording() {
        if (!recording) {
            return;
        }
        postStatus(10);
        saveNote();
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        stopRecording();
    }

    private void stopRecording() {
        // The flag is cleared before the recognizer stops, so chooseLanguage and onContentChanged
        // accept input again.
        recording = false;
        SpeechTranslator.getInstance().stopRecording();
    }

    private void saveNote() {
        Logger.logDebug(TAG, "saveNotePad notePad" + notePad);
        // Notes with null or empty content are not saved, so an untouched new Note is not
        // persisted by this path.
        if (notePad != null && !TextUtils.isEmpty(notePad.getContent())) {
            Logger.logDebug(TAG, "saveNotePad exe");
            notePad.save();
        }
    }

    @Subscribe
    public void onBTActionGet(ActionEvent event) {
        // Action -21 alternates between starting and finishing a recording. Action -25 finishes
        // without clearing recordingToggled, so the -21 after a -25 only clears the toggle and a
        // further -21 is needed to start. Action -30 asks the view to show the current language.
        switch (event.getAction()) {
            case -21:
                if (recordingToggled) {
                    recordingToggled = false;
                    finishRecording();
                } else {
                    // The toggle flips even when startRecordingIfAuthorized refuses to start. The next -21
                    // then only resets it, because finishRecording returns when not recording.
                    recordingToggled = true;
                    // The language is read from preferences on each start, so a choice made
                    // through chooseLanguage applies to the next recording.
                    language = HubPrefs.getInstance().getVwLan(context);
                    startRecordingIfAuthorized();
                }
                break;
            case -25:
                finishRecording();
                break;
            case -30:
                view.showLanguage(HubPrefs.getInstance().getVwLan(context));
        }
    }

    /**
     * Reads SpeechTranslator's last status code. Each listed code except 1006 shows its error and
     * returns. 1006 leaves the switch without an error and without starting. Any other value
     * starts recording.
     */
    private void startRecordingIfAuthorized() {
        int resultCode = SpeechTranslator.getStatusCode();
        switch (resultCode) {
            case -1:
                view.showError(context.getString(R.string.not_authorized));
                return;
            case 999:
                view.showError(context.getString(R.string.request_timeout));
                return;
            case 1006:
                break;
            case 1007:
                view.showError(context.getString(R.string.user_invalid));
                return;
            case 1008:
                view.showError(context.getString(R.string.manufacture_invalid));
                return;
            case 1009:
                String tip = context.getString(R.string.use_permission_expires) + "\n" + context.getString(R.string.need_update_app);
                view.showError(tip);
                return;
            case 1010:
                view.showError(context.getString(R.string.device_invalid));
                return;
            default:
                MusicPlayer.getInstance().requestAudioFocus();
                // recording is set before recognition starts, so edits and language changes are
                // refused from this point on.
                recording = true;
                // An existing note, such as one picked via setNote, is kept, so new text is
                // appended to it.
                if (notePad == null) {
                    notePad = new Note();
                }
                startRecognition(language);
                postStatus(16);
        }
    }

    /**
     * Each result is appended to the note's saved content, not to earlier partial results, so a
     * partial result only previews text. With content "hi", a partial "wor" shows "hi wor"; a
     * final "world" makes the content "hi world" and saves it. A missing text or isFinal key
     * throws a JSONException, which is caught and printed.
     */
    private void createRecognizerCallback() {
        resultListener = new SpeechTranslator.ResultCallback() {
            @Override
            public void onTranscription(JSONObject result) {
                super.onTranscription(result);
                try {
                    String text = result.getString("text");
                    Logger.logDebug(TAG, "content-->" + text);
                    if (TextUtils.isEmpty(text)) {
                        return;
                    }
                    // While notePad is null, for example after finishEditing clears it, results
                    // are dropped without updating the view.
                    if (notePad != null) {
                        String currentText = notePad.getContent() + " " + text;
                        int length = currentText.length();
                        view.showNoteText(length, currentText);
                        if (result.getBoolean("isFinal")) {
                            notePad.setContent(currentText);
                            notePad.save();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public void copyContent(String msg) {
        CommonUtil.getInstance().copyToClipboard(context, "", msg);
        view.showError(context.getString(R.string.copy_success));
    }

    /**
     * Non-empty edited content is applied to the current note even when not recording, but it is
     * not saved then. Only while recording does this end the session; finishRecording saves the
     * edit, and then notePad is cleared. When not recording, notePad stays, so later edits still
     * target the same note.
     */
    @Override
    public void finishEditing(String content) {
        if (!TextUtils.isEmpty(content) && notePad != null) {
            notePad.setContent(content);
        }
        if (!recording) {
            return;
        }
        recordingToggled = false;
        finishRecording();
        notePad = null;
    }

    /**
     * Replaces the shared note. A recording or timed save afterwards writes into this note.
     */
    @Override
    public void setNote(Note note) {
        notePad = note;
    }

    @Override
    public void setFavor(boolean favor) {
        // Favourite changes are saved at once, whatever the note's content.
        if (notePad != null) {
            notePad.setFavor(favor);
            notePad.save();
        }
    }

    @Override
    public void chooseLanguage() {
        if (!recording) {
            view.openLanguageChooser();
        } else {
            view.showError(context.getString(R.string.end_record_first));
        }
    }

    @Override
    public void onContentChanged(String content) {
        // Ignored while recording, so only transcription changes the note then. Otherwise the
        // latest text is kept and the save timer is armed or extended.
        if (recording) {
            return;
        }
        newInput = true;
        pendingContent = content;
        startTimer();
    }

    // Saves the pending content once a timer period passes without new input; new input restarts the timer.
    private synchronized void startTimer() {
        // If a timer already exists, nothing is scheduled. Its task sees newInput and restarts
        // itself instead. newInput is cleared on each fresh start, so only input after that start
        // delays the save.
        if (timer == null) {
            newInput = false;
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // E.g. with input at 0 s and 1 s, the tick at 1.8 s sees newInput and
                    // restarts after 300 ms, so the save happens at 3.9 s.
                    if (!newInput) {
                        // Typing with no note selected creates a new Note. saveNote still skips it
                        // if pendingContent is empty.
                        if (notePad == null) {
                            notePad = new Note();
                        }
                        notePad.setContent(pendingContent);
                        saveNote();
                        stopTimer();
                    } else {
                        // stopTimer runs on the timer's own thread, cancelling it, and startTimer
                        // then builds a new Timer.
                        stopTimer();
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        startTimer();
                    }
                }
            };
            // The first run comes after 1800 ms. Both branches of run stop this timer, so the 1800
            // ms repeat never fires.
            timer.schedule(timerTask, 1800, 1800);
        }
    }

    /**
     * Repeated calls are no-ops. Both fields are nulled so the next startTimer creates a fresh
     * Timer, because a cancelled Timer cannot schedule again.
     */
    private void stopTimer() {
        if (timer != null) {
            timerTask.cancel();
            timer.cancel();
            timer = null;
            timerTask = null;
        }
    }

    private void postStatus(int status) {
        // Each status goes out as a MicStateEvent with 0.0F as its second value.
        EventBus.getDefault().post(new MicStateEvent(status, 0.0F));
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {
        // Unregisters first, so no further action events reach this presenter. It then finishes
        // any active recording, which blocks for 500 ms.
        EventBus.getDefault().unregister(this);
        finishRecording();
    }

}
