/*
 * Contract that BaseActivity, BaseAppCompactActivity and BaseFragment implement in the same way,
 * each forwarding to its BaseView for toasts, touch blocking, request error handling with or
 * without an authorize callback, and the board picker.
 */
package com.teldabex.android;

import GlobalObjects.AuthorizeHandler;
import GlobalObjects.ResponseError;
import GlobalObjects.ToastType;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

public interface BasePageView
{
	 void ShowText(String string);
	 void ShowText(String string, ToastType type);
	 void ShowText(@StringRes int message_id, ToastType type);
	 void disableUserInteraction(boolean bool);
	 void handleErrorRequest(@Nullable ResponseError error);
	 void handleErrorRequest(@Nullable ResponseError error, @NonNull AuthorizeHandler cmp);
 
	 void ShowUserBoards(boolean isDisableTouch, boolean isAutoSelectNewBoard, BaseView.BoardSelectionHandler boardSelectionHandler);
}
