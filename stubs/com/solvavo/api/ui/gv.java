/* Stand-in for the host runtime's template/container widget (obfuscated name): a plain replacement so the library runs; not the real runtime. */
package com.solvavo.api.ui;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.ui.collectionview.AnimationObject;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A container of child widgets (aaB) shown as a vertical LinearLayout; collections use it as
 * item, header and footer template. A child added to aaB gets this container as its parent.
 */
public class gv extends LuaWidget {
    private static final AtomicLong NEXT_TEMPLATE_ID = new AtomicLong();

    public ArrayList aaB = new Children(this);
    public nb aaM;

    /** Shared by all clones of the template. */
    private final long templateId = NEXT_TEMPLATE_ID.incrementAndGet();
    /** 100 section header, 101 item, 102 section footer template; 0 when not set. */
    private int kind;

    public gv(LuaTable props, nl extra) {
        super(props, extra);
    }

    public void d(LuaWidget parent) {
        ane = parent;
    }

    public LuaWidget qp() {
        return ane;
    }

    public void dB(int templateKind) {
        kind = templateKind;
    }

    /** An item template. */
    public boolean qr() {
        return kind == 101;
    }

    /** A section header or footer template. */
    public boolean qq() {
        return kind == 100 || kind == 102;
    }

    /** Whether the template's animation is running. */
    public boolean qu() {
        AnimationObject animation = getAnimationObject();
        return animation != null && ((ValueAnimator) animation.getValueAnimator()).isRunning();
    }

    /** The own property, or else the child widget (at any depth) whose id is key. */
    @Override
    public Object getTable(Object key) {
        Object value = super.getTable(key);
        if (value == LuaNil.nil && key instanceof String) {
            LuaWidget child = findChild(this, key);
            if (child != null) {
                return child;
            }
        }
        return value;
    }

    @Override
    public View getWidget() {
        if (Vv == null) {
            LinearLayout layout = new LinearLayout(KonyMain.getActContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            for (Object child : aaB) {
                if (!(child instanceof LuaWidget)) {
                    continue;
                }
                View childView = ((LuaWidget) child).getWidget();
                if (childView == null) {
                    continue;
                }
                if (childView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) childView.getParent()).removeView(childView);
                }
                layout.addView(childView);
            }
            attachView(layout);
        }
        return Vv;
    }

    /** Lets go of this container's view and its children's views. */
    @Override
    public void cleanup() {
        super.cleanup();
        for (Object child : aaB) {
            if (child instanceof LuaWidget) {
                ((LuaWidget) child).cleanup();
            }
        }
    }

    /** A deep copy of the template (same class, own table, cloned children) for parent. */
    public Object f(LuaWidget parent) {
        return cloneWidget(parent);
    }

    public Object createInstance(LuaWidget parent) {
        return cloneWidget(parent);
    }

    public long getTemplateId() {
        return templateId;
    }

    @Override
    public String getWidgetDefaultProperty() {
        return null;
    }

    @Override
    public c getSegUIWidgetType() {
        return c.anV;
    }

    @Override
    LuaWidget cloneWidget(LuaWidget parent) {
        gv copy = (gv) super.cloneWidget(parent);
        Children children = new Children(copy);
        for (Object child : aaB) {
            children.add(child instanceof LuaWidget ? ((LuaWidget) child).cloneWidget(copy) : child);
        }
        copy.aaB = children;
        return copy;
    }

    private static LuaWidget findChild(gv container, Object id) {
        for (Object child : container.aaB) {
            if (!(child instanceof LuaWidget)) {
                continue;
            }
            LuaWidget widget = (LuaWidget) child;
            if (id.equals(widget.map.get(ATTR_WIDGET_ID))) {
                return widget;
            }
            if (widget instanceof gv) {
                LuaWidget found = findChild((gv) widget, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The child list: what is added gets the container as parent. */
    private static final class Children extends ArrayList<Object> {
        private final gv owner;

        Children(gv owner) {
            this.owner = owner;
        }

        @Override
        public boolean add(Object child) {
            adopt(child);
            return super.add(child);
        }

        @Override
        public void add(int index, Object child) {
            adopt(child);
            super.add(index, child);
        }

        @Override
        public boolean addAll(Collection<?> children) {
            for (Object child : children) {
                adopt(child);
            }
            return super.addAll(children);
        }

        private void adopt(Object child) {
            if (child instanceof LuaWidget) {
                ((LuaWidget) child).ane = owner;
            }
        }
    }
}
