package com.teldabex.android;

import CircularProgressView.CircularProgressView;

import GlobalObjects.FragmentNavigation;
import GlobalObjects.ResponseErrorCallback;

import Helper.Misc_func;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * List fragment base for search pages; subclasses override searchAction and read searchText.
 */
public class BaseSearchFragment extends Fragment
{
	public FragmentNavigation mFragmentNavigation;
	protected CircularProgressView loader;
	protected ListView listView;
	protected Context mContext;
	public ResponseErrorCallback errorCallback;
	protected boolean isFirstAttached;
	@NonNull
	protected String searchText = "";
	@Nullable
	protected String lastSearchText = null;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		console.log("create layouuut");
		View view = inflater.inflate(R.layout.fragment_list, container, false);
		isFirstAttached = true;// a new view is looked up on the next start
		return view;
	}
	
	@Override
	public void onViewStateRestored(@Nullable Bundle savedInstanceState)
	{
		super.onViewStateRestored(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		mContext = context;
		isFirstAttached = true;
	}
	
	
	
	@Override
	public void onStop()
	{
		super.onStop();
		isFirstAttached = false;
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// Views are looked up only on the first start after attach or after a new view was made,
		// and only if the view exists; loader and listView stay null otherwise.
		if (isFirstAttached)
		{
			View view = getView();
			if (view != null)
			{
				initialize(view);
			}
		}
	}
	
	
	
	
	protected void initialize(@NonNull View view)
	{
		// listview
		listView = view.findViewById(R.id.list_listView);
		
		// loader
		loader = view.findViewById(R.id.list_loader);
	}
	
	
	
	/********************************
	 *  Search Listeners
	 *  ******************************
	 */
	
	
	// search text changed
	public void onTextChangeListener(String text)
	{
		searchText = text;
	}
	
	// search button clicked
	public final void onSearchButtonClicked(String text)
	{
		searchText = text;
		Misc_func.hideKeyboard(mContext);
		// The button always runs the search, even for unchanged text; only the stored last text
		// depends on the change.
		if (!searchText.equals(lastSearchText))
		{
			// the search input changed
			lastSearchText = searchText;// change last search text to current text of input
		}
		
		// The loader must have been found in initialize, or this throws.
		loader.setVisibility(View.VISIBLE);// show loader
		searchAction();
	}
	
	public final void onPageSelected(String text)
	{
		searchText = text;
		// Page selection searches only when the text differs from the last search, avoiding a
		// repeat query.
		if(!searchText.equals(lastSearchText))
		{
			// the search input changed
			lastSearchText = searchText;// change last search text to current text of input
			loader.setVisibility(View.VISIBLE);// show loader
			searchAction();
		}
	}
	
	public void searchAction()
	{
	
	}
}
