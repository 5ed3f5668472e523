/*
 * Static helpers that build and show toasts, alert dialogs, progress dialogs and a date picker,
 * and that show or hide the soft keyboard. Alert helpers without a theme argument go through
 * getAlertDialogBuilder, which applies THEME_HOLO_LIGHT. Each helper that returns a dialog has
 * already shown it, so the caller keeps it only to dismiss or update it. None of the helpers
 * switch threads, so they belong wherever Android UI calls are allowed, normally the main thread.
 */
package com.torriria.savorphone.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.torriria.savorphone.R;

import java.util.Calendar;

/**
 * UI控件相关的工具方法
 */
public class UIUtils {
   
    
    /**
     * Inflates the custom layout on each call; R.layout.textview must contain a TextView with id
     * custom_toast, or setText fails on null. The toast is centred with zero offsets and uses
     * LENGTH_SHORT, unlike showToast's LENGTH_LONG.
     */
    public static void showToastSavor(Context context, String text) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.textview, null);
        TextView toast = (TextView) layout.findViewById(R.id.custom_toast);
        toast.setText(text);
        Toast toastStart = new Toast(context);
        toastStart.setGravity(Gravity.CENTER, 0, 0);
        toastStart.setView(layout);
        toastStart.setDuration(Toast.LENGTH_SHORT);
        toastStart.show();
    }

    /**
     * 获取AlertDialog构造器
     * 
     * @param context
     *              上下文
     * @return
     */
    public static Builder getAlertDialogBuilder(Context context) {
        // THEME_HOLO_LIGHT is positive, so this always takes the themed constructor.
        return getAlertDialogBuilder(context, AlertDialog.THEME_HOLO_LIGHT);
    }

    /**
     * 获取AlertDialog构造器
     * 
     * @param context
     *              上下文
     * @param theme
     *              自定义对话款主题样式
     * @return
     */
    public static Builder getAlertDialogBuilder(Context context, int theme) {
        // Any theme above zero, such as a style resource id, picks the themed constructor; 0 or a
        // negative value falls back to the context's default dialog theme.
        if(theme > 0) {
            return new Builder(context, theme);
        } else {
            return new Builder(context);
        }
    }

    /**
     * 显示长时间的Toast提示
     * 
     * @param context
     *              上下文
     * @param message
     *              提示消息
     */
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
    
    /**
     * 显示进度条对话框
     * 
     * @param context
     *              上下文
     * @param message
     *              提示消息
     * @return
     */
    public static ProgressDialog showProgressDialog(Context context, 
            String message) {
        // Delegates with THEME_HOLO_LIGHT, giving the same light look as the alert helpers.
        return showProgressDialog(context, AlertDialog.THEME_HOLO_LIGHT,
                message);
    }

    /**
     * 显示进度条对话框
     * 
     * @param context
     *              上下文
     * @param message
     *              提示消息
     * @return
     */
    public static ProgressDialog showProgressDialog(Context context,int theme,
            String message) {
        ProgressDialog dialog=null; 
        if(theme > 0) {
            dialog = new ProgressDialog(context, theme);
        } else {
            dialog = new ProgressDialog(context);
        }
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMax(100);
        dialog.setMessage(message);
        // Back presses and outside touches do not close it, so the returned dialog stays up until
        // the caller dismisses it.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * @param context
     *              上下文
     * @param layout
     *              布局Id
     * @return Dialog
     */
    public static Dialog showProgressDialog(Context context, int layout) {
        // Any two-argument call with an int resolves to this overload, so that int must be a
        // layout resource id, not a theme. The plain Dialog keeps its default cancelable
        // behaviour, unlike the spinner variant.
        Dialog dialog = new Dialog(context);
        dialog.setContentView(layout);
        dialog.show();
        return dialog;
    }
    

    /**
     * 显示带确定和取消按钮的消息框
     * 
     * @param context
     *              上下文
     * @param okButtonTitle
     *              确定按钮标题
     * @param okListener
     *              确定按钮事件
     * @param cancelButtonTitle
     *              取消按钮标题
     * @param cancelListener
     *              取消按钮事件
     * @param message
     *              提示消息
     * @param cancelable
     *              是否可取消对话框
     * @return AlertDialog
     */
    public static AlertDialog showSimpleDialog(Context context,
        String okButtonTitle, DialogInterface.OnClickListener okListener,
        String cancelButtonTitle, DialogInterface.OnClickListener cancelListener,
        String message, boolean cancelable) {
        // show() builds and displays the dialog in one step and returns it; a null listener still
        // lets its button close the dialog.
        return getAlertDialogBuilder(context)
                .setPositiveButton(okButtonTitle, okListener)
                .setNegativeButton(cancelButtonTitle, cancelListener)
                .setMessage(message)
                .setCancelable(cancelable)
                .show();
    }

    /**
     * 显示带图标、标题、确定和取消按钮的消息框
     * 
     * @param context
     *              上下文
     * @param iconResId
     *              图标资源ID
     * @param title
     *              标题
     * @param okButtonTitle
     *              确定按钮标题
     * @param okListener
     *              确定按钮事件
     * @param cancelButtonTitle
     *              取消按钮标题
     * @param cancelListener
     *              取消按钮事件
     * @param message
     *              提示消息
     * @param cancelable
     *              是否可取消对话框
     * @return AlertDialog
     */
    public static AlertDialog showSimpleDialog(Context context, int iconResId,
        String title, String okButtonTitle, DialogInterface.OnClickListener okListener,
        String cancelButtonTitle, DialogInterface.OnClickListener cancelListener,
        String message, boolean cancelable) {
        // Same as the shorter overload plus an icon and a title; cancelable decides whether back
        // and outside touches close it.
        return getAlertDialogBuilder(context)
                .setIcon(iconResId)
                .setTitle(title)
                .setPositiveButton(okButtonTitle, okListener)
                .setNegativeButton(cancelButtonTitle, cancelListener)
                .setMessage(message)
                .setCancelable(cancelable)
                .show();
    }
    
    /**
     * 显示带有一个按钮的对话框
     * 
     * @param context
     *              上下文
     * @param message
     *              提示消息
     */
    public static AlertDialog showMessageDialog(Context context, String buttonText, String message) {
        // Not cancelable and given a null listener, so only a tap on the single button closes it.
        return getAlertDialogBuilder(context)
                .setMessage(message)
                .setPositiveButton(buttonText, null)
                .setCancelable(false)
                .show();
    }
    /**
     * 显示带有一个按钮的对话框
     * 
     * @param context
     *              上下文
     * @param message
     *              提示消息
     */
    public static AlertDialog showMessageDialog(Context context, String buttonText, String message, 
            DialogInterface.OnClickListener listener) {
        // The listener runs on the button tap and the dialog then closes; back cannot close it.
        return getAlertDialogBuilder(context)
                .setMessage(message)
                .setPositiveButton(buttonText, listener)
                .setCancelable(false)
                .show();
    }
    
    /**
     * 显示带有一个按钮的对话框
     * 
     * @param context
     *              上下文
     * @param message
     *              提示消息
     */
    public static AlertDialog showMessageDialog(Context context, int iconResId, String title,
        String buttonText, String message, DialogInterface.OnClickListener listener) {
        return getAlertDialogBuilder(context)
                .setIcon(iconResId)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonText, listener)
                .setCancelable(false)
                .show();
    }

    /**
     * 显示虚拟键盘
     * 
     * @param activity
     *              当前activity
     */
    public static void showSoftKeyboard(Activity activity) {
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly; any exception is
        // swallowed, so a failure simply leaves the keyboard as it was.
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(activity.getCurrentFocus(), InputMethodManager.SHOW_FORCED);
        } catch(Exception ex) {
        }
    }

    /**
     * 隐藏虚拟键盘
     * 
     * @param activity
     *              当前activity
     */
    public static void hideSoftKeyboard(Activity activity) {
        // When no view has focus, getCurrentFocus returns null, the token lookup throws, and the
        // catch turns the call into a no-op. HIDE_NOT_ALWAYS leaves a keyboard opened with
        // SHOW_FORCED still showing.
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
        } catch(Exception ex) {
        }
    }


    
    /**
     * 显示日期对话框
     * 
     * @param context
     *              上下文
     * @param listener
     *              日期设置事件监听器
     */
    public static void showDatePickerDialog(Context context, DatePickerDialog.OnDateSetListener listener) {
        // 获取系统日历
        Calendar calendar = Calendar.getInstance();
        
        // 创建显示日期对话框并显示
        DatePickerDialog dialog = new DatePickerDialog(context, listener,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The picker starts on today's date; its month, like Calendar.MONTH, is zero-based, so
        // January reaches the listener as 0.
        dialog.show();
    }
}
