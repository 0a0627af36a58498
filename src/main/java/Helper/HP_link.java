/*
 * Turns link text into in-app navigation and builds the list screens it leads to. goToLink(base,
 * String) first lets checkDefaults handle a few fixed forms. It then makes the text absolute,
 * classifies it with getLinkType into an obj_link, and hands the kind and id to goToLink(base,
 * LinkType, Object), which pushes a detail fragment or calls one of the list helpers; links that
 * match no pattern go to an outside viewer. The list helpers each set up a ShowAllListFragment
 * with a list type and, for custom lists, a listener that fetches a page from a model call and
 * forwards only the network result. createLinkFromLinkType builds path forms that getLinkType
 * reads back, and the URL helpers clean relative or dotted text before classification.
 */
package Helper;

import GlobalObjects.FragmentNavigation;
import GlobalObjects.LinkType;
import GlobalObjects.ResponseData;
import GlobalObjects.completionHandler;
import GlobalObjects.completionHandlerWithCache;
import GlobalObjects.obj_arayeshgah;
import GlobalObjects.obj_global_item;
import GlobalObjects.obj_user;
import GlobalObjects.obj_user_board;
import GlobalObjects.obj_video;

import Model.MDL_item;
import Model.MDL_user;
import Model.MDL_video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Patterns;

import com.teldabex.android.ContentActivity;
import com.teldabex.android.MainActivity;
import com.teldabex.android.Main_App;
import com.teldabex.android.R;
import com.teldabex.android.SearchFragment;
import com.teldabex.android.ShowAllListFragment;
import com.teldabex.android.ShowArayeshgahDetailsFragment;
import com.teldabex.android.ShowItemCommentFragment;
import com.teldabex.android.ShowItemDetailsFragment;
import com.teldabex.android.ShowUserDetailsFragment;
import com.teldabex.android.ShowVideoActivity;
import com.teldabex.android.ShowVideoCommentFragment;
import com.teldabex.android.ShowVideoDetailsFragment;
import com.teldabex.android.console;

import java.net.URI;
import java.net.URL;
import java.util.Locale;

/**
 * # HP_link
 * need for go to last activity by link or
 * find activity by link
 */
public class HP_link {

    /**
     * Non-null marker given to _id when a video category is addressed by slug, so it passes
     * goToLink's null check; the VIDEO_CATEGORY case then forwards the slug itself, never this
     * number.
     */
    private static final long VIDEO_SLUG_FLAG = -300;

    //==============================================================================================================================
    //#                                      checkDefaults
    //==============================================================================================================================
    private static boolean checkDefaults(FragmentNavigation base, String _lowerCaseLink) {
        /**
         * # check default link
         */
        boolean ret = false;
        if (_lowerCaseLink.endsWith("linkhost.example/video")
                || _lowerCaseLink.endsWith("linkhost.example/video/")
                || _lowerCaseLink.endsWith("linkhost.example/video/videos/")) {
            goToLastVideos(base, null, null);
            ret = true;
        } else if (Misc_func.parseLong(_lowerCaseLink) != null) {// means link is item id
            // A link whose whole text parses as a number, e.g. "1234", is taken as an item id, and
            // that text is passed on as the id string.
            goToLink(base, LinkType.ITEM, _lowerCaseLink);
            ret = true;
        } else {
            // Bare "#" links, or ones ending in "linkhost.example/#", count as handled without any
            // navigation, so they never reach the browser fallback.
            if (_lowerCaseLink.endsWith("linkhost.example/#") || _lowerCaseLink.equals("#")) {
                ret = true;
            }
        }
        return ret;
    }

