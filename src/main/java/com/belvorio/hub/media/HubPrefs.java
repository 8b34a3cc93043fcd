/*
 * Stores app settings in the private SharedPreferences file "hub_info" through one shared
 * instance, and the getters supply their own defaults when a key is absent. Language setters also
 * update three recent-language lists, each kept as a JSON array of at most three codes. Navigation
 * history is a Gson-encoded array of at most five MultiOption entries. Some setters reach other
 * components: saving an empty device id clears "sp_available", setWakeup switches WakeupManager,
 * and setVwLan posts an EventBus action.
 */
package com.belvorio.hub.media;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.belvorio.common.util.CommonUtil;
import com.belvorio.common.util.Logger;
import com.belvorio.hub.base.PicoApplication;
import com.belvorio.hub.bean.ChoiceItem;
import com.belvorio.hub.bean.MultiOption;
import com.belvorio.hub.bean.event.ActionEvent;
import com.belvorio.hub.enums.StdLan;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.Queue;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 本地保存工具类.
 */

public class HubPrefs {

    private static final HubPrefs instance = new HubPrefs();
    public static ChoiceItem[][] lanGroupChoices;
    public static String[] lanGroupNames;


    private HubPrefs() {
    }

    public static HubPrefs getInstance() {
        return instance;
    }


    /**
     * Appends the option unless a stored entry has the same non-empty name and the same describe1,
     * in which case nothing is written. The caller's option has its chosen flag cleared first, so
     * it is stored unselected and stays that way. Entries stay oldest first: with five stored, the
     * new one becomes the sixth and index 0 is dropped, leaving five.
     */
    public void saveNaviHistory(Context ctx, MultiOption option) {
        option.setChoose(false);
        Gson gson = new Gson();
        boolean isExist = false;
        String history = ctx.getSharedPreferences("hub_info", Context.MODE_PRIVATE).
                getString("sp_navi_history", "");
        JsonArray items = new JsonArray();
        JsonObject optionJson = gson.fromJson(gson.toJson(option), JsonObject.class);
        if (!TextUtils.isEmpty(history)) {
            items = gson.fromJson(history, JsonArray.class);
        }

        // The stored string is parsed only when it is non-empty; otherwise the empty array built
        // above is used.
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                JsonObject item = (JsonObject) items.get(i);
                MultiOption storedOption = gson.fromJson(item, MultiOption.class);
                if (!TextUtils.isEmpty(storedOption.getName()) && storedOption.getName().equals(option.getName())
                        && storedOption.getDescribe1().equals(option.getDescribe1())) {
                    isExist = true;
                    break;
                }
            }

