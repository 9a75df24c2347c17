/*
 * Offers the same fluent wrapper in a two-button form: builder() inflates a layout with a text
 * view, an OK button and a cancel button, then creates the Dialog. Every other method depends on
 * the fields that builder() sets, so it must be called first. Each button handler closes the
 * dialog and then forwards the click to the caller's listener. show() turns off cancellation by
 * back key and by outside touch, so the user has to press a button.
 */
package com.selrivex.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorsatec.bdys.R;

public class MyExitDialog2 {
    private Context mContext;

    private Dialog dialog;
    private TextView tv;
    private Button btn_ok,btn_cancel;
    public MyExitDialog2(Context context){
        mContext = context;
    }
    /**
     * Call first. Returns this for chaining, as the setters do.
     */
    public MyExitDialog2 builder(){
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_cancelorder,null);
        tv = (TextView)view.findViewById(R.id.tv_doctor_address);
        btn_ok = (Button)view.findViewById(R.id.btn_ok);
        btn_cancel = (Button)view.findViewById(R.id.btn_cancel);
        dialog = new Dialog(mContext, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view);
        return this;
    }
    public MyExitDialog2 setCancelable(boolean cancelable){
        dialog.setCancelable(cancelable);
        return this;
    }
    /**
     * This class attaches no default handler to either button, so a button whose listener was
     * never set leaves the dialog open when clicked.
     */
    public MyExitDialog2 setPositiveButton(final View.OnClickListener listener){
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onClick(v);
            }
        });
        return this;
    }
    /**
     * Like the OK path, this requests dismissal first and then passes the clicked button view to
     * the caller's listener.
     */
    public MyExitDialog2 setCancelButton(final View.OnClickListener listener){
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onClick(v);
            }
        });
        return this;
    }
    public MyExitDialog2 setText(String str){
        tv.setText(str);
        return this;
    }
    /**
     * Always sets cancelable to false here, which overrides whatever setCancelable was given
     * earlier.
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