    //==============================================================================================================================
    //#                                      goToLink
    //==============================================================================================================================
    public static void goToLink(FragmentNavigation base, @NonNull String _link) {
        // A null link does nothing, even though the parameter is marked @NonNull.
        if (_link != null) {
            // Locale.ENGLISH keeps lower-casing independent of the device locale, so the suffix
            // tests in checkDefaults see plain ASCII letters.
            String _lowerCaseLink = _link.toLowerCase(Locale.ENGLISH);

            /**
             * # check default link
             */
            if (!checkDefaults(base, _lowerCaseLink)) {
                String _textLink = getAbsoluteUrlFromString(_link, true, false);

                // getLinkType never returns null; a link that matches no pattern comes back as
                // UNKNOWN with data "-1".
                obj_link _link_type = getLinkType(_textLink);
                console.d("link", "linksss==>: "
                        + _link_type.data
                        + " ++ "
                        + _link_type.link
                        + " ++ "
                        + _textLink);

                // Only a numeric data string gives an id here. UNKNOWN's "-1" also parses, and
                // that is what lets the browser case below run.
                Long _id = Misc_func.parseLong(_link_type.data);

                // a video category is addressed by slug, not by numeric id
                if (_link_type.link == LinkType.VIDEO_CATEGORY
                        && _id == null)
                    _id = VIDEO_SLUG_FLAG;

                // A null id means the captured text did not parse as a number, so nothing is
                // opened and only an error is logged.
                if (_id != null) {
                    String str_id = Long.toString(_id);

                    // Each id case re-enters the typed goToLink with the id as a String, so the
                    // detail fragment gets a new object that holds only its id.
                    switch (_link_type.link) {
                        case ITEM:
                            goToLink(base, LinkType.ITEM, str_id);
                            break;
                        case VIDEO:
                            goToLink(base, LinkType.VIDEO, str_id);
                            break;
                        case BOARD:
                            goToLink(base, LinkType.BOARD, str_id);
                            break;
                        case ARAYESHGAH:
                            goToLink(base, LinkType.ARAYESHGAH, str_id);
                            break;
                        case USER:
                            goToLink(base, LinkType.USER, str_id);
                            break;
                        case ITEM_COMMENT:
                            goToLink(base, LinkType.ITEM_COMMENT, str_id);
                            break;
                        case VIDEO_CATEGORY:
                            // Passes the raw slug from data, because str_id here would be the
                            // VIDEO_SLUG_FLAG text "-300".
                            goToLink(base, LinkType.VIDEO_CATEGORY, _link_type.data);
                            break;
                        case UNKNOWN:
                            console.log("link:: " + _link_type.data + " new link =>" + _textLink + " default =>" + _link);
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(_textLink).normalizeScheme());
                            // Starting an activity needs a Context, so when base is not one the
                            // link is only logged. startActivity throws when no installed app can
                            // handle the intent, hence the catch.
                            if (base instanceof Context) {
                                try {
                                    ((Context) base).startActivity(browserIntent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    console.e("LinkWarning", "unable go to link => " + _textLink);
                                }
                            }
                            break;
                    }
                } else {
                    // Reached when a pattern matched but its text is not numeric. VIDEO_CATEGORY
                    // never gets here because of the slug flag above.
                    console.e("ErrorInLink", "error in pares link");
                }
            }
        }
    }

    /**
     * Opens the screen for a known link kind from either a model object or a String id; a String
     * is wrapped in a new object with only id set, and the fragment is given that object. A null
     * base, or data of any other type, does nothing. Kinds with no case here, such as UNKNOWN, are
     * ignored.
     */
    public static void goToLink(FragmentNavigation base, LinkType type, Object data) {
        if (base != null) {
            switch (type) {
                case ITEM:
                    if (data instanceof obj_global_item) {
                        base.pushFragment(ShowItemDetailsFragment.newInstance((obj_global_item) data));
                    } else if (data instanceof String) {
                        obj_global_item _object = new obj_global_item();
                        _object.id = (String) data;
                        base.pushFragment(ShowItemDetailsFragment.newInstance(_object));
                    }
                    break;
                case VIDEO:
                    if (data instanceof obj_video) {
                        base.pushFragment(ShowVideoDetailsFragment.newInstance((obj_video) data));
                    } else if (data instanceof String) {
                        obj_video _object = new obj_video();
                        _object.id = (String) data;
                        base.pushFragment(ShowVideoDetailsFragment.newInstance(_object));
                    }
                    break;
                case BOARD:
                    if (data instanceof obj_user_board) {
                        // A board object supplies its own title to the list screen, while a bare
                        // id string gets a null title.
                        obj_user_board _board = (obj_user_board) data;
                        goToUserBoard(base, _board.id, _board.title);
                    } else if (data instanceof String) {
                        goToUserBoard(base, (String) data, null);
                    }
                    break;
                case ARAYESHGAH:
                    if (data instanceof obj_arayeshgah) {
                        base.pushFragment(ShowArayeshgahDetailsFragment.newInstance((obj_arayeshgah) data));
                    } else if (data instanceof String) {
                        obj_arayeshgah _object = new obj_arayeshgah();
                        _object.id = (String) data;
                        base.pushFragment(ShowArayeshgahDetailsFragment.newInstance(_object));
                    }
                    break;
                case USER:
                    if (data instanceof obj_user) {
                        base.pushFragment(ShowUserDetailsFragment.newInstance((obj_user) data));
                    } else if (data instanceof String) {
                        obj_user _object = new obj_user();
                        _object.id = (String) data;
                        base.pushFragment(ShowUserDetailsFragment.newInstance(_object));
                    }
                    break;
                case ITEM_COMMENT:
                    // The comment screen takes the id string directly; data of any other type is
                    // ignored.
                    if (data instanceof String) {
                        base.pushFragment(ShowItemCommentFragment.newInstance((String) data));
                    }
                    break;
                case VIDEO_CATEGORY:
                    if (data instanceof String) {
                        // The string is a category slug, and category id and title stay null, so
                        // the list is fetched by slug alone.
                        goToVideoList(base, null, (String) data, null);
                    }
                    break;
            }
        }
    }

