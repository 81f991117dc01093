/*
 * Builds a full-screen, centred Dialog from a layout resource as soon as a subclass is
 * constructed, then lets callers show, close or query it. Closing with a result dismisses the
 * dialog first and then passes the result and the mark to the context, which must implement
 * TipCallBack.
 */
package com.velvetix.blgproject.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.velvetix.blgproject.R;

public abstract class TipDialog extends FragmentActivity
{
	protected Context context;
	/**
	 * Handed back unchanged with every result, so one callback can tell which dialog answered.
	 */
	protected Integer mark;
	
	protected Dialog dialog;
	
	public TipDialog(Context context, int contentViewId, Integer mark) 
	{
		this.context = context;
		this.mark = mark;
		initTip(context, contentViewId, mark);
	}
	
	private void initTip(Context context, int resId, Integer mark) 
	{
		dialog = new Dialog(context, R.style.dialog);
		
		Window w = dialog.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		w.setAttributes(lp);
		w.setGravity(Gravity.CENTER); // 此处可以设置dialog显示的位置
		// MATCH_PARENT on both axes makes the window cover the whole screen.
		w.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		dialog.setContentView(resId);
		dialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
	}
	
	public void tipShow()
	{
		dialog.show();
	}
	
	public void tipClose()
	{
		dialog.dismiss();
	}
	
	/**
	 * Throws ClassCastException if the context does not implement TipCallBack.
	 */
	public void tipCloseAndReturn(Object callBackObject)
	{
		tipClose();
		((TipCallBack)context).tipCallBack(callBackObject, mark);
	}
	
	public boolean isShowing()
	{
		return dialog.isShowing();
	}
	
	public interface TipCallBack
	{
		public void tipCallBack(Object obj, Integer mark);
	}
}
