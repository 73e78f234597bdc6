/*
 * Adapts a sectioned, template-based collection model to RecyclerView, turning each adapter
 * position into a header, footer or item row built from a template widget. createHolder
 * instantiates the template for a view type, and bindHolder fills the widget through the
 * subclass's populateRow and then works out the row's background from cached skins and drawables
 * on the RowHolder. Clicks and accessibility events go through toggleSelection, which updates the
 * selection flags kept in the model, and then the subclass is told through onItemSelected. The
 * notify helpers turn section and row pairs into adapter positions and fall back to a full refresh
 * when a pair does not resolve.
 */
package app.ui.collectionview;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ImageWidgetView;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.TemplateWidget;
import com.solvavo.api.ui.WidgetSkin;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.LinearGradientDrawable;
import com.solvavo.api.util.TemplateUtil;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Abstract adapter that binds template rows, section headers and footers from a
 * CollectionLayoutData. Subclasses fill each row through populateRow and are told of clicks through
 * onItemSelected.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<BaseRecyclerAdapter.RowHolder> {
    /**
     * Holds rows, skins and selection state; binding, click handling and the notify helpers all
     * read it, and binding and toggleSelection write selection flags back into it.
     */
    public CollectionLayoutData model;

    /**
     * The owning widget: template instances are created against it, and getChildParams casts it to
     * CollectionViewWidget to measure rows.
     */
    private LuaWidget widget;

    /**
     * 维护所有已创建的行控件的引用
     */
    private ArrayList<TemplateWidget> widgets = new ArrayList<>();

    /**
     * Transparent drawable used for the disabled state in updateStateDrawables.
     */
    private Drawable emptyDrawable;

    /**
     * Adapter-level state list rebuilt by updateStateDrawables; bindHolder builds its own
     * per-holder state lists instead of using this one.
     */
    private StateListDrawable stateDrawable;

    //单选时呈现选中效果
    private RowHolder selectedHolder = null;

    /**
     * The model must not be null, because updateStateDrawables reads its skins right away.
     */
    public BaseRecyclerAdapter(CollectionLayoutData model, LuaWidget widget){
        this.model = model;
        this.widget = widget;
        emptyDrawable = new ColorDrawable(Color.TRANSPARENT);
        updateStateDrawables();
    }

    /**
     * Prefers rowHighlightSkin over itemSelectedSkin and returns null when neither is set, which
     * leaves the pressed entry without a drawable.
     */
    private Drawable getDefaultBackground(){
        Drawable defaultBg = null;
        if(model.rowHighlightSkin != null){
            defaultBg = model.rowHighlightSkin.getDrawable();
        } else if (model.itemSelectedSkin != null) {
            defaultBg = model.itemSelectedSkin.getDrawable();
        }
        return defaultBg;
    }

    /**
     * StateListDrawable uses the first entry whose state set matches, so the order of these
     * addState calls decides which drawable wins when several states apply.
     */
    public final void updateStateDrawables(){
        Drawable unselected = model.itemSkin != null ? model.itemSkin.getDrawable() : null;
        Drawable selected = getDefaultBackground();
        stateDrawable = new StateListDrawable();
        stateDrawable.addState(CollectionRecyclerView.STATE_DISABLED, emptyDrawable);
        stateDrawable.addState(CollectionRecyclerView.STATE_PRESSED, selected);
        stateDrawable.addState(CollectionRecyclerView.STATE_DEFAULT, unselected);
    }

    /**
     * viewType is the value getItemViewType returned, so it indexes model.templateRows; each call
     * creates a new template instance instead of reusing one.
     */
    public RowHolder createHolder(ViewGroup parent, int viewType) {
        RowInfo templateResult = this.model.templateRows.get(viewType);

        //根据viewType找到模板，并为其创建RowHolder
        TemplateWidget wgt;
        // Touch and doLayout registration is only worked out for container templates; other
        // templates skip straight to taking the root view.
        if ((wgt = (TemplateWidget) templateResult.template.createInstance(widget)) instanceof TemplateContainer) {
            // The touch and doLayout registration is computed through TemplateUtil and stored on
            // the RowInfo for later creations.
            if (((LuaWidget) wgt).hasTemplateTouch_Dolayout_Registered == null) {
                // The result is stored on the shared RowInfo, so later holders of the same view
                // type read these flags even when their own widget already has a registration
                // value.
                Boolean[] regResult = TemplateUtil.getTouchAndDoLayoutRegistration(wgt);
                templateResult.touchRegistered = regResult[0];
                templateResult.doLayoutRegistered = regResult[1];
            }
            if (templateResult.doLayoutRegistered) {
                TemplateUtil.registerDoLayout(wgt, widget);
            }
        }

        // Every created widget is tracked in widgets so that clearWidgets and stopAnimations can
        // reach it later, even after RecyclerView has dropped the holder.
        View mainView = ((LuaWidget)wgt).getWidget();
        widgets.add(wgt);

        return new RowHolder(mainView, wgt);
    }

    /**
     * Called for every bind, including rebinds of recycled holders, so all background choices
     * compare against what the holder recorded last time instead of starting fresh.
     */
    public void bindHolder(RowHolder holder, int position) {
        View rowView = holder.itemView;
        RowInfo template = model.getRow(position);

        // A position with no RowInfo, or a holder without a view, is left as it is, with no data,
        // background or tag.
        if ((rowView != null) && (template != null)) {

            // Header and footer rows take the same steps using their own skin fields; only item
            // rows get click handling, selection and state-list backgrounds.
            if (template.isHeader) {

                ((LuaTable) holder.luaWidget).setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, template.accessibilityConfig);

                // The row's data must be a LuaTable; its backing map is what the subclass reads to
                // fill the template.
                this.populateRow(holder, ((LuaTable)template.data).map, template.template);

                model.bindSectionWidget(holder.luaWidget);

                // Focusability is only turned on here and never reset, so a recycled holder keeps
                // it from an earlier bind.
                if (template.accessibilityConfig != null) {
                    holder.itemView.setFocusable(true);
                }

                // A skin from the section's meta info takes priority over the widget's skin and
                // the model's section header skin.
                SegmentMetaInfo templateInfo = template.metaInfo;
                Drawable drawable = null;
                WidgetSkin metaSkin = templateInfo != null ? templateInfo.skin : null;

                if (metaSkin != null) {
                    // Skins are compared by identity; when the same skin instance is bound again,
                    // the drawable created earlier is reused instead of creating a new one.
                    if (metaSkin == holder.boundHeaderSkin) {
                        drawable = holder.headerBackground;
                    } else {
                        drawable = metaSkin.createDrawable();
                        holder.headerBackground = drawable;
                        holder.boundHeaderSkin = metaSkin;
                    }
                } else {

                    Object background = null;
                    // The template widget's own skin wins; the model's sectionHeaderSkin is the
                    // fallback.
                    WidgetSkin headerSkin = ((LuaWidget)holder.luaWidget).getSkin();
                    if (headerSkin == null) {
                        headerSkin = model.sectionHeaderSkin;
                    }

                    // The cached drawable is reused when the skin is the same instance as last
                    // time, or when no skin was bound before and the model has no section skin,
                    // which is the case where the cache holds the gradient fallback.
                    if ((holder.headerBackground != null && holder.boundHeaderSkin == headerSkin)
                            || ((holder.headerBackground != null && holder.boundHeaderSkin == null && model.sectionHeaderSkin == null))) {
                        background = holder.headerBackground;
                    } else {
                        // With no skin at all, a vertical blue-to-white gradient is built once and
                        // cached, so headers without skins still get a background.
                        if ((headerSkin != null || holder.headerBackground == null)) {
                            background = headerSkin != null
                                    ? headerSkin.getDrawable()
                                    : new LinearGradientDrawable(180, new int[]{Color.BLUE, Color.WHITE}, new float[]{0.0F, 1.0F});
                            if (headerSkin == null) {
                                holder.boundHeaderSkin = null;
                            }
                            holder.headerBackground = (Drawable) background;
                        }

                        holder.boundHeaderSkin = headerSkin;
                    }
                    drawable = (Drawable)background;
                }

                // Replaces whatever background an earlier bind as another row kind left on this
                // view.
                rowView.setBackgroundDrawable(drawable);

            } else if (template.isFooter) {
                ((LuaTable) holder.luaWidget).setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, template.accessibilityConfig);

                // Same steps as the header branch, using boundFooterSkin, footerBackground and
                // sectionFooterSkin.
                this.populateRow(holder, ((LuaTable) template.data).map, template.template);

                model.bindSectionWidget(holder.luaWidget);

                if(template.accessibilityConfig != null) {
                    holder.itemView.setFocusable(true);
                }

                SegmentMetaInfo templateInfo = template.metaInfo;
                Drawable drawable = null;
                WidgetSkin metaSkin = templateInfo != null ? templateInfo.skin : null;

                if(metaSkin != null) {
                    if(metaSkin == holder.boundFooterSkin) {
                        drawable = holder.footerBackground;
                    } else {
                        drawable = metaSkin.createDrawable();
                        holder.footerBackground = drawable;
                        holder.boundFooterSkin = metaSkin;
                    }
                } else {
                    Object background = null;
                    WidgetSkin footerSkin = ((LuaWidget)holder.luaWidget).getSkin();
                    if(footerSkin == null) {
                        footerSkin = model.sectionFooterSkin;
                    }

                    // Reuses the cached footer drawable under the same two conditions as headers:
                    // same skin instance, or no skin bound and no model footer skin.
                    if ((holder.footerBackground != null && holder.boundFooterSkin == footerSkin)|| (holder.footerBackground != null && holder.boundFooterSkin == null && model.sectionFooterSkin == null)) {
                        background = holder.footerBackground;
                    } else {
                        if(footerSkin != null || holder.footerBackground == null) {
                            background = footerSkin != null ? footerSkin.getDrawable() : new LinearGradientDrawable(180, new int[]{Color.BLUE, Color.WHITE}, new float[]{0.0F, 1.0F});
                            if (footerSkin == null) {
                                holder.boundFooterSkin = null;
                            }
                            holder.footerBackground = (Drawable) background;
                        }

                        holder.boundFooterSkin = footerSkin;
                    }

                    drawable = (Drawable)background;
                }

                rowView.setBackgroundDrawable(drawable);

            } else {
                // Item row: meta info may make it unselectable and may supply a skin that replaces
                // the item skin.
                SegmentMetaInfo templateInfo = template.metaInfo;

                ((LuaTable) holder.luaWidget).setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, template.accessibilityConfig);

                this.populateRow(holder, ((LuaTable) template.data).map, template.template);

                int selectionStatus = model.selectionBehavior;//单选、多选、关闭
                // The widget compares this to decide whether a new selectionBehavior needs a rebind.
                model.appliedSelectionBehavior = selectionStatus;

                // A disabled row gets no click listener here, and the STATE_DISABLED entry of its
                // state list shows the transparent default.
                if (templateInfo != null && !templateInfo.selectable) {
                    rowView.setEnabled(false);
                } else {
                    rowView.setEnabled(true);
                    // The listener reads the holder back from the view tag, which is set at the
                    // end of this method.
                    rowView.setOnClickListener(clickListener);

                    // Behaviour 1 tracks one selected row through model.selectedRow, and 2 flips
                    // each row on its own; for any other value, rows get no accessibility delegate
                    // and no selection toggling.
                    if (selectionStatus == 2
                            || selectionStatus == 1) {
                        ViewCompat.setAccessibilityDelegate(rowView, accessibilityDelegate);
                    }
                }

                //skins
                Drawable metaDrawable = null;
                Drawable itemDrawable = null;
                Drawable pressedDrawable = null;

                WidgetSkin metaSkin = templateInfo != null ? templateInfo.skin : null;

                // A meta drawable is only created when the meta skin changed since the last bind;
                // a null metaDrawable together with an unchanged skin means the cached
                // metaStateDrawable is reused.
                if (metaSkin != null && metaSkin != holder.boundMetaSkin) {
                    metaDrawable = metaSkin.getDrawable();
                }

                // The disabled drawable is created once per holder and then kept, so repeated
                // binds do not allocate a new transparent drawable.
                Drawable defaultBg = holder.disabledDrawable;

                if (defaultBg == null) {
                    defaultBg = new ColorDrawable(Color.TRANSPARENT);
                }

                // The template widget's skin wins over the model's item skin, as for headers.
                WidgetSkin itemSkin = ((LuaWidget)holder.luaWidget).getSkin();
                if (itemSkin == null) {
                    itemSkin = model.itemSkin;
                }

                // The unselected drawable is rebuilt only when the skin instance differs from the
                // last bind or nothing is cached. Otherwise itemDrawable stays null
                // and the cached itemStateDrawable is reused below.
                if (itemSkin != holder.boundItemSkin || holder.itemStateDrawable == null) {
                    if (itemSkin != null) {
                        itemDrawable = itemSkin.getDrawable();
                    } else {
                        itemDrawable = defaultBg;
                    }

                    // Clearing the cache forces the rebuild branch below even if itemDrawable came
                    // out null.
                    holder.itemStateDrawable = null;
                }

                // The pressed drawable only changes when the focus skin instance differs from the
                // last bind; otherwise pressedDrawable stays null.
                WidgetSkin focusSkin = this.findFocusSkin(holder);

                if (focusSkin != holder.boundFocusSkin) {
                    if (focusSkin != null) {
                        pressedDrawable = focusSkin.getDrawable();
                    } else {
                        pressedDrawable = defaultBg;
                    }
                }

                StateListDrawable stateDrawable;

                // The meta path and the item path keep separate cached state lists, so switching
                // between them keeps each cache for later reuse.
                if (metaSkin != null) {
                    if(metaDrawable != null || holder.boundMetaSkin == null) {
                        stateDrawable = new StateListDrawable();
                        stateDrawable.addState(CollectionRecyclerView.STATE_DISABLED, defaultBg);
                        stateDrawable.addState(CollectionRecyclerView.STATE_PRESSED, pressedDrawable);
                        stateDrawable.addState(CollectionRecyclerView.STATE_DEFAULT, metaDrawable);
                        holder.metaStateDrawable = stateDrawable;
                    } else {
                        stateDrawable = holder.metaStateDrawable;
                    }
                } else {
                    // Example: on the first bind, boundItemSkin and itemStateDrawable are null, so
                    // a new list is built; a later bind with the same skin gets a null
                    // itemDrawable and a non-null cache, so it takes the else branch and reuses
                    // the list.
                    if(itemDrawable != null || holder.itemStateDrawable == null) {
                        stateDrawable = new StateListDrawable();
                        stateDrawable.addState(CollectionRecyclerView.STATE_DISABLED, defaultBg);
                        stateDrawable.addState(CollectionRecyclerView.STATE_PRESSED, pressedDrawable);
                        stateDrawable.addState(CollectionRecyclerView.STATE_DEFAULT, itemDrawable);
                        holder.itemStateDrawable = stateDrawable;
                    } else {
                        stateDrawable = holder.itemStateDrawable;
                    }
                }

                // Record what this bind used, so the next bind of this recycled holder can compare
                // against it. unselectedBackground is what the click listener restores when the
                // selection moves away.
                holder.boundItemSkin = itemSkin;
                holder.boundFocusSkin = focusSkin;
                holder.boundMetaSkin = metaSkin != holder.boundMetaSkin ? metaSkin : holder.boundMetaSkin;
                holder.disabledDrawable = defaultBg != holder.disabledDrawable ? defaultBg : holder.disabledDrawable;
                holder.unselectedBackground = stateDrawable;

                // The selected look is only applied when the model keeps selection and this row's
                // RowInfo is flagged selected.
                boolean selected = false;

                if ((this.model.retainSelection) && (template.selected)) {//单选状态和非单选状态分别呈现不同的效果
                    if (selectionStatus == 1
                            && this.model.selectedSectionIndex != -1
                            && this.model.selectedRowIndex != -1) {
                        // Single selection matches by position: only the row whose section and row
                        // indices map to this adapter position is shown as selected, even if other
                        // RowInfos still carry a selected flag.
                        int holderAdapterPosition = this.model.getPosition(this.model.selectedSectionIndex, this.model.selectedRowIndex);

                        if (holderAdapterPosition == position) {
                            selected = true;

                            // Remembered so the click listener can give this row back its
                            // unselected background when another row is picked.
                            this.selectedHolder = holder;
                        }
                    } else if (selectionStatus == 2) {
                        selected = true;
                    }
                }

                if (selected) {
                    // A selected row gets a new drawable from its focus skin, not the shared state
                    // list; without a focus skin it falls back to the state list.
                    if ((focusSkin = this.findFocusSkin(holder)) != null) {
                        rowView.setBackgroundDrawable(focusSkin.createDrawable());
                    } else {
                        rowView.setBackgroundDrawable(stateDrawable);
                    }
                } else {
                    rowView.setBackgroundDrawable(stateDrawable);

                }
            }

            // The RowInfo keeps a reference to the view it was last bound to.
            template.itemView = rowView;

            // The click listener and the accessibility delegate both get the holder back through
            // this tag.
            rowView.setTag(holder);
            if (template.accessibilityConfig != null) {
                Object a11yHidden = template.accessibilityConfig.getTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN);
                // Any hidden value other than nil is cast to Boolean, so the config must hold a
                // boolean there.
                if (a11yHidden != LuaNil.nil && (Boolean) a11yHidden) {
                    // The second call replaces the first, leaving the row and all of its children
                    // hidden from accessibility services.
                    if (KonyMain.apiLevel >= Build.VERSION_CODES.JELLY_BEAN) {
                        rowView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                        rowView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                    } else {
                        // Older API levels cannot hide the view, so the row is only made silent by
                        // clearing its description.
                        rowView.setContentDescription("");
                    }
                } else if (KonyMain.apiLevel >= Build.VERSION_CODES.JELLY_BEAN) {
                    // Rows not marked hidden are explicitly set back to important, undoing a
                    // hidden setting left on a recycled view.
                    rowView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
            }
        }
    }

    /**
     * Subclasses copy the row data into the template widget; this is called before backgrounds are
     * chosen, so the widget's skins can be read right after.
     */
    protected abstract void populateRow(RowHolder rowHolder, Hashtable rowTable, com.solvavo.api.ui.gv rowWidget);

    /**
     * Receives the section and row index from the model's index path, and whether the row ended up
     * selected; selected is false when the selection behaviour is neither 1 nor 2.
     */
    protected abstract void onItemSelected(int section, int row, boolean selected);

    /**
     * Measuring is done by the owning widget, so this only works when that widget is a
     * CollectionViewWidget.
     */
    public final FlexTypes.ChildParams getChildParams(int position) {
        return ((CollectionViewWidget)this.widget).measureRow(position);
    }

    /**
     * Expects a RowInfo at the position; a position with no row would fail when its template is
     * read.
     */
    public final boolean isAutogrowItem(int position) {
        RowInfo template = model.getRow(position);
        return CollectionViewWidget.hasAutogrowMode(template.template);
    }

    /**
     * The template id is taken from the row's template, so rows sharing a template return the same
     * id.
     */
    public final long getRowTemplateId(int position) {
        RowInfo itemData = this.model.getRow(position);
        return itemData.template.getTemplateId();
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Counts every header, footer and item row across all sections, as the model reports them.
     */
    public int getItemCount() {
        return this.model.getTotalItemCount();
    }


    @Override
    public int getItemViewType(int position) {
        // An empty model returns RecyclerView's invalid type instead of asking for a row that does
        // not exist.
        if (this.model.getTotalItemCount() == 0) {
            return RecyclerView.INVALID_TYPE;
        }

        return this.model.getRow(position).viewType;
    }

    /**
     * Releases every template widget created by this adapter, including ones not on screen, and
     * then tells RecyclerView that all current positions are gone.
     */
    public final void clearWidgets() {
        ArrayList<KonyJSObject> removeItems = null;

        for(TemplateWidget wgt : widgets) {
            ((LuaWidget) wgt).cleanup();
            // Widgets with a JS clone are collected and released together in one call after the
            // loop, instead of one at a time.
            if(wgt.isJsObjectCloneCreated()) {
                if(removeItems == null) {
                    removeItems = new ArrayList<KonyJSObject>();
                }
                removeItems.add(wgt);
            }
        }

        if(removeItems != null) {
            CommonUtil.releaseClonedObjects(widget, removeItems);
        }
        widgets.clear();

        // The removed range uses the model's count at this moment, so the model should still
        // report the old rows when this is called.
        try {
            this.notifyItemRangeRemoved(0, this.getItemCount());
        } catch (IllegalStateException e) {
            // RecyclerView throws IllegalStateException when notified while it is computing a
            // layout; the error is logged and the cleanup above still stands.
            KonyApplication.getKonyLoggerInstance().log(0, "KonyRecylerBaseAdapter", "caught exception - " + e.getMessage());
        }
    }

    /**
     * Stops animations on every widget created so far, whether it is attached or waiting in the
     * recycled pool.
     */
    public final void stopAnimations() {
        for(TemplateWidget wgt : widgets) {

              ((LuaWidget) wgt).cleanAnimations(true);

        }
    }

    /**
     * A section and index pair that maps to no position (-1) leads to a full refresh instead of a
     * ranged insert.
     */
    protected final void notifyRangeInserted(int section, int index, int size) {
        int adapterPosition = this.model.getPosition(section, index);
        if (adapterPosition != -1) {
            this.notifyItemRangeInserted(adapterPosition, size);
        } else {
            this.notifyDataSetChanged();
        }
    }

    /**
     * Unlike the other two helpers, this takes an adapter position that has already been resolved,
     * with -1 falling back to a full refresh.
     */
    protected final void notifyRangeRemoved(int position, int count) {
        if (position != -1) {
            this.notifyItemRangeRemoved(position, count);
        } else {
            this.notifyDataSetChanged();
        }
    }





    /**
     * Resolves the first changed row the same way as notifyRangeInserted, with the same -1
     * fallback.
     */
    protected final void notifyRangeChanged(int section, int index, int count) {
        int adapterPosition = this.model.getPosition(section, index);
        if (adapterPosition != -1) {
            this.notifyItemRangeChanged(adapterPosition, count);
        } else {
            this.notifyDataSetChanged();
        }
    }




    /**
     * The row widget's own focus skin wins; otherwise the model's itemSelectedSkin is used, which
     * may also be null.
     */
    private WidgetSkin findFocusSkin(RowHolder holder) {
        WidgetSkin focusSkin = ((LuaWidget)holder.luaWidget).getFocusSkin();
        if (focusSkin == null) {
            focusSkin = this.model.itemSelectedSkin;
        }

        return focusSkin;
    }

    /**
     * Inner class, so each holder is tied to its adapter; besides the view and widget it stores
     * the skins and drawables of its last bind.
     */
    public final class RowHolder extends RecyclerView.ViewHolder {
        /**
         * The template instance made in createHolder; it stays with the holder for its whole life
         * while its data changes on each bind.
         */
        public final TemplateWidget luaWidget;
        public int position;

        public LuaTable dataTable;
        public LuaTable sectionTable;
        public LuaTable templateTable;
        public LuaTable configTable;

        // Row animation tables for the current data operation, and the row's index snapshot
        public LuaTable addAnimation;
        public LuaTable removeAnimation;
        public LuaTable setAnimation;
        public LuaTable indexInfo;
        // -1 none, 0 add, 2 set (the item animator plays set data as its second state)
        public int animationMode = -1;

        /**
         * Skin fields are compared by reference with the next bind's skins to decide whether
         * drawables must be rebuilt.
         */
        protected WidgetSkin boundItemSkin;
        protected WidgetSkin boundFocusSkin;
        protected WidgetSkin boundHeaderSkin;
        protected WidgetSkin boundFooterSkin;
        /**
         * Cached header drawable, which is either from a skin or the gradient fallback, paired
         * with boundHeaderSkin.
         */
        protected Drawable headerBackground;
        protected Drawable footerBackground;
        protected WidgetSkin boundMetaSkin;
        /**
         * Transparent drawable used for the disabled state, created on the first bind and kept.
         */
        protected Drawable disabledDrawable;
        /**
         * State list for rows without a meta skin, reused while the item skin instance stays the
         * same.
         */
        protected StateListDrawable itemStateDrawable;
        /**
         * The state list chosen at the last bind; the click listener puts it back when selection
         * moves to another row.
         */
        protected StateListDrawable unselectedBackground;
        /**
         * State list for rows whose meta info has a skin, reused while the meta skin instance
         * stays the same.
         */
        protected StateListDrawable metaStateDrawable;

        public RowHolder(View view, TemplateWidget wgt) {
            super(view);
            this.luaWidget = wgt;
        }
    }


    /**
     * Set only on rows that can be selected, and only when selection behaviour is 1 or 2.
     */
    private AccessibilityDelegateCompat accessibilityDelegate = new AccessibilityDelegateCompat() {
        @Override
        public final void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
            super.onInitializeAccessibilityEvent(host, event);
            event.setClassName(CollectionRecyclerView.class.getName());
            event.setPackageName(KonyMain.getAppContext().getPackageName());
            // The checked state is the value toggleSelection returns, so setting up the event also
            // changes the row's selection.
            event.setChecked(toggleSelection((RowHolder)host.getTag()));
        }
    };


    /**
     * Returns the row's selected flag after the change; a single-selection row that is already
     * selected stays selected and is returned as true.
     */
    private boolean toggleSelection(RowHolder holder) {
        RowInfo data = null;

        try {
            // The adapter position can differ from the bound position after pending changes, so it
            // is read at the moment of the event.
            int position = holder.getAdapterPosition();
            data = model.getRow(position);
            if (model.selectionBehavior == 1) {
                // Selecting a new row clears the previously selected RowInfo, puts back its
                // unselected selection image and rebinds it so its background updates.
                if (!data.selected) {
                    if (model.selectedRow != null) {
                        model.selectedRow.selected = false;
                        // The previous row's selection image is assumed to be an ImageView; only
                        // ImageWidgetView instances get their image source reset.
                        ImageView checkbox = (ImageView) model.selectedRow.metaInfo.selectionImage;
                        if (checkbox instanceof ImageWidgetView) {
                            ImageWidgetView checkboxRadioGroup = (ImageWidgetView)checkbox;
                            checkboxRadioGroup.setImageSource(model.selectedRow.metaInfo.unselectedImageSource);
                        }
                        // The previous row may no longer have a position (-1), for example after
                        // removal, in which case no rebind is asked for.
                        int prevSelPos = model.getPositionOf(model.selectedRow);
                        if (prevSelPos != -1) {
                            notifyItemChanged(prevSelPos);
                        }
                    }

                    data.selected = true;
                }

                model.selectedRow = data;
            } else {
                // For behaviour 2, and any other value that reaches this point, the row's flag
                // simply flips.
                data.selected = !data.selected;
            }

        } catch (IllegalStateException exception) {
            KonyApplication.getKonyLoggerInstance().log(0, "KonyRecylerBaseAdapter", "caught exception - " + exception.getMessage());
        }

        // Returns false only when the exception was thrown before the RowInfo was fetched.
        return data != null ? data.selected : false;
    }

    /**
     * One listener is shared by all item rows; it finds the clicked row through the view tag set
     * in bindHolder.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public final void onClick(View view) {
            RowHolder holder = (RowHolder)view.getTag();

            // Sends a click event for accessibility services to announce before the selection
            // state changes.
            view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);

            boolean selected = false;
            int selectionStatus = model.selectionBehavior;
            int adapterPosition = holder.getAdapterPosition();
            int[] rowDetails;

            if (selectionStatus == 2
                    || selectionStatus == 1) {
                selected = toggleSelection(holder);

                // The clicked row is rebound so bindHolder can apply the selected or unselected
                // background from the new flag.
                notifyItemChanged(adapterPosition);
            }

            // getIndexPath returns null for positions it cannot map, and then no selection
            // callback is made; otherwise element 0 is the section and element 1 the row.
            if ((rowDetails = model.getIndexPath(adapterPosition)) != null) {
                onItemSelected(rowDetails[0], rowDetails[1], selected);
            }

            if (model.retainSelection && selectionStatus == 1) {

                // On the first click there is no earlier selected holder, so the clicked holder
                // stands in and the restore below only resets its own background.
                if (selectedHolder == null) {
                    selectedHolder = holder;
                }

                //选定元素回到没有选中状态
                selectedHolder.itemView.setBackgroundDrawable(selectedHolder.unselectedBackground);
                // Example: clicking row B while row A is selected puts A's unselectedBackground
                // back, then gives B a new focus-skin drawable if it has one.
                selectedHolder = holder;

                WidgetSkin focusSkin;
                if ((focusSkin = findFocusSkin(holder)) != null) {
                    holder.itemView.setBackgroundDrawable(focusSkin.createDrawable());
                }

            }
        }
    };


}