    //==============================================================================================================================
    //#                                      getLinkType
    //==============================================================================================================================
    public static obj_link getLinkType(String link) {
        /**
         * check link against all known patterns and get link type
         * with its id; the first matching pattern wins
         */
        String _lowerCaseLink = link.toLowerCase(Locale.ENGLISH);

        // Patterns are tested in this order and the first one that matches wins. A prefix that is
        // present but fails its regex falls through to the later checks. For video paths the
        // capture runs over letters, digits, '_', '.' and '#' and stops at any other character. So
        // "video.linkhost.example/videos/42" gives "42" and is a VIDEO, while ".../videos/drama"
        // gives "drama" and is a VIDEO_CATEGORY.
        if (_lowerCaseLink.contains("video.linkhost.example/videos/")) {
            String _text = Misc_func.findRegexInText(_lowerCaseLink, "(linkhost.example/videos/[a-zA-Z0-9_.#]+)");
            if (_text != null) {
                String _lnk = _text.replace("linkhost.example/videos/", "");

                if (Misc_func.parseLong(_lnk) == null)
                    return new obj_link(LinkType.VIDEO_CATEGORY, _lnk);
                else
                    return new obj_link(LinkType.VIDEO, _lnk);
            }
        }

        // Same number-or-slug split for "/video/videos/" on the main host. createLinkFromLinkType
        // builds this form for VIDEO, so "linkhost.example/video/videos/5/" reads back as VIDEO
        // "5".
        if (_lowerCaseLink.contains("linkhost.example/video/videos/")) {
            String _text = Misc_func.findRegexInText(_lowerCaseLink, "(linkhost.example/video/videos/[a-zA-Z0-9_.#]+)");
            if (_text != null) {
                String _lnk = _text.replace("linkhost.example/video/videos/", "");

                if (Misc_func.parseLong(_lnk) == null)
                    return new obj_link(LinkType.VIDEO_CATEGORY, _lnk);
                else
                    return new obj_link(LinkType.VIDEO, _lnk);
            }
        }

        // Needs only the path segment, so it matches "/video/videos/" on any host.
        if (_lowerCaseLink.contains("/video/videos/")) {
            String _text = Misc_func.findRegexInText(_lowerCaseLink, "(/video/videos/[a-zA-Z0-9_.#]+)");
            if (_text != null) {
                String _lnk = (_text.replace("/video/videos/", ""));

                if (Misc_func.parseLong(_lnk) == null)
                    return new obj_link(LinkType.VIDEO_CATEGORY, _lnk);
                else
                    return new obj_link(LinkType.VIDEO, _lnk);
            }
        }

        // Query form: the first "id=" plus the digits after it is taken, e.g. "?p=spage&id=12"
        // gives ITEM "12". Because the digits are optional, data may be empty.
        if (_lowerCaseLink.contains("?p=spage")) {
            String _text = Misc_func.findRegexInText(_lowerCaseLink, "(id=[0-9]*)");
            if (_text != null) {
                String _lnk = _text.replace("id=", "");
                return new obj_link(LinkType.ITEM, _lnk);
            }
        }
        // Same query form, but "?p=jobs" maps the id to ARAYESHGAH. A link that holds both markers
        // is read as ITEM, because spage is tested first.
        if (_lowerCaseLink.contains("?p=jobs")) {
            String _text = Misc_func.findRegexInText(_lowerCaseLink, "(id=[0-9]*)");
            if (_text != null) {
                String _lnk = _text.replace("id=", "");
                return new obj_link(LinkType.ARAYESHGAH, _lnk);
            }
        }

        // The path forms from here on take only the digits right after the prefix. [0-9]* allows
        // zero digits, so a prefix with no number yields empty data.
        if (_lowerCaseLink.contains("linkhost.example/arayeshgah/view/")) {
            String _text = Misc_func.findRegexInText(_lowerCaseLink, "(linkhost.example/arayeshgah/view/[0-9]*)");
            if (_text != null) {
                String _lnk = _text.replace("linkhost.example/arayeshgah/view/", "");
                return new obj_link(LinkType.ARAYESHGAH, _lnk);
            }
        }
        // Reads the form createLinkFromLinkType builds for ITEM, e.g.
        // "linkhost.example/items/view/single/7/" gives ITEM "7". It is tested before the general
        // items/view form below.
        if (_lowerCaseLink.contains("linkhost.example/items/view/single/")) {
            String _text = Misc_func.findRegexInText(_lowerCaseLink, "(linkhost.example/items/view/single/[0-9]*)");
            if (_text != null) {
                String _lnk = _text.replace("linkhost.example/items/view/single/", "");
                return new obj_link(LinkType.ITEM, _lnk);
            }
        }
        if (_lowerCaseLink.contains("linkhost.example/items/view/")) {
            // link form: items/view/<first id>/<item id>
            String _text = Misc_func.findRegexInText(_lowerCaseLink, "(linkhost.example/items/view/[0-9]*/[0-9]*)");
            if (_text != null) {
                String _lnk = _text.replace("linkhost.example/items/view/", "");
                // _lnk is "<first id>/<item id>", and the item id is the text after the first
                // slash. E.g. "3/15" gives index 2 and data "15".
                int _range = _lnk.indexOf("/") + 1;
                return new obj_link(LinkType.ITEM, _lnk.substring(_range, _lnk.length()));

            }
        }
        if (_lowerCaseLink.contains("linkhost.example/board/view/")) {
            String _text = Misc_func.findRegexInText(_lowerCaseLink, "(linkhost.example/board/view/[0-9]*)");
            if (_text != null) {
                String _lnk = _text.replace("linkhost.example/board/view/", "");
                return new obj_link(LinkType.BOARD, _lnk);
            }
        }
        // Reads the form createLinkFromLinkType builds for DN_BLOCK, keeping the block number as
        // text.
        if (_lowerCaseLink.contains("linkhost.example/main/dyn-block/")) {
            String _text = Misc_func.findRegexInText(_lowerCaseLink, "(linkhost.example/main/dyn-block/[0-9]*)");
            if (_text != null) {
                String _lnk = _text.replace("linkhost.example/main/dyn-block/", "");
                return new obj_link(LinkType.DN_BLOCK, _lnk);
            }
        }
        if (_lowerCaseLink.contains("linkhost.example/user/profile/")) {
            String _text = Misc_func.findRegexInText(_lowerCaseLink, "(linkhost.example/user/profile/[0-9]*)");
            if (_text != null) {
                String _lnk = _text.replace("linkhost.example/user/profile/", "");
                return new obj_link(LinkType.USER, _lnk);
            }
        }
        // The captured number is the comment id that ShowItemCommentFragment later receives.
        if (_lowerCaseLink.contains("linkhost.example/go-to/item-comment/")) {
            String _text = Misc_func.findRegexInText(_lowerCaseLink, "(linkhost.example/go-to/item-comment/[0-9]*)");
            if (_text != null) {
                String _lnk = _text.replace("linkhost.example/go-to/item-comment/", "");
                return new obj_link(LinkType.ITEM_COMMENT, _lnk);
            }
        }

        // Result for any link that matches nothing. "-1" keeps data non-null and numeric, so
        // goToLink sends the link to the browser rather than logging a parse error.
        return new obj_link(LinkType.UNKNOWN, "-1");
    }

