/*
 * Base fragment that ties a BaseView to the host activity's window and to a FragmentNavigation
 * host, and turns the fragment lifecycle into simpler hooks for subclasses. onAttach builds the
 * BaseView and marks the fragment as newly attached. The first onStart after that loads the
 * default header, creates the refresh view, calls onStartBeforeAnimation, and calls
 * onStartAfterAnimation 340 ms later. Hiding and showing report onVisibilityChanged, clear or
 * restore the navigation reference, restore a loading indicator that was active, and can run a
 * deferred onNeedRefresh. Each navigation helper goes through mFragmentNavigation and does nothing
 * while it is null.
 */
package com.teldabex.android;

import Custom.View.UIIndicatorLoader;
import Custom.View.UIPageLoader;
import Custom.View.UIRefreshView;

import GlobalObjects.AuthorizeHandler;
import GlobalObjects.FragmentNavigation;
import GlobalObjects.ResponseError;
import GlobalObjects.ToastType;

import Helper.Misc_func;

import ScrollBounce.IOverScrollChangeListener;
import ScrollBounce.IOverScrollDecor;
import ScrollBounce.IOverScrollUpdateListener;
import ScrollBounce.OverScrollDecoratorHelper;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

public class BaseFragment extends Fragment implements BasePageView
{
	public static final String ITEM_ID_KEY = "ItemId";
	
