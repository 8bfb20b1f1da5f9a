/*
 * Routes user-related view actions to the model and delivers the model's answers back to the
 * screen that asked. handleViewEvent passes an ActionEvent to UserModel, either on the calling
 * thread or on an AsyncTask thread that also registers the event's request with the hosting
 * activity. handleModelEvent takes a ModelEvent that carries that same ActionEvent and posts
 * successful results (code 200) to the sending activity or fragment on the UI thread; every other
 * outcome goes to handleErrorModelEvent. handleSwitchActivity and handleSwitchFragment turn an
 * action code into a new activity or a fragment handed to switchFragment. The only state is the
 * lazily created singleton.
 */
package com.seldatix.dmshyperion.dmscore.controller;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;

import com.seldatix.dmshyperion.dmscore.global.ActionEvent;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.lib.network.http.HTTPRequest;
import com.seldatix.dmshyperion.dmscore.model.UserModel;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.view.main.MienManagerAfterLoginActivity;
import com.seldatix.dmshyperion.dmscore.view.StaffNotificationListActivity;
import com.seldatix.dmshyperion.dmscore.view.main.AdminActivity;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.ChangePasswordView;
import com.seldatix.dmshyperion.dmscore.view.main.CheckerActivity;
import com.seldatix.dmshyperion.dmscore.view.main.DirectorManagerActivity;
import com.seldatix.dmshyperion.dmscore.view.main.DriverPersonActivity;
import com.seldatix.dmshyperion.dmscore.view.main.GlobalBaseActivity;
import com.seldatix.dmshyperion.dmscore.view.main.MienManagerActivity;
import com.seldatix.dmshyperion.dmscore.view.main.SalesPersonActivity;
import com.seldatix.dmshyperion.dmscore.view.main.SupervisorActivity;
import com.seldatix.dmshyperion.dmscore.view.main.TBHVActivity;
import com.seldatix.dmshyperion.dmscore.view.sale.customer.CustomerLocationUpdateView;
import com.seldatix.dmshyperion.dmscore.view.sale.customer.CustomerRouteView;
import com.seldatix.dmshyperion.dmscore.view.sale.depot.ProductListView;
import com.seldatix.dmshyperion.dmscore.view.sale.depot.StatisticsTotalProductsView;
import com.seldatix.dmshyperion.dmscore.view.sale.image.FullImageView;
import com.seldatix.dmshyperion.dmscore.view.sale.indebtedness.IndebtednessListView;
import com.seldatix.dmshyperion.dmscore.view.sale.order.FindProductAddOrderListView;
import com.seldatix.dmshyperion.dmscore.view.sale.order.ListOrderView;
import com.seldatix.dmshyperion.dmscore.view.sale.promotion.ListCustomerAttentProgram;
import com.seldatix.dmshyperion.dmscore.view.sale.promotion.PromotionProgramView;
import com.seldatix.dmshyperion.dmscore.view.tbhv.TBHVAfterLoginActivity;

public class UserController extends AbstractController {

    /**
     * Holds the one controller that getInstance returns; it stays null until the first getInstance
     * call creates it.
     */
    static volatile UserController instance;

    /**
     * Protected so that code outside the package and its subclasses obtains the controller through
     * getInstance rather than constructing its own.
     */
    protected UserController() {

    }

    public static UserController getInstance() {
        if (instance == null) {
            instance = new UserController();
        }
        return instance;
    }

