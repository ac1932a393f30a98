/*
 * Turns an optional string into an Android Uri, returning null for null input instead of parsing
 * it.
 */
package tv.miroro.internal.core.contact;

import android.net.Uri;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;

public final class ContactPhotoUri {

	private static final Uri DISPLAY_PHOTO_URI = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "display_photo");

	@Nullable
	public static Uri parse(@Nullable String uri) {
		return uri != null ? Uri.parse(uri) : null;
	}

}
