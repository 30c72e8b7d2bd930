/*
 * Drives the first-launch consent flow through its dialogs. Agreeing stores consent, and later
 * launches then show nothing. Cancelling opens a confirm dialog: agreeing there stores consent,
 * and cancelling there finishes the activity. The two links in the dialog text open each policy
 * page in WebViewActivity under its title. Each test launches GameMainActivity afresh, so the
 * privacy dialog is showing when the test body starts.
 */
package com.dravitix.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dravitix.Constants;
import com.dravitix.GameMainActivity;
import com.dravitix.WebViewActivity;
import com.unity3d.player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PrivacyHelperTest {
    private GameMainActivity activity;

    @Before
    public void firstLaunch() throws Exception {
        // Each test is a new process: no confirm dialog is left from an earlier one.
        java.lang.reflect.Field confirm = PrivacyHelper.class.getDeclaredField("_confirmDialog");
        confirm.setAccessible(true);
        // Cleared before the launch, since the launch is what shows the dialog.
        confirm.set(null, null);
        activity = Robolectric.buildActivity(GameMainActivity.class).setup().get();
    }

    /**
     * Always clicks in the most recently shown dialog, so after a cancel the next tap lands in the
     * confirm dialog.
     */
    private static Dialog tap(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        return dialog;
    }

    @Test
    public void agreeStoresConsentAndLaterStartsShowNothing() {
        Dialog privacy = tap(R.id.button_agree);

        assertFalse(privacy.isShowing());
        assertTrue(MyPreferences.getInstance(activity).hasAgreePrivacyAgreement());
        // Forgets earlier dialogs so that only one shown by the relaunch could be found.
        ShadowDialog.reset();
        Robolectric.buildActivity(GameMainActivity.class).setup();
        // Null means the relaunch showed no dialog at all, because consent was already stored.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void cancelOpensConfirmWhoseAgreeStoresConsent() {
        Dialog privacy = tap(R.id.tv_cancel);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertFalse(privacy.isShowing());
        assertTrue(confirm.isShowing());
        // Cancelling the first dialog stores nothing; the flag stays false.
        assertFalse(MyPreferences.getInstance(activity).hasAgreePrivacyAgreement());

        tap(R.id.button_agree);
        assertFalse(confirm.isShowing());
        assertTrue(MyPreferences.getInstance(activity).hasAgreePrivacyAgreement());
    }

    @Test
    public void cancellingTheConfirmDialogExits() {
        tap(R.id.tv_cancel);
        tap(R.id.tv_cancel);

        // A second cancel finishes the activity without storing consent.
        assertTrue(activity.isFinishing());
        assertFalse(MyPreferences.getInstance(activity).hasAgreePrivacyAgreement());
    }

    @Test
    public void bothLinksOpenTheirPageWithItsTitle() {
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.tv_1);
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // Pairs each page URL with the title its link should show and its page should carry, in
        // the order the spans appear.
        String[][] pages = {{Constants.PRIVACY_URL, "隐私政策"}, {Constants.POLICY_URL, "用户协议"}};
        for (int i = 0; i < 2; i++) {
            // Each span covers the title together with its corner brackets.
            assertEquals("《" + pages[i][1] + "》", spanned.subSequence(spanned.getSpanStart(links[i]), spanned.getSpanEnd(links[i])).toString());
            links[i].onClick(text);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());

            // Launching with the clicked link's own intent checks the title and URL extras end to
            // end.
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
            assertEquals(pages[i][1], page.getTitle().toString());
            // The WebView is the content frame's first child because setContentView placed it
            // there alone.
            ViewGroup content = page.findViewById(android.R.id.content);
            assertEquals(pages[i][0], shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
        }
    }
}
