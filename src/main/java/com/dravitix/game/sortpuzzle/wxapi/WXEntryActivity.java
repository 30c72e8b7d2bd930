/*
 * Receives callbacks from the WeChat app and hands them to the shared WeChatSDK instance. onCreate
 * and onNewIntent pass the launching intent to WeChatSDK.ins.handleIntent with this activity as
 * the event handler, which routes requests to onReq and responses to onResp; each of those
 * forwards the object and then closes the activity.
 */
package com.dravitix.game.sortpuzzle.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dravitix.weChat.WeChatSDK;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try{
            // If the SDK reports the intent was not handled, the activity finishes at once,
            // because no onReq or onResp callback will arrive to close it.
            if (!WeChatSDK.ins.handleIntent(getIntent(), this)){
                finish();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() returning the newest intent once the activity is reused.
        setIntent(intent);
        WeChatSDK.ins.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        WeChatSDK.ins.onReq(baseReq);
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        WeChatSDK.ins.onResp(baseResp);
        finish();
    }
}
