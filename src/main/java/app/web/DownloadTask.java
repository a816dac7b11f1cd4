/*
 * Saves the payload of a data URL to a file and reports the result with on-screen messages.
 * JsBridge.down creates it with mode 0 and runs it on the UI thread. run first loads its messages
 * and paths through decodeString and StringDecoder.decodeSegment. It then requests storage
 * permission, makes a random name when none was given, and strips the URL header. It writes the
 * file through AppConfig.saveContent only if the path stays inside the target directory, may
 * rename it using a hash, and notifies the media scanner. Both switch branches run the same steps.
 */
package app.web;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Parcel;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import app.shell.R;

import config.AppConfig;

import com.webapp.main.MainActivity;
import com.webapp.main.StringDecoder;

import files.FileUtil;

import hashing.HashUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import app.compat.CompatUtils;

import app.ui.AppHelper;

/** Helper for downloading data.
 */

public final class DownloadTask implements Runnable {
	/**
	 * Source of the message strings and the MainActivity that permission and storage checks are
	 * run against.
	 */
	public final Context context;
	/**
	 * An empty name makes run build a random one from the MIME type.
	 */
	public final String fileName;
	/**
	 * Parsed as data:<mime>;...,<payload>; the MIME type lies between the first ":" and the first
	 * ";", and the payload follows the first ",".
	 */
	public final String url;
	/**
	 * Selects the switch branch; both branches run identical steps, so any value behaves the same.
	 */
	public final int mode;

	/**
	 * Creates a new downloader.
	 *
	 * @param context  context of application
	 * @param url      URL to download
	 */
	public DownloadTask(Context context, String fileName, String url, int mode) {
		this.mode = mode;
		this.context = context;
		this.fileName = fileName;
		this.url = url;

		String ignore = marker();
	}

	/**
	 * Any exception while decoding or splitting returns the input unchanged.
	 */
	public static String decodeString(String rawInput) {
		String message;
		try {
			Resources.getSystem();
			byte[] decodedBytes = Base64.decode(rawInput, Base64.DEFAULT);
			Parcel.obtain();
			String decodedString = new String(decodedBytes);
			marker();
			stackMarker("", "");
			String[] parts = decodedString.split("");
			System.currentTimeMillis();
			message = parts[1];
		} catch (Exception e) {
			marker();
			return rawInput;
		}
		Resources.getSystem();
		marker();
		stackMarker("\\'", "\\'");
		marker();
		TimeUnit.values();
		message = message.replace("\\'", "'");
		Resources.getSystem();
		marker();
		Locale.getDefault();
		marker();
		stackMarker("\n", "\n");
		message = message.replace("", "\n");
		Collections.emptySet();
		marker();
		marker();
		stackMarker("", "");
		message = message.replace("", "");
		System.currentTimeMillis();
		marker();
		return message;
	}

	public static String marker() {
		return "";
	}

	public static void stackMarker(String transformation, String padding) {
	}

