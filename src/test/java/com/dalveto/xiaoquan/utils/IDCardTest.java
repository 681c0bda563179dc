package com.dalveto.xiaoquan.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The ID number cash out asks for (ApplyCashActivity): check digit, birth date and province code. */
public class IDCardTest
{
	@Test
	public void cashOutTakesOnlyValidIdNumbers()
	{
		IDCard idCard = new IDCard();
		assertTrue(idCard.verify("11010519491231002X"));
		assertTrue(idCard.verify("11010519491231002x"));
		assertTrue(idCard.verify("110105491231002"));
		assertFalse(idCard.verify("110105194912310021"));
		assertFalse(idCard.verify("110105194902301234"));
		assertFalse(idCard.verify("99010519491231002X"));
		assertFalse(idCard.verify("1101051949123100"));
	}
}
