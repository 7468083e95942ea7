/*
 * Base class for the app's screens. Subclasses call initUtil right after super.onCreate; it
 * records a context, fetches the shared UserInfoManager and registers the activity with
 * SysApplication. onCreateDialog builds spinner progress dialogs for the Constant dialog ids and
 * remembers each one in dialogs, which dialogIsShowing uses to close a dialog only if it is up.
 * readFailed is a static helper that lets worker threads report an unusable reply.
 */
package com.fennetra.tmzs.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.fennetra.tmzs.constant.Constant;
import com.fennetra.tmzs.util.SysApplication;
import com.fennetra.tmzs.util.UserInfoManager;

/**
 * 各界面的公共父类：登记界面、提供用户信息管理器和加载/提交/检查的进度框
 */
public class PublicActivity extends Activity {

	public Context context;
	/**
	 * Holds the most recently created progress dialog, and each newly created id overwrites it.
	 */
	public ProgressDialog dialog;
	public UserInfoManager userInfoManager;
	/**
	 * Keyed by dialog id and filled only in onCreateDialog.
	 */
	private SparseArray<Dialog> dialogs = new SparseArray<Dialog>();

	/**
	 * 获取用户信息管理器，并把当前activity登记到应用中
	 * @param ctx
	 * @param activity
	 */
	protected void initUtil(Context ctx, Activity activity) {
		context = ctx;
		userInfoManager = UserInfoManager.getUIMInstance();
		SysApplication.getSysAppInstance().addActivity(activity);
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		// LOADINGDIALOGGROUP is built on the parent's context, because this activity's window lives
		// inside the tab group.
		String message;
		switch (id) {
		case Constant.LOADINGDIALOG:
		case Constant.LOADINGDIALOGGROUP:
			message = "正在加载，请稍后...";
			break;
		case Constant.SUBMITDIALOG:
			message = "正在提交，请稍后...";
			break;
		case Constant.UPDATEDIALOG:
			message = "正在检查，请稍后...";
			break;
		default:
			// Any other id gets no dialog and is never stored in dialogs.
			return null;
		}
		dialog = new ProgressDialog(id == Constant.LOADINGDIALOGGROUP ? getParent() : this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(message);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				// Cancelling with the back key goes through dismissDialog with the same id, so the
				// activity's managed-dialog bookkeeping matches a normal dismissal.
				PublicActivity.this.dismissDialog(id);
			}
		});
		dialogs.put(id, dialog);
		return dialog;
	}

	/**
	 * Tells a worker's handler, as its message 500 (close the dialog, toast obj), that a reply
	 * parsed to nothing, had no known status or carried no "d".
	 */
	protected static void readFailed(Handler handler) {
		// The message is posted to the given handler, so the error is handled on that handler's
		// thread, not the worker's.
		Message msg = new Message();
		msg.what = Constant.ERROR;
		msg.obj = Constant.EXCEPTION;
		handler.sendMessage(msg);
	}

	/**
	 * Dismisses the dialog of this id if it is showing; an id that was never shown is ignored.
	 */
	public void dialogIsShowing(int id) {
		// Activity.dismissDialog throws for an id that was never shown, which is why the lookup
		// and isShowing check come first.
		Dialog d = dialogs.get(id);
		if (d != null && d.isShowing()) {
			dismissDialog(id);
		}
	}
}
