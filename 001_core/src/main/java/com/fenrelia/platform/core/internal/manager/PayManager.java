/*
 * Static entry points for several payment and account calls, each taking a request object and
 * reporting through a listener that must not be null. Most methods share one shape: run a
 * requester in the calling thread, report a network failure if the response is null or not ok,
 * report the response prompt if it is not a success, and otherwise apply a method-specific result
 * check. Alipay adds a second step: the server's reply is handed to MspPayTask, and the final
 * outcome comes back later through a main-thread Handler. Union pay sends no listener callback; it
 * starts a bridge activity, and the caller's onActivityResult receives the outcome.
 */
package com.fenrelia.platform.core.internal.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.fenrelia.platform.core.api.entity.AliPayRequestParams;
import com.fenrelia.platform.core.api.entity.ExchangeRequestParams;
import com.fenrelia.platform.core.api.entity.KubiPayRequestParams;
import com.fenrelia.platform.core.api.entity.MobilePayRequestParams;
import com.fenrelia.platform.core.api.entity.PayCheckRequestParams;
import com.fenrelia.platform.core.api.entity.UnionPayRequestParams;
import com.fenrelia.platform.core.api.interfaces.OnAliPayListener;
import com.fenrelia.platform.core.api.interfaces.OnExchangeListener;
import com.fenrelia.platform.core.api.interfaces.OnKubiPayListener;
import com.fenrelia.platform.core.api.interfaces.OnMobilePayListener;
import com.fenrelia.platform.core.api.interfaces.OnPayCheckListener;
import com.fenrelia.platform.core.api.interfaces.OnQueryKubiBalanceListener;
import com.fenrelia.platform.core.internal.activity.UPPayBridgeActivity;
import com.fenrelia.platform.core.internal.request2.AliPayRequester;
import com.fenrelia.platform.core.internal.request2.GameInfoApi;
import com.fenrelia.platform.core.internal.request2.KbBalanceApi;
import com.fenrelia.platform.core.internal.request2.KubiPayApi;
import com.fenrelia.platform.core.internal.request2.PayCheckApi;
import com.fenrelia.platform.core.internal.request2.RechargeApi;
import com.fenrelia.platform.core.internal.util.MspHelper;
import com.fenrelia.platform.core.internal.util.MspPayTask;

import java.util.HashMap;

public class PayManager {

    /**
     * Builds a fresh MspHelper on each call and returns its isInstalled answer; nothing is cached.
     */
    public static boolean isMobileSecurePayInstalled(Context context) {
        final MspHelper mspHelper = new MspHelper(context);
        return mspHelper.isInstalled();
    }

