/*
 * Runs a database import off the main thread and shows its progress in a dialog. doInBackground
 * hands the database path, the version, this task and mHandler to DBHelper.importDatabase. Stage
 * changes arrive as message codes on mHandler, and progress arrives as (total, current) pairs
 * through onProgressUpdate. The group message opens the progress dialog, later stage messages
 * relabel it and reset it to zero, and the finish or invalid-file message closes it and shows a
 * result dialog; finish also deletes journal files next to the database.
 */
package com.talvatia.lite.db;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.utils.AramDialog;
import com.talvatia.lite.utils.FileManager;
import com.talvatia.lite.utils.Log;

import java.io.File;

public class ImportTask extends AsyncTask<Void, Integer, Void> {

    /**
     * Codes handled by mHandler. Only MESSAGE_IMPORT_GROUP creates the progress dialog; the other
     * stage codes and all progress updates do nothing while no dialog exists.
     */
    public static final int MESSAGE_IMPORT_GROUP = 0;
    public static final int MESSAGE_IMPORT_USERINFO = 1;
    public static final int MESSAGE_IMPORT_SKININFO = 2;
    public static final int MESSAGE_IMPORT_HAIR2INFO = 3;
    public static final int MESSAGE_IMPORT_HAIR3INFO = 4;
    public static final int MESSAGE_IMPORT_DIAGIMAGE = 5;
    public static final int MESSAGE_IMPORT_FINISH = 6;
    public static final int MESSAGE_INVALID_DB_FILE = 7;

    private Context mContext;
    private String mDBPath;
    /**
     * Passed unchanged to DBHelper.importDatabase.
     */
    private int mVersion;

    public ImportTask(Context context, String dbPath, int version) {
        this.mContext = context;
        this.mDBPath = dbPath;
        this.mVersion = version;
    }


    @Override
    protected Void doInBackground(Void... params) {
        DBHelper.importDatabase(mContext, mDBPath, this, mHandler, mVersion);
        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // values must hold at least two entries, total first and current second; fewer throws
        // ArrayIndexOutOfBoundsException. The max is set before the progress because
        // updateProgressMax resets progress to 0, e.g. (40, 12) shows 12 of 40.
        int total = values[0];
        int currentProgress = values[1];

        updateProgressMax(total);
        updateProgress(currentProgress);

        Log.e("TAG", "progress total:"+total);
        Log.e("TAG", "progress currentProgress:"+currentProgress);
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }

    /**
     * Passes the database file's parent folder and "journal" to FileManager.deleteFiles; it runs
     * only after a finished import.
     */
    private void deleteJournalFiles() {
        File dbPath = new File(mDBPath);
        File dbFolder = dbPath.getParentFile();
        FileManager.deleteFiles(dbFolder, "journal");
    }

    private ProgressDialog mProgressDialog;

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs the task; that thread must have one, and all dialog work below runs on it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);


            Log.e("TAG", "handler msg:"+msg.what);

            switch (msg.what) {
                case MESSAGE_IMPORT_GROUP:
                    showProgress(mContext.getString(R.string.ImportGroupMessage), mContext.getString(R.string.Cancel), null);
                    break;
                case MESSAGE_IMPORT_USERINFO:
                    updateMessage(mContext.getString(R.string.ImportUserInfoMessage));
                    break;
                case MESSAGE_IMPORT_SKININFO:
                    updateMessage(mContext.getString(R.string.ImportSkinDiagInfoMessage));
                    break;
                case MESSAGE_IMPORT_HAIR2INFO:
                    updateMessage(mContext.getString(R.string.ImportHairDiagInfoMessage));
                    break;
                case MESSAGE_IMPORT_HAIR3INFO:
                    updateMessage(mContext.getString(R.string.ImportHairDiagInfoMessage));
                    break;
                case MESSAGE_IMPORT_DIAGIMAGE:
                    updateMessage(mContext.getString(R.string.ImportDiagImageMessage));
                    break;
                case MESSAGE_IMPORT_FINISH:
                    // The progress dialog is dismissed before the journal files are deleted and
                    // the completion dialog is shown.
                    dismissProgress();
                    deleteJournalFiles();

                    AlertDialog.Builder importDoneDialog = new AlertDialog.Builder(mContext).setMessage(R.string.ImportCompleteMessage).setPositiveButton(R.string.OK, null);
                    AramDialog.getInstance().showDialog(importDoneDialog.create());
                    break;
                case MESSAGE_INVALID_DB_FILE:
                    dismissProgress();

                    AlertDialog.Builder failureDialog = new AlertDialog.Builder(mContext).setMessage(R.string.DoesntMatchDB).setPositiveButton(R.string.OK, null);
                    AramDialog.getInstance().showDialog(failureDialog.create());
                    break;
            }
        }
    };

    public void showProgress(String btnMessage, String btnCancel, DialogInterface.OnClickListener listener) {
        // Closes any earlier dialog first, so at most one progress dialog is referenced at a time.
        dismissProgress();
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(btnMessage);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The dialog cannot be cancelled by the user, so it stays open until a finish or
        // invalid-file message dismisses it.
        mProgressDialog.setCancelable(false);
        TextUtils.isEmpty(btnCancel);

        AramDialog.getInstance().showDialog(mProgressDialog);
    }

    protected void dismissProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    public void updateProgress(int progress) {
        if (mProgressDialog != null) mProgressDialog.setProgress(progress);
    }

    public void updateMessage(String message) {
        if (mProgressDialog != null) {
            mProgressDialog.setMessage(message);
            // A new stage restarts the bar at 0 and keeps the old max until the next progress
            // update sets a new one.
            mProgressDialog.setProgress(0);
        }
    }

    public void updateProgressMax(int max) {
        if (mProgressDialog != null) {
            mProgressDialog.setMax(max);
            mProgressDialog.setProgress(0);
        }
    }
}
