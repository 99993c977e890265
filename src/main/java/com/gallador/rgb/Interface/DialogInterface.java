/*
 * Dialog callbacks: save receives the EditText holding the input, and cancel takes no arguments.
 */
package com.gallador.rgb.Interface;

import android.widget.EditText;

public interface DialogInterface {

    void save(EditText editText);
    void cancel();
}
