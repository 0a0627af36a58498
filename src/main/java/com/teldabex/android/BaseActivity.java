/*
 * Base plain Activity that hands every BasePageView call (toasts, touch blocking, request error
 * handling and board selection) to a BaseView built over its own window in onCreate. pageLoader
 * and indicatorLoader are copied from that BaseView so subclasses can use them directly. baseView
 * is null until onCreate has run, so none of these calls may come before it.
 */
package com.teldabex.android;

import Custom.View.UIIndicatorLoader;
import Custom.View.UIPageLoader;

import GlobalObjects.AuthorizeHandler;
import GlobalObjects.ResponseError;
import GlobalObjects.ToastType;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

public class  BaseActivity extends Activity implements BasePageView
{
	public static final String DATA_DEFAULT_EXTRA_KEY = "data_item";
	
	public Context mContext;
	private BaseView baseView;
	public UIPageLoader pageLoader;
	public UIIndicatorLoader indicatorLoader;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		mContext = this;
		// Built after super.onCreate so that getWindow() refers to this activity's ready window.
		baseView = new BaseView(this, getWindow());
		pageLoader = baseView.pageLoader;
		indicatorLoader = baseView.indicatorLoader;
	}
	
	
	
	@Override
	public void ShowText(String string)
	{
		// The one-argument form always shows the text as an ERROR toast.
		baseView.show_text(string, ToastType.ERROR);
	}
	
	@Override
	public void ShowText(String string, ToastType type)
	{
		baseView.show_text(string, type);
	}
	
	@Override
	public void ShowText(@StringRes int message_id, ToastType type)
	{
		baseView .show_text(Main_App.getStr(message_id), type);
	}
	
	@Override
	public void disableUserInteraction(boolean bool)
	{
		baseView .disableUserInteraction(bool);
	}
	
	@Override
	public void handleErrorRequest(@Nullable ResponseError error)
	{
		// Handles the error without an authorize handler, passing false and null.
		baseView.handle_error_request(error, false, null);
	}
	
	@Override
	public void handleErrorRequest(@Nullable ResponseError error, @NonNull AuthorizeHandler cmp)
	{
		// Passes true together with the handler so BaseView can call back through cmp.
		baseView.handle_error_request(error, true, cmp);
	}
	
	@Override
	public void ShowUserBoards(boolean isDisableTouch, boolean isAutoSelectNewBoard, BaseView.BoardSelectionHandler boardSelectionHandler)
	{
		baseView.ShowUserBoards(isDisableTouch, isAutoSelectNewBoard, boardSelectionHandler);
	}
}
