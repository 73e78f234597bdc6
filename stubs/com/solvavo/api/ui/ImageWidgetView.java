/* Stand-in for the host runtime's image widget view: a plain replacement so the library runs; not the real runtime. */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageWidgetView extends ImageView {
    public ImageWidgetView(Context context) {
        super(context);
    }

    /**
     * A resource id (Integer), a Drawable, or the name of a drawable resource of the app ("check"
     * or "check.png"); a name with no such resource leaves the image as it is.
     */
    public void setImageSource(Object source) {
        if (source == null) {
            setImageDrawable(null);
        } else if (source instanceof Integer) {
            setImageResource((Integer) source);
        } else if (source instanceof Drawable) {
            setImageDrawable((Drawable) source);
        } else if (source instanceof String) {
            String name = ((String) source).trim();
            int dot = name.lastIndexOf('.');
            if (dot > 0) {
                name = name.substring(0, dot);
            }
            Context context = getContext();
            int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            if (id != 0) {
                setImageResource(id);
            }
        }
    }
}
