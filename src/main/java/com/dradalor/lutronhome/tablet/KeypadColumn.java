package com.dradalor.lutronhome.tablet;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.activity.GUIButtonBuilder;
import com.dradalor.lutronhome.activity.GUILevelEditor;
import com.dradalor.lutronhome.builder.BuilderConstant;
import com.dradalor.lutronhome.common.StrategyStore;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingStrategy;
import com.dradalor.lutronhome.control.strategy.KeypadControlStrategy;
import com.dradalor.lutronhome.listener.LEDUpdateReceiver;
import com.dradalor.lutronhome.manager.BuilderManager;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.Button;
import com.dradalor.lutronhome.model.ButtonsList;
import com.dradalor.lutronhome.model.Device;
import com.dradalor.lutronhome.tablet.hg.favkeypads.FavoriteKeypadEnum;
import com.dradalor.lutronhomeplus.R;

/**
 * One column of a keypad: up to seven of its buttons, each lit while its LED is on. Touching a
 * button presses it on the processor and lifting the finger releases it; while levels are edited,
 * a button's chevron opens its builder or its level editor.
 */
public class KeypadColumn extends LinearLayout implements LEDUpdateReceiver {
	private static final int[] BUTTON_IDS = {R.id.keypad_button1, R.id.keypad_button2, R.id.keypad_button3,
			R.id.keypad_button4, R.id.keypad_button5, R.id.keypad_button6, R.id.keypad_button7};
	private static final int[] CHEVRON_IDS = {R.id.chevron_button1, R.id.chevron_button2, R.id.chevron_button3,
			R.id.chevron_button4, R.id.chevron_button5, R.id.chevron_button6, R.id.chevron_button7};
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	private Device mDevice;
	private FavoriteKeypadEnum mFavoriteKeypadEnum;
	/** The button shown in each slot; null for an empty slot. */
	private final Button[] mButtons = new Button[BUTTON_IDS.length];

	public KeypadColumn(Context context, BuilderConstant.BuilderUiHost uiHost) {
		super(context);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.layout_keypad_column, this, true);
	}

	public void setFavoriteKeypadEnum(FavoriteKeypadEnum favoriteKeypadEnum) {
		mFavoriteKeypadEnum = favoriteKeypadEnum;
	}

	/**
	 * Shows the buttons 7 * columnIndex to 7 * columnIndex + 6 of the device's programmed buttons,
	 * then registers for their LEDs and asks the processor for them.
	 */
	public void setPropertiesForKeypad(int columnIndex, int columnCount, Device device) {
		mDevice = device;
		ButtonsList buttons = device.getProgrammedButtons();
		for (int slot = 0; slot < BUTTON_IDS.length; slot++) {
			int index = columnIndex * BUTTON_IDS.length + slot;
			android.widget.Button view = (android.widget.Button) findViewById(BUTTON_IDS[slot]);
			if (index < buttons.size()) {
				final Button button = buttons.get(index);
				mButtons[slot] = button;
				view.setText(button.getEngraving() != null ? button.getEngraving() : button.getName());
				view.setActivated(button.isButtonOn());
				findViewById(CHEVRON_IDS[slot]).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						editButton(button);
					}
				});
				view.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int action = event.getActionMasked();
						if (action == MotionEvent.ACTION_DOWN) {
							getStrategy().press(mDevice, button);
						} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
							getStrategy().release(mDevice, button);
						}
						// The button still shows itself pressed.
						return false;
					}
				});
			} else {
				view.setVisibility(INVISIBLE);
			}
		}
		handleChevronVisibility();
		TelnetManager.getInstance().addLEDUpdateReceiver(this);
		sendQueryCommand();
	}

	/**
	 * While levels are being edited on a keypad screen, the buttons that can be edited show their
	 * chevron.
	 */
	public void handleChevronVisibility() {
		boolean editing = GUIManager.getInstance().getLevelEditingState() && mFavoriteKeypadEnum == null;
		for (int slot = 0; slot < CHEVRON_IDS.length; slot++) {
			boolean show = editing && mButtons[slot] != null && mButtons[slot].isButtonEditable();
			findViewById(CHEVRON_IDS[slot]).setVisibility(show ? VISIBLE : GONE);
		}
	}

	/**
	 * A button that can be built opens the builder on it. Any other opens the level editor for its
	 * scene: GUILevelEditorTablet on a tablet, GUILevelEditor on a phone.
	 */
	private void editButton(Button button) {
		Class<?> editor;
		if (button.getEditType() == Button.ButtonEditTypes.BUTTON_EDIT_TYPE_BUILD) {
			BuilderManager.getInstance().setCurrentObject(button);
			editor = GUIButtonBuilder.class;
		} else {
			((TweakingStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.TWEAKING_CONTROL)).startTweaking(button);
			editor = GUIGlobalSettings.isTablet() ? GUILevelEditorTablet.class : GUILevelEditor.class;
		}
		getContext().startActivity(new Intent(getContext(), editor));
	}

	@Override
	public void sendQueryCommand() {
		getStrategy().queryLEDs(mDevice);
	}

	@Override
	public Device getDevice() {
		return mDevice;
	}

	/**
	 * Called on the reader thread, so the button is lit on the main thread.
	 */
	@Override
	public void ledUpdateReceived(final Button button, final boolean on) {
		sHandler.post(new Runnable() {
			@Override
			public void run() {
				for (int slot = 0; slot < mButtons.length; slot++) {
					if (mButtons[slot] == button) {
						findViewById(BUTTON_IDS[slot]).setActivated(on);
					}
				}
			}
		});
	}

	private static KeypadControlStrategy getStrategy() {
		return (KeypadControlStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.KEYPAD_CONTROL);
	}
}
