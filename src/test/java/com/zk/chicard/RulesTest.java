/*
 * Calls the app's static helpers directly, with no activity or server, to pin the edges of each
 * rule: lengths, leading digits, case, null input and a missing query. The last test builds a
 * profile DTO by hand and runs it through the hobby list's conversion both ways.
 */
package com.zk.chicard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zk.chicard.activity.updateInfo.UpdatePersonalHobby;
import com.zk.chicard.adapter.vo.DoubleCheckBoxVo;
import com.zk.chicard.dto.base.BasePageResDto;
import com.zk.chicard.dto.index.PersonalUserInfoDto;
import com.zk.chicard.dto.login.LoginReqDto;
import com.zk.chicard.enums.FileTypeEnum;
import com.zk.chicard.utils.DtoUtil;
import com.zk.chicard.utils.PublicTools;
import com.zk.chicard.utils.RegexUtils;
import com.zk.chicard.utils.UrlParamsParser;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The rules the screens rest on, where a wrong edge shows only in some inputs. */
public class RulesTest {

	@Test
	public void phoneNumberAndPasswordRules() {
		// Eleven digits starting 13 or 19 pass; a second digit of 2, ten or twelve digits, or a
		// letter are refused.
		assertTrue(RegexUtils.isPhoneNumber("13800138000"));
		assertTrue(RegexUtils.isPhoneNumber("19912345678"));
		assertFalse(RegexUtils.isPhoneNumber("12800138000"));
		assertFalse(RegexUtils.isPhoneNumber("1380013800"));
		assertFalse(RegexUtils.isPhoneNumber("138001380001"));
		assertFalse(RegexUtils.isPhoneNumber("1380013800a"));
		// Passwords of 6 to 18 characters pass: 5 and 19 are refused, and null gives false rather
		// than an exception.
		assertFalse(RegexUtils.isPassword("12345"));
		assertTrue(RegexUtils.isPassword("123456"));
		assertTrue(RegexUtils.isPassword("123456789012345678"));
		assertFalse(RegexUtils.isPassword("1234567890123456789"));
		assertFalse(RegexUtils.isPassword(null));
	}

	@Test
	public void emojiAreRefusedInProfileTexts() {
		assertFalse(PublicTools.containsEmoji("张明 Zhang, 2015年-至今"));
		// An emoji outside the basic plane, written as a surrogate pair, and the basic-plane sun
		// symbol both count as emoji; Chinese text, commas and hyphens do not.
		assertTrue(PublicTools.containsEmoji("张明\uD83D\uDE00"));
		assertTrue(PublicTools.containsEmoji("晴\u2600"));
	}

	@Test
	public void eventNumberIsReadFromTheScannedUrl() {
		Map<String, String> params = UrlParamsParser.parserParams("http://h/a?number=CK0008&type=2");
		assertEquals("CK0008", params.get("number"));
		assertEquals("2", params.get("type"));
		// Values are URL-decoded, so %20 becomes a space, and the order of the parameters does not
		// matter.
		assertEquals("CK 08", UrlParamsParser.parserParams("http://h/a?type=2&number=CK%2008").get("number"));
		// A URL without a query gives a map lacking the key rather than an error.
		assertNull(UrlParamsParser.parserParams("http://h/a").get("number"));
	}

	@Test
	public void formParamsLeaveOutEmptyFields() {
		LoginReqDto dto = new LoginReqDto();
		dto.setPhoneNumber("13800138000");
		dto.setPassword("123456");
		Map<String, String> params = DtoUtil.getPostParams(dto);
		// Only the two fields that were set become parameters; the unset ones are left out instead
		// of being sent empty.
		assertEquals(2, params.size());
		assertEquals("13800138000", params.get("phoneNumber"));
		assertEquals("123456", params.get("password"));
	}

	@Test
	public void attachmentIconFollowsTheExtensionInAnyCase() {
		assertEquals(R.drawable.f_pdf, FileTypeEnum.getValue("pdf"));
		// The extension is matched in any case; an unknown extension and null both give the
		// unknown icon.
		assertEquals(R.drawable.f_pdf, FileTypeEnum.getValue("PDF"));
		assertEquals(R.drawable.f_unknown, FileTypeEnum.getValue("exe"));
		assertEquals(R.drawable.f_unknown, FileTypeEnum.getValue(null));
	}

	@Test
	public void hobbiesTwoARowAndTheOddLastRowHasNoRightBox() {
		PersonalUserInfoDto me = new PersonalUserInfoDto();
		// Sixty-one hobbies, two per row, give 31 rows; the last row holds only 其他 (61) and no
		// right title.
		me.setPersonalHobby("61,2,");
		BasePageResDto<PersonalUserInfoDto> info = new BasePageResDto<PersonalUserInfoDto>();
		info.setResult(Arrays.asList(me));
		List<DoubleCheckBoxVo> rows = UpdatePersonalHobby.getDataUserInfo(info);
		assertEquals(31, rows.size());
		DoubleCheckBoxVo last = rows.get(30);
		assertEquals("其他", last.getLeftTitle());
		assertNull(last.getRightTitle());
		assertTrue(last.isLeftChecked());
		// Hobby 2 is the right box of row 0, so its left box, hobby 1, stays unchecked.
		assertTrue(rows.get(0).isRightChecked());
		assertFalse(rows.get(0).isLeftChecked());
		// Checking the right box of the last row, which has no hobby, adds nothing, and the output
		// follows row order: "2,61,", not the input's "61,2,".
		last.setRightChecked(true);
		assertEquals("2,61,", UpdatePersonalHobby.list2String(rows));
	}
}
