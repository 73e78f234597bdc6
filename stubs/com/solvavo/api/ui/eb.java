/* Stand-in for the host runtime's skin class (obfuscated name): a plain replacement so the library runs; not the real runtime. */
package com.solvavo.api.ui;

/** The skin made by com.solvavo.api.util.an.bm. */
public class eb extends WidgetSkin {
    public eb(int color) {
        super(color);
    }
}
