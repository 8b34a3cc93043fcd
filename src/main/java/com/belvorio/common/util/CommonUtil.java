/*
 * Collects unrelated Android helpers behind one lazily created instance: dialogs, toasts and
 * snackbars, Chinese digit and numeral parsing, contact search and dialing, app launching by label
 * or pinyin, and small string, hashing, formatting and device-state checks. The UI helpers keep
 * the last loading dialog, confirm dialog, alert dialog and snackbar in static fields, so a new
 * one appears only when the previous one is gone. showConfirmDialog and showConfirmDialogWithText
 * fill the same slot. getPhoneAccounts feeds both hasDualSim and callPhone. Name matching in
 * launchAppByName, searchContacts and isInCommaList compares pinyin produced by the Pinyin helper
 * with '.' as separator.
 */
package com.belvorio.common.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.github.promeg.pinyinhelper.Pinyin;
import com.jetvox.trusonus.R;
import com.belvorio.common.dialog.LoadingDialog;
import com.belvorio.hub.base.PicoApplication;
import com.belvorio.hub.bean.MultiOption;
import com.belvorio.hub.media.HubPrefs;
import com.belvorio.hub.enums.StdLan;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtil {
    private static CommonUtil instance;
    /**
     * Reused across calls: created on the first showLoadingDialog, then added and dismissed as a
     * fragment, never recreated.
     */
    private static LoadingDialog loadingDialog;
    /**
     * Last dialog built by the confirm helpers and by showAlertDialog; while the stored one is
     * showing, further requests of that kind are dropped.
     */
    private static AlertDialog confirmDialog, activityDialog;
    /**
     * Last snackbar made by showSnackbar; a new one is built only when this one is not shown.
     */
    private static Snackbar snackbar;


    public static CommonUtil getInstance() {
        if (instance == null) {
            instance = new CommonUtil();
        }
        return instance;
    }

    private CommonUtil() {
    }


    // 获取手机sim卡信息
    private List<PhoneAccountHandle> getPhoneAccounts(Context context) {
        // Returns null when the telecom service is unavailable or READ_PHONE_STATE is not granted,
        // and also below Android M, where the list is never fetched; callers treat null as no SIM
        // information.
        List<PhoneAccountHandle> phoneAccounts = null;
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        if (telecomManager == null) {
            return null;
        }
        // 判断权限
        int hasReadPhonePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        if (hasReadPhonePermission != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            phoneAccounts = telecomManager.getCallCapablePhoneAccounts();
        }
        return phoneAccounts;
    }


    /**
     * Sends an implicit broadcast with a fixed action; only receivers registered for that action
     * string react, and nothing reports whether any did.
     */
    public void sendExitBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.belvorio.common.exitapp");
        context.sendBroadcast(intent);
    }


    /**
     * The isAdded check skips a dialog never shown or already removed; dismissAllowingStateLoss
     * lets this run after the host has saved its state.
     */
    public void dismissLoadingDialog() {
        if (null != loadingDialog && loadingDialog.isAdded()) {
            loadingDialog.dismissAllowingStateLoss();
        }
    }


    /**
     * Returns versionName from the app's own PackageInfo, or null if the lookup throws
     * NameNotFoundException or versionName is unset.
     */
    public String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        String version = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            version = packageInfo.versionName;
        }
        return version;
    }


    public boolean containsSpecialChar(final String text) {
        // One character class of ASCII and full-width punctuation; find() succeeds on the first
        // single matching character, so "a.b" gives true, while letters, digits, spaces, '_' and
        // '-' never match, so "a_b-c" gives false.
        String regex = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(text);
        return m.find();
    }



    /**
     * Only null and the empty string count as empty; whitespace such as " " returns true.
     */
    public boolean isNotEmpty(String str){
        if(str == null || str.equals("")){
            return false;
        }else{
            return true;
        }
    }


    /**
     * 根据名字打开对应的APP
     *
     * @param context 上下文
     * @param appName app名字
     * @return true：执行成功
     */
    public boolean launchAppByName(Context context, String appName) {
        // Queries every activity with a launcher entry and compares each lowercased label with
        // appName, either directly or as '.'-joined pinyin, so a label matches a name written in
        // other characters that convert to the same pinyin. The first match in the order returned
        // by queryIntentActivities is launched and true returned; false means no label matched.
        PackageManager pm = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // 获取所有可以启动的app列表
        List<ResolveInfo> activityList = pm.queryIntentActivities(mainIntent, 0);
        String appLabel = appName.toLowerCase();
        String appPinYin = Pinyin.toPinyin(appLabel, ".").toLowerCase();
        for (int i = 0; i < activityList.size(); i++) {
            ResolveInfo info = activityList.get(i);
            String packageName = info.activityInfo.packageName;
            String label = info.loadLabel(pm).toString().toLowerCase();
            String labelPinYin = Pinyin.toPinyin(label, ".").toLowerCase();
            // 匹配名字或者拼音
            if (label.equals(appLabel) || labelPinYin.equals(appPinYin)) {
                Intent appIntent = pm.getLaunchIntentForPackage(packageName);
                context.startActivity(appIntent);
                return true;
            }
        }
        return false;
    }


    /**
     * Shares confirmDialog with showConfirmDialogWithText, so while either dialog is showing a
     * call to either is ignored and its okListener is never attached. Cancel only dismisses.
     */
    public void showConfirmDialog(Context context, String msg, DialogInterface.OnClickListener okListener) {
        if (null == confirmDialog || !confirmDialog.isShowing()) {
            confirmDialog = new AlertDialog.Builder(context)
                    .setMessage(msg)
                    .setPositiveButton(R.string.ok, okListener)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * Shows an OK-only dialog when context is an Activity, since a dialog needs an activity
     * window; any other context gets a toast instead. Both are skipped while the previous
     * activityDialog is still showing.
     */
    public void showAlertDialog(Context context, String content) {
        if (null == activityDialog || !activityDialog.isShowing()) {
            // 判断 Context 类型
            if (context instanceof Activity) {
                activityDialog = new AlertDialog.Builder(context)
                        .setMessage(content)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            } else {
                showToast(context, content);
            }
        }
    }

    /**
     * The toast is built with empty text and then given msg through setText; it sits at bottom
     * centre, raised 30 px, for the short duration.
     */
    public void showToast(Context context, String msg) {
        Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        toast.setText(msg);
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 30);
        toast.show();
    }
    

    /**
     * Maps each Chinese digit character, with '幺' read as 1, to its ASCII digit and drops every
     * other character, units included, so "幺三零" gives "130" and "二十" gives "2"; text with no
     * digits gives an empty string.
     */
    public String chineseDigitsToNumber(String text) {
        String number = "";
        for (int i=0; i<text.length(); i++) {
            char ch = text.charAt(i);
            switch (ch) {
                case '一':
                case '幺':
                    number += "1";
                    break;
                case '二':
                    number += "2";
                    break;
                case '三':
                    number += "3";
                    break;
                case '四':
                    number += "4";
                    break;
                case '五':
                    number += "5";
                    break;
                case '六':
                    number += "6";
                    break;
                case '七':
                    number += "7";
                    break;
                case '八':
                    number += "8";
                    break;
                case '九':
                    number += "9";
                    break;
                case '零':
                    number += "0";
                    break;
                default:
                    break;
            }
        }
        return number;
    }

    /**
     * Returns the MD5 digest as 32 lowercase hex characters, or an empty string for null or empty
     * input or if MD5 is unavailable. The bytes come from getBytes() in the platform default
     * charset, so non-ASCII input hashes according to that charset.
     */
    public String md5(String needEncodeStr) {
        if (TextUtils.isEmpty(needEncodeStr)) {
            return "";
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(needEncodeStr.getBytes());
            String result = "";
            for (byte b : bytes) {
                // b & 0xff turns the signed byte into 0 to 255, and a one-digit result is
                // zero-padded, so byte 0x0A becomes "0a" and each byte gives exactly two
                // characters.
                String hex = Integer.toHexString(b & 0xff);
                if (hex.length() == 1) {
                    hex = "0" + hex;
                }
                result += hex;
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * True when at least two call-capable phone accounts exist; missing permission, no telecom
     * service or a version below M all give false.
     */
    public boolean hasDualSim(Context context) {
        List<PhoneAccountHandle> phoneAccounts = getPhoneAccounts(context);
        if (null == phoneAccounts) {
            return false;
        }
        return phoneAccounts.size() >= 2;
    }


    /**
     * Works like showConfirmDialog but labels the positive button with okText; it fills the same
     * confirmDialog slot, so either one suppresses the other while showing.
     */
    public void showConfirmDialogWithText(Context context, String msg, String okText, DialogInterface.OnClickListener okListener) {
        if (null == confirmDialog || !confirmDialog.isShowing()) {
            confirmDialog =  new AlertDialog.Builder(context)
                    .setMessage(msg)
                    .setPositiveButton(okText, okListener)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    // 判断是否为数字
    public boolean isNumeric(String str){
        // "[0-9]*" would accept an empty string, so emptiness is rejected first; matches() needs
        // the whole string to be ASCII digits, so "123" is true and "-1", "1.5" or " 12" are
        // false.
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        Pattern pattern = Pattern.compile("[0-9]*");
        if(!pattern.matcher(str).matches()) {
            return false;
        }
        return true;
    }

    /**
     * 判断App是否位于后台
     *
     * @param context 上下文
     * @return true: App位于后台; false: App前台
     */
    public boolean isAppInBackground(Context context) {
        // Looks for a process named exactly after the package and returns true as soon as one has
        // an importance other than IMPORTANCE_FOREGROUND; if no such process is listed, or it is
        // foreground, the result is false.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                Logger.logDebug("CommonUtil", "appProcess.importance " + appProcess.importance);
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Creates the shared LoadingDialog on first use and adds it only when it is neither visible
     * nor added, so repeated calls never add the same fragment twice. commitAllowingStateLoss
     * allows the call after the host saved its state; dismissLoadingDialog removes this same
     * instance.
     */
    public void showLoadingDialog(FragmentManager fragmentManager) {
        if (null == loadingDialog) {
            loadingDialog = new LoadingDialog();
        }
        if(!loadingDialog.isVisible() && !loadingDialog.isAdded()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(loadingDialog, "loadingDialog");
            transaction.show(loadingDialog);
            transaction.commitAllowingStateLoss();
        }
    }

    // 获取当前是否为主线程
    public boolean isMainThread() {
        // True only when called on the thread that owns the main Looper.
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }


    /**
     * Acts only when the screen is not interactive: takes a bright-screen wake lock that turns the
     * screen on and releases itself after 10000 ms, then disables the keyguard through a
     * KeyguardLock tagged with the package name. It uses the application context, so callers pass
     * none.
     */
    @SuppressLint("WrongConstant")
    public void wakeUpAndUnlock(){
        Context context;
        context = PicoApplication.getInstance().getAppContext();
        // 获取电源管理器对象
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // 屏幕未点亮时，唤醒屏幕并解除键盘锁
        if(pm != null && !pm.isInteractive()){
            Logger.logDebug("CommonUtil", "wakeUpAndUnlock: -唤醒屏幕-->");
            //获取PowerManager.WakeLock对象,后面的参数|表示同时传入两个值,最后的是LogCat里用的Tag
            int powerFlag = PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP;
            PowerManager.WakeLock wakeLock = pm.newWakeLock(powerFlag, context.getPackageName());
            wakeLock.acquire(10000);
            // 得到键盘锁管理器对象
            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            KeyguardManager.KeyguardLock keyguardLock = km.newKeyguardLock(context.getPackageName());
            keyguardLock.disableKeyguard();
        }
    }


    /**
     * Parses Chinese numerals by pairing digits with units. "二百三十" gives numbers [2,3] and units
     * [100,10], so 200+30 = 230. "二百三" gives 200 plus 3*100/10 = 230. "十二" gives numbers [10,2],
     * so 12. "零" is a zero digit with unit 10, so "一百零五" gives 100 + 0 + 5*10/10 = 105. '万' and
     * '亿' multiply everything since the previous one: "二十三万" gives numbers [23] and units
     * [10000], so 230000. Input with no digits yields 0, so "万" alone is 0.
     */
    public int chineseNumberToInt(String chIntStr){
        // number and unit are parallel lists in which number[i] pairs with unit[i]; the lists only
        // stay aligned because digits append to number while unit characters append to unit.
        ArrayList<Integer> number = new ArrayList<>();
        ArrayList<Integer> unit = new ArrayList<>();
        // Where the part after the last '万' or '亿' starts, in the text and in both lists.
        int from = 0, folded = 0;

        for (int i = 0; i < chIntStr.length(); i++) {
            char ch = chIntStr.charAt(i);
            switch (ch){
                case '零':
                    number.add(0);
                    unit.add(10);
                    break;
                case '一':
                    number.add(1);
                    break;
                case '二':
                    number.add(2);
                    break;
                case '三':
                    number.add(3);
                    break;
                case '四':
                    number.add(4);
                    break;
                case '五':
                    number.add(5);
                    break;
                case '六':
                    number.add(6);
                    break;
                case '七':
                    number.add(7);
                    break;
                case '八':
                    number.add(8);
                    break;
                case '九':
                    number.add(9);
                    break;
                case '十':
                    // A '十' or '百' after an unpaired digit becomes that digit's unit; with no
                    // digit waiting it stands as the number 10 or 100 itself, so "百" alone gives
                    // 100.
                    if (number.size() > unit.size()){
                        unit.add(10);
                    }else{
                        number.add(10);
                    }
                    break;
                case '百':
                    if (number.size() > unit.size()){
                        unit.add(100);
                    }else{
                        number.add(100);
                    }
                    break;
                case '千':
                    // '千' always becomes a unit, even without a digit, so "千" alone leaves number
                    // empty and returns 0, while "三千" gives 3 * 1000 = 3000.
                    unit.add(1000);
                    break;
                case '万':
                case '亿':
                    // The part since the previous '万' or '亿' becomes one number for this unit.
                    int part = chineseNumberToInt(chIntStr.substring(from, i));
                    number.subList(folded, number.size()).clear();
                    unit.subList(folded, unit.size()).clear();
                    number.add(part);
                    unit.add(ch == '万' ? 10000 : 100000000);
                    // from moves past the unit character and folded past the new entry, so a later
                    // '万' re-parses only the text after this one: "一亿二千万" folds "二千" into 2000 and
                    // gives 100000000 + 2000 * 10000 = 120000000.
                    from = i + 1;
                    folded = number.size();
                    break;
                default:
                    break;
            }

        }

        if (number.size() == 0){
            return 0;
        }
        Logger.logDebug("CommonUtil", "numbers " + number.toString() + " units " + unit.toString());

        int result = 0;
        // 当number集合元素只有一个的时候 eg：一 二 三
        if (number.size() == 1 && unit.size() == 0){
            result = number.get(0);
        }else{
            for (int i=0; i<number.size(); i++){
                if (unit.size() > 0){
                    // number集合元素与unit集合元素相等 eg: 二百三十
                    if (unit.size() > i){
                        result = result + number.get(i) * unit.get(i);
                        Logger.logDebug("CommonUtil", "乘积 " + number.get(i) * unit.get(i) );
                        // 十 二百三
                    }else if (unit.size() > i-1){
                        result = result + ( number.get(i) * unit.get(i-1) / 10 );
                    }
                }else{
                    // With no units at all every digit is summed, so "一二三" gives 1 + 2 + 3 = 6.
                    result += number.get(i);
                }
                // 遍历到number集合最后一个元素,且unit集合元素个数比number集合多时,依次乘以剩余的单位
                if (i == number.size() - 1 && unit.size() > number.size()){
                    // For "五十千" the numbers are [5] and the units [10, 1000], so 5 * 10 = 50 and
                    // then 50 * 1000 = 50000.
                    for (int q = i+1; q < unit.size(); q++){
                        result = result * unit.get(q);
                    }
                }
            }
        }
        Logger.logDebug("CommonUtil", "转换结果 " + result);
        return result;
    }


    /**
     * Returns null without READ_CONTACTS, which differs from an empty list; with an empty
     * condition nothing is added and the list is empty. Otherwise a contact is kept when the
     * '.'-joined pinyin of its display name contains that of condition, and each phone number of a
     * kept contact becomes its own MultiOption with type 52, the name, the number in describe1 and
     * a 1-based index running across the whole list.
     */
    public ArrayList<MultiOption> searchContacts(final Context context, final String condition) {
        int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        ContentResolver contentResolver = context.getContentResolver();
        // 查询联系人
        final Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        ArrayList<MultiOption> contactList = new ArrayList<>();
        int index = 0;
        if (cursor!=null && cursor.moveToFirst()) {
            int contactIdIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            int nameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            do {
                String contactId = cursor.getString(contactIdIndex);
                String name = cursor.getString(nameIndex);
                if(!TextUtils.isEmpty(condition)) {
                    String namePinyin = Pinyin.toPinyin(name, ".");
                    String conditionPinyin = Pinyin.toPinyin(condition, ".");
                    if(namePinyin.contains(conditionPinyin)) {
                        int hasPhone = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        if (hasPhone > 0) {
                            String phoneNum = "";
                            // 获取该联系人的电话号码
                            Cursor phones = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
                            if (phones != null && phones.moveToFirst()) {
                                do {
                                    phoneNum = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    MultiOption bean = new MultiOption();
                                    bean.setIndex(++index);
                                    bean.setType(52);
                                    bean.setName(name);
                                    bean.setDescribe1(phoneNum);
                                    contactList.add(bean);
                                } while (phones.moveToNext());

                                phones.close();
                                phones = null;
                            }
                        }
                    }
                }
            } while (cursor.moveToNext());
            cursor.close();
        }
        // The close inside the block covers a cursor that had rows; this check closes one that was
        // returned but empty, where moveToFirst was false.
        if (cursor!=null && !cursor.isClosed()) {
            cursor.close();
        }
        return contactList;
    }


    /**
     * bytes转换为hex
     * @param bytes
     */
    public String bytesToHex(byte[] bytes) {
        // Writes each byte as two lowercase hex digits followed by a space, including after the
        // last, so {0x0A, (byte) 0xFF} gives "0a ff "; & 0xFF keeps negative bytes in 0 to 255. A
        // null array returns null and an empty one an empty string.
        if (bytes != null) {
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                short aByte = (short) (bytes[i] & 0xFF);
                if (aByte < 0x10) {
                    stringBuffer.append("0");
                }
                stringBuffer.append(Integer.toHexString(aByte));
                stringBuffer.append(" ");
            }
            return stringBuffer.toString();
        }
        return null;
    }


    /**
     * @param format 日期格式
     * @param date 毫秒数
     */
    public String formatDate(String format, long date) {
        // date is milliseconds since the epoch; a new SimpleDateFormat is built on each call with
        // the default locale and time zone, and an invalid pattern throws
        // IllegalArgumentException.
        return new SimpleDateFormat(format).format(date);
    }

    /**
     * 显示Snackbar弹出窗
     * @param context 上下文
     * @param view 需要依赖的View
     * @param msg 提示内容
     * @param type Snackbar类型
     */
    public void showSnackbar(Context context , View view, String msg, int type) {
        // Returns at once for a null view and does nothing while the previous snackbar is still
        // shown. Types 1 to 4 pick warning, normal, success or error colors from resources; any
        // other type leaves both colors 0, which is fully transparent for background and text. The
        // text view is found through the design library's snackbar_text id.
        if (null == view) {
            return;
        }
        if (null == snackbar || !snackbar.isShown()) {
            int textColor = 0;
            int textBackColor = 0;
            // 设置Snackbar样式
            switch (type) {
                case 4:
                    // 错误
                    textBackColor = context.getResources().getColor(R.color.color_error_back);
                    textColor = context.getResources().getColor(R.color.color_error_text);
                    break;
                case 2:
                    // 普通
                    textColor = context.getResources().getColor(R.color.color_normal_text);
                    textBackColor = context.getResources().getColor(R.color.color_normal_back);
                    break;
                case 3:
                    textBackColor = context.getResources().getColor(R.color.color_success_back);
                    textColor = context.getResources().getColor(R.color.color_success_text);
                    break;
                case 1:
                    // 警告
                    textColor = context.getResources().getColor(R.color.color_warn_text);
                    textBackColor = context.getResources().getColor(R.color.color_warn_back);
                    break;
                default:
                    break;
            }

            snackbar =  Snackbar.make(view, msg, Snackbar.LENGTH_LONG);
            View snackView = snackbar.getView();
            snackView.setBackgroundColor(textBackColor);
            TextView tv = (TextView) snackView.findViewById(R.id.snackbar_text);
            tv.setTextColor(textColor);
            snackbar.show();
        }
    }

    /**
     * 播号方法
     * @param number 电话号码
     * @return true：已发起拨号
     */
    public boolean callPhone(Context context, String number) {
        // 6.0动态权限版本
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // From Android M, CALL_PHONE and READ_CONTACTS must both be granted, otherwise false
            // is returned before the number is looked at.
            if((context.checkSelfPermission(Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED)
                    || (context.checkSelfPermission(Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) ){
                Logger.logDebug("leojq", "callPhoneNumber: ---没有权限-->");
                return false;
            }
        }
        // A null or empty number returns false. ACTION_CALL places the call directly, and
        // FLAG_ACTIVITY_NEW_TASK lets it start from a non-Activity context.
        if(!TextUtils.isEmpty(number)){
            Uri uri = Uri.parse("tel:" + number);
            Intent intent = new Intent(Intent.ACTION_CALL, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 获取默认SIM卡状态
                List<PhoneAccountHandle> phoneAccounts = getPhoneAccounts(context);
                if (phoneAccounts != null && phoneAccounts.size() > 1) {
                    // 双卡
                    int defaultSim = HubPrefs.getInstance().getDefaultSim(context);
                    // This extra picks the account the call goes out on.
                    intent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, getPhoneAccounts(context).get(defaultSim - 1));
                }
            }
            context.startActivity(intent);
            // true only means the call intent was started, not that a call connected.
            return true;
        }
        return false;
    }

    /**
     * 根据系统当前默认Locale获取对应的StdLan语言代码
     */
    public String getSystemLanguage(Context context) {
        // 获取当前系统设置的语言
        String languageStr = Locale.getDefault().getLanguage();
        // The language part of the default locale, such as "zh", is checked against each StdLan
        // code in declaration order; the first code containing it as a substring wins, otherwise
        // "en-US" is returned.
        Logger.logDebug("CommonUtil", "getSystemLanguage  " + languageStr);
        if (languageStr.contains("-")) {
            languageStr = languageStr.split("-")[0];
        }
        StdLan[] languages = StdLan.values();
        for (StdLan language : languages) {
            String stdCode = language.getLanCode();
            if (stdCode.contains(languageStr)) {
                return stdCode;
            }
        }
        return "en-US";
    }


    /**
     * Concatenates every ASCII digit in order and parses the result, so "a1b2c3" gives 123 and
     * text without digits gives 0; a digit string beyond int range makes Integer.parseInt throw
     * NumberFormatException.
     */
    public int parseDigits(String targetStr) {
        int number = 0;
        String digitString = "";
        for (int i=0; i<targetStr.length(); i++) {
            String ch = String.valueOf(targetStr.charAt(i));
            if(isNumeric(ch)) {
                digitString += ch;
            }
        }
        if(!TextUtils.isEmpty(digitString)) {
            number = Integer.parseInt(digitString);
        }
        return number;
    }


    /**
     * Puts message on the clipboard as plain text under label; nothing happens if the clipboard
     * service is unavailable.
     */
    public void copyToClipboard(Context context, String label, String message) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if(clipboard != null) {
            ClipData clipData = ClipData.newPlainText(label, message);
            clipboard.setPrimaryClip(clipData);
        }
    }

    /**
     * Splits commaList on commas, leaving entries untrimmed, and returns true if any entry equals
     * targetStr or converts to the same '.'-joined pinyin; with "home,office" the target "office"
     * matches.
     */
    public boolean isInCommaList(String commaList, String targetStr) {
        String[] commaArr = new String[1];
        if(!commaList.contains(",")) {
            commaArr[0] = commaList;
        }else {
            commaArr = commaList.split(",");
        }
        for (String name : commaArr) {
            if(name.equals(targetStr) || Pinyin.toPinyin(name, ".").equals(Pinyin.toPinyin(targetStr, "."))) {
                return true;
            }
        }
        return false;
    }

    /**
     * With isCommand true, targetStr must equal an entry; otherwise it only has to contain one, so
     * for "play,stop" the target "play music" matches only when isCommand is false. An empty
     * entry, as in "a,,b", matches any target in the contains mode.
     */
    public boolean matchesCommaList(String commaList, String targetStr, boolean isCommand) {
        String[] commaArr = new String[1];
        if(!commaList.contains(",")) {
            commaArr[0] = commaList;
        }else {
            commaArr = commaList.split(",");
        }
        for (String str : commaArr) {
            if(isCommand) {
                if(targetStr.equals(str)) {
                    return true;
                }
            }else {
                if(targetStr.contains(str)) {
                    return true;
                }
            }
        }
        return false;
    }

    // 格式化距离文本
    public String formatDistance(int distance) {
        // Values of up to three characters stay in metres, so 999 gives "999m". Longer ones drop
        // the last two digits and put a point before the final remaining digit, so 12345 gives
        // "123" and then "12.3km", and 1999 gives "1.9km", truncated rather than rounded.
        String distStr = "";
        distStr += distance;
        if(distStr.length() > 3) {
            distStr = distStr.substring(0, distStr.length() - 2);
            distStr = distStr.substring(0, distStr.length() - 1) + "." + distStr.substring(distStr.length() - 1, distStr.length()) + "km";
        }else {
            distStr += "m";
        }
        return distStr;
    }

    /**
     * 获取当前网络类型
     * @return 0：没有网络  1：移动网络  2：WIFI网络
     */
    public int getNetworkType(){
        // With no active network, 0 is returned. Other active types, such as ethernet, give 0 too.
        int netType = 0;

        // Uses the application context from PicoApplication; a missing ConnectivityManager also
        // yields 0.
        ConnectivityManager connectivityManager = (ConnectivityManager) PicoApplication.getInstance().getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                int type = networkInfo.getType();
                if (type == ConnectivityManager.TYPE_MOBILE) {
                    netType = 1;
                } else if (type == ConnectivityManager.TYPE_WIFI) {
                    netType = 2;
                }
            }
        }
        return netType;
    }
}
