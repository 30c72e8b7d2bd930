/*
 * Drives the WeChat login, pay and share calls through PlatformUtil, and replies through
 * WXEntryActivity, under Robolectric with no WeChat app installed. Outgoing requests are counted
 * from the open SDK's "sendReq failed" log lines. Replies are read from the Unity stub's log,
 * whose last line gives the game object, method and argument. The setup builds GameMainActivity
 * and names "GameRoot" as the default game object, which the reply assertions expect.
 */
package com.dravitix.weChat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dravitix.Constants;
import com.dravitix.GameMainActivity;
import com.dravitix.base.PlatformUtil;
import com.dravitix.game.sortpuzzle.wxapi.WXEntryActivity;
import com.dravitix.utils.GetDeviceId;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WeChatSDKTest {

    @Before
    public void start() {
        Robolectric.buildActivity(GameMainActivity.class).setup();
        PlatformUtil.setDefaultCallUnityObjectName("GameRoot");
    }

    /** Requests that reached the real API; with no WeChat app here, each is refused there. */
    private static long sentRequests() {
        // Matching only the failure prefix counts every request that got as far as sending,
        // whatever its kind.
        return ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .filter(log -> log.msg.startsWith("sendReq failed")).count();
    }

    private static String lastGameMessage() {
        // If nothing was logged under "Unity", get(-1) throws IndexOutOfBoundsException, so call
        // this only after a reply has been delivered.
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void loginPayAndShareEachSendARequest() {
        PlatformUtil.wxLogin("state");
        PlatformUtil.wechatPay("nonce", "prepay-1");
        // This JSON carries every field of an app-pay request, so it forms a complete request that
        // reaches sendReq.
        PlatformUtil.wxAppPay("{\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"pp\",\"package\":\"Sign=WXPay\","
                + "\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"S\"}");
        PlatformUtil.wechatShare("hello", 1);
        // One refused send per call: the login, the two pay paths and the share.
        assertEquals(4, sentRequests());
    }

    @Test
    public void malformedPayJsonSendsNothing() {
        // Neither truncated JSON nor an object missing the other pay fields may reach sendReq.
        PlatformUtil.wxAppPay("{\"appid\":");
        PlatformUtil.wxAppPay("{\"appid\":\"wx1\"}");
        assertEquals(0, sentRequests());
    }

    @Test
    public void payRequestIsSignedByWeChatsAppPayRule() {
        PayReq req = WeChatSDK.payReq("nonce", "prepay-1");

        assertTrue(req.checkArgs());
        assertEquals("prepay-1", req.prepayId);
        // The expected sign follows the app-pay rule: fields sorted by name and joined as
        // key=value with "&", the merchant key appended last as "key=", then the MD5 uppercased.
        // The timeStamp is taken back from the request because payReq generates it.
        String fields = "appid=" + Constants.WX_APP_ID + "&noncestr=nonce&package=Sign=WXPay&partnerid="
                + Constants.WX_MCH_ID + "&prepayid=prepay-1&timestamp=" + req.timeStamp + "&key=" + Constants.WX_PAY_KEY;
        assertEquals(GetDeviceId.getMD5(fields, false).toUpperCase(), req.sign);
    }

    @Test
    public void entryActivityClosesOnAnIntentWeChatDidNotSend() {
        // An empty Intent carries nothing from WeChat, so the activity is expected to finish
        // during create.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).create().get();
        assertTrue(entry.isFinishing());
    }

    @Test
    public void answersReachTheGameObject() {
        // Built without create, so onCreate's handling of the empty Intent never runs and onResp
        // can be called directly.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).get();
        SendAuth.Resp login = new SendAuth.Resp();
        login.code = "code-42";
        entry.onResp(login);
        // A successful login passes the auth code to OnWxLogin.
        assertEquals("GameRoot.OnWxLogin(code-42)", lastGameMessage());

        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = -4;
        entry.onResp(denied);
        // A failed login passes its error code in place of a code.
        assertEquals("GameRoot.OnWxLogin(-4)", lastGameMessage());

        PayResp pay = new PayResp();
        pay.errCode = -2;
        entry.onResp(pay);
        assertEquals("GameRoot.OnWxPay(-2)", lastGameMessage());
        // Since onCreate never ran, this finish can only come from handling a reply.
        assertTrue(entry.isFinishing());
    }
}
