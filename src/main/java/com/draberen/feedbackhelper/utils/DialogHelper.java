/*
 * Builds AlertDialog instances styled with FeedBackAlertDialogTheme from string and drawable
 * resource IDs, through overloads that differ in how many buttons and extras they accept. The
 * first two overloads always set the message, icon and cancelability, and add a single OK button
 * with a null listener, so tapping it only dismisses the dialog. The other overloads treat any ID
 * of zero or below as "leave this part out", so callers pass 0 to skip a title, icon or button.
 * Each method returns the dialog created but not shown, so the caller decides when to call show().
 */
package com.draberen.feedbackhelper.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.draberen.feedbackhelper.R;

public class DialogHelper {

    /**
     * This is the message-only variant. cancelaboleFlag decides whether the back key can dismiss
     * the dialog.
     */
    public static AlertDialog createDialog(Context ctx,int msg,int icon,boolean cancelaboleFlag)
    {
        AlertDialog dialog=new AlertDialog.Builder(ctx,R.style.FeedBackAlertDialogTheme)
                .setMessage(msg)
                .setCancelable(cancelaboleFlag)
                .setIcon(icon)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        return dialog;
    }


    /**
     * Same as the message-only variant, but it also sets a title.
     */
    public static AlertDialog createDialog(Context ctx, int msg, int title, int icon, boolean cancelaboleFlag)
    {
        AlertDialog dialog=new AlertDialog.Builder(ctx,R.style.FeedBackAlertDialogTheme)
                .setMessage(msg)
                .setTitle(title)
                .setCancelable(cancelaboleFlag)
                .setIcon(icon)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        return dialog;
    }


    /**
     * msg is always applied. title, icon and btn1 are applied only when they are positive, so
     * passing 0 for btn1 gives a dialog with no buttons. Cancelability stays at the builder
     * default. Example: title 0, icon 0 and btn1 set to a string ID gives a message with one
     * positive button.
     */
    public static AlertDialog createDialog(Context ctx, int msg, int title, int icon, int btn1, DialogInterface.OnClickListener btn1listener)
    {
        AlertDialog.Builder dialog=new AlertDialog.Builder(ctx,R.style.FeedBackAlertDialogTheme)
                .setMessage(msg);
        if(title>0)
            dialog.setTitle(title);
        if(icon>0)
            dialog.setIcon(icon);
        if(btn1>0)
            dialog.setPositiveButton(btn1, btn1listener);

        return dialog.create();
    }

    /**
     * Adds btn2 as the negative button, under the same greater-than-zero rule.
     */
    public static AlertDialog createDialog(Context ctx, int msg, int title, int icon, int btn1, DialogInterface.OnClickListener btn1listener, int btn2, DialogInterface.OnClickListener btn2listener)
    {
        AlertDialog.Builder dialog=new AlertDialog.Builder(ctx,R.style.FeedBackAlertDialogTheme)
                .setMessage(msg);
        if(title>0)
            dialog.setTitle(title);
        if(icon>0)
            dialog.setIcon(icon);
        if(btn1>0)
            dialog.setPositiveButton(btn1, btn1listener);

        if(btn2>0)
            dialog.setNegativeButton(btn2,btn2listener);

        return dialog.create();
    }

    /**
     * When view is non-null, it is placed in the dialog body alongside the message.
     */
    public static AlertDialog createDialog(Context ctx,int msg,int title,int icon,int btn1,DialogInterface.OnClickListener btn1listener,int btn2,DialogInterface.OnClickListener btn2listener,View view)
    {
    	AlertDialog.Builder dialog=new AlertDialog.Builder(ctx,R.style.FeedBackAlertDialogTheme)
    	.setMessage(msg);
    	if(view!=null)
    		dialog.setView(view);
    	if(title>0)
            dialog.setTitle(title);
        if(icon>0)
            dialog.setIcon(icon);
        if(btn1>0)
            dialog.setPositiveButton(btn1, btn1listener);

        if(btn2>0)
            dialog.setNegativeButton(btn2,btn2listener);

        return dialog.create();
    }

    /**
     * In this three-button variant, btn2 becomes the neutral button and btn3 the negative one. In
     * the two-button overloads, btn2 is the negative button instead.
     */
    public static AlertDialog createDialog(Context ctx,int msg,int title,int icon,int btn1,DialogInterface.OnClickListener btn1listener,int btn2,DialogInterface.OnClickListener btn2listener,int btn3,DialogInterface.OnClickListener btn3listener)
    {
    	AlertDialog.Builder dialog=new AlertDialog.Builder(ctx,R.style.FeedBackAlertDialogTheme)
    	.setMessage(msg);
    	if(title>0)
            dialog.setTitle(title);
        if(icon>0)
            dialog.setIcon(icon);
        if(btn1>0)
            dialog.setPositiveButton(btn1, btn1listener);

        if(btn2>0)
            dialog.setNeutralButton(btn2,btn2listener);
        if(btn3>0)
            dialog.setNegativeButton(btn3,btn3listener);
        return dialog.create();
    }
    
}
