package com.bralario.jiu.widght;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;

import com.bralario.jiu.R;

public class DialogLoading {
    /**
     * Neither back press nor outside taps close it, so the caller must call dismiss().
     */
    public static Dialog loading(Context context) {
        Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_loading, null));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }
}
