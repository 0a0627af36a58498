/*
 * Shows one paged list for a single block type: last films, hot users, news content, news sent by
 * users, or a dynamic block. newInstance puts the title, the block type as an int, and an optional
 * dynamic-block descriptor as Gson JSON into the arguments, and onCreate reads them back. After
 * the transition animation, initialize picks the ListCallbackListener for the type and requests
 * position 0. Each answer goes through initLoadDataToList and then a setup method, which at
 * position 0 builds the adapter, click handler and fade-in, and at any later position appends the
 * new rows to the adapter already set. The listeners are also handed to the adapters, which take
 * later positions from them; item-type lists share the listener kept in itemCallbackListener.
 */
package com.teldabex.android;

import Adapters.VerticalContentListItem_items;
import Adapters.VerticalContentListItem_video;
import Adapters.VerticalContentList_dynblock;

import GlobalObjects.LinkType;
import GlobalObjects.ListCallbackListener;
import GlobalObjects.ResponseData;
import GlobalObjects.completionHandlerWithCache;
import GlobalObjects.obj_dynblock;
import GlobalObjects.obj_dynblock_content_list;
import GlobalObjects.obj_global_item;
import GlobalObjects.obj_video;

import Helper.HP_link;

import Model.MDL_dynblock;
import Model.MDL_item;
import Model.MDL_user;
import Model.MDL_video;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;

import java.util.List;

public class ContentShowMoreListFragment extends BaseFragment {
    //--------------------- Objects datatype declarations ----------------------------
    private static final String ITEM_BLOCK_TYPE_KEY = "item_block_key";
    private static final String ITEM_TITLE_KEY = "item_title_key";
    private static final String ITEM_DYNBLOCK_CONTENT_KEY = "item_dynblock_content_key";
    //--------------------- Others datatype declarations ----------------------------
    String ItemTitle = "";
    //--------------------- Other Objects declarations ----------------------------
    ListView listView;
    /**
     * Non-null only when newInstance was given a dynamic-block list; the dynamic-block request and
     * setup do nothing without it.
     */
    @Nullable
    obj_dynblock_content_list ItemDynblockContent;
    /**
     * Rebuilt from the int stored in the arguments, so it survives the system recreating the
     * fragment.
     */
    ContentMainFragment.BlockType ItemBlockType;

    public ContentShowMoreListFragment() {
        // Required empty public constructor
    }

