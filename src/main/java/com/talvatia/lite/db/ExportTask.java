/*
 * Exports the app database on a background thread, either as one copy or as one copy per user
 * group returned by DBHelper.getUserIds. Each copy is made at a temporary path and processed by
 * ExportDBHelper.runExport, then renamed into place and published to Downloads. Before Android Q
 * the file is moved by renaming it; from Q on its bytes are written through MediaStore. A Handler
 * on the main thread turns message codes into progress-dialog changes, and onProgressUpdate feeds
 * total and current counts into the same dialog. The dialog's Cancel button sets the task's cancel
 * flag, which exportDatabase polls so that it deletes temporary copies instead of publishing them.
 */
package com.talvatia.lite.db;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.utils.AramDialog;
import com.talvatia.lite.utils.FileManager;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class ExportTask extends AsyncTask<Void, Integer, Void> {

    /**
     * Message codes read by mHandler. This class sends only MESSAGE_FILE_COPY itself, and the
     * handler is also handed to ExportDBHelper.runExport.
     */
    public static final int MESSAGE_FILE_COPY = 0;
    public static final int MESSAGE_EXPORT_USER_IMAGE = 1;
    public static final int MESSAGE_EXPORT_DIAG_IMAGE = 2;
    public static final int MESSAGE_EXPORT_FINISH = 3;
    public static final int MESSAGE_EXPORT_CANCEL = 4;


    private Context mContext;
    private String mDBPath;
    private ProgressDialog mProgressDialog;
    /**
     * A no-argument Handler binds to the looper of the thread that builds it, so this task must be
     * constructed on the UI thread for these dialog calls to be legal.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String message;
            switch (msg.what) {
                case MESSAGE_FILE_COPY:
                    message = mContext.getString(R.string.FileCopyMessage);
                    // showProgress dismisses any current dialog first, so each copy in the
                    // multi-group loop opens a fresh dialog. The button's cancel(true) interrupts
                    // the worker and makes isCancelled() return true.
                    showProgress(message, mContext.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancel(true);
                        }
                    });
                    break;
                case MESSAGE_EXPORT_USER_IMAGE:
                    message = mContext.getString(R.string.ExportUserImageMessage);
                    updateMessage(message);
                    break;
                case MESSAGE_EXPORT_DIAG_IMAGE:
                    message = mContext.getString(R.string.ExportDiagImageMessage);
                    updateMessage(message);
                    break;
                case MESSAGE_EXPORT_FINISH:
                    dismissProgress();
                    // The empty listener gives the dialog an OK button that only closes it.
                    AramDialog.getInstance().showDialog(new AlertDialog.Builder(mContext).setMessage(R.string.ExportCompleteMessage).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create());
                    break;
                case MESSAGE_EXPORT_CANCEL:
                    dismissProgress();
                    AramDialog.getInstance().showDialog(new AlertDialog.Builder(mContext).setMessage(R.string.CanceledExport).setPositiveButton(R.string.OK, null).create());
                    break;
            }
        }
    };

    /**
     * The path is where the export file ends up. In the multi-group case its parent directory
     * receives the numbered per-group files, and its name supplies their base name.
     */
    public ExportTask(Context context, String path) {
        mContext = context;
        this.mDBPath = path;
    }

    /**
     * AsyncTask runs this on the UI thread only when the task was not cancelled. The cancel path
     * in exportDatabase therefore does its own journal cleanup.
     */
    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        deleteJournalFiles();
    }

    private void deleteJournalFiles() {
        // This is shared by the completed and cancelled paths, so both leave the same cleanup
        // under Define.ROOT_DIR().
        FileManager.deleteFiles(new File(Define.ROOT_DIR()), "journal");
    }

    @Override
    protected Void doInBackground(Void... voids) {
        File source_file = new File(mDBPath);
        exportDatabase(source_file);
        Log.v("PATH", "mDBPath : " + mDBPath);
        return null;
    }

    @Override
    public void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);

        int total = progress[0];
        int currentProgress = progress[1];

        updateProgressMax(total);
        updateProgress(currentProgress);

        Log.e("TAG", "progress total:" + total);
        Log.e("TAG", "progress currentProgress:" + currentProgress);

    }

    /**
     * setCancelable(false) blocks back-button dismissal, leaving the optional button as the only
     * way out. The button is added only when buttonString is non-empty.
     */
    public void showProgress(String message, String buttonString, DialogInterface.OnClickListener onClickListener) {
        dismissProgress();
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(message);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);

        if (!TextUtils.isEmpty(buttonString))
            mProgressDialog.setButton(buttonString, onClickListener);

        AramDialog.getInstance().showDialog(mProgressDialog);
    }

    protected void dismissProgress() {
        // Clearing the field turns the update methods into no-ops once the dialog is gone.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    public void updateProgress(int progress) {
        if (mProgressDialog != null)
            mProgressDialog.setProgress(progress);
    }

    public void updateMessage(String message) {
        if (mProgressDialog != null) {
            mProgressDialog.setMessage(message);
            // The bar is reset to 0 because a new message starts a new phase.
            mProgressDialog.setProgress(0);
        }
    }

    public void updateProgressMax(int max) {
        if (mProgressDialog != null) {
            mProgressDialog.setMax(max);
        }
    }


    /**
     * users holds one list per group, and userCount, the sum of their sizes, is only logged. More
     * than one group gives one file per group, and otherwise a single file.
     */
    private void exportDatabase(File exportDBFile) {

        int userCount = 0;
        ArrayList<ArrayList> users = DBHelper.getUserIds(mContext);
        for (ArrayList user : users) {
            userCount += user.size();
        }

        DBHelper.getGroupList(mContext);

        Log.e("TAG", "userCount:" + userCount);


        if (users.size() > 1) {

            class ExportFileInfo {
                private String tmpFilePath;
                private String dstFilePath;

                public ExportFileInfo(String tmpFilePath, String dstFilePath) {
                    this.tmpFilePath = tmpFilePath;
                    this.dstFilePath = dstFilePath;
                }

                public String getTmpFilePath() {
                    return tmpFilePath;
                }

                public String getDstFilePath() {
                    return dstFilePath;
                }
            }
            String exportDBName = exportDBFile.getName();
            // The regex splits on a literal dot, and temp[0] is the text before the first dot. For
            // example, "my.data.db" yields "my", so files become my_1.db, my_2.db and so on.
            String temp[] = exportDBName.split("\\.");


            ArrayList<ExportFileInfo> fileInfo = new ArrayList<ExportFileInfo>();
            for (int i = 0; i < users.size(); i++) {
                // Checked before each group, so a cancel leaves fileInfo holding only the groups
                // already started.
                if (isCancelled())
                    break;

                String tempDir = String.valueOf(System.currentTimeMillis());
                // Example: for /x/data.db and i = 2 the final path is /x/data_3.db, and the
                // working copy is that path followed by the current millisecond digits.
                String tempFilePath = exportDBFile.getParentFile().getAbsolutePath() + File.separator + temp[0] + "_" + (i + 1) + ".db";
                // The entry is recorded before copying, so a cancel during runExport still has its
                // temporary file deleted below.
                fileInfo.add(new ExportFileInfo(tempFilePath + tempDir, tempFilePath));

                mHandler.sendEmptyMessage(MESSAGE_FILE_COPY);
                DBUtils.copyDB(mContext, tempFilePath + tempDir);
                ExportDBHelper exportDBHelper = new ExportDBHelper(mContext, tempFilePath + tempDir);
                exportDBHelper.open();
                // This call receives the final path, the group's id list, the handler and this
                // task.
                exportDBHelper.runExport(tempFilePath, users.get(i), mHandler, this);
                exportDBHelper.close();
            }

            if (isCancelled()) {
                // On cancel only temporary copies are removed. Previously exported destination
                // files are left untouched.
                for (ExportFileInfo info : fileInfo) {
                    File deleteFile = new File(info.getTmpFilePath());
                    deleteFile.delete();
                }

                deleteJournalFiles();
            } else {
                for (ExportFileInfo info : fileInfo) {
                    File dest = new File(info.getDstFilePath());

                    // An old file is removed so the rename into the final name does not collide.
                    if (dest.exists())
                        dest.delete();

                    FileManager.fileRename(info.getTmpFilePath(), info.getDstFilePath());
                    // From Q on, dest stays where it is and its bytes are written into MediaStore
                    // Downloads. Before Q the file itself is moved into public Downloads. An
                    // IOException aborts the whole task, so remaining groups are not published.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        try {
                            saveDBFile(dest, Utils.getBytes(dest));
                        } catch (IOException e) {
                            e.printStackTrace();
                            throw new RuntimeException(e);
                        }
                    } else {
                        String targetPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_DOWNLOADS, dest.getName()).getAbsolutePath();
                        FileManager.fileRename(info.getDstFilePath(), targetPath);
                    }
                }
            }
        } else {
            // Single-file case: the working copy is the export path plus the millisecond digits.
            // runExport gets this temporary path and a null group, unlike the multi-group branch,
            // which passes the final path.
            String tempDir = String.valueOf(System.currentTimeMillis());
            String tempFilePath = exportDBFile.getAbsolutePath() + tempDir;

            mHandler.sendEmptyMessage(MESSAGE_FILE_COPY);
            DBUtils.copyDB(mContext, tempFilePath);
            ExportDBHelper exportDBHelper = new ExportDBHelper(mContext, tempFilePath);
            exportDBHelper.open();
            exportDBHelper.runExport(tempFilePath, null, mHandler, this);
            exportDBHelper.close();

            if (isCancelled()) {
                // This rebuilds the same path as tempFilePath.
                File deleteFile = new File(exportDBFile.getAbsolutePath() + tempDir);
                deleteFile.delete();

                deleteJournalFiles();
            } else {
                // As in the loop above, the old file is removed before the temporary copy is
                // renamed onto its name.
                if (exportDBFile.exists())
                    exportDBFile.delete();

                FileManager.fileRename(tempFilePath, exportDBFile.getAbsolutePath());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    try {
                        saveDBFile(exportDBFile, Utils.getBytes(exportDBFile));
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw new RuntimeException(e);
                    }
                } else {

                    String targetPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_DOWNLOADS, exportDBFile.getName()).getAbsolutePath();
                    FileManager.fileRename(exportDBFile.getAbsolutePath(), targetPath);
                }

            }
        }
    }

    /**
     * Overwrites an existing Downloads entry with the same display name, or inserts a new one. The
     * "wt" mode truncates existing content before the bytes are written.
     */
    public void saveDBFile(File fileName, byte[] bytes) {
        ContentValues values = new ContentValues();

        values.put(MediaStore.DownloadColumns.DISPLAY_NAME, fileName.getName());
        values.put(MediaStore.DownloadColumns.MIME_TYPE, "application/octet-stream");
        values.put(MediaStore.DownloadColumns.RELATIVE_PATH, "Download");

        ContentResolver resolver = mContext.getContentResolver();
        Uri collection = MediaStore.Files.getContentUri("external");
        Uri itemUri = null;

        // In LIKE, "_" and "%" in a file name act as wildcards. For example, data_1.db also
        // matches dataX1.db, which is why the loop re-checks exact equality.
        final String selection = MediaStore.MediaColumns.DISPLAY_NAME + " LIKE ?";
        final String[] selectionArgs = new String[]{
                fileName.getName()
        };
        final String[] projection = new String[]{
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DISPLAY_NAME
        };
        Cursor existFiles = mContext.getContentResolver().query(MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                projection, selection, selectionArgs, null);
        if (existFiles != null && existFiles.getCount() > 0) {
            final int nameColIdx = existFiles.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
            final int idColIdx = existFiles.getColumnIndex(MediaStore.MediaColumns._ID);
            // The first exact name match is used, and its id is appended to the external Files
            // collection URI.
            while (existFiles.moveToNext()) {
                if (nameColIdx > -1 && existFiles.getString(nameColIdx)
                        .equals(fileName.getName()) && idColIdx > -1) {
                    itemUri = ContentUris.withAppendedId(collection, existFiles.getLong(idColIdx));
                    break;
                }
            }
        }
        if (existFiles != null)
            existFiles.close();
        // Reached when the query returns no rows, a null cursor, or no exact name match.
        if (itemUri == null) {
            // Reached when the query returns no rows, a null cursor, or no exact name match.
            itemUri = resolver.insert(MediaStore.Files.getContentUri("external"), values);
        }
        // Write failures are printed and swallowed, so the caller carries on as if the save
        // succeeded.
        try {
            OutputStream os = resolver.openOutputStream(itemUri, "wt");
            if (os != null) {
                os.write(bytes);
                os.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
