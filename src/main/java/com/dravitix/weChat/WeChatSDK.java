/*
 * Wraps one WeChat API handle and turns game calls into WeChat requests: login, a pay request
 * built and signed here, a pay request signed elsewhere and passed in as JSON, and a text share.
 * register must run first, because every static entry point dereferences ins without a check and
 * throws NullPointerException otherwise. handleIntent passes WeChat's returned intent to an event
 * handler, and onReq and onResp send what arrives to the game object as a method name and a
 * string.
 */
package com.dravitix.weChat;

import android.content.Context;
import android.content.Intent;

import com.dravitix.Constants;
import com.dravitix.base.Unity;
import com.dravitix.utils.GetDeviceId;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat login, pay and share through the WeChat SDK. Answers go to the game object through
 * Unity.ins.sendMessage.
 */
public class WeChatSDK {
    /**
     * Null until register runs.
     */
    public static WeChatSDK ins;
    private final IWXAPI api;

    private WeChatSDK(Context context) {
        api = WXAPIFactory.createWXAPI(context, Constants.WX_APP_ID, true);
        api.registerApp(Constants.WX_APP_ID);
    }

    /** Registers the app with WeChat; GameMainActivity calls it when created. */
    public static void register(Context context) {
        // Each call replaces the handle, so the context of the latest caller is the one in use.
        ins = new WeChatSDK(context);
    }

    public static void login() {
        SendAuth.Req req = new SendAuth.Req();
        // This scope asks for the user's profile; the answer arrives later in onResp as a code.
        req.scope = "snsapi_userinfo";
        ins.api.sendReq(req);
    }

    public static void wechatPay(String nonce, String prepayId) {
        ins.api.sendReq(payReq(nonce, prepayId));
    }

    /** A PayReq signed as WeChat's app-pay rule asks: MD5 of the sorted fields and the key, upper case. */
    static PayReq payReq(String nonce, String prepayId) {
        PayReq req = new PayReq();
        req.appId = Constants.WX_APP_ID;
        req.partnerId = Constants.WX_MCH_ID;
        req.prepayId = prepayId;
        req.packageValue = "Sign=WXPay";
        req.nonceStr = nonce;
        // WeChat wants whole seconds, so the milliseconds are divided by 1000 and truncated.
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // The keys are in ASCII order and use WeChat's names rather than the PayReq field names.
        // For nonce n1 and prepayId p1 the string reads
        // appid=…&noncestr=n1&package=Sign=WXPay&partnerid=…&prepayid=p1&timestamp=…; a change to
        // any key, order or value changes the sign.
        String fields = "appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=" + req.packageValue
                + "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp;
        // The key is appended after the sorted fields as &key=, outside the ordering.
        req.sign = GetDeviceId.getMD5(fields + "&key=" + Constants.WX_PAY_KEY, true);
        return req;
    }

    /** Pays with the order the game's server signed; a malformed payJson sends nothing. */
    public static void wxAppPay(String payJson) {
        try {
            // Every key must be present; a missing one throws JSONException, which is caught
            // below. getString also turns a numeric value into its text, so a number for timestamp
            // is accepted.
            JSONObject json = new JSONObject(payJson);
            PayReq req = new PayReq();
            req.appId = json.getString("appid");
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.packageValue = json.getString("package");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            // The sign is passed through unchanged and never recomputed here, so it must match the
            // other fields exactly as they were sent.
            req.sign = json.getString("sign");
            ins.api.sendReq(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Shares title as text; type is WeChat's scene: 0 chat, 1 moments, 2 favourites. */
    public static void wechatShare(String title, int type) {
        WXTextObject textObject = new WXTextObject();
        textObject.text = title;
        WXMediaMessage message = new WXMediaMessage(textObject);
        message.description = title;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Tags this request with a time-based id.
        req.transaction = "text" + System.currentTimeMillis();
        req.message = message;
        // Any int is passed through unchecked.
        req.scene = type;
        ins.api.sendReq(req);
    }

    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        // Returns the SDK's verdict on whether this was a WeChat intent; the handler receives the
        // onReq or onResp callback.
        return api.handleIntent(intent, handler);
    }

    public void onReq(BaseReq req) {
        // Only the request's type number reaches the game, not its content.
        Unity.ins.sendMessage("OnWxReq", String.valueOf(req.getType()));
    }

    /** A login answer gives its code, or its error code on failure; pay and share give their error code. */
    public void onResp(BaseResp resp) {
        switch (resp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                // Both outcomes arrive as a string under the same method name, so the game has to
                // tell a login code apart from a numeric error code.
                Unity.ins.sendMessage("OnWxLogin", resp.errCode == BaseResp.ErrCode.ERR_OK
                        ? ((SendAuth.Resp) resp).code : String.valueOf(resp.errCode));
                break;
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                Unity.ins.sendMessage("OnWxPay", String.valueOf(resp.errCode));
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                Unity.ins.sendMessage("OnWxShare", String.valueOf(resp.errCode));
                break;
            // Other response types send nothing.
            default:
                break;
        }
    }
}
