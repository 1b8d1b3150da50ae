/*
 * Stand-in for com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog (a fork of Sweet Alert
 * Dialog that is served under no Maven coordinates). It hands everything on to the served
 * com.github.f0ris.sweetalert:library 1.6.2 (package cn.pedant.SweetAlert); only the chained
 * setters the app calls are re-declared, so that they return this type and take this type's
 * OnSweetClickListener. The types (WARNING_TYPE, ERROR_TYPE, PROGRESS_TYPE), show(), cancel(),
 * setCancelable() and getProgressHelper() are the served class's own.
 */
package com.ontbee.legacyforks.cn.pedant.SweetAlert;

import android.content.Context;

public class SweetAlertDialog extends cn.pedant.SweetAlert.SweetAlertDialog {

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    public SweetAlertDialog(Context context) {
        super(context);
    }

    public SweetAlertDialog(Context context, int alertType) {
        super(context, alertType);
    }

    @Override
    public SweetAlertDialog setTitleText(String text) {
        super.setTitleText(text);
        return this;
    }

    @Override
    public SweetAlertDialog setContentText(String text) {
        super.setContentText(text);
        return this;
    }

    @Override
    public SweetAlertDialog setCancelText(String text) {
        super.setCancelText(text);
        return this;
    }

    @Override
    public SweetAlertDialog setConfirmText(String text) {
        super.setConfirmText(text);
        return this;
    }

    @Override
    public SweetAlertDialog showCancelButton(boolean isShow) {
        super.showCancelButton(isShow);
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        super.setCancelClickListener(handOn(listener));
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        super.setConfirmClickListener(handOn(listener));
        return this;
    }

    // Without a listener the served dialog closes itself when its button is pressed.
    private cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener handOn(final OnSweetClickListener listener) {
        if (listener == null) {
            return null;
        }
        return new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sweetAlertDialog) {
                listener.onClick(SweetAlertDialog.this);
            }
        };
    }
}
