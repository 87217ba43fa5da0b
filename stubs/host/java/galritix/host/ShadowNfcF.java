/*
 * Unlike Android's radio-backed NfcF, transceive asks the Logger found by tag ID instead.
 */
package galritix.host;

import android.nfc.tech.NfcF;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;

/**
 * Part of the logger stand-in: routes NfcF.transceive to the Logger whose IDm the tag carries,
 * as the radio link to the device would. connect/close come from Robolectric's shadow.
 */
@Implements(NfcF.class)
public class ShadowNfcF extends ShadowBasicTagTechnology {

	@RealObject
	private NfcF real;

	@Implementation
	protected byte[] transceive(byte[] data) throws IOException {
		Logger logger = Logger.find(real.getTag().getId());
		byte[] res = logger == null ? null : logger.transceive(data);
		if (res == null) {
			throw new IOException("no answer from the tag");
		}
		return res;
	}
}
