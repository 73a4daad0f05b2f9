/*
 * Tests the one-click login page opened by AndroidModule.openLogin. Login only answers, with a
 * 32-character hex token, once the agreement box is ticked. The page stays open until
 * finishAuthControllerCompletion or a cancel or failure closes it, and the box's ticked state
 * carries over to the next open.
 */
package com.cydalin.hugeroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.AuthActivity;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void start() {
        TestApp.start();
    }

    private Activity open() {
        // Only the first callback argument is recorded.
        TestApp.module().openLogin("巨路", "https://127.0.0.1/agreement", "https://127.0.0.1/privacy", a -> answers.add(a[0]));
        return TestApp.next();
    }

    private static OneKeyLoginListener login() {
        // The listener is taken from the SDK singleton so tests can fake login results directly.
        return OneKeyLoginManager.getInstance().loginListener;
    }

    @Test
    public void loginGivesTokenAndPageStaysOpenUntilFinished() {
        Activity page = open();
        assertTrue(page instanceof AuthActivity);
        page.findViewById(android.R.id.button1).performClick();
        // Pressing login with the box unticked gives no answer.
        assertTrue(answers.isEmpty());
        page.findViewById(android.R.id.checkbox).performClick();
        page.findViewById(android.R.id.button1).performClick();
        assertEquals(1, answers.size());
        // The token is 32 lowercase hex digits.
        assertTrue(((String) answers.get(0)).matches("[0-9a-f]{32}"));
        assertFalse(page.isFinishing());
        TestApp.module().finishAuthControllerCompletion();
        assertTrue(page.isFinishing());
    }

    @Test
    public void cancelFailureAndBadResults() {
        Activity page = open();
        page.onBackPressed();
        assertTrue(page.isFinishing());
        page = open();
        // Code 1023 answers loginErr and closes the page.
        login().onLogin(1023, "{\"message\":\"failed\"}");
        assertTrue(page.isFinishing());
        open();
        // A success code with a body that is not JSON also answers loginErr.
        login().onLogin(1000, "not json");
        open();
        // A success code whose JSON has no token answers err.
        login().onLogin(1000, "{\"message\":\"no token\"}");
        assertEquals(Arrays.asList("cancel", "loginErr", "loginErr", "err"), answers);
    }

    @Test
    public void agreementOtherLoginAndRememberedBox() {
        Activity page = open();
        CheckBox box = page.findViewById(android.R.id.checkbox);
        assertEquals("同意巨路用户协议以及隐私政策", box.getText().toString());
        assertEquals("《巨路用户协议》https://127.0.0.1/agreement", ((TextView) page.findViewById(android.R.id.text1)).getText().toString());
        // Both links are labelled from the app name and show their URL after the title.
        assertEquals("《隐私政策》https://127.0.0.1/privacy", ((TextView) page.findViewById(android.R.id.text2)).getText().toString());
        assertFalse(box.isChecked());
        box.performClick();
        page.findViewById(R.id.other_login).performClick();
        assertTrue(page.isFinishing());
        // Choosing another login method closes the page and emits a type 5 event.
        assertEquals("dzEvent {\"type\":\"5\"}", TestApp.events.get(TestApp.events.size() - 1));
        box = open().findViewById(android.R.id.checkbox);
        // The tick made before closing is still set on the next open, and after unticking and
        // finishing, the next open shows it unticked.
        assertTrue(box.isChecked());
        box.performClick();
        TestApp.module().finishAuthControllerCompletion();
        assertFalse(((CheckBox) open().findViewById(android.R.id.checkbox)).isChecked());
        // None of these steps gives a callback answer.
        assertTrue(answers.isEmpty());
    }
}
