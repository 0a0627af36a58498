/*
 * Shared screen helpers for an Activity: slide-down toast banners added over the content view, a
 * touch lock with a dimming overlay, re-login when a request comes back unauthorized, and a board
 * picker that can also create a board. Network helpers answer through callbacks.
 * handle_error_request either shows a toast and tells an AuthorizeHandler false, or, for an
 * unauthorized error with auto-login, starts reLogin. reLogin retries a login with the stored
 * credentials and falls back to a login prompt. The board picker and board creation call each
 * other and re-run themselves after a successful re-login. The context passed in must be an
 * Activity, because the toast code casts it to one.
 */
package com.teldabex.android;

import Custom.View.UIAlertView;
import Custom.View.UIEditText;
import Custom.View.UIIconView;
import Custom.View.UIIndicatorLoader;
import Custom.View.UILabel;
import Custom.View.UIPageLoader;

import GlobalObjects.AuthorizeHandler;
import GlobalObjects.ResponseData;
import GlobalObjects.ResponseError;
import GlobalObjects.ToastType;
import GlobalObjects.completionHandler;
import GlobalObjects.obj_user;
import GlobalObjects.obj_user_board;

import Helper.HP_uiview;
import Helper.Misc_func;

import Managers.UsersManager;

import Model.MDL_board;
import Model.MDL_user;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Built per screen from its context and window. pageLoader and indicatorLoader are public so a
 * screen can drive the same loaders these helpers show and hide.
 */
public class BaseView {
    // ********************************************************************************************
    // Public properties
    // ********************************************************************************************
    public UIPageLoader pageLoader;
    public UIIndicatorLoader indicatorLoader;

    // ********************************************************************************************
    // Private properties
    // ********************************************************************************************
    private Context mContext;
    /**
     * Retries left for login(). reLogin sets it to 5, and each retried failure takes one.
     */
    private int reAuthorize_count;
    /**
     * Shared between the accept and dismiss listeners of the login prompt. True means a result has
     * been or is being delivered, so a dismiss must not also report false.
     */
    private boolean isLoginResponseSentAlready;
    /**
     * Full-screen dimming layer put on the window while touch is disabled. It is one instance,
     * attached only while it has no parent.
     */
    private LinearLayout translucentLayer;
    private Window mWindow;
    /**
     * Guards disableUserInteraction so a repeated disable neither sets the window flag again nor
     * adds the overlay twice.
     */
    private boolean isTouchDisabled = false;
    /**
     * Tag put on every toast banner so removeAllToast can pick them out from the content view's
     * children.
     */
    private int TOAST_ADDED_TAG = 1119;

    // ********************************************************************************************
    // Interface and callbacks
    // ********************************************************************************************
    public interface BoardSelectionHandler {
        /**
         * Receives the chosen board, or null when the list or creation dialog is dismissed, the
         * inputs are empty, or re-login fails.
         */
        void onSelect(@Nullable obj_user_board selected_board);
    }

    // ********************************************************************************************
    // Initialize
    // ********************************************************************************************
    public BaseView(Context ctx, Window window) {
        pageLoader = new UIPageLoader(ctx);
        indicatorLoader = new UIIndicatorLoader(ctx);
        mContext = ctx;
        mWindow = window;

        // Create Translucent Layer
        translucentLayer = new LinearLayout(mContext);
        // ARGB colour with alpha 0x55, so the layer dims the screen without hiding it.
        translucentLayer.setBackgroundColor(0x55000000);
        // Stays hidden until disableUserInteraction attaches the layer and fades it in.
        translucentLayer.setVisibility(View.GONE);
    }