    //#####################################################################################################################################
    //#####################################################################################################################################

    public static String getAbsoluteUrlFromString(String url, boolean validate, boolean isEncode) {
        // Dot stripping and then encoding both happen before the first-character test, so the
        // prefix choice sees the cleaned text.
        if (validate)
            url = validateUrl(url);
        if (isEncode)
            url = StandardUrl(url);

        String init = url.isEmpty() ? "" : url.substring(0, 1);
        if (init.equals("/")) {
            return "http://linkhost.example" + url;
        } else if (!init.equalsIgnoreCase("h")) {
            return "http://linkhost.example/" + url;
        } else {
            return url;
        }
    }

    /**
     * Shortcut with no dot stripping and no encoding.
     */
    public static String getAbsoluteUrlFromString(String url) {
        return getAbsoluteUrlFromString(url, false, false);
    }

    public static String validateUrl(String url) {
        // Only strings longer than five characters are changed, so "../ab" stays as it is. At most
        // three leading dots are removed, with the longest run checked first: "...x/y/z" loses
        // three and "./page1" loses one.
        if (url.length() > 5) {
            String oneChar = url.substring(0, 1);
            String twoChar = url.substring(0, 2);
            String threeChar = url.substring(0, 3);

            if (threeChar.equals("...")) {
                url = url.substring(3);
            } else if (twoChar.equals("..")) {
                url = url.substring(2);
            } else if (oneChar.equals(".")) {
                url = url.substring(1);
            }
        }
        return url;
    }

