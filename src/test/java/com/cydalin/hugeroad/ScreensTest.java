/*
 * Tests the web, Taobao and PDF screens. A loopback HTTP server serves a two-page PDF,
 * TestApp.start launches the app, and Host.command fakes page events on the current WebView: load
 * finished, link taps, JS bridge calls and downloads.
 */
package com.cydalin.hugeroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cydalin.hugeroad.activity.MainActivity;
import com.cydalin.hugeroad.activity.PDFActivity;
import com.cydalin.hugeroad.activity.TaoBaoWebActivity;
import com.cydalin.hugeroad.activity.WebActivity;
import com.cydalin.hugeroad.host.Host;
import com.github.barteksc.pdfviewer.PDFView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private HttpServer server;

    @Before
    public void start() throws Exception {
        // A minimal PDF with two page objects; ISO-8859-1 maps each character to one byte, so the
        // array length is the body length.
        byte[] pdf = "%PDF-1.4\n1 0 obj << /Type /Pages /Count 2 >> endobj\n2 0 obj << /Type /Page >> endobj\n3 0 obj << /Type /Page >> endobj\n%%EOF\n"
                .getBytes(StandardCharsets.ISO_8859_1);
        // Port 0 lets the system pick a free port, which the tests read back from getAddress.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/a.pdf", x -> {
            // The exact length is sent before the body, and close ends the exchange.
            x.sendResponseHeaders(200, pdf.length);
            x.getResponseBody().write(pdf);
            x.close();
        });
        server.start();
        TestApp.start();
    }

    @After
    public void stop() {
        // Stops at once without waiting for open exchanges.
        server.stop(0);
    }

    private static ShadowWebView page(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.wv));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Activity details() {
        TestApp.module().startDetailsActivity("https://h.test/d", "房源");
        return TestApp.next();
    }

    private static Activity pdf(String url) {
        TestApp.module().startPDFActivity(url);
        Activity a = TestApp.next();
        // Polls up to 50 times while the PDF still has no pages, stopping early if another screen,
        // such as MainActivity after a failed download, comes up instead.
        for (int i = 0; i < 50 && a instanceof PDFActivity && ((PDFView) a.findViewById(R.id.pdfView)).getPageCount() == 0; i++) {
            a = TestApp.next();
        }
        return a;
    }

    @Test
    public void detailsPageLoadsReportsFinishGoesBackAndGetsUserInfo() throws Exception {
        Activity a = details();
        assertEquals("房源", text(a, R.id.center_title));
        assertEquals("https://h.test/d", page(a).getLastLoadedUrl());
        Host.command("page finished");
        // A finished page load emits type 1.
        assertEquals(List.of("dzEvent {\"type\":\"1\"}"), TestApp.events);
        TestApp.module().setUserInfo("u\"1");
        TestApp.idle();
        // The user info is placed in a JS string literal with its quote escaped.
        assertEquals("javascript:PABUTLER_LOGIN_USER(\"u\\\"1\")", page(a).getLastLoadedUrl());
        Host.command("page link https://h.test/2");
        assertEquals("https://h.test/2", page(a).getLastLoadedUrl());
        a.findViewById(R.id.left_image).performClick();
        // The first back goes back in the WebView's history; the screen finishes only when there
        // is no page left to go back to.
        assertEquals("https://h.test/d", ((WebView) a.findViewById(R.id.wv)).getUrl());
        assertFalse(a.isFinishing());
        a.findViewById(R.id.left_image).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void pageGetsLocationOnlyWhenUserAllowsAndNoPlainContentInSecurePage() {
        Activity a = details();
        List<String> answers = new ArrayList<>();
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            page(a).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://h.test", (o, allow, retain) -> answers.add(o + " " + allow));
            // The page's location request waits for the dialog, so no answer exists before a
            // button is tapped; deny is tried first, then allow.
            assertEquals(button == DialogInterface.BUTTON_NEGATIVE ? 0 : 1, answers.size());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            TestApp.idle();
        }
        assertEquals(List.of("https://h.test false", "https://h.test true"), answers);
        // The secure page never loads plain-http content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) a.findViewById(R.id.wv)).getSettings().getMixedContentMode());
    }

    @Test
    public void taobaoPageLoadsItsUrlWithoutCloseText() {
        TestApp.module().startTaoBao("https://tb.test/auth", null);
        Activity a = TestApp.next();
        assertTrue(a instanceof TaoBaoWebActivity);
        assertEquals("淘宝授权", text(a, R.id.center_title));
        // The Taobao screen hides the close text.
        assertEquals(View.GONE, a.findViewById(R.id.text_close).getVisibility());
        assertEquals("https://tb.test/auth", page(a).getLastLoadedUrl());
        a.findViewById(R.id.left_image).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void pdfScreenShowsTheDownloadedFile() {
        Activity a = pdf("http://127.0.0.1:" + server.getAddress().getPort() + "/a.pdf");
        assertEquals(2, ((PDFView) a.findViewById(R.id.pdfView)).getPageCount());
        assertEquals(0, ((PDFView) a.findViewById(R.id.pdfView)).getCurrentPage());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pdfDownloadFailureClosesTheScreen() {
        assertTrue(pdf("http://127.0.0.1:" + server.getAddress().getPort() + "/none.pdf") instanceof MainActivity);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("加载失败，请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startAppOpensDetailsPageOrHandsGoodsToJs() throws Exception {
        details();
        Host.command("page js startApp {\"type\":\"1\",\"url\":\"https://h.test/x\"}");
        Activity second = TestApp.next();
        assertTrue(second instanceof WebActivity);
        // startApp with type 1 opens a new WebActivity titled 详情 on the given URL.
        assertEquals("详情", text(second, R.id.center_title));
        assertEquals("https://h.test/x", page(second).getLastLoadedUrl());
        Host.command("page js startApp {\"type\":\"0\",\"content\":\"c\",\"goodsId\":\"9\",\"plateform\":\"tb\"}");
        // Type 0 passes the goods fields to JS as a type 2 event and finishes the page that asked.
        assertEquals(List.of("dzEvent {\"type\":\"2\",\"content\":\"c\",\"goodsId\":\"9\",\"plateform\":\"tb\"}"), TestApp.events);
        assertTrue(second.isFinishing());
    }

    @Test
    public void bridgeIgnoresEmptyOrBadInputAndLinksLeaveTheApp() throws Exception {
        Activity a = details();
        Host.command("page js showSource ");
        Host.command("page js startApp {bad");
        Host.command("page js shareUrl nope");
        // An empty argument, broken JSON and a bad share URL produce no event, toast or new
        // screen.
        assertTrue(TestApp.events.isEmpty());
        assertNull(ShadowToast.getLatestToast());
        assertNull(started());
        // Registers an installed app for the taobao: scheme so the link leaves the WebView.
        Host.command("install com.taobao.taobao taobao:");
        Host.command("page link taobao://item?id=1");
        assertEquals("taobao://item?id=1", started().getDataString());
        Host.command("page download https://h.test/f.apk");
        Intent download = started();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // An APK download is opened in a VIEW intent with its URL.
        assertEquals("https://h.test/f.apk", download.getDataString());
        Host.command("page download ftp://h.test/f.zip");
        // A download whose URL is not http(s) starts nothing.
        assertNull(started());
        assertFalse(a.isFinishing());
        // None of the link or download commands changed the page's own URL.
        assertEquals("https://h.test/d", page(a).getLastLoadedUrl());
    }
}
