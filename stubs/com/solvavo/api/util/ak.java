/* Stand-in for the host runtime's template utility (obfuscated name): a plain replacement so the library runs; not the real runtime. */
package com.solvavo.api.util;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.gv;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.lang.reflect.Field;

public class ak {
    private static Field jsCloneField;

    private ak() {
    }

    /** Makes the script-side clone of a template instance. */
    public static void a(gv template, LuaWidget parent) {
        setJsClone(template, true);
    }

    /** Makes the script-side clone of a template instance. */
    public static void d(gv template, LuaWidget parent) {
        setJsClone(template, true);
    }

    /** {has a touch callback, has a doLayout callback} for the template. */
    public static Boolean[] s(gv template) {
        return registration(template);
    }

    static Boolean[] registration(LuaTable template) {
        if (template == null) {
            return new Boolean[]{false, false};
        }
        boolean touch = template.map.get("onTouchStart") instanceof Function
                || template.map.get("onTouchMove") instanceof Function
                || template.map.get("onTouchEnd") instanceof Function;
        return new Boolean[]{touch, template.map.get("doLayout") instanceof Function};
    }

    /**
     * Records that the runtime made (or released) the object's script-side clone. The record is
     * private to KonyJSObject, so it is reached by reflection rather than widened into API.
     */
    static synchronized void setJsClone(Object object, boolean created) {
        if (!(object instanceof KonyJSObject)) {
            return;
        }
        try {
            if (jsCloneField == null) {
                Field field = KonyJSObject.class.getDeclaredField("jsCloneOf");
                field.setAccessible(true);
                jsCloneField = field;
            }
            jsCloneField.set(object, created ? object : null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
