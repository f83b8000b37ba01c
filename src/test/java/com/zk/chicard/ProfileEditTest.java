/*
 * Opens UpdateInfoActivity from a home page row, changes one field and saves it. freshHome then
 * reloads the profile, to check that the value reached the server and came back into the cache and
 * onto the home page. edit wraps the opening and save wraps the 修改成功 toast and the closing of the
 * screen. The starting values, such as 张明, the second marital button and hobby 看书, are those of
 * the logged-in user's data.
 */
package com.zk.chicard;

import static com.zk.chicard.HomePageTest.cached;
import static com.zk.chicard.HomePageTest.freshHome;
import static com.zk.chicard.HomePageTest.home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;

import com.zk.chicard.activity.MainActivity;
import com.zk.chicard.activity.UpdateInfoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Editing profile fields in UpdateInfoActivity, started from the home page's rows. */
public class ProfileEditTest extends ChicardTestBase {

	/** Taps a home page row and opens the edit screen it starts. */
	private static UpdateInfoActivity edit(int row) {
		MainActivity main = home();
		click(main, row);
		// The edit screen is built from the intent that waitForStarted returns after the row tap,
		// which carries the field to edit.
		return start(UpdateInfoActivity.class, waitForStarted());
	}

	/** Taps 保存 and waits for the server's answer, which closes the screen. */
	private static void save(UpdateInfoActivity screen) {
		click(screen, R.id.tv_public_title_save);
		waitForToast("修改成功");
		assertTrue(screen.isFinishing());
	}

	@Test
	public void nameIsCheckedThenSavedToServerAndCache() {
		UpdateInfoActivity screen = edit(R.id.edit);
		// R.id.edit opens the name field: the title and the prefilled value both come from it.
		assertEquals("姓名", text(screen, R.id.tv_public_title_center));
		assertEquals("张明", text(screen, R.id.name_et));
		// One letter is refused for its length; a name with an emoji passes the length check but
		// is refused as special characters.
		type(screen, R.id.name_et, "a");
		click(screen, R.id.tv_public_title_save);
		waitForToast("姓名长度不符合规范！");
		type(screen, R.id.name_et, "张明\uD83D\uDE00");
		click(screen, R.id.tv_public_title_save);
		waitForToast("含特殊字符！");
		// A dialog that is not showing means neither refusal sent a request.
		assertFalse("no request", ShadowDialog.getLatestDialog().isShowing());
		assertFalse(screen.isFinishing());

		type(screen, R.id.name_et, "李明");
		save(screen);
		// The cache is checked before the reload, so the screen must write the new name into it
		// itself on success.
		assertEquals("the cache holds the new name at once", "李明", cached().getName());
		MainActivity home = freshHome();
		assertEquals("李明", cached().getName());
		assertEquals("李明", text(home, R.id.name));
	}

	@Test
	public void maritalStatusSendsTheCheckedButtonsTag() {
		UpdateInfoActivity screen = edit(R.id.marital_status);
		// The seed checks button 2; tapping button 3, 离异, makes the server store 2, so the value
		// sent is one less than the button's number.
		assertTrue(((RadioButton) screen.findViewById(R.id.marital_status_2)).isChecked());
		RadioButton divorced = (RadioButton) screen.findViewById(R.id.marital_status_3);
		divorced.performClick();
		assertTrue(divorced.isChecked());
		save(screen);
		MainActivity home = freshHome();
		assertEquals(Byte.valueOf((byte) 2), cached().getMaritalStatus());
		assertEquals("离异", text(home, R.id.marital_status));
	}

	@Test
	public void industryCheckboxesSendTheCheckedCodes() {
		UpdateInfoActivity screen = edit(R.id.industry);
		View page = screen.getWindow().getDecorView();
		// Box j of the list has id j + 8888: A1 is 1 (after its group title), B2 is 12.
		assertEquals("A1", page.findViewById(8888 + 1).getTag());
		assertTrue(((CheckBox) page.findViewWithTag("A1")).isChecked());
		assertTrue(((CheckBox) page.findViewWithTag("A6")).isChecked());
		CheckBox b2 = (CheckBox) page.findViewById(8888 + 12);
		assertEquals("B2", b2.getTag());
		assertFalse(b2.isChecked());
		b2.performClick();
		assertTrue(b2.isChecked());
		save(screen);
		freshHome();
		// Codes are joined in list order with a trailing comma: A1 and A6 from the seed, then the
		// newly checked B2.
		assertEquals("A1,A6,B2,", cached().getIndustry());
	}

	@Test
	public void hobbyListSendsTheCheckedIds() {
		UpdateInfoActivity screen = edit(R.id.personal_hobby);
		ListView list = (ListView) screen.findViewById(R.id.personalListView);
		// The list makes its rows on layout, so the looper is idled before getChildAt is used.
		shadowOf(Looper.getMainLooper()).idle();
		// Rows hold two hobbies each: row 0 is 唱歌 (1) and K歌 (2), row 3 is 看书 (7) and 看小说 (8).
		CheckBox reading = (CheckBox) list.getChildAt(3).findViewById(R.id.left_chb);
		assertTrue(reading.isChecked());
		// Unchecking 看书 drops 7 and checking row 0's right box adds 2; 22 was already checked, so
		// the result is "2,22,".
		assertTrue(reading.performClick());
		assertTrue(list.getChildAt(0).findViewById(R.id.right_chb).performClick());
		save(screen);
		freshHome();
		assertEquals("2,22,", cached().getPersonalHobby());
	}
}
