package android.print;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import com.talvatia.lite.utils.Log;

import java.io.File;
import java.io.IOException;

/**
 * Prints a PrintDocumentAdapter (e.g. a WebView's) straight into a PDF file, without the print
 * dialog. It lives in android.print to construct the adapter's layout and write callbacks.
 */
public class PdfPrint {
	private static final String TAG = "PdfPrint";

	private final PrintAttributes printAttributes;

	public PdfPrint(PrintAttributes printAttributes) {
		this.printAttributes = printAttributes;
	}

	/**
	 * Lays the document out with the attributes given at construction, then writes all its pages
	 * to dir/fileName. The adapter reports through callbacks, so the file may be finished after
	 * this returns.
	 */
	public void print(final PrintDocumentAdapter printAdapter, final File dir, final String fileName) throws IOException {
		if (!dir.exists()) {
			dir.mkdirs();
		}
		final ParcelFileDescriptor output = ParcelFileDescriptor.open(new File(dir, fileName),
				ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);

		printAdapter.onLayout(null, printAttributes, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
			@Override
			public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
				printAdapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, output, new CancellationSignal(),
						new PrintDocumentAdapter.WriteResultCallback() {
							@Override
							public void onWriteFinished(PageRange[] pages) {
								super.onWriteFinished(pages);
								close(output);
							}

							@Override
							public void onWriteFailed(CharSequence error) {
								super.onWriteFailed(error);
								Log.e(TAG, "onWriteFailed : " + error);
								close(output);
							}

							@Override
							public void onWriteCancelled() {
								super.onWriteCancelled();
								close(output);
							}
						});
			}

			@Override
			public void onLayoutFailed(CharSequence error) {
				super.onLayoutFailed(error);
				Log.e(TAG, "onLayoutFailed : " + error);
				close(output);
			}

			@Override
			public void onLayoutCancelled() {
				super.onLayoutCancelled();
				close(output);
			}
		}, null);
	}

	private static void close(ParcelFileDescriptor output) {
		try {
			output.close();
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		}
	}
}
