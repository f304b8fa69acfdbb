/*
 * Stand-in for the SMS verification SDK's SMSSDK (cn.smssdk), an outside service that can't be had
 * here. It keeps the registered EventHandlers and plays the service: a code request (see cn.smssdk.e)
 * makes a random 4-digit code for the number and "sends" it to the device log (tag SMSSDK) instead
 * of by SMS; a submitted code is checked against the last one sent to that number. Each outcome
 * reaches the handlers on the main thread.
 */
package cn.smssdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {

    static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    static final int EVENT_GET_VERIFICATION_CODE = 2;
    static final int EVENT_GET_VOICE_VERIFICATION_CODE = 8;
    static final int RESULT_COMPLETE = -1;
    static final int RESULT_ERROR = 0;

    private static final String TAG = "SMSSDK";
    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<>();
    private static final Map<String, String> sentCodes = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    public static void registerEventHandler(EventHandler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    static void sendCode(String country, String phone, boolean voice) {
        int event = voice ? EVENT_GET_VOICE_VERIFICATION_CODE : EVENT_GET_VERIFICATION_CODE;
        if (phone == null || !phone.matches("\\d{5,15}")) {
            report(event, RESULT_ERROR, new IllegalArgumentException("invalid phone number: " + phone));
            return;
        }
        String code = String.format("%04d", random.nextInt(10000));
        synchronized (sentCodes) {
            sentCodes.put(country + "-" + phone, code);
        }
        Log.i(TAG, (voice ? "voice" : "sms") + " verification code for +" + country + " " + phone + ": " + code);
        // Data is always Boolean.FALSE here. The SDK passes a Boolean in this slot that tells
        // whether the number was verified without a code, so this stub never reports that case.
        report(event, RESULT_COMPLETE, Boolean.FALSE);
    }

    static void submitCode(String country, String phone, String code) {
        String key = country + "-" + phone;
        boolean ok;
        synchronized (sentCodes) {
            ok = code != null && code.equals(sentCodes.get(key));
            if (ok) {
                sentCodes.remove(key);
            }
        }
        if (ok) {
            Map<String, Object> data = new HashMap<>();
            data.put("country", country);
            data.put("phone", phone);
            report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
        } else {
            report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
                    new IllegalArgumentException("wrong verification code for " + phone));
        }
    }

    private static void report(final int event, final int result, final Object data) {
        // Handlers run on the main thread here, whereas the SDK calls afterEvent on a background
        // thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (EventHandler handler : handlers) {
                    handler.afterEvent(event, result, data);
                }
            }
        });
    }
}
