package app.ui.collectionview;

import java.util.HashMap;

/**
 * Resolves a template given by name to the template container created with that id.
 */
public final class TemplateResolver {
    /**
     * Static, so a template stays registered for the life of the process; nothing here removes
     * entries.
     */
    private static final HashMap<String, TemplateContainer> TEMPLATES = new HashMap<>();

    private TemplateResolver() {
    }

    /**
     * Both methods lock the class, so register and resolve can run on different threads.
     */
    static synchronized void register(String name, TemplateContainer template) {
        TEMPLATES.put(name, template);
    }

    /** The template named so, or null when no template has that id. */
    public static synchronized Object resolve(Object name) {
        // String.valueOf makes a null name look up the key "null".
        return TEMPLATES.get(String.valueOf(name));
    }
}
