/*
 * Wraps an Android Dialog with a fluent builder around an inflated layout that holds one text view
 * and one OK button. Callers must call builder() first, because it creates the dialog and looks up
 * the views that every other method uses. setText and setPositiveButton then configure the dialog,
 * and show() displays it. The OK handler dismisses the dialog before it runs the caller's
 * listener.
 */
package com.selrivex.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorsatec.bdys.R;

public class MyExitDialog {
    private Context mContext;

    private Dialog dialog;
    private TextView tv;
    private Button btn_ok;
    public MyExitDialog(Context context){
        mContext = context;
    }
    /**
     * Must run before any other method, since dialog, tv and btn_ok stay null until it does.
     * Returns this so that configuration calls can be chained.
     */
    public MyExitDialog builder(){
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_againlogin,null);
        tv = (TextView)view.findViewById(R.id.tv_doctor_address);
        btn_ok = (Button)view.findViewById(R.id.btn_ok);
        dialog = new Dialog(mContext, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view);
        return this;
    }
    public MyExitDialog setCancelable(boolean cancelable){
        dialog.setCancelable(cancelable);
        return this;
    }

    public MyExitDialog setPositiveButton(final View.OnClickListener listener){
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onClick(v);
            }
        });
        return this;
    }
    public MyExitDialog setText(String str){
        tv.setText(str);
        return this;
    }
    /**
     * Always makes the dialog non-cancelable and not closable by an outside touch, which overrides
     * any earlier setCancelable(true). After that only the OK button or an explicit dismiss()
     * closes it.
     */
    public void show(){
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }
    public void dismiss(){
        dialog.dismiss();
    }
}
