/*
 * Runs one favorites-sync request at a time against the configured sync URL and can show a
 * cancelable progress dialog while it runs. startRequest builds a SyncRequestor/SyncResponsor pair
 * and hands them to a fresh SyncNetDataProvider with this object as its callback. The provider
 * then reports back through onNetDataReceived, onNetDataError or onNetDataFinished, and each of
 * these closes the dialog. Results leave only as messages to the Handler given to setHandler, so
 * setHandler must be called before a request ends. The provider and dialog fields are shared
 * between the request methods and the dialog listeners, which set them to null on cancel.
 */
package com.autonavi.minimap.save.sync;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.autonavi.amap.R;
import com.autonavi.minimap.util.ConfigerHelper;
import com.autonavi.minimap.widget.ProgressDlg;

public class SyncFavoritesModule implements SyncNetDataCallBack {

    protected Context context_ = null;
    /**
     * Dialog title and message text, loaded from resources in the constructor. setProgessMessage
     * changes only a dialog created afterwards, because createProgressBar reuses a dialog that
     * still exists.
     */
    private String title_ = null;
    private String message_ = null;
    private String error_message = null;
    /**
     * Provider of the current request. It is null before the first request and after any cancel,
     * so every use checks it first.
     */
    protected SyncNetDataProvider net_data_provider = null;

    protected ProgressDlg progress_dialog;
    protected Handler handler_;
    /**
     * When false, createProgressBar does nothing and requests run without a dialog.
     */
    private boolean show_progress = true;


    /**
     * Loads the default title, message and error text from string resources; no request starts
     * here.
     */
    public SyncFavoritesModule(Context c) {
        context_ = c;
        title_ = context_.getResources().getText(R.string.ic_net_proc_waiting)
                .toString();
        error_message = context_.getResources().getText(
                R.string.ic_net_error_tipinfo).toString();
        message_ = context_.getResources().getText(
                R.string.ic_net_proc_querydata).toString();
    }

    public void startRequest(String query) {
        // A request that is still running and not canceled is kept: the call only re-shows its
        // dialog, if one exists, and the new query is dropped.
        if (net_data_provider != null && net_data_provider.isRunning()
                && !net_data_provider.isCanceled()) {
            if (progress_dialog != null) {
                progress_dialog.show();
            }
            return;
        }
        // Clears any leftover dialog so that createProgressBar builds a new one with the current
        // title and message instead of reusing the old one.
        destroyProgressBar();

        String url = ConfigerHelper.getInstance(context_).getFavorSyncUrl();

        // 封装请求包
        SyncRequestor requestor_ = new SyncRequestor(url, query);
        SyncResponsor responsor_ = new SyncResponsor();
        // Each request gets a new provider; a finished or canceled one is simply replaced.
        net_data_provider = new SyncNetDataProvider(context_);
        net_data_provider.setRequestor(requestor_);
        net_data_provider.setResponseor(responsor_);
        net_data_provider.setNetDataCallBack(this);

        createProgressBar();
        net_data_provider.startNetRequestor();
    }

    public void setHandler(Handler handler) {
        handler_ = handler;
    }

    protected void setProgessMessage(String msg) {
        message_ = msg;
    }

    protected void setProgessMessage(String title, String msg) {
        title_ = title;
        message_ = msg;
    }

    protected String getErrorMessage() {
        return error_message;
    }

    protected void setErrorMessage(String msg) {
        error_message = msg;
    }

    /**
     * 控制进度条是否显示。
     */
    public void setShowProgress(boolean show) {
        this.show_progress = show;
    }

    protected void createProgressBar() {
        if (show_progress) {
            if (progress_dialog == null) {
                progress_dialog = new ProgressDlg(context_, message_);
                progress_dialog.setTitle(title_);
                progress_dialog.setCancelable(true);
                progress_dialog
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            // A user cancel stops and drops the provider and clears the dialog
                            // field, so the next startRequest starts a new request instead of only
                            // re-showing.
                            public void onCancel(DialogInterface dialog) {
                                // 关闭网络
                                if (net_data_provider != null) {
                                    net_data_provider.cancel();
                                    net_data_provider = null;
                                }
                                if (progress_dialog != null) {
                                    progress_dialog.dismiss();
                                }
                                progress_dialog = null;
                            }
                        });
                // This listener only cancels the network and drops the provider; it does not
                // dismiss the dialog.
                progress_dialog.setOnSearchKeyEvent(new ProgressDlg.OnSearchKeyEvent() {
                    public void onSearchKeyEvent() {
                        // 关闭网络
                        if (net_data_provider != null) {
                            net_data_provider.cancel();
                            net_data_provider = null;
                        }
                    }
                });
            }
            progress_dialog.show();
        }

    }

    public void cancelNetwork() {
        // Acts only on a live, uncanceled request; otherwise both the provider and the dialog are
        // left as they are.
        if (net_data_provider != null && net_data_provider.isRunning()
                && !net_data_provider.isCanceled()) {
            // 关闭网络
            if (net_data_provider != null) {
                net_data_provider.cancel();
                net_data_provider = null;
            }
            destroyProgressBar();
        }
    }

    public void destroyProgressBar() {
        if (progress_dialog != null) {
            progress_dialog.dismiss();
            progress_dialog = null;
        }
    }

    public void onNetDataError(SyncRequestor requestor, SyncResponsor response) {
        destroyProgressBar();
        // Failures reach the handler as message 1002, with the responsor's result description as
        // obj.
        Message message = handler_.obtainMessage(1002, response.getResultDesc());
        handler_.sendMessage(message);
    }

    public void onNetDataReceived(SyncRequestor requestor,
            SyncResponsor response) {
        destroyProgressBar();
        // A null response is also reported as 1002, with fixed text instead of a description, so
        // both failure paths share one code; success is 1001 with the responsor as obj.
        if (response != null) {
            Message message = handler_.obtainMessage(1001);
            message.obj=response;
            handler_.sendMessage(message);
        } else {
            Message message = handler_.obtainMessage(1002, "网络请求失败");
            handler_.sendMessage(message);
        }
    }

    public void onNetDataFinished(SyncRequestor requestor) {
        destroyProgressBar();
    }

    /**
     * Sends nothing, so the handler gets no message for a canceled request.
     */
    public void onNetCanceled(SyncRequestor requestor) {

    }

}
