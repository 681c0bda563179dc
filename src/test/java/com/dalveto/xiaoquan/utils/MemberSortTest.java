package com.dalveto.xiaoquan.utils;

import static org.junit.Assert.assertEquals;

import com.dalveto.xiaoquan.model.QXMember;
import com.dalveto.xiaoquan.space.activity.Hanyu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Member lists sorted by the pinyin of the names: A-Z, anything else under "#" at the end. */
@RunWith(RobolectricTestRunner.class)
public class MemberSortTest
{
	private static QXMember member(String name, String sortLetters)
	{
		QXMember member = new QXMember();
		member.setName(name);
		member.setSortLetters(sortLetters);
		return member;
	}

	@Test
	public void memberSettingGroupsMembersByFirstLetter()
	{
		List<QXMember> list = new ArrayList<>();
		for (String name : new String[]{"张三", "Bob", "123", "阿里", "曾小贤", "单田芳"})
		{
			list.add(member(name, null));
		}
		StringBuilder sorted = new StringBuilder();
		for (QXMember member : ConvertData.convert(list))
		{
			sorted.append(member.getName()).append(member.getFirstLetter()).append(' ');
		}
		// surnames read as surnames (单 shan); 曾小贤 (ZENG...) before 张三 (ZHANG...)
		assertEquals("阿里A BobB 单田芳S 曾小贤Z 张三Z 123#", sorted.toString().trim());
	}

	@Test
	public void titleListPutsHashLast()
	{
		// the member screens take the first pinyin letter of a Chinese first character from Hanyu
		String zhang = new Hanyu().getStringPinYin("张").substring(0, 1).toUpperCase();
		List<QXMember> list = new ArrayList<>();
		list.add(member("张三", zhang));
		list.add(member("123", "#"));
		list.add(member("Bob", "B"));
		Collections.sort(list, new PinyinQXmember());
		assertEquals("Bob", list.get(0).getName());
		assertEquals("张三", list.get(1).getName());
		assertEquals("123", list.get(2).getName());
	}
}
