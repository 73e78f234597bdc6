/* Stand-in for the host runtime's text box widget (obfuscated name): a plain replacement so the library runs; not the real runtime. */
package com.solvavo.api.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import app.ui.collectionview.WidgetDataChangeListener;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

/**
 * A text box: an EditText showing "text". A user edit is stored in "text" and, inside a
 * collection row, reported to the data-change listener.
 */
public class jt extends LuaWidget {
    public jt(LuaTable props, nl extra) {
        super(props, extra);
    }

    @Override
    public View getWidget() {
        if (Vv == null) {
            EditText view = new EditText(KonyMain.getActContext());
            view.setText(textOf(getTable(getWidgetDefaultProperty())));
            view.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    onEdited(s.toString());
                }
            });
            attachView(view);
        }
        return Vv;
    }

    @Override
    public boolean isInputWidget() {
        return true;
    }

    @Override
    public c getSegUIWidgetType() {
        return c.aob;
    }

    private void onEdited(String text) {
        if (inBindState || settingViewText) {
            return;
        }
        setTable(ATTR_WIDGET_LABEL, text);
        WidgetDataChangeListener listener = dataListener;
        if (listener != null) {
            LuaTable properties = new LuaTable();
            properties.setTable(ATTR_WIDGET_LABEL, text);
            listener.applyWidgetData(this, mSegUIWidgetDataChangeHolder, properties);
        }
    }
}
