/*
 * Exposes collection view operations to scripts. execute takes a method name and an argument
 * array, and dispatch checks each method's arguments, converts script numbers from Double to int
 * and calls the matching widget method. Widget work happens on the main thread. A call from any
 * other thread is wrapped in a task, posted to the main looper and waited on, and its answer is
 * read from the shared results field. Only the two visible-item getters produce values.
 */
package com.solvavo.js.api;

import android.os.Handler;
import android.os.Looper;

import com.solvavo.api.ui.BlockingRunnable;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import app.ui.collectionview.CollectionViewWidget;

public final class CollectionViewLibrary extends JSLibrary {
    /**
     * Written by the main-thread task through storeResults and read back by the calling thread once
     * the task finishes; one field is shared by every call on this instance.
     */
    private Object[] results = null;

    /**
     * Namespace under which scripts reach these methods.
     */
    public final String getNameSpace() {
        return "voltmx.ui.CollectionView";
    }

    public final Object[] execute(final String method, final Object[] args) {
        // On the main thread, dispatch runs inline; posting and then waiting here would hold the
        // very thread that must run the posted task.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            return dispatch(method, args);
        } else {
            // Run on the main thread and wait for the result
            BlockingRunnable task = new BlockingRunnable(new CollectionViewCallTask(this, method, args));
            // A fresh Handler on the main looper per call; the task runs after whatever the main
            // thread has already queued.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(task);
            task.waitForCompletion();
            // A null results field falls through to the final return, so mutating methods, whose
            // dispatch returns null, hand back null.
            if (results != null) {
                return results;
            }
        }
        return null;
    }

    /**
     * Validates arguments per method and calls the widget. Bad argument counts or types raise
     * LuaError with code 11001; an unknown method name matches no case and returns null.
     */
    private Object[] dispatch(String method, Object[] args) {
        // A null method name throws NullPointerException here.
        switch (method.intern()) {
            case "addAll": {
                // Only the first two arguments are required. A third is taken as the animation
                // only when there are exactly three, so with four or more the animation is null
                // and the extras are ignored.
                if (args != null && args.length >= 2) {
                    if (!(args[0] instanceof CollectionViewWidget) || !(args[1] instanceof LuaTable)) {
                        throw new LuaError("Invalid type of arguments to CollectionView addAll() method", 11001);
                    }
                    CollectionViewWidget collection = (CollectionViewWidget) args[0];
                    LuaTable sectionData = (LuaTable) args[1];
                    Object animation = null;
                    if (args.length == 3) {
                        animation = args[2];
                    }
                    collection.addAllData(sectionData, animation);
                    break;
                } else {
                    throw new LuaError("Invalid number of arguments to Segment addAll() method", 11001);
                }
            }
            case "addDataAt": {
                if (args != null && args.length >= 3) {
                    if (!(args[0] instanceof CollectionViewWidget)) {
                        throw new LuaError("Invalid type of arguments to CollectionView addDataAt method", 11001);
                    }
                    // Exactly three arguments selects the flat-index overload; four or more
                    // selects the item plus section overload.
                    if (args.length == 3) {
                        if (!(args[1] instanceof LuaTable)) {
                            throw new LuaError("Invalid type of arguments to CollectionView addDataAt method", 11001);
                        }
                        if (!(args[2] instanceof Double)) {
                            throw new LuaError("Invalid type of arguments to CollectionView addDataAt method", 11001);
                        }
                        // Script numbers arrive as Double; intValue truncates toward zero, so 2.9
                        // becomes index 2 and -0.5 becomes 0.
                        int index = ((Double) args[2]).intValue();
                        ((CollectionViewWidget) args[0]).addDataAt((LuaTable) args[1], index);
                    } else {
                        // Here args[3] is the section index, and a fifth argument is the animation
                        // only when there are exactly five. For example, (widget, rows, 1.0, 0.0)
                        // adds at row 1 of section 0 with no animation.
                        if (!(args[1] instanceof LuaTable) || !(args[2] instanceof Double) || !(args[3] instanceof Double)) {
                            throw new LuaError("Invalid type of arguments to CollectionView addDataAt method", 11001);
                        }

                        // Both indices truncate like the flat index above: 1.9 and 0.2 give row 1
                        // and section 0.
                        int rowIndex = ((Double) args[2]).intValue();
                        int sectionIndex = ((Double) args[3]).intValue();
                        Object animation = null;
                        if (args.length == 5) {
                            animation = args[4];
                        }
                        ((CollectionViewWidget) args[0]).addRowsAt((LuaTable) args[1], rowIndex, sectionIndex, animation);
                    }
                    break;
                } else {
                    throw new LuaError("Invalid number of arguments to CollectionView addDataAt method", 11001);
                }
            }
            case "setData": {
                // Same arity rule as addAll: the section animation is read only when exactly three
                // arguments are given.
                if (args != null && args.length >= 2) {
                    if (!(args[0] instanceof CollectionViewWidget) || !(args[1] instanceof LuaTable)) {
                        throw new LuaError("Invalid type of arguments to CollectionView setData() method", 11001);
                    }
                    CollectionViewWidget collection = (CollectionViewWidget) args[0];
                    LuaTable sectionData = (LuaTable) args[1];
                    Object sectionAnimation = null;
                    if (args.length == 3) {
                        sectionAnimation = args[2];
                    }
                    collection.setData(sectionData, sectionAnimation);
                    break;
                } else {
                    throw new LuaError("Invalid number of arguments to CollectionView setData() method", 11001);
                }
            }
            case "setDataAt": {
                if (args != null && args.length >= 3) {
                    if (!(args[0] instanceof CollectionViewWidget)) {
                        throw new LuaError("Invalid type of arguments to CollectionView setDataAt  method", 11001);
                    }
                    // Three arguments replace data by flat index only; four or more address an
                    // item in a section.
                    if (args.length == 3) {
                        // Flat-index replace takes no animation; args[2] truncates to the index as
                        // in addDataAt.
                        if (!(args[1] instanceof LuaTable)) {
                            throw new LuaError("Invalid type of arguments to CollectionView setDataAt method", 11001);
                        }

                        if (!(args[2] instanceof Double)) {
                            throw new LuaError("Invalid type of arguments to CollectionView setDataAt method", 11001);
                        }
                        ((CollectionViewWidget) args[0]).setDataAt((LuaTable) args[1], ((Double) args[2]).intValue());
                        break;
                    } else {
                        // Section form: the row and section must both be numbers, and the
                        // animation is read only with exactly five arguments.
                        if (!(args[1] instanceof LuaTable) || !(args[2] instanceof Double) || !(args[3] instanceof Double)) {
                            throw new LuaError("Invalid type of arguments to CollectionView setDataAt  method", 11001);
                        }

                        int rowIndex = ((Double) args[2]).intValue();
                        int sectionIndex = ((Double) args[3]).intValue();
                        Object animation = null;
                        if (args.length == 5) {
                            animation = args[4];
                        }
                        ((CollectionViewWidget) args[0]).setRowsAt((LuaTable) args[1], rowIndex, sectionIndex, animation);
                        break;
                    }

                } else {
                    throw new LuaError("Invalid number of arguments to CollectionView setDataAt() method", 11001);
                }
            }
            case "removeAll": {
                // The widget alone is enough; a second argument is the animation only when there
                // are exactly two.
                if (args != null && args.length > 0) {
                    if (!(args[0] instanceof CollectionViewWidget)) {
                        throw new LuaError("Invalid type of arguments to CollectionView removeAll() method", 11001);
                    }
                    Object animation = null;
                    if (args.length == 2) {
                        animation = args[1];
                    }
                    ((CollectionViewWidget) args[0]).removeAll(animation);
                    break;
                } else {
                    throw new LuaError("Invalid number of arguments to CollectionView removeAll() method", 11001);
                }
            }
            case "removeDataAt": {
                if (args != null && args.length >= 2) {
                    if (!(args[0] instanceof CollectionViewWidget)) {
                        throw new LuaError("Invalid type of arguments to CollectionView removeAt() method", 11001);
                    } else if (args.length == 2) {
                        if (!(args[1] instanceof Double)) {
                            throw new LuaError("Invalid type of arguments to CollectionView removeAt() method", 11001);
                        }
                        // The flat index truncates toward zero, so 3.8 removes index 3.
                        int index = ((Double) args[1]).intValue();
                        ((CollectionViewWidget) args[0]).removeAt(index);
                    } else {
                        if (!(args[1] instanceof Double) || !(args[2] instanceof Double)) {
                            throw new LuaError("Invalid type of arguments to CollectionView removeAt() method", 11001);
                        }
                        int rowIndex = ((Double) args[1]).intValue();
                        int sectionIndex = ((Double) args[2]).intValue();
                        int rowCount = 1;
                        Object animation = null;
                        // The row count is read from four arguments on; the animation follows it
                        // as the fifth.
                        if (args.length >= 4) {
                            if (!(args[3] instanceof Double)) {
                                throw new LuaError("Invalid number of arguments to CollectionView removeAt method", 11001);
                            }
                            // A count of 2.7 truncates to 2.
                            rowCount = ((Double) args[3]).intValue();
                        }
                        if (args.length == 5) {
                            animation = args[4];
                        }
                        ((CollectionViewWidget) args[0]).removeRowsAt(rowIndex, sectionIndex, rowCount, animation);
                    }
                    break;
                } else {
                    throw new LuaError("Invalid number of arguments to CollectionView removeDataAt() method", 11001);
                }
            }
            case "addSectionAt": {
                if (args != null && args.length >= 3) {
                    // All three leading arguments are checked in one condition, so any one wrong
                    // type gives the same error. A fourth argument is the animation only when
                    // there are exactly four.
                    if (!(args[0] instanceof CollectionViewWidget) || !(args[1] instanceof LuaTable) || !(args[2] instanceof Double)) {
                        throw new LuaError("Invalid type of arguments to CollectionView addSectionAt method", 11001);
                    }
                    CollectionViewWidget widget = (CollectionViewWidget) args[0];
                    int sectionIndex = ((Double) args[2]).intValue();
                    Object animation = null;
                    if (args.length == 4) {
                        animation = args[3];
                    }
                    widget.addSectionAt((LuaTable) args[1], sectionIndex, animation);
                    break;
                } else {
                    throw new LuaError("Invalid number of arguments to CollectionView addSectionAt method", 11001);
                }
            }
            case "removeSectionAt": {
                if (args != null && args.length >= 2) {
                    if (!(args[0] instanceof CollectionViewWidget) || !(args[1] instanceof Double)) {
                        throw new LuaError("Invalid type of arguments to CollectionView removeSectionAt method", 11001);
                    }
                    CollectionViewWidget widget = (CollectionViewWidget) args[0];
                    // For example, (widget, 2.0) removes one section at index 2 with no animation,
                    // and (widget, 2.0, 3.0) removes three sections starting there.
                    int sectionIndex = ((Double) args[1]).intValue();
                    // Same pattern as removeDataAt: the count is read from three arguments on,
                    // and the animation follows it as the fourth.
                    int sectionCount = 1;
                    Object animation = null;
                    if (args.length >= 3) {
                        // A count that is not a number raises the same LuaError code as the other
                        // checks.
                        if (!(args[2] instanceof Double)) {
                            throw new LuaError("Invalid number of arguments to CollectionView removeSectionAt method", 11001);
                        }
                        // Truncated like the index, so 1.5 removes one section.
                        sectionCount = ((Double) args[2]).intValue();
                    }

                    if (args.length == 4) {
                        animation = args[3];
                    }
                    widget.removeSectionRange(sectionIndex, sectionCount, animation);
                    break;
                } else {
                    throw new LuaError("Invalid number of arguments to CollectionView removeSectionAt method", 11001);
                }
            }
            case "setSectionAt": {
                if (args != null && args.length >= 3) {
                    // Same shape as addSectionAt: a data table, then a section index, then an
                    // optional animation read only with exactly four arguments.
                    if (!(args[0] instanceof CollectionViewWidget) || !(args[1] instanceof LuaTable) || !(args[2] instanceof Double)) {
                        throw new LuaError("Invalid type of arguments to CollectionView.setSectionAt method", 11001);
                    }
                    CollectionViewWidget collection = (CollectionViewWidget) args[0];
                    LuaTable sectionData = (LuaTable) args[1];
                    int sectionIndex = ((Double) args[2]).intValue();
                    Object animation = null;
                    if (args.length == 4) {
                        animation = args[3];
                    }
                    collection.setSectionAt(sectionData, sectionIndex, animation);
                    break;
                } else {
                    throw new LuaError("Invalid number of arguments to CollectionView setSectionAt method", 11001);
                }
            }
            case "getVisibleItems": {
                // A first argument that is not a widget is not an error here: the case breaks and
                // the call returns null. The result is wrapped in a one-element array.
                if (args[0] instanceof CollectionViewWidget) {
                    return new Object[] { ((CollectionViewWidget) args[0]).getVisibleWidgets() };
                }
                break;
            }
            case "getIndicesForVisibleItems": {
                // Same as getVisibleItems, returning the widget's visible indices wrapped in a
                // one-element array.
                if (args[0] instanceof CollectionViewWidget) {
                    return new Object[] { ((CollectionViewWidget) args[0]).getVisibleIndices() };
                }
                break;
            }
            case "appendLayoutDataAt": {
                // The count is checked before any type, so fewer than four arguments always give
                // the count error; arguments past the fourth are ignored.
                if (args == null || args.length < 4) {
                    throw new LuaError("Invalid number of arguments to CollectionView appendLayoutDataAt method", 11001);
                }
                if (!(args[0] instanceof CollectionViewWidget)) {
                    throw new LuaError("Invalid type of arguments to CollectionView appendLayoutDataAt method", 11001);
                }
                // The widget is cast as soon as it is checked, before the remaining arguments are
                // validated.
                CollectionViewWidget collection = (CollectionViewWidget) args[0];

                if (!(args[1] instanceof LuaTable)
                        || !(args[2] instanceof Double)
                        || !(args[3] instanceof Double)
                ) {
                    throw new LuaError("Invalid type of arguments to CollectionView appendLayoutDataAt method", 11001);
                }

                LuaTable layoutTable = (LuaTable) args[1];
                int itemIndex = ((Double) args[2]).intValue();
                int sectionIndex = ((Double) args[3]).intValue();

                // Takes the item index before the section index, the same order as the
                // row-and-section forms above.
                collection.appendLayoutDataAt(layoutTable, itemIndex, sectionIndex);
                break;
            }
            case "scrollToItemAtIndex":
            {
                // Needs the widget and a table; only the table is type-checked before
                // scrollToIndex receives it.
                if (args == null || args.length < 2) {
                    throw new LuaError("Invalid number of arguments to CollectionView scrollToItemAtIndex method", 11001);
                }

                if (!(args[1] instanceof LuaTable)) {
                    throw new LuaError("Invalid type of arguments to CollectionView scrollToItemAtIndex method", 11001);
                }

                CollectionViewWidget collection = (CollectionViewWidget) args[0];

                collection.scrollToIndex((LuaTable) args[1]);
                break;
            }
        }
        // Mutating methods reach this point and return null, so a caller on another thread does not
        // get an earlier getter's result back.
        return null;
    }

    // Accessors used by the task posted to the main thread
    static Object[] storeResults(CollectionViewLibrary library, Object[] results) {
        // Returns the same array it stored, so a caller can store and return in one expression.
        library.results = results;
        return results;
    }

    static Object[] runDispatch(CollectionViewLibrary library, String method, Object[] args) {
        // Static bridges like this one and storeResults let code elsewhere in this package reach
        // the private dispatch method and results field.
        return library.dispatch(method, args);
    }
}
