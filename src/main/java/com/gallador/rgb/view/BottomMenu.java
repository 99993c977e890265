/*
 * Shows the bottom_menu layout as a full-window popup and hands all five button clicks to one
 * listener supplied by the caller, so the caller must tell the buttons apart by view id. The id
 * and address fields are never read by the menu itself; they only carry values between
 * setId/setAddress and whoever calls getId/getAddress. show anchors to the first child of the
 * activity's content view, so that view must already be set.
 */
package com.gallador.rgb.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.gallador.rgb.R;

/**
 * Password menu shown at the bottom for one lamp (setId / setAddress); its buttons go to the
 * listener given, a release above bottom_panel closes it.
 */
public class BottomMenu implements View.OnTouchListener {
    Activity context;
    View mMenuView;
    PopupWindow popupWindow;
    int id;
    String address;

    public BottomMenu(Activity context, View.OnClickListener listener) {
        this.context = context;
        mMenuView = LayoutInflater.from(context).inflate(R.layout.bottom_menu, null);
        mMenuView.findViewById(R.id.btn_setone).setOnClickListener(listener);
        mMenuView.findViewById(R.id.btn_setall).setOnClickListener(listener);
        mMenuView.findViewById(R.id.btn_cleanone).setOnClickListener(listener);
        mMenuView.findViewById(R.id.btn_cleanall).setOnClickListener(listener);
        mMenuView.findViewById(R.id.btn_showall).setOnClickListener(listener);
        // MATCH_PARENT both ways makes the popup cover the whole window, so touches above the
        // panel still reach onTouch; the final true makes the popup focusable.
        popupWindow = new PopupWindow(mMenuView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        mMenuView.setOnTouchListener(this);
    }

    public void show() {
        View parent = ((ViewGroup) context.findViewById(android.R.id.content)).getChildAt(0);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int top = mMenuView.findViewById(R.id.bottom_panel).getTop();
        // Only a release above bottom_panel's top closes the menu, so a drag that ends over the
        // panel keeps it open. Returning true consumes every touch on the backdrop either way.
        if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < top) {
            dismiss();
        }
        return true;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
