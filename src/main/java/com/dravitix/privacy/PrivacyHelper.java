/*
 * Shows a blocking privacy-consent dialog over the current Unity activity and records the user's
 * agreement. handleAgreement opens the first dialog only when MyPreferences holds no prior
 * consent. Declining it opens a second confirm dialog, where declining again finishes the activity
 * and GameMainActivity. Agreeing in either dialog cancels it and stores consent. Both dialogs
 * share one setup in ShowAlert, which turns the two bracketed titles in their text into links that
 * open WebViewActivity.
 */
package com.dravitix.privacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dravitix.Constants;
import com.dravitix.GameMainActivity;
import com.dravitix.WebViewActivity;
import com.dravitix.base.Unity;
import com.unity3d.player.R;

public class PrivacyHelper {
    /**
     * Held statically so the click handlers, which run later, can find and cancel whichever dialog
     * is showing.
     */
    private static Dialog _privacyDialog;
    private static Dialog _confirmDialog;

    static boolean hasAgreedAgreement(){
        Activity activity = Unity.ins.getActivity();
        return MyPreferences.getInstance(activity).hasAgreePrivacyAgreement();
    }

    private static void ShowAlert(boolean showConfirm){
        Activity activity = Unity.ins.getActivity();

        Dialog dialog = new AlertDialog.Builder(activity).create();
        // The new dialog is stored in the field for its role before anything else, so enterApp and
        // confirm can reach it.
        if (showConfirm)
            _confirmDialog = dialog;
        else
            _privacyDialog = dialog;
        dialog.show();
        // Non-cancelable means the back key and outside taps do not dismiss it, so only the two
        // buttons close the dialog.
        dialog.setCancelable(false);

        final Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        if (showConfirm)
            window.setContentView(R.layout.privacy_comfirm);
        else
            window.setContentView(R.layout.userprivacycheck);

        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Assigning flags replaces any existing window flags with just FLAG_DIM_BEHIND, which with
        // dimAmount 0.5 shades the activity behind at half strength.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.5f;
        window.setAttributes(lp);

        TextView privacyView = window.findViewById(R.id.tv_1);
        TextView cancelView = window.findViewById(R.id.tv_cancel);
        Button agreeButton = window.findViewById(R.id.button_agree);
        // In the confirm dialog the cancel text quits the app; in the first dialog it opens the
        // confirm dialog instead. Agree goes to enterApp in both.
        if (showConfirm){
            cancelView.setOnClickListener(view -> exitApp());
            agreeButton.setOnClickListener(view -> enterApp());
        }
        else{
            cancelView.setOnClickListener(view -> confirm());
            agreeButton.setOnClickListener(view -> enterApp());
        }

        String text;
        if (showConfirm){
            text = "根据相关规定必须同意《隐私政策》和《用户协议》我们才能为您服务，我们会保障您的隐私信息安全\n如您仍然不同意以上协议内容，很遗憾我们无法继续给您提供服务!";
        }
        else {
            text = "感谢您对本公司游戏的支持，我们非常重视您的个人信息和隐私保护。在体验我们游戏前请仔细阅读《隐私政策》"
                    + "和《用户协议》内的所有条款，包括:\n"
                    + "1.为了您有良好的游戏体验，我们会基于具体的场景收集您的个人信息\n"
                    + "2.我们会基于先进的技术和管理措施保证您个人信息的安全\n"
                    + "如您同意以上协议内容，请点击\"同意\"，开始使用我们的产品和服务!";
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(text);
        int start = text.indexOf("《");
        // Each link spans the bracketed title including both brackets, six characters; e.g. in the
        // confirm text the first 《 is at index 10, so the span covers indexes 10 to 16.
        int end = start + 6;
        ssb.setSpan(new ClickableSpan() {
            // Per-span state: after a click the link drops its underline and takes the highlight
            // color on its next redraw.
            private int colorId = R.color.text_normal_color;
            private boolean _underline = true;

            @Override
            public void onClick(View view) {
                StartWebView(Constants.PRIVACY_URL, "隐私政策");
                _underline = false;
                colorId = R.color.text_click_yellow;
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(activity.getResources().getColor(colorId));
                ds.setUnderlineText(_underline);
            }
        }, start, end, 0);

        // lastIndexOf picks the second bracketed title, so the two spans cover different titles in
        // either text.
        int lastStart = text.lastIndexOf("《");
        int lastEnd = lastStart + 6;
        ssb.setSpan(new ClickableSpan() {
            private int colorId = R.color.text_normal_color;
            private boolean _underline = true;

            @Override
            public void onClick(View view) {
                StartWebView(Constants.POLICY_URL, "用户协议");
                _underline = false;
                colorId = R.color.text_click_yellow;
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(activity.getResources().getColor(colorId));
                ds.setUnderlineText(_underline);
            }
        }, lastStart, lastEnd, 0);

        // LinkMovementMethod makes the ClickableSpans respond to taps; without it the titles would
        // not react.
        privacyView.setMovementMethod(LinkMovementMethod.getInstance());
        privacyView.setText(ssb, TextView.BufferType.SPANNABLE);
    }

    public static void handleAgreement(){
        // Returns at once when consent is already stored, so calling this on every launch shows
        // the dialog only until the user agrees.
        if (hasAgreedAgreement())
            return;

        // 显示用户隐私协议弹框
        ShowAlert(false);
    }

    /**进入app*/
    private static void enterApp() {
        // The confirm dialog is checked first because, when it exists, confirm() has already
        // cancelled the first dialog.
        if (_confirmDialog != null)
            _confirmDialog.cancel();
        else {
            // 进入app
            _privacyDialog.cancel();
        }

        // 记录一下已同意过用户隐私协议
        MyPreferences.getInstance(Unity.ins.getActivity()).setAgreePrivacyAgreement(true);
    }

    /**退出app*/
    private static void exitApp() {
        Activity activity = Unity.ins.getActivity();
        activity.finish();
        // Finishes both the Unity-provided activity and the main game activity so the app leaves
        // the screen.
        GameMainActivity.Instance().finish();
    }

    private static void confirm() {
        // The confirm dialog is opened before the first one is cancelled, so the screen is never
        // left without a dialog.
        ShowAlert(true);
        _privacyDialog.cancel();
    }

    private static void StartWebView(String url, String title){
        Activity activity = Unity.ins.getActivity();
        Intent intent = new Intent(activity, WebViewActivity.class);
        // The url and title travel as intent extras under these keys for WebViewActivity to read.
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }
}