    public static boolean isValidEmail(String str) {
        // Null or empty text returns false at once; otherwise Android's EMAIL_ADDRESS pattern must
        // match the whole string.
        if (TextUtils.isEmpty(str)) return false;
        return Patterns.EMAIL_ADDRESS.matcher(str).matches();
    }

    /**
     * used for fix url
     *
     * @param url
     */
    public static String StandardUrl(String url) {
        // Splitting the text with java.net.URL and rebuilding it with the multi-argument URI
        // constructor quotes characters that are not legal in each part, so a space in the path
        // becomes %20. Any failure, such as text with no known protocol, is caught and the input
        // is returned unchanged.
        try {
            URL Url = new URL(url);
            URI uri = new URI(Url.getProtocol(),
                    Url.getUserInfo(),
                    Url.getHost(),
                    Url.getPort(),
                    Url.getPath(),
                    Url.getQuery(),
                    Url.getRef());
            // toURL on the rebuilt URI gives the encoded string form that replaces the input.
            url = uri.toURL().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * go to main home
     *
     * @param ctx
     */
    public static void goToMainHome(Context ctx) {
        // The cast requires ctx to be an Activity; any other Context throws ClassCastException.
        // The result returns to that activity under MainActivity's request code, and
        // overridePendingTransition right after the start call applies the fade animations to this
        // transition.
        Activity act = ((Activity) ctx);
        Intent intent = new Intent(ctx, ContentActivity.class);
        act.startActivityForResult(intent, MainActivity.START_CONTENT_ACTIVITY_REQUEST_CODE);
        act.overridePendingTransition(R.anim.fade_in_bg, R.anim.fade_out_center);
    }

    //==============================================================================================================================
    //#                                   obj_link
    //==============================================================================================================================
    public static class obj_link {
        /**
         * Result of getLinkType: the link kind plus its raw id or slug as text; data is never
         * null.
         */
        public LinkType link;
        /**
         * Digits for numeric kinds, a slug for VIDEO_CATEGORY and "-1" for UNKNOWN; nothing here
         * parses the value.
         */
        public String data;

        public obj_link(LinkType link, String data) {
            this.link = link;
            this.data = data;
        }
    }


    //==============================================================================================================================
    //#                                      goToUserBoard
    //==============================================================================================================================
    public static void goToUserBoard(FragmentNavigation base, String id, @Nullable String title) {
        /**
         *  # go to board item list fragment...
         *  base = current fragment
         */
        ShowAllListFragment _fragment = ShowAllListFragment.newInstance(title);
        // The board id goes to ItemId and no callback is set for this list type. base must be
        // non-null, or pushFragment throws a NullPointerException.
        _fragment.CurrentType = ShowAllListFragment.ListType.BOARD_ITEM;

        _fragment.ItemId = id;
        base.pushFragment(_fragment);
    }

    //==============================================================================================================================
    //#                                      goToUserSentItems
    //==============================================================================================================================
    public static void goToUserSentItems(FragmentNavigation base, @Nullable final String id, String title) {
        /**
         *  # go to sent item
         *  base = current fragment
         */

        if (base != null) {
            // Unlike the other list helpers, this one checks base for null and pushes nothing in
            // that case.
            ShowAllListFragment _fragment = ShowAllListFragment.newInstance(title);
            _fragment.CurrentType = ShowAllListFragment.ListType.CUSTOM_ITEM;
            // The fragment calls onSendRequest with the paging offset start, and each call asks
            // for the given user's sent items from that offset. onCacheLoad is left empty, so
            // cached data is never passed to cmp. id may be null and is passed through as it is.
            _fragment.customItemCallbackListener = new ShowAllListFragment.CustomItemCallbackListener() {

                @Override
                public void onSendRequest(int start, final completionHandler cmp) {
                    MDL_user.get_user_sent_items(id, start, true, new completionHandlerWithCache() {
                        @Override
                        public void onCacheLoad(@NonNull ResponseData _rData) {

                        }

                        @Override
                        public void onRequestLoad(@NonNull ResponseData _rData, boolean isDataChanged) {
                            // Forwards the fresh server response to the list; the isDataChanged
                            // flag is dropped.
                            cmp.onRequestLoad(_rData);
                        }
                    });
                }
            };
            base.pushFragment(_fragment);
        }
    }

    //==============================================================================================================================
    //#                                      goToUserSubscription
    //==============================================================================================================================
    public static void goToUserSubscription(FragmentNavigation base, String title) {
        /**
         *  # go to user subs
         *  base = current fragment
         */
        ShowAllListFragment _fragment = ShowAllListFragment.newInstance(title);
        // Same custom-list pattern, but the subscriptions request takes no user id, only the
        // offset.
        _fragment.CurrentType = ShowAllListFragment.ListType.CUSTOM_ITEM;

        _fragment.customItemCallbackListener = new ShowAllListFragment.CustomItemCallbackListener() {
            @Override
            public void onSendRequest(int start, final completionHandler cmp) {
                MDL_user.get_user_subscriptions(start, true, new completionHandlerWithCache() {
                    @Override
                    public void onCacheLoad(@NonNull ResponseData _rData) {

                    }

                    @Override
                    public void onRequestLoad(@NonNull ResponseData _rData, boolean isDataChanged) {
                        cmp.onRequestLoad(_rData);
                    }
                });
            }
        };
        base.pushFragment(_fragment);
    }

    //==============================================================================================================================
    //#                                      goToUserLikedItems
    //==============================================================================================================================
    public static void goToUserLikedItems(FragmentNavigation base, final String id, String title) {
        /**
         *  # go to user liked items
         *  base = current fragment
         *  id = user id
         *  title = title
         */
        ShowAllListFragment _fragment = ShowAllListFragment.newInstance(title);
        _fragment.CurrentType = ShowAllListFragment.ListType.CUSTOM_ITEM;

        // Pages through the liked items of the user given by id. As in the other lists, only
        // network results reach cmp.
        _fragment.customItemCallbackListener = new ShowAllListFragment.CustomItemCallbackListener() {
            @Override
            public void onSendRequest(int start, final completionHandler cmp) {
                MDL_user.get_user_liked_items(id, start, true, new completionHandlerWithCache() {
                    @Override
                    public void onCacheLoad(@NonNull ResponseData _rData) {

                    }

                    @Override
                    public void onRequestLoad(@NonNull ResponseData _rData, boolean isDataChanged) {
                        cmp.onRequestLoad(_rData);
                    }
                });
            }
        };
        base.pushFragment(_fragment);
    }

    //==============================================================================================================================
    //#                                      goToLastItems
    //==============================================================================================================================
    public static void goToLastItems(FragmentNavigation base, final String categoryId, String title) {
        /**
         * # show last item
         * base = current fragment
         */
        ShowAllListFragment _fragment = ShowAllListFragment.newInstance(title);
        _fragment.CurrentType = ShowAllListFragment.ListType.CUSTOM_ITEM;

        _fragment.customItemCallbackListener = new ShowAllListFragment.CustomItemCallbackListener() {
            @Override
            public void onSendRequest(int start, final completionHandler cmp) {
                // categoryId is captured once and sent with every page request, so all pages of
                // the list stay in the same category.
                MDL_item.get_content_news_content(start, categoryId, true, new completionHandlerWithCache() {
                    @Override
                    public void onCacheLoad(@NonNull ResponseData _rData) {

                    }

                    @Override
                    public void onRequestLoad(@NonNull ResponseData _rData, boolean isDataChanged) {
                        cmp.onRequestLoad(_rData);
                    }
                });
            }
        };
        base.pushFragment(_fragment);
    }

    //==============================================================================================================================
    //#                                      goToLastVideos
    //==============================================================================================================================
    public static void goToLastVideos(FragmentNavigation base, @Nullable final String categoryId, @Nullable String _title) {
        /**
         * # show last videos
         * base = current fragment
         * categoryId = null if category id = null send last video
         */
        ShowAllListFragment _fragment = ShowAllListFragment.newInstance(_title == null ? Main_App.getStr(R.string.last_films) : _title);
        // A null _title falls back to the last_films string resource. Video lists are fed through
        // customVideoCallbackListener, not the item listener.
        _fragment.CurrentType = ShowAllListFragment.ListType.CUSTOM_VIDEO;

        _fragment.customVideoCallbackListener = new ShowAllListFragment.CustomItemCallbackListener() {
            @Override
            public void onSendRequest(int start, final completionHandler cmp) {
                // categoryId may be null and is passed to MDL_video as it is.
                MDL_video.get_content_last_films(start, categoryId, true, new completionHandlerWithCache() {
                    @Override
                    public void onCacheLoad(@NonNull ResponseData _rData) {

                    }

                    @Override
                    public void onRequestLoad(@NonNull ResponseData _rData, boolean isDataChanged) {
                        cmp.onRequestLoad(_rData);
                    }
                });
            }
        };
        base.pushFragment(_fragment);
    }

    //==============================================================================================================================
    //#                                      goToVideoList
    //==============================================================================================================================
    public static void goToVideoList(FragmentNavigation base, @Nullable final String categoryId, @Nullable final String _categorySlug, @Nullable String _title) {
        /**
         * # show video list
         * base = current fragment
         * categoryId = null if category id = null send last video
         */
        ShowAllListFragment _fragment = ShowAllListFragment.newInstance(_title);
        // Unlike goToLastVideos, the title may stay null. goToLink calls this with only the slug
        // set.
        _fragment.CurrentType = ShowAllListFragment.ListType.CUSTOM_VIDEO;

        _fragment.customVideoCallbackListener = new ShowAllListFragment.CustomItemCallbackListener() {
            @Override
            public void onSendRequest(int start, final completionHandler cmp) {
                // Uses the overload that takes both a category id and a slug.
                MDL_video.get_content_last_films(start, categoryId, _categorySlug, true, new completionHandlerWithCache() {
                    @Override
                    public void onCacheLoad(@NonNull ResponseData _rData) {

                    }

                    @Override
                    public void onRequestLoad(@NonNull ResponseData _rData, boolean isDataChanged) {
                        cmp.onRequestLoad(_rData);
                    }
                });
            }
        };
        base.pushFragment(_fragment);
    }

    //==============================================================================================================================
    //#                                      goToVideoComment
    //==============================================================================================================================
    public static void goToVideoComment(FragmentNavigation base, String videoId) {
        /**
         * # go to video comment
         * base = current fragment
         * videoId = video id
         *
         */
        base.pushFragment(ShowVideoCommentFragment.newInstance(videoId));
    }

    //==============================================================================================================================
    //#                                     goToSearchFragment
    //==============================================================================================================================
    public static void goToSearchFragment(FragmentNavigation base) {
        /**
         * # goo to search fragment
         */
        base.pushFragment(SearchFragment.newInstance());
    }

    //==============================================================================================================================
    //#                                     gotoShowVideoActivity
    //==============================================================================================================================
    public static void gotoShowVideoActivity(Context context, String videoUrl) {
        /**
         * # go to ShowVideoActivity
         * context = current activity
         * videoUrl = video url that show in ShowVideoActivity
         */
        context.startActivity(new Intent(Main_App.getContext(), ShowVideoActivity.class).putExtra("VideoUrl", videoUrl));

    }

    //==============================================================================================================================
    //#                                     goToUserFollowedList
    //==============================================================================================================================
    public static void goToUserFollowedList(FragmentNavigation base) {
        /**
         * # show user followed list
         */
        ShowAllListFragment _fragment = ShowAllListFragment.newInstance(Main_App.getStr(R.string.followed));
        // User lists use CUSTOM_USER and customUserCallbackListener. The title comes from the
        // followed string resource and no user id is passed to the request.
        _fragment.CurrentType = ShowAllListFragment.ListType.CUSTOM_USER;

        _fragment.customUserCallbackListener = new ShowAllListFragment.CustomItemCallbackListener() {
            @Override
            public void onSendRequest(int start, final completionHandler cmp) {
                MDL_user.get_user_followed_items(start, true, new completionHandlerWithCache() {
                    @Override
                    public void onCacheLoad(@NonNull ResponseData _rData) {

                    }

                    @Override
                    public void onRequestLoad(@NonNull ResponseData _rData, boolean isDataChanged) {
                        // Only network responses are forwarded, as in the item lists.
                        cmp.onRequestLoad(_rData);
                    }
                });
            }
        };
        base.pushFragment(_fragment);
    }

    //==============================================================================================================================
    //#                                     goToUserFollowerList
    //==============================================================================================================================
    public static void goToUserFollowerList(FragmentNavigation base) {
        /**
         * # show user follower list
         */
        ShowAllListFragment _fragment = ShowAllListFragment.newInstance(Main_App.getStr(R.string.followers));
        // Same as the followed list, but fetches followers under the followers title.
        _fragment.CurrentType = ShowAllListFragment.ListType.CUSTOM_USER;

        _fragment.customUserCallbackListener = new ShowAllListFragment.CustomItemCallbackListener() {
            @Override
            public void onSendRequest(int start, final completionHandler cmp) {
                MDL_user.get_user_follower_items(start, true, new completionHandlerWithCache() {
                    @Override
                    public void onCacheLoad(@NonNull ResponseData _rData) {

                    }

                    @Override
                    public void onRequestLoad(@NonNull ResponseData _rData, boolean isDataChanged) {
                        // As elsewhere, cached data is not forwarded; only the server response
                        // reaches cmp.
                        cmp.onRequestLoad(_rData);
                    }
                });
            }
        };
        base.pushFragment(_fragment);
    }

    //==============================================================================================================================
    //#                                      createLinkFromLinkType
    //==============================================================================================================================
    public static String createLinkFromLinkType(LinkType _type, String _id) {
        // Builds paths that have no scheme and end with '/', and that getLinkType reads back to
        // the same kind and numeric id. VIDEO_CATEGORY, UNKNOWN and any other kind give "". E.g.
        // (ITEM, "7") gives "linkhost.example/items/view/single/7/".
        String ret;
        switch (_type) {
            // Placing default first does not change matching; it runs only when no case label
            // fits.
            default:
                ret = "";
                break;
            case ITEM:
                ret = "linkhost.example/items/view/single/" + _id + "/";
                break;
            case DN_BLOCK:
                ret = "linkhost.example/main/dyn-block/" + _id + "/";
                break;
            case VIDEO:
                ret = "linkhost.example/video/videos/" + _id + "/";
                break;
            case BOARD:
                ret = "linkhost.example/board/view/" + _id + "/";
                break;
            case ARAYESHGAH:
                ret = "linkhost.example/arayeshgah/view/" + _id + "/";
                break;
            case USER:
                ret = "linkhost.example/user/profile/" + _id + "/";
                break;
            case ITEM_COMMENT:
                ret = "linkhost.example/go-to/item-comment/" + _id + "/";
                break;
        }
        return ret;
    }
}
