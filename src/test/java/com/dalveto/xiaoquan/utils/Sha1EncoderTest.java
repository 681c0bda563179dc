package com.dalveto.xiaoquan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** The password that sign-up, login and reset send: SHA-1 of the password plus a salt, never the password. */
public class Sha1EncoderTest
{
	@Test
	public void loginSendsTheSaltedHashThatSignUpStored()
	{
		String salt = Sha1Encoder.generateSalt();
		String atSignUp = Sha1Encoder.encryptPassword("secret1", salt);
		// login hashes with the salt the server hands back (getSalt), so the same password matches
		assertEquals(atSignUp, Sha1Encoder.encryptPassword("secret1", salt));
		assertNotEquals(atSignUp, Sha1Encoder.encryptPassword("secret2", salt));
		assertNotEquals(salt, Sha1Encoder.generateSalt());
		// SHA-1("abc"), the standard test vector: password "ab" with salt "c"
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Sha1Encoder.encryptPassword("ab", "c"));
	}
}
