/* Stand-in for the host runtime's main activity: a plain replacement so the library runs; not the real runtime. */
package com.solvavo.android;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.gv;
import com.solvavo.vm.Function;

import java.util.ArrayList;

/**
 * The runtime's activity: the last created instance is the current one. Also gives the
 * main-thread task runner, the script callback handler and the template binder.
 */
public class KonyMain extends Activity {
    public static int apiLevel = Build.VERSION.SDK_INT;
    public static int cZ = Build.VERSION.SDK_INT;
    public static boolean dk = false;

    private static volatile KonyMain current;
    private static Handler callbackHandler;
    private static final TemplateBinder BINDER = new TemplateBinder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
    }

    public static KonyMain getActContext() {
        return current;
    }

    public static Context getAppContext() {
        KonyMain activity = current;
        return activity != null ? activity.getApplicationContext() : null;
    }

    /** Runs the task now when called on the main thread, else posts it to the main looper. */
    public static void a(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    public static TemplateBinder au() {
        return BINDER;
    }

    /** Display height in pixels. */
    public int am() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    /** Display width in pixels. */
    public int al() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The script callback handler: a message with what == 1 runs the Function in obj with the
     * bundle's "key0", "key1", ... values as arguments.
     */
    public static synchronized Handler X() {
        Looper main = Looper.getMainLooper();
        if (callbackHandler == null || callbackHandler.getLooper() != main) {
            callbackHandler = new CallbackHandler(main);
        }
        return callbackHandler;
    }

    /** Binds templates to the widgets that use them and releases them again. */
    public static class TemplateBinder {
        private TemplateBinder() {
        }

        /** Unbinds a template that the widget no longer uses. */
        public void b(LuaWidget parent, gv old) {
            if (old != null && old.qp() == parent) {
                old.d(null);
            }
        }

        /** Binds a template to the widget, unless it already has a parent. */
        public void c(LuaWidget parent, gv template) {
            if (template != null && template.qp() == null) {
                template.d(parent);
            }
        }
    }

    private static final class CallbackHandler extends Handler {
        CallbackHandler(Looper looper) {
            super(looper);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void handleMessage(Message msg) {
            if (msg.what != 1 || !(msg.obj instanceof Function)) {
                return;
            }
            Bundle data = msg.peekData();
            // A repeated tap is dropped while another call of the same callback is still queued.
            if (data != null && data.getBoolean("DropMultipleTaps", false) && hasMessages(1, msg.obj)) {
                return;
            }
            ArrayList<Object> args = new ArrayList<>();
            if (data != null) {
                for (int i = 0; data.containsKey("key" + i); i++) {
                    args.add(data.get("key" + i));
                }
            }
            try {
                ((Function) msg.obj).execute(args.toArray());
            } catch (Exception e) {
                KonyApplication.getKonyLoggerInstance().log(2, "KonyMain", "callback failed: " + e);
            }
        }
    }
}