    // ********************************************************************************************
    // Toast messages
    // ********************************************************************************************
    public void show_text(final String text, final ToastType type) {
        // Add contentView
        Activity act = (Activity) mContext;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Inflated with no parent and later laid over the Activity's content at full width. It
        // starts GONE so slideDown can reveal it.
        final LinearLayout ToastContainer = (LinearLayout) LayoutInflater.from(act).inflate(R.layout.header_toast, null);
        ToastContainer.setVisibility(View.GONE);
        ToastContainer.setBackgroundColor(type.getColor());
        ToastContainer.setTag(TOAST_ADDED_TAG);

        UILabel title = ToastContainer.findViewById(R.id.toast_text);
        title.setText(text);

        // addContentView stacks the banner above the existing layout rather than replacing it.
        act.addContentView(ToastContainer, lp);

        // Show Toast
        Animations.slideDown(ToastContainer, 0, null);
        // Auto-hide timer: ERROR banners stay 6 seconds, every other type 5.
        final Handler timerHandler = new Handler();
        final Runnable timerRunnable = new Runnable() {
            @Override
            public void run() {
                hideToast(ToastContainer);
            }
        };
        if (type == ToastType.ERROR) {
            timerHandler.postDelayed(timerRunnable, 6000);
        } else {
            timerHandler.postDelayed(timerRunnable, 5000);
        }

        UIIconView close_btn = ToastContainer.findViewById(R.id.toast_close);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the pending auto-hide so the banner is not animated out a second time.
                timerHandler.removeCallbacks(timerRunnable);
                hideToast(ToastContainer);
            }
        });
    }

    private void hideToast(LinearLayout ToastContainer) {
        Animations.slideUp(ToastContainer);
    }

    /**
     * Hides every banner still on screen. The instanceof check skips children whose tag is missing
     * or is not an Integer before the cast.
     */
    protected void removeAllToast() {
        View root = ((Activity) mContext).findViewById(android.R.id.content);
        for (int index = 0; index < ((ViewGroup) root).getChildCount(); index++) {
            View child = ((ViewGroup) root).getChildAt(index);
            if (child.getTag() instanceof Integer && (int) child.getTag() == TOAST_ADDED_TAG) {
                hideToast((LinearLayout) child);
            }
        }
    }

    // ********************************************************************************************
    // Handle Error HTTP Requests
    // ********************************************************************************************
    private void showLogin(final AuthorizeHandler cmp, final Context ctx) {
        // The username field is prefilled with the stored user's name; the password field starts
        // empty.
        obj_user userData = UsersManager.sharedInstance().getCurrentUserData(true);
        String defaultUsername = userData.username;

        final UIAlertView alertView = new UIAlertView(ctx, UIAlertView.ActionType.PROMPT);
        alertView.setItemTitle(null);
        alertView.setItemDescription(Main_App.getStr(R.string.un_authorized_user_description));

        LinearLayout container = new LinearLayout(ctx);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        final UIEditText username_input = new UIEditText(ctx);
        LinearLayout.LayoutParams param_username = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Misc_func.getPx(50));
        param_username.setMargins(Misc_func.getPx(20), Misc_func.getPx(15), Misc_func.getPx(20), Misc_func.getPx(15));
        username_input.setLayoutParams(param_username);
        username_input.setHint(R.string.username);
        username_input.setGravity(Gravity.CENTER);
        username_input.setText(defaultUsername);

        final UIEditText password_input = new UIEditText(ctx);
        LinearLayout.LayoutParams param_password = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Misc_func.getPx(50));
        param_password.setMargins(Misc_func.getPx(20), 0, Misc_func.getPx(20), Misc_func.getPx(10));
        password_input.setLayoutParams(param_password);
        password_input.setHint(R.string.password);
        password_input.setGravity(Gravity.CENTER);
        password_input.setTransformationMethod(PasswordTransformationMethod.getInstance());

        container.addView(username_input);
        container.addView(password_input);
        alertView.setContainerContentView(container);

        // Reset for each new prompt, so a dismiss with no successful login reports false to cmp.
        isLoginResponseSentAlready = false;
        alertView.setOnAcceptBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the request starts, so the dismiss that follows a success sends no
                // false result; a failure clears it again, so a later dismiss reports false.
                isLoginResponseSentAlready = true;
                String username = username_input.getText().toString();
                String password = password_input.getText().toString();
                pageLoader.show();
                MDL_user.Login(username, password, new completionHandler() {
                    @Override
                    public void onRequestLoad(@NonNull ResponseData data) {
                        pageLoader.hide();
                        // On success the handler is told and the dialog is closed. On failure the
                        // dialog stays open so the user can try again; the handler hears of it only
                        // if the dialog is then dismissed.
                        if (data.isCorrect) {
                            cmp.onReAuthorize(true);
                            alertView.dismiss();
                        } else if (data.error != null) {
                            if (data.error.type == ResponseError.errorType.UN_AUTHORIZED) {
                                show_text(Main_App.getStr(R.string.wrong_username_or_password), ToastType.ERROR);
                                isLoginResponseSentAlready = false;
                            } else {
                                // Other errors get the generic toast. isAutoLogin is false and no
                                // handler is passed, so this cannot start another re-login.
                                handle_error_request(data.error, false, null);
                                isLoginResponseSentAlready = false;
                            }
                        } else {
                            isLoginResponseSentAlready = false;
                        }
                    }
                });
            }
        });

        alertView.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Any dismiss ends here, whether by cancel or after a success. The flag decides
                // whether cmp still needs a false.
                if (!isLoginResponseSentAlready) {
                    cmp.onReAuthorize(false);
                }
                console.e("not authtt", "not retry");
            }
        });

        alertView.show();
    }

    /**
     * Logs in with the stored username and password. Success answers true. An unauthorized reply
     * means the stored credentials were refused, so the user is asked through showLogin. No
     * internet shows a toast and answers false at once. Any other error retries after 500 ms while
     * reAuthorize_count lasts. From reLogin's count of 5 that is at most six requests: five
     * retries take the count to 0, and the sixth failure answers false.
     */
    private void login(final AuthorizeHandler cmp, final Context ctx) {
        obj_user userData = UsersManager.sharedInstance().getCurrentUserData(true);
        pageLoader.show();
        MDL_user.Login(userData.username, userData.password, new completionHandler() {
            @Override
            public void onRequestLoad(@NonNull ResponseData data) {
                pageLoader.hide();
                if (data.isCorrect) {
                    cmp.onReAuthorize(true);
                    console.e("reAuthorizeddd..", "aaatttttt");
                } else if (data.error != null) {
                    if (data.error.type == ResponseError.errorType.UN_AUTHORIZED) {
                        showLogin(cmp, ctx);
                    } else if (data.error.type == ResponseError.errorType.UNABLE_CONNECT_INTERNET) {
                        handle_error_request(data.error, false, null);
                        cmp.onReAuthorize(false);
                    } else if (reAuthorize_count > 0) {
                        reAuthorize_count--;
                        Misc_func.delay(500, new Misc_func.closure() {
                            @Override
                            public void onCall() {
                                login(cmp, ctx);
                            }
                        });
                    } else {
                        cmp.onReAuthorize(false);
                    }
                } else {
                    // A failed response with no error object also ends with false.
                    cmp.onReAuthorize(false);
                }
            }
        });
    }

    /**
     * Entry point for re-login. Resetting the count here gives each new re-login its full set of
     * retries, while login itself only counts down.
     */
    protected void reLogin(final AuthorizeHandler cmp) {
        reAuthorize_count = 5;
        login(cmp, mContext);
    }

    /**
     * With isAutoLogin true, an unauthorized error starts reLogin and shows no toast, and cmp
     * hears the login result instead. Every other error shows its message as a toast, in its own
     * toast type or ERROR when it has none, and then tells cmp false. A null error only tells cmp
     * false. With isAutoLogin false, unauthorized is handled like any other error.
     */
    public void handle_error_request(@Nullable ResponseError error, boolean isAutoLogin, @Nullable final AuthorizeHandler cmp) {
        if (error != null) {
            switch (error.type) {
                case UN_AUTHORIZED:
                    if (isAutoLogin) {
                        reLogin(cmp);
                        return;
                    }
                    break;
            }
            ToastType type = (error.errorToastType == null) ? ToastType.ERROR : error.errorToastType;
            show_text(error.value(), type);
            if (cmp != null) cmp.onReAuthorize(false);
        } else if (cmp != null) {
            cmp.onReAuthorize(false);
        }
    }

    // ********************************************************************************************
    // Public methods
    // ********************************************************************************************
    public void disableUserInteraction(boolean isDisable, boolean isTranslucent) {
        // Disabling sets FLAG_NOT_TOUCHABLE so the window gets no touches. When isTranslucent is
        // set it also attaches the dimming layer and fades it in; the parent check stops it being
        // added twice.
        if (isDisable) {
            if (!isTouchDisabled) {
                isTouchDisabled = true;
                mWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                if (isTranslucent && translucentLayer.getParent() == null) {
                    mWindow.addContentView(translucentLayer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    Animations.fadeIn(translucentLayer, 200);
                }
            }
        } else {
            // Enabling always clears the flag. The layer is faded out and removed only when
            // isTranslucent is true, so a layer added by a translucent disable goes away only
            // through a call that also passes true.
            isTouchDisabled = false;
            if (isTranslucent) {
                Animations.fadeOut(translucentLayer, 200, new Animations.completed() {
                    @Override
                    public void onCompleted() {
                        Animations.removeView(translucentLayer);
                    }
                });
            }
            mWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * Uses the translucent overlay by default.
     */
    public void disableUserInteraction(boolean isDisable) {
        disableUserInteraction(isDisable, true);
    }

    /**
     * Fetches the user's boards while the indicator shows, with touch optionally locked for the
     * request. isSelectLast hands the last board straight to the handler. Otherwise a list dialog
     * shows the board titles plus a final create-new entry. A failed fetch goes through
     * handle_error_request with auto-login, and after a re-login this method runs again with the
     * same flags.
     */
    private void ShowUserBoards(final boolean isDisableTouch, final boolean isAutoSelectNewBoard, final boolean isSelectLast, final BoardSelectionHandler boardSelectionHandler) {
        indicatorLoader.show();
        if (isDisableTouch) {
            disableUserInteraction(true);
        }

        MDL_user.get_user_boards(null, new completionHandler() {
            @Override
            public void onRequestLoad(@NonNull ResponseData data) {
                indicatorLoader.hide();
                // Unlocks before the result is handled, since the code below may open dialogs or
                // run this method again.
                if (isDisableTouch) {
                    disableUserInteraction(false);
                }

                if (data.isCorrect) {
                    // The data object is read as the list of boards. A null list ends here without
                    // calling the handler.
                    final List<obj_user_board> boards = data.getDataObject();
                    if (boards != null) {
                        if (isSelectLast) {
                            boardSelectionHandler.onSelect(boards.get(boards.size() - 1));
                        } else {
                            // One extra slot holds the create-new entry. With 3 boards the array
                            // has 4 titles, and index 3 is the create option.
                            String[] list_title = new String[boards.size() + 1];
                            for (int i = 0; i < boards.size(); i++) {
                                list_title[i] = boards.get(i).title;
                            }
                            list_title[boards.size()] = Main_App.getStr(R.string.create_new_board);

                            HP_uiview.showListAlert(mContext, null, Main_App.getStr(R.string.please_select_board), list_title, new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Positions below boards.size() are boards. The last position,
                                    // equal to boards.size(), opens the creation dialog.
                                    if (position < boards.size()) {
                                        boardSelectionHandler.onSelect(boards.get(position));
                                    } else {
                                        ShowCreateNewBoard(isAutoSelectNewBoard, boardSelectionHandler);
                                    }
                                }
                            }, new UIAlertView.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    // Closing the list without a choice reports null.
                                    boardSelectionHandler.onSelect(null);
                                }
                            });
                        }
                    }
                } else {
                    // After a successful re-login the boards are fetched again. Otherwise the
                    // error toast has already been shown, and selection ends with null.
                    handle_error_request(data.error, true, new AuthorizeHandler() {
                        @Override
                        public void onReAuthorize(boolean isReAuthorized) {
                            if (isReAuthorized) {
                                ShowUserBoards(isDisableTouch, isAutoSelectNewBoard, isSelectLast, boardSelectionHandler);
                            } else {
                                boardSelectionHandler.onSelect(null);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The public variants never pass isSelectLast; only board creation asks for the last board.
     */
    public void ShowUserBoards(boolean isDisableTouch, boolean isAutoSelectNewBoard, final BoardSelectionHandler boardSelectionHandler) {
        ShowUserBoards(isDisableTouch, isAutoSelectNewBoard, false, boardSelectionHandler);
    }

    public void ShowUserBoards(boolean isAutoSelectNewBoard, final BoardSelectionHandler boardSelectionHandler) {
        ShowUserBoards(false, isAutoSelectNewBoard, false, boardSelectionHandler);
    }

    public void ShowUserBoards(final BoardSelectionHandler boardSelectionHandler) {
        ShowUserBoards(false, false, false, boardSelectionHandler);
    }

    /**
     * Prompts for a title and description, then creates the board. On success the board list is
     * loaded again with touch locked. With isAutoSelectNewBoard set, that reload picks the last
     * board in the returned list instead of showing the dialog. A failed request re-logs in when
     * unauthorized, then opens this prompt again.
     */
    private void ShowCreateNewBoard(final boolean isAutoSelectNewBoard, final BoardSelectionHandler boardSelectionHandler) {
        final Context ctx = mContext;
        final UIAlertView alertView = new UIAlertView(ctx, UIAlertView.ActionType.PROMPT);
        alertView.setItemDescription(Main_App.getStr(R.string.new_board));

        LinearLayout container = new LinearLayout(ctx);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        final UIEditText title_input = new UIEditText(ctx);
        LinearLayout.LayoutParams param_title = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Misc_func.getPx(50));
        param_title.setMargins(Misc_func.getPx(20), Misc_func.getPx(15), Misc_func.getPx(20), Misc_func.getPx(15));
        title_input.setLayoutParams(param_title);
        title_input.setHint(R.string.title);
        title_input.setGravity(Gravity.CENTER);

        final UIEditText description_input = new UIEditText(ctx);
        LinearLayout.LayoutParams param_description = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Misc_func.getPx(50));
        param_description.setMargins(Misc_func.getPx(20), 0, Misc_func.getPx(20), Misc_func.getPx(10));
        description_input.setLayoutParams(param_description);
        description_input.setHint(R.string.description);
        description_input.setGravity(Gravity.CENTER);

        container.addView(title_input);
        container.addView(description_input);
        alertView.setContainerContentView(container);

        alertView.setAcceptButtonText(Main_App.getStr(R.string.create));
        alertView.setOnAcceptBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertView.dismiss();
                String title = title_input.getText().toString();
                String description = description_input.getText().toString();

                // Both fields are required. If either is empty, an error toast is shown and the
                // handler gets null.
                if (!(title.isEmpty() || description.isEmpty())) {
                    pageLoader.show();

                    MDL_board.add_user_board(title, description, new completionHandler() {
                        @Override
                        public void onRequestLoad(@NonNull ResponseData data) {
                            pageLoader.hide();
                            if (data.isCorrect) {
                                if (isAutoSelectNewBoard) {
                                    ShowUserBoards(true, true, true, boardSelectionHandler);
                                } else {
                                    ShowUserBoards(true, false, false, boardSelectionHandler);
                                }
                            } else {
                                handle_error_request(data.error, true, new AuthorizeHandler() {
                                    @Override
                                    public void onReAuthorize(boolean isReAuthorized) {
                                        if (isReAuthorized) {
                                            ShowCreateNewBoard(isAutoSelectNewBoard, boardSelectionHandler);
                                        } else {
                                            boardSelectionHandler.onSelect(null);
                                        }
                                    }
                                });
                            }
                        }
                    });
                } else {
                    show_text(Main_App.getStr(R.string.error_board_empty_title_or_description), ToastType.ERROR);
                    boardSelectionHandler.onSelect(null);
                }
            }
        });
        alertView.setOnItemDismissListener(new UIAlertView.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Closing the prompt without creating anything reports null.
                boardSelectionHandler.onSelect(null);
            }
        });
        alertView.show();
    }
}
