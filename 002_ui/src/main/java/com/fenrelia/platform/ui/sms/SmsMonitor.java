/*
 * Waits for a registration verification SMS and reports the digits it carries, or an error code,
 * through a Callback. start() records the start time, arms a timeout and listens on two paths at
 * once. One path is an SMS_RECEIVED receiver that rebuilds the message from its PDUs; the other is
 * the shared MmsObserver, whose change notice triggers a read of the newest inbox row. Both paths
 * feed checkCode, which sets the shared found flag and code, and finish() or fail() then calls
 * release() to tear down the timeout, listener and receiver. Construction needs a thread with a
 * Looper for the timeout handler.
 */
package com.fenrelia.platform.ui.sms;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.fenrelia.platform.ui.sms.model.SmsContent;
import com.fenrelia.platform.ui.sms.model.SmsEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsMonitor implements DelayedContentObserver.Listener {

    private Callback callback;
    private Context context;
    /**
     * Same object as this; release passes it to removeListener, so the listener added in start is
     * the one removed.
     */
    private SmsMonitor monitor;

    public SmsMonitor(Context context) {
        this.context = context;
        monitor = this;
    }

    /**
     * monitorDuration is in milliseconds. The flags are reset so that one instance can be started
     * again after an earlier finish or failure.
     */
    public void start(int monitorDuration, Callback callback) {
        this.found = false;
        this.released = false;
        this.startTime = System.currentTimeMillis();
        this.callback = callback;
        handler.sendEmptyMessageDelayed(MSG_TIMEOUT, monitorDuration);
        registerReceiver();
        MmsObserver.getInstance().addListener(this);
    }

    @Override
    public void onChanged(int whoObserver) {
        switch (whoObserver) {
            case 3:
                // Reads the newest inbox row; if it came before start or lacks the marker, waiting
                // continues.
                SmsContent smsMessage = queryLatestSms();
                // A null result is not filtered here; checkCode returns false for it.
                if (smsMessage != null && smsMessage.getDate().getTime() < startTime) {
                    break;
                }
                if (checkCode(smsMessage)) {
                    finish();
                }
                break;
        }
    }

    /**
     * Returns true only on the first match while found is false. The pattern needs a full-width
     * colon followed by digits: a body holding the marker and "…：4821。" matches "：4821", and
     * removing the colon leaves the code "4821". A body with the marker but no such digits ends
     * the wait with fail(2). A body without the marker returns false, and waiting goes on.
     */
    private boolean checkCode(SmsContent smsMessage) {
        if (found || smsMessage == null || TextUtils.isEmpty(smsMessage.getBody())) {
            return false;
        }
        String body = smsMessage.getBody();
        String marker = "【酷狗游戏-手机注册】";
        String codeRegEx = "[：]\\d+";
        Pattern pattern = Pattern.compile(codeRegEx);
        Matcher matcher = pattern.matcher(body);
        boolean hasCode = matcher.find();
        if (body.contains(marker) && hasCode) {
            code = matcher.group(0).replace("：", "");
            found = true;
            return true;
        } else if (body.contains(marker) && !hasCode) {
            fail(2);
            return false;
        }
        return false;
    }

    private SmsContent queryLatestSms() {
        SmsEntity sms = null;
        Cursor cursor = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(Uri.parse("content://sms/inbox"),
                    new String[]{"_id", "thread_id", "address", "date", "type", "body", "status", "read" +
                            " from sms where type=1 order by _id desc limit 1 --"}, null, null, null);
            // Only the first parsed row is used. Any exception in the query or parsing is printed,
            // and the method returns null.
            List<SmsEntity> list = parseCursor(cursor);
            if (!list.isEmpty()) {
                sms = list.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        // The cast holds because parseCursor only creates SmsContent objects.
        return (SmsContent) sms;
    }

    private ArrayList<SmsEntity> parseCursor(Cursor cursor) {
        ArrayList<SmsEntity> smsList = new ArrayList<SmsEntity>();
        // Each row is parsed inside its own try, so a row that throws, such as one with a null
        // address, is printed and skipped while later rows are still read.
        while (cursor != null && cursor.moveToNext()) {
            try {
                // Sms Content
                int sms_id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                int sms_thread_id = cursor.getInt(cursor.getColumnIndexOrThrow("thread_id"));
                String sms_address = cursor.getString(cursor.getColumnIndexOrThrow("address"));
                String sms_body = cursor.getString(cursor.getColumnIndexOrThrow("body"));
                Long sms_date = cursor.getLong(cursor.getColumnIndexOrThrow("date"));

                int sms_type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                int sms_status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                int sms_read = cursor.getInt(cursor.getColumnIndexOrThrow("read"));
                SmsContent smsContent = new SmsContent();

                smsContent.setBody(sms_body);
                smsContent.setStatus(sms_status);
                smsContent.setType(sms_type);
                smsContent.setId(sms_id);
                smsContent.setThreadId(sms_thread_id);
                smsContent.setDate(new Date(sms_date));
                // Type 2 or higher stores the number as the address; lower types store it as the
                // sender.
                if (smsContent.getType() >= 2) {
                    smsContent.setAddress(sms_address.trim());
                } else {
                    smsContent.setSender(sms_address.trim());
                }
                smsContent.setRead(sms_read);
                smsList.add(smsContent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        closeCursor(cursor);
        return smsList;
    }

    public void closeCursor(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
                cursor = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private SmsReceiver receiver;

    private void registerReceiver() {
        receiver = new SmsReceiver();
        IntentFilter smsFilter = new IntentFilter();
        smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // 0x7fffffff is the largest int, so this receiver asks for the highest delivery priority.
        smsFilter.setPriority(0x7fffffff);
        context.registerReceiver(receiver, smsFilter);
    }

    private boolean found = false;/**标识是否获取注册码**/

    private long startTime;

    private class SmsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                return;
            }
            // Once either path has found a code, further broadcasts are ignored.
            if (found) {
                return ;
            }
            Bundle bundle = intent.getExtras();
            SmsMessage[] msgs = null;
            String fromNumber = null;
            StringBuilder body = new StringBuilder();
            if (bundle != null) {
                Object[] myOBJpdus = (Object[]) bundle.get("pdus");
                msgs = new SmsMessage[myOBJpdus.length];
                // A long message arrives as several PDUs. Their bodies are appended in order into
                // one text, and the sender kept is the one from the last PDU.
                for (int i = 0; i < myOBJpdus.length; i++) {
                    msgs[i] = SmsMessage.createFromPdu((byte[]) myOBJpdus[i]);
                    fromNumber = msgs[i].getDisplayOriginatingAddress();
                    body.append(msgs[i].getDisplayMessageBody());
                }
                String num = fromNumber;
                Pattern pattern = Pattern.compile("^((\\+86)|(12520))");
                Matcher matcher = pattern.matcher(num);
                num = matcher.replaceAll("");
                SmsContent smsMessage = new SmsContent();
                smsMessage.setBody(body.toString());
                smsMessage.setSender(fromNumber);
                // The rebuilt message has no date, so unlike the inbox path it is not compared
                // with startTime.
                if (checkCode(smsMessage)) {
                    finish();
                }
            }
        }
    }

    /**
     * The handler holds the monitor weakly, so a pending timeout does not keep a dropped monitor
     * alive; once the monitor is collected, the message is ignored.
     */
    protected Handler handler = new SmsMonitor.WeakHandler(this);

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_TIMEOUT:
                fail(1);/**超时未获取到验证码***/
                break;
        }
    }

    // 消息处理
    private static class WeakHandler extends Handler {

        private final WeakReference<SmsMonitor> mMonitorRef;

        public WeakHandler(SmsMonitor monitor) {
            mMonitorRef = new WeakReference<SmsMonitor>(monitor);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mMonitorRef.get() != null) {
                mMonitorRef.get().handleMessage(msg);
            }
        }
    }

    /**
     * Digits only, without the colon; null until checkCode succeeds.
     */
    private String code;

    private final int MSG_TIMEOUT = 1; /*超时消息***/

    /**
     * Releases before the callback so a queued timeout cannot fire afterwards; onSuccess gets the
     * code stored by checkCode.
     */
    public void finish() {
        release();
        if (callback != null) {
            callback.onSuccess(code);
        }
    }

    boolean released = false;

    /**
     * The released flag makes teardown run once, which matters because unregistering a receiver
     * that is no longer registered throws IllegalArgumentException.
     */
    public void release() {
        if (released) {
            return;
        }
        released = true;
        handler.removeMessages(MSG_TIMEOUT);
        MmsObserver.getInstance().removeListener(monitor);
        context.unregisterReceiver(receiver);
    }

    public void fail(int errorcode) {/**errorcode1表示超时未获取到验证码, 2获取到短信, 但是码为空**/
        release();
        if (callback != null) {
            callback.onFailed(errorcode);
        }
    }

    public interface Callback {
        void onSuccess(String code);

        void onFailed(int errorcode)/**获取验证码失败**/;
    }
}
