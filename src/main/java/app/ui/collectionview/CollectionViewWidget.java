package app.ui.collectionview;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.eb;
import com.solvavo.api.ui.jt;
import com.solvavo.api.ui.nb;
import com.solvavo.api.ui.ne;
import com.solvavo.api.ui.nj;
import com.solvavo.api.ui.nl;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.ak;
import com.solvavo.api.util.an;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Serves as its recycler's scroll host and as the CallbackInvoker for scroll callbacks: getWidget
 * and e pass this object to setScrollHost, and invokeCallback runs a stored Function with the
 * widget as its only argument. State lives in two places that have to stay in step: the raw
 * property table inherited from the base widget, and the sections vector with the
 * CollectionLayoutData built over it.
 */
public final class CollectionViewWidget extends LuaWidget implements CollectionRecyclerView.Host, CallbackInvoker {
    /**
     * Property keys. setTable and getTable intern the incoming key and then compare with ==. This
     * matches these literals because string literals are interned too, so a key built at run time
     * with the same text still matches once it has been interned.
     */
    private static String KEY_SKIN = "skin";
    private static String KEY_ITEM_SKIN = "itemSkin";
    private static String KEY_ITEM_SELECTED_SKIN = "itemSelectedSkin";
    private static String KEY_SECTION_HEADER_SKIN = "sectionHeaderSkin";
    private static String KEY_SECTION_FOOTER_SKIN = "sectionFooterSkin";
    private static String KEY_ITEM_TEMPLATE = "itemTemplate";
    private static String KEY_SECTION_HEADER_TEMPLATE = "sectionHeaderTemplate";
    private static String KEY_SECTION_FOOTER_TEMPLATE = "sectionFooterTemplate";
    public static String KEY_ON_ITEM_SELECT = "onItemSelect";
    private static String KEY_RETAIN_SELECTION = "retainSelection";
    private static String KEY_DATA = "data";
    private static String KEY_MIN_LINE_SPACE = "minLineSpace";
    private static String KEY_MIN_ITEM_SPACE = "minItemSpace";
    private static String KEY_ON_SWIPE = "onSwipe";
    private static String KEY_SELECTION_BEHAVIOR = "selectionBehavior";
    private static String KEY_CONTENT_OFFSET = "contentOffset";
    private static String KEY_CONTENT_OFFSET_MEASURED = "contentOffsetMeasured";
    private static String KEY_WIDGET_DATA_MAP = "widgetDataMap";
    private static String KEY_SELECTED_ITEM_INDEX = "selectedItemIndex";
    private static String KEY_SELECTED_ITEM_INDICES = "selectedItemIndices";
    public static String KEY_SCROLLING_EVENTS = "scrollingEvents";
    public static String KEY_ON_REACHING_BEGINNING = "onReachingBeginning";
    public static String KEY_ON_REACHING_END = "onReachingEnd";
    public static String KEY_ON_PULL = "onPull";
    public static String KEY_ON_PUSH = "onPush";
    private static String KEY_PULL_TO_REFRESH_VIEW = "pullToRefreshView";
    private static String KEY_RELEASE_TO_PULL_REFRESH_VIEW = "releaseToPullRefreshView";
    private static String KEY_PUSH_TO_REFRESH_VIEW = "pushToRefreshView";
    private static String KEY_RELEASE_TO_PUSH_REFRESH_VIEW = "releaseToPushRefreshView";
    private static String KEY_REACHING_BEGINNING_OFFSET = "reachingBeginningOffset";
    private static String KEY_REACHING_END_OFFSET = "reachingEndOffset";
    private static String KEY_SECTION_INDEX = "sectionIndex";
    private static String KEY_ITEM_INDEX = "itemIndex";
    private static String KEY_ON_ITEM_DISPLAY = "onItemDisplay";
    private static String KEY_ON_SCROLL_START = "onScrollStart";
    private static String KEY_ON_SCROLLING = "onScrolling";
    private static String KEY_ON_SCROLL_TOUCH_RELEASED = "onScrollTouchReleased";
    private static String KEY_ON_SCROLL_END = "onScrollEnd";
    private static String KEY_ENABLE_REORDERING = "enableReordering";
    private static String KEY_ON_REORDER = "onReorder";
    private static String KEY_LAYOUT = "layout";
    private static String KEY_CONTENT_SIZE = "contentSize";
    private static String KEY_SCROLL_DIRECTION = "scrollDirection";
    /**
     * Created by getWidget together with the recycler and null until then. Every notify path is
     * guarded by the restore-state check, so data calls made before the view exists only edit
     * sections and the view picks the data up on its first bind.
     */
    private SegmentAdapter adapter = null;
    /**
     * Replaced rather than reconfigured by createLayoutManager whenever the layout number, the
     * data or a template changes. The edge listener, the reaching offsets and the item-display
     * listener are installed again on each new instance.
     */
    private CollectionLayoutManager layoutManager = null;
    /**
     * Made at most once, for the first non-list layout, and reused by every later grid manager.
     * The spacing keys set through minLineSpace and minItemSpace therefore survive a change
     * between grid layouts. cleanup drops it together with the recycler.
     */
    private DividerDecoration itemDecoration = null;
    private CollectionRecyclerView recyclerView;
    private CollectionLayoutData layoutData;
    private boolean wrapContent;
    private ItemTouchHelper itemTouchHelper = null;
    private ScrollTarget dragCallback;
    private Object reorderCallbackFunction = null;
    /**
     * The four flags below are recomputed from the scrollingEvents table each time that table is
     * applied, and the listeners read them. Pull and push turn on only when their callback and
     * both of their refresh views exist and the layout is not 3.
     */
    private boolean pullEnabled = false;
    private boolean pushEnabled = false;
    private boolean reachingBeginningEnabled = false;
    private boolean reachingEndEnabled = false;
    /**
     * The sizes of these vectors are used as a fixed offset before the first data row when insert
     * and remove positions are computed. For example, with two header widgets, the first row of an
     * empty widget is inserted at position 2.
     */
    private Vector<RowInfo> headerWidgets;
    private Vector<RowInfo> footerWidgets;
    private nj widgetEventListener;
    private WidgetDataChangeListener widgetDataChangeListener;
    private nb templateEventListener;
    /**
     * createRowMetaInfo casts this to String and copies it into every row's meta info, together
     * with footerSkinName.
     */
    private Object headerSkinName = null;
    private Object footerSkinName = null;
    /**
     * Besides these two modes, 2 is used as a third mode for set operations; bindRowAnimation tells
     * all three apart to pick add, remove or set animation data.
     */
    private final int DATA_MODE_APPEND = 0;
    private final int DATA_MODE_UPDATE = 1;
    /**
     * Set at the start of each public data call. bindRowAnimation reads it to decide whether the
     * caller's animation table is stored on each touched row as add, remove or set data.
     */
    private int dataOperationMode;
    /**
     * Ids of every widget inside the registered templates, in first-seen order and without
     * duplicates. bindRowWidget, appendLayoutDataAt and bindTemplateProperties look each id up
     * both in a template and in widgetDataMap. The set is cleared by clearAllData and by the
     * template replacement methods, and is rebuilt on demand by registerTemplates whenever a data
     * call finds it empty.
     */
    private LinkedHashSet<String> templateIds = new LinkedHashSet<>();
    /**
     * The data model. It holds one SectionInfo per section, or a single section with every row
     * when the data has no sections. initLayoutData hands this same vector to
     * CollectionLayoutData.
     */
    private Vector<SectionInfo> sections = new Vector<>(1);
    /**
     * A row's viewType is the index of its template in this list, or of the string title for plain
     * string headers. Entries are only ever appended, so a view type number stays the same for the
     * life of the widget.
     */
    private ArrayList<Object> widgetIdList = new ArrayList<>();
    private com.solvavo.api.ui.gv sectionHeaderTemplate = null;
    private com.solvavo.api.ui.gv sectionFooterTemplate = null;
    private com.solvavo.api.ui.gv itemTemplate = null;
    private LuaTable widgetDataMap;
    /**
     * Row, header and footer templates other than the three defaults. They are collected so they
     * can be passed to CommonUtil.b in one batch after rows are added, and they are removed from
     * the list again when their rows or sections go away.
     */
    private ArrayList<LuaWidget> templateList;
    /**
     * For each widget type, the property names that any row has set. bindRowWidget resets just
     * those properties on a reused widget from the template before it applies the new row, so a
     * value from an earlier row does not carry over. The map is null until initLayoutData runs,
     * and while it is null nothing is recorded.
     */
    private Map<LuaWidget.c, HashSet<String>> skinTypeProperties = null;
    private CollectionItemAnimator itemAnimator = null;
    /**
     * Passed to the item animator as its callback. A non-null value also makes
     * updateAnimationState create the animator.
     */
    private Object animationData = null;
    private SegmentItemView pullWidget = null;
    private SegmentItemView releasePullWidget = null;
    private SegmentItemView pushWidget = null;
    private SegmentItemView releasePushWidget = null;
    private TemplateContainer pullWidgetHolder;
    private TemplateContainer releasePullWidgetHolder;
    private TemplateContainer pushWidgetHolder;
    private TemplateContainer releasePushWidgetHolder;
    /**
     * Sent by the adapter's onItemSelected. It stores the tapped index path in layoutData and then
     * runs the script's onItemSelect.
     */
    Function itemSelectFunction = new ItemSelectFunction();
    /**
     * Holds one cloned template per adapter view type. measureRow builds the clones on demand, so
     * measuring many rows of one type reuses a single widget.
     */
    private Hashtable<Integer, Object> viewTypeCache;
    private ScrollEventListener scrollEventListener = new ScrollEventListener() {
        // Called when scrolling reaches the start. The posted Bundle holds the widget, the offset
        // the manager reported and the current contentOffset table built by getScrollOffset.
        @Override
        public final void onReachingBeginning(int scrollOffset) {
            // Goes through this class's getTable, which has no case for this key and so returns
            // the stored table or nil. The table is read again on every event, so removing a
            // callback takes effect without reattaching the listener.
            Object scrollingEvents = getTable(KEY_SCROLLING_EVENTS);
            if (scrollingEvents != LuaNil.nil) {
                Object onReachingBeginningFunction = ((LuaTable) scrollingEvents).getTable(KEY_ON_REACHING_BEGINNING);
                if (onReachingBeginningFunction != LuaNil.nil) {
                    // Stays set until resetScrollEvent on scrollingListener puts it back to
                    // EVENT_NONE.
                    scrollEventState = EVENT_REACHING_BEGINNING;
                    // what is 1 and obj is the Function to run. The Bundle keys key0, key1 and
                    // key2 carry the arguments in order, widget first; every callback message in
                    // this class uses this same shape.
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = onReachingBeginningFunction;
                    Bundle bundle = new Bundle(3);
                    bundle.putSerializable("key0", CollectionViewWidget.this);
                    bundle.putSerializable("key1", scrollOffset);
                    bundle.putSerializable("key2", getScrollOffset());
                    msg.setData(bundle);
                    KonyMain.getActContext();
                    KonyMain.X().sendMessage(msg);
                }
            }
        }

        @Override
        public final void onReachingEnd(int scrollOffset) {
            Object scrollingEvents = getTable(KEY_SCROLLING_EVENTS);
            if (scrollingEvents != LuaNil.nil) {
                Object onReachingEndFunction = ((LuaTable) scrollingEvents).getTable(KEY_ON_REACHING_END);
                if (onReachingEndFunction != LuaNil.nil) {
                    scrollEventState = EVENT_REACHING_END;
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = onReachingEndFunction;
                    Bundle bundle = new Bundle(3);
                    bundle.putSerializable("key0", CollectionViewWidget.this);
                    bundle.putSerializable("key1", scrollOffset);
                    bundle.putSerializable("key2", getScrollOffset());
                    msg.setData(bundle);
                    KonyMain.getActContext();
                    KonyMain.X().sendMessage(msg);
                }
            }
        }
    };
    /**
     * Values of scrollEventState. Pull reuses the beginning value and push reuses the end value.
     */
    protected static int EVENT_REACHING_BEGINNING = 1000;
    protected static int EVENT_REACHING_END = 1001;
    protected static int EVENT_NONE = 1002;
    protected int scrollEventState = EVENT_NONE;
    /**
     * Given to the recycler when pull or push is enabled. The edge callbacks here send only the
     * widget. onPull and onPush also check their enabled flag, so a callback that is still set
     * after its refresh views are gone does not fire.
     */
    private ScrollingListener scrollingListener = new ScrollingListener() {
        public final void onReachingBeginning() {
            Object scrollingEvents = getTable(KEY_SCROLLING_EVENTS);
            if (scrollingEvents != LuaNil.nil) {
                Object onReachingBeginning = ((LuaTable) scrollingEvents).getTable(KEY_ON_REACHING_BEGINNING);
                if (onReachingBeginning != LuaNil.nil) {
                    scrollEventState = EVENT_REACHING_BEGINNING;
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = onReachingBeginning;
                    Bundle bundle = new Bundle(1);
                    bundle.putSerializable("key0", CollectionViewWidget.this);
                    msg.setData(bundle);
                    KonyMain.getActContext();
                    KonyMain.X().sendMessage(msg);
                }
            }
        }

        public final void onReachingEnd() {
            Object scrollingEvents = getTable(KEY_SCROLLING_EVENTS);
            if (scrollingEvents != LuaNil.nil) {
                Object onReachingEnd = ((LuaTable) scrollingEvents).getTable(KEY_ON_REACHING_END);
                if (onReachingEnd != LuaNil.nil) {
                    scrollEventState = EVENT_REACHING_END;
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = onReachingEnd;
                    Bundle bundle = new Bundle(1);
                    bundle.putSerializable("key0", CollectionViewWidget.this);
                    msg.setData(bundle);
                    KonyMain.getActContext();
                    KonyMain.X().sendMessage(msg);
                }
            }
        }

        @Override
        public final void onPull() {
            Object scrollingEvents = getTable(KEY_SCROLLING_EVENTS);
            if (scrollingEvents != LuaNil.nil) {
                Object onPull = ((LuaTable) scrollingEvents).getTable(KEY_ON_PULL);
                // Both conditions must hold: a pull callback must be stored and pull must have
                // been enabled by updatePullPushEnabled.
                if (onPull != LuaNil.nil && pullEnabled) {
                    scrollEventState = EVENT_REACHING_BEGINNING;
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = onPull;
                    Bundle bundle = new Bundle(1);
                    bundle.putSerializable("key0", CollectionViewWidget.this);
                    msg.setData(bundle);
                    KonyMain.getActContext();
                    KonyMain.X().sendMessage(msg);
                }
            }
        }

        @Override
        public final void onPush() {
            Object scrollingEvents = getTable(KEY_SCROLLING_EVENTS);
            if (scrollingEvents != LuaNil.nil) {
                Object onPush = ((LuaTable) scrollingEvents).getTable(KEY_ON_PUSH);
                if (onPush != LuaNil.nil && pushEnabled) {
                    scrollEventState = EVENT_REACHING_END;
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = onPush;
                    Bundle bundle = new Bundle(1);
                    bundle.putSerializable("key0", CollectionViewWidget.this);
                    msg.setData(bundle);
                    KonyMain.getActContext();
                    KonyMain.X().sendMessage(msg);
                }
            }
        }

        // These four methods expose the flags computed by updateReachingEdges and
        // updatePullPushEnabled to the recycler that holds this listener.
        public final boolean isReachingBeginningEnabled() {
            return reachingBeginningEnabled;
        }

        public final boolean isReachingEndEnabled() {
            return reachingEndEnabled;
        }

        @Override
        public final boolean isPullEnabled() {
            return pullEnabled;
        }

        @Override
        public final boolean isPushEnabled() {
            return pushEnabled;
        }

        @Override
        public final void resetScrollEvent() {
            scrollEventState = EVENT_NONE;
        }
    };
    /**
     * Created once by setTouchListener and stored on the recycler. cleanup clears it along with
     * the recycler.
     */
    private DragListener dragListener = null;

    /**
     * Constructor for a widget built from one property table. Templates are resolved and
     * registered before initLayoutData, because populateData and the template id set depend on
     * them.
     */
    public CollectionViewWidget(LuaTable table, long jsObjectHandle) {
        // In this single-table form every property is already in the table passed to super. Only
        // the state kept outside that table is read back here: the data map, the templates, the
        // layout model and the selection mode.
        super(table, nl.tl());
        ((KonyJSObject) (Object) this).aOO = jsObjectHandle;
        // The listeners are created before any template is set, because createTemplateForRow,
        // bindRowWidget and the data-change path hand them to every bound widget.
        this.widgetEventListener = createWidgetEventListener();
        this.widgetDataChangeListener = createWidgetDataChangeListener();
        this.templateEventListener = createTemplateEventListener();
        // Read before initLayoutData, because populateData, which initLayoutData calls, only runs
        // when a data map exists.
        if (super.getTable(KEY_WIDGET_DATA_MAP) != LuaNil.nil) {
            this.widgetDataMap = (LuaTable) super.getTable(KEY_WIDGET_DATA_MAP);
        }
        if (super.getTable(KEY_ITEM_TEMPLATE) != LuaNil.nil) {
            Object itemTemplate = super.getTable(KEY_ITEM_TEMPLATE);
            // A template may be given by name. TemplateResolver turns the string into a template
            // object before the cast.
            if (itemTemplate instanceof String) {
                itemTemplate = TemplateResolver.resolve(itemTemplate);
            }
            // Passing null as the previous template means nothing is handed back before the new
            // template is registered with this widget.
            this.setItemTemplate((com.solvavo.api.ui.gv) itemTemplate, null);
        }
        if (super.getTable(KEY_SECTION_HEADER_TEMPLATE) != LuaNil.nil) {
            Object sectionHeaderTemplate = super.getTable(KEY_SECTION_HEADER_TEMPLATE);
            if (sectionHeaderTemplate instanceof String) {
                sectionHeaderTemplate = TemplateResolver.resolve(sectionHeaderTemplate);
            }
            this.setSectionHeaderTemplate((com.solvavo.api.ui.gv) sectionHeaderTemplate, null);
        }
        if (super.getTable(KEY_SECTION_FOOTER_TEMPLATE) != LuaNil.nil) {
            Object sectionFooterTemplate = super.getTable(KEY_SECTION_FOOTER_TEMPLATE);
            if (sectionFooterTemplate instanceof String) {
                sectionFooterTemplate = TemplateResolver.resolve(sectionFooterTemplate);
            }
            this.setSectionFooterTemplate((com.solvavo.api.ui.gv) sectionFooterTemplate, null);
        }
        this.initLayoutData();
        // Applied after initLayoutData, because that call replaces layoutData and would discard
        // values set earlier.
        if (super.getTable(KEY_RETAIN_SELECTION) != LuaNil.nil) {
            boolean retainSelection = (Boolean) super.getTable(KEY_RETAIN_SELECTION);
            this.layoutData.retainSelection = retainSelection;
        }
        if (super.getTable(KEY_SELECTION_BEHAVIOR) != LuaNil.nil) {
            // Script numbers arrive as Double. Mode 2 keeps a selected flag on many rows. Modes 0
            // and 1 keep a single selected index path, and mode 1 also keeps the selected row
            // object.
            int selectionBehavior = ((Double) super.getTable(KEY_SELECTION_BEHAVIOR)).intValue();
            this.layoutData.selectionBehavior = selectionBehavior;
        }
        if (super.getTable(ATTR_WIDGET_CONTAINER_HEIGHT) != LuaNil.nil) {
            super.bRegisterForHeightChange = true;
        }
    }

