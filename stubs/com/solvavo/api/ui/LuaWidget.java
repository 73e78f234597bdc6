/* Stand-in for the host runtime's widget base class: a plain replacement so the library runs; not the real runtime. */
package com.solvavo.api.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.collectionview.AnimationObject;
import app.ui.collectionview.FlexTypes;
import app.ui.collectionview.WidgetDataChangeListener;
import app.ui.collectionview.WidgetDataHolder;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.an;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Vector;

/**
 * A script widget. Its properties live in the table itself; the native view (Vv) is built on the
 * first getWidget(). A plain LuaWidget is a label: a TextView showing its "text" property.
 */
public class LuaWidget extends KonyJSObject {
    public static int KONY_WIDGET_BACKUP = 0;
    public static int KONY_WIDGET_RESTORE = 1;

    public static String ATTR_WIDGET_ID = "id";
    public static String ATTR_WIDGET_ISVISIBLE = "isVisible";
    public static String ATTR_WIDGET_VISIBLE = "visible";
    public static String ATTR_WIDGET_SKIN = "skin";
    public static String ATTR_WIDGET_WIDTH = "width";
    public static String ATTR_WIDGET_HEIGHT = "height";
    public static String ATTR_WIDGET_MARGIN = "margin";
    public static String ATTR_WIDGET_PADDING = "padding";
    public static String ATTR_WIDGET_MARGIN_IN_PIXEL = "marginInPixel";
    public static String ATTR_WIDGET_PADDING_IN_PIXEL = "paddingInPixel";
    public static String ATTR_WIDGET_CONTAINER_HEIGHT = "containerHeight";
    public static String ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE = "containerHeightReference";
    public static String ATTR_WIDGET_ENABLE = "enable";
    public static String ATTR_WIDGET_LABEL = "text";
    public static String ATTR_WIDGET_Label_I18NKEY = "i18nkey";
    public static String ATTR_WIDGET_ACCESSIBILITY_CONFIG = "accessibilityConfig";
    public static String ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN = "a11yHidden";

    /** Kind of a widget inside a collection template. */
    public enum c {
        anV, aoa, aob, aoc, aod
    }

    protected int amk = 1;
    protected int amR = KONY_WIDGET_BACKUP;
    protected LuaWidget ane;
    protected float anr = -1f;
    protected int ans = -1;
    protected boolean bRegisterForHeightChange;
    protected View.OnTouchListener Dl;
    protected View Vv;
    public FlexTypes.ChildParams flexParams;
    public Boolean hasTemplateTouch_Dolayout_Registered;
    public boolean inBindState;
    public WidgetDataHolder mSegUIWidgetDataChangeHolder;

    /** Set while the view's text is changed from the table, so that it is not taken as an edit. */
    boolean settingViewText;
    WidgetDataChangeListener dataListener;

    private boolean inCollectionTemplate;
    private HashSet<String> resetKeys = new HashSet<>();
    private nj eventProvider;
    private gv eventRowTemplate;
    private View clickView;
    private Object animDefinition;
    private Object animConfig;
    private Object animCallbacks;
    private AnimationObject animationObject;

    public LuaWidget(int arraySize, int hashSize, float loadFactor, boolean flag) {
        super(arraySize, hashSize, loadFactor, flag);
        putDefaults();
    }

    public LuaWidget(LuaTable props, nl extra) {
        super();
        if (props != null) {
            map.putAll(props.map);
            list.addAll(props.list);
        }
        putDefaults();
    }

    private void putDefaults() {
        if (map.get(ATTR_WIDGET_ISVISIBLE) == null) {
            map.put(ATTR_WIDGET_ISVISIBLE, Boolean.TRUE);
        }
    }

