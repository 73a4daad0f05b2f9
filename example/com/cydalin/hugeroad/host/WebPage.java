/*
 * Handles "page" lines against the current activity. serve and pdf are handled before a WebView is
 * looked for. The other subcommands find the WebView with id wv and call, as its page would, the
 * client, download listener, JavaScript interface or chrome client the app set on it. shown keeps
 * the shadow's back-forward history in step with getUrl, and finished, link and url report from
 * it. serve answers HTTP requests for one file on the loopback address.
 */
package com.cydalin.hugeroad.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cydalin.hugeroad.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

/** `page ...`: plays the open web screen's page (Robolectric's WebView loads nothing); shows the PDF screen; serves a file on loopback. */
class WebPage {
    static void command(String[] words) throws Exception {
        Activity screen = Host.current();
        String rest = String.join(" ", Arrays.copyOfRange(words, Math.min(2, words.length), words.length));
        if (words[1].equals("serve")) {
            // For "page serve 0 /tmp/a.pdf", rest is "0 /tmp/a.pdf", and dropping the port leaves
            // the path.
            serve(Integer.parseInt(words[2]), new File(rest.substring(words[2].length()).trim()));
            return;
        }
        if (words[1].equals("pdf")) {
            PDFView pdf = screen.findViewById(R.id.pdfView);
            // Up to 25 settle calls, each about 200 ms of real time, give the download roughly 5
            // seconds; the loop stops early once pages appear or the screen finishes.
            for (int i = 0; i < 25 && pdf != null && pdf.getPageCount() == 0 && !screen.isFinishing(); i++) {
                Host.settle(); // the download runs in the background
            }
            Host.out(pdf == null ? "no PDF screen open" : "pdf pages " + pdf.getPageCount() + ", showing page " + pdf.getCurrentPage());
            return;
        }
        WebView web = screen.findViewById(R.id.wv);
        if (web == null) {
            Host.out("no web page open");
            return;
        }
        ShadowWebView shadow = shadowOf(web);
        WebViewClient client = shadow.getWebViewClient();
        switch (words[1]) {
            case "finished":
                String url = shown(web);
                // Without a client only the line is printed.
                if (client != null) client.onPageFinished(web, url);
                Host.out("page finished " + url);
                break;
            case "link":
                shown(web);
                if (client == null) {
                    // A WebView without a client hands links to the system.
                    screen.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(rest)));
                } else if (client.shouldOverrideUrlLoading(web, rest)) {
                    Host.out("link taken by the app");
                } else {
                    web.loadUrl(rest);
                    shown(web);
                    Host.out("page loads " + rest);
                }
                break;
            case "download":
                if (shadow.getDownloadListener() == null) Host.out("no download listener");
                else shadow.getDownloadListener().onDownloadStart(rest, "Mozilla/5.0", "", "application/octet-stream", -1);
                break;
            case "js":
                Object bridge = shadow.getJavascriptInterface("androidWeb");
                // Only the object registered as "androidWeb" is reachable, through a method taking
                // one String; getMethod throws if there is no such method, and the method must
                // also carry @JavascriptInterface, as it must for a real page.
                Method method = bridge == null ? null : bridge.getClass().getMethod(words[2], String.class);
                if (method == null || !method.isAnnotationPresent(JavascriptInterface.class)) {
                    Host.out("no androidWeb." + words[2]);
                } else {
                    // The argument is the text after the method name: "page js share {"a":1}"
                    // passes {"a":1}.
                    method.invoke(bridge, rest.substring(words[2].length()).trim());
                }
                break;
            case "geolocation":
                if (shadow.getWebChromeClient() == null) Host.out("no chrome client");
                else shadow.getWebChromeClient().onGeolocationPermissionsShowPrompt(rest, (origin, allow, retain) ->
                        Host.out("geolocation " + origin + (allow ? " allowed" : " denied") + (retain ? ", remembered" : "")));
                break;
            case "url":
                // The last loaded URL and the shown page differ after a javascript: load.
                Host.out("page url " + shadow.getLastLoadedUrl() + ", showing " + shown(web));
                break;
            default:
                Host.out("unknown page command " + words[1]);
        }
    }

    /** The page the WebView shows; a page that loaded joins the history (Robolectric's WebView keeps none itself). */
    private static String shown(WebView web) {
        String url = web.getUrl();
        WebHistoryItem item = web.copyBackForwardList().getCurrentItem();
        String top = item == null ? null : item.getUrl();
        // A javascript: URL does not change the page shown, so the history's current item is
        // returned instead.
        if (url == null || url.startsWith("javascript:")) return top;
        // A URL is pushed only when it differs from the current item, so repeated calls add no
        // duplicates.
        if (!url.equals(top)) shadowOf(web).pushEntryToHistory(url);
        return url;
    }

    /** Serves the file on loopback (port 0: any free one) at /<its name>; any other path answers 404. */
    private static void serve(int port, File file) throws Exception {
        // A backlog of 0 lets the system choose the default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", x -> {
            // The path must be exactly "/" plus the file name, and the file must still be a
            // regular file when the request arrives.
            boolean found = x.getRequestURI().getPath().equals("/" + file.getName()) && file.isFile();
            byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
            // A length of -1 sends a 404 with no body, so writing the empty array sends nothing.
            x.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        // Prints the bound port, so with port 0 the line shows the one the system chose.
        Host.out("serving http://127.0.0.1:" + server.getAddress().getPort() + "/" + file.getName());
    }
}
