package app.ui.collectionview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solvavo.api.ui.TemplateWidget;
import com.solvavo.api.ui.nl;
import com.solvavo.vm.LuaTable;

/**
 * The flex container template that rows, headers, footers and refresh views are made of. Its view
 * is a SegmentItemView holding the view the runtime builds for its children. A container is found
 * by its id when a template is given by name.
 */
public class TemplateContainer extends TemplateWidget {
    public TemplateContainer(LuaTable props, nl extra) {
        super(props, extra);
        // Registered by id when created, so a later container with the same id replaces this one
        // for lookups by name.
        TemplateResolver.register(String.valueOf(this.getTable(ATTR_WIDGET_ID)), this);
    }

    @Override
    public View getWidget() {
        // Wrapped only once, so later calls return the same SegmentItemView rather than a new
        // wrapper.
        if (this.Vv instanceof SegmentItemView) {
            return this.Vv;
        }
        View content = super.getWidget();
        SegmentItemView view = new SegmentItemView(content.getContext());
        // The height spec lets the wrapper size a percent height against the collection.
        view.heightSpec = FlexTypes.FlexMath.parse(this.getTable(ATTR_WIDGET_HEIGHT));
        // The wrapper takes the content's layout params, so its parent places it as it would the
        // content.
        if (content.getLayoutParams() != null) {
            view.setLayoutParams(content.getLayoutParams());
        }
        // The row background belongs to the item view, where the adapter sets its state skins.
        view.setBackground(content.getBackground());
        content.setBackground(null);
        // Visibility moves to the wrapper, and the content is made visible, so showing the wrapper
        // shows the content.
        view.setVisibility(content.getVisibility());
        content.setVisibility(View.VISIBLE);
        // Full width and the content's own height, so the wrapper grows with what it holds.
        view.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.Vv = view;
        return view;
    }
}
