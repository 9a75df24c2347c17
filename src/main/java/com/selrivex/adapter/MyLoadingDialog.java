/*
 * Shows a loading dialog made of an animated image and a message. builder() inflates the layout,
 * creates the Dialog, finds both views and attaches the R.anim.fit animation to the image, so it
 * must be called before setText, setCancelable, show or dismiss. Unlike the exit dialogs, show()
 * here keeps whatever cancelability the caller set.
 */
package com.selrivex.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsatec.bdys.R;

public class MyLoadingDialog {
    private Context mContext;
    private Dialog dialog;
    private ImageView img;
    private TextView tv_loading;
    public MyLoadingDialog(Context context){
        mContext = context;
    }
    public MyLoadingDialog builder(){
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_loading,null);
        dialog = new Dialog(mContext, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        img = (ImageView)view.findViewById(R.id.img);
        tv_loading = (TextView)view.findViewById(R.id.tv_loading);
        // The linear interpolator replaces the animation's default easing, so each cycle runs at a
        // constant rate.
        Animation anims = AnimationUtils.loadAnimation(mContext, R.anim.fit);
        LinearInterpolator lin = new LinearInterpolator();
        anims.setInterpolator(lin);
        img.setAnimation(anims);
        return this;
    }
    public MyLoadingDialog setText(String str){
        tv_loading.setText(str);
        return this;
    }
    public MyLoadingDialog setCancelable(boolean cancelable){
        dialog.setCancelable(cancelable);
        return this;
    }
    public void show(){
        dialog.show();
    }
    public void dismiss(){
        dialog.dismiss();
    }
}
