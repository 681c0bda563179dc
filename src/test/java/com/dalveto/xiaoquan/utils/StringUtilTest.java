package com.dalveto.xiaoquan.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Gold amounts and dates as the gold, gift and profile screens show them. */
@RunWith(RobolectricTestRunner.class)
public class StringUtilTest
{
	@Test
	public void goldIsGroupedByThousandsAndBirthdayShowsMonthAndDay()
	{
		assertEquals("1,234,567", StringUtil.decimalFormat(1234567L));
		assertEquals("0", StringUtil.decimalFormat(null));
		assertEquals("", StringUtil.dataWrapFormat(null));
		assertEquals("2016/03/05 08:09", StringUtil.dataWrapFormat("2016-03-05 08:09:10"));
	}
}