    public CollectionViewWidget(LuaTable baseProps, LuaTable layoutProps, LuaTable pspConfigProps, long jsObjectHandle) {
        // The capacity passed to super is the total entry count of the three tables, counting 0
        // for any that is null, so the property map starts large enough for all of them. baseProps
        // is read without a null check below.
        super(0, (baseProps != null ? baseProps.map.size() : 0) + (layoutProps != null ? layoutProps.map.size() : 0) + (pspConfigProps != null ? pspConfigProps.map.size() : 0), 1.0f, true);
        ((KonyJSObject) (Object) this).aOO = jsObjectHandle;
        this.widgetEventListener = createWidgetEventListener();
        this.widgetDataChangeListener = createWidgetDataChangeListener();
        this.templateEventListener = createTemplateEventListener();
        super.setTable(ATTR_WIDGET_ID, baseProps.getTable(ATTR_WIDGET_ID));
        super.init(baseProps, layoutProps, pspConfigProps);
        if (baseProps.getTable(KEY_SKIN) != LuaNil.nil) {
            super.setTable(KEY_SKIN, baseProps.getTable(KEY_SKIN));
        }
        if (baseProps.getTable(KEY_ITEM_SKIN) != LuaNil.nil) {
            super.setTable(KEY_ITEM_SKIN, baseProps.getTable(KEY_ITEM_SKIN));
        }
        if (baseProps.getTable(KEY_ITEM_SELECTED_SKIN) != LuaNil.nil) {
            super.setTable(KEY_ITEM_SELECTED_SKIN, baseProps.getTable(KEY_ITEM_SELECTED_SKIN));
        }
        if (baseProps.getTable(KEY_SECTION_HEADER_SKIN) != LuaNil.nil) {
            super.setTable(KEY_SECTION_HEADER_SKIN, baseProps.getTable(KEY_SECTION_HEADER_SKIN));
        }
        if (baseProps.getTable(KEY_SECTION_FOOTER_SKIN) != LuaNil.nil) {
            super.setTable(KEY_SECTION_FOOTER_SKIN, baseProps.getTable(KEY_SECTION_FOOTER_SKIN));
        }
        if (baseProps.getTable(KEY_WIDGET_DATA_MAP) != LuaNil.nil) {
            this.widgetDataMap = (LuaTable) baseProps.getTable(KEY_WIDGET_DATA_MAP);
        }
        // Templates are resolved and registered before data is stored and before initLayoutData
        // runs, so that populateData can bind rows to them.
        if (baseProps.getTable(KEY_ITEM_TEMPLATE) != LuaNil.nil) {
            Object itemTemplate = baseProps.getTable(KEY_ITEM_TEMPLATE);
            if (itemTemplate instanceof String) {
                itemTemplate = TemplateResolver.resolve(itemTemplate);
            }
            this.setItemTemplate((com.solvavo.api.ui.gv) itemTemplate, null);
        }
        if (baseProps.getTable(KEY_SECTION_HEADER_TEMPLATE) != LuaNil.nil) {
            Object sectionHeaderTemplate = baseProps.getTable(KEY_SECTION_HEADER_TEMPLATE);
            if (sectionHeaderTemplate instanceof String) {
                sectionHeaderTemplate = TemplateResolver.resolve(sectionHeaderTemplate);
            }
            this.setSectionHeaderTemplate((com.solvavo.api.ui.gv) sectionHeaderTemplate, null);
        }
        if (baseProps.getTable(KEY_SECTION_FOOTER_TEMPLATE) != LuaNil.nil) {
            Object sectionFooterTemplate = baseProps.getTable(KEY_SECTION_FOOTER_TEMPLATE);
            if (sectionFooterTemplate instanceof String) {
                sectionFooterTemplate = TemplateResolver.resolve(sectionFooterTemplate);
            }
            this.setSectionFooterTemplate((com.solvavo.api.ui.gv) sectionFooterTemplate, null);
        }
        // Stored raw through super so that populateData, run by initLayoutData just below, finds
        // the data and calls setData on it. Going through this class's setTable would hand setData
        // to a separate task instead.
        if (baseProps.getTable(KEY_DATA) != LuaNil.nil) {
            super.setTable(KEY_DATA, baseProps.getTable(KEY_DATA));
        }
        this.initLayoutData();
        // The remaining base properties are copied raw into the table. Their effect on the view is
        // applied later, when getWidget reads them back.
        if (baseProps.getTable(KEY_MIN_LINE_SPACE) != LuaNil.nil) {
            super.setTable(KEY_MIN_LINE_SPACE, baseProps.getTable(KEY_MIN_LINE_SPACE));
        }
        if (baseProps.getTable(KEY_MIN_ITEM_SPACE) != LuaNil.nil) {
            super.setTable(KEY_MIN_ITEM_SPACE, baseProps.getTable(KEY_MIN_ITEM_SPACE));
        }
        if (baseProps.getTable(KEY_ON_ITEM_SELECT) != LuaNil.nil) {
            super.setTable(KEY_ON_ITEM_SELECT, baseProps.getTable(KEY_ON_ITEM_SELECT));
        }
        if (baseProps.getTable(ATTR_WIDGET_ISVISIBLE) != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ISVISIBLE, baseProps.getTable(ATTR_WIDGET_ISVISIBLE));
        }
        if (baseProps.getTable(KEY_RETAIN_SELECTION) != LuaNil.nil) {
            boolean retainSelection = (Boolean) baseProps.getTable(KEY_RETAIN_SELECTION);
            this.layoutData.retainSelection = retainSelection;
        }
        if (baseProps.getTable(KEY_ON_SWIPE) != LuaNil.nil) {
            super.setTable(KEY_ON_SWIPE, baseProps.getTable(KEY_ON_SWIPE));
        }
        if (baseProps.getTable(KEY_SELECTION_BEHAVIOR) != LuaNil.nil) {
            int selectionBehavior = ((Double) baseProps.getTable(KEY_SELECTION_BEHAVIOR)).intValue();
            this.layoutData.selectionBehavior = selectionBehavior;
        }
        if (baseProps.getTable("autogrowMode") != LuaNil.nil) {
            super.setTable("autogrowMode", baseProps.getTable("autogrowMode"));
        }
        if (baseProps.getTable(KEY_SCROLLING_EVENTS) != LuaNil.nil) {
            super.setTable(KEY_SCROLLING_EVENTS, baseProps.getTable(KEY_SCROLLING_EVENTS));
        }
        if (baseProps.getTable(KEY_PULL_TO_REFRESH_VIEW) != LuaNil.nil) {
            super.setTable(KEY_PULL_TO_REFRESH_VIEW, baseProps.getTable(KEY_PULL_TO_REFRESH_VIEW));
        }
        if (baseProps.getTable(KEY_RELEASE_TO_PULL_REFRESH_VIEW) != LuaNil.nil) {
            super.setTable(KEY_RELEASE_TO_PULL_REFRESH_VIEW, baseProps.getTable(KEY_RELEASE_TO_PULL_REFRESH_VIEW));
        }
        if (baseProps.getTable(KEY_PUSH_TO_REFRESH_VIEW) != LuaNil.nil) {
            super.setTable(KEY_PUSH_TO_REFRESH_VIEW, baseProps.getTable(KEY_PUSH_TO_REFRESH_VIEW));
        }
        if (baseProps.getTable(KEY_RELEASE_TO_PUSH_REFRESH_VIEW) != LuaNil.nil) {
            super.setTable(KEY_RELEASE_TO_PUSH_REFRESH_VIEW, baseProps.getTable(KEY_RELEASE_TO_PUSH_REFRESH_VIEW));
        }
        if (baseProps.getTable(KEY_REACHING_BEGINNING_OFFSET) != LuaNil.nil) {
            super.setTable(KEY_REACHING_BEGINNING_OFFSET, baseProps.getTable(KEY_REACHING_BEGINNING_OFFSET));
        }
        if (baseProps.getTable(KEY_REACHING_END_OFFSET) != LuaNil.nil) {
            super.setTable(KEY_REACHING_END_OFFSET, baseProps.getTable(KEY_REACHING_END_OFFSET));
        }
        if (baseProps.getTable(KEY_ON_SCROLL_START) != LuaNil.nil) {
            super.setTable(KEY_ON_SCROLL_START, baseProps.getTable(KEY_ON_SCROLL_START));
        }
        if (baseProps.getTable(KEY_ON_SCROLLING) != LuaNil.nil) {
            super.setTable(KEY_ON_SCROLLING, baseProps.getTable(KEY_ON_SCROLLING));
        }
        if (baseProps.getTable(KEY_ON_SCROLL_TOUCH_RELEASED) != LuaNil.nil) {
            super.setTable(KEY_ON_SCROLL_TOUCH_RELEASED, baseProps.getTable(KEY_ON_SCROLL_TOUCH_RELEASED));
        }
        if (baseProps.getTable(KEY_ON_SCROLL_END) != LuaNil.nil) {
            super.setTable(KEY_ON_SCROLL_END, baseProps.getTable(KEY_ON_SCROLL_END));
        }
        if (baseProps.getTable(KEY_ENABLE_REORDERING) != LuaNil.nil) {
            super.setTable(KEY_ENABLE_REORDERING, baseProps.getTable(KEY_ENABLE_REORDERING));
        }
        if (baseProps.getTable(KEY_ON_ITEM_DISPLAY) != LuaNil.nil) {
            super.setTable(KEY_ON_ITEM_DISPLAY, baseProps.getTable(KEY_ON_ITEM_DISPLAY));
        }
        if (baseProps.getTable(KEY_CONTENT_OFFSET) != LuaNil.nil) {
            super.setTable(KEY_CONTENT_OFFSET, baseProps.getTable(KEY_CONTENT_OFFSET));
        }
        if (baseProps.getTable(KEY_LAYOUT) != LuaNil.nil) {
            super.setTable(KEY_LAYOUT, baseProps.getTable(KEY_LAYOUT));
        }
        if (baseProps.getTable(KEY_CONTENT_SIZE) != LuaNil.nil) {
            super.setTable(KEY_CONTENT_SIZE, baseProps.getTable(KEY_CONTENT_SIZE));
        }
        if (baseProps.getTable(KEY_SELECTED_ITEM_INDEX) != LuaNil.nil) {
            super.setTable(KEY_SELECTED_ITEM_INDEX, baseProps.getTable(KEY_SELECTED_ITEM_INDEX));
        }
        if (baseProps.getTable(KEY_SELECTED_ITEM_INDICES) != LuaNil.nil) {
            super.setTable(KEY_SELECTED_ITEM_INDICES, baseProps.getTable(KEY_SELECTED_ITEM_INDICES));
        }
        if (baseProps.getTable(KEY_SCROLL_DIRECTION) != LuaNil.nil) {
            super.setTable(KEY_SCROLL_DIRECTION, baseProps.getTable(KEY_SCROLL_DIRECTION));
        }
        if (layoutProps != null) {
            if (layoutProps.getTable(ATTR_WIDGET_PADDING) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_PADDING, layoutProps.getTable(ATTR_WIDGET_PADDING));
            }
            if (layoutProps.getTable(ATTR_WIDGET_MARGIN) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_MARGIN, layoutProps.getTable(ATTR_WIDGET_MARGIN));
            }
            if (layoutProps.getTable(ATTR_WIDGET_MARGIN_IN_PIXEL) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_MARGIN_IN_PIXEL, layoutProps.getTable(ATTR_WIDGET_MARGIN_IN_PIXEL));
            }
            if (layoutProps.getTable(ATTR_WIDGET_PADDING_IN_PIXEL) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_PADDING_IN_PIXEL, layoutProps.getTable(ATTR_WIDGET_PADDING_IN_PIXEL));
            }
            if (layoutProps.getTable(ATTR_WIDGET_CONTAINER_HEIGHT) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_CONTAINER_HEIGHT, layoutProps.getTable(ATTR_WIDGET_CONTAINER_HEIGHT));
                // The numeric part of the container height becomes anr, the percentage qE uses. A
                // value with no number leaves anr unchanged, but the height-change flag is still
                // set.
                Object aWeight = CommonUtil.i(layoutProps.getTable(ATTR_WIDGET_CONTAINER_HEIGHT), 1);
                if (aWeight != null) {
                    super.anr = ((Double) aWeight).floatValue();
                }
                super.bRegisterForHeightChange = true;
            }
            if (layoutProps.getTable(ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE, layoutProps.getTable(ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE));
            }
        }
    }

    /**
     * Creates a fresh layout model over the shared sections vector and resets the recorded skin
     * properties. populateData runs only when a data map exists, because binding rows needs it.
     */
    private void initLayoutData() {
        this.layoutData = new CollectionLayoutData(this.sections);
        // A new map turns recording on in bindTemplateProperties and recordSkinProperty, and drops
        // names recorded for an earlier model.
        this.skinTypeProperties = new HashMap<>();
        if (this.widgetDataMap != null) {
            this.populateData();
        }
    }

    /**
     * The pull views arrive as two separate properties. Whichever of the pair is set last installs
     * both on the recycler, so either order works. A value that is neither a name nor a
     * TemplateContainer is ignored.
     */
    private void setPullToRefreshView(Object pullToRefreshView) {
        if (pullToRefreshView instanceof String) {
            pullToRefreshView = TemplateResolver.resolve(pullToRefreshView);
        }
        if (pullToRefreshView instanceof TemplateContainer) {
            this.pullWidgetHolder = (TemplateContainer) pullToRefreshView;
            this.pullWidget = (SegmentItemView) this.pullWidgetHolder.getWidget();
        }
        if (this.pullWidget != null && this.releasePullWidget != null) {
            this.recyclerView.setPullRefreshViews(this.pullWidget, this.releasePullWidget);
        }
    }

    private void setReleaseToPullRefreshView(Object releaseToPullRefreshView) {
        if (releaseToPullRefreshView instanceof String) {
            releaseToPullRefreshView = TemplateResolver.resolve(releaseToPullRefreshView);
        }
        if (releaseToPullRefreshView instanceof TemplateContainer) {
            this.releasePullWidgetHolder = (TemplateContainer) releaseToPullRefreshView;
            this.releasePullWidget = (SegmentItemView) this.releasePullWidgetHolder.getWidget();
        }
        if (this.pullWidget != null && this.releasePullWidget != null) {
            this.recyclerView.setPullRefreshViews(this.pullWidget, this.releasePullWidget);
        }
    }

    /**
     * Same pairing rule as for the pull views, applied to the push and release-to-push views.
     */
    private void setPushToRefreshView(Object pushToRefreshView) {
        if (pushToRefreshView instanceof String) {
            pushToRefreshView = TemplateResolver.resolve(pushToRefreshView);
        }
        if (pushToRefreshView instanceof TemplateContainer) {
            this.pushWidgetHolder = (TemplateContainer) pushToRefreshView;
            this.pushWidget = (SegmentItemView) this.pushWidgetHolder.getWidget();
        }
        if (this.pushWidget != null && this.releasePushWidget != null) {
            this.recyclerView.setPushRefreshViews(this.pushWidget, this.releasePushWidget);
        }
    }

    private void setReleaseToPushRefreshView(Object releaseToPushRefreshView) {
        if (releaseToPushRefreshView instanceof String) {
            releaseToPushRefreshView = TemplateResolver.resolve(releaseToPushRefreshView);
        }
        if (releaseToPushRefreshView instanceof TemplateContainer) {
            this.releasePushWidgetHolder = (TemplateContainer) releaseToPushRefreshView;
            this.releasePushWidget = (SegmentItemView) this.releasePushWidgetHolder.getWidget();
        }
        if (this.pushWidget != null && this.releasePushWidget != null) {
            this.recyclerView.setPushRefreshViews(this.pushWidget, this.releasePushWidget);
        }
    }

    /**
     * Only a numeric value of exactly 1 turns autogrow on. Any other value leaves the current
     * setting as it is instead of turning it off.
     */
    private void updateAutogrowMode() {
        Object aGrowMode = super.getTable("autogrowMode");
        if (aGrowMode != LuaNil.nil) {
            Object autoGrowMode = CommonUtil.i(aGrowMode, 1);
            if (autoGrowMode != null && 1 == ((Double) autoGrowMode).intValue()) {
                this.setAutogrow(true);
            }
        }
    }

    /**
     * Both the recycler and the layout model hold the flag. SegmentAdapter.bindHolder reads the
     * model's copy to decide whether rows get the recycler's measured height as their parent
     * height.
     */
    private void setAutogrow(boolean enable) {
        this.recyclerView.setAutogrow(enable);
        this.layoutData.autogrow = enable;
    }

    /**
     * Each flag follows whether its callback exists in the given table. e and getWidget attach the
     * edge listener only when at least one of the two is set.
     */
    private void updateReachingEdges(LuaTable props) {
        if (props.getTable(KEY_ON_REACHING_BEGINNING) != LuaNil.nil) {
            this.reachingBeginningEnabled = true;
        } else {
            this.reachingBeginningEnabled = false;
        }
        if (props.getTable(KEY_ON_REACHING_END) != LuaNil.nil) {
            this.reachingEndEnabled = true;
        } else {
            this.reachingEndEnabled = false;
        }
    }

    /**
     * Layout 3 is the list layout (FlexLayoutManager), which never gets pull or push refresh. Each
     * direction also needs its callback and both of its views.
     */
    private void updatePullPushEnabled(LuaTable props) {
        if (props.getTable(KEY_ON_PULL) != LuaNil.nil && this.pullWidget != null && this.releasePullWidget != null && this.layoutData.layout != 3) {
            this.pullEnabled = true;
        } else {
            this.pullEnabled = false;
        }
        if ((props.getTable(KEY_ON_PUSH) != LuaNil.nil & this.pushWidget != null) && this.releasePushWidget != null && this.layoutData.layout != 3) {
            this.pushEnabled = true;
        } else {
            this.pushEnabled = false;
        }
    }

    /**
     * nil becomes null, which setSelectedItem treats as a request to clear the selection.
     */
    private void setSelectedItemProperty(Object value, String propertyName) {
        LuaTable table = value != LuaNil.nil ? (LuaTable) value : null;
        setSelectedItem(table, propertyName);
    }

    /**
     * Safe to call repeatedly in either direction. Enabling creates the drag callback and the
     * touch helper only if they are missing, with the callback installed before the helper that
     * wraps it. Disabling detaches and drops both.
     */
    private void setReorderingEnabled(boolean enable) {
        if (!enable) {
            if (this.dragCallback != null) {
                this.recyclerView.setDragCallback(null);
                this.dragCallback = null;
            }
            if (this.itemTouchHelper != null) {
                this.itemTouchHelper.attachToRecyclerView(null);
                this.itemTouchHelper = null;
            }
        } else {
            if (this.dragCallback == null) {
                this.dragCallback = new DragCallback();
                recyclerView.setDragCallback(this.dragCallback);
            }
            if (this.itemTouchHelper == null) {
                this.itemTouchHelper = new ItemTouchHelper(new DragTouchCallback(this.dragCallback));
                this.itemTouchHelper.attachToRecyclerView(this.recyclerView);
            }
        }
    }

    /**
     * Interning lets every branch below compare with ==. A key that is not a String fails this
     * cast.
     */
    @Override
    public final void setTable(Object key, Object value) {
        String attribName = ((String) key).intern();
        if (attribName == KEY_DATA) {
            ne task;
            // Data is not applied inline. The Runnable is wrapped in a task and sN is called on
            // it. The Runnable runs setData, passing null for nil, which empties the widget.
            KonyMain.a(task = new ne(new Runnable() {
                @Override
                public final void run() {
                    setData(value != LuaNil.nil ? (LuaTable) value : null, null);
                }
            }));
            task.sN();
        } else if (attribName == KEY_SELECTED_ITEM_INDEX) {
            // The selection keys go to helpers that either apply the value now or, when there is
            // no data yet, store it raw for getWidget to apply later.
            setSelectedItemProperty(value != LuaNil.nil ? (LuaTable) value : null, KEY_SELECTED_ITEM_INDEX);
        } else if (attribName == KEY_SELECTED_ITEM_INDICES) {
            setSelectedItems(value != LuaNil.nil ? (LuaTable) value : null, KEY_SELECTED_ITEM_INDICES);
        } else if (attribName == KEY_WIDGET_DATA_MAP) {
            // The map is held in a field, not in the property table, and getTable returns it from
            // that field. null or nil removes it, after which setData, addAll and the other calls
            // that need it throw a LuaError.
            if (value != null && value != LuaNil.nil) {
                this.widgetDataMap = (LuaTable) value;
            } else {
                this.widgetDataMap = null;
            }
        } else if (attribName == KEY_ITEM_TEMPLATE) {
            // A nil template is ignored, so the current template stays. A name string is resolved
            // before the replacement.
            if (value == null || value == LuaNil.nil) {
                return;
            }
            Object itemTemplate = value;
            if (value instanceof String) {
                itemTemplate = TemplateResolver.resolve(value);
            }
            replaceItemTemplate((com.solvavo.api.ui.gv) itemTemplate);
        } else if (attribName == KEY_SECTION_HEADER_TEMPLATE) {
            if (value == null || value == LuaNil.nil) {
                return;
            }
            Object sectionHeaderTemplate = value;
            if (value instanceof String) {
                sectionHeaderTemplate = TemplateResolver.resolve(value);
            }
            replaceSectionHeaderTemplate((com.solvavo.api.ui.gv) sectionHeaderTemplate);
        } else if (attribName == KEY_SECTION_FOOTER_TEMPLATE) {
            if (value == null || value == LuaNil.nil) {
                return;
            }
            Object sectionFooterTemplate = value;
            if (value instanceof String) {
                sectionFooterTemplate = TemplateResolver.resolve(value);
            }
            replaceSectionFooterTemplate((com.solvavo.api.ui.gv) sectionFooterTemplate);
        } else if (attribName == KEY_SCROLL_DIRECTION) {
            // Stored first because updateLayoutDirection reads the direction back from the table.
            super.setTable(attribName, value);
            updateLayoutDirection();
        } else if (attribName == KEY_RETAIN_SELECTION) {
            // nil or null means false.
            this.layoutData.retainSelection = value != null && value != LuaNil.nil ? ((Boolean) value).booleanValue() : false;
        } else if (attribName == KEY_SELECTION_BEHAVIOR) {
            if (value != null && value != LuaNil.nil) {
                int selBehaviour = ((Double) value).intValue();
                // A change of mode first clears every row's selected flag, so flags left by
                // multi-select mode do not appear in a single-select mode. Setting the mode it
                // already has does nothing.
                if (this.layoutData.selectionBehavior != selBehaviour) {
                    this.clearSelectionState(1);
                    this.layoutData.selectionBehavior = selBehaviour;
                }
            }
        } else {
            super.setTable(attribName, value);
        }
        // In restore state the key and value are also passed to k after the branch above has run.
        if (super.amR == KONY_WIDGET_RESTORE) {
            this.k(attribName, value);
        }
    }

    /**
     * Replaces the default item template. Rows on the old default move to the new one, templateIds
     * is rebuilt from every header and row template still in use, and each row's viewType is
     * recomputed. Example: with widgetIdList [header, oldItem], the new template gets index 2 and
     * every default row moves to view type 2.
     */
    private void replaceItemTemplate(com.solvavo.api.ui.gv newTemplate) {
        templateIds.clear();
        int sectionCount = sections != null ? sections.size() : 0;
        for (int i = 0; i < sectionCount; i++) {
            SectionInfo section = sections.get(i);
            RowInfo header = section.header;
            // Headers with a custom template keep their ids here. The default header template is
            // registered once, after the loop.
            if (header != null && header.template != null && header.template != sectionHeaderTemplate) {
                registerTemplate(header.template);
            }
            Vector rows = section.rows;
            int rowCount = rows.size();
            for (int j = 0; j < rowCount; j++) {
                RowInfo row = ((RowEntry) rows.get(j)).row;
                if (row.template == itemTemplate) {
                    row.template = newTemplate;
                } else if (row.template != null) {
                    registerTemplate(row.template);
                }
                row.viewType = indexOfWidgetId(row.template, row);
            }
            for (int j = 0; j < rowCount; j++) {
                RowInfo row = ((RowEntry) rows.get(j)).row;
            }
        }
        // The outgoing template is handed back as initialPattern before the new one is registered.
        // After this call itemTemplate is the new template, so the next line registers the new
        // template's widgets.
        setItemTemplate(newTemplate, itemTemplate);
        registerTemplate(itemTemplate);
        if (sectionHeaderTemplate != null) {
            registerTemplate(sectionHeaderTemplate);
        }
        // Rows may now show different widgets, so every row's selected flag is cleared.
        clearSelectionState(1);
    }

    /**
     * Section-header counterpart of replaceItemTemplate. Headers on the old default move to the
     * new one and get a new viewType. Headers and rows with custom templates keep their ids in
     * templateIds, and the new header default and the item default are registered at the end.
     */
    private void replaceSectionHeaderTemplate(com.solvavo.api.ui.gv newTemplate) {
        templateIds.clear();
        int sectionCount = sections != null ? sections.size() : 0;
        for (int i = 0; i < sectionCount; i++) {
            SectionInfo section = sections.get(i);
            RowInfo header = section.header;
            if (header != null) {
                if (header.template == sectionHeaderTemplate) {
                    header.template = newTemplate;
                    header.viewType = indexOfWidgetId(newTemplate, header);
                } else if (header.template != null) {
                    registerTemplate(header.template);
                }
            }
            Vector rows = section.rows;
            int rowCount = rows.size();
            for (int j = 0; j < rowCount; j++) {
                RowInfo row = ((RowEntry) rows.get(j)).row;
                if (row.template != null && row.template != itemTemplate) {
                    registerTemplate(row.template);
                }
            }
        }
        setSectionHeaderTemplate(newTemplate, sectionHeaderTemplate);
        registerTemplate(sectionHeaderTemplate);
        registerTemplate(itemTemplate);
    }

    /**
     * Footer counterpart. Unlike the header version, its loop registers every header template, the
     * default one included, and all three defaults are registered at the end.
     */
    private void replaceSectionFooterTemplate(com.solvavo.api.ui.gv newTemplate) {
        templateIds.clear();
        int sectionCount = sections != null ? sections.size() : 0;
        for (int i = 0; i < sectionCount; i++) {
            SectionInfo section = sections.get(i);
            RowInfo header = section.header;
            if (header != null && header.template != null) {
                registerTemplate(header.template);
            }
            Vector rows = section.rows;
            int rowCount = rows.size();
            for (int j = 0; j < rowCount; j++) {
                RowInfo row = ((RowEntry) rows.get(j)).row;
                if (row.template != null && row.template != itemTemplate) {
                    registerTemplate(row.template);
                }
            }
            RowInfo footer = section.footer;
            if (footer != null) {
                if (footer.template == sectionFooterTemplate) {
                    footer.template = newTemplate;
                    footer.viewType = indexOfWidgetId(newTemplate, footer);
                } else if (footer.template != null) {
                    registerTemplate(footer.template);
                }
            }
        }
        setSectionFooterTemplate(newTemplate, sectionFooterTemplate);
        registerTemplate(sectionHeaderTemplate);
        registerTemplate(itemTemplate);
        registerTemplate(sectionFooterTemplate);
    }

    /**
     * Applies one stored property to the live view. In backup state nothing happens here, because
     * getWidget reads every property back when it builds the view.
     */
    @Override
    protected final void e(Object key, Object value) {
        if (super.amR == KONY_WIDGET_BACKUP) {
            return;
        }
        // New data gets a new layout manager, which also reattaches the edge and item-display
        // listeners.
        if (key == KEY_DATA) {
            this.createLayoutManager();
            return;
        }
        if (key == KEY_LAYOUT) {
            // The layout number is read as a Double. The manager is rebuilt only when the number
            // changes, but the list direction is refreshed either way.
            Object layoutValue = CommonUtil.i(value, 1);
            if (layoutValue != null) {
                if (this.layoutData.layout != ((Double) layoutValue).intValue()) {
                    this.layoutData.layout = ((Double) layoutValue).intValue();
                    this.createLayoutManager();
                }
                this.updateLayoutDirection();
            }
            return;
        }
        if (key == KEY_ITEM_TEMPLATE || key == KEY_SECTION_HEADER_TEMPLATE || key == KEY_SECTION_FOOTER_TEMPLATE) {
            this.createLayoutManager();
            return;
        }
        // Both selection keys redraw from the index path held in layoutData. The value is passed
        // along only for updateSelection's match check.
        if (key == KEY_SELECTED_ITEM_INDEX || key == KEY_SELECTED_ITEM_INDICES) {
            KonyApplication.getKonyLoggerInstance().c(0, "LuaCollectionView", "Setting SEGUI SELECTED INDEX as : " + value);
            this.updateSelection(value);
        } else if (key == KEY_SKIN) {
            if (value == null || value == LuaNil.nil) {
                this.recyclerView.setSkin(null);
                return;
            }
            eb skinRef = an.bm(value);
            if (skinRef == null) {
                this.recyclerView.setSkin(null);
                return;
            }
            this.recyclerView.setSkin(skinRef);
        } else if (key == KEY_ITEM_SKIN) {
            if (value != null && value != LuaNil.nil) {
                eb parsedSkin = an.bm(value);
                this.layoutData.itemSkin = parsedSkin;
                if (this.adapter != null) {
                    this.adapter.updateStateDrawables();
                }
            }
            this.refreshAdapter();
        } else if (key == KEY_ITEM_SELECTED_SKIN) {
            if (value != null && value != LuaNil.nil) {
                eb parsedSkin = an.bm(value);
                this.layoutData.itemSelectedSkin = parsedSkin;
                if (this.adapter != null) {
                    this.adapter.updateStateDrawables();
                }
            }
            this.refreshAdapter();
        } else if (key == KEY_SECTION_HEADER_SKIN) {
            if (value != null && value != LuaNil.nil) {
                eb parsedSkin = an.bm(value);
                if (parsedSkin != null) {
                    this.layoutData.sectionHeaderSkin = parsedSkin;
                } else {
                    this.layoutData.sectionHeaderSkin = null;
                }
            } else {
                this.layoutData.sectionHeaderSkin = null;
            }
            this.refreshAdapter();
        } else if (key == KEY_SECTION_FOOTER_SKIN) {
            if (value != null && value != LuaNil.nil) {
                eb parsedSkin = an.bm(value);
                if (parsedSkin != null) {
                    this.layoutData.sectionFooterSkin = parsedSkin;
                } else {
                    this.layoutData.sectionFooterSkin = null;
                }
            } else {
                this.layoutData.sectionFooterSkin = null;
            }
            this.refreshAdapter();
        } else if (key == KEY_PULL_TO_REFRESH_VIEW) {
            // Refresh views are set only for non-nil values. Setting nil leaves the old view on
            // the recycler.
            if (value != null && value != LuaNil.nil) {
                this.setPullToRefreshView(value);
            }
        } else if (key == KEY_RELEASE_TO_PULL_REFRESH_VIEW) {
            if (value != null && value != LuaNil.nil) {
                this.setReleaseToPullRefreshView(value);
            }
        } else if (key == KEY_PUSH_TO_REFRESH_VIEW) {
            if (value != null && value != LuaNil.nil) {
                this.setPushToRefreshView(value);
            }
        } else if (key == KEY_RELEASE_TO_PUSH_REFRESH_VIEW) {
            if (value != null && value != LuaNil.nil) {
                this.setReleaseToPushRefreshView(value);
            }
        } else if (key == KEY_REACHING_BEGINNING_OFFSET) {
            this.setReachingBeginningOffset(value);
        } else if (key == KEY_REACHING_END_OFFSET) {
            this.setReachingEndOffset(value);
        } else if (key == ATTR_WIDGET_ISVISIBLE && value != LuaNil.nil) {
            // The visibility state comes from bX applied to the boolean. A value that is not a
            // Boolean fails the cast.
            boolean showWidget = (Boolean) value;
            this.recyclerView.setVisibilityState(this.bX(showWidget));
        } else if (key == KEY_RETAIN_SELECTION && value != LuaNil.nil) {
            this.refreshAdapter();
        } else if (key == KEY_SELECTION_BEHAVIOR) {
            if (value != null && value != LuaNil.nil && this.layoutData.selectionBehavior != this.layoutData.appliedSelectionBehavior) {
                this.refreshAdapter();
            }
        } else if (key == KEY_MIN_LINE_SPACE) {
            // Only the string part of the value is passed on, and only when a decoration exists.
            // createLayoutManager makes the decoration only for grid layouts, so in layout 3 these
            // spacing keys have no effect.
            if (value != null && value != LuaNil.nil) {
                Object sizeKey = CommonUtil.i(value, 2);
                if (this.itemDecoration != null && sizeKey != null) {
                    this.itemDecoration.setLineSpacingKey((String) sizeKey);
                    this.refreshAdapter();
                }
            }
        } else if (key == KEY_MIN_ITEM_SPACE) {
            if (value != null && value != LuaNil.nil) {
                Object sizeKey = CommonUtil.i(value, 2);
                if (this.itemDecoration != null && sizeKey != null) {
                    this.itemDecoration.setItemSpacingKey((String) sizeKey);
                    this.refreshAdapter();
                }
            }
        } else if (key == ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE) {
            // Sets the base widget's height reference mode, which qE reads. Mode 1 bases the
            // percentage on ans, or on am() when ans is -1. Mode 2 bases it on al().
            Object heightReference = CommonUtil.i(value, 1);
            if (heightReference != null && heightReference != LuaNil.nil) {
                super.amk = ((Double) heightReference).intValue();
                this.qE();
            }
        } else if (key == KEY_WIDGET_DATA_MAP || key == KEY_ITEM_TEMPLATE || key == KEY_SECTION_HEADER_TEMPLATE || key == KEY_SECTION_FOOTER_TEMPLATE) {
            this.refreshAdapter();
        } else if (key == ATTR_WIDGET_CONTAINER_HEIGHT) {
            Object containerHeight = CommonUtil.i(value, 1);
            if (containerHeight != null && containerHeight != LuaNil.nil) {
                super.anr = ((Double) containerHeight).floatValue();
                this.qE();
            }
        } else if (key == KEY_SCROLLING_EVENTS) {
            // The flags are recomputed every time. Listeners are attached when a flag is on but
            // are not detached here, so switching a callback off relies on the flags and the nil
            // checks inside the listeners.
            if (value != null && value != LuaNil.nil) {
                this.updateReachingEdges((LuaTable) value);
                this.updatePullPushEnabled((LuaTable) value);
                if (this.reachingBeginningEnabled || this.reachingEndEnabled) {
                    this.layoutManager.setEdgeListener(this.scrollEventListener);
                }
                if (this.pullEnabled || this.pushEnabled) {
                    this.recyclerView.setScrollingListener(this.scrollingListener);
                }
            }
        } else if (key == KEY_ON_ITEM_DISPLAY) {
            if (value != null && value != LuaNil.nil) {
                // onItemDisplay is wired to the layout manager's item-display listener.
                this.setItemDisplayCallback(value);
            }
        } else if (key == KEY_ON_SCROLL_START || key == KEY_ON_SCROLLING || key == KEY_ON_SCROLL_TOUCH_RELEASED || key == KEY_ON_SCROLL_END) {
            // Any of the four scroll callbacks makes this widget the recycler's scroll host.
            // invokeCallback later runs the callback for whichever key it is given.
            this.recyclerView.setScrollHost(this);
        } else if (key == KEY_ENABLE_REORDERING) {
            // A value that bj does not turn into a Boolean turns reordering off.
            Object enableReordering = CommonUtil.bj(value);
            if (enableReordering == null) {
                this.setReorderingEnabled(false);
            } else {
                this.setReorderingEnabled((Boolean) enableReordering);
            }
        } else if (key == KEY_CONTENT_OFFSET) {
            // Offsets that are not tables are ignored.
            if (value instanceof LuaTable) {
                this.setScrollOffset((LuaTable) value);
            }
        } else if (key == KEY_CONTENT_SIZE) {
            if (value instanceof LuaTable) {
                // Content size only affects layout 3. The full rebind is posted to run after the
                // current call and is skipped if cleanup has run by then.
                this.setContentSize((LuaTable) value);
                recyclerView.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (amR == LuaWidget.KONY_WIDGET_RESTORE) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        } else {
            if (key == ATTR_WIDGET_WIDTH || key == ATTR_WIDGET_HEIGHT) {
                // Cached row views were sized for the old bounds, so the recycled pool is emptied
                // and the manager's layout is reset before the base widget applies the new size.
                recyclerView.getRecycledViewPool().clear();
                layoutManager.resetLayout();
            }
            super.e(key, value);
        }
    }

    /**
     * Computed values come from the model. When the computed value is null or nil, for example
     * with no selection or no data, the raw stored value from super.getTable is returned instead.
     */
    @Override
    public final Object getTable(Object key) {
        Object returnValue = null;
        String attribName = ((String) key).intern();
        if (attribName == KEY_SELECTED_ITEM_INDEX) {
            LuaTable selectedItemTable = null;
            // Both indices must be set; -1 in either means there is no selection. That gives a
            // null table, so the stored value is returned instead.
            if (this.layoutData.selectedSectionIndex != -1 && this.layoutData.selectedRowIndex != -1) {
                selectedItemTable = new LuaTable(2, 0);
                selectedItemTable.add(CommonUtil.fH(this.layoutData.selectedSectionIndex));
                selectedItemTable.add(CommonUtil.fH(this.layoutData.selectedRowIndex));
            }
            returnValue = selectedItemTable;
        } else if (attribName == KEY_SELECTED_ITEM_INDICES) {
            LuaTable selectedItemsTable = null;
            // In mode 2 every section that has selected rows yields {sectionIndex, {rowIndices}},
            // and sections with no selected row are left out. Example: rows 0 and 2 of section 1
            // selected gives {{1, {0, 2}}}.
            if (this.layoutData.selectionBehavior == 2) {
                int size = this.sections.size();
                if (this.sections == null || size <= 0) {
                    returnValue = null;
                } else {
                    for (int i = 0; i < size; ++i) {
                        LuaTable sectionItems = null, indicesArray = null;
                        SectionInfo sect = this.sections.get(i);
                        Vector rows = sect.rows;
                        int numRows = rows.size();
                        for (int j = 0; j < numRows; ++j) {
                            RowInfo rowInfo = ((RowEntry) rows.get(j)).row;
                            if (rowInfo.selected) {
                                if (indicesArray == null) {
                                    indicesArray = new LuaTable(1, 0);
                                }
                                indicesArray.add(CommonUtil.fH(j));
                            }
                        }

                        if (indicesArray != null) {
                            if (selectedItemsTable == null) {
                                selectedItemsTable = new LuaTable(1, 0);
                            }
                            if (sectionItems == null) {
                                sectionItems = new LuaTable(2, 0);
                            }
                            sectionItems.add(CommonUtil.fH(i));
                            sectionItems.add(indicesArray);
                            selectedItemsTable.add(sectionItems);
                        }
                    }
                    returnValue = selectedItemsTable;
                }
            } else if ((this.layoutData.selectionBehavior == 1 || this.layoutData.selectionBehavior == 0) && this.layoutData.selectedSectionIndex != -1 && this.layoutData.selectedRowIndex != -1) {
                selectedItemsTable = new LuaTable(1, 0);
                LuaTable selectedItem = new LuaTable(2, 0);
                selectedItem.add(CommonUtil.fH(this.layoutData.selectedSectionIndex));
                LuaTable items = new LuaTable(1, 0);
                items.add(CommonUtil.fH(this.layoutData.selectedRowIndex));
                selectedItem.add(items);
                selectedItemsTable.add(selectedItem);
                returnValue = selectedItemsTable;
            } else {
                returnValue = selectedItemsTable;
            }
        } else if (attribName == KEY_DATA) {
            // With no sections the computed value is null, so the stored raw data, if any, is
            // returned.
            if (this.sections == null || this.sections.size() == 0) {
                returnValue = null;
            } else {
                LuaTable dataTable;
                // Sectioned data is rebuilt as {header, {rows}} for each section, using a string
                // of one space when a section has no header. Flat data returns the rows of section
                // 0 only. Footers are not part of the rebuilt table.
                if (this.layoutData.hasSections) {
                    int sSize = this.sections.size();
                    dataTable = new LuaTable(sSize, 0);
                    for (int i = 0; i < sSize; ++i) {
                        SectionInfo section = this.sections.get(i);
                        RowInfo sTemplate = section.header;
                        LuaTable sectionTable = new LuaTable(2, 0);
                        if (sTemplate != null) {
                            sectionTable.add(sTemplate.data);
                        } else {
                            sectionTable.add(" ");
                        }
                        Vector rows = section.rows;
                        int rSize = rows.size();
                        LuaTable rowArr = new LuaTable(rSize, 0);
                        for (int j = 0; j < rSize; ++j) {
                            RowInfo rowInfo = ((RowEntry) rows.get(j)).row;
                            rowArr.add(rowInfo.data);
                        }
                        sectionTable.add(rowArr);
                        dataTable.add(sectionTable);
                    }
                } else {
                    int size = 0;
                    Vector rows = null;
                    if (this.sections.size() > 0) {
                        SectionInfo section = this.sections.get(0);
                        rows = section.rows;
                        size = rows.size();
                    }
                    dataTable = new LuaTable(size, 0);
                    if (rows != null) {
                        for (int rowNum = 0; rowNum < size; rowNum++) {
                            RowEntry rowEntry = (RowEntry) rows.get(rowNum);
                            dataTable.add(rowEntry.row.data);
                        }
                    }
                }
                returnValue = dataTable;
            }
        } else if (attribName == KEY_WIDGET_DATA_MAP) {
            returnValue = widgetDataMap;
        } else if (attribName == KEY_ITEM_TEMPLATE) {
            // When the template carries the controller-name entry, its id is returned instead of
            // the template object.
            if (this.itemTemplate != null && this.itemTemplate.getTable("_voltmxControllerName") != LuaNil.nil) {
                returnValue = this.itemTemplate.getID();
            } else {
                returnValue = this.itemTemplate;
            }
        } else if (attribName == KEY_SECTION_HEADER_TEMPLATE) {
            if (this.sectionHeaderTemplate != null && this.sectionHeaderTemplate.getTable("_voltmxControllerName") != LuaNil.nil) {
                returnValue = this.sectionHeaderTemplate.getID();
            } else {
                returnValue = this.sectionHeaderTemplate;
            }
        } else if (attribName == KEY_SECTION_FOOTER_TEMPLATE) {
            if (this.sectionFooterTemplate != null && this.sectionFooterTemplate.getTable("_voltmxControllerName") != LuaNil.nil) {
                returnValue = this.sectionFooterTemplate.getID();
            } else {
                returnValue = this.sectionFooterTemplate;
            }
        } else if (attribName == KEY_SELECTION_BEHAVIOR) {
            // Returned as a Double, the same type the setters read this value as.
            returnValue = new Double(this.layoutData.selectionBehavior);
        } else if (attribName == KEY_RETAIN_SELECTION) {
            returnValue = this.layoutData.retainSelection;
        } else if (attribName == KEY_CONTENT_OFFSET_MEASURED) {
            returnValue = getScrollOffset();
        }
        // Both null and nil fall through to the raw stored value, so getTable never returns a
        // computed null.
        if (returnValue != null && returnValue != LuaNil.nil) {
            return returnValue;
        }
        return super.getTable(attribName);
    }

    /**
     * Single-select modes redraw only the affected rows; mode 2 and any other mode rebind
     * everything. The value must name the index path already stored, either as {section, {row}} or
     * as {section, row}. For example, {{1, {3}}} only goes ahead when the stored path is section
     * 1, row 3.
     */
    private void updateSelection(Object value) {
        if (this.layoutData.selectionBehavior == 0 || this.layoutData.selectionBehavior == 1) {
            int position = this.layoutData.getPosition(this.layoutData.selectedSectionIndex, this.layoutData.selectedRowIndex);
            // The stored path no longer maps to a position, for example because its rows were
            // removed. In mode 1 the old highlight is redrawn and the row is forgotten.
            if (position == -1) {
                if (this.layoutData.selectionBehavior == 1 && this.layoutData.selectedRow != null) {
                    this.redrawSelectedRow();
                    this.layoutData.selectedRow = null;
                }
                return;
            }
            if (value != LuaNil.nil) {
                Vector selectedItem = ((LuaTable) value).list;
                if (((LuaTable) value).list.size() == 0) {
                    return;
                }
                if (!selectedItem.isEmpty()) {
                    int sectionIndex;
                    int rowIndex;
                    Object first = selectedItem.get(0);
                    if (first instanceof LuaTable) {
                        Vector indexList = ((LuaTable) first).list;
                        sectionIndex = ((Double) indexList.get(0)).intValue();
                        Object rowIndexTable = indexList.get(1);
                        // The nested form needs its second entry to be a table of row indices.
                        // Anything else is logged and ignored.
                        if (!(rowIndexTable instanceof LuaTable)) {
                            KonyApplication.getKonyLoggerInstance().c(0, "LuaCollectionView", "Invalid input params");
                            return;
                        }
                        rowIndex = ((Double) ((LuaTable) rowIndexTable).list.get(0)).intValue();
                    } else {
                        sectionIndex = ((Double) selectedItem.get(0)).intValue();
                        rowIndex = ((Double) selectedItem.get(1)).intValue();
                    }
                    if (sectionIndex != this.layoutData.selectedSectionIndex || rowIndex != this.layoutData.selectedRowIndex) {
                        return;
                    }
                }
            }
            // In mode 1 the row object follows the stored path. If it now sits elsewhere, the old
            // row is redrawn and the row at the stored path becomes selectedRow.
            if (this.layoutData.selectionBehavior == 1 && this.layoutData.getPositionOf(this.layoutData.selectedRow) != position) {
                this.redrawSelectedRow();
                this.layoutData.selectedRow = this.layoutData.getRow(this.layoutData.getPosition(this.layoutData.selectedSectionIndex, this.layoutData.selectedRowIndex));
            }
            if (position != -1) {
                this.adapter.notifyRangeChanged(this.layoutData.selectedSectionIndex, this.layoutData.selectedRowIndex, 1);
            }
            return;
        }
        this.refreshAdapter();
    }

    private void redrawSelectedRow() {
        // Maps the held row object back to a flat position and then to an index path, so the
        // redraw reaches wherever that row is now. When no path comes back, nothing is redrawn.
        int previousFlattenedIndex = this.layoutData.getPositionOf(this.layoutData.selectedRow);
        int[] indexArr = this.layoutData.getIndexPath(previousFlattenedIndex);
        if (indexArr != null) {
            this.adapter.notifyRangeChanged(indexArr[0], indexArr[1], 1);
        }
    }

    private void setSelectedItem(LuaTable value, Object key) {
        // With no data the value is kept raw. After populateData, getWidget reads
        // selectedItemIndex back and passes it here again.
        if (this.sections == null || this.sections.size() <= 0) {
            super.setTable(key, value);
            return;
        }
        if (value != null) {
            Vector valList = value.list;
            if (!valList.isEmpty()) {
                int itemSectionIndex = ((Double) valList.get(0)).intValue();
                int itemIndex = ((Double) valList.get(1)).intValue();
                // Out-of-range paths are ignored and the old selection is kept. For example, with
                // 2 sections the path {2, 0} is rejected.
                if (itemSectionIndex >= this.sections.size() || itemIndex >= this.sections.get(itemSectionIndex).rows.size()) {
                    return;
                }
                this.layoutData.selectedSectionIndex = itemSectionIndex;
                this.layoutData.selectedRowIndex = itemIndex;
            }
        } else {
            if (this.layoutData.selectionBehavior == 2) {
                this.clearSelectionState(1);
            }
            this.layoutData.selectedSectionIndex = -1;
            this.layoutData.selectedRowIndex = -1;
        }
        this.updateSelectionHighlight();
        // The raw entry is set to nil so that getTable computes the value from layoutData from now
        // on.
        super.setTable(key, LuaNil.nil);
    }

    /**
     * The previous row loses its flag and is redrawn before the row at the stored path gets the
     * flag and becomes selectedRow.
     */
    private void updateSelectionHighlight() {
        if (this.adapter != null && this.layoutData.selectedRow != null) {
            this.layoutData.selectedRow.selected = false;
            this.notifySelectionChanged();
        }
        int position = this.layoutData.getPosition(this.layoutData.selectedSectionIndex, this.layoutData.selectedRowIndex);
        if (position != -1) {
            RowInfo row = this.layoutData.getRow(position);
            row.selected = true;
            this.layoutData.selectedRow = row;
            this.notifySelectionChanged();
        }
    }

    /**
     * Mode 2 only clears the row flags. Single-select modes ask for a redraw from selectedRow's
     * current position first, then clear selectedRow and the stored path.
     */
    private void clearSelection() {
        if (this.layoutData.selectionBehavior == 2) {
            this.clearSelectionState(1);
            return;
        }
        if (this.layoutData.selectedSectionIndex != -1 && this.layoutData.selectedRowIndex != -1) {
            if (this.layoutData.selectionBehavior == 1) {
                int position = this.layoutData.getPosition(this.layoutData.selectedSectionIndex, this.layoutData.selectedRowIndex);
                RowInfo row = this.layoutData.getRow(position);
                row.selected = false;
            }
            this.notifySelectionChanged();
            this.layoutData.selectedRow = null;
            this.layoutData.selectedSectionIndex = -1;
            this.layoutData.selectedRowIndex = -1;
        }
    }

    private void notifySelectionChanged() {
        // The position is read now, before callers clear selectedRow. The notify is posted so it
        // runs after the current call, and the state is checked again inside because cleanup may
        // run in between.
        if (super.amR == KONY_WIDGET_RESTORE) {
            final int start = this.layoutData.getPositionOf(this.layoutData.selectedRow);
            recyclerView.post(new Runnable() {
                @Override
                public final void run() {
                    if (amR == LuaWidget.KONY_WIDGET_RESTORE) {
                        adapter.notifyItemChanged(start);
                    }
                }
            });
        }
    }

    /**
     * Takes {{section, {rows}}, ...}. null clears the selection; an empty list, or no data yet,
     * stores the value raw. Mode 2 flags every listed row that exists. Single-select modes take
     * the first row of the first usable entry and stop. Example in mode 0: {{1, {3, 5}}} selects
     * section 1, row 3 only.
     */
    private void setSelectedItems(LuaTable value, String key) {
        if (value == null) {
            this.clearSelection();
            return;
        }
        Vector selectedItems = value.list;
        if (selectedItems.isEmpty() || this.sections == null || this.sections.size() <= 0) {
            super.setTable(key, value);
            return;
        }
        this.clearSelection();
        int itemsCount = selectedItems.size();
        int sectionCount = this.sections.size();
        for (int i = 0; i < itemsCount; i++) {
            Vector selectedItemData = ((LuaTable) selectedItems.get(i)).list;
            // An entry shorter than {section, rows} ends the call in single-select modes and is
            // skipped in mode 2.
            if (selectedItemData.isEmpty() || selectedItemData.size() < 2) {
                if (this.layoutData.selectionBehavior != 2) {
                    return;
                }
                continue;
            }
            int sectionIndex = ((Double) selectedItemData.get(0)).intValue();
            Vector itemIndicesArray = ((LuaTable) selectedItemData.get(1)).list;
            if (itemIndicesArray.isEmpty() || sectionIndex >= sectionCount) {
                continue;
            }
            int itemIndicesSize = itemIndicesArray.size();
            Vector sectRows = this.sections.get(sectionIndex).rows;
            if (this.layoutData.selectionBehavior != 0 && this.layoutData.selectionBehavior != 1) {
                for (int j = 0; j < itemIndicesSize; j++) {
                    int itemIndex = ((Double) itemIndicesArray.get(j)).intValue();
                    int position;
                    if (itemIndex < sectRows.size() && (position = this.layoutData.getPosition(sectionIndex, itemIndex)) != -1) {
                        RowInfo row = this.layoutData.getRow(position);
                        row.selected = true;
                    }
                }
                continue;
            }
            int itemIndex = ((Double) itemIndicesArray.get(0)).intValue();
            if (itemIndex < sectRows.size()) {
                this.layoutData.selectedSectionIndex = sectionIndex;
                this.layoutData.selectedRowIndex = itemIndex;
                if (this.layoutData.selectionBehavior == 1) {
                    int position = this.layoutData.getPosition(this.layoutData.selectedSectionIndex, this.layoutData.selectedRowIndex);
                    RowInfo row = this.layoutData.getRow(position);
                    row.selected = true;
                    this.layoutData.selectedRow = row;
                }
            }
            return;
        }
        // Reached in mode 2, or when no entry applied in a single-select mode. The raw entry is
        // cleared so that getTable computes the value from the model.
        super.setTable(key, LuaNil.nil);
    }

    /**
     * Does nothing before getWidget has created the adapter. Running animations are stopped before
     * every row is rebound.
     */
    private void refreshAdapter() {
        if (this.adapter != null) {
            this.adapter.stopAnimations();
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears only the flags on data rows. The stored index path, selectedRow, and the header and
     * footer rows are left as they are.
     */
    private void clearSelectionState(int selectionType) {
        if (this.sections == null || this.sections.size() <= 0) {
            return;
        }
        int sectionCount = this.sections.size();
        for (int i = 0; i < sectionCount; ++i) {
            SectionInfo section = this.sections.get(i);
            Vector rows = section.rows;
            int rSize = rows.size();
            for (int j = 0; j < rSize; ++j) {
                RowEntry rowEntry = (RowEntry) rows.get(j);
                rowEntry.row.selected = false;
            }
        }
    }

    /**
     * Copies one skin key from the raw table into layoutData; nil or an unparsable value clears
     * it. getWidget runs this for all four skin keys before the first bind.
     */
    private void loadSkinProperty(String key) {
        Object skinValue = super.getTable(key);
        eb skin = null;
        if (skinValue != LuaNil.nil) {
            skin = an.bm(skinValue);
        }
        if (key.equalsIgnoreCase(KEY_ITEM_SKIN)) {
            this.layoutData.itemSkin = skin;
            if (this.adapter != null) {
                this.adapter.updateStateDrawables();
            }
        } else if (key.equalsIgnoreCase(KEY_ITEM_SELECTED_SKIN)) {
            this.layoutData.itemSelectedSkin = skin;
            if (this.adapter != null) {
                this.adapter.updateStateDrawables();
            }
        } else if (key.equalsIgnoreCase(KEY_SECTION_HEADER_SKIN)) {
            this.layoutData.sectionHeaderSkin = skin;
        } else if (key.equalsIgnoreCase(KEY_SECTION_FOOTER_SKIN)) {
            this.layoutData.sectionFooterSkin = skin;
        }
    }

    /**
     * Returns the bound template widgets of data rows whose views overlap the recycler's own
     * bounds. The hit rect is in the parent's coordinates while children use the recycler's, so
     * the rect is moved to the origin. For example, a hit rect of (10, 20, 310, 520) becomes (0,
     * 0, 300, 500).
     */
    public final LuaTable getVisibleWidgets() {
        int visibleItemCount = this.recyclerView.getChildCount();
        LuaTable result = new LuaTable();
        Rect rvRect = new Rect();
        this.recyclerView.getHitRect(rvRect);
        Rect r = new Rect(0, 0, rvRect.right - rvRect.left, rvRect.bottom - rvRect.top);
        for (int i = 0; i < visibleItemCount; ++i) {
            View v = this.recyclerView.getChildAt(i);
            BaseRecyclerAdapter.RowHolder item = (BaseRecyclerAdapter.RowHolder) v.getTag();
            if (r.intersects(v.getLeft(), v.getTop(), v.getRight(), v.getBottom())) {
                int index = this.recyclerView.getChildAdapterPosition(v);
                RowInfo row = this.layoutData.getRow(index);
                if (row.isHeader || row.isFooter) {
                    continue;
                }
                // ak.a is called for any widget whose script-object clone does not exist yet,
                // before the widget is returned.
                if (!((KonyJSObject) item.luaWidget).isJsObjectCloneCreated()) {
                    ak.a(item.luaWidget, this);
                }
                result.list.add(item.luaWidget);
            }
        }
        return result;
    }

    /**
     * Uses the same visibility test as getVisibleWidgets. Each visible data row gives
     * {sectionIndex, itemIndex}; headers, footers and positions with no index path are left out.
     */
    public final LuaTable getVisibleIndices() {
        int visibleItemCount = this.recyclerView.getChildCount();
        LuaTable result = new LuaTable();
        Rect rvRect = new Rect();
        this.recyclerView.getHitRect(rvRect);
        Rect r = new Rect(0, 0, rvRect.right - rvRect.left, rvRect.bottom - rvRect.top);
        for (int i = 0; i < visibleItemCount; ++i) {
            View v = this.recyclerView.getChildAt(i);
            if (r.intersects(v.getLeft(), v.getTop(), v.getRight(), v.getBottom())) {
                int index = this.recyclerView.getChildAdapterPosition(v);
                RowInfo row = this.layoutData.getRow(index);
                if (row.isHeader || row.isFooter) {
                    continue;
                }
                int[] indices = this.layoutData.getIndexPath(index);
                if (indices == null) {
                    continue;
                }
                LuaTable indicesArr = new LuaTable();
                indicesArr.setTable(KEY_SECTION_INDEX, indices[0]);
                indicesArr.setTable(KEY_ITEM_INDEX, indices[1]);
                result.add(indicesArr);
            }
        }
        return result;
    }

    /**
     * Wraps the callback in a listener on the current layout manager, and createLayoutManager
     * calls this again for each new manager. The posted Bundle holds the widget, the section index
     * and the item index of the displayed position.
     */
    private void setItemDisplayCallback(Object callback) {
        final Function itemDisplayCallback = (Function) callback;
        if (this.layoutManager != null) {
            this.layoutManager.setItemDisplayListener(new ItemSelectListener() {
                @Override
                public final void onItemSelected(int position) {
                    if (itemDisplayCallback != null) {
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = itemDisplayCallback;
                        Bundle bundle = new Bundle(2);
                        bundle.putSerializable("key0", CollectionViewWidget.this);
                        int[] targetPath = layoutData.getIndexPath(position);
                        bundle.putSerializable("key1", targetPath[0]);
                        bundle.putSerializable("key2", targetPath[1]);
                        msg.setData(bundle);
                        KonyMain.X().sendMessage(msg);
                    }
                }
            });
        }
    }

    /**
     * Merges partial data into existing rows from itemIndex on, without replacing the rows. Each
     * incoming table is merged into the stored row data for each mapped widget, and the merged
     * values are then copied onto the template, or onto the live bound widget when its view still
     * shows that position. A row with an empty table is skipped but still advances itemIndex.
     */
    public final void appendLayoutDataAt(LuaTable rowsData, int itemIndex, int sectionIndex) {
        if (itemIndex < 0) {
            KonyApplication.getKonyLoggerInstance().c(2, "LuaCollectionView", "Invalid item index to appendLayoutDataAt: " + itemIndex + " in collectionview " + super.getTable(ATTR_WIDGET_ID));
            return;
        }
        if (sectionIndex < 0) {
            KonyApplication.getKonyLoggerInstance().c(2, "LuaCollectionView", "Invalid section index to appendLayoutDataAt: " + sectionIndex + " in collectionview " + super.getTable(ATTR_WIDGET_ID));
            return;
        }
        if (sectionIndex >= this.sections.size()) {
            KonyApplication.getKonyLoggerInstance().c(2, "LuaCollectionView", "Invalid section index " + sectionIndex + " in appendLayoutDataAt " + super.getTable(ATTR_WIDGET_ID));
            return;
        }
        SectionInfo section = this.sections.get(sectionIndex);
        Vector rows = section.rows;
        int rSize = rows.size();
        if (itemIndex >= rSize) {
            KonyApplication.getKonyLoggerInstance().c(2, "LuaCollectionView", "Invalid item index to set data at " + itemIndex + " in section " + sectionIndex + " in collectionview " + super.getTable(ATTR_WIDGET_ID));
            return;
        }
        Vector rowList = rowsData.list;
        // Overflowing input is trimmed to the rows that exist from itemIndex on.
        if (itemIndex + rowList.size() > rSize) {
            // Example: with 5 rows, itemIndex 3 and 4 incoming tables, rSize - itemIndex is 2, so
            // only the first two tables are used.
            rowList = new Vector<>(rowsData.list.subList(0, rSize - itemIndex));
        }
        int dSize = rowList.size();
        for (int i = 0; i < dSize; ++i) {
            LuaTable data = (LuaTable) rowList.elementAt(i);
            if (data.map.size() != 0) {
                int rowPosition = this.layoutData.getPosition(sectionIndex, itemIndex);
                RowInfo row = this.layoutData.getRow(rowPosition);
                com.solvavo.api.ui.gv template = row.template;
                BaseRecyclerAdapter.RowHolder item;
                if (row != null && row.itemView != null && (item = (BaseRecyclerAdapter.RowHolder) row.itemView.getTag()).getAdapterPosition() == rowPosition) {
                    template = item.luaWidget;
                }
                LuaTable srcData = (LuaTable) row.data;
                if (template != null) {
                    Hashtable widgetDataMapTable = widgetDataMap.map;
                    for (String templateId : templateIds) {
                        Object obj = template.getTable(templateId);
                        if (obj != null && obj != LuaNil.nil) {
                            LuaWidget widget = (LuaWidget) obj;
                            Object mapWidgetId = widgetDataMapTable.get(templateId);
                            if (mapWidgetId != null) {
                                Object srcWidgetData = srcData.map.get(mapWidgetId);
                                Object widgetData = data.map.get(mapWidgetId);
                                // Only table values are merged. The new values go into the stored
                                // data first, and then the whole stored table is copied onto the
                                // widget, so the widget ends up with both the old and the new
                                // properties. inBindState is set around the copy.
                                if (srcWidgetData instanceof LuaTable && widgetData instanceof LuaTable) {
                                    widget.inBindState = true;
                                    copyWidgetProperties((LuaTable) srcWidgetData, (LuaTable) widgetData);
                                    copyWidgetProperties(widget, (LuaTable) srcWidgetData);
                                    widget.inBindState = false;
                                }
                                if (srcWidgetData instanceof LuaTable) {
                                    updateResetPropsToSegmentWidgets(widget, (LuaTable) srcWidgetData);
                                }
                            }
                        }
                    }
                    // The template's own id can also key data for the root container, and that
                    // data is merged the same way.
                    String widgetId = (String) template.getTable(ATTR_WIDGET_ID);
                    Object srcWidgetData = srcData.map.get(widgetId);
                    Object widgetData = data.map.get(widgetId);
                    if (srcWidgetData instanceof LuaTable && widgetData instanceof LuaTable) {
                        copyWidgetProperties((LuaTable) srcWidgetData, (LuaTable) widgetData);
                        template.inBindState = true;
                        copyWidgetProperties(template, (LuaTable) srcWidgetData);
                        template.inBindState = false;
                    }
                }
                // In list layout the manager is asked to fill again from this row's position.
                if (super.amR == KONY_WIDGET_RESTORE && this.layoutData.layout == 3) {
                    ((FlexLayoutManager) this.layoutManager).fillFromPosition(rowPosition);
                }
            }
            ++itemIndex;
        }
    }

    /**
     * Both indices must be present and numeric. The scroll happens only on the live view, and only
     * for a path that maps to a position.
     */
    public final void scrollToIndex(LuaTable indexData) {
        int sectionIndex = -1, itemIndex = -1;
        Object sectionIndexNumber = CommonUtil.i(indexData.getTable(KEY_SECTION_INDEX), 1);
        if (sectionIndexNumber != null) {
            sectionIndex = ((Double) sectionIndexNumber).intValue();
        }
        Object itemIndexNumber = CommonUtil.i(indexData.getTable(KEY_ITEM_INDEX), 1);
        if (itemIndexNumber != null) {
            itemIndex = ((Double) itemIndexNumber).intValue();
        }
        if (sectionIndex == -1 || itemIndex == -1) {
            return;
        }
        int position = this.layoutData.getPosition(sectionIndex, itemIndex);
        if (position != -1 && super.amR == KONY_WIDGET_RESTORE) {
            this.layoutManager.scrollToPosition(position);
        }
    }

    /**
     * Sets the default row template and passes 101 to dB. It then hands the replaced template,
     * when there is one, to b and the new one to c on the object that au() returns. The header and
     * footer setters do the same with 100 and 102.
     */
    private void setItemTemplate(com.solvavo.api.ui.gv pattern, com.solvavo.api.ui.gv initialPattern) {
        this.itemTemplate = pattern;
        this.itemTemplate.dB(101);
        if (initialPattern != null) {
            KonyMain.au().b(this, initialPattern);
        }
        KonyMain.au().c(this, pattern);
    }

    private void updateLayoutDirection() {
        Object dirObj;
        // Only list layout has a direction. A value that is present but not numeric falls back to
        // 1, and a live list manager is updated in place.
        if (this.layoutData.layout == 3 && (dirObj = super.getTable(KEY_SCROLL_DIRECTION)) != LuaNil.nil) {
            Object directionValue = CommonUtil.i(dirObj, 1);
            if (directionValue != null) {
                this.layoutData.scrollDirection = ((Double) directionValue).intValue();
            } else {
                this.layoutData.scrollDirection = 1;
            }

            if (super.amR == KONY_WIDGET_RESTORE) {
                FlexLayoutManager lm = (FlexLayoutManager) layoutManager;
                lm.scrollDirection = this.layoutData.scrollDirection;
            }
        }
    }

    /**
     * Chooses the template for one row. A name string is resolved and written back into the row
     * data, so the name is resolved only once. Any template other than the default is handled as a
     * per-row template: it is added to templateList, passed 101 through dB, and has its widget ids
     * registered. The chosen template then has its properties recorded and gets the template
     * listener.
     */
    private com.solvavo.api.ui.gv createTemplateForRow(Hashtable data) {
        Object template = data.get("template");
        com.solvavo.api.ui.gv widgetTemplate;
        if (template instanceof String) {
            template = TemplateResolver.resolve(template);
            data.put("template", template);
        }
        if (template != LuaNil.nil && template != null && (template instanceof com.solvavo.api.ui.gv) && template != this.itemTemplate) {
            if (this.templateList == null) {
                this.templateList = new ArrayList<>();
            }
            widgetTemplate = (com.solvavo.api.ui.gv) template;
            this.templateList.add(widgetTemplate);
            widgetTemplate.dB(101);
            registerTemplate(widgetTemplate);
        } else {
            widgetTemplate = this.itemTemplate;
        }
        // d(this) is called on a template only while its qp() returns null.
        if (widgetTemplate != null && widgetTemplate.qp() == null) {
            widgetTemplate.d(this);
        }
        if (widgetTemplate != null) {
            if (this.skinTypeProperties != null) {
                this.bindTemplateProperties(widgetTemplate, data);
            }
            widgetTemplate.aaM = this.templateEventListener;
        }
        return widgetTemplate;
    }

    /**
     * Header counterpart of createTemplateForRow, passing 100 to dB. Unlike the row version, it
     * does not make the qp check.
     */
    private com.solvavo.api.ui.gv createSectionHeaderTemplate(Hashtable data) {
        Object template = data.get("template");
        com.solvavo.api.ui.gv widgetTemplate;
        if (template instanceof String) {
            template = TemplateResolver.resolve(template);
            data.put("template", template);
        }
        if (template != LuaNil.nil && template != null && (template instanceof com.solvavo.api.ui.gv) && template != this.sectionHeaderTemplate) {
            if (this.templateList == null) {
                this.templateList = new ArrayList<>();
            }
            widgetTemplate = (com.solvavo.api.ui.gv) template;
            this.templateList.add(widgetTemplate);
            widgetTemplate.dB(100);
            registerTemplate(widgetTemplate);
        } else {
            widgetTemplate = this.sectionHeaderTemplate;
        }
        if (widgetTemplate != null) {
            if (this.skinTypeProperties != null) {
                this.bindTemplateProperties(widgetTemplate, data);
            }
            widgetTemplate.aaM = this.templateEventListener;
        }
        return widgetTemplate;
    }

    /**
     * Footer counterpart, passing 102 to dB.
     */
    private com.solvavo.api.ui.gv createSectionFooterTemplate(Hashtable data) {
        Object template = data.get("template");
        com.solvavo.api.ui.gv widgetTemplate;
        if (template instanceof String) {
            template = TemplateResolver.resolve(template);
            data.put("template", template);
        }
        if (template != LuaNil.nil && template != null && (template instanceof com.solvavo.api.ui.gv) && template != this.sectionFooterTemplate) {
            if (this.templateList == null) {
                this.templateList = new ArrayList<>();
            }
            widgetTemplate = (com.solvavo.api.ui.gv) template;
            this.templateList.add(widgetTemplate);
            widgetTemplate.dB(102);
            registerTemplate(widgetTemplate);
        } else {
            widgetTemplate = this.sectionFooterTemplate;
        }
        if (widgetTemplate != null) {
            if (this.skinTypeProperties != null) {
                this.bindTemplateProperties(widgetTemplate, data);
            }
            widgetTemplate.aaM = this.templateEventListener;
        }
        return widgetTemplate;
    }

    private void setSectionHeaderTemplate(com.solvavo.api.ui.gv pattern, com.solvavo.api.ui.gv initialPattern) {
        this.sectionHeaderTemplate = pattern;
        this.sectionHeaderTemplate.dB(100);
        if (initialPattern != null) {
            KonyMain.au().b(this, initialPattern);
        }
        KonyMain.au().c(this, pattern);
    }

    private void setSectionFooterTemplate(com.solvavo.api.ui.gv pattern, com.solvavo.api.ui.gv initialPattern) {
        this.sectionFooterTemplate = pattern;
        this.sectionFooterTemplate.dB(102);
        if (initialPattern != null) {
            KonyMain.au().b(this, initialPattern);
        }
        KonyMain.au().c(this, pattern);
    }

    /**
     * Layout 3 uses the list manager, in the widget's scroll direction. Every other layout gets a
     * grid manager with the divider decoration, which is made and added once to each recycler
     * (cleanup drops both), so its gaps are not doubled.
     */
    private void createLayoutManager() {
        int layout = this.layoutData.layout;
        if (layout == 3) {
            this.layoutManager = new FlexLayoutManager(recyclerView);
            ((FlexLayoutManager) this.layoutManager).scrollDirection = this.layoutData.scrollDirection;
        } else {
            KonyMain.getActContext();
            if (this.itemDecoration == null) {
                this.itemDecoration = new DividerDecoration(1);
                this.recyclerView.addItemDecoration(this.itemDecoration);
            }
            this.layoutManager = new GridLayoutManager(this.layoutData.layout, this.itemDecoration, recyclerView);
        }
        recyclerView.setLayoutManager(this.layoutManager);
        // A new layout manager takes over the reaching-edge listener and offsets and onItemDisplay.
        if (this.reachingBeginningEnabled || this.reachingEndEnabled) {
            this.layoutManager.setEdgeListener(this.scrollEventListener);
        }
        // Offsets are reapplied from the table on every rebuild. A nil entry gives the setters'
        // defaults: 0 for the beginning and -1 for the end.
        this.setReachingBeginningOffset(super.getTable(KEY_REACHING_BEGINNING_OFFSET));
        this.setReachingEndOffset(super.getTable(KEY_REACHING_END_OFFSET));
        if (super.getTable(KEY_ON_ITEM_DISPLAY) != LuaNil.nil) {
            this.setItemDisplayCallback(super.getTable(KEY_ON_ITEM_DISPLAY));
        }
    }

    /**
     * Registers the widget ids of whichever default templates exist. Data calls use this to
     * rebuild templateIds when they find it empty.
     */
    private void registerTemplates() {
        if (this.itemTemplate != null) {
            registerTemplate(this.itemTemplate);
        }
        if (this.sectionHeaderTemplate != null) {
            registerTemplate(this.sectionHeaderTemplate);
        }
        if (this.sectionFooterTemplate != null) {
            registerTemplate(this.sectionFooterTemplate);
        }
    }

    /**
     * Depth-first. A nested template's children and its own id are added before the child entry
     * itself, which the set then skips as a duplicate. Example: a template T holding A and a box B
     * that holds C adds A, C, B, then T. setSegUIWidgetType is called on every child along the
     * way.
     */
    private void registerTemplate(com.solvavo.api.ui.gv template) {
        if (template == null) {
            return;
        }
        ArrayList pWidgetsList = template.aaB;
        int wSize = template.aaB.size();
        for (int i = 0; i < wSize; ++i) {
            LuaWidget widget = (LuaWidget) pWidgetsList.get(i);
            if (widget instanceof com.solvavo.api.ui.gv) {
                registerTemplate((com.solvavo.api.ui.gv) widget);
            }
            widget.setSegUIWidgetType();
            this.templateIds.add(widget.getTable(ATTR_WIDGET_ID).toString());
        }
        this.templateIds.add(template.getTable(ATTR_WIDGET_ID).toString());
    }

    /**
     * For each id in templateIds that the template contains, records which properties a row sets.
     * That is every key of a table value, or otherwise visibility plus the default property,
     * except for three widget types. When templateIds is empty it registers the defaults and tries
     * once more, and stops if there are still none.
     */
    private void bindTemplateProperties(com.solvavo.api.ui.gv template, Hashtable data) {
        if (this.skinTypeProperties == null) {
            return;
        }
        Hashtable widgetDataMapTable = this.widgetDataMap.map;
        if (!this.templateIds.isEmpty()) {
            for (String templateId : this.templateIds) {
                Object obj = template.getTable(templateId);
                if (obj == null || obj == LuaNil.nil) {
                    continue;
                }
                Object mapWidgetId = widgetDataMapTable.get(templateId);
                LuaWidget widget = (LuaWidget) obj;
                LuaWidget.c widgetType = widget.getSegUIWidgetType();
                // A missing map entry and a scalar value both fall through to the visibility and
                // default-property record below.
                Object widgetDataObj = mapWidgetId != null ? data.get(mapWidgetId) : null;
                if (widgetDataObj instanceof LuaTable) {
                    Enumeration widgetDataKeysEn = ((LuaTable) widgetDataObj).map.keys();
                    while (widgetDataKeysEn.hasMoreElements()) {
                        String key = ((String) widgetDataKeysEn.nextElement()).intern();
                        recordSkinProperty(widgetType, key);
                    }
                    continue;
                }
                recordSkinProperty(widgetType, ATTR_WIDGET_VISIBLE);
                if (widgetType != LuaWidget.c.anV && widgetType != LuaWidget.c.aod && widgetType != LuaWidget.c.aoc) {
                    recordSkinProperty(widgetType, widget.getWidgetDefaultProperty());
                }
            }
        } else {
            this.registerTemplates();
            if (!this.templateIds.isEmpty()) {
                this.bindTemplateProperties(template, data);
            }
        }
    }

    /**
     * visible is recorded as isVisible, the key that copyWidgetProperties writes. The set is put
     * back into the map every time, because a new one may have been made.
     */
    private void recordSkinProperty(LuaWidget.c widgetType, String key) {
        if (this.skinTypeProperties == null) {
            return;
        }
        HashSet<String> availableSkinProperties = this.skinTypeProperties.get(widgetType);
        if (availableSkinProperties == null) {
            availableSkinProperties = new HashSet<>();
        }
        if (key.equals(ATTR_WIDGET_VISIBLE)) {
            availableSkinProperties.add(ATTR_WIDGET_ISVISIBLE);
        } else {
            availableSkinProperties.add(key);
        }
        this.skinTypeProperties.put(widgetType, availableSkinProperties);
    }

    /**
     * Decides whether a data list has sections. The first entry with a list part means sections,
     * the first with only a map part means plain rows, and empty tables are skipped. Example: [{},
     * {Head, {...}}] gives true, [{}, {name = ...}] gives false, and a list of only empty tables
     * gives false.
     */
    private boolean hasSectionData(Vector data, int index) {
        LuaTable items = (LuaTable) data.elementAt(index);
        if (items.list.size() > 0) {
            return true;
        }
        if (items.map.size() > 0) {
            return false;
        }
        ++index;
        if (index < data.size() && this.hasSectionData(data, index)) {
            return true;
        }
        return false;
    }

    /**
     * Runs setData with the stored data only while the model is still empty, so rows already added
     * through data calls are not replaced. Otherwise it rebinds what is already there.
     */
    private void populateData() {
        KonyApplication.getKonyLoggerInstance().c(0, "LuaCollectionView", "Enter populateData()");
        int sectionCount = this.sections != null ? this.sections.size() : 0;
        Object data;
        if (sectionCount == 0 && (data = super.getTable(KEY_DATA)) != LuaNil.nil) {
            this.setData((LuaTable) data, null);
        } else {
            this.refreshAdapter();
        }
    }

    /**
     * Inserts sections from data at sectionIndex, or appends them when the index is -1 or out of
     * range, and notifies one inserted range. insertPosition is the flat position just after the
     * last row of the preceding section, moved past its footer.
     */
    private void addSectionsData(Vector data, int sectionIndex, LuaTable initialData) {
        int count = data.size();
        this.sections.ensureCapacity(count);
        int itemsAdded = 0;
        int insertPosition = this.headerWidgets != null ? this.headerWidgets.size() : 0;
        int sectionsCount = this.sections.size();
        if (sectionsCount > 0) {
            int lastIndex;
            // An index inside the range inserts before that section. -1, or an index past the end,
            // appends, and sectionIndex becomes the section count.
            if (sectionIndex != -1 && sectionIndex < sectionsCount) {
                lastIndex = sectionIndex - 1;
            } else {
                lastIndex = sectionsCount - 1;
                sectionIndex = lastIndex + 1;
            }
            if (lastIndex >= 0) {
                SectionInfo lastSection = this.sections.get(lastIndex);
                int lastRowIndex = lastSection.rows != null ? lastSection.rows.size() - 1 : -1;
                // Example: if the preceding section's last row is at position 3 and that section
                // has a footer, the new sections start at 3 + 1 + 1 = 5.
                insertPosition = this.layoutData.getPosition(lastIndex, lastRowIndex);
                insertPosition += lastSection.footer != null ? 1 : 0;
                insertPosition++;
            }
        } else {
            sectionIndex = sectionsCount;
        }
        if (insertPosition < 0) {
            insertPosition = 0;
        }
        for (int i = 0; i < count; ++i) {
            LuaTable sectionTable = (LuaTable) data.elementAt(i);
            if (sectionTable.list.size() != 0) {
                SectionInfo sectionInfo;
                Object obj = sectionTable.list.get(0);
                // A section has a header only when its first entry is a string or a non-empty
                // table. Otherwise no header is made and no header slot is counted.
                if (!(obj instanceof String) && (!(obj instanceof LuaTable) || ((LuaTable) obj).map.size() <= 0)) {
                    sectionInfo = new SectionInfo();
                } else {
                    Object headerData = obj;
                    LuaTable props = null;
                    RowInfo header = new RowInfo();
                    int viewType = 0;
                    // All string headers share the view type of the string title. Their
                    // accessibility settings come from the third entry when it is a table.
                    if (obj instanceof String) {
                        viewType = indexOfWidgetId("title", header);
                        Object propObj;
                        if (sectionTable.list.size() > 2 && (propObj = sectionTable.list.get(2)) instanceof LuaTable) {
                            props = (LuaTable) propObj;
                        }
                        itemsAdded++;
                    } else if (obj instanceof LuaTable && ((LuaTable) obj).map.size() > 0) {
                        Hashtable headerMap = ((LuaTable) obj).map;
                        com.solvavo.api.ui.gv template = createSectionHeaderTemplate(headerMap);
                        props = getAccessibilityConfig(headerMap, template);
                        viewType = indexOfWidgetId(template, header);
                        header.template = template;
                        if ((Object) template instanceof TemplateContainer) {
                            Boolean[] flags = ak.s(template);
                            header.touchRegistered = flags[0];
                            header.doLayoutRegistered = flags[1];
                        }
                        itemsAdded++;
                    }
                    header.isHeader = true;
                    header.data = headerData;
                    header.viewType = viewType;
                    header.metaInfo = createItemMetaInfo(headerData, this.sectionHeaderTemplate);
                    header.accessibilityConfig = props;
                    this.bindRowAnimation(header, initialData);
                    sectionInfo = new SectionInfo(header);
                }
                // The second entry must be a table of rows. Its non-empty rows are added and
                // counted in itemsAdded.
                Object rowsObj = sectionTable.list.get(1);
                if (rowsObj != null) {
                    itemsAdded += this.addRowsToSection(((LuaTable) rowsObj).list, sectionInfo, initialData);
                }
                Object footerObj;
                // A non-empty table in the third entry becomes the footer. For string headers, the
                // same entry was already read above as accessibility settings.
                if (sectionTable.list.size() > 2 && (footerObj = sectionTable.list.get(2)) instanceof LuaTable && ((LuaTable) footerObj).map.size() > 0) {
                    RowInfo footer = new RowInfo();
                    Hashtable footerMap = ((LuaTable) footerObj).map;
                    com.solvavo.api.ui.gv template = createSectionFooterTemplate(footerMap);
                    LuaTable props = getAccessibilityConfig(footerMap, template);
                    int viewType = indexOfWidgetId(template, footer);
                    footer.template = template;
                    itemsAdded++;
                    sectionInfo.footer = footer;
                    footer.isFooter = true;
                    footer.data = footerObj;
                    footer.viewType = viewType;
                    footer.metaInfo = createItemMetaInfo(footerObj, this.sectionFooterTemplate);
                    footer.accessibilityConfig = props;
                    this.bindRowAnimation(footer, initialData);
                }
                // The post-increment keeps several new sections in the order they were given.
                this.sections.add(sectionIndex++, sectionInfo);
            }
        }
        // One inserted range covers every header, row and footer added. Before getWidget has run,
        // nothing is notified.
        if (super.amR == KONY_WIDGET_RESTORE) {
            layoutManager.notifyItemsInserted(insertPosition, itemsAdded);
            adapter.notifyItemRangeInserted(insertPosition, itemsAdded);
        }
    }

    /**
     * Builds a RowInfo for each non-empty row table and appends it to the section, creating the
     * rows vector if needed. Returns how many were added, which callers use as the length of the
     * inserted range.
     */
    private int addRowsToSection(Vector rows, SectionInfo section, LuaTable initialData) {
        int rowsCount = rows.size();
        Vector sectionRows = section.rows;
        if (sectionRows == null) {
            sectionRows = new Vector<>(rowsCount);
            section.rows = sectionRows;
        }
        int addedRows = 0;
        for (int j = 0; j < rowsCount; ++j) {
            LuaTable rowTab = (LuaTable) rows.elementAt(j);
            if (rowTab.map.size() != 0) {
                RowInfo row = new RowInfo();
                Hashtable data = rowTab.map;
                com.solvavo.api.ui.gv template = createTemplateForRow(data);
                LuaTable accConf = null;
                if (template != null) {
                    accConf = getAccessibilityConfig(data, template);
                }
                row.viewType = indexOfWidgetId(template, row);
                row.template = template;
                if ((Object) template instanceof TemplateContainer) {
                    Boolean[] flags = ak.s(template);
                    row.touchRegistered = flags[0];
                    row.doLayoutRegistered = flags[1];
                }
                row.data = rowTab;
                row.accessibilityConfig = accConf;
                row.metaInfo = createRowMetaInfo(rowTab);
                this.bindRowAnimation(row, initialData);
                sectionRows.add(new RowEntry(row));
                addedRows++;
            }
        }
        return addedRows;
    }

    /**
     * Gives each distinct template, or the title string, a view type that does not change. The
     * first row seen for a new type is stored in templateRows as that type's sample. Example: with
     * [T1, title], a row on T2 gets 2 and a later T1 row gets 0.
     */
    private int indexOfWidgetId(Serializable id, RowInfo rowInfo) {
        int index = this.widgetIdList.indexOf(id);
        if (index == -1) {
            this.widgetIdList.add(id);
            index = this.widgetIdList.size() - 1;
            if (this.layoutData != null) {
                this.layoutData.templateRows.put(index, rowInfo);
            }
        }
        return index;
    }

    /**
     * The row's own table value wins; otherwise the template's value is used. Anything that is not
     * a table gives null, and a null template always gives null.
     */
    private static LuaTable getAccessibilityConfig(Hashtable rowData, com.solvavo.api.ui.gv row) {
        if (row == null) {
            return null;
        } else {
            Object accObj = rowData.get(ATTR_WIDGET_ACCESSIBILITY_CONFIG);

            if (accObj == null || !(accObj instanceof LuaTable)) {
                accObj = row.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
                if (accObj == LuaNil.nil || !(accObj instanceof LuaTable)) {
                    return null;
                }
            }

            return (LuaTable) accObj;
        }
    }

    /**
     * Flat rows join the last section, or a new section if there is none, inserted after its last
     * row. For example, with 4 rows and no header widgets the new rows start at position 4.
     */
    private void addRowsData(Vector data, LuaTable initialData) {
        if (this.layoutData.hasSections) {
            this.addSectionsData(data, -1, initialData);
        } else {
            int sectionCount = this.sections.size();
            int position = this.headerWidgets != null ? this.headerWidgets.size() : 0;
            SectionInfo section;
            if (sectionCount == 0) {
                section = new SectionInfo();
                this.sections.add(section);
            } else {
                int lastSectionIndex = sectionCount - 1;
                section = this.sections.get(lastSectionIndex);
                // For flat data the insert position is just after the current last row.
                position += this.layoutData.getPosition(lastSectionIndex, section.rows.size() - 1) + 1;
            }
            int added = this.addRowsToSection(data, section, initialData);
            if (super.amR == KONY_WIDGET_RESTORE) {
                layoutManager.notifyItemsInserted(position, added);
                adapter.notifyItemRangeInserted(position, added);
            }
        }
        // Passes every per-row template collected so far to CommonUtil.b, not only those added by
        // this call.
        if (this.templateList != null && !this.templateList.isEmpty()) {
            CommonUtil.b(this, this.templateList);
        }
    }

    /**
     * Passes only the templates collected from startIndex on; the caller reads that count before
     * adding.
     */
    private void notifyTemplatesAdded(int startIndex) {
        if (this.templateList != null && !this.templateList.isEmpty()) {
            ArrayList newTemplates = new ArrayList(this.templateList.subList(startIndex, this.templateList.size()));
            CommonUtil.b(this, newTemplates);
        }
    }

    /**
     * A row's skin comes from the template in its own data or from the default item template. A
     * template with no skin gives null.
     */
    private eb getItemSkin(LuaTable row) {
        Object pTempObj = row.map.get("template");
        com.solvavo.api.ui.gv template = pTempObj != null ? (com.solvavo.api.ui.gv) pTempObj : this.itemTemplate;
        if (template == null) {
            return null;
        } else {
            Object rSkin = template.getTable(ATTR_WIDGET_SKIN);
            if (rSkin != LuaNil.nil) {
                return an.bm(rSkin);
            } else {
                return null;
            }
        }
    }

    protected final eb getSectionSkin(LuaTable row, com.solvavo.api.ui.gv sectionTemplate) {
        Object pTempObj = row.map.get("template");
        com.solvavo.api.ui.gv template = pTempObj != null ? (com.solvavo.api.ui.gv) pTempObj : sectionTemplate;
        if (template == null) {
            return null;
        }

        Object rSkin = template.getTable(ATTR_WIDGET_SKIN);
        if (rSkin != LuaNil.nil) {
            return an.bm(rSkin);
        } else {
            return null;
        }
    }

    /**
     * Meta info for headers and footers. metainfo is tried before metaInfo. Without either, the
     * skin comes from the row's own template or the section template; a non-table value throws. A
     * string header gives null.
     */
    private SegmentMetaInfo createItemMetaInfo(Object row, com.solvavo.api.ui.gv sectionTemplate) {
        if (!(row instanceof LuaTable)) {
            return null;
        }

        LuaTable rowTable = (LuaTable) row;
        Object itemMetaData = rowTable.getTable("metainfo");
        if (itemMetaData == LuaNil.nil) {
            itemMetaData = rowTable.getTable("metaInfo");
        }

        if (itemMetaData == LuaNil.nil || itemMetaData == null) {
            eb skin = this.getSectionSkin(rowTable, sectionTemplate);
            SegmentMetaInfo metaInfo = new SegmentMetaInfo();
            metaInfo.skin = skin;
            return metaInfo;
        } else if (itemMetaData instanceof LuaTable) {
            SegmentMetaInfo metaInfo = new SegmentMetaInfo();
            LuaTable p = (LuaTable) itemMetaData;
            Object sObj = p.getTable("skin");
            if (sObj != LuaNil.nil) {
                metaInfo.skin = an.bm(sObj);
            } else {
                metaInfo.skin = this.getSectionSkin(p, sectionTemplate);
            }
            return metaInfo;
        } else {
            throw new LuaError("SegmentUI metainfo value should be a LuaTable", 9999);
        }
    }

    /**
     * Meta info for rows. selectable defaults to true and accepts a boolean or the string true in
     * any case. A meta table with only a list part uses its first element. The header and footer
     * skin names are copied into every row.
     */
    private SegmentMetaInfo createRowMetaInfo(LuaTable row) {
        Object rowMetaData = row.getTable("metainfo");
        if (rowMetaData == LuaNil.nil) {
            rowMetaData = row.getTable("metaInfo");
        }
        if (rowMetaData == LuaNil.nil) {
            eb itemSkin = this.getItemSkin(row);
            SegmentMetaInfo metaInfo = new SegmentMetaInfo();
            metaInfo.selectable = true;
            metaInfo.skin = itemSkin;
            metaInfo.headerSkinName = this.headerSkinName != null ? (String) this.headerSkinName : null;
            metaInfo.footerSkinName = this.footerSkinName != null ? (String) this.footerSkinName : null;
            return metaInfo;
        } else if (rowMetaData instanceof LuaTable) {
            LuaTable metaData = (LuaTable) rowMetaData;
            if (metaData.hashSize() == 0) {
                metaData = (LuaTable) metaData.getTable(1.0);
            }

            SegmentMetaInfo metaInfo = new SegmentMetaInfo();
            metaInfo.selectable = true;
            Object isSelectedVal = metaData.getTable("selectable");
            if (isSelectedVal != LuaNil.nil) {
                if (isSelectedVal instanceof String) {
                    metaInfo.selectable = ((String) isSelectedVal).equalsIgnoreCase("true");
                } else {
                    metaInfo.selectable = (Boolean) isSelectedVal;
                }
            }
            Object sObj = metaData.getTable("skin");
            if (sObj != LuaNil.nil) {
                metaInfo.skin = an.bm(sObj);
            } else {
                metaInfo.skin = this.getItemSkin(row);
            }
            metaInfo.headerSkinName = this.headerSkinName != null ? (String) this.headerSkinName : null;
            metaInfo.footerSkinName = this.footerSkinName != null ? (String) this.footerSkinName : null;
            return metaInfo;
        } else {
            throw new LuaError("SegmentUI metainfo value should be a LuaTable", 9999);
        }
    }

    /**
     * Removes up to removeCount rows by deleting at the same index again and again, so later rows
     * slide into place. Returns the flat position of the first removed row and the number removed.
     * For example, 4 rows with rowIndex 2 and removeCount 5 stop after 2 and return {position, 2}.
     * Custom templates are released and the removal animation is recorded before each row goes.
     */
    private int[] removeRowsFromSection(Vector<RowEntry> rows, int rowIndex, int sectIndex, int removeCount, LuaTable initialData) {
        int removedCount = 0;
        int firstIndex = -1;
        for (int k = 0; k < removeCount; ++k) {
            if (rowIndex < 0 || rowIndex >= rows.size()) {
                return new int[]{firstIndex, removedCount};
            }
            RowInfo row = rows.get(rowIndex).row;
            com.solvavo.api.ui.gv template = row.template;
            if (template != null && template != this.itemTemplate) {
                CommonUtil.b(this, template);
                if (this.templateList != null) {
                    this.templateList.remove(template);
                }
            }
            this.bindRowAnimation(rows.get(rowIndex).row, initialData);
            if (k == 0) {
                // The flat position is read before the removal, while the row still exists.
                firstIndex = this.layoutData.getPosition(sectIndex, rowIndex);
            }
            Object removedRow = rows.remove(rowIndex);
            if (removedRow != null) {
                if (this.layoutData.selectedRow == removedRow) {
                    this.layoutData.selectedRow = null;
                }
                ++removedCount;
            }
        }
        return new int[]{firstIndex, removedCount};
    }

    /**
     * Called with the first removed section. A selection inside that section is cleared, and a
     * selection after it moves up by one.
     */
    private void adjustSelectionAfterRemoval(int sectionIndex) {
        if (this.layoutData.selectedSectionIndex == sectionIndex) {
            this.layoutData.selectedSectionIndex = -1;
            this.layoutData.selectedRowIndex = -1;
            return;
        }
        if (this.layoutData.selectedSectionIndex > sectionIndex) {
            this.layoutData.selectedSectionIndex--;
        }
    }

    /**
     * Records the caller's animation on the header and on every row. Footers are not included.
     */
    private void bindSection(SectionInfo sect, LuaTable initialData) {
        RowInfo header = sect.header;
        if (header != null) {
            bindRowAnimation(header, initialData);
        }
        Vector items = sect.rows;
        int sz = items.size();
        for (int i = 0; i < sz; ++i) {
            RowInfo item = ((RowEntry) items.get(i)).row;
            bindRowAnimation(item, initialData);
        }
    }

    private void bindAllSections(LuaTable initialData) {
        int size = this.sections.size();
        for (int i = 0; i < size; ++i) {
            bindSection(this.sections.get(i), initialData);
        }
    }

    /**
     * Inserts the non-empty rows from insertIndex on, appending once past the end, and shifts a
     * selection that sits at or after each insert point. Example: with row 3 selected, inserting
     * two rows at 2 moves the selection to row 5.
     */
    private int insertRowsIntoSection(LuaTable rows, int insertIndex, int sectIndex, LuaTable initialData) {
        Vector items = this.sections.get(sectIndex).rows;
        int sz = rows.list.size();
        int addedRows = 0;
        for (int i = 0; i < sz; ++i) {
            LuaTable rowTab = (LuaTable) rows.list.elementAt(i);
            if (rowTab.map.size() != 0) {
                RowInfo row = new RowInfo();
                Hashtable data = rowTab.map;
                com.solvavo.api.ui.gv template = createTemplateForRow(data);
                LuaTable accConf = null;
                if (template != null) {
                    accConf = getAccessibilityConfig(data, template);
                }
                row.viewType = indexOfWidgetId(template, row);
                row.template = template;
                if ((Object) template instanceof TemplateContainer) {
                    Boolean[] flags = ak.s(template);
                    row.touchRegistered = flags[0];
                    row.doLayoutRegistered = flags[1];
                }
                row.data = rowTab;
                row.accessibilityConfig = accConf;
                row.metaInfo = createRowMetaInfo(rowTab);
                bindRowAnimation(row, initialData);
                RowEntry item = new RowEntry(row);
                if (insertIndex < items.size()) {
                    items.add(insertIndex, item);
                } else {
                    items.add(item);
                }
                if (layoutData.selectedSectionIndex == sectIndex && layoutData.selectedRowIndex >= insertIndex) {
                    layoutData.selectedRowIndex++;
                }
                ++insertIndex;
                ++addedRows;
            }
        }
        return addedRows;
    }

    /**
     * Replaces all data. It needs the data map, clears everything, picks sectioned or flat format
     * from the new data, and adds it. An empty list leaves the widget empty. At the end the raw
     * data entry is set to nil so that getTable rebuilds the value from the model.
     */
    private void setDataInternal(LuaTable data, Object animationData) {
        dataOperationMode = 2;
        KonyApplication.getKonyLoggerInstance().c(0, "LuaCollectionView", "Setting data at SetData()");
        if (widgetDataMap == null || widgetDataMap.map.size() == 0) {
            // A missing map throws before anything is cleared.
            throw new LuaError(KEY_WIDGET_DATA_MAP + " is not set for the Segment widget " + this.toString(), 9999);
        }
        this.clearAllData(null);
        if (data != null) {
            Vector sectionList = data.list;
            if (sectionList.size() <= 0) {
                return;
            }
            layoutData.hasSections = hasSectionData(sectionList, 0);
            if (this.templateIds.isEmpty()) {
                registerTemplates();
            }
            LuaTable initialData = null;
            if (animationData != null) {
                if (!(animationData instanceof LuaTable)) {
                    throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                }
                initialData = (LuaTable) animationData;
            }
            addRowsData(sectionList, initialData);
        }
        super.setTable(KEY_DATA, LuaNil.nil);
    }

    /**
     * Appends data in the format already in use. An empty widget takes whatever format the new
     * data has, and a mismatch with existing data throws.
     */
    public final void addAllData(LuaTable rowsData, Object initialData) {
        dataOperationMode = DATA_MODE_APPEND;
        KonyApplication.getKonyLoggerInstance().c(0, "LuaCollectionView", "Enter addAll()");
        if (widgetDataMap == null || widgetDataMap.map.size() == 0) {
            throw new LuaError(KEY_WIDGET_DATA_MAP + " is not set for the Segment widget " + this.toString(), 9999);
        }
        Vector data = rowsData.list;
        if (data.size() > 0) {
            if (this.templateIds.isEmpty()) {
                registerTemplates();
            }
            boolean isSections = hasSectionData(data, 0);
            LuaTable dataTable = null;
            if (initialData != null) {
                if (!(initialData instanceof LuaTable)) {
                    throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                }
                dataTable = (LuaTable) initialData;
            }

            // Same format on both sides: the data is appended as is.
            if (layoutData.hasSections && isSections || !layoutData.hasSections && !isSections) {
                addRowsData(data, dataTable);
                return;
            }
            if (sections.size() == 0) {
                layoutData.hasSections = isSections;
                addRowsData(data, dataTable);
                return;
            }
            String assertErrorMsg = "The format of data set for SegmentedUI2 having id '" + super.getTable(ATTR_WIDGET_ID) + "' through addAll() is not in sync with the format of existing data";
            throw new LuaError(assertErrorMsg, 9999);
        }
    }

    /**
     * Inserts rows into one section. An empty widget first gets a flat section, and a row index
     * past the end appends. Example: with 3 rows, rowIndex 10 inserts at 3.
     */
    public final void addRowsAt(LuaTable rows, int rowIndex, int sectIndex, Object animationRowsData) {
        dataOperationMode = DATA_MODE_APPEND;
        if (rowIndex < 0) {
            KonyApplication.getKonyLoggerInstance().c(2, "LuaCollectionView", "Invalid row index to add data at: " + rowIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
            return;
        }
        if (sectIndex < 0) {
            KonyApplication.getKonyLoggerInstance().c(2, "LuaCollectionView", "Invalid section index to add data at: " + sectIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
            return;
        }
        LuaTable initialData = null;
        if (animationRowsData != null) {
            if (!(animationRowsData instanceof LuaTable)) {
                throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
            }
            initialData = (LuaTable) animationRowsData;
        }
        if (templateIds.isEmpty()) {
            registerTemplates();
        }
        // The new section is flat, so a later addSectionAt call is rejected.
        if (sections.size() == 0) {
            SectionInfo section = new SectionInfo();
            section.rows = new Vector<>();
            sections.add(section);
            layoutData.hasSections = false;
        }
        if (sectIndex < sections.size()) {
            int size = sections.get(sectIndex).rows.size();
            if (rowIndex >= size) {
                rowIndex = size;
            }
            int added = insertRowsIntoSection(rows, rowIndex, sectIndex, initialData);
            if (super.amR == KONY_WIDGET_RESTORE) {
                int position = layoutData.getPosition(sectIndex, rowIndex);
                layoutManager.notifyItemsInserted(position, added);
                adapter.notifyRangeInserted(sectIndex, rowIndex, added);
            }
            return;
        }
        KonyApplication.getKonyLoggerInstance().c(2, "LuaCollectionView", "Invalid section index " + sectIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
    }

    public final void addSectionAt(LuaTable sectionData, int sectionIndex, Object animationSectionData) {
        dataOperationMode = DATA_MODE_APPEND;
        addSectionAtIndex(sectionData, sectionIndex, animationSectionData);
    }

    /**
     * Empties the model, recording the removal animation on rows first, and rebinds the live view.
     */
    public final void removeAll(Object initialData) {
        this.dataOperationMode = DATA_MODE_UPDATE;
        this.clearAllData(initialData);
        if (super.amR == KONY_WIDGET_RESTORE) {
            this.refreshAdapter();
        }
    }

    /**
     * Negative counts are ignored without a log entry, while negative indices are logged. The view
     * is notified only when at least one row went, which the first position of 0 or more signals.
     */
    public final void removeRowsAt(int rowIndex, int sectIndex, int removeCount, Object animationData) {
        dataOperationMode = DATA_MODE_UPDATE;
        if (removeCount < 0) {
            return;
        }
        if (sections == null) {
            KonyApplication.getKonyLoggerInstance().c(2, "LuaCollectionView", "Segment is empty");
            return;
        }
        if (rowIndex < 0) {
            KonyApplication.getKonyLoggerInstance().c(2, "LuaCollectionView", "Invalid index to remove row at: " + rowIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
            return;
        }
        if (sectIndex < 0) {
            KonyApplication.getKonyLoggerInstance().c(2, "LuaCollectionView", "Invalid section index " + sectIndex + " to remove row at: " + rowIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
            return;
        }
        LuaTable initialData = null;
        if (animationData != null) {
            if (!(animationData instanceof LuaTable)) {
                throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
            }
            initialData = (LuaTable) animationData;
        }
        // The section must exist; removeRows checks the row bounds.
        if (sectIndex < sections.size()) {
            int[] firstRemoved = removeRows(rowIndex, sectIndex, removeCount, initialData);
            if (super.amR == KONY_WIDGET_RESTORE && firstRemoved[0] >= 0) {
                layoutManager.notifyItemsRemoved(firstRemoved[0], firstRemoved[1]);
                adapter.notifyRangeRemoved(firstRemoved[0], firstRemoved[1]);
            }
            return;
        }
        KonyApplication.getKonyLoggerInstance().c(2, "LuaCollectionView", "Invalid section index " + sectIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
    }

    /**
     * Single-row form of removeRowsAt.
     */
    public final void removeAt(int rowIndex, int sectionIndex, Object animationData) {
        this.removeRowsAt(rowIndex, sectionIndex, 1, animationData);
    }

    /**
     * dataOperationMode is 2 here and in every other set call, so animation tables are stored as
     * set data.
     */
    public final void setData(LuaTable data, Object animationData) {
        dataOperationMode = 2;
        setDataInternal(data, animationData);
    }

    public final void removeSectionRange(int sectionIndex, int sectionCount, Object animationData) {
        dataOperationMode = DATA_MODE_UPDATE;
        this.removeSectionsAt(sectionIndex, sectionCount, animationData);
    }

    public final void clearSectionAt(int sectIndex, Object rowsDataToMatch) {
    }

    /**
     * Replaces rows in place: as many existing rows as there are new tables are removed, and the
     * new rows are inserted at rowIndex. Input longer than what remains is trimmed; for example, 6
     * rows, rowIndex 4 and 3 tables keep only the first 2.
     */
    public final void setRowsAt(LuaTable rows, int rowIndex, int sectIndex, Object animationRowsData) {
        dataOperationMode = 2;
        if (sections == null || sections.size() == 0) {
            KonyApplication.getKonyLoggerInstance().c(2, "LuaCollectionView", "Segment is empty");
            return;
        }
        if (rowIndex < 0) {
            KonyApplication.getKonyLoggerInstance().c(2, "LuaCollectionView", "Invalid row index to set data at: " + rowIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
            return;
        }
        if (this.templateIds.isEmpty()) {
            this.registerTemplates();
        }
        if (sectIndex < 0) {
            KonyApplication.getKonyLoggerInstance().c(2, "LuaCollectionView", "Invalid section index to set data at: " + sectIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
            return;
        }
        if (widgetDataMap == null || widgetDataMap.map.size() == 0) {
            throw new LuaError(KEY_WIDGET_DATA_MAP + " is not set for the Segment widget " + this.toString(), 9999);
        }
        LuaTable initialData = null;
        if (animationRowsData != null) {
            if (!(animationRowsData instanceof LuaTable)) {
                throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
            }
            initialData = (LuaTable) animationRowsData;
        }

        if (sectIndex < sections.size()) {
            SectionInfo section = sections.get(sectIndex);
            Vector rowDatas = section.rows;
            int sz = rowDatas.size();
            if (rowIndex >= sz) {
                KonyApplication.getKonyLoggerInstance().c(2, "LuaCollectionView", "Invalid row index to set data at " + rowIndex + " in section " + sectIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
                return;
            }
            int insCount = rows.size();
            if (rowIndex + insCount > sz) {
                insCount = sz - rowIndex;
                LuaTable finalData = new LuaTable();
                finalData.list = new Vector<>(rows.list.subList(0, insCount));
                rows = finalData;
            }
            // Removed without animation data; the inserted rows carry the caller's animation.
            int[] firstRemoved = removeRows(rowIndex, sectIndex, insCount, null);
            if (super.amR == KONY_WIDGET_RESTORE) {
                this.layoutManager.notifyItemsRemoved(firstRemoved[0], insCount);
                this.adapter.notifyItemRangeRemoved(firstRemoved[0], insCount);
            }
            dataOperationMode = 2;
            int added = insertRowsIntoSection(rows, rowIndex, sectIndex, initialData);
            if (super.amR == KONY_WIDGET_RESTORE) {
                int index = this.layoutData.getPosition(sectIndex, rowIndex);
                if (index != -1) {
                    this.layoutManager.notifyItemsInserted(index, added);
                    this.adapter.notifyRangeInserted(sectIndex, rowIndex, added);
                }
            }
        } else {
            KonyApplication.getKonyLoggerInstance().c(2, "LuaCollectionView", "Invalid section index " + sectIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
        }
    }

    /**
     * Replaces sections from sectionIndex on by removing as many as were given and adding the new
     * ones at the same place. Flat data throws, and input that runs past the end is trimmed as in
     * setRowsAt.
     */
    public final void setSectionAt(LuaTable sectionData, int sectionIndex, Object animationData) {
        dataOperationMode = 2;
        if (sectionIndex >= 0 && sectionIndex < sections.size()) {
            if (!layoutData.hasSections && sections.size() > 0) {
                String assertErrorMsg = "calling setSectionAt() on SegmentedUI2 having id '" + super.getTable(ATTR_WIDGET_ID) + "' is invalid if it is already set with data having no sections";
                throw new LuaError(assertErrorMsg, 9999);
            }
            LuaTable initialData = null;
            if (animationData != null) {
                if (!(animationData instanceof LuaTable)) {
                    throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
                }
                initialData = (LuaTable) animationData;
            }
            if (templateIds.isEmpty()) {
                registerTemplates();
            }
            int total = sections.size();
            int sectOps = sectionData.size();
            // Example: 4 sections, sectionIndex 3 and 2 tables keep only 1.
            if (sectionIndex + sectOps > total) {
                sectOps = total - sectionIndex;
                LuaTable finalData = new LuaTable();
                finalData.list = new Vector<>(sectionData.list.subList(0, sectOps));
                sectionData = finalData;
            }
            removeSectionsAt(sectionIndex, sectOps, null);
            dataOperationMode = 2;
            addSectionAtIndex(sectionData, sectionIndex, initialData);
            return;
        }
        KonyApplication.getKonyLoggerInstance().c(0, "LuaCollectionView", "Invalid sectionIndex: " + sectionIndex + " to set section at");
    }

    /**
     * Arguments: [1] start row, [2] end row, [3] section, [4] animation table; [0] is not read.
     * The end is inclusive, so size 5 with start 1 and end 2 removes rows 1 and 2. An end of size
     * - 1 or more, or a missing or non-numeric end, removes through the last row. A section index
     * out of range falls back to 0.
     */
    public final int removeRowsInRange(Object[] arguments) {
        int itemIndex = 0, noOfItems = 0, sectionIndex = 0, itemsRemoved = 0;
        LuaTable initialData = null;
        int argLength = arguments.length;

        if (arguments[1] != null && arguments[1] != LuaNil.nil) {
            Object d = CommonUtil.i(arguments[1], 1);
            if (d == null) {
                return 0;
            }
            itemIndex = ((Double) d).intValue();
        }

        if (argLength >= 3) {
            if (arguments[2] != null && arguments[2] != LuaNil.nil) {
                Object d = CommonUtil.i(arguments[2], 1);
                if (d != null) {
                    noOfItems = ((Double) d).intValue();
                } else {
                    noOfItems = -1;
                }
            } else {
                noOfItems = -1;
            }

            if (argLength >= 4) {
                Object d;
                if (arguments[3] != null && arguments[3] != LuaNil.nil && (d = CommonUtil.i(arguments[3], 1)) != null) {
                    sectionIndex = ((Double) d).intValue();
                }
                if (argLength == 5) {
                    if (arguments[4] == null || !(arguments[4] instanceof LuaTable)) {
                        throw new LuaError("Invalid type of arguments to Segment removeRowsInRange() method", 11001);
                    }
                    initialData = (LuaTable) arguments[4];
                }
            }
        }
        if (sections == null) {
            return 0;
        }

        if (sectionIndex > sections.size() - 1 || sectionIndex < 0) {
            sectionIndex = 0;
        }
        SectionInfo section = sections.elementAt(sectionIndex);
        Vector data = section.rows;
        int size = data.size();
        // With fewer than three arguments, or a negative end, the end becomes the row count.
        if (argLength < 3 || noOfItems < 0) {
            noOfItems = size;
        }
        // The start must be an existing row and not past the end. For example, start 3 with end 2
        // removes nothing and returns 0.
        if (itemIndex >= 0 && itemIndex < size && itemIndex <= noOfItems) {
            if (noOfItems > size || noOfItems == size - 1) {
                noOfItems = size;
            }

            dataOperationMode = DATA_MODE_UPDATE;
            int sz = data.size();
            int rowsEnd = noOfItems + 1;
            if (rowsEnd > sz) {
                rowsEnd = sz;
            }
            // Removal goes through a view of the section's rows, so clearing that view removes the
            // rows from the section itself.
            List rowsRemoved = data.subList(itemIndex, rowsEnd);
            int removedCount = rowsRemoved.size();
            for (int i = 0; i < removedCount; i++) {
                RowEntry entry = (RowEntry) rowsRemoved.get(i);
                bindRowAnimation(entry.row, initialData);
            }

            // A selection inside the range is cleared, and one after it moves up by the count. For
            // example, row 6 with rows 1 and 2 removed becomes row 4.
            if (layoutData.selectedSectionIndex == sectionIndex) {
                if (layoutData.selectedRowIndex >= itemIndex && layoutData.selectedRowIndex < rowsEnd) {
                    layoutData.selectedSectionIndex = -1;
                    layoutData.selectedRowIndex = -1;
                } else if (layoutData.selectedRowIndex >= rowsEnd) {
                    layoutData.selectedRowIndex = layoutData.selectedRowIndex - removedCount;
                }
                if (layoutData.selectionBehavior == 1 && CollectionLayoutData.indexOfRow(data, layoutData.selectedRow) != -1) {
                    layoutData.selectedRow = null;
                }
            }
            // Read before clear while the rows still exist. A -1 result falls back to a full
            // rebind.
            int index = layoutData.getPosition(sectionIndex, itemIndex);
            rowsRemoved.clear();
            if (super.amR == KONY_WIDGET_RESTORE) {
                if (index >= 0) {
                    layoutManager.notifyItemsRemoved(index, removedCount);
                    adapter.notifyRangeRemoved(index, removedCount);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
            itemsRemoved = removedCount;
        }
        return itemsRemoved;
    }

    public final void updateItemStub(Object[] arguments) {
    }

    public final void setPropertyStub(Object context, Object data) {
    }

    public final LuaTable getRowMetaStub(LuaTable rowData, LuaTable metaInfo) {
        return null;
    }

    public final void resetStub() {
    }

    public final LuaTable getStubTable() {
        return null;
    }

    public final LuaTable getStubTableAt(int rowIndex, int sectIndex) {
        return null;
    }

    /**
     * Flat-index form of addRowsAt. The index is turned into a section and row through the model,
     * and an index beyond the data appends to the last section.
     */
    public final void addDataAt(LuaTable rowData, int index) {
        KonyApplication.getKonyLoggerInstance().c(0, "LuaCollectionView", "Enter addAt()");
        if (widgetDataMap == null || widgetDataMap.map.size() == 0) {
            throw new LuaError(KEY_WIDGET_DATA_MAP + " is not set for the Segment widget " + this.toString(), 9999);
        }
        if (index < 0) {
            KonyApplication.getKonyLoggerInstance().c(2, "LuaCollectionView", "Invalid index to add data at: " + index + " in segment " + super.getTable(ATTR_WIDGET_ID));
            return;
        }
        if (templateIds.isEmpty()) {
            registerTemplates();
        }
        if (sections.size() == 0) {
            SectionInfo section = new SectionInfo();
            section.rows = new Vector<>();
            sections.add(section);
            layoutData.hasSections = false;
        }
        int[] pos = layoutData.getIndexPathForIndex(index);
        int section;
        int row;
        if (pos != null) {
            section = pos[0];
            row = pos[1];
        } else {
            // No path for the index: append after the last row of the last section.
            section = sections.size() - 1;
            row = sections.get(section).rows.size();
        }
        this.addRowsAt(rowData, row, section, null);
    }

    /**
     * Flat-index form of setRowsAt. An index with no path is logged.
     */
    public final void setDataAt(LuaTable rowData, int index) {
        KonyApplication.getKonyLoggerInstance().c(0, "LuaCollectionView", "Enter setDataAt()");
        if (sections == null || sections.size() == 0) {
            KonyApplication.getKonyLoggerInstance().c(2, "LuaCollectionView", "Segment is empty");
            return;
        }
        if (index < 0) {
            KonyApplication.getKonyLoggerInstance().c(2, "LuaCollectionView", "Invalid index to set data at: " + index + " in segment " + super.getTable(ATTR_WIDGET_ID));
            return;
        }
        if (templateIds.isEmpty()) {
            registerTemplates();
        }
        int[] pos = layoutData.getIndexPathForIndex(index);
        if (pos != null) {
            int sectIndex = pos[0];
            this.setRowsAt(rowData, pos[1], sectIndex, null);
            return;
        }
        KonyApplication.getKonyLoggerInstance().c(2, "LuaCollectionView", "Invalid index to set data at: " + index + " in segment " + super.getTable(ATTR_WIDGET_ID));
    }

    /**
     * Flat-index form of removeAt.
     */
    public final void removeAt(int index) {
        KonyApplication.getKonyLoggerInstance().c(0, "LuaCollectionView", "Enter removeAt()");
        if (sections == null) {
            KonyApplication.getKonyLoggerInstance().c(2, "LuaCollectionView", "Segment is empty");
            return;
        }
        if (index < 0) {
            KonyApplication.getKonyLoggerInstance().c(2, "LuaCollectionView", "Invalid index to remove at: " + index + " in segment " + super.getTable(ATTR_WIDGET_ID));
            return;
        }
        int[] pos = layoutData.getIndexPathForIndex(index);
        if (pos != null) {
            int sectionIndex = pos[0];
            int rowIndex = pos[1];
            this.removeAt(rowIndex, sectionIndex, null);
            return;
        }
        KonyApplication.getKonyLoggerInstance().c(2, "LuaCollectionView", "Invalid index to remove at: " + index + " in segment " + super.getTable(ATTR_WIDGET_ID));
    }

    /**
     * Stores the caller's animation table on a template-container row according to
     * dataOperationMode: 0 as add, 1 as remove, 2 as set. A row with a bound view also puts the
     * value on its holder, and for removals it fills the holder's index path once.
     */
    private void bindRowAnimation(RowInfo row, LuaTable initialData) {
        if (!((Object) row.template instanceof TemplateContainer) || initialData == null) {
            return;
        }
        BaseRecyclerAdapter.RowHolder holder = null;
        if (row.itemView != null) {
            holder = (BaseRecyclerAdapter.RowHolder) row.itemView.getTag();
        }
        if (dataOperationMode == DATA_MODE_APPEND) {
            row.animationMode = 0;
            row.addAnimation = initialData;
            if (holder != null) {
                holder.addAnimation = row.addAnimation;
            }
        } else if (dataOperationMode == DATA_MODE_UPDATE) {
            row.animationMode = 1;
            row.removeAnimation = initialData;
            if (holder != null) {
                holder.removeAnimation = row.removeAnimation;
                if (holder.indexInfo == null) {
                    LuaTable sectionData = new LuaTable();
                    int rowIndex = holder.getAdapterPosition();
                    int[] indexPos = layoutData.getIndexPath(rowIndex);
                    if (indexPos != null && indexPos.length > 0) {
                        sectionData.setTable(KEY_SECTION_INDEX, new Double(indexPos[0]));
                        sectionData.setTable(KEY_ITEM_INDEX, new Double(indexPos[1]));
                        holder.indexInfo = sectionData;
                    }
                }
            }
        } else if (dataOperationMode == 2) {
            row.animationMode = 2;
            row.setAnimation = initialData;
            if (holder != null) {
                holder.setAnimation = row.setAnimation;
            }
        }
        // Any stored animation makes sure the item animator exists.
        if (initialData != null && row != null) {
            if (holder == null) {
                updateAnimationState(null, null);
            } else {
                updateAnimationState(holder, row);
            }
        }
    }

    /**
     * Clears the model and the selection after recording the removal animation on every row. In
     * the live view it removes the data range between the header and footer widgets. Example: 12
     * items, 1 header widget and 0 footer widgets remove 11 items from position 1. With no
     * sections, the raw data entry is cleared instead.
     */
    private void clearAllData(Object updateAnimationData) {
        LuaTable initialData = null;
        if (updateAnimationData != null) {
            if (!(updateAnimationData instanceof LuaTable)) {
                throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
            }
            initialData = (LuaTable) updateAnimationData;
        }
        templateIds.clear();
        int itemCount = 0;
        if (sections != null && !sections.isEmpty()) {
            itemCount = layoutData.getTotalItemCount();
            bindAllSections(initialData);
            sections.clear();
            layoutData.selectedRow = null;
            layoutData.selectedSectionIndex = -1;
            layoutData.selectedRowIndex = -1;
        } else {
            super.setTable(KEY_DATA, LuaNil.nil);
        }
        layoutData.hasSections = false;
        int headerCount = headerWidgets != null ? headerWidgets.size() : 0;
        // Header and footer widgets are not model rows, so they are subtracted from the count.
        int removeCount = (itemCount - headerCount) - (footerWidgets != null ? footerWidgets.size() : 0);
        if (super.amR == KONY_WIDGET_RESTORE && removeCount > 0) {
            layoutManager.resetLayout();
            adapter.notifyRangeRemoved(headerCount, removeCount);
        }
    }

    /**
     * Checks the section's row bounds before removing. On failure it logs and returns {-1, 1}, and
     * the -1 tells callers that nothing was removed.
     */
    private int[] removeRows(int rowIndex, int sectIndex, int removeCount, LuaTable initialData) {
        int[] returnValue = new int[] {-1, 1};
        Vector<RowEntry> rowDatas = sections.get(sectIndex).rows;
        if (rowIndex < rowDatas.size() && removeCount <= rowDatas.size()) {
            int[] removed = removeRowsFromSection(rowDatas, rowIndex, sectIndex, removeCount, initialData);
            if (removed[0] != -1 && layoutData.selectedSectionIndex == sectIndex) {
                if (layoutData.selectedRowIndex == rowIndex) {
                    layoutData.selectedRowIndex = -1;
                    layoutData.selectedSectionIndex = -1;
                } else if (layoutData.selectedRowIndex > rowIndex) {
                    // A selection after the start moves up by at most its distance from the start.
                    // For example, with row 5 selected and 2 rows removed at 2, it becomes 5 -
                    // min(2, 3) = 3.
                    layoutData.selectedRowIndex -= Math.min(removed[1], layoutData.selectedRowIndex - rowIndex);
                }
            }
            return removed;
        }
        KonyApplication.getKonyLoggerInstance().c(2, "LuaCollectionView", "Invalid index to remove row at: " + rowIndex + " in  section " + sectIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
        return returnValue;
    }

    /**
     * Adds sections at sectIndex, which may equal the section count to append. It needs the data
     * map, rejects flat data, switches the model to sectioned, and moves a selection at or after
     * the insert point down by the number of new sections.
     */
    private void addSectionAtIndex(LuaTable sectionData, int sectIndex, Object animationData) {
        if (sectIndex < 0 || sectIndex > sections.size()) {
            KonyApplication.getKonyLoggerInstance().c(0, "LuaCollectionView", "Invalid sectionIndex: " + sectIndex + " to add section at");
            return;
        }

        if (widgetDataMap == null || widgetDataMap.map.size() == 0) {
            throw new LuaError(KEY_WIDGET_DATA_MAP + " is not set for the Segment widget " + this.toString(), 9999);
        }

        if (!layoutData.hasSections && sections.size() > 0) {
            String assertErrorMsg = "calling addSectionAt() on SegmentedUI2 having id '" + super.getTable(ATTR_WIDGET_ID) + "' is invalid if it is already set with data having no sections";
            throw new LuaError(assertErrorMsg, 9999);
        }
        LuaTable initialData = null;
        if (animationData != null) {
            if (!(animationData instanceof LuaTable)) {
                throw new LuaError("Invalid type of arguments to Segment addSectionAt() method", 11001);
            }
            initialData = (LuaTable) animationData;
        }

        if (templateIds.isEmpty()) {
            registerTemplates();
        }
        layoutData.hasSections = true;
        // The template count is read before the add, so only templates collected by this call are
        // passed on.
        int count = templateList != null ? templateList.size() : 0;
        addSectionsData(sectionData.list, sectIndex, initialData);
        if (count != (templateList != null ? templateList.size() : 0)) {
            notifyTemplatesAdded(count);
        }
        // Example: with section 2 selected, inserting one section at 1 makes the selection section
        // 3.
        if (layoutData.selectedSectionIndex >= sectIndex) {
            layoutData.selectedSectionIndex = layoutData.selectedSectionIndex + sectionData.list.size();
        }
    }

    /**
     * Removes sections one at a time at the same index. startIndex is the header slot (row -1) of
     * the first section. removeCount adds the header, rows and footer of each; for example, two
     * sections each with a header, 3 rows and no footer give 8. Custom header and footer templates
     * are passed to CommonUtil.a and dropped from templateList.
     */
    private void removeSectionsAt(int sectionIndex, int sectionCount, Object animationData) {
        if (sectionIndex < 0 || sectionIndex >= sections.size() || sectionCount <= 0 || sectionCount > sections.size()) {
            return;
        }

        adjustSelectionAfterRemoval(sectionIndex);
        LuaTable initialData = null;
        if (animationData != null) {
            if (!(animationData instanceof LuaTable)) {
                throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
            }
            initialData = (LuaTable) animationData;
        }
        ArrayList mBoundWidgets = null;
        int startIndex = 0;
        int removeCount = 0;
        for (int i = 0; i < sectionCount && sectionIndex >= 0 && sectionIndex < sections.size(); i++) {
            if (i == 0) {
                startIndex = layoutData.getPosition(sectionIndex, -1);
            }
            SectionInfo sect = sections.get(sectionIndex);
            bindSection(sect, initialData);
            com.solvavo.api.ui.gv template;
            if (sect.header != null && (template = sect.header.template) != null && template != this.sectionHeaderTemplate) {
                mBoundWidgets = new ArrayList();
                mBoundWidgets.add(template);
                if (templateList != null) {
                    templateList.remove(template);
                }
            }
            if (sect.footer != null && (template = sect.footer.template) != null && template != this.sectionFooterTemplate) {
                if (mBoundWidgets == null) {
                    mBoundWidgets = new ArrayList();
                }
                mBoundWidgets.add(template);
                if (templateList != null) {
                    templateList.remove(template);
                }
            }
            if (mBoundWidgets != null) {
                CommonUtil.a(this, mBoundWidgets);
            }
            // A selected row object inside a removed section is forgotten in mode 1.
            if (layoutData.selectionBehavior == 1 && CollectionLayoutData.indexOfRow(sect.rows, layoutData.selectedRow) != -1) {
                layoutData.selectedRow = null;
            }
            sections.remove(sectionIndex);
            removeCount += (sect.header != null ? 1 : 0) + sect.rows.size() + (sect.footer != null ? 1 : 0);
        }
        if (super.amR == KONY_WIDGET_RESTORE) {
            layoutManager.notifyItemsRemoved(startIndex, removeCount);
            adapter.notifyRangeRemoved(startIndex, removeCount);
        }
    }

    public final LuaTable getSelectedRowInfo() {
        return null;
    }

    public final LuaTable getSelectedSectionInfo() {
        return null;
    }

    public final void selectItems(Object[] arguments) {
    }

    @Override
    public final void setVisibility(boolean visibility) {
        if (super.amR == KONY_WIDGET_RESTORE) {
            recyclerView.setVisibilityState(bX(visibility));
        }
        super.setTable(ATTR_WIDGET_ISVISIBLE, visibility);
    }

    public final void setEnabled(boolean enabled) {
    }

    public final void setFontColor(Object[] arguments) {
    }

    public final void setFocus() {
    }

    /**
     * Builds the recycler on the first call in backup state and returns the cached view
     * afterwards. Order matters: the adapter is set before the layout manager, templates are
     * registered before data, and the state switches to restore before the offsets and the data so
     * that their setters and the insert notifications run. Selection is applied after data because
     * it needs the sections.
     */
    @Override
    public final View getWidget() {
        if (super.Vv != null) {
            return super.Vv;
        }
        if (super.amR == KONY_WIDGET_BACKUP) {
            recyclerView = new CollectionRecyclerView(KonyMain.getActContext());
            // The layout number must be known before createLayoutManager below chooses between
            // list and grid.
            Object layout = super.getTable(KEY_LAYOUT);
            if (layout != LuaNil.nil) {
                Object layoutValue = CommonUtil.i(layout, 1);
                if (layoutValue != null) {
                    this.layoutData.layout = ((Double) layoutValue).intValue();
                }
                updateLayoutDirection();
            }
            adapter = new SegmentAdapter(this.layoutData, this);
            recyclerView.setAdapter(adapter);
            createLayoutManager();
            // Default item animations are off. A CollectionItemAnimator is installed only when
            // animation data calls for one.
            recyclerView.setItemAnimator(null);
            if (templateIds.isEmpty()) {
                registerTemplates();
            }
            Object a;

            a = super.getTable(KEY_SKIN);
            if (a != LuaNil.nil) {
                eb parsedSkin = an.bm(a);
                if (parsedSkin != null) {
                    recyclerView.setSkin(parsedSkin);
                }
            }

            a = super.getTable(ATTR_WIDGET_ISVISIBLE);
            if (a != LuaNil.nil) {
                boolean showWidget = (Boolean) a;
                recyclerView.setVisibilityState(bX(showWidget));
            }

            a = super.getTable(ATTR_WIDGET_MARGIN);
            if (a != LuaNil.nil) {
                recyclerView.setMargins(this.convertMarginsToPixels(a, super.ane));
            }

            a = super.getTable(ATTR_WIDGET_PADDING);
            if (a != LuaNil.nil) {
                recyclerView.setPaddings(this.convertPaddingToPixels(a, super.ane));
            }
            a = super.getTable(ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE);
            Object aWeight;
            if (a != LuaNil.nil && (aWeight = CommonUtil.i(a, 1)) != null) {
                super.amk = ((Double) aWeight).intValue();
            }
            a = super.getTable(ATTR_WIDGET_CONTAINER_HEIGHT);
            if (a != LuaNil.nil && (aWeight = CommonUtil.i(a, 1)) != null) {
                super.anr = ((Double) aWeight).floatValue();
                qE();
            }
            // Skins are loaded into layoutData before the first bind.
            loadSkinProperty(KEY_ITEM_SKIN);
            loadSkinProperty(KEY_ITEM_SELECTED_SKIN);
            loadSkinProperty(KEY_SECTION_HEADER_SKIN);
            loadSkinProperty(KEY_SECTION_FOOTER_SKIN);
            a = super.getTable(KEY_MIN_LINE_SPACE);
            Object sizeKey;
            if (a != LuaNil.nil) {
                sizeKey = CommonUtil.i(a, 2);
                if (itemDecoration != null && sizeKey != null) {
                    itemDecoration.setLineSpacingKey((String) sizeKey);
                }
            }
            a = super.getTable(KEY_MIN_ITEM_SPACE);
            if (a != LuaNil.nil) {
                sizeKey = CommonUtil.i(a, 2);
                if (itemDecoration != null && sizeKey != null) {
                    itemDecoration.setItemSpacingKey((String) sizeKey);
                }
            }
            a = super.getTable(KEY_PULL_TO_REFRESH_VIEW);
            if (a != LuaNil.nil) {
                setPullToRefreshView(a);
            }
            a = super.getTable(KEY_RELEASE_TO_PULL_REFRESH_VIEW);
            if (a != LuaNil.nil) {
                setReleaseToPullRefreshView(a);
            }
            a = super.getTable(KEY_PUSH_TO_REFRESH_VIEW);
            if (a != LuaNil.nil) {
                setPushToRefreshView(a);
            }
            a = super.getTable(KEY_RELEASE_TO_PUSH_REFRESH_VIEW);
            if (a != LuaNil.nil) {
                setReleaseToPushRefreshView(a);
            }
            // Applies the scrolling events the same way e does. The layout manager already exists
            // here, so the edge listener can be attached.
            a = super.getTable(KEY_SCROLLING_EVENTS);
            if (a != LuaNil.nil) {
                this.updateReachingEdges((LuaTable) a);
                this.updatePullPushEnabled((LuaTable) a);
                if (this.reachingBeginningEnabled || this.reachingEndEnabled) {
                    this.layoutManager.setEdgeListener(this.scrollEventListener);
                }
                if (this.pullEnabled || this.pushEnabled) {
                    this.recyclerView.setScrollingListener(this.scrollingListener);
                }
            }
            a = super.getTable(KEY_ON_ITEM_DISPLAY);
            if (a != LuaNil.nil) {
                setItemDisplayCallback(a);
            }
            if (super.getTable(KEY_ON_SCROLL_START) != LuaNil.nil || super.getTable(KEY_ON_SCROLLING) != LuaNil.nil
                    || super.getTable(KEY_ON_SCROLL_TOUCH_RELEASED) != LuaNil.nil || super.getTable(KEY_ON_SCROLL_END) != LuaNil.nil) {
                this.recyclerView.setScrollHost(this);
            }
            a = super.getTable(KEY_ENABLE_REORDERING);
            if (a != LuaNil.nil) {
                Object enable = CommonUtil.bj(a);
                if (enable != null) {
                    this.setReorderingEnabled((Boolean) enable);
                } else {
                    this.setReorderingEnabled(false);
                }
            }
            // From here on, setters that return early in backup state, such as the reaching
            // offsets, take effect, and data calls notify the adapter.
            super.amR = KONY_WIDGET_RESTORE;
            a = super.getTable(KEY_REACHING_BEGINNING_OFFSET);
            if (a != LuaNil.nil) {
                setReachingBeginningOffset(a);
            }
            a = super.getTable(KEY_REACHING_END_OFFSET);
            if (a != LuaNil.nil) {
                setReachingEndOffset(a);
            }
            // Adds stored data only if no rows were added before the view existed; otherwise it
            // rebinds them.
            populateData();
            updateLayoutDirection();
            a = super.getTable(KEY_SELECTED_ITEM_INDEX);
            if (a != LuaNil.nil) {
                setSelectedItemProperty(a, KEY_SELECTED_ITEM_INDEX);
            }
            a = super.getTable(KEY_CONTENT_OFFSET);
            if (a != LuaNil.nil) {
                setScrollOffset((LuaTable) a);
            }
            a = super.getTable(KEY_CONTENT_SIZE);
            if (a != LuaNil.nil) {
                setContentSize((LuaTable) a);
            }
            // Multi-selection is applied after single selection. In mode 2 it sets flags on rows;
            // otherwise it replaces the single selected path.
            a = super.getTable(KEY_SELECTED_ITEM_INDICES);
            if (a != LuaNil.nil) {
                setSelectedItems(a != LuaNil.nil ? (LuaTable) a : null, KEY_SELECTED_ITEM_INDICES);
            }
            refreshAdapter();

            setWidgetEvents();
            // A height with no measurable value lets autogrowMode decide, and so does no height at
            // all. A measurable height turns autogrow off.
            a = super.getTable(ATTR_WIDGET_HEIGHT);
            if (a != LuaNil.nil) {
                // raw bits of Double.NaN: the height has no measurable value
                if (FlexTypes.FlexMath.parse(a) == FlexTypes.FlexMath.NO_VALUE) {
                    updateAutogrowMode();
                } else {
                    setAutogrow(false);
                }
            } else {
                this.updateAutogrowMode();
            }

            if (KonyMain.dk) {
                setWidgetID(recyclerView);
            }
        }
        // Runs whenever the cached view is missing, including when the recycler already existed
        // outside backup state.
        recyclerView.prepareForDisplay();
        super.Vv = recyclerView;
        return super.Vv;
    }

    public final void setWeight() {
    }

    @Override
    public final LuaWidget getParent() {
        return super.ane;
    }

    public final int getWidth() {
        return 0;
    }

    public final Object getProperty(String key) {
        return super.getTable(key);
    }

    public final Hashtable getProperties() {
        Hashtable propsTable = new Hashtable<>();
        propsTable.put(ATTR_WIDGET_SKIN, "table");
        propsTable.put(KEY_SECTION_HEADER_SKIN, "table");
        propsTable.put(KEY_SECTION_FOOTER_SKIN, "table");
        return propsTable;
    }

    public final LuaWidget getChildWidget(String childId) {
        return null;
    }

    public final ArrayList<LuaWidget> getChildWidgets() {
        return null;
    }

    public final String getType() {
        return "CollectionView";
    }

    @Override
    public final String getID() {
        return super.getTable(ATTR_WIDGET_ID).toString();
    }

    public final void setWidth(int arg) {
    }

    public final void setHeight(int arg) {
    }

    /**
     * Padding and margins are converted again against the parent, and the height rules are rerun.
     */
    public final void handleOrientationChange(int orientation) {
        if (super.amR == KONY_WIDGET_BACKUP) {
            return;
        }
        Object padding = super.getTable(ATTR_WIDGET_PADDING);
        if (padding != null && padding != LuaNil.nil) {
            recyclerView.setPaddings(this.convertPaddingToPixels(padding, super.ane));
        }
        Object margin = super.getTable(ATTR_WIDGET_MARGIN);
        if (margin != null && margin != LuaNil.nil) {
            recyclerView.setMargins(this.convertMarginsToPixels(margin, super.ane));
        }
        qE();
        this.setHeight();
    }

    private nj createWidgetEventListener() {
        return new WidgetInfoProvider();
    }

    private WidgetDataChangeListener createWidgetDataChangeListener() {
        return new DataChangeListener();
    }

    private nb createTemplateEventListener() {
        return new TemplateListener();
    }

    // Copies the properties of source onto target; visibility keys map to isVisible, i18n keys are resolved to labels.
    private static void copyWidgetProperties(LuaTable target, LuaTable source) {
        Enumeration keys = source.map.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            String attribName = ((String) key).intern();
            if (attribName == ATTR_WIDGET_VISIBLE || attribName == ATTR_WIDGET_ISVISIBLE) {
                target.setTable(ATTR_WIDGET_ISVISIBLE, source.getTable(attribName));
            } else if (attribName == ATTR_WIDGET_ENABLE) {
                target.setTable(ATTR_WIDGET_ENABLE, source.getTable(attribName));
            } else if (attribName == ATTR_WIDGET_Label_I18NKEY) {
                target.setTable(ATTR_WIDGET_LABEL, I18nResolver.getInstance(KonyMain.getAppContext()).getString(new Object[]{source.getTable(attribName)}));
            } else {
                Object value = source.getTable(attribName);
                // A script null is written as Java null rather than as the JSNull marker.
                if (value == JSNull.jsNull) {
                    target.setTable(attribName, null);
                } else {
                    target.setTable(attribName, value);
                }
            }
        }
    }

    /**
     * Measures a row without a bound view. A clone made by f(null) is cached per view type, reset
     * to the template's flex params, given the row's data for the root id, and then asked for
     * fresh flex params.
     */
    protected final FlexTypes.ChildParams measureRow(int index) {
        RowInfo row = layoutData.getRow(index);
        if (viewTypeCache == null) {
            viewTypeCache = new Hashtable<>();
        }
        int viewType = adapter.getItemViewType(index);
        com.solvavo.api.ui.gv pattern;
        Object cached = viewTypeCache.get(viewType);
        if (cached != null) {
            pattern = (com.solvavo.api.ui.gv) cached;
        } else {
            pattern = (com.solvavo.api.ui.gv) row.template.f(null);
            viewTypeCache.put(viewType, pattern);
        }
        Hashtable rowDataHashtable = ((LuaTable) row.data).map;
        String bindID = (String) pattern.getTable(ATTR_WIDGET_ID);
        pattern.resetFlexParams(row.template);
        Object fromSrc = rowDataHashtable.get(bindID);
        if (fromSrc instanceof LuaTable) {
            copyWidgetProperties(pattern, (LuaTable) fromSrc);
        }
        // Cleared so that setFlexLayoutParams computes new params instead of returning the
        // previous row's.
        pattern.flexParams = null;
        pattern.setFlexLayoutParams();
        return pattern.flexParams;
    }

    /**
     * Binds row data onto a template: rowItem's widget when there is a view, otherwise
     * oldTemplate. For each id in templateIds, the child is reset from oldTemplate for the
     * properties recorded for its type, gets the event and data-change listeners, and takes its
     * row value through widgetDataMap; a table is copied and a scalar sets the default property.
     * The root template is then reset and given the data keyed by its own id.
     */
    protected final void bindRowWidget(BaseRecyclerAdapter.RowHolder rowItem, Hashtable rowData, com.solvavo.api.ui.gv oldTemplate) {
        com.solvavo.api.ui.gv widget = rowItem != null ? rowItem.luaWidget : oldTemplate;
        widget.inBindState = true;
        widget.setWidgetInSegUIEventListener(widgetEventListener, widget);
        Hashtable widgetDataMapTable = widgetDataMap.map;
        for (String templateId : templateIds) {
            Object obj = widget.getTable(templateId);
            if (obj == null || obj == LuaNil.nil) {
                continue;
            }
            LuaTable childTable = (LuaTable) obj;
            LuaWidget l = (LuaWidget) childTable;
            l.inBindState = true;
            Object oldObj;
            if (skinTypeProperties != null && (oldObj = oldTemplate.getTable(templateId)) != null && oldObj != LuaNil.nil) {
                LuaWidget.c widgetType = l.getSegUIWidgetType();
                if (l.flexParams == null) {
                    l.setFlexLayoutParams();
                }
                WidgetLayoutUtil.resetLayoutParams(l.getWidget());
                l.resetWidget((LuaWidget) oldObj, skinTypeProperties.get(widgetType));
                l.resetFlexParams((LuaWidget) oldObj);
            }
            l.setWidgetInSegUIEventListener(widgetEventListener, widget);
            Object mapKey = widgetDataMapTable.get(templateId);
            if (mapKey != null) {
                // The data holder links a child back to its row view and data key. A widget keeps
                // the first holder it gets.
                if (l.mSegUIWidgetDataChangeHolder == null && rowItem != null) {
                    WidgetDataHolder mgr = new WidgetDataHolder(rowItem.itemView, mapKey);
                    mgr.template = widget;
                    l.setWidgetInSegUIDataChageListener(widgetDataChangeListener, mgr);
                }
                // Without a view, jt children get a null holder, and applyWidgetData returns
                // straight away for those.
                if ((Object) childTable instanceof jt && rowItem == null) {
                    l.setWidgetInSegUIDataChageListener(widgetDataChangeListener, null);
                }
                Object rowValue = rowData.get(mapKey);
                // A missing value leaves the child as it was reset from the template.
                if (rowValue == null || rowValue == LuaNil.nil) {
                    l.inBindState = false;
                    continue;
                }
                if (rowValue instanceof LuaTable) {
                    copyWidgetProperties(childTable, (LuaTable) rowValue);
                } else {
                    childTable.setTable(l.getWidgetDefaultProperty(), rowValue);
                }

                // Only a visible child is changed. An empty-string value hides a non-input widget
                // and anything else shows it, so a label bound to an empty string disappears.
                if ((Boolean) childTable.getTable(ATTR_WIDGET_ISVISIBLE)) {
                    if (rowValue.equals("") && !l.isInputWidget()) {
                        l.setVisibility(false);
                    } else {
                        l.setVisibility(true);
                    }
                }
                if (rowValue instanceof LuaTable) {
                    updateResetPropsToSegmentWidgets(l, (LuaTable) rowValue);
                }
            }
            l.inBindState = false;
        }
        String templateId = (String) widget.getTable(ATTR_WIDGET_ID);
        if (skinTypeProperties != null) {
            HashSet<String> skinProps = skinTypeProperties.get(widget.getSegUIWidgetType());
            if (skinProps != null) {
                WidgetLayoutUtil.resetLayoutParams(widget.getWidget());
                widget.resetWidget(oldTemplate, skinProps);
            }
            widget.resetFlexParams(oldTemplate);
        }

        Object rowValue = rowData.get(templateId);
        if (rowValue instanceof LuaTable) {
            copyWidgetProperties(widget, (LuaTable) rowValue);
        } else {
            rowValue = new LuaTable();
        }
        updateResetPropsToSegmentWidgets(widget, (LuaTable) rowValue);

        if (widget.mSegUIWidgetDataChangeHolder == null && rowItem != null) {
            WidgetDataHolder mgr = new WidgetDataHolder(rowItem.itemView, templateId);
            mgr.template = widget;
            widget.setWidgetInSegUIDataChageListener(widgetDataChangeListener, mgr);
        }
        widget.inBindState = false;
    }

    /**
     * Reads the offsets from the layout manager into x and y. Returns null before the view exists.
     */
    private LuaTable getScrollOffset() {
        if (super.amR != KONY_WIDGET_BACKUP && recyclerView != null && this.layoutManager != null) {
            int xScrollOffset = this.layoutManager.getHorizontalOffset();
            int yScrollOffset = this.layoutManager.getVerticalOffset();

            LuaTable scrollOffset = new LuaTable(2, 0);
            scrollOffset.setTable("x", CommonUtil.fI(xScrollOffset));
            scrollOffset.setTable("y", CommonUtil.fI(yScrollOffset));
            return scrollOffset;
        }
        return null;
    }

    private void setScrollOffset(LuaTable table) {
        if (super.amR == KONY_WIDGET_BACKUP || recyclerView == null) {
            return;
        }
        // FlexMath.parse returns a packed value and unit, which the layout manager decodes.
        long scrollOffsetX = FlexTypes.FlexMath.parse(table.getTable("x"));
        long scrollOffsetY = FlexTypes.FlexMath.parse(table.getTable("y"));
        layoutManager.setContentOffset(scrollOffsetX, scrollOffsetY);
    }

    private void setContentSize(LuaTable contentSize) {
        if (super.amR == KONY_WIDGET_BACKUP || recyclerView == null) {
            return;
        }
        // Only the list layout takes a content size.
        if (layoutData.layout == 3) {
            this.recyclerView.setContentSize(contentSize);
        }
    }

    private void setReachingBeginningOffset(Object value) {
        if (super.amR == KONY_WIDGET_BACKUP || recyclerView == null) {
            return;
        }
        // Defaults to 0 on an axis that is missing, or on both axes when the value is not a table.
        long scrollOffsetX = 0L;
        long scrollOffsetY = 0L;
        if (value instanceof LuaTable) {
            LuaTable table = (LuaTable) value;
            Object xObj = table.getTable("x");
            if (xObj != LuaNil.nil) {
                scrollOffsetX = FlexTypes.FlexMath.parse(xObj);
            }
            Object yObj = table.getTable("y");
            if (yObj != LuaNil.nil) {
                scrollOffsetY = FlexTypes.FlexMath.parse(yObj);
            }
        }
        this.layoutManager.setReachingBeginningOffset(scrollOffsetX, scrollOffsetY);
    }

    private void setReachingEndOffset(Object value) {
        if (super.amR == KONY_WIDGET_BACKUP || recyclerView == null) {
            return;
        }
        // Missing axes stay -1 here, unlike the 0 used for the beginning offset.
        long scrollOffsetX = -1L;
        long scrollOffsetY = -1L;
        if (value instanceof LuaTable) {
            LuaTable table = (LuaTable) value;
            Object xObj = table.getTable("x");
            if (xObj != LuaNil.nil) {
                scrollOffsetX = FlexTypes.FlexMath.parse(xObj);
            }
            Object yObj = table.getTable("y");
            if (yObj != LuaNil.nil) {
                scrollOffsetY = FlexTypes.FlexMath.parse(yObj);
            }
        }
        this.layoutManager.setReachingEndOffset(scrollOffsetX, scrollOffsetY);
    }

    /**
     * Creates the animator once, only when cZ is at least 14, and then gives it the current
     * animationData.
     */
    private void updateItemAnimator() {
        if (super.amR == KONY_WIDGET_BACKUP) {
            return;
        }
        if (KonyMain.cZ >= 14 && itemAnimator == null) {
            itemAnimator = new CollectionItemAnimator(this, recyclerView, layoutData);
            recyclerView.setItemAnimator(itemAnimator);
        }
        itemAnimator.setCallback(animationData);
    }

    /**
     * The animator is needed when widget-level animation data exists, when called with neither a
     * holder nor a row, when a bound container row has add or remove data, or when the model has
     * an animation definition for a bound holder.
     */
    private void updateAnimationState(BaseRecyclerAdapter.RowHolder holder, RowInfo row) {
        if (animationData != null || (holder == null && row == null)
                || (row != null && holder != null && (Object) holder.luaWidget instanceof TemplateContainer && (row.addAnimation != null || row.removeAnimation != null))
                || (holder != null && layoutData.animationDefinition != null)) {
            updateItemAnimator();
        }
    }

    /**
     * After the widget's own animation ends, the rows are rebound.
     */
    @Override
    public final void onWidgetAnimationEnd() {
        super.onWidgetAnimationEnd();
        if (super.amR == KONY_WIDGET_RESTORE && layoutManager != null) {
            refreshAdapter();
        }
    }

    /**
     * Both listeners are created only once and pass raw events to handleDragEvent.
     */
    public final void setTouchListener() {
        if (super.Dl == null) {
            super.Dl = new View.OnTouchListener() {
                public final boolean onTouch(View view, MotionEvent motionEvent) {
                    handleDragEvent(motionEvent);
                    // not consumed, so the collection view still receives the scroll
                    return false;
                }
            };
            getWidget().setOnTouchListener(super.Dl);
        }
        if (dragListener == null) {
            dragListener = new DragListener() {
                @Override
                public final void onDragEvent(MotionEvent event) {
                    handleDragEvent(event);
                }
            };
            recyclerView.dragListener = dragListener;
        }
    }

    /**
     * Releases the views and templates and returns to backup state, so the next getWidget builds
     * everything again. It does nothing when the widget is already in backup.
     */
    @Override
    public final void cleanup() {
        if (super.amR == KONY_WIDGET_BACKUP) {
            return;
        }
        super.cleanup();

        if (recyclerView != null) {
            recyclerView.release();
            dragListener = null;
            recyclerView = null;
            itemDecoration = null;
            itemAnimator = null;
            dragCallback = null;
            itemTouchHelper = null;
        }

        if (headerWidgets != null) {
            for (RowInfo info : headerWidgets) {
                if (info.template != null) {
                    info.template.cleanup();
                }
            }
            headerWidgets.clear();
            headerWidgets = null;
        }

        if (footerWidgets != null) {
            for (RowInfo info : footerWidgets) {
                if (info.template != null) {
                    info.template.cleanup();
                }
            }
            footerWidgets.clear();
            footerWidgets = null;
        }

        // The adapter clears its widgets only while the state is still restore, before the last
        // line switches it.
        if (super.amR == KONY_WIDGET_RESTORE && adapter != null) {
            adapter.clearWidgets();
        }

        if (pullWidgetHolder != null) {
            pullWidgetHolder.cleanup();
            pullWidgetHolder.flexParams = null;
            pullWidget = null;
        }
        if (releasePullWidgetHolder != null) {
            releasePullWidgetHolder.cleanup();
            releasePullWidgetHolder.flexParams = null;
            releasePullWidget = null;
        }
        if (pushWidgetHolder != null) {
            pushWidgetHolder.cleanup();
            pushWidgetHolder.flexParams = null;
            pushWidget = null;
        }
        if (releasePushWidgetHolder != null) {
            releasePushWidgetHolder.cleanup();
            releasePushWidgetHolder.flexParams = null;
            releasePushWidget = null;
        }
        // Set last so the checks above still see the live state.
        super.amR = KONY_WIDGET_BACKUP;
    }

    @Override
    public final String toString() {
        return "CollectionView: " + super.getTable(ATTR_WIDGET_ID);
    }

    /**
     * An anr of -1 means no fixed height was set.
     */
    private boolean hasFixedHeight() {
        if (super.anr != -1.0f) {
            return true;
        }
        return false;
    }

    /**
     * Sets the recycler's container height from anr, a percentage, except inside flex parents.
     * Mode 1 uses ans when it is set and am() otherwise: anr 50 with ans 800 gives 400. Mode 2
     * uses al(). A negative anr gives match-parent when wrapContent is set and wrap-content
     * otherwise. Other modes change nothing.
     */
    protected final void qE() {
        if (this.isParentTypeFlex()) {
            return;
        }
        switch (super.amk) {
            case 1:
                if (super.anr >= 0.0F) {
                    int height;
                    if (ans != -1) {
                        height = (int) (ans * super.anr / 100.0F);
                    } else {
                        height = (int) (KonyMain.getActContext().am() * super.anr / 100.0F);
                    }
                    recyclerView.setContainerHeight(height);
                    return;
                }
                // In mode 1, match-parent also needs no fixed height; mode 2 does not check this.
                if (super.anr < 0.0F && wrapContent && !this.hasFixedHeight()) {
                    recyclerView.setContainerHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                    return;
                }
                recyclerView.setContainerHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                return;
            case 2:
                if (super.anr >= 0.0F) {
                    int height = (int) (KonyMain.getActContext().al() * super.anr / 100.0F);
                    recyclerView.setContainerHeight(height);
                    return;
                }
                if (super.anr < 0.0F && wrapContent) {
                    recyclerView.setContainerHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                    return;
                }
                recyclerView.setContainerHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                break;
            default:
                break;
        }
    }

    /**
     * Runs the stored function with this widget. Errors are logged with their stack trace and not
     * passed on.
     */
    @Override
    public final void invokeCallback(String cbKey) {
        Object val = super.getTable(cbKey);
        if (val != LuaNil.nil) {
            try {
                ((Function) val).execute(new Object[] {this});
            } catch (Exception e) {
                KonyApplication.getKonyLoggerInstance().c(2, "LuaCollectionView", Log.getStackTraceString(e));
            }
        }
    }

    public final boolean canPropagateChildrenToParent() {
        return false;
    }

    /**
     * Same test as updateAutogrowMode, applied to any template: only a numeric 1 counts.
     */
    public static boolean hasAutogrowMode(com.solvavo.api.ui.gv pattern) {
        Object aGrowMode = pattern.getTable("autogrowMode");
        if (aGrowMode != LuaNil.nil) {
            Object autoGrowMode = CommonUtil.i(aGrowMode, 1);
            if (autoGrowMode != null && 1 == ((Double) autoGrowMode).intValue()) {
                return true;
            }
            return false;
        }
        return false;
    }

    public final void requestChildLayout(LuaWidget w) {
        this.layoutManager.onChildAttached(w.getWidget());
    }

    /**
     * A case-insensitive %, dp or px picks the unit. Any other or missing value keeps the default
     * unit.
     */
    public final long getDefaultUnitSize() {
        Object defaultUnit = super.getTable("defaultUnitSize");
        long unit = FlexTypes.FlexMath.defaultUnit;
        Object unitName = CommonUtil.i(defaultUnit, 2);
        if (unitName != LuaNil.nil && unitName != null) {
            if (((String) unitName).equalsIgnoreCase("%")) {
                unit = FlexTypes.FlexMath.UNIT_PERCENT;
            } else if (((String) unitName).equalsIgnoreCase("dp")) {
                unit = FlexTypes.FlexMath.UNIT_DP;
            } else if (((String) unitName).equalsIgnoreCase("px")) {
                unit = FlexTypes.FlexMath.UNIT_PX;
            }
        }
        return unit;
    }

    /**
     * Drag-reorder callback. Phase 0 records the source, 1 moves one step, and 2 finishes the drag:
     * it selects the drop target and posts the reorder callback with from and to indices.
     */
    final class DragCallback implements ScrollTarget {
        /**
         * activePosition is the row being dragged, or -1 when idle. targetPosition is where the
         * drop lands.
         */
        private int activePosition;
        private int startPosition;
        private int targetPosition;
        private int[] fromIndexPath;
        private int[] toIndexPath;

        DragCallback() {
            activePosition = -1;
            startPosition = -1;
            targetPosition = -1;
            fromIndexPath = null;
            toIndexPath = null;
        }

        /**
         * Only data rows can be moved. An index path whose row is -1, or is not below the
         * section's row count, is refused.
         */
        @Override
        public final boolean isReorderable(int flattenedItemPosition) {
            int[] indexArr = layoutData.getIndexPath(flattenedItemPosition);
            if (indexArr != null && indexArr[1] != -1 && indexArr[1] < sections.get(indexArr[0]).rows.size()) {
                return true;
            }
            return false;
        }

        @Override
        public final int getActivePosition() {
            return activePosition;
        }

        @Override
        public final void setDragPositions(int activePosition, int startPosition, int targetPosition) {
            this.activePosition = activePosition;
            this.startPosition = startPosition;
            this.targetPosition = targetPosition;
        }

        /**
         * Phase 0 keeps the source path, so the reorder callback reports where the drag began even
         * though the model moves one step at a time.
         */
        @Override
        public final void onDragPhase(int phase, int fromPosition, int toPosition) {
            switch (phase) {
                case 0:
                    fromIndexPath = layoutData.getIndexPath(fromPosition);
                    return;
                // Each step moves the item in the model and in the adapter together, so positions
                // stay in step.
                case 1: {
                    SegmentAdapter segmentAdapter = adapter;
                    int[] fromArr = segmentAdapter.model.getIndexPath(fromPosition);
                    int[] toArr = segmentAdapter.model.getIndexPath(toPosition);
                    if (fromArr != null && toArr != null) {
                        segmentAdapter.model.moveItem(fromArr, toArr);
                        segmentAdapter.notifyItemMoved(fromPosition, toPosition);
                        return;
                    }
                    break;
                }
                // On drop, the target path becomes the selection, and onReorder, if set, is posted
                // with {sectionIndex, itemIndex} tables. itemIndex is left out when it is -1.
                case 2:
                    activePosition = -1;
                    toIndexPath = layoutData.getIndexPath(targetPosition);
                    if (fromIndexPath != null && toIndexPath != null) {
                        layoutData.selectedSectionIndex = toIndexPath[0];
                        layoutData.selectedRowIndex = toIndexPath[1];
                        Object onReorder = CollectionViewWidget.super.getTable(KEY_ON_REORDER);
                        // A missing onReorder ends the drag quietly after the selection has moved.
                        reorderCallbackFunction = onReorder != LuaNil.nil ? onReorder : null;
                        if (reorderCallbackFunction == null) {
                            return;
                        }
                        LuaTable fromIndices = new LuaTable(2, 0);
                        fromIndices.setTable(KEY_SECTION_INDEX, CommonUtil.fH(fromIndexPath[0]));
                        if (fromIndexPath[1] != -1) {
                            fromIndices.setTable(KEY_ITEM_INDEX, CommonUtil.fH(fromIndexPath[1]));
                        }
                        LuaTable toIndices = new LuaTable(2, 0);
                        toIndices.setTable(KEY_SECTION_INDEX, CommonUtil.fH(toIndexPath[0]));
                        if (toIndexPath[1] != -1) {
                            toIndices.setTable(KEY_ITEM_INDEX, CommonUtil.fH(toIndexPath[1]));
                        }
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = (Function) reorderCallbackFunction;
                        Bundle bundle = new Bundle(3);
                        bundle.putSerializable("key0", CollectionViewWidget.this);
                        bundle.putSerializable("key1", fromIndices);
                        bundle.putSerializable("key2", toIndices);
                        msg.setData(bundle);
                        KonyMain.getActContext();
                        KonyMain.X().sendMessage(msg);
                        break;
                    }
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * Adapter over layoutData. It binds rows through bindRowWidget, gives pending add and set
     * animations to holders on their first bind, and posts taps to itemSelectFunction.
     */
    final class SegmentAdapter extends BaseRecyclerAdapter {

        public SegmentAdapter(CollectionLayoutData data, CollectionViewWidget widget) {
            super(data, widget);
        }

        @Override
        public final BaseRecyclerAdapter.RowHolder createHolder(ViewGroup parent, int viewType) {
            return super.createHolder(parent, viewType);
        }

        /**
         * Removes every animation value from a holder when its view leaves the window or is
         * recycled, so a reused holder starts clean. A running widget animation is cleaned first
         * when qu() holds.
         */
        private void clearViewHolder(BaseRecyclerAdapter.RowHolder item) {
            if (item != null && item.luaWidget != null && item.luaWidget.qu()) {
                item.luaWidget.cleanAnimations(true);
            }
            item.setAnimation = null;
            item.removeAnimation = null;
            item.addAnimation = null;
            item.indexInfo = null;
            item.animationMode = -1;
        }

        @Override
        public final void bindHolder(BaseRecyclerAdapter.RowHolder holder, int position) {
            super.bindHolder(holder, position);
            if (holder.itemView instanceof SegmentItemView) {
                View item = holder.itemView;
                ((SegmentItemView) item).setBoundToCollection(true);
                // Without autogrow, each row gets the recycler's measured height as its parent
                // height.
                if (!this.model.autogrow) {
                    ((SegmentItemView) item).setParentHeight(recyclerView.getMeasuredHeight());
                }
            }
            RowInfo row = this.model.getRow(position);
            // An old position of -1 means a fresh bind rather than a move, so the row's pending
            // add or set animation goes to the holder.
            if (holder.getOldPosition() == -1) {
                if (row.animationMode == 0) {
                    holder.addAnimation = row.addAnimation;
                    holder.animationMode = 0;
                } else {
                    // Any mode other than add, including none, hands over the set animation.
                    holder.setAnimation = row.setAnimation;
                    holder.animationMode = 2;
                }
                // Taken once: a later rebind of the row (a tap, a skin change) does not play it again.
                row.animationMode = -1;
                row.addAnimation = null;
                row.setAnimation = null;
            }

            // While the list is scrolling, bound rows also play the model's animation definition.
            if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                updateAnimationState(holder, row);
                if (itemAnimator != null && holder.luaWidget != null) {
                    itemAnimator.playAnimation(this.model.animationDefinition, holder);
                }
            }
        }

        @Override
        protected final void populateRow(BaseRecyclerAdapter.RowHolder holder, Hashtable data, com.solvavo.api.ui.gv template) {
            bindRowWidget(holder, data, template);
        }

        /**
         * Posts itemSelectFunction with the widget, section, row and selection state instead of
         * running it inline.
         */
        @Override
        protected final void onItemSelected(int section, int row, boolean isSelected) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = itemSelectFunction;
            Bundle bundle = new Bundle(4);
            bundle.putSerializable("key0", CollectionViewWidget.this);
            bundle.putSerializable("key1", section);
            bundle.putSerializable("key2", row);
            bundle.putSerializable("key3", isSelected);
            bundle.putSerializable("DropMultipleTaps", Boolean.TRUE);
            msg.setData(bundle);
            KonyMain.X().sendMessage(msg);
        }

        @Override
        public final void onViewDetachedFromWindow(BaseRecyclerAdapter.RowHolder holder) {
            super.onViewDetachedFromWindow(holder);
            clearViewHolder(holder);
        }

        /**
         * Attached views check the animator again and, while scrolling, play the animation on
         * widgets whose qu() is false.
         */
        @Override
        public final void onViewAttachedToWindow(BaseRecyclerAdapter.RowHolder holder) {
            super.onViewAttachedToWindow(holder);
            updateAnimationState(holder, null);
            if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE && itemAnimator != null && holder.luaWidget != null && !holder.luaWidget.qu()) {
                KonyApplication.getKonyLoggerInstance().c(0, "LuaCollectionView", "Animating in onViewAttachedToWindow is:holder clonebox is :" + holder.itemView);
                itemAnimator.playAnimation(this.model.animationDefinition, holder);
            }
        }

        @Override
        public final void onViewRecycled(BaseRecyclerAdapter.RowHolder holder) {
            super.onViewRecycled(holder);
            clearViewHolder(holder);
        }

        @Override
        public final void onBindViewHolder(BaseRecyclerAdapter.RowHolder holder, int position) {
            bindHolder(holder, position);
        }

        @Override
        public final BaseRecyclerAdapter.RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return super.createHolder(parent, viewType);
        }
    }

    public interface ScrollEventListener {
        void onReachingBeginning(int scrollOffset);

        void onReachingEnd(int scrollOffset);
    }

    final class TemplateListener implements nb {

        TemplateListener() {
        }

        /**
         * Walks up to the outermost enclosing template and clears its
         * hasTemplateTouch_Dolayout_Registered flag.
         */
        public final void f(TemplateContainer item) {
            LuaWidget widget;
            for (widget = item; widget.getParent() instanceof com.solvavo.api.ui.gv; widget = (com.solvavo.api.ui.gv) widget.getParent()) {
            }
            widget.hasTemplateTouch_Dolayout_Registered = null;
        }
    }

    final class DataChangeListener implements WidgetDataChangeListener {

        DataChangeListener() {
        }

        /**
         * Writes a change made on a bound widget back into its row data, so the change survives
         * rebinding. Table values are merged and their keys recorded again. For input widgets, a
         * changed default property stores the widget's current value. Every changed key is
         * recorded for later resets.
         */
        public final void applyWidgetData(LuaWidget widget, WidgetDataHolder mgr, LuaTable properties) {
            if (mgr == null && (Object) widget instanceof jt) {
                boolean inLayout = recyclerView.inLayout;
                return;
            }
            // The holder is found through the tag on the row view; a view with no tag is skipped.
            BaseRecyclerAdapter.RowHolder item = (BaseRecyclerAdapter.RowHolder) mgr.itemView.getTag();
            if (item == null) {
                return;
            }
            int rowIndex = item.getAdapterPosition();
            int[] indices = layoutData.getIndexPath(rowIndex);
            if (indices != null) {
                SectionInfo section = sections.get(indices[0]);
                Vector rows = section.rows;
                if (indices[1] >= -1 && indices[1] < rows.size()) {
                    RowInfo row;
                    // Row -1 is the section header.
                    if (indices[1] == -1) {
                        row = section.header;
                    } else {
                        row = ((RowEntry) rows.get(indices[1])).row;
                    }

                    LuaTable rowTable = (LuaTable) row.data;
                    Object data = rowTable.getTable(mgr.dataKey);
                    if (data instanceof LuaTable) {
                        copyWidgetProperties((LuaTable) data, properties);
                        mgr.applyData(widget, data);
                        rowTable.setTable(mgr.dataKey, mgr.data);
                        bindTemplateProperties((com.solvavo.api.ui.gv) mgr.template, rowTable.map);
                        return;
                    }
                    if (widget.isInputWidget()) {
                        String defaultProperty = widget.getWidgetDefaultProperty();
                        if (properties.getTable(defaultProperty) != LuaNil.nil) {
                            rowTable.setTable(mgr.dataKey, widget.getWidgetDefaultPropertyValue(defaultProperty));
                        }
                    }
                    if (properties instanceof LuaTable) {
                        Enumeration widgetDataKeysEn = properties.map.keys();
                        while (widgetDataKeysEn.hasMoreElements()) {
                            String key = ((String) widgetDataKeysEn.nextElement()).intern();
                            recordSkinProperty(widget.getSegUIWidgetType(), key);
                        }
                    }
                }
            }
        }

        public final void recordSkinType(LuaWidget.c wdtype, String key) {
            recordSkinProperty(wdtype, key);
        }
    }

    final class WidgetInfoProvider implements nj {

        WidgetInfoProvider() {
        }

        /**
         * Builds {sectionIndex, itemIndex, widgetInfo} for an event on a bound widget. When qr()
         * holds, isSelectable is passed on; when qq() holds, false is passed. An empty table is
         * returned when neither gives a path.
         */
        public final LuaTable a(com.solvavo.api.ui.gv item, boolean isSelectable) {
            LuaTable rowInfoTable = null;
            if (item.qr()) {
                rowInfoTable = buildRowInfoTable(item.getWidget(), isSelectable);
            } else if (item.qq()) {
                rowInfoTable = buildRowInfoTable(item.getWidget(), false);
            }
            if (rowInfoTable == null) {
                return new LuaTable();
            }
            if (!((KonyJSObject) item).isJsObjectCloneCreated()) {
                ak.d(item, CollectionViewWidget.this);
            }
            return rowInfoTable;
        }

        private LuaTable buildRowInfoTable(View widget, boolean isSelectable) {
            LuaTable rowInfoTable = null;
            Object itemInfo = widget.getTag();
            if (itemInfo == null) {
                return null;
            }
            // An Integer tag is a flat position and is used directly. Otherwise the tag is the row
            // holder, and a selectable event also stores its path as the selection.
            if (itemInfo instanceof Integer) {
                int rowIndex = (Integer) itemInfo;
                int[] indices = layoutData.getIndexPath(rowIndex);
                if (indices == null) {
                    return null;
                }
                LuaTable table = new LuaTable();
                table.setTable(KEY_SECTION_INDEX, new Double(indices[0]));
                // A header path has row -1, so itemIndex is left out.
                if (indices[1] != -1) {
                    table.setTable(KEY_ITEM_INDEX, new Double(indices[1]));
                }
                table.setTable("widgetInfo", CollectionViewWidget.this);
                return table;
            }
            BaseRecyclerAdapter.RowHolder item = (BaseRecyclerAdapter.RowHolder) itemInfo;
            int rowIndex = item.getAdapterPosition();
            int[] indices = layoutData.getIndexPath(rowIndex);
            if (indices != null) {
                if (isSelectable) {
                    layoutData.selectedSectionIndex = indices[0];
                    layoutData.selectedRowIndex = indices[1];
                }
                rowInfoTable = new LuaTable();
                rowInfoTable.setTable(KEY_SECTION_INDEX, new Double(indices[0]));
                if (indices[1] != -1) {
                    rowInfoTable.setTable(KEY_ITEM_INDEX, new Double(indices[1]));
                }
                rowInfoTable.setTable("widgetInfo", CollectionViewWidget.this);
            }
            return rowInfoTable;
        }
    }

    final class ItemSelectFunction extends Function {

        ItemSelectFunction() {
            super();
        }

        @Override
        public final Object[] execute(Object[] arguments) throws Exception {
            int section = (Integer) arguments[1];
            int row = (Integer) arguments[2];
            ((Boolean) arguments[3]).booleanValue();
            layoutData.selectedSectionIndex = section;
            layoutData.selectedRowIndex = row;
            // The tapped row was rebound before the selection was stored; draw it again.
            notifySelectionChanged();
            Object itemDisplayCallback = CollectionViewWidget.super.getTable(KEY_ON_ITEM_SELECT);
            if (itemDisplayCallback != LuaNil.nil) {
                arguments[1] = CommonUtil.fH(section);
                arguments[2] = CommonUtil.fH(row);
                ((Function) itemDisplayCallback).execute(arguments);
            }
            return null;
        }
    }

    public interface ItemSelectListener {
        void onItemSelected(int position);
    }
}
