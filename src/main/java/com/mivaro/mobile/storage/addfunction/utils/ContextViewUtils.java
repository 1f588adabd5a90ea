/*
 * Wraps a Context to show toasts, confirmation dialogs and progress dialogs, reusing one Toast,
 * one custom toast, one DialogCommon and one progress dialog where it can. Static helpers report
 * whether Wi-Fi or mobile data is connected and bring the home screen to the front. The instance
 * methods that touch the UI check context first. onDestroy dismisses or cancels what is held and
 * then nulls context, so later calls skip their UI work.
 */
package com.mivaro.mobile.storage.addfunction.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.addfunction.views.DialogCommon;
import com.mivaro.mobile.storage.addfunction.views.MyProgressDialog;

import java.util.List;

/**
 * 界面工具类
 *
 */

public class ContextViewUtils {
    /**
     * Null after onDestroy; instance methods test it before creating or showing anything.
     */
    private Context context;
    /**
     * Custom-layout toast built by the first MyToast call; later calls only replace its text.
     */
    private Toast mytoast;
    /**
     * Progress dialog shared by both showProgressDialog overloads; after the first call only its
     * message is changed.
     */
    private MyProgressDialog progressDialog;
    /**
     * Standard toast shared by showToastShort and showToastLong; each call overwrites its text and
     * duration before showing it.
     */
    private Toast toast;
    /**
     * Dialog reused by the three-argument dialogCommon and replaced by the four-argument one.
     */
    private DialogCommon dialogCommon;

    public MyProgressDialog getProgressDialog() {
        return progressDialog;
    }

