/*
 * Looks up a file's MIME type by its extension in the platform's MimeTypeMap.
 */
package com.calvoria.mslict;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

public class MIMETypeDefs {
	// The MIME type of the file's extension; "*/*" when it has none or it is unknown.
	public static String getMIMEType(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String type = null;
		if (dot >= 0)
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.US));
		return type == null ? "*/*" : type;
	}
}
