/*
 * Receives a message as a key-value map; NONE ignores every message.
 */
package tv.miroro.poseidon;

import java.util.Map;

public interface MessageCallback {
	MessageCallback NONE = new MessageCallback() {
		@Override
		public void onMessage(Map<String, Object> data) {

		}
	};

	void onMessage(Map<String, Object> data);
}
