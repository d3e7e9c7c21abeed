package com.galtelin.sokoban;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen activity that reports start and exit events.
 */
public class TransitionActivity extends Activity {

    private static String extraKeyPbi = "pbi";
    private static String extraKeyPuc = "puc";
    private static String extraKeyPbli = "pbli";
    private Handler handler = new Handler();
    private String extraPuc;
    private ApiClient eventSender;
    private boolean exitSent = false;
    /**
     * Sends the pbi extra as a one-item list, the same request that sendStartEvent sends.
     */
    protected final void sendEvent() {
        List<String> pbiList = new ArrayList<String>();
        pbiList.add(extraPbi);
        eventSender.send(ApiClient.buildRequest(AdSdk.getAppId(), getApplicationContext(), pbiList));
    }
    private String extraPbi;

    /**
     * Cancels the pending puc request if one was given, and marks the exit as sent so onStop will
     * not report "unknown stop".
     */
    protected final void clearPendingExtra() {
        if (!TextUtils.isEmpty(extraPuc))
            eventSender.cancel(extraPuc);
        exitSent = true;
    }
    /**
     * The activity finishes 500 ms after this call, not at once.
     */
    protected final void scheduleFinish() {
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                finishNow();
            }
        }, 500);
    }

    protected final void sendStartEvent() {

        // The window is made untouchable in onCreate; touches are accepted again one second after
        // the start event is sent.
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
				/*
				 * Let touches through again after a short delay
				 */
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            }
        }, 1000);
        List<String> pbiList = new ArrayList<String>();
        pbiList.add(extraPbi);
        eventSender.send(ApiClient.buildRequest(AdSdk.getAppId(), getApplicationContext(), pbiList));

    }

    protected final void sendExitEvent(String eventSource) {
        EventRecord req = new EventRecord();
        Context ctx = getApplicationContext();
        ApiClient.fillRecord(req, AdSdk.getAppId(), ctx);
        req.eventPbi = extraPbi;
        req.reason = eventSource;
        eventSender.send(req);
        // Marks the exit as reported so onStop does not send a second exit event.
        exitSent = true;
    }

    protected final void finishNow() {
        finish();
        // Zero enter and exit animations close the activity without a transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        sendExitEvent("back pressed");
        scheduleFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // finish() does not end onCreate, so the lines below still run when the SDK is not ready.
        if (!AdSdk.isReady()) {
            DeviceState.handleUnavailable(this);
            finish();
        }

        eventSender = new ApiClient(AdSdk.getServiceManager());
        extraPbi = getIntent().getStringExtra(extraKeyPbi);
        extraPuc = getIntent().getStringExtra(extraKeyPuc);
    }

    @Override
    protected void onStart() {
        super.onStart();
        sendStartEvent();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A stop with no earlier exit event or clearPendingExtra reports "unknown stop". exitSent
        // is never reset, so this happens at most once per instance.
        if (!exitSent)
            sendExitEvent("unknown stop");
    }
}