    public void setProgressDialog(MyProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    public ContextViewUtils(Context context) {
        this.context = context;
    }

    /**
     * 短吐丝
     *
     * @param msg
     */
    public void showToastShort(CharSequence msg) {
        if (context != null) {
            // Reusing the existing Toast means a new call updates the same object instead of
            // creating another toast.
            if (toast != null) {
                toast.setText(msg);
                toast.setDuration(Toast.LENGTH_SHORT);
            } else
                toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * 长吐丝
     *
     * @param msg
     */
    public void showToastLong(CharSequence msg) {
        if (context != null) {
            if (toast != null) {
                toast.setText(msg);
                toast.setDuration(Toast.LENGTH_LONG);
            } else
                toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * 我的吐丝
     *
     * @param msg
     */
    public void showMyToast(CharSequence msg) {
        if (context != null) {
            MyToast(context, msg);
        }
    }

    /**
     * Once mytoast exists, the mContext argument is no longer used; the toast keeps the view
     * inflated from R.layout.toast and only the text in R.id.message changes. The toast is
     * centered on screen.
     */
    public Toast MyToast(Context mContext, CharSequence msg) {
        if (mytoast == null) {
            mytoast = new Toast(mContext);
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.toast, null);
            TextView textView = (TextView) linearLayout.findViewById(R.id.message);
            mytoast.setView(linearLayout);
            textView.setText(msg);
            mytoast.setDuration(2000);
            mytoast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            TextView tv = (TextView) mytoast.getView().findViewById(R.id.message);
            tv.setText(msg);
        }
        mytoast.show();
        return mytoast;
    }

    /**
     * dialog
     *
     * @param title
     * @param msg
     */
    public void commonDialog(CharSequence title, CharSequence msg, DialogInterface.OnClickListener listener) {
        if (context != null) {
            // The positive button runs the caller's listener; the negative button's listener is
            // empty, so it only closes the dialog, and back also cancels it because it is
            // cancelable.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(msg);
            builder.setPositiveButton("确定", listener);
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            builder.setCancelable(true);
            builder.show();
        }
    }

    /**
     * 有确定按钮
     *
     * @param title
     * @param msg
     */
    public void dialogCommon(CharSequence title, CharSequence msg, OnClickListener okClickListener) {
        if (context != null) {
            // The first call builds the dialog, and later calls update its title, message and
            // listener through setContent. The dialog may have been created by the four-argument
            // overload.
            if (dialogCommon == null) {
                dialogCommon = new DialogCommon(context, title, msg, okClickListener);
            } else {
                dialogCommon.setContent(title, msg, okClickListener);
            }
            dialogCommon.show();
        }
    }

    /**
     * 有确定按钮
     *
     * @param title
     * @param msg
     */
    public void dialogCommon(CharSequence title, CharSequence msg, boolean isTwoText, OnClickListener okClickListener) {
        if (context != null) {
            // The old dialog is dismissed before the field is overwritten; otherwise a showing
            // dialog would be left with no reference that onDestroy could dismiss.
            if (dialogCommon != null && dialogCommon.isShowing()) {
                dialogCommon.dismiss();
            }
            // The dialog is rebuilt on each call so isTwoText and the listener always apply.
            dialogCommon = new DialogCommon(context, title, msg,  okClickListener,isTwoText);
            dialogCommon.show();
        }
    }

    /**
     * 有确定和取消按钮
     *
     * @param title
     * @param msg
     */
    public void dialogCommon(CharSequence title, CharSequence msg, boolean isTwoText, OnClickListener okClickListener, OnClickListener cancleClickListener) {
        if (context != null) {
            // A new dialog is built on every call and is not stored, so onDestroy does not dismiss
            // it; isTwoText is passed on and also decides whether the dialog can be cancelled.
            DialogCommon dialog = new DialogCommon(context, title, msg,isTwoText,okClickListener,cancleClickListener);
            dialog.setCancelable(isTwoText);
            dialog.show();
        }
    }

    /**
     * 有确定和取消按钮
     *
     * @param title
     * @param msg
     */
    public AlertDialog dialogCommon(CharSequence sure, CharSequence cancel, CharSequence title, CharSequence msg, boolean isTwoText, OnClickListener okClickListener, OnClickListener cancleClickListener) {
        AlertDialog alertDialog = null;
        if (context != null) {
            DialogCommon dialog = new DialogCommon(context,sure,cancel,title,msg,isTwoText,okClickListener, cancleClickListener);
            // TYPE_SYSTEM_ALERT lets the dialog appear above other windows without an activity
            // window, which on Android needs the system-alert-window permission; the method
            // returns null when context is null.
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.show();
            alertDialog = dialog;
        }
        return alertDialog;
    }

    /**
     * 显示进度条
     */
    public ProgressDialog showProgressDialog(String msg) {
        ProgressDialog dialog = null;
        if (context != null) {
            // No dialog is shown over an Activity that is finishing, because its window token may
            // already be gone; in that case, or when context is null, the method returns null.
            if (context instanceof Activity && ((Activity) context).isFinishing()) {

            } else {
                if (progressDialog == null)
                    progressDialog = new MyProgressDialog(context, msg);
                else
                    progressDialog.setMsg(msg);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.show();
                dialog = progressDialog;
            }
        }
        return dialog;
    }

    /**
     * 显示进度条
     */
    public ProgressDialog showProgressDialog(String msg, boolean Cancelable) {
        ProgressDialog dialog = null;
        if (context != null) {
            // Same as the one-argument overload, but the caller chooses whether the dialog can be
            // cancelled.
            if (context instanceof Activity && ((Activity) context).isFinishing()) {

            } else {
                if (progressDialog == null)
                    progressDialog = new MyProgressDialog(context, msg);
                else
                    progressDialog.setMsg(msg);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(Cancelable);
                progressDialog.show();
                dialog = progressDialog;
            }
        }
        return dialog;
    }

    /**
     * 隐藏进度条
     */
    public void dismissProgressDialog(ProgressDialog dialog) {
        // Dismisses any dialog passed in, such as one returned by showProgressDialog, and only if
        // it is still showing.
        if (context != null && dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 隐藏进度条
     */
    public void dismissProgressDialog() {
        if (context != null && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 判断service是否运行
     *
     * @param className
     * @return
     */
    public boolean serviceIsStart(String className) {
        boolean isRunning = false;
        if (context != null) {
            // Checks at most 100 running services and compares fully qualified class names, e.g.
            // "com.example.SyncService". On recent Android versions, getRunningServices reports
            // only the calling app's own services.
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                    .getRunningServices(100);
            if (!(serviceList.size() > 0)) {
                return false;
            }
            for (int i = 0; i < serviceList.size(); i++) {
                if (className.equals(serviceList.get(i).service.getClassName())) {
                    isRunning = true;
                    break;
                }
            }
        }
        return isRunning;
    }

    /**
     * 检测曾网络是否有网
     *
     * @return
     */

    public static boolean hasNetwork() {
        ConnectivityManager manager2 = (ConnectivityManager) SuningStorageApplication
                .getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo returns null on devices without that network type, which is treated as
        // not connected.
        NetworkInfo wifiInfo = manager2.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();
        NetworkInfo mobileInfo = manager2.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo.State mobileState = mobileInfo == null ? null : mobileInfo.getState();
        // Only Wi-Fi and mobile are checked, so a device connected only through another network
        // type, such as Ethernet, gives false.
        if (wifi == NetworkInfo.State.CONNECTED || mobileState == NetworkInfo.State.CONNECTED) {
            return true;
        } else {
            return false;
        }
    }

    /***
     * 跳到桌面
     */
    public static void goHome(Context context) {
        // Resolves the current default home activity and starts it explicitly;
        // FLAG_ACTIVITY_NEW_TASK is needed when context is not an Activity.
        final PackageManager pm = context.getPackageManager();
        ResolveInfo homeInfo = pm.resolveActivity(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);
        ActivityInfo ai = homeInfo.activityInfo;
        Intent startIntent = new Intent(Intent.ACTION_MAIN);
        startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        startIntent.setComponent(new ComponentName(ai.packageName, ai.name));
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(startIntent);
    }

    /**
     * context is cleared last because dismissProgressDialog does nothing once context is null.
     */
    public void onDestroy() {
        if (progressDialog != null) {
            dismissProgressDialog();
            progressDialog = null;
        }
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        if (mytoast != null) {
            mytoast.cancel();
            mytoast = null;
        }
        if (dialogCommon != null) {
            if (dialogCommon.isShowing()) {
                dialogCommon.dismiss();
            }
            dialogCommon = null;
        }
        context = null;
    }


}
