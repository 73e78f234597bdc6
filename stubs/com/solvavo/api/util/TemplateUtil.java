/* Stand-in for the host runtime's template utility: a plain replacement so the library runs; not the real runtime. */
package com.solvavo.api.util;

import android.util.Log;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.TemplateWidget;
import com.solvavo.vm.Function;

public class TemplateUtil {
    private TemplateUtil() {
    }

    /** {has a touch callback, has a doLayout callback} for the template. */
    public static Boolean[] getTouchAndDoLayoutRegistration(TemplateWidget template) {
        return ak.registration(template);
    }

    /** Calls the template's doLayout function with the template whenever its view is laid out. */
    public static void registerDoLayout(TemplateWidget template, LuaWidget parent) {
        if (template == null || !(template.map.get("doLayout") instanceof Function)) {
            return;
        }
        View view = template.getWidget();
        view.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            Object doLayout = template.map.get("doLayout");
            if (doLayout instanceof Function) {
                try {
                    ((Function) doLayout).execute(new Object[]{template});
                } catch (Exception e) {
                    KonyApplication.getKonyLoggerInstance().log(2, "TemplateUtil", Log.getStackTraceString(e));
                }
            }
        });
    }
}
