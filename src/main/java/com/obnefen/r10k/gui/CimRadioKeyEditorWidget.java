/*
 * Text editor widget that takes a key string and, on OK, passes it to
 * gc.unlockAllDevicesForKeyChange, then clears the field. Its measurement Uri comes from a "uri"
 * param or, when the parent is a MeasureWidget, from the parent's uri list. That Uri is added to
 * the requested values and used to refill the field on manual refresh.
 */
package com.obnefen.r10k.gui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.soldarel.go.R;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

public class CimRadioKeyEditorWidget extends StringEditorWidget {

    private LdmUri uri;
    private EditText editorText;

    public CimRadioKeyEditorWidget(GuiContext gc, String widgetName, int id) {
        super(gc, widgetName, id);
    }

    @Override
    public void showAsRootWidget(final ViewGroup rootLayout) {
        final ViewGroup outerFrame = inflateViewGroup(R.layout.radio_key_editor_widget, rootLayout);
        editorText = (EditText) outerFrame.findViewById(R.id.string_editor_widget_edit_text);

        // The parent's keyList and uriList are read as parallel lists. The Uri at the index of the
        // "uri" key is taken, and it replaces any Uri set earlier through addParam.
        if (parentWidget instanceof MeasureWidget) {
            MeasureWidget m = (MeasureWidget) parentWidget;
            if (m.uriList != null) {
                for (String keyAttr : m.keyList) {
                    if ("uri".equals(keyAttr)) {
                        uri = m.uriList.get(m.keyList.indexOf(keyAttr));
                    }
                }
            }
        }


        // bind ok button click
        outerFrame.findViewById(R.id.general_ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleOkClicked();
            }
        });

        this.helpRootLayout = outerFrame;
    }

    @Override
    public void valueNotificationAsRootWidget(LdmValues values, RefreshKind kind) {
        // Only manual refreshes rewrite the field; other refresh kinds leave the typed text alone.
        // A value shown as "-" becomes an empty field.
        if (uri != null && kind == RefreshKind.MANUAL) {
            updateTextWidget(uri, editorText, gc.getCurrentMeasurements());

            // clear text if -
            if (editorText.getText().toString().equals("-"))
                editorText.setText("");
        }
    }

    @Override
    public void handleOkClicked() {

        super.trackEditorSetEvent();

        String valueText = editorText.getText().toString();
        // The text is sent exactly as typed, even when empty, and the field is cleared afterwards.
        gc.unlockAllDevicesForKeyChange(valueText);
        editorText.setText("");
    }

    @Override
    public void addUrisForRootWidget(LdmValueGroup values) {
        super.addUrisForRootWidget(values);
        values.addChild(uri);
    }

    @Override
    public void addParam(String localName, String value) {
        if ("uri".equals(localName)) {
            uri = new LdmUriImpl(value);
        } else {
            super.addParam(localName, value);
        }
    }

}
