package app.ui.collectionview;

import android.view.View;

import com.solvavo.vm.LuaTable;

/**
 * One adapter position: a row, or a section's header or footer, with the template that draws it,
 * its script data and the state the adapter and the animator keep for it.
 */
public final class RowInfo {
    public com.solvavo.api.ui.gv template;
    public Object data;
    public int viewType;
    /**
     * A row that is neither header nor footer has both flags false.
     */
    public boolean isHeader;
    public boolean isFooter;
    public boolean selected;
    public SegmentMetaInfo metaInfo;
    public LuaTable accessibilityConfig;
    /** The touch and doLayout registrations of a flex container template. */
    public Boolean touchRegistered;
    public Boolean doLayoutRegistered;
    /** The view the row was last bound to. */
    public View itemView;
    /** -1 none, 0 add, 1 remove, 2 set: the data operation the animation tables below belong to. */
    public int animationMode = -1;
    /**
     * Only the table that matches animationMode belongs to the current data operation.
     */
    public LuaTable addAnimation;
    public LuaTable removeAnimation;
    public LuaTable setAnimation;
}
