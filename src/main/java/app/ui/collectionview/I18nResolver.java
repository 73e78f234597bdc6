package app.ui.collectionview;

import android.content.Context;

/**
 * Looks up the text of an i18n key among the application's string resources.
 */
public final class I18nResolver {
    private final Context context;

    private I18nResolver(Context context) {
        this.context = context;
    }

    public static I18nResolver getInstance(Context context) {
        return new I18nResolver(context);
    }

    /** The string resource named by the first argument, or the key itself when there is none. */
    public Object getString(Object[] args) {
        // Only args[0] is read, and an empty array throws. A null first argument looks up the key
        // "null".
        String key = String.valueOf(args[0]);
        int id = this.context.getResources().getIdentifier(key, "string", this.context.getPackageName());
        // getIdentifier returns 0 for an unknown name, so the key itself is returned.
        return id != 0 ? this.context.getString(id) : key;
    }
}
