/*
 * Tests the promotion dialog the game opens at start and the HTTPS defaults the game installs, all
 * under Robolectric. startPromotion builds GameActivity, lets the main looper run for one frame
 * and picks the promotion dialog out of the shown dialogs. The two dialog tests check its theme,
 * the URL it loads, the loading spinner and how back presses close and tear down the page. The
 * HTTPS test makes a self-signed certificate with keytool and serves it from a local TLS socket.
 * It then shows that a client trusting that certificate is answered, that after setup the default
 * connection refuses it, and that a trusted certificate is still refused for a host it does not
 * name.
 */
package com.solsatra.android.GAND.GloftSPHO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.webkit.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.security.KeyStore;
import java.time.Duration;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
    /** Starts the game and returns the promotion dialog it opened. */
    private static IGPFreemiumActivity startPromotion() {
        Robolectric.buildActivity(GameActivity.class).setup();
        // The tests expect the dialog to be showing after one frame of main-looper time, so this
        // advance has to come before the search below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GameWorld.FRAME_TIME));
        // The loading spinner is also a shown dialog, so the search picks the promotion dialog by
        // its type.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof IGPFreemiumActivity) {
                return (IGPFreemiumActivity) dialog;
            }
        }
        throw new AssertionError("no promotion dialog shown");
    }

    @Test
    public void startShowsPromotionPageWithSpinnerUntilLoadedAndBackClosesIt() {
        IGPFreemiumActivity promotion = startPromotion();
        assertTrue(promotion.isShowing());
        // The theme is read back as a resource name, so the check does not rest on a generated
        // numeric id.
        int theme = ((ContextThemeWrapper) promotion.getContext()).getThemeResId();
        assertEquals("com.solsatra.android.GAND.GloftSPHO:style/FreemiumDialog",
                promotion.getContext().getResources().getResourceName(theme));
        WebView webView = promotion.webView;
        String url = promotion.getContext().getString(R.string.promo_url);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        LoadingDialog loading = promotion.progressDialog;
        assertTrue(loading.isShowing());
        assertEquals(promotion.getContext().getString(R.string.promo_loading), shadowOf(loading).getMessage().toString());

        // Robolectric loads no page, so the test calls onPageFinished on the client the dialog
        // registered; the spinner should close and the promotion stay open.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        assertFalse(loading.isShowing());
        assertTrue(promotion.isShowing());

        // Closing must also destroy the WebView, take it out of its container and null the field,
        // so nothing keeps the page alive.
        promotion.onBackPressed();
        assertFalse(promotion.isShowing());
        assertTrue(shadowOf(webView).wasDestroyCalled());
        assertEquals(0, promotion.webViewContainer.getChildCount());
        assertNull(promotion.webView);
    }

    @Test
    public void backWhileLoadingClosesSpinnerAndPromotion() {
        IGPFreemiumActivity promotion = startPromotion();
        WebView webView = promotion.webView;
        LoadingDialog loading = promotion.progressDialog;
        // A back press on the spinner alone has to close the promotion too and destroy its
        // WebView.
        loading.onBackPressed();
        assertFalse(loading.isShowing());
        assertFalse(promotion.isShowing());
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }

    @Test
    public void httpsDefaultsRefuseAnUntrustedCertificateAndAHostItDoesNotName() throws Exception {
        File store = File.createTempFile("promo", ".p12");
        // The temporary file is only used for a unique path; it is deleted so that keytool creates
        // a new store there rather than trying to read an empty file as one.
        store.delete();
        char[] pass = "changeit".toCharArray();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "local", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost",
                "-ext", "san=dns:localhost", "-validity", "2", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", "changeit").redirectErrorStream(true).start();
        // The output is drained before waitFor, so keytool cannot block on a full pipe.
        keytool.getInputStream().readAllBytes();
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, pass);
        }
        store.delete();
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, pass);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(managers.getKeyManagers(), null, null);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The trust manager built from the same store trusts the new certificate, which gives the
        // baseline client below.
        trust.init(keys);
        SSLContext trusting = SSLContext.getInstance("TLS");
        trusting.init(null, trust.getTrustManagers(), null);
        // Port 0 lets the system pick a free port, and binding to localhost matches the name in
        // the certificate.
        try (ServerSocket server = serverContext.getServerSocketFactory()
                .createServerSocket(0, 4, InetAddress.getByName("localhost"))) {
            // Each connection gets one read of the request and a bare 200 with an empty body; the
            // handshake runs on that read. A refused handshake or a closed server socket ends in
            // IOException, and the loop stops once the socket is closed.
            Thread serve = new Thread(() -> {
                while (!server.isClosed()) {
                    try (Socket socket = server.accept()) {
                        socket.getInputStream().read(new byte[4096]);
                        socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes());
                    } catch (IOException refused) {
                        // a client that refuses the certificate ends the handshake
                    }
                }
            });
            serve.setDaemon(true);
            serve.start();
            String url = "https://localhost:" + server.getLocalPort() + "/";
            // a client that trusts the certificate is answered
            HttpsURLConnection.setDefaultSSLSocketFactory(trusting.getSocketFactory());
            // This baseline proves that the server and the trusting context work, so the later
            // failures come only from what setup installs.
            assertEquals(200, ((HttpsURLConnection) new URL(url).openConnection()).getResponseCode());

            // the game installs its own defaults, which refuse the certificate
            Robolectric.buildActivity(GameActivity.class).setup();
            try {
                ((HttpsURLConnection) new URL(url).openConnection()).getResponseCode();
                fail("a self-signed certificate was trusted");
            } catch (SSLHandshakeException expected) {
                // the trust manager defers to the platform, which does not trust it
            }
            // with the certificate trusted, the installed verifier refuses a host the certificate does not name
            HttpsURLConnection other = (HttpsURLConnection) new URL(url.replace("localhost", "127.0.0.1")).openConnection();
            // A factory set on the connection takes the place of the default, so the handshake
            // passes and only the hostname check is left to refuse.
            other.setSSLSocketFactory(trusting.getSocketFactory());
            try {
                other.getResponseCode();
                fail("a host the certificate does not name was accepted");
            } catch (IOException expected) {
                // HttpsURLConnection reports a host that fails the verifier with an IOException
                // whose message starts this way.
                assertTrue(expected.getMessage().startsWith("HTTPS hostname wrong"));
            }
        }
    }
}
