/*
 * Drives the account SDK's on-screen windows under Robolectric. The first test builds a test
 * window whose popup has a radio group to pick an action and buttons that run it against an
 * AccountManager. It then checks the expected listener lines for login, write and read. The second
 * test uses reflection to reach MailBoxWindow's static popup and web view, and checks when show
 * succeeds.
 */
package com.talrira.fssdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TableRow;

import com.facebook.login.LoginManager;
import com.talrira.fsadsdk.advertising.AdManager;

import org.junit.Test;

import java.lang.reflect.Field;

import host.RunAccountExample;

public class WindowsTest extends AccountTestBase {

	@Test
	public void testWindowActionsReachTheManager() throws Exception {
		LoginManager.getInstance().setUserProfile(profile("100", "ann@example.com", "200"));
		AccountManager manager = start();
		AdManager adManager = new AdManager(activity, null, null, null);
		// Building the window shows its popup at once, so the newest popup the application shadow
		// recorded is this window's.
		TestWindow window = new TestWindow(activity.getWindow().getDecorView(), adManager, manager, null);
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ViewGroup table = (ViewGroup) popup.getContentView();
		// The content is read by position: child 0 is the action group, row 3 holds the data and
		// slot fields, and child 1 is the button that performs the checked action.
		RadioGroup actions = (RadioGroup) table.getChildAt(0);
		EditText data = (EditText) ((TableRow) table.getChildAt(3)).getChildAt(0);
		EditText slot = (EditText) ((TableRow) table.getChildAt(3)).getChildAt(1);

		// Register: Facebook login
		table.getChildAt(1).performClick();
		// Answering the login screen with RESULT_OK completes the Facebook login that the click
		// started.
		RunAccountExample.answerLogin(activity, Activity.RESULT_OK);
		expect("onLoginSuccess FACEBOOK 103");

		// Write: the data field into the chosen public slot; with no slot nothing is written
		actions.getChildAt(3).performClick();
		data.setText("written from the window");
		table.getChildAt(1).performClick();
		slot.setText("1");
		// Only the perform click after the slot is entered and child 4 is clicked should yield the
		// single onDataWrite true.
		table.getChildAt(4).performClick();
		table.getChildAt(1).performClick();
		// Reading slot 1 back pairs the stored global guid with the text just written.
		manager.fetchPublicData(1);
		expect("onDataWrite true", "onDataRead DATA_SLOT_TYPE_PUBLIC 1 " + stored("global_guid") + " written from the window");

		// Read: refreshes Facebook friends, so a friend who joined since is linked; Validate then reads friends' data
		Player bob = new Player(profile("200", "bob@example.com"));
		// The second player writes its public slot 0 before the read refreshes friends, so the
		// later validate finds data to read.
		bob.writePublic(0, "bob data");
		actions.getChildAt(2).performClick();
		table.getChildAt(1).performClick();
		actions.getChildAt(1).performClick();
		table.getChildAt(1).performClick();
		expect("onDataRead DATA_SLOT_TYPE_PUBLIC 0 " + bob.guid + " bob data");
		window.dismiss();
	}

	@Test
	public void mailBoxShowsOverTheFocusedView() throws Exception {
		// Both fields are static (get and set take null), so each test must reset them itself.
		Field popup = MailBoxWindow.class.getDeclaredField("mPopupWindow");
		Field webView = MailBoxWindow.class.getDeclaredField("mWebView");
		popup.setAccessible(true);
		webView.setAccessible(true);

		// Clearing the popup keeps one left over from another test from deciding show's result;
		// with no focused view, show returns false.
		popup.set(null, null);
		assertFalse(new MailBoxWindow(activity).show());

		EditText field = new EditText(activity);
		activity.setContentView(field);
		shadowOf(activity).setCurrentFocus(field);
		assertTrue(new MailBoxWindow(activity).show());
		WebView view = (WebView) webView.get(null);
		assertEquals("https://mailbox.example/acs", shadowOf(view).getLastLoadedUrl());
		// The popup is checked after the page-finished callback runs on the loaded URL.
		shadowOf(view).getWebViewClient().onPageFinished(view, "https://mailbox.example/acs");
		assertTrue(((PopupWindow) popup.get(null)).isShowing());
		// Reset again so the static popup does not carry into later tests.
		popup.set(null, null);
	}
}