	protected BaseView baseView;
	public Context mContext;
	/**
	 * Set to this fragment's class name on the first start after attach.
	 */
	public String UniqueUploadId;
	private UIPageLoader pageLoader;
	private UIIndicatorLoader indicatorLoader;
	private UIRefreshView refreshView;
	/**
	 * True from onAttach until the first onStop, so the one-time setup in onStart runs only once
	 * per attach.
	 */
	private boolean isFirstAttached;
	private boolean isFirstShowing;
	private boolean isHideToastWhenStop = true;
	/**
	 * Records whether this fragment showed the indicator, so the indicator can be hidden while the
	 * fragment is hidden and shown again when it returns.
	 */
	private boolean isInLoadingState = false;
	private boolean isRefreshWhenVisible = false;
	/**
	 * Null while the fragment is hidden, so a hidden fragment cannot push or pop;
	 * mFragmentNavigation_tmp keeps the host so it can be restored.
	 */
	FragmentNavigation mFragmentNavigation;
	private FragmentNavigation mFragmentNavigation_tmp;
	/**
	 * The root view from onViewCreated; dragToPop moves it and does nothing while it is null.
	 */
	@Nullable private View containerView;
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	
	
	
	
	
	/**
	 * Sets the default header: a menu icon on the right, a back icon on the left that pops this
	 * fragment, and an empty title.
	 */
	private void setDefaultNavigation()
	{
		if (mFragmentNavigation != null)
		{
			mFragmentNavigation.setHeaderRightIcon(Const.ICON_MENU);
			mFragmentNavigation.setHeaderLeftIcon(Const.ICON_LEFT);
			mFragmentNavigation.setHeaderTitle("");
			mFragmentNavigation.setOnLeftIconClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mFragmentNavigation.popFragment();
				}
			});
		}
	}
	
	@Override
	public void onAttach(Context context)
	{
		
		
		super.onAttach(context);
		
		// Uses getActivity() for the window, so the host activity must already be available during
		// onAttach.
		baseView = new BaseView(context, getActivity().getWindow());
		pageLoader = baseView.pageLoader;
		indicatorLoader = baseView.indicatorLoader;
		
		mContext = context;
		
		if (context instanceof FragmentNavigation)
		{
			mFragmentNavigation = (FragmentNavigation) context;
			mFragmentNavigation_tmp = mFragmentNavigation;
		}
		
		isFirstAttached = true;
		isFirstShowing = true;// when onStart() is when we can start really showing
	}
	
	
	/**
	 * drag to pop handlers
	 */
	public void startDragToPop()
	{
	
	}
	
	public void dragToPop(float x)
	{
		if (containerView != null)
		{
			// A zero-length animation places the root at x at once, so the view follows the drag;
			// onHiddenChanged resets it with x = 0.
			containerView.animate().x(x).setDuration(0).start();
		}
	}
	
	public void endDragToPop(boolean isPopCompleted)
	{
	
	}
	
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		containerView = view;
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		if (isFirstAttached)
		{
			loadNavigationBar();
			
			
			refreshView = new UIRefreshView(mContext);
			UniqueUploadId = getClass().getName();
			
			// fragment now showing first time so we can call our hooks
			onStartBeforeAnimation();
			// The after-animation hook is delayed by 340 ms.
			Misc_func.delay(340, new Misc_func.closure()
			{
				@Override
				public void onCall()
				{
					onStartAfterAnimation();
				}
			});
			
		}
		
		if (isVisible())
		{
			onVisibilityChanged(true);
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		if (indicatorLoader != null)
		{
			// Goes through indicatorLoaderHide so that isInLoadingState is also cleared.
			indicatorLoaderHide();
		}
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		
		if (isHideToastWhenStop)
		{
			baseView.removeAllToast();
		}
		
		isFirstAttached = false;
		
		// A fragment that is already hidden has reported invisibility in onHiddenChanged, so only
		// a fragment that is not hidden reports it here.
		if (!isHidden())// if we become in visible state
		{
			this.onVisibilityChanged(false);
		}
	}
	
	
	// visibility
	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		
		if (hidden)
		{
			isFirstShowing = false;
			if (isInLoadingState)
			{
				// Calls hide directly and leaves isInLoadingState true, so the indicator is shown
				// again when the fragment becomes visible.
				indicatorLoader.hide();
			}
		}
		else
		{
			// Clears any leftover drag offset before the fragment shows again.
			this.dragToPop(0);
			if (isInLoadingState)
			{
				indicatorLoaderShow();
			}
		}
		
		
		this.onVisibilityChanged(!hidden);
		
		if (hidden)
		{
			baseView.removeAllToast();
			// Toasts are removed and navigation is detached while hidden; the else branch restores
			// both the reference and the header.
			mFragmentNavigation = null;
		}
		else
		{
			
			
			mFragmentNavigation = mFragmentNavigation_tmp;
			loadNavigationBar();
			
			// The flag is used up once. It is cleared before the 350 ms delayed onNeedRefresh, so
			// one request gives one refresh.
			if (isRefreshWhenVisible)
			{
				isRefreshWhenVisible = false;
				Misc_func.delay(350, new Misc_func.closure()
				{
					@Override
					public void onCall()
					{
						onNeedRefresh();
					}
				});
			}
		}
	}
	
	protected void indicatorLoaderShow()
	{
		isInLoadingState = true;
		indicatorLoader.show();
	}
	
	protected void indicatorLoaderHide()
	{
		isInLoadingState = false;
		indicatorLoader.hide();
	}
	
	
	@Override
	public void ShowText(String string)
	{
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
		baseView.show_text(Main_App.getStr(message_id), type);
	}
	
	@Override
	public void disableUserInteraction(boolean bool)
	{
		baseView.disableUserInteraction(bool);
	}
	
	/**
	 * GOTO Helper
	 */
	public void GoBack()
	{
		if (mFragmentNavigation != null)
		{
			mFragmentNavigation.popFragment();
		}
	}
	/**
	 * The toast is shown first. Clearing isHideToastWhenStop keeps onStop from removing it when
	 * this fragment stops after the pop.
	 */
	public void GoBackWithToast(String message, ToastType type)
	{
		ShowText(message, type);
		if (isAdded())
		{
			isHideToastWhenStop = false;
			GoBack();
		}
	}
	public void GoBackWithToast(@StringRes int message_id, ToastType type)
	{
		GoBackWithToast(Main_App.getStr(message_id), type);
	}
	/**
	 * A toast is shown only when both message_id and type are given; in either case the fragment
	 * is popped with a refresh, but only while navigation is attached and the fragment is added.
	 */
	public void GoBackWithToastAndRefresh(@Nullable @StringRes Integer message_id, @Nullable ToastType type)
	{
		if (mFragmentNavigation != null && isAdded())
		{
			if (message_id != null && type != null)
			{
				ShowText(Main_App.getStr(message_id), type);
				isHideToastWhenStop = false;
				mFragmentNavigation.popFragmentAndRefresh();
			}
			else
			{
				mFragmentNavigation.popFragmentAndRefresh();
			}
		}
	}
	public void GoBackWithToastAndRefresh()
	{
		this.GoBackWithToastAndRefresh(null, null);
	}
	public void GoToFragment(Fragment frg)
	{
		if (mFragmentNavigation != null)
		{
			mFragmentNavigation.pushFragment(frg);
		}
	}
	
	
	
	/*******
	 * hide refreshView
	 */
	protected void hideRefreshView()
	{
		if (refreshView != null)
		{
			refreshView.hide();
		}
	}
	protected void onRefreshViewTrigger(UIRefreshView RefreshView) {}
	/**
	 * Does nothing before the first onStart, because refreshView is created there. Over-scroll
	 * offsets drive the refresh view, and its loading event calls onRefreshViewTrigger.
	 */
	protected final void setRefreshViewScroll(ScrollView scrollView)
	{
		if (refreshView != null)
		{
			refreshView.setView(scrollView);
			IOverScrollDecor decor = OverScrollDecoratorHelper.setUpOverScroll(scrollView);
			decor.setOverScrollUpdateListener(new IOverScrollUpdateListener()
			{
				@Override
				public void onOverScrollUpdate(IOverScrollDecor decor, int state, float offset)
				{
					refreshView.onScrollChangeListener(offset);
				}
			});
			
			refreshView.setOnLoadingListener(new UIRefreshView.LoadingListener() {
				@Override
				public void onLoading(UIRefreshView refreshView) {
					onRefreshViewTrigger(refreshView);
				}
			});
		}
	}
	/**
	 * Same wiring for a ListView, with an optional extra listener for over-scroll state changes.
	 */
	protected final void setRefreshViewScroll(ListView listView, @Nullable IOverScrollChangeListener change_listener)
	{
		if (refreshView != null)
		{
			refreshView.setView(listView);
			IOverScrollDecor decor = OverScrollDecoratorHelper.setUpOverScroll(listView);
			if (change_listener != null)
			{
				decor.setOverScrollChangeListener(change_listener);
			}
			decor.setOverScrollUpdateListener(new IOverScrollUpdateListener()
			{
				@Override
				public void onOverScrollUpdate(IOverScrollDecor decor, int state, float offset)
				{
					refreshView.onScrollChangeListener(offset);
				}
			});
			
			refreshView.setOnLoadingListener(new UIRefreshView.LoadingListener() {
				@Override
				public void onLoading(UIRefreshView refreshView) {
					onRefreshViewTrigger(refreshView);
				}
			});
		}
	}
	protected final void setRefreshViewScroll(ListView listView)
	{
		setRefreshViewScroll(listView, null);
	}
	
	
	@Override
	public void handleErrorRequest(@Nullable ResponseError error)
	{
		baseView.handle_error_request(error, false, null);
	}
	
	@Override
	public void handleErrorRequest(@Nullable ResponseError error, @NonNull AuthorizeHandler cmp)
	{
		baseView.handle_error_request(error, true, cmp);
	}
	
	@Override
	public void ShowUserBoards(boolean isDisableTouch, boolean isAutoSelectNewBoard, BaseView.BoardSelectionHandler boardSelectionHandler)
	{
		baseView.ShowUserBoards(isDisableTouch, isAutoSelectNewBoard, boardSelectionHandler);
	}
	
	
	
	
	// called before and after the fragment animation
	public void onStartBeforeAnimation() {}
	public void onStartAfterAnimation() {}
	public void onVisibilityChanged(boolean isVisible) {}
	/**
	 * Works the same as GoToFragment: it pushes only while navigation is attached.
	 */
	public void startFragment(Fragment fragment)
	{
		if (mFragmentNavigation != null)
		{
			mFragmentNavigation.pushFragment(fragment);
		}
	}
	
	
	// GETTER
	private boolean isFirstAttached()
	{
		return isFirstAttached;
	}
	public boolean isFirstShowing()
	{
		return isFirstShowing;
	}
	

	/**
	 * Subclasses override this to set their own header; it runs on first start and on every return
	 * from hidden.
	 */
	public void loadNavigationBar()
	{
		setDefaultNavigation();
	}
	
	public void onFragmentPop()
	{
		
	}
	
	public void onNeedRefresh()
	{
	
	}
	
	/**
	 * Read only when onHiddenChanged shows the fragment again; onStart does not check it.
	 */
	public void setRefreshWhenVisible(boolean isRefreshWhenVisible)
	{
		this.isRefreshWhenVisible = isRefreshWhenVisible;
	}
}
