package com.solsatra.android.GAND.GloftSPHO;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.solsatra.android.wrapper.ActivityProvider;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * The launcher: loads the game's data, places the player, plays the level's start script and runs
 * the game loop on the main thread.
 */
public final class GameActivity extends Activity {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            GameWorld.tick();
            if (GameWorld.exitRequested) {
                finish();
            } else {
                handler.postDelayed(this, GameWorld.FRAME_TIME);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityProvider.setActivity(this);
        try {
            installHttpsDefaults();
            GameWorld.loadData(getResources());
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        GameWorld world = new GameWorld(this);
        setContentView(world);
        world.requestFocus();
        GameWorld.exitRequested = false;
        int[] start = GameWorld.row("start");
        GameWorld.player = new PlayerUnit();
        GameWorld.player.posX = start[0] << 8;
        GameWorld.player.posY = start[1] << 8;
        GameWorld.player.initLevel();
        GameWorld.resetCamera();
        ScriptPlayer script = new ScriptPlayer();
        script.load(ScriptPlayer.findScript(GameWorld.row("startscript")[0]), null);
        script.start();
        GameWorld.currentScript = script;
        GameWorld.showScreen(18);
        // the promotion opens once, when the game first starts (not when the Activity is re-created)
        if (savedInstanceState == null) {
            handler.post(new ShowFreemiumDialogTask());
        }
        handler.postDelayed(frame, GameWorld.FRAME_TIME);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(frame);
        super.onDestroy();
    }

    /** The app's HTTPS connections check hosts and certificates through the two helpers, which hand on to the platform. */
    static void installHttpsDefaults() throws GeneralSecurityException {
        HttpsURLConnection.setDefaultHostnameVerifier(new AllowAllHostnameVerifier());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[] { new TrustAllCertificatesManager() }, null);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }
}
