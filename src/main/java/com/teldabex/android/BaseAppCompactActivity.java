/*
 * Gives AppCompatActivity subclasses the same BasePageView behaviour as BaseActivity, passing
 * toasts, touch blocking, error handling and board selection to a BaseView built over the window
 * in onCreate. The loaders come from that BaseView, so subclasses must let onCreate run before
 * they use them or call any of these methods.
 */
package com.teldabex.android;

import Custom.View.UIIndicatorLoader;
import Custom.View.UIPageLoader;

import GlobalObjects.AuthorizeHandler;
import GlobalObjects.ResponseError;
import GlobalObjects.ToastType;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;

public class BaseAppCompactActivity extends AppCompatActivity implements BasePageView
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
		// Created after super.onCreate so the AppCompat window is set up before BaseView attaches
		// to it.
		baseView = new BaseView(this, getWindow());
		pageLoader = baseView.pageLoader;
		indicatorLoader = baseView.indicatorLoader;
	}
	
	
	
	@Override
	public void ShowText(String string)
	{
		// Without a type, the text is always shown as an ERROR toast.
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
		// Resolves the string resource through Main_App before handing it to BaseView.
		baseView.show_text(Main_App.getStr(message_id), type);
	}
	
	@Override
	public void disableUserInteraction(boolean bool)
	{
		baseView.disableUserInteraction(bool);
	}
	
	@Override
	public void handleErrorRequest(@Nullable ResponseError error)
	{
		// Passes false and null so that no authorize callback is involved.
		baseView.handle_error_request(error, false, null);
	}
	
	@Override
	public void handleErrorRequest(@Nullable ResponseError error, @NonNull AuthorizeHandler cmp)
	{
		// Passes true and the handler so that BaseView can report back through cmp.
		baseView.handle_error_request(error, true, cmp);
	}
	
	@Override
	public void ShowUserBoards(boolean isDisableTouch, boolean isAutoSelectNewBoard, BaseView.BoardSelectionHandler boardSelectionHandler)
	{
		baseView.ShowUserBoards(isDisableTouch, isAutoSelectNewBoard, boardSelectionHandler);
	}
}
