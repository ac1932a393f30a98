/*
 * Builds a VIEW intent for a room deep link from a push message.
 */
package tv.miroro.poseidon;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class RoomIntents {
	private static int counter = 0;

	public static Intent createRoomIntent(Context context, PushMessage info) {
		Uri uri = Uri.parse("chushoulite://room?roomId=" + info.targetKey);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.putExtra("info", info);
		// NEW_TASK lets the intent start an activity from a non-activity context, such as a
		// broadcast receiver.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;

	}

}
