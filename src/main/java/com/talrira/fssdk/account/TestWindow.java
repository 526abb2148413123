/*
 * Builds a movable debug popup over the AdManager's activity for driving AccountManager calls by
 * hand. A radio group picks one of four actions, stored as the checked button's view ID in
 * mCurrentAction, and the ok button dispatches on it, reading the Data and Slot fields and the
 * public-slot checkbox. The popup lives in a static field, so only one exists at a time:
 * constructing another while it is open only logs, and dismiss() must run before a new instance
 * can build it again.
 */
package com.talrira.fssdk.account;

import android.app.Activity;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.talrira.fsadsdk.advertising.AdManager;
import com.talrira.fsadsdk.advertising.utils.AdUtils;

/**
 * Creates a test window, which can be used for testing the different parts of the API.
 */

public class TestWindow
{
	/**
	 * These serve both as the radio buttons' view IDs and as action codes, because the group
	 * listener stores the checked ID directly and the ok handler switches on it.
	 */
	private static final int RADIO_REGISTER_ID = 100;
	private static final int RADIO_VALIDATE_ID = 101;
	private static final int RADIO_READ_ID = 102;
	private static final int RADIO_WRITE_ID = 103;

	private static PopupWindow mPopupWindow;

	private AdManager mAdManager;
	private View mParentView;
	private EditText mDataText;
	private EditText mSlotText;
	/**
	 * Matches the register button, which createView also checks at the end, so pressing ok before
	 * touching the radios logs in to Facebook.
	 */
	private int mCurrentAction = RADIO_REGISTER_ID;
	private boolean mPublicSlot = false;
	private AccountManager mAccountManager;
	private CheckBox mSlotBox;

	public TestWindow(View parentView, AdManager adManager, AccountManager accountManager, Handler handler)
	{
		mAdManager = adManager;
		mParentView = parentView;
		mAccountManager = accountManager;
		createView();
	}

