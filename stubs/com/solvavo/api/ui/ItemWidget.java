/* Stand-in for the host runtime's item widget marker: a plain replacement so the library runs; not the real runtime. */
package com.solvavo.api.ui;

/** Marks a widget that is a list item (a template instance). */
public interface ItemWidget {
}