	/**
	 * Canonical paths resolve ".." and links; with base /data/dl/, the file /data/dl/../x becomes
	 * /data/x and fails, and the added separator stops /data/dl2 matching /data/dl.
	 */
	private static boolean isInside(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * All message and path strings are decoded again on every run; stringChars must hold at least
	 * 36 characters, or the random-name loop throws and failureMessage is shown.
	 */
	@Override
	public final void run() {
		marker();
		String stringChars = StringDecoder.decodeSegment(decodeString(""));
		marker();
		String namePrefix = StringDecoder.decodeSegment(decodeString(""));
		int mode = this.mode;
		marker();
		stackMarker("",
				"");
		String pathPrefix = StringDecoder.decodeSegment(decodeString(""));
		marker();
		String tooLargeMessage = StringDecoder.decodeSegment(decodeString(""));
		marker();
		stackMarker("",
				"");
		String dirPath = StringDecoder.decodeSegment(decodeString(""));
		marker();
		stackMarker(":", ":");
		marker();
		stackMarker(";", ";");
		String url = this.url;
		marker();
		stackMarker(".", ".");
		marker();
		stackMarker("",
				"");
		String couldNotDownload = StringDecoder.decodeSegment(decodeString(""));
		marker();
		stackMarker("",
				"");
		String requestedPermission = StringDecoder.decodeSegment(decodeString(""));
		marker();
		stackMarker("", "");
		String fileName = this.fileName;
		marker();
		String failureMessage = StringDecoder.decodeSegment(decodeString(""));
		Context context = this.context;
		marker();
		String storagePermission = StringDecoder.decodeSegment(decodeString(""));
		marker();
		marker();
		stackMarker("",
				"");
		String tempSuffix = StringDecoder.decodeSegment(decodeString(""));

		switch (mode) {
			case 0: {
				try {
					// The permission request does not wait for an answer; if
					// checkStoragePermission is still false, run ends without any message.
					if ((Build.VERSION.SDK_INT > 21) &&
							(CompatUtils.checkSelfPermission(context, storagePermission) != PackageManager.PERMISSION_GRANTED)) {
						CompatUtils.requestPermissions(
								(MainActivity) context,
								new String[]{requestedPermission, storagePermission}
						);
					}
					if (((MainActivity) context).checkStoragePermission()) {
						// Without a file name, a random one with the MIME type's extension is used
						if (fileName.equals("")) {
							// For "data:image/png;base64,AAA" this gives "image/png" and the
							// extension "png"; a URL without ";" throws here and ends in
							// failureMessage.
							String mimeType = url.substring(0, url.indexOf(";")).substring(url.indexOf(":") + 1);
							String extension =
									MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
							if (extension == null) {
								AppHelper.showMessage(context, couldNotDownload);
								return;
							}

							// Builds namePrefix plus 4 characters taken from the first 36 of
							// stringChars, then "." and the extension, for example prefix +
							// "k3z9.png".
							StringBuilder tmp = new StringBuilder();
							Random rand = new Random();
							StringBuilder buffer = new StringBuilder(4);
							for (int i = 0; i < 4; i++) {
								buffer.append(stringChars.charAt(rand.nextInt(36)));
							}
							fileName = tmp.append(new StringBuilder(namePrefix).append(buffer).toString())
									.append(".").append(extension).toString();
						}

						// Names without a dot are rejected with couldNotDownload.
						if (fileName.contains(".")) {
							if (url.contains(",")) {
								try {
									// Only the payload after the first comma is kept;
									// OutOfMemoryError is caught because a large data URL can fail
									// when copied.
									url = url.substring(url.indexOf(",") + 1);
								} catch (OutOfMemoryError oom) {
									AppHelper.showMessage(context, tooLargeMessage);
									return;
								}
							}
							File dir = new File(dirPath);
							if (!dir.exists()) {
								dir.mkdirs();
							}
							// The path is built from pathPrefix but checked against dirPath, so a
							// fileName holding "../" that leaves the directory is refused.
							String path = pathPrefix + fileName;
							if (!isInside(dir, new File(path))) {
								AppHelper.showMessage(context, couldNotDownload);
								return;
							}
							AppConfig.saveContent(url, path);

							// Replace the suffix with the detected extension
							if (path.endsWith(tempSuffix)) {
								new HashUtil(context);
								String renamedPath = path.replace(tempSuffix, "." + HashUtil.hash(new File(path)));
								new File(path).renameTo(new File(renamedPath));
								path = renamedPath;
							}

							// Reports the final path, after any rename, and then notifies the
							// media scanner so the file appears in galleries.
							AppHelper.showMessage(context,
									String.format(context.getString(R.string.file_saved), path));
							FileUtil.notifyMedia(context, new File(path));
						}
						else{
							AppHelper.showMessage(context, couldNotDownload);
						}
					}
				} catch (Exception e) {
					// Only Exception is caught; an OutOfMemoryError outside the inner try still
					// propagates.
					AppHelper.showMessage(context, failureMessage);
				}

				marker();
				return;
			}
			// Runs the same steps as case 0 for any other mode value.
			default: {
				try {
					if ((Build.VERSION.SDK_INT > 21) &&
							(CompatUtils.checkSelfPermission(context, storagePermission) != PackageManager.PERMISSION_GRANTED)) {
						CompatUtils.requestPermissions(
								(MainActivity) context,
								new String[]{requestedPermission, storagePermission}
						);
					}
					if (((MainActivity) context).checkStoragePermission()) {
						// Without a file name, a random one with the MIME type's extension is used
						if (fileName.equals("")) {
							String mimeType = url.substring(0, url.indexOf(";")).substring(url.indexOf(":") + 1);
							String extension =
									MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
							if (extension == null) {
								AppHelper.showMessage(context, couldNotDownload);
								return;
							}

							StringBuilder builder = new StringBuilder();
							Random random = new Random();
							StringBuilder buffer = new StringBuilder(4);
							for (int i = 0; i < 4; i++) {
								buffer.append(stringChars.charAt(random.nextInt(36)));
							}
							fileName = builder.append(new StringBuilder(namePrefix).append(buffer).toString())
									.append(".").append(extension).toString();
						}

						if (fileName.contains(".")) {
							if (url.contains(",")) {
								try {
									url = url.substring(url.indexOf(",") + 1);
								} catch (OutOfMemoryError oom) {
									AppHelper.showMessage(context, tooLargeMessage);
									return;
								}
							}
							File dir = new File(dirPath);
							if (!dir.exists()) {
								dir.mkdirs();
							}

							String path = pathPrefix + fileName;
							if (!isInside(dir, new File(path))) {
								AppHelper.showMessage(context, couldNotDownload);
								return;
							}
							AppConfig.saveContent(url, path);

							// Replace the suffix with the detected extension
							if (path.endsWith(tempSuffix)) {
								new HashUtil(context);
								String renamedPath = path.replace(tempSuffix, "." + HashUtil.hash(new File(path)));
								new File(path).renameTo(new File(renamedPath));
								path = renamedPath;
							}

							AppHelper.showMessage(context,
									String.format(context.getString(R.string.file_saved), path));
							FileUtil.notifyMedia(context, new File(path));
						}
						else{
							AppHelper.showMessage(context, couldNotDownload);
						}
					}
				} catch (Exception e) {
					AppHelper.showMessage(context, failureMessage);
				}

				marker();
				return;
			}
		}
	}
}
