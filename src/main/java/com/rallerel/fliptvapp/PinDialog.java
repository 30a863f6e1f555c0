/*
 * Shows a dialog without a title in which the user types a PIN, then reports the outcome to a
 * PinListener. OK passes the field's text exactly as typed, which may be empty, to onApplyPin.
 * Cancel calls onCancelPin. Both buttons then dismiss the dialog, and a null listener is simply
 * skipped.
 */
package com.rallerel.fliptvapp;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

public class PinDialog extends Dialog {

    EditText pin;
    Button ok;
    Button cancel;

    PinListener listener;

    public PinDialog(Context context, PinListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.unlock_dialog);

        pin = findViewById(R.id.pin_text);
        pin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // When focus changes, the soft keyboard is asked to show for the focused view, and
                // the cursor shows only while the field has focus.
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.showSoftInput(view.findFocus(), 0);
                pin.setCursorVisible(hasFocus);
            }
        });

        ok = findViewById(R.id.button_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String val = pin.getText().toString();
                if (listener!= null){
                    listener.onApplyPin(val);
                }
                // The dialog dismisses after the listener returns, whether or not a listener was
                // set.
                dismiss();
            }
        });

        cancel = findViewById(R.id.button_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener!= null){
                    listener.onCancelPin();
                }
                dismiss();
            }
        });
    }
}
