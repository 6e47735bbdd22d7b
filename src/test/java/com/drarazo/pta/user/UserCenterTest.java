/*
 * Robolectric tests that drive the user-centre screens against a PtaBackend account signed in
 * under a fresh phone number in each test. Each test builds the real activities and clicks their
 * rows. Robolectric only records a started intent, so the test builds the child screen from the
 * intent awaitStarted returns and hands its result back to UserCenter with receiveResult. Every
 * change is checked in three places: the row's displayed text, the backend Account fields and the
 * profile UserDetailHolder stores. Checks on values that are updated after the click, not at once,
 * go through await.
 */
package com.drarazo.pta.user;

import static com.drarazo.pta.AccountTest.account;
import static com.drarazo.pta.AccountTest.await;
import static com.drarazo.pta.AccountTest.awaitAccount;
import static com.drarazo.pta.AccountTest.awaitStarted;
import static com.drarazo.pta.AccountTest.newPhone;
import static com.drarazo.pta.AccountTest.signedIn;
import static com.drarazo.pta.AccountTest.toast;
import static com.drarazo.pta.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.drarazo.pta.Protocol.Platform.CarInformation;
import com.drarazo.pta.R;
import com.drarazo.pta.db.SysParamsCarInfoHolder;
import com.drarazo.pta.db.UserDetailHolder;
import com.calrelor.pta.lib.widget.BuLabelValueArrow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.PtaBackend;

/**
 * The user centre: the nickname edited in UserSetNick and the car picked in UserCarSN reach the server and the stored
 * profile; a new phone number another account holds is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test; each test then signs in a new phone number of its own, so no two
		// tests share an account.
		awaitAccount();
	}

	@Test
	public void editNicknameAndCar() throws Exception {
		PtaBackend.Account account = signedIn(newPhone(), "secret1");
		// The name is set on the backend account and pulled into the stored profile through
		// getUserInfo, so the centre opens on the known name Old.
		account.name = "Old";
		CarInformation car = new CarInformation();
		car.setId("c7");
		car.setBrand("Brand");
		car.setSn("Model");
		// The car is stored before UserCarSN opens, and the brand and model rows are later
		// expected to read exactly "Brand" and "Model" from it.
		SysParamsCarInfoHolder.saveOrUpdate(car);
		new GetUserInfoMaster.GetUserInfoLogic().getUserInfo(account.uid);
		await(() -> "Old".equals(UserDetailHolder.query(account.uid).getName()));

		Activity center = Robolectric.buildActivity(UserCenter.class).setup().get();
		// The name row fills in only after the centre loads the profile, so the test waits for it
		// before clicking.
		await(() -> "Old".equals(row(center, R.id.pta_user_name).getDis()));
		center.findViewById(R.id.pta_user_name).performClick();
		Intent toNick = awaitStarted(center);
		Activity nick = Robolectric.buildActivity(UserSetNick.class, toNick).setup().get();
		((EditText) nick.findViewById(R.id.txt_edit)).setText("New");
		nick.findViewById(R.id.b_submit).performClick();
		// Submitting must finish UserSetNick; its result intent is then delivered to the centre by
		// hand.
		assertTrue(nick.isFinishing());
		shadowOf(center).receiveResult(toNick, Activity.RESULT_OK, shadowOf(nick).getResultIntent());
		// The row shows the new name as soon as the result arrives, while the backend account and
		// the stored profile are awaited afterwards.
		assertEquals("New", row(center, R.id.pta_user_name).getDis());
		await(() -> "New".equals(account.name) && "New".equals(UserDetailHolder.query(account.uid).getName()));

		center.findViewById(R.id.user_my_car_model).performClick();
		Intent toModel = awaitStarted(center);
		Activity models = Robolectric.buildActivity(UserCarSN.class, toModel).setup().get();
		ListView list = (ListView) models.findViewById(R.id.common_listView);
		// Waits until the adapter holds at least one data row beyond its headers and footers; the
		// click at position getHeaderViewsCount() then picks the first data row.
		await(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		shadowOf(center).receiveResult(toModel, Activity.RESULT_OK, shadowOf(models).getResultIntent());
		assertEquals("Brand", row(center, R.id.user_my_car_brands).getDis());
		assertEquals("Model", row(center, R.id.user_my_car_model).getDis());
		// The backend carId is awaited first; once it is c7, the stored profile is checked
		// directly.
		await(() -> "c7".equals(account.carId));
		assertEquals("c7", UserDetailHolder.query(account.uid).getCarId());
	}

	@Test
	public void pickedSexIsStored() throws Exception {
		PtaBackend.Account account = signedIn(newPhone(), "secret1");
		Activity center = Robolectric.buildActivity(UserCenter.class).setup().get();
		center.findViewById(R.id.pta_user_sex).performClick();
		// The sex picker is a dialog holding a list; its first item is the one clicked.
		ListView sexes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.common_listView);
		assertEquals("男", sexes.getAdapter().getItem(0));
		sexes.performItemClick(null, 0, 0);
		// A gender of 0 in the stored profile means none has been stored yet. Picking the first
		// item must store 1, both on the backend and locally.
		await(() -> UserDetailHolder.query(account.uid).getGender() != 0);
		assertEquals(1, account.gender);
		assertEquals(1, UserDetailHolder.query(account.uid).getGender());

		// A new UserCenter has only storage to read the gender from, so showing the first item's
		// text proves it persisted.
		Activity again = Robolectric.buildActivity(UserCenter.class).setup().get();
		await(() -> !"".equals(row(again, R.id.pta_user_sex).getDis()));
		assertEquals("男", row(again, R.id.pta_user_sex).getDis());
	}

	@Test
	public void takenPhoneIsRefused() throws Exception {
		signedIn(newPhone(), "secret1");
		String taken = newPhone();
		// The number now belongs to a second account, not the signed-in one, so the change screen
		// must refuse it with the toast.
		account(taken, "secret2");
		Activity change = Robolectric.buildActivity(ChagePhoneNum.class).setup().get();
		type(change, R.id.pta_phone_number, taken);
		await(() -> "该手机号已存在,\n请换用其他号码！".equals(toast()));
	}

	/**
	 * Casts the row to BuLabelValueArrow; an id of any other view type throws ClassCastException.
	 */
	private static BuLabelValueArrow row(Activity activity, int id) {
		return (BuLabelValueArrow) activity.findViewById(id);
	}
}