    /** Copies the entries of the given tables into this widget's table, without side effects. */
    protected void init(LuaTable base, LuaTable layout, LuaTable platformSpecific) {
        for (LuaTable table : new LuaTable[]{base, layout, platformSpecific}) {
            if (table == null) {
                continue;
            }
            for (int i = 0; i < table.list.size(); i++) {
                super.setTable(Double.valueOf(i + 1), table.list.get(i));
            }
            Enumeration keys = table.map.keys();
            while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                super.setTable(key, table.map.get(key));
            }
        }
    }

    /**
     * Stores the value; a built view follows the default property, isVisible and skin (on the
     * main thread: at once when called there).
     */
    @Override
    public void setTable(Object key, Object value) {
        super.setTable(key, value);
        if (Vv != null) {
            KonyMain.a(() -> updateView(key, value));
        }
        WidgetDataChangeListener listener = dataListener;
        if (!inBindState && listener != null && key instanceof String) {
            listener.recordSkinType(getSegUIWidgetType(), (String) key);
        }
    }

    /** Applies a property change to the view on the main thread. */
    protected void k(Object key, Object value) {
        KonyMain.a(() -> e(key, value));
    }

    /** Applies a property change to the built view; nothing before the view exists. */
    protected void e(Object key, Object value) {
        View view = Vv;
        if (amR == KONY_WIDGET_BACKUP || view == null) {
            return;
        }
        if (ATTR_WIDGET_WIDTH.equals(key)) {
            applyDimension(view, true, value);
        } else if (ATTR_WIDGET_HEIGHT.equals(key)) {
            applyDimension(view, false, value);
        } else {
            updateView(key, value);
        }
    }

    public View getWidget() {
        if (Vv == null) {
            TextView view = new TextView(KonyMain.getActContext());
            view.setText(textOf(ownProperty(getWidgetDefaultProperty())));
            attachView(view);
        }
        return Vv;
    }

    /** Makes the view this widget's view and applies visibility, skin, size and events to it. */
    void attachView(View view) {
        Vv = view;
        amR = KONY_WIDGET_RESTORE;
        view.setVisibility(bX(isVisibleValue(ownProperty(ATTR_WIDGET_ISVISIBLE))));
        Object skin = ownProperty(ATTR_WIDGET_SKIN);
        if (skin != LuaNil.nil) {
            applySkin(view, skin);
        }
        applyDimension(view, true, ownProperty(ATTR_WIDGET_WIDTH));
        applyDimension(view, false, ownProperty(ATTR_WIDGET_HEIGHT));
        installClickListener();
        setWidgetEvents();
    }

    public void setVisibility(boolean visible) {
        setTable(ATTR_WIDGET_ISVISIBLE, visible);
    }

    public LuaWidget getParent() {
        return ane;
    }

    public String getID() {
        Object id = ownProperty(ATTR_WIDGET_ID);
        return id == LuaNil.nil ? null : id.toString();
    }

    protected int bX(boolean visible) {
        return visible ? View.VISIBLE : View.GONE;
    }

    /** Stops animations and lets go of the native view. The state (amR) is left as it is. */
    public void cleanup() {
        cleanAnimations(true);
        View view = Vv;
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        Vv = null;
        Dl = null;
        clickView = null;
    }

    /** Re-applies the height property to the view. */
    public void setHeight() {
        Object height = ownProperty(ATTR_WIDGET_HEIGHT);
        if (Vv != null && height != LuaNil.nil) {
            applyDimension(Vv, false, height);
        }
    }

    /** {left, top, right, bottom} in pixels: given in pixels, or in percent of the screen. */
    public int[] convertMarginsToPixels(Object margin, LuaWidget parent) {
        return boxToPixels(margin, ownProperty(ATTR_WIDGET_MARGIN_IN_PIXEL));
    }

    public int[] convertPaddingToPixels(Object padding, LuaWidget parent) {
        return boxToPixels(padding, ownProperty(ATTR_WIDGET_PADDING_IN_PIXEL));
    }

    public boolean isParentTypeFlex() {
        return ane instanceof gv;
    }

    /** Calls onTouchStart / onTouchMove / onTouchEnd with (widget, x, y). */
    public void handleDragEvent(MotionEvent event) {
        String name;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                name = "onTouchStart";
                break;
            case MotionEvent.ACTION_MOVE:
                name = "onTouchMove";
                break;
            case MotionEvent.ACTION_UP:
                name = "onTouchEnd";
                break;
            default:
                return;
        }
        callFunction(ownProperty(name), new Object[]{this, (double) event.getX(), (double) event.getY()});
    }

    public void setWidgetEvents() {
        if (ownProperty("onTouchStart") != LuaNil.nil || ownProperty("onTouchMove") != LuaNil.nil
                || ownProperty("onTouchEnd") != LuaNil.nil) {
            setTouchListener();
        }
    }

    public void setTouchListener() {
        if (Dl == null) {
            Dl = (view, event) -> {
                handleDragEvent(event);
                return false;
            };
        }
        if (Vv != null) {
            Vv.setOnTouchListener(Dl);
        }
    }

    public void setWidgetID(View view) {
        if (view != null) {
            view.setContentDescription(getID());
        }
    }

    public WidgetSkin getSkin() {
        return an.bm(ownProperty(ATTR_WIDGET_SKIN));
    }

    public WidgetSkin getFocusSkin() {
        return an.bm(ownProperty("focusSkin"));
    }

    public c getSegUIWidgetType() {
        return c.aoa;
    }

    /** Marks the widget as living inside a collection template. */
    public void setSegUIWidgetType() {
        inCollectionTemplate = true;
    }

    public String getWidgetDefaultProperty() {
        return ATTR_WIDGET_LABEL;
    }

    public Object getWidgetDefaultPropertyValue(String property) {
        return getTable(property);
    }

    public boolean isInputWidget() {
        return false;
    }

    /** Records on widget which properties the row data set, so that resetWidget can undo them. */
    public void updateResetPropsToSegmentWidgets(LuaWidget widget, LuaTable rowData) {
        if (widget == null || rowData == null) {
            return;
        }
        Enumeration keys = rowData.map.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            if (ATTR_WIDGET_VISIBLE.equals(key)) {
                key = ATTR_WIDGET_ISVISIBLE;
            } else if (ATTR_WIDGET_Label_I18NKEY.equals(key)) {
                key = ATTR_WIDGET_LABEL;
            }
            if (key instanceof String) {
                widget.resetKeys.add((String) key);
            }
        }
    }

    /**
     * Gives back the pristine template's value (or removes the property when it has none) for
     * every listed property and every property that row data set on this widget.
     */
    public void resetWidget(LuaWidget pristine, HashSet<String> properties) {
        if (pristine == null) {
            return;
        }
        LinkedHashSet<String> keys = new LinkedHashSet<>();
        if (properties != null) {
            keys.addAll(properties);
        }
        keys.addAll(resetKeys);
        resetKeys.clear();
        for (String key : keys) {
            if (key == null) {
                continue;
            }
            Object value = pristine.map.get(key);
            setTable(key, value != null ? value : LuaNil.nil);
        }
    }

    public void setFlexLayoutParams() {
        FlexTypes.ChildParams params = new FlexTypes.ChildParams();
        params.left = FlexTypes.FlexMath.parse(ownProperty("left"));
        params.top = FlexTypes.FlexMath.parse(ownProperty("top"));
        flexParams = params;
    }

    public void resetFlexParams(LuaWidget pristine) {
        flexParams = null;
    }

    public void setWidgetInSegUIEventListener(nj provider, gv rowTemplate) {
        eventProvider = provider;
        eventRowTemplate = rowTemplate;
        installClickListener();
    }

    public void setWidgetInSegUIDataChageListener(WidgetDataChangeListener listener, WidgetDataHolder holder) {
        dataListener = listener;
        mSegUIWidgetDataChangeHolder = holder;
    }

    public void setAnimation(Object definition, Object config, Object callbacks, boolean flag) {
        animDefinition = definition;
        animConfig = config;
        animCallbacks = callbacks;
    }

    /**
     * Builds the animation set by setAnimation without starting it: the view's alpha goes from the
     * "0" to the "100" keyframe's opacity over config.duration seconds (0.3 by default), after
     * config.delay seconds, config.iterationCount times (once by default).
     */
    public void applyAnimationButDontStart() {
        if (!(animDefinition instanceof LuaTable)) {
            animationObject = null;
            return;
        }
        LuaTable definition = (LuaTable) animDefinition;
        float from = keyframeOpacity(definition, "0", 0);
        float to = keyframeOpacity(definition, "100", 100);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(Math.round(configNumber("duration", 0.3) * 1000));
        animator.setStartDelay(Math.round(configNumber("delay", 0) * 1000));
        animator.setRepeatCount(Math.max(0, (int) configNumber("iterationCount", 1) - 1));
        animator.addUpdateListener(animation -> {
            View view = Vv;
            if (view != null) {
                view.setAlpha(from + (to - from) * animation.getAnimatedFraction());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    onWidgetAnimationEnd();
                }
            }
        });
        animationObject = new AnimationObject(animator);
    }

    public AnimationObject getAnimationObject() {
        return animationObject;
    }

    public void cleanAnimations(boolean stop) {
        AnimationObject current = animationObject;
        animationObject = null;
        if (stop && current != null) {
            ((ValueAnimator) current.getValueAnimator()).cancel();
        }
    }

    /** Calls the animation callbacks' animationEnd function, if any, with this widget. */
    public void onWidgetAnimationEnd() {
        if (animCallbacks instanceof LuaTable) {
            callFunction(((LuaTable) animCallbacks).getTable("animationEnd"), new Object[]{this});
        }
    }

    /**
     * A copy of this widget for another row: its own table, no view, no animation, no listeners,
     * no script-side clone, with the given parent.
     */
    LuaWidget cloneWidget(LuaWidget parent) {
        LuaWidget copy;
        try {
            copy = (LuaWidget) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
        copy.map = new Hashtable(map);
        copy.list = new Vector(list);
        copy.aOO = 0L;
        copy.ane = parent;
        copy.Vv = null;
        copy.amR = KONY_WIDGET_BACKUP;
        copy.Dl = null;
        copy.clickView = null;
        copy.flexParams = null;
        copy.inBindState = false;
        copy.settingViewText = false;
        copy.dataListener = null;
        copy.mSegUIWidgetDataChangeHolder = null;
        copy.eventProvider = null;
        copy.eventRowTemplate = null;
        copy.resetKeys = new HashSet<>(resetKeys);
        copy.animDefinition = null;
        copy.animConfig = null;
        copy.animCallbacks = null;
        copy.animationObject = null;
        return copy;
    }

    /** A value as label text: numbers without a needless ".0", nil as "". */
    static String textOf(Object value) {
        if (value == null || value == LuaNil.nil) {
            return "";
        }
        Object text = CommonUtil.i(value, 2);
        return text != null ? (String) text : String.valueOf(value);
    }

    /** The widget's own stored value, never looked up anywhere else. */
    private Object ownProperty(Object key) {
        return super.getTable(key);
    }

    private void updateView(Object key, Object value) {
        View view = Vv;
        if (view == null || key == null) {
            return;
        }
        String defaultProperty = getWidgetDefaultProperty();
        if (defaultProperty != null && defaultProperty.equals(key)) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                String text = textOf(value);
                if (!text.contentEquals(textView.getText())) {
                    settingViewText = true;
                    try {
                        textView.setText(text);
                    } finally {
                        settingViewText = false;
                    }
                }
            }
        } else if (ATTR_WIDGET_ISVISIBLE.equals(key)) {
            view.setVisibility(bX(isVisibleValue(value)));
        } else if (ATTR_WIDGET_SKIN.equals(key)) {
            applySkin(view, value);
        }
    }

    private void installClickListener() {
        View view = Vv;
        if (this instanceof gv || view == null || view == clickView || !(ownProperty("onClick") instanceof Function)) {
            return;
        }
        clickView = view;
        view.setOnClickListener(clicked -> {
            nj provider = eventProvider;
            gv rowTemplate = eventRowTemplate;
            Object rowInfo = provider != null && rowTemplate != null ? provider.a(rowTemplate, true) : null;
            callFunction(ownProperty("onClick"), new Object[]{this, rowInfo});
        });
    }

    private static boolean isVisibleValue(Object value) {
        Object visible = CommonUtil.bj(value);
        return visible == null || (Boolean) visible;
    }

    private static void applySkin(View view, Object skinValue) {
        WidgetSkin skin = an.bm(skinValue);
        view.setBackground(skin != null ? skin.getDrawable() : null);
    }

    private static void applyDimension(View view, boolean horizontal, Object value) {
        int size = sizeToPixels(value, horizontal);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (horizontal) {
            params.width = size;
        } else {
            params.height = size;
        }
        view.setLayoutParams(params);
    }

    /** A number is dp; a string is "Ndp", "Npx" or "N%" (of the display); anything else wraps. */
    private static int sizeToPixels(Object value, boolean horizontal) {
        DisplayMetrics metrics = displayMetrics();
        if (value instanceof Number) {
            double dp = ((Number) value).doubleValue();
            return Double.isNaN(dp) ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) Math.round(dp * metrics.density);
        }
        if (!(value instanceof String)) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        String text = ((String) value).trim().toLowerCase(Locale.ROOT);
        try {
            if (text.endsWith("px")) {
                return (int) Math.round(Double.parseDouble(text.substring(0, text.length() - 2).trim()));
            }
            if (text.endsWith("%")) {
                double percent = Double.parseDouble(text.substring(0, text.length() - 1).trim());
                return (int) Math.round(percent * (horizontal ? metrics.widthPixels : metrics.heightPixels) / 100.0);
            }
            if (text.endsWith("dp")) {
                text = text.substring(0, text.length() - 2).trim();
            }
            return (int) Math.round(Double.parseDouble(text) * metrics.density);
        } catch (NumberFormatException e) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    private static int[] boxToPixels(Object value, Object inPixel) {
        int[] pixels = new int[4];
        if (!(value instanceof LuaTable)) {
            return pixels;
        }
        boolean givenInPixels = Boolean.TRUE.equals(CommonUtil.bj(inPixel));
        DisplayMetrics metrics = displayMetrics();
        for (int i = 0; i < 4; i++) {
            Object number = CommonUtil.i(((LuaTable) value).getTable(Double.valueOf(i + 1)), 1);
            if (number == null) {
                continue;
            }
            double amount = (Double) number;
            // left and right are percent of the width, top and bottom of the height
            int reference = i % 2 == 0 ? metrics.widthPixels : metrics.heightPixels;
            pixels[i] = (int) Math.round(givenInPixels ? amount : amount * reference / 100.0);
        }
        return pixels;
    }

    private static DisplayMetrics displayMetrics() {
        KonyMain activity = KonyMain.getActContext();
        return (activity != null ? activity.getResources() : Resources.getSystem()).getDisplayMetrics();
    }

    private static float keyframeOpacity(LuaTable definition, String key, double numericKey) {
        Object frame = definition.getTable(key);
        if (frame == LuaNil.nil) {
            frame = definition.getTable(Double.valueOf(numericKey));
        }
        if (frame instanceof LuaTable) {
            Object opacity = CommonUtil.i(((LuaTable) frame).getTable("opacity"), 1);
            if (opacity != null) {
                return ((Double) opacity).floatValue();
            }
        }
        return 1f;
    }

    private double configNumber(String key, double fallback) {
        if (animConfig instanceof LuaTable) {
            Object number = CommonUtil.i(((LuaTable) animConfig).getTable(key), 1);
            if (number != null) {
                return (Double) number;
            }
        }
        return fallback;
    }

    private void callFunction(Object function, Object[] args) {
        if (!(function instanceof Function)) {
            return;
        }
        try {
            ((Function) function).execute(args);
        } catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(2, "LuaWidget", Log.getStackTraceString(e));
        }
    }
}
