/* Stand-in for the host runtime's value and script-clone utilities: a plain replacement so the library runs; not the real runtime. */
package com.solvavo.api.util;

import android.content.res.Resources;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.gv;
import com.solvavo.js.api.KonyJSObject;

import java.util.ArrayList;

public class CommonUtil {
    private CommonUtil() {
    }

    /**
     * type 1: a Double from a number or a numeric string; type 2: a String from a string or a
     * number (10 gives "10"). null when the value does not convert.
     */
    public static Object i(Object value, int type) {
        if (type == 1) {
            if (value instanceof Number) {
                return ((Number) value).doubleValue();
            }
            if (value instanceof String) {
                try {
                    return Double.valueOf(((String) value).trim());
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        } else if (type == 2) {
            if (value instanceof String) {
                return value;
            }
            if (value instanceof Number) {
                double number = ((Number) value).doubleValue();
                if (number == Math.rint(number) && Math.abs(number) < 1e15) {
                    return Long.toString((long) number);
                }
                return Double.toString(number);
            }
        }
        return null;
    }

    /** A Boolean from a boolean or a "true"/"false" string, else null. */
    public static Object bj(Object value) {
        if (value instanceof Boolean) {
            return value;
        }
        if (value instanceof String) {
            String text = ((String) value).trim();
            if (text.equalsIgnoreCase("true")) {
                return Boolean.TRUE;
            }
            if (text.equalsIgnoreCase("false")) {
                return Boolean.FALSE;
            }
        }
        return null;
    }

    /** An index as a script number. */
    public static Object fH(int value) {
        return Double.valueOf(value);
    }

    /** Pixels as dp (a script number). */
    public static Object fI(int pixels) {
        KonyMain activity = KonyMain.getActContext();
        Resources resources = activity != null ? activity.getResources() : Resources.getSystem();
        return Double.valueOf(pixels / resources.getDisplayMetrics().density);
    }

    /** Releases the script-side clones of the listed templates. */
    public static void a(LuaWidget parent, ArrayList widgets) {
        releaseAll(widgets);
    }

    /** Releases the script-side clone of one template. */
    public static void b(LuaWidget parent, gv template) {
        ak.setJsClone(template, false);
    }

    /** Makes the script-side clones of the listed templates. */
    public static void b(LuaWidget parent, ArrayList templates) {
        if (templates == null) {
            return;
        }
        for (Object template : new ArrayList<Object>(templates)) {
            ak.setJsClone(template, true);
        }
    }

    public static void releaseClonedObjects(LuaWidget parent, ArrayList<KonyJSObject> objects) {
        releaseAll(objects);
    }

    private static void releaseAll(ArrayList objects) {
        if (objects == null) {
            return;
        }
        for (Object object : new ArrayList<Object>(objects)) {
            ak.setJsClone(object, false);
        }
    }
}
