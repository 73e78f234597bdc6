package app.ui.collectionview;

import android.view.View;

import com.solvavo.api.ui.eb;

/**
 * A row's metainfo: its own skin, and whether it can be selected.
 */
public final class SegmentMetaInfo {
    public eb skin;
    public boolean selectable;
    public String headerSkinName;
    public String footerSkinName;
    /** The row's selection image, whose image goes back to unselectedImageSource when deselected. */
    public View selectionImage;
    public Object unselectedImageSource;
}