    //region Methods
    @Override
    public void handleViewEvent(final ActionEvent actionEvent) {
        // isUsingAsyntask picks the thread: true runs the model call on a background AsyncTask
        // thread, false runs it right away on the caller's thread.
        if (actionEvent.isUsingAsyntask) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    // Stamps the event with time since boot (elapsedRealtime keeps counting during
                    // deep sleep) just before the model starts work, so later code can measure
                    // elapsed time from this point.
                    actionEvent.startTimeFromBootActive = SystemClock.elapsedRealtime();
                    // Runs on the background thread, so anything the model does synchronously here
                    // keeps this task busy but leaves the UI thread free.
                    UserModel.getInstance().handleControllerEvent(UserController.this, actionEvent);
                    // Finds the hosting GlobalBaseActivity: an Activity sender is cast directly
                    // and a Fragment sender gives its activity. Any other Activity subclass would
                    // throw ClassCastException. A fragment that is no longer attached gives null,
                    // and then registration is skipped.
                    GlobalBaseActivity sender = null;
                    if (actionEvent.sender instanceof Activity) {
                        sender = (GlobalBaseActivity) actionEvent.sender;
                    } else if (actionEvent.sender instanceof Fragment) {
                        sender = (GlobalBaseActivity) ((Fragment) actionEvent.sender).getActivity();
                    }
                    // Registration happens after handleControllerEvent returns, so a request the
                    // model set on the event during that call is included. With no request or no
                    // host activity, nothing is registered.
                    if (actionEvent.request != null && sender != null) {
                        sender.addProcessingRequest(actionEvent.request, actionEvent.isBlockRequest);
                    }
                    return null;
                }
            }.execute();
        } else {
            // Synchronous path: no start time is recorded and the request is never registered with
            // the activity.
            UserModel.getInstance().handleControllerEvent(this, actionEvent);
        }
    }

    @Override
    public void handleModelEvent(final ModelEvent modelEvent) {
        // 200 is the success code; every other code skips delivery and goes straight to the error
        // handler at the bottom.
        if (modelEvent.getModelCode() == 200) {
            ActionEvent actionEvent = modelEvent.getActionEvent();
            final HTTPRequest request = actionEvent.request;
            // A success with no sender, or with a request that is no longer alive, is turned into
            // an error with logging switched off. A null request counts as alive here, so events
            // without a request are still delivered.
            if (actionEvent.sender == null || (request != null && !request.isAlive())) {
                modelEvent.setIsSendLog(false);
                handleErrorModelEvent(modelEvent);
                return;
            }
            // Senders that are neither a GlobalBaseActivity nor a BaseFragment fall through both
            // branches, so their successful result is dropped without reaching any handler.
            if (actionEvent.sender instanceof GlobalBaseActivity) {
                final GlobalBaseActivity sender = (GlobalBaseActivity) actionEvent.sender;
                if (sender == null || sender.isFinished) {
                    return;
                }
                // handleModelEvent may be called off the UI thread, so view updates are posted to
                // it. isFinished is checked again inside run because the activity can finish
                // between posting and running.
                sender.runOnUiThread(new Runnable() {
                    public void run() {
                        GlobalBaseActivity activity = sender;
                        if (activity != null && !activity.isFinished) {
                            activity.handleModelViewEvent(modelEvent);
                        }
                    }
                });
            } else if (actionEvent.sender instanceof BaseFragment) {
                // A fragment also needs an attached activity, because its UI thread is reached
                // through getActivity; a detached or finished fragment gets nothing.
                final BaseFragment sender = (BaseFragment) actionEvent.sender;
                if (sender == null || sender.getActivity() == null || sender.isFinished) {
                    return;
                }
                sender.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        BaseFragment fragment = sender;
                        // Rechecked at run time: the fragment may have been detached or finished
                        // after the post, and getActivity would then be null.
                        if (fragment != null && fragment.getActivity() != null && !fragment.isFinished) {
                            fragment.handleModelViewEvent(modelEvent);
                        }
                    }
                });
            }
        } else {
            // Non-200 results keep whatever send-log flag the model set, unlike the dead-sender
            // case above, which forces it off.
            handleErrorModelEvent(modelEvent);
        }
    }

    @Override
    public void handleSwitchActivity(ActionEvent actionEvent) {
        Intent intent = null;
        Bundle extras = null;
        // Every case casts sender to GlobalBaseActivity and viewData to Bundle, so a fragment
        // sender or non-Bundle view data throws ClassCastException. Null view data just means no
        // extras. Unlike the fragment path, the action code is not added to the intent. Action
        // codes with no case do nothing.
        switch (actionEvent.action) {
            case ActionEventConstant.GO_TO_SUPERVISOR_VIEW: {
                GlobalBaseActivity sender = (GlobalBaseActivity) actionEvent.sender;
                extras = (Bundle) actionEvent.viewData;
                intent = new Intent(sender, SupervisorActivity.class);
                if (extras != null) {
                    intent.putExtras(extras);
                }
                sender.startActivity(intent);
                break;

            }
            case ActionEventConstant.GO_TO_TBHV_VIEW: {
                GlobalBaseActivity sender = (GlobalBaseActivity) actionEvent.sender;
                extras = (Bundle) actionEvent.viewData;
                intent = new Intent(sender, TBHVActivity.class);
                if (extras != null) {
                    intent.putExtras(extras);
                }
                sender.startActivity(intent);
                break;
            }
            case ActionEventConstant.GO_TO_SALE_PERSON_VIEW: {
                GlobalBaseActivity sender = (GlobalBaseActivity) actionEvent.sender;
                extras = (Bundle) actionEvent.viewData;
                intent = new Intent(sender, SalesPersonActivity.class);
                if (extras != null) {
                    intent.putExtras(extras);
                }
                sender.startActivity(intent);
                break;
            }
            case ActionEventConstant.GO_TO_NVGH_VIEW: {
                GlobalBaseActivity sender = (GlobalBaseActivity) actionEvent.sender;
                extras = (Bundle) actionEvent.viewData;
                intent = new Intent(sender, DriverPersonActivity.class);
                if (extras != null) {
                    intent.putExtras(extras);
                }
                sender.startActivity(intent);
                break;
            }
            // Opens the same SupervisorActivity as GO_TO_SUPERVISOR_VIEW; the two can only differ
            // through the extras the caller supplies.
            case ActionEventConstant.GO_TO_SUPERVISOR_PERSON_DETAIL_VIEW: {

                GlobalBaseActivity sender = (GlobalBaseActivity) actionEvent.sender;
                extras = (Bundle) actionEvent.viewData;
                intent = new Intent(sender, SupervisorActivity.class);
                if (extras != null) {
                    intent.putExtras(extras);
                }
                sender.startActivity(intent);
                break;
            }

            case ActionEventConstant.GO_TO_CHECKER_VIEW: {
                GlobalBaseActivity sender = (GlobalBaseActivity) actionEvent.sender;
                extras = (Bundle) actionEvent.viewData;
                intent = new Intent(sender, CheckerActivity.class);
                if (extras != null) {
                    intent.putExtras(extras);
                }
                sender.startActivity(intent);
                break;
            }

            case ActionEventConstant.GO_TO_ADMIN_KHO: {
                GlobalBaseActivity sender = (GlobalBaseActivity) actionEvent.sender;
                extras = (Bundle) actionEvent.viewData;
                intent = new Intent(sender, AdminActivity.class);
                if (extras != null) {
                    intent.putExtras(extras);
                }
                sender.startActivity(intent);
                break;
            }

            case ActionEventConstant.GO_TO_MIEN_MANAGER_VIEW: {
                GlobalBaseActivity sender = (GlobalBaseActivity) actionEvent.sender;
                extras = (Bundle) actionEvent.viewData;
                intent = new Intent(sender, MienManagerActivity.class);
                if (extras != null) {
                    intent.putExtras(extras);
                }
                sender.startActivity(intent);
                break;
            }

            case ActionEventConstant.GO_TO_DIRECTOR_MANAGER_VIEW: {
                GlobalBaseActivity sender = (GlobalBaseActivity) actionEvent.sender;
                extras = (Bundle) actionEvent.viewData;
                intent = new Intent(sender, DirectorManagerActivity.class);
                if (extras != null) {
                    intent.putExtras(extras);
                }
                sender.startActivity(intent);
                break;
            }
            case ActionEventConstant.GO_TO_MIEN_MANAGER_AFTER_LOGIN_VIEW: {
                GlobalBaseActivity sender = (GlobalBaseActivity) actionEvent.sender;
                extras = (Bundle) actionEvent.viewData;
                intent = new Intent(sender, MienManagerAfterLoginActivity.class);
                if (extras != null) {
                    intent.putExtras(extras);
                }
                sender.startActivity(intent);
                break;
            }

            case ActionEventConstant.GO_TO_TBHV_AFTER_LOGIN_VIEW: {
                GlobalBaseActivity sender = (GlobalBaseActivity) actionEvent.sender;
                extras = (Bundle) actionEvent.viewData;
                intent = new Intent(sender, TBHVAfterLoginActivity.class);
                if (extras != null) {
                    intent.putExtras(extras);
                }
                sender.startActivity(intent);
                break;
            }

            // Same target as GO_TO_SALE_PERSON_VIEW; any detail-specific behaviour must come from
            // the extras.
            case ActionEventConstant.GO_TO_SALE_PERSON_DETAIL_VIEW: {
                GlobalBaseActivity sender = (GlobalBaseActivity) actionEvent.sender;
                extras = (Bundle) actionEvent.viewData;
                intent = new Intent(sender, SalesPersonActivity.class);
                if (extras != null) {
                    intent.putExtras(extras);
                }
                sender.startActivity(intent);
                break;
            }

            // Four notification actions (supervisor, sales person, ASM, RSM) all open
            // StaffNotificationListActivity, so the caller's extras are the only thing telling the
            // list which role it serves.
            case ActionEventConstant.GO_TO_SUPERVISOR_NOTIFICATION_VIEW: {
                GlobalBaseActivity sender = (GlobalBaseActivity) actionEvent.sender;
                extras = (Bundle) actionEvent.viewData;
                intent = new Intent(sender, StaffNotificationListActivity.class);
                if (extras != null) {
                    intent.putExtras(extras);
                }
                sender.startActivity(intent);
                break;
            }
            case ActionEventConstant.GO_TO_SALE_PERSON_NOTIFICATION_VIEW: {
                GlobalBaseActivity sender = (GlobalBaseActivity) actionEvent.sender;
                extras = (Bundle) actionEvent.viewData;
                intent = new Intent(sender, StaffNotificationListActivity.class);
                if (extras != null) {
                    intent.putExtras(extras);
                }
                sender.startActivity(intent);
                break;
            }

            case ActionEventConstant.GO_TO_ASM_NOTIFICATION_VIEW: {
                GlobalBaseActivity sender = (GlobalBaseActivity) actionEvent.sender;
                extras = (Bundle) actionEvent.viewData;
                intent = new Intent(sender, StaffNotificationListActivity.class);
                if (extras != null) {
                    intent.putExtras(extras);
                }
                sender.startActivity(intent);
                break;
            }

            case ActionEventConstant.GO_TO_RSM_NOTIFICATION_VIEW: {
                GlobalBaseActivity sender = (GlobalBaseActivity) actionEvent.sender;
                extras = (Bundle) actionEvent.viewData;
                intent = new Intent(sender, StaffNotificationListActivity.class);
                if (extras != null) {
                    intent.putExtras(extras);
                }
                sender.startActivity(intent);
                break;
            }

        }
    }

    @Override
    public boolean handleSwitchFragment(ActionEvent actionEvent) {
        // Resolves the activity that will host the fragment from either an Activity sender or a
        // Fragment sender's activity; other sender types leave it null.
        Activity sender = null;
        if (actionEvent.sender instanceof Activity) {
            sender = (Activity) actionEvent.sender;
        } else if (actionEvent.sender instanceof Fragment) {
            Fragment senderFragment = (Fragment) actionEvent.sender;
            sender = senderFragment.getActivity();
        }
        // Returns false instead of switching when there is no host or it is already finishing, so
        // callers can tell the switch did not happen.
        if (sender == null || sender.isFinishing()) {
            return false;
        }
        // Hides the soft keyboard before the swap.
        GlobalUtil.forceHideKeyboard(sender);

        Bundle extras = null;
        // Unlike handleSwitchActivity, view data that is not a Bundle is ignored rather than cast,
        // and the fragment then gets null extras.
        if (actionEvent.viewData instanceof Bundle) {
            extras = (Bundle) actionEvent.viewData;
        }
        BaseFragment fragment = null;
        // Most targets go on the back stack; the cases below that clear this flag replace the
        // screen without an entry to return to.
        boolean addToBackStack = true;
        if (extras != null) {
            // Writes the action code into the caller's own Bundle under "intentSwitchAction" so
            // the new fragment can tell which action opened it. With no Bundle the fragment
            // receives null and no action code.
            extras.putInt("intentSwitchAction", actionEvent.action);
        }
        switch (actionEvent.action) {
            case ActionEventConstant.GO_TO_LIST_ORDER:
                fragment = ListOrderView.newInstance(extras);
                break;

            case ActionEventConstant.GO_TO_LIST_PRODUCTS_ADD_ORDER_LIST: {

                fragment = FindProductAddOrderListView.getInstance(extras);
                addToBackStack = false;

                break;

            }

            case ActionEventConstant.GO_TO_PRODUCT_LIST: {
                fragment = ProductListView.newInstance(extras);
                break;
            }
            // CHANGE_PASS ignores extras. A new ChangePasswordView is built first only to read its
            // tag; if a fragment with that tag is already in the manager, fragment stays null and
            // the method returns false, so a second copy is never shown.
            case ActionEventConstant.CHANGE_PASS:
                BaseFragment viewFragment = ChangePasswordView
                        .newInstance();
                Fragment fragmentLocal = sender.getFragmentManager()
                        .findFragmentByTag(viewFragment.getTAG());
                if (fragmentLocal == null) {
                    fragment = viewFragment;
                }
                addToBackStack = false;
                break;
            case ActionEventConstant.GO_TO_INDEBTEDNESS_LIST_VIEW:
                fragment = IndebtednessListView.getInstance(extras);
                addToBackStack = false;
                break;
            case ActionEventConstant.GO_TO_STATISTICS_TOTAL_PRODUCT:
                fragment = StatisticsTotalProductsView.getInstance(extras);
                addToBackStack = false;
                break;

            case ActionEventConstant.GO_TO_CUSTOMER_ROUTE:
                fragment = CustomerRouteView.getInstance(extras);
                break;

            case ActionEventConstant.ACTION_LOAD_IMAGE_FULL:
                fragment = FullImageView.newInstance(extras);
                addToBackStack = false;
                break;

            case ActionEventConstant.GO_TO_PROMOTION_PROGRAM:
                fragment = PromotionProgramView.getInstance(extras);
                break;

            case ActionEventConstant.GOTO_CUSTOMER_LOCATION:
                fragment = CustomerLocationUpdateView.newInstance(extras);
                addToBackStack = false;
                break;

            case ActionEventConstant.GO_TO_LIST_CUSTOMER_ATTEND_PROGRAM:
                fragment = ListCustomerAttentProgram.getInstance(extras);
                addToBackStack = false;
                break;
        }
        // Returns switchFragment's result. An unknown action code or a change-password view that
        // is already showing leaves fragment null and returns false.
        if (fragment != null) {
            return switchFragment(sender, fragment, addToBackStack);
        }
        return false;
    }
    //endregion Methods
}