    /**
     * 支付宝支付
     */
    public static void payByAli(final Activity activity, final AliPayRequestParams requestParams, final OnAliPayListener listener) {
        // The listener is checked before any request is built, so a null listener throws without
        // touching the network.
        if (listener == null) {
            throw new RuntimeException("OnAliPayListener can't be null");
        }

        // Bound to the main looper so listener calls from the payment result run on the main
        // thread, whatever thread payByAli was called from. MspPayTask gets this handler along
        // with the code 1 (see startPay below), which is why only case 1 is handled.
        final Handler mAliPayHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // A non-String obj throws ClassCastException here, which the outer catch
                    // swallows, so the listener is not called.
                    String strRet = (String) msg.obj;
                    switch (msg.what) {
                        case 1:
                            try {
                                // 取出 "resultStatus={...};memo=" 之间的状态码
                                String tradeStatus = "resultStatus={";

                                // Example: for "resultStatus={9000};memo=..." the start index is
                                // 0, plus 14 for "resultStatus={", giving 14. The end index of
                                // "};memo=" is 18, so substring(14, 18) yields "9000". If
                                // "};memo=" is absent, the end is -1, substring throws, and the
                                // catch below reports failure.
                                int imemoStart = strRet.indexOf("resultStatus=");
                                imemoStart += tradeStatus.length();

                                int imemoEnd = strRet.indexOf("};memo=");

                                tradeStatus = strRet.substring(imemoStart, imemoEnd);

                                // Only "9000" counts as success; any other code is turned into
                                // text through the resource arrays.
                                if (tradeStatus.equals("9000")) {
                                    listener.onSuccess();
                                } else {
                                    listener.onFailed("支付宝交易失败：" + getAliPayResultMessage(activity, tradeStatus));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                listener.onFailed("支付宝交易失败，发生了异常");
                            }
                            break;
                        default:
                            break;
                    }
                    // Runs for every message, including those with a what other than 1.
                    super.handleMessage(msg);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        // The request runs in the calling thread before startPay; the handler already exists so it
        // can be passed along.
        AliPayRequester httpTask = new AliPayRequester();
        AliPayRequester.AliPayResponse response = httpTask.pay(requestParams);

        if (response == null || (!response.isOk())) {
            listener.onFailed("网络异常，请检查网络连接！");
        } else {
            if (response.isSuccess()) {
                // A result code of "0" with a non-empty message means the message carries the
                // order string for MspPayTask; in any other case that message is shown as the
                // failure text.
                if ("0".equals(response.getResultCode()) && !TextUtils.isEmpty(response.getResultMsg())) {
                    String info = response.getResultMsg();

                    final MspPayTask msp = new MspPayTask();
                    boolean bRet = msp.startPay(info, mAliPayHandler, 1, activity);

                    // A false return is reported as "processing, please wait". On true, the
                    // outcome arrives later through the handler.
                    if (!bRet) {
                        listener.onFailed("正在处理交易，请稍候");
                    }
                } else {
                    listener.onFailed(response.getResultMsg());
                }
            } else {
                listener.onFailed(response.getPrompt());
            }
        }
    }

    /**
     * Looks up two string arrays by resource name at runtime and pairs them by index, so the
     * message array must be at least as long as the code array. A code missing from the arrays
     * returns null. The map is rebuilt on every call.
     */
    private static String getAliPayResultMessage(Context context, String code) {
        String[] resultCode = context.getResources().getStringArray(context.getResources().getIdentifier("core_alipay_result_code", "array", context.getPackageName()));
        String[] resultMsg = context.getResources().getStringArray(context.getResources().getIdentifier("core_alipay_result_msg", "array", context.getPackageName()));

        HashMap<String, String> hashMap = new HashMap<String, String>();
        for (int i = 0; i < resultCode.length; i++) {
            hashMap.put(resultCode[i], resultMsg[i]);
        }

        return hashMap.get(code);
    }

    /**
     * 手机支付
     */
    public static void payByMobileCard(MobilePayRequestParams requestParams, OnMobilePayListener listener) {
        if (listener == null) {
            throw new RuntimeException("OnMobilePayListener can't be null");
        }

        RechargeApi httpTask = new RechargeApi();
        RechargeApi.RechargeResponse response = httpTask.recharge(requestParams);

        if (response == null || (!response.isOk())) {
            listener.onFailed("网络异常，请检查网络连接！");
        } else {
            if (response.isSuccess()) {
                // Success needs a non-empty order id, which is passed to onSuccess; without one,
                // the server message is reported.
                if (!TextUtils.isEmpty(response.getResultOrderId())) {
                    listener.onSuccess(response.getResultOrderId());
                } else {
                    listener.onFailed(response.getResultMsg());
                }
            } else {
                listener.onFailed(response.getPrompt());
            }
        }
    }

    /**
     * 酷币支付
     */
    public static void payByKubi(KubiPayRequestParams requestParams, OnKubiPayListener listener) {
        if (listener == null) {
            throw new RuntimeException("OnKubiPayListener can't be null");
        }

        KubiPayApi httpTask = new KubiPayApi();
        KubiPayApi.KubiPayResponse response = httpTask.kubiPay(requestParams);

        if (response == null || (!response.isOk())) {
            listener.onFailed("网络异常，请检查网络连接！");
        } else {
            if (response.isSuccess()) {
                // Only resultCode "1" is success.
                if ("1".equals(response.getResultCode())) {
                    listener.onSuccess();
                } else {
                    listener.onFailed(response.getResultMessage());
                }
            } else {
                listener.onFailed(response.getPrompt());
            }
        }
    }

    /**
     * 兑换
     */
    public static void exchange(ExchangeRequestParams requestParams, OnExchangeListener listener) {
        if (listener == null) {
            throw new RuntimeException("OnExchangeListener can't be null");
        }

        GameInfoApi httpTask = new GameInfoApi();
        GameInfoApi.GameInfoResponse response = httpTask.gameInfo(requestParams);

        if (response == null || (!response.isOk())) {
            listener.onFailed("网络异常，请检查网络连接！");
        } else {
            if (response.isSuccess()) {
                // The request's isKubi flag chooses which response field is reported: the
                // kubi-to-coin rate or the money value.
                if (requestParams.isKubi()) {
                    listener.onSuccess(response.getKubiToCoin());
                } else {
                    listener.onSuccess(response.getMoney());
                }
            } else {
                listener.onFailed(response.getPrompt());
            }
        }
    }

    /**
     * 支付结果查证接口
     */
    public static void checkPay(PayCheckRequestParams requestParams, OnPayCheckListener listener) {
        if (listener == null) {
            throw new RuntimeException("OnPayCheckListener can't be null");
        }

        PayCheckApi httpTask = new PayCheckApi();
        PayCheckApi.PayCheckResponse response = httpTask.payCheck(requestParams);

        if (response == null || (!response.isOk())) {
            listener.onFailed("网络异常，请检查网络连接！");
        } else {
            if (response.isSuccess()) {
                // Three outcomes: "1" succeeds, "0" calls onWaiting, and any other code fails with
                // the result prompt.
                if ("1".equals(response.getResultCode())) {
                    listener.onSuccess();
                } else if ("0".equals(response.getResultCode())) {
                    listener.onWaiting();
                } else {
                    listener.onFailed(response.getResultPrompt());
                }
            } else {
                listener.onFailed(response.getPrompt());
            }
        }
    }

    /**
     * 查询酷币数量
     */
    public static void queryKubiNum(int merchantId, long appId, String appKey, String userName, String password, int source, long tAppId, OnQueryKubiBalanceListener listener) {
        if (listener == null) {
            throw new RuntimeException("OnQueryKubiBalanceListener can't be null");
        }

        KbBalanceApi httpTask = new KbBalanceApi();
        KbBalanceApi.KbBalanceResponse response = httpTask.queryKbBalance(merchantId, appId, appKey, userName, password, source, tAppId);

        if (response == null || (!response.isOk())) {
            listener.onFailed("网络异常，请检查网络连接！");
        } else {
            if (response.isSuccess()) {
                // A success response with an empty balance string is reported as a server error.
                if (!TextUtils.isEmpty(response.getKbLeft())) {
                    listener.onSuccess(response.getKbLeft());
                } else {
                    listener.onFailed("服务器错误");
                }
            } else {
                listener.onFailed(response.getPrompt());
            }
        }
    }

    /**
     * 银联支付
     */
    public static void payByUnion(Activity activity, int requestCode, UnionPayRequestParams requestParams) {
        // The params travel under the extra key "request_params". The result comes back to the
        // caller's onActivityResult with the given requestCode; no listener is involved.
        Intent intent = new Intent(activity, UPPayBridgeActivity.class);
        intent.putExtra("request_params", requestParams);

        activity.startActivityForResult(intent, requestCode);
    }
}
