/*
 * Fills an AlertDialog's content with a title, an input field and confirm/cancel buttons, and
 * turns their clicks into the listener's save or cancel. setListener and setDialog must both be
 * called before the first click, because onClick uses both fields directly. save receives the
 * EditText itself, so the listener reads the entered text from it.
 */
package com.gallador.rgb.view;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallador.rgb.Interface.DialogInterface;
import com.gallador.rgb.R;

/**
 * Content of a dialog with a title, a text field and confirm / cancel; either button closes the
 * dialog set through setDialog after calling the listener.
 */
public class MyDialog extends LinearLayout implements View.OnClickListener {
    TextView txt_title;
    EditText ed;
    Button btn_confirm, btn_cancel;
    DialogInterface listener;
    AlertDialog dialog;

    public MyDialog(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.my_dialog, this);
        txt_title = (TextView) findViewById(R.id.dialog_title);
        ed = (EditText) findViewById(R.id.dialog_edit);
        btn_confirm = (Button) findViewById(R.id.dialog_confirm);
        btn_cancel = (Button) findViewById(R.id.dialog_cancel);
        btn_confirm.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    public void setTitle(String title) {
        txt_title.setText(title);
    }

    public EditText getEd() {
        return ed;
    }

    /**
     * Restricts the field to digits; setGone hides it instead, but save is still handed the field.
     */
    public void setInput_Number() {
        ed.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    public void setGone() {
        ed.setVisibility(View.GONE);
    }

    public void setListener(DialogInterface listener) {
        this.listener = listener;
    }

    public void setDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Any view other than the confirm button counts as cancel; only the two buttons register
        // this listener.
        if (v == btn_confirm) {
            listener.save(ed);
        } else {
            listener.cancel();
        }
        // The dialog closes after the listener returns, so the listener still runs with it shown.
        dialog.dismiss();
    }
}
