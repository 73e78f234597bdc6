/* Stand-in for the host runtime's template event listener type: a plain replacement so the library runs; not the real runtime. */
package com.solvavo.api.ui;

/** Listener slot of a template (gv.aaM). */
public interface nb {
}
