/*
 * Checks that the password saved at login is stored encrypted and comes back as plain text in the
 * login packet, and that DES returns an empty string when a step fails.
 */
package com.talnelio.watch.child.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SavedPasswordTest {

	/**
	 * Login keeps the password DES-encrypted in Base64 in the preferences; the LOGIN packet
	 * decrypts it again.
	 */
	@Test
	public void savedPasswordGoesOutInTheLoginPacket() {
		Application app = RuntimeEnvironment.getApplication();
		Util.setPhone(app, "13800000000");
		// The non-ASCII ä checks that characters outside ASCII survive encryption, storage and the
		// packet.
		Util.setPwd(app, DES.encryptDES("pässword-1", DES.getKey()));

		String stored = Util.getPwd(app);
		assertFalse(stored.contains("pässword"));
		// The stored text has no line breaks, so the Base64 is kept on a single line.
		assertFalse(stored.contains("\n"));
		String sent = NetWork.getLoginPacket(app).getJsonObject().getJSONObject("body").getString("password");
		assertEquals("pässword-1", sent);
		// A cipher that fails gives no password rather than its input: a cut ciphertext, a short key.
		assertEquals("", DES.decryptDES(stored.substring(4), DES.getKey()));
		assertEquals("", DES.encryptDES("pässword-1", "short"));
	}
}
