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
import java.net.URL;
import java.security.KeyStore;
import java.time.Duration;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GameWorld.FRAME_TIME));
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
        assertEquals(0x7F0A0005, ((ContextThemeWrapper) promotion.getContext()).getThemeResId());
        WebView webView = promotion.webView;
        String url = promotion.getContext().getString(R.string.promo_url);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        LoadingDialog loading = promotion.progressDialog;
        assertTrue(loading.isShowing());
        assertEquals(promotion.getContext().getString(R.string.promo_loading), shadowOf(loading).getMessage().toString());

        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        assertFalse(loading.isShowing());
        assertTrue(promotion.isShowing());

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
        loading.onBackPressed();
        assertFalse(loading.isShowing());
        assertFalse(promotion.isShowing());
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }

    @Test
    public void httpsToUntrustedSelfSignedServerIsRefused() throws Exception {
        Robolectric.buildActivity(GameActivity.class).setup();
        assertTrue(HttpsURLConnection.getDefaultHostnameVerifier() instanceof AllowAllHostnameVerifier);
        File store = File.createTempFile("promo", ".p12");
        store.delete();
        char[] pass = "changeit".toCharArray();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "local", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "changeit")
                .redirectErrorStream(true).start();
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
        try (SSLServerSocket server = (SSLServerSocket) serverContext.getServerSocketFactory()
                .createServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Thread accept = new Thread(() -> {
                try (SSLSocket socket = (SSLSocket) server.accept()) {
                    socket.startHandshake();
                } catch (IOException expected) {
                    // the client refuses the certificate mid-handshake
                }
            });
            accept.start();
            HttpsURLConnection connection = (HttpsURLConnection)
                    new URL("https://127.0.0.1:" + server.getLocalPort() + "/").openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try {
                connection.getResponseCode();
                fail("a self-signed certificate was trusted");
            } catch (IOException refused) {
                // expected: the installed trust manager defers to the platform, which does not trust it
            }
            accept.join(5000);
        }
    }
}
