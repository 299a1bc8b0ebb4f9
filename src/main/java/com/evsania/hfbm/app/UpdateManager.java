/*
 * Checks the server for a newer build of the app, asks the user, then downloads the package and
 * hands it to the system installer. checkUpdateInfo records the running version and sends the
 * version request. The response callback opens the notice dialog, whose update button opens the
 * download dialog and calls downloadApk. downloadApk either asks for storage permission or starts
 * mDownApkRunnable on a new thread, which writes the file to the public Downloads folder and
 * reports through mHandler. The handler updates the dialog views and calls installApk when the
 * copy ends; mProgress and mInterceptFlag are the state shared between the UI thread and the
 * download thread.
 */
package com.evsania.hfbm.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evsania.hfbm.app.alert.GenericAlertDialog;
import com.evsania.hfbm.app.request.RequestController;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager extends AppCompatActivity {
    private final static String REQUEST_TAG = UpdateManager.class.getSimpleName();

    /**
     * Percentage written by the download thread after each read; it reaches the progress bar only
     * when a DOWN_UPDATE message is handled.
     */
    private int mProgress;
    private Dialog mDownloadDialog;
    private Dialog mNoticeDialog;
    /**
     * Message codes for mHandler: DOWN_UPDATE refreshes the progress bar, DOWN_OVER installs and
     * closes the download dialog, and DOWN_STATUS shows the text in msg.obj.
     */
    private static final int DOWN_UPDATE = 1;

    private static final int DOWN_OVER = 2;

    private static final int DOWN_STATUS = 3;

    /**
     * Running version, set by checkUpdateInfo; the mUpdate fields below come from the server
     * response and are read by the dialogs and the download thread.
     */
    private String mCurVersionName;
    private int mCurVersion;
    private String mUpdateVersionName;
    private int mUpdateVersion;
    private String mUpdateDownloadUrl;

    private TextView mTextViewVersion;
    private TextView mTextViewStatus;
    private ProgressBar mProgressBar;

    private Thread mDownLoadThread;
    /**
     * Set to true by the download dialog's cancel button and polled by the download loop after
     * each written block; leaving the loop this way sends no DOWN_OVER, so a cancelled download is
     * not installed.
     */
    private boolean mInterceptFlag = false;

    /**
     * Used for dialogs, resources and starting the installer; downloadApk casts it to Activity to
     * request permission, so it has to be an Activity.
     */
    private Context mContext;

    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that created this manager; every view change asked for by the download thread goes through
     * here. DOWN_UPDATE reads mProgress when handled, so several queued updates can show the same
     * value.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    mProgressBar.setProgress(mProgress);
                    break;
                case DOWN_OVER:
                    installApk();
                    mDownloadDialog.dismiss();
                    break;
                case DOWN_STATUS:
                    // The download thread may not touch the dialog's views, so it sends its status
                    // here: the text, and arg1 1 for a failure, in red.
                    mTextViewStatus.setText((String) msg.obj);
                    if (msg.arg1 == 1) {
                        mTextViewStatus.setTextColor(ContextCompat.getColor(mContext, R.color.colorRed));
                    }
                    break;
                default:
                    break;
            }
        };
    };

    public UpdateManager(Context context) {
        this.mContext = context;
    }

    /**
     * Entry point; the running version is stored before the asynchronous request so the response
     * callback has it to compare against.
     */
    public void checkUpdateInfo() {
        this.mCurVersion = Configuration.VERSION_CODE;
        this.mCurVersionName = Configuration.VERSION_NAME;
        this.loadUpdateVersion(this.mContext);
    }

    /**
     * Not cancelable, so the user has to pick a button: update goes on to showDownloadDialog,
     * later only dismisses, and nothing more happens until checkUpdateInfo runs again.
     */
    private void showNoticeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
        builder.setTitle(R.string.title_app_version_update);
        builder.setMessage(this.mContext.getResources().getString(R.string.lab_version) + " [" + this.mCurVersionName +"] -> ["
                + this.mUpdateVersionName + "]\n " + this.mContext.getResources().getString(R.string.msg_app_has_new_version));

        builder.setPositiveButton(R.string.btn_update, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                UpdateManager.this.showDownloadDialog();
            }
        });

        builder.setNegativeButton(R.string.btn_update_later, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        this.mNoticeDialog = builder.create();
        this.mNoticeDialog.setCancelable(false);
        this.mNoticeDialog.setCanceledOnTouchOutside(false);
        this.mNoticeDialog.show();
    }

    /**
     * The progress bar and text views are kept in fields because mHandler writes to them;
     * downloadApk is called only after the dialog is shown, so messages from the download thread
     * find these views already set.
     */
    private void showDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
        builder.setTitle(R.string.title_app_version_update);

        final LayoutInflater inflater = LayoutInflater.from(this.mContext);
        View v = inflater.inflate(R.layout.main, null);
        this.mProgressBar = (ProgressBar) v.findViewById(R.id.pgs_update);
        this.mTextViewVersion = (TextView) v.findViewById(R.id.txt_version);
        this.mTextViewVersion.setText(this.mContext.getResources().getString(R.string.lab_version) + " [" + this.mUpdateVersionName + "]");
        this.mTextViewStatus = (TextView) v.findViewById(R.id.txt_status);
        builder.setView(v);

        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The download thread sees this flag after its next block and leaves its loop.
                UpdateManager.this.mInterceptFlag = true;
            }
        });
        this.mDownloadDialog = builder.create();
        this.mDownloadDialog.setCancelable(false);
        this.mDownloadDialog.setCanceledOnTouchOutside(false);
        this.mDownloadDialog.show();

        downloadApk();
    }

    /**
     * Receives the storage permission answer the host activity passes on; the request code is the
     * one downloadApk used.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e(REQUEST_TAG, requestCode + "");
        switch (requestCode) {
            case Configuration.REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE:
                // The host activity hands the answer on; only the manager whose download dialog
                // asked acts on it.
                if (this.mDownloadDialog == null) {
                    break;
                }
                // On a grant, downloadApk now passes its check and starts the download thread; on
                // a refusal the dialog is closed and no download happens.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 已授权，开始下载
                    downloadApk();
                } else {
                    Toast.makeText(this.mContext,
                            this.mContext.getResources().getString(R.string.msg_permission_not_allow_write_external_storage),
                            Toast.LENGTH_LONG).show();
                    this.mDownloadDialog.dismiss();
                }
        }
    }

    //判断是否有读写权限 注意 需要在mainfest申请相关权限
    private void downloadApk() {
        //检查读写权限
        if (ActivityCompat.checkSelfPermission(mContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            //申请授权，参数分别是上下文 权限 权限对应请求码
            ActivityCompat.requestPermissions((Activity) mContext,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    Configuration.REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE);
        } else {
            // Permission is held, so the network and file work run on their own thread, away from
            // the UI thread.
            this.mDownLoadThread = new Thread(this.mDownApkRunnable);
            this.mDownLoadThread.start();
        }
    }

    /**
     * 下载apk
     */

    private Runnable mDownApkRunnable = new Runnable() {
        // Streams the package from mUpdateDownloadUrl into foodbeverage_pa.apk in the public
        // Downloads folder, replacing any earlier file of that name. Errors reach mHandler as
        // DOWN_STATUS with arg1 1, which shows them in red.
        public void run() {
            try {
                UpdateManager.this.mHandler.obtainMessage(DOWN_STATUS, 0, 0, UpdateManager.this.mContext.getString(R.string.msg_download_start)).sendToTarget();
                URL url = new URL(UpdateManager.this.mUpdateDownloadUrl);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                int length = conn.getContentLength();
                InputStream is = conn.getInputStream();

                // Creates the Downloads folder when missing; a failed mkdir is reported, but the
                // code still goes on to open the output file.
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/");
                if (!file.exists()) {
                    boolean mkdirResult = file.mkdir();
                    if (!mkdirResult) {
                        UpdateManager.this.mHandler.obtainMessage(DOWN_STATUS, 1, 0, UpdateManager.this.mContext.getResources().getString(R.string.title_get_app_version)).sendToTarget();
                    }
                }

                File apkFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/", "foodbeverage_pa.apk");
                FileOutputStream fos = new FileOutputStream(apkFile);

                int count = 0;
                byte buf[] = new byte[1024];

                do {
                    // Reads up to 1024 bytes at a time and sets progress from the running total:
                    // with a length of 4096, after two full blocks count is 2048 and progress is
                    // (2048 / 4096) * 100 = 50.
                    int numread = is.read(buf);
                    count += numread;
                    UpdateManager.this.mProgress = (int) (((float) count / length) * 100);
                    //更新进度
                    UpdateManager.this.mHandler.sendEmptyMessage(DOWN_UPDATE);
                    // read returns -1 at the end of the stream; DOWN_OVER is sent and the loop
                    // ends before anything is written for that pass.
                    if (numread <= 0) {
                        //下载完成
                        UpdateManager.this.mHandler.sendEmptyMessage(DOWN_OVER);
                        break;
                    }
                    // Each block is written before mInterceptFlag is checked, so a cancel takes
                    // effect after at most one more block.
                    fos.write(buf, 0, numread);
                } while (!UpdateManager.this.mInterceptFlag);//点击取消就停止下载.

                fos.close();
                is.close();
            } catch (MalformedURLException e) {
                Log.e(REQUEST_TAG, e.getMessage());
                UpdateManager.this.mHandler.obtainMessage(DOWN_STATUS, 1, 0, e.getMessage()).sendToTarget();
            } catch(FileNotFoundException e){
                Log.e(REQUEST_TAG, e.getMessage());
                // Caught before IOException because it is a subclass; it can come from opening the
                // output file or from the connection's input stream.
                UpdateManager.this.mHandler.obtainMessage(DOWN_STATUS, 1, 0, UpdateManager.this.mContext.getString(R.string.msg_file_not_found)).sendToTarget();
            }catch (IOException e) {
                Log.e(REQUEST_TAG, e.getMessage());
                UpdateManager.this.mHandler.obtainMessage(DOWN_STATUS, 1, 0, e.getMessage()).sendToTarget();
            }
        }
    };

    /**
     * Runs on the handler's thread after DOWN_OVER; returns without acting if the file is missing,
     * and the directory and file checks only log.
     */
    private void installApk() {
        Log.d(REQUEST_TAG, "installApk start!");
        File apkfile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/", "foodbeverage_pa.apk");
        if (!apkfile.exists()) {
            Log.d(REQUEST_TAG, "apkfile not exists!");
            return;
        } else {
            if(apkfile.isDirectory()) {
                Log.d(REQUEST_TAG, "apkfile is directory!");
            }
            if(apkfile.isFile()) {
                Log.d(REQUEST_TAG, "apkfile is file!");
            }
        }
        Log.d(REQUEST_TAG, "FilesDir : " + this.mContext.getFilesDir().toString());
        Log.d(REQUEST_TAG, "URI : " + Uri.fromFile(apkfile).toString());
        Intent i = new Intent(Intent.ACTION_VIEW);
        // Below Android 7 a file Uri is passed straight to the installer. From Android 7 on, apps
        // targeting it may not expose file Uris, so a FileProvider content Uri is used and
        // FLAG_GRANT_READ_URI_PERMISSION lets the installer read it. The authority string must
        // match the FileProvider declared in the manifest.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.N) {
            i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(mContext, "com.evsania.hfbm.app.fileProvider", apkfile);
            i.setDataAndType(contentUri, "application/vnd.android.package-archive");
        }
        this.mContext.startActivity(i);
    }

    /**
     * Posts action HUIMD010_GetAppVersion with params holding the JSON text
     * {"appCode":"com.evsania.hfbm.app"}; the answer comes back later in the listeners.
     */
    private void loadUpdateVersion(final Context context) {
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("action", "HUIMD010_GetAppVersion");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appCode", "com.evsania.hfbm.app");
            mParams.put("params", jsonObject.toString());
            RequestController.getmInstance().makeStringRequest(
                    context,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                final boolean success = jsonObject.getBoolean("success");
                                if (success) {
                                    if (jsonObject.has("appCode")) {
                                        // appVersion arrives as a string and is parsed to int. The
                                        // notice is shown only when it is above the running code:
                                        // running 12 with server "13" shows it, while "12" or "11"
                                        // does nothing. A success answer without appCode also does
                                        // nothing.
                                        UpdateManager.this.mUpdateVersion = Integer.valueOf(jsonObject.getString("appVersion"));
                                        UpdateManager.this.mUpdateVersionName = jsonObject.getString("appVersionName");
                                        UpdateManager.this.mUpdateDownloadUrl = jsonObject.getString("appDownloadUrl");
                                        if (UpdateManager.this.mCurVersion < UpdateManager.this.mUpdateVersion) {
                                            showNoticeDialog();
                                        }
                                    }
                                } else {
                                    // The server refused; its msg is appended to the failure text.
                                    String msg = jsonObject.getString("msg");
                                    new GenericAlertDialog().showAlert(context, context.getResources().getString(R.string.title_get_app_version),
                                            context.getString(R.string.msg_get_app_version_failed) + " " + msg);
                                }
                            } catch (JSONException e) {
                                new GenericAlertDialog().showAlert(context, context.getResources().getString(R.string.title_get_app_version),
                                        context.getString(R.string.msg_json_exception));
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(REQUEST_TAG, error.getMessage(), error);
                            new GenericAlertDialog().showAlert(context, context.getResources().getString(R.string.title_get_app_version),
                                    context.getString(R.string.msg_response_error) + error.getMessage());
                        }
                    },
                    mParams,
                    REQUEST_TAG);
        } catch (JSONException e) {
            new GenericAlertDialog().showAlert(context, context.getResources().getString(R.string.title_get_app_version),
                    context.getString(R.string.msg_json_exception));
        }
    }
}
