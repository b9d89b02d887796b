// Stand-in for the AR browser's licence key decryption: the secret key that licence keys are
// encrypted with is not part of this project, so no key can be decrypted and every key is refused.
package com.solnedex.arbrowser.general;

import java.security.GeneralSecurityException;

class AESCrypt {

	public static String decrypt(String encrypted) throws GeneralSecurityException {
		throw new GeneralSecurityException("No licence key is available to decrypt with");
	}
}