            if (!isExist) {
                //保存历史记录5个
                if (items.size() >= 5) {
                    items.add(optionJson);
                    items.remove(0);

                } else {
                    items.add(optionJson);
                }
                ctx.getSharedPreferences("hub_info", Context.MODE_PRIVATE).edit().putString("sp_navi_history", gson.toJson(items)).apply();
            }

        }


        // Logs the array whether or not anything was saved.
        Logger.logDebug("hubdev", "saveNaviHistory: --存入-->" + gson.toJson(items));


    }

    /**
     * The same id goes to preferences and, asynchronously, to device_info.txt under
     * StoragePaths.appDir. A null or empty id writes empty bytes there and stores null under
     * "sp_available", which SharedPreferences treats as removing that key.
     */
    public void saveDeviceId(Context ctx, String id) {
        ctx.getSharedPreferences("hub_info", Context.MODE_PRIVATE).edit().putString("sp_device_id", id).apply();
        if (TextUtils.isEmpty(id)) {
            setAvailable(ctx, null);
        }
        //保存到pico文件
        UserStorage.writeBytesAsync(TextUtils.isEmpty(id) ? "".getBytes() : id.getBytes(), StoragePaths.appDir,
                "device_info.txt", false, false);
    }


    /**
     * Preferences win; the file at StoragePaths.deviceInfoPath is read only when they hold no id,
     * and its text is returned without being copied back.
     */
    public String getDeviceId(Context ctx) {
        String id = ctx.getSharedPreferences("hub_info", Context.MODE_PRIVATE).getString("sp_device_id", "");
        if (TextUtils.isEmpty(id)) {
            //拿之前pico存的id
            id = UserStorage.getInstance().readTextFile(StoragePaths.deviceInfoPath);
        }
        return id;
    }

    public String getFromLan(Context ctx) {
        return ctx.getSharedPreferences("hub_info", Context.MODE_PRIVATE).
                getString("sp_from_lan", StdLan.ZH.getLanCode());
    }

    /**
     * setToLan and setVwLan follow the same pattern, each with its own recent-list key.
     */
    public void setFromLan(Context ctx, String lan) {
        ctx.getSharedPreferences("hub_info", Context.MODE_PRIVATE).edit().
                putString("sp_from_lan", lan).apply();
        pushRecentLan(ctx, "SP_FROM_LAN_RECENT", lan);

    }

    public String getToLan(Context ctx) {
        return ctx.getSharedPreferences("hub_info", Context.MODE_PRIVATE).
                getString("sp_to_lan", StdLan.EN.getLanCode());
    }

    public void setToLan(Context ctx, String lan) {
        ctx.getSharedPreferences("hub_info", Context.MODE_PRIVATE).edit().
                putString("sp_to_lan", lan).apply();
        pushRecentLan(ctx, "SP_TO_LAN_RECENT", lan);

    }

    /**
     * Defaults to the current system language, so until a value is saved the result follows the
     * device settings.
     */
    public String getVwLan(Context ctx) {
        return ctx.getSharedPreferences("hub_info", Context.MODE_PRIVATE).
                getString("sp_vw_lan",
                        CommonUtil.getInstance().getSystemLanguage(ctx));
    }


    public boolean isWakeup(Context ctx) {
        return ctx.getSharedPreferences("hub_info", Context.MODE_PRIVATE).
                getBoolean("sp_wakeup", true);
    }

    /**
     * Both flags default to true. VoiceRecorder reads isPtt for every audio chunk.
     */
    public boolean isPtt(Context ctx) {
        return ctx.getSharedPreferences("hub_info", Context.MODE_PRIVATE).
                getBoolean("sp_is_ptt", true);
    }


    public int getDefaultSim(Context ctx) {
        return ctx.getSharedPreferences("hub_info", Context.MODE_PRIVATE).
                getInt("sp_default_sim", 1);
    }


    public void setAuthCode(Context ctx, String code) {
        ctx.getSharedPreferences("hub_info", Context.MODE_PRIVATE).edit().putString("SP_AUTH_CODE", code).apply();
    }


    /**
     * This is the only language setter that posts an event. apply() updates the in-memory value at
     * once, so subscribers to ActionEvent(-30) that call getVwLan see the new code.
     */
    public void setVwLan(Context ctx, String lan) {
        ctx.getSharedPreferences("hub_info", Context.MODE_PRIVATE).edit().
                putString("sp_vw_lan", lan).apply();
        pushRecentLan(ctx, "SP_VW_LAN_RECENT", lan);
        EventBus.getDefault().post(new ActionEvent(-30));
    }


    public void setAvailable(Context ctx, String data) {
        ctx.getSharedPreferences("hub_info", Context.MODE_PRIVATE).edit().putString("sp_available", data).apply();

    }

    /**
     * Latitude and longitude are strings defaulting to empty and use the application context, so
     * no Context argument is needed.
     */
    public String getLon() {
        return PicoApplication.getInstance().getAppContext().getSharedPreferences("hub_info", Context.MODE_PRIVATE).
                getString("sp_lon", "");
    }


    public void setLon(String lon) {
        PicoApplication.getInstance().getAppContext().getSharedPreferences("hub_info", Context.MODE_PRIVATE).edit().
                putString("sp_lon", lon).apply();
    }


    public String getAuthCode(Context ctx) {
        return ctx.getSharedPreferences("hub_info", Context.MODE_PRIVATE).
                getString("SP_AUTH_CODE", "");
    }

    /**
     * Writes SP_LAST_AUTH_TIME. setAuthLastTime writes the separate key SP_AUTH_LAST_TIME, so a
     * value saved by one is not read under the other key.
     */
    public void setLastAuthTime(Context ctx, long time) {
        ctx.getSharedPreferences("hub_info", Context.MODE_PRIVATE).edit().
                putLong("SP_LAST_AUTH_TIME", time).apply();
    }

    /**
     * After saving, WakeupManager.setEnabled starts or stops detection immediately.
     */
    public void setWakeup(Context ctx, boolean wakeup) {

        ctx.getSharedPreferences("hub_info", Context.MODE_PRIVATE).edit().
                putBoolean("sp_wakeup", wakeup).apply();
        WakeupManager.getInstance().setEnabled(wakeup);

    }

    /**
     * Reads the asset into a String with the default charset, sizing the buffer from available().
     * On IOException it returns an empty string, so callers cannot tell a missing file from an
     * empty one.
     */
    public String readConfig(Context context) {
        String result = "";
        AssetManager am = context.getResources().getAssets();
        try {
            InputStream is = am.open("cfg/aiui_phone.cfg");
            int length = is.available();
            byte[] buffer = new byte[length];
            is.read(buffer);
            is.close();
            result = new String(buffer);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void setDefaultSim(Context ctx, int simId) {
        ctx.getSharedPreferences("hub_info", Context.MODE_PRIVATE).edit().
                putInt("sp_default_sim", simId).apply();

    }


    public String getLat() {
        return PicoApplication.getInstance().getAppContext().getSharedPreferences("hub_info", Context.MODE_PRIVATE).
                getString("sp_lat", "");
    }

    public void setLat(String lat) {
        PicoApplication.getInstance().getAppContext().getSharedPreferences("hub_info", Context.MODE_PRIVATE).edit().
                putString("sp_lat", lat).apply();
    }

    public void setPtt(Context ctx, boolean isPtt) {
        ctx.getSharedPreferences("hub_info", Context.MODE_PRIVATE).edit().
                putBoolean("sp_is_ptt", isPtt).apply();
    }


    /**
     * 获取最近使用的语言.
     */
    public Queue<String> getRecentLans(Context ctx, String key) {
        // Returns the list under key as a queue, oldest first. A key never written defaults to the
        // ZH code followed by the EN code. Text that is not a valid JSON array yields an empty
        // queue.
        Queue<String> lanQueue = new LinkedList<>();

        JSONArray defaultLans = new JSONArray();
        try {
            defaultLans.put(0, StdLan.ZH.getLanCode());
            defaultLans.put(1, StdLan.EN.getLanCode());

            String recentLans = ctx.getSharedPreferences("hub_info", Context.MODE_PRIVATE).
                    getString(key, defaultLans.toString());
            JSONArray storedLans = new JSONArray(recentLans);
            if (storedLans.length() > 0) {
                for (int i = 0; i < storedLans.length(); i++) {
                    String language = (String) storedLans.get(i);
                    Logger.logDebug("Util", "set 遍历 " + language);
                    lanQueue.offer(language);
                }
                Logger.logDebug("Util", "getLanRecent " + lanQueue.toString());
            }

        } catch (
                JSONException e) {
            e.printStackTrace();
        }

        return lanQueue;

    }

    public void setAuthLastTime(Context ctx, long time) {
        ctx.getSharedPreferences("hub_info", Context.MODE_PRIVATE).edit().
                putLong("SP_AUTH_LAST_TIME", time).apply();

    }


    /**
     * Appends lan and keeps at most three entries by dropping the oldest. A language already
     * present stays where it is and nothing is written. Example: the default reads [ZH, EN];
     * pushing ja saves [ZH, EN, ja], and pushing fr then drops ZH and saves [EN, ja, fr]. Pushing
     * ZH onto the unsaved default writes nothing, so the key stays absent.
     */
    public void pushRecentLan(Context ctx, String key, String lan) {
        Queue<String> queue = getRecentLans(ctx, key);
        if (queue.contains(lan)) {
            return;
        }
        if (queue.size() >= 3) {
            queue.poll();
            Logger.logDebug("Util", "出栈后 " + queue.toString());

        }
        queue.offer(lan);

        JSONArray lanArray = new JSONArray();
        int index = 0;
        for (String s : queue) {
            Logger.logDebug("Util", "队列遍历 " + s);
            try {
                lanArray.put(index, s);
                index++;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        ctx.getSharedPreferences("hub_info", Context.MODE_PRIVATE).edit()
                .putString(key, lanArray.toString()).apply();
    }

}
