/*
 * Builds and shows two-button alert dialogs that share an info icon, a title taken from a resource
 * and a negative button that only closes the dialog. The instance methods use the Context passed
 * to the constructor, while exitDlg is static and takes its Context, message and positive-button
 * text from the caller. Each method shows its dialog at once and returns nothing. The caller
 * decides what the positive button does through the listener it passes in.
 */
package com.welvero.jds.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.beltenor.base.R;

public class ExitDlg {

	Context context;

	/**
	 * This listener has an empty body, so pressing the negative button runs nothing beyond the
	 * dialog's own dismissal on click.
	 */
	static final DialogInterface.OnClickListener mCalDlgListener = new DialogInterface.OnClickListener() {
		public void onClick(final DialogInterface dialog, final int whichButton) {
		}
	};

	public ExitDlg(Context context) {
		this.context = context;
	}

	/**
	 * Uses the constructor's Context for every string, so it must be called after construction
	 * with a non-null Context.
	 */
	public void exitShowDlg(DialogInterface.OnClickListener mHideListener) {
		new AlertDialog.Builder(context)// context
				.setIcon(android.R.drawable.ic_dialog_info)// 图标
				.setTitle(context.getString(R.id.local_resource_layout))// 标题
				.setMessage(context.getString(com.welvero.jds.ui.R.string.exit))// 消息显示
				.setPositiveButton(context.getString(R.id.login_titleInfo),
						mHideListener)// 确定
				.setNegativeButton(context.getString(R.id.lan_btn_connectionq),
						mCalDlgListener)// 取消
				.show(); // 显示

	}

	/**
	 * Unlike the other two methods, the message and positive-button text are the caller's strings,
	 * not resources.
	 */
	public static void exitDlg(Context context, String message,
			String btnsub, DialogInterface.OnClickListener mHideListenerc) {
		new AlertDialog.Builder(context)// context
				.setIcon(android.R.drawable.ic_dialog_info)// 图标
				.setTitle(context.getString(R.id.local_resource_layout))// 标题
				.setMessage(message)// 消息显示
				.setPositiveButton(btnsub,
						mHideListenerc)// 确定
				.setNegativeButton(context.getString(R.id.lan_btn_connectionq),
						mCalDlgListener)// 取消
				.show(); // 显示

	}

	/**
	 * The positive button's text comes from a setting string, and the caller's listener decides
	 * what pressing it does.
	 */
	public void wifiShowDlg(DialogInterface.OnClickListener mHideListener) {

		new AlertDialog.Builder(context)// context
				.setIcon(android.R.drawable.ic_dialog_info)// 图标
				.setTitle(context.getString(R.id.local_resource_layout))// 标题
				.setMessage(context.getString(com.welvero.jds.ui.R.string.network_error))// 消息显示
				.setPositiveButton(context.getString(com.welvero.jds.ui.R.string.setting),
						mHideListener)// 确定
				.setNegativeButton(context.getString(R.id.lan_btn_connectionq),
						mCalDlgListener)// 取消
				.show(); // 显示

	}

}