	private void createView()
	{
		AdUtils.log("creating popup view");
		if (mPopupWindow != null)
			AdUtils.log("Popup window already created!");

		else
		{
			Activity activity = mAdManager.getActivity();
			TableLayout tableLayout = new TableLayout(activity);

			RadioGroup radioGroup = new RadioGroup(activity);
			radioGroup.setOrientation(RadioGroup.VERTICAL);

			RadioButton registerButton = new RadioButton(activity);
			registerButton.setId(RADIO_REGISTER_ID);
			registerButton.setText("Register");

			RadioButton validateButton = new RadioButton(activity);
			validateButton.setId(RADIO_VALIDATE_ID);
			validateButton.setText("Validate");

			RadioButton readButton = new RadioButton(activity);
			readButton.setId(RADIO_READ_ID);
			readButton.setText("Read");

			RadioButton writeButton = new RadioButton(activity);
			writeButton.setId(RADIO_WRITE_ID);
			writeButton.setText("Write");

			radioGroup.addView(registerButton);
			radioGroup.addView(validateButton);
			radioGroup.addView(readButton);
			radioGroup.addView(writeButton);
			tableLayout.addView(radioGroup);

			Button okButton = new Button(activity);
			okButton.setText("ok");
			okButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					AccountManager.log("Current action " + mCurrentAction);
					switch (mCurrentAction)
					{
						case RADIO_REGISTER_ID:
						{
							mAccountManager.loginToFacebook();
							break;
						}
						case RADIO_VALIDATE_ID:
						{
							AccountManager.log("validating device");
							// The Data field doubles as the validation code; friend data for index
							// 0 is requested right after the validation call.
							String code = mDataText.getText().toString();
							mAccountManager.validateDevice(code);
							mAccountManager.getFriendData(0);

							break;
						}
						case RADIO_READ_ID:
						{
							mAccountManager.refreshFacebookFriends();
							break;
						}
						case RADIO_WRITE_ID:
						{
							String value = mDataText.getText().toString();
							int slot;
							try {
								// An empty or non-numeric Slot field throws here; the break leaves
								// the switch, so nothing is updated or committed.
								slot = Integer.parseInt(mSlotText.getText().toString());
							} catch (NumberFormatException e) {
								AccountManager.log("incorrect slot ID " + mSlotText.getText());
								break;
							}
							if (mPublicSlot)
								mAccountManager.updatePublicData(slot, value);
							else
								mAccountManager.updatePrivateData(slot, value);
							// Runs after either update, so each write is committed at once.
							mAccountManager.commitData();
							break;
						}
					}

				}

			});
			tableLayout.addView(okButton);

			TextView dataLabel = new TextView(activity);
			dataLabel.setText("Data");
			mDataText = new EditText(activity);

			TextView slotLabel = new TextView(activity);
			slotLabel.setText("Slot");

			TableRow labelRow = new TableRow(activity);
			labelRow.addView(dataLabel);
			labelRow.addView(slotLabel);

			// Each label and field gets half of 58% of the parent's width less 20 pixels; a
			// 1000-pixel parent gives about 270. These use the view passed to the constructor,
			// while the popup itself is later sized from the root view.
			dataLabel.setWidth((int) (mParentView.getWidth() * 0.58f) / 2 - 20);
			slotLabel.setWidth((int) (mParentView.getWidth() * 0.58f) / 2 - 20);

			TableRow fieldRow = new TableRow(activity);
			labelRow.setMinimumWidth((int) (mParentView.getWidth() * 0.58f));
			tableLayout.addView(labelRow);

			mSlotText = new EditText(activity);
			mDataText.setWidth((int) (mParentView.getWidth() * 0.58f) / 2 - 20);
			mSlotText.setWidth((int) (mParentView.getWidth() * 0.58f) / 2 - 20);

			fieldRow.addView(mDataText);
			fieldRow.addView(mSlotText);
			tableLayout.addView(fieldRow);

			mSlotBox = new CheckBox(activity);
			mSlotBox.setText("public slot");
			mSlotBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					mPublicSlot = isChecked;

				}

			});
			tableLayout.addView(mSlotBox);

			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
			{

				@Override
				public void onCheckedChanged(RadioGroup group, int radioID)
				{
					mCurrentAction = radioID;

				}

			});

			tableLayout.setBackgroundColor(0x90909090);

			// Dragging moves the popup to the touch position
			tableLayout.setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch(View view, MotionEvent event)
				{

					switch (event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
						{
							int lastX = (int) event.getX();
							int lastY = (int) event.getY();
							break;
						}
						case MotionEvent.ACTION_MOVE:
						{
							// Raw coordinates are screen positions, and -1 for width and height
							// keeps the current size, so the popup moves to the finger's position
							// as it drags.
							int x = (int) event.getRawX();
							int y = (int) event.getRawY();

							mPopupWindow.update(x, y, -1, -1, true);
							break;
						}
					}

					// The press is taken, so the move events that follow reach this listener.
					return true;

				}

			});

			mPopupWindow = new PopupWindow();

			mPopupWindow.setContentView(tableLayout);

			// mParentView now points at the window's root view, whose size sets the popup: 58% of
			// its width and its full height, lifted by that height so the popup starts at the top.
			mParentView = mAdManager.getActivity().getWindow().getDecorView().getRootView();
			mPopupWindow.setWidth((int) (mParentView.getWidth() * 0.58f));
			mPopupWindow.setHeight(mParentView.getHeight());
			// Focusable so the EditText fields can take keyboard input.
			mPopupWindow.setFocusable(true);
			mPopupWindow.update();
			mPopupWindow.showAsDropDown(mParentView, 0, -mParentView.getHeight());

			// Checked after the group listener is attached, so mCurrentAction is set through it.
			registerButton.setChecked(true);

		}

	}

	public void dismiss()
	{
		if (mPopupWindow != null)
		{
			mPopupWindow.dismiss();
			// Clearing the static lets the next TestWindow build a fresh popup.
			mPopupWindow = null;
		}

	}
}
