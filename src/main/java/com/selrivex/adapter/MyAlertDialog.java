/*
 * Wraps an Android Dialog inflated from toast_view_alertdialog in AlertDialogStyle, with setters
 * that return this for chaining. Every widget field is filled in builder(), so the setters and
 * show() touch null fields until it has run.
 */
package com.selrivex.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsatec.bdys.R;

/**
 * A dialog with a title, a caller's view and two buttons. builder() must be called first. The
 * negative button closes the dialog and then calls its listener; the positive button only calls
 * its listener, which closes the dialog with setDismiss() when it accepts.
 */
public class MyAlertDialog {
    /**
     * Used both to inflate and to create the Dialog, so it must be a context that can show
     * windows, such as an Activity.
     */
    private Context mContext;
    private Dialog dialog;
    private LinearLayout lLayout_bg;
    private TextView txt_title;
    private LinearLayout dialog_Group;
    private Button btn_neg;
    private Button btn_pos;

    public MyAlertDialog(Context context) {
        mContext = context;
    }

    public MyAlertDialog builder() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.toast_view_alertdialog, null);
        lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        dialog_Group = (LinearLayout) view.findViewById(R.id.dialog_Group);
        btn_neg = (Button) view.findViewById(R.id.btn_neg);
        btn_pos = (Button) view.findViewById(R.id.btn_pos);
        dialog = new Dialog(mContext, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        // 85% of the screen's width
        int width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.85);
        lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public MyAlertDialog setTitle(String title) {
        txt_title.setText(title);
        return this;
    }

    public MyAlertDialog setView(View view) {
        // Clears the slot first, so calling setView again replaces the content instead of stacking
        // views.
        dialog_Group.removeAllViews();
        // The given view must not already have a parent, or addView throws.
        dialog_Group.addView(view);
        return this;
    }

    public MyAlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        btn_neg.setText(text);
        btn_neg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs. The listener must not be null,
                // or the click throws after the dismissal.
                dialog.dismiss();
                listener.onClick(v);
            }
        });
        return this;
    }

    public MyAlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        btn_pos.setText(text);
        // The listener is attached as it is, so the dialog stays open until that listener calls
        // setDismiss().
        btn_pos.setOnClickListener(listener);
        return this;
    }

    public void setDismiss() {
        dialog.dismiss();
    }

    public void show() {
        dialog.show();
    }
}