    public static ContentShowMoreListFragment newInstance(String title, ContentMainFragment.BlockType blockType, @Nullable obj_dynblock_content_list dynblock_list) {
        Bundle args = new Bundle();
        args.putString(ITEM_TITLE_KEY, title);
        // Enums cannot go into a Bundle directly, so the type is stored as an int and turned back
        // into a BlockType in onCreate.
        args.putInt(ITEM_BLOCK_TYPE_KEY, blockType.getTypeAsInt());

        // The descriptor is stored as a JSON string and parsed back with Gson; when it is null the
        // key is left out, and onCreate then leaves ItemDynblockContent null.
        if (dynblock_list != null) {
            Gson gson = new Gson();
            String json = gson.toJson(dynblock_list);
            args.putString(ITEM_DYNBLOCK_CONTENT_KEY, json);
        }

        ContentShowMoreListFragment fragment = new ContentShowMoreListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Get Fragment Arguments
        Bundle args = getArguments();
        if (args != null) {
            // Read any arguments
            String title = args.getString(ITEM_TITLE_KEY);
            // A missing title keeps the empty-string default.
            if (title != null) {
                ItemTitle = title;
            }

            // getInt returns 0 when the key is missing, so BlockType.newInstance then gets 0.
            int block_type = args.getInt(ITEM_BLOCK_TYPE_KEY);
            ItemBlockType = ContentMainFragment.BlockType.newInstance(block_type);

            Gson gson = new Gson();
            String json = args.getString(ITEM_DYNBLOCK_CONTENT_KEY);
            if (json != null) {
                ItemDynblockContent = gson.fromJson(json, obj_dynblock_content_list.class);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_content_show_more_list, container, false);
    }

    @Override
    public void loadNavigationBar() {
        super.loadNavigationBar();

        if (mFragmentNavigation != null) {
            // Uses the title from the arguments, or an empty string if none was given.
            mFragmentNavigation.setHeaderTitle(ItemTitle);
        }
    }

    @Override
    public void onStartAfterAnimation() {
        super.onStartAfterAnimation();

        // Loading starts only after the transition animation.
        initialize();
    }

    //++++++++++++++++++++++++++++++ INITIALIZATION ++++++++++++++++++++++++++++++
    private void initialize() {
        View view = getView();
        if (view != null) {
            //Initial Items********************************
            listView = view.findViewById(R.id.content_show_more_list_listView);
            // Kept hidden until the first page arrives and fades it in.
            listView.setVisibility(View.GONE);
            //++++++++++++++++++++++++++++++ Load Data ++++++++++++++++++++++++++++++
            console.log("lvvvvvvbbbb" + ItemBlockType);
            // Hidden again in initLoadDataToList when the position-0 answer arrives, whether or
            // not it is correct.
            indicatorLoaderShow();
            switch (ItemBlockType) {
                // Films use their own video adapter with lastFilmsCallback, so
                // itemCallbackListener is not set for this case.
                case LAST_FILMS:
                    lastFilmsCallback.onSendRequest(0);
                    break;

                case HOT_USER:
                    // The three item-based types set itemCallbackListener before the request;
                    // setup_list_item_section builds no adapter without it.
                    itemCallbackListener = hotUserCallback;
                    hotUserCallback.onSendRequest(0);
                    break;

                case NEWS_CONTENT:
                    itemCallbackListener = newsContentCallback;
                    newsContentCallback.onSendRequest(0);
                    break;

                case NEWS_CONTENT_SEND_BY_USER:
                    itemCallbackListener = newsContentByUserCallback;
                    newsContentByUserCallback.onSendRequest(0);
                    break;

                // Like films, the dynamic block passes its own listener and leaves
                // itemCallbackListener unset.
                case DYNBLOCK:
                    dynblockCallback.onSendRequest(0);
                    break;
                default:

                    break;
            }
        }
    }

    //++++++++++++++++++++++++++++++ SETUP DATA & VIEW ++++++++++++++++++++++++++++++
    private void setup_last_films_section(ResponseData data, int position) {
        // Position 0 is the first page: it creates the adapter, and any other position appends
        // rows to it.
        initLoadDataToList(data, position);

        List<obj_video> list_obj = data.getDataObject();
        if (position == 0) {
            if (list_obj != null) {
                final VerticalContentListItem_video adapter = new VerticalContentListItem_video(mContext, list_obj, lastFilmsCallback);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        obj_video itemObject = (obj_video) adapter.getItem(i);
                        HP_link.goToLink(mFragmentNavigation, LinkType.VIDEO, itemObject);
                    }
                });

                Animations.fadeIn(listView, 200);
            }
        } else {
            // Later positions reuse the adapter that the first page set on the list.
            VerticalContentListItem_video lastFilmsAdapter = (VerticalContentListItem_video) listView.getAdapter();
            lastFilmsAdapter.addDataToList(position, list_obj);
        }
    }

    private void setup_list_item_section(ResponseData data, int position) {
        initLoadDataToList(data, position);

        List<obj_global_item> list_obj = data.getDataObject();
        if (position == 0) {
            // Builds the list only when there is data and one of the item listeners was chosen in
            // initialize.
            if (list_obj != null && itemCallbackListener != null) {
                final VerticalContentListItem_items adapter = new VerticalContentListItem_items(mContext, list_obj, itemCallbackListener);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // A tap on a row with no item does nothing.
                        if (adapter.getItem(i) != null) {
                            obj_global_item itemObject = (obj_global_item) adapter.getItem(i);
                            HP_link.goToLink(mFragmentNavigation, LinkType.ITEM, itemObject);
                        }
                    }
                });

                Animations.fadeIn(listView, 200);
            }
        } else {
            VerticalContentListItem_items adapter = (VerticalContentListItem_items) listView.getAdapter();
            adapter.addDataToList(position, list_obj);
        }
    }

    /**
     * Parameters are final because the click listener created inside uses them.
     */
    private void setup_list_dynblock_section(final ResponseData data, final int position) {
        initLoadDataToList(data, position);

        List<obj_dynblock> list_obj;
        // Rows are shown only for a correct answer and a known descriptor; an error was already
        // reported by initLoadDataToList.
        if (data.isCorrect && ItemDynblockContent != null) {
            list_obj = data.getDataObject();
            if (position == 0) {
                if (list_obj != null) {
                    final VerticalContentList_dynblock adapter = new VerticalContentList_dynblock(mContext, list_obj, dynblockCallback, ItemDynblockContent.isWide);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            if (adapter.getItem(i) != null) {
                                // Takes the tapped row from the first page's list, not from the
                                // adapter.
                                obj_dynblock itemObject = list_obj.get(i);
                                HP_link.goToLink(mFragmentNavigation, itemObject.link);
                            }
                        }
                    });

                    Animations.fadeIn(listView, 200);
                }
            } else {
                VerticalContentList_dynblock adapter = (VerticalContentList_dynblock) listView.getAdapter();
                adapter.addDataToList(position, list_obj);
            }
        }
    }

    /**
     * Shared first step of every setup method: hides the loader only for position 0, and sends
     * each failed answer, on any page, to handleErrorRequest.
     */
    private void initLoadDataToList(ResponseData data, int position) {
        if (position == 0) {
            indicatorLoaderHide();
        }

        if (!data.isCorrect) {
            handleErrorRequest(data.error);
        }
    }

    //++++++++++++++++++++++++++++++ HELPER CALLBACK ++++++++++++++++++++++++++++++
    private ListCallbackListener hotUserCallback = new ListCallbackListener() {
        @Override
        public void onSendRequest(final int position) {
            // The requested position is passed on so the answer is shown as a first page or
            // appended.
            MDL_user.get_content_user_hot(position, true, new completionHandlerWithCache() {
                @Override
                public void onCacheLoad(@NonNull ResponseData data) {
                    //Pre Post
                }

                @Override
                public void onRequestLoad(@NonNull ResponseData data, boolean isDataChanged) {
                    setup_list_item_section(data, position);
                }
            });
        }
    };

    private ListCallbackListener lastFilmsCallback = new ListCallbackListener() {
        @Override
        public void onSendRequest(final int position) {
            // Only the network answer is used; onCacheLoad does nothing here, as in the other
            // listeners.
            MDL_video.get_content_last_films(position, true, new completionHandlerWithCache() {
                @Override
                public void onCacheLoad(@NonNull ResponseData data) {
                    //Pre Post
                }

                @Override
                public void onRequestLoad(@NonNull ResponseData data, boolean isDataChanged) {
                    setup_last_films_section(data, position);
                }
            });
        }
    };

    private ListCallbackListener newsContentCallback = new ListCallbackListener() {
        @Override
        public void onSendRequest(final int position) {
            // Goes to the same item setup as the hot-user and by-user lists, which differ only in
            // the request they send.
            MDL_item.get_content_news_content(position, true, new completionHandlerWithCache() {
                @Override
                public void onCacheLoad(@NonNull ResponseData data) {
                    //Pre Post
                }

                @Override
                public void onRequestLoad(@NonNull ResponseData data, boolean isDataChanged) {
                    setup_list_item_section(data, position);
                }
            });
        }
    };

    private ListCallbackListener newsContentByUserCallback = new ListCallbackListener() {
        @Override
        public void onSendRequest(final int position) {
            MDL_item.get_content_news_send_by_user(position, true, new completionHandlerWithCache() {
                @Override
                public void onCacheLoad(@NonNull ResponseData data) {
                    //Pre Post
                }

                @Override
                public void onRequestLoad(@NonNull ResponseData data, boolean isDataChanged) {
                    setup_list_item_section(data, position);
                }
            });
        }
    };

    private ListCallbackListener dynblockCallback = new ListCallbackListener() {
        @Override
        public void onSendRequest(final int position) {
            if (ItemDynblockContent != null) {
                // The request uses only the block id, not position; position is kept only to pick
                // between first page and append. With no descriptor nothing is requested and the
                // loader stays visible.
                MDL_dynblock.get_content_dynblock(ItemDynblockContent.id, true, new completionHandlerWithCache() {
                    @Override
                    public void onCacheLoad(@NonNull ResponseData data) {
                        //Pre Post
                    }

                    @Override
                    public void onRequestLoad(@NonNull ResponseData data, boolean isDataChanged) {
                        setup_list_dynblock_section(data, position);
                    }
                });
            }
        }
    };
    /**
     * Stays null until initialize picks one of the three item listeners.
     */
    private ListCallbackListener itemCallbackListener = null;
}
