/*
 * EditText that shows a clear icon in its right compound-drawable slot only while it is focused
 * and non-empty. Visibility is recomputed on every text change and focus change, and a touch that
 * ends over that slot clears the text. testValidity checks for empty text first, unless the
 * emptyAllowed attribute permits it. It then runs the added validators in the order they were
 * added and stops at the first failure, showing its message through setError.
 */
package cn.com.evsaria.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import cn.com.evsaria.common.R;

import com.andreabaccega.formedittextvalidator.Validator;

import java.util.ArrayList;
import java.util.List;

/**
 * 带清除图标的输入框：获得焦点且有内容时右侧显示清除图标，点击清空。
 * testValidity()：空内容默认不通过（XML属性emptyAllowed可放开），再依次运行addValidator加入的校验，
 * 不通过时setError显示第一条错误信息。
 */
public class EditAbleDelete extends EditText {
	private Drawable clearIcon;
	private List<Validator> validators = new ArrayList<Validator>();
	private boolean emptyAllowed = false;
	private String emptyErrorString;

	public EditAbleDelete(Context context) {
		this(context, null);
	}

	public EditAbleDelete(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public EditAbleDelete(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Both attributes are optional: emptyAllowed defaults to false and emptyErrorString to
		// null.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EditAbleDelete);
		emptyAllowed = a.getBoolean(R.styleable.EditAbleDelete_emptyAllowed, false);
		emptyErrorString = a.getString(R.styleable.EditAbleDelete_emptyErrorString);
		a.recycle();
		// Without an XML message, the built-in "must not be empty" string resource is used.
		if (emptyErrorString == null) emptyErrorString = context.getString(R.string.error_field_must_not_be_empty);
		// A right drawable set in XML becomes the clear icon; otherwise the module's own icon is
		// used. Bounds are set here because setCompoundDrawables draws with the drawable's current
		// bounds.
		clearIcon = getCompoundDrawables()[2];
		if (clearIcon == null) clearIcon = context.getResources().getDrawable(R.drawable.edit_delete);
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateClearIcon();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Sets the initial state; the field is not focused yet, so the icon is hidden.
		updateClearIcon();
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon();
	}

	private void updateClearIcon() {
		Drawable[] d = getCompoundDrawables();
		boolean show = clearIcon != null && isFocused() && getText().length() > 0;
		// Only the right slot changes; the left, top and bottom drawables are kept.
		setCompoundDrawables(d[0], d[1], show ? clearIcon : null, d[3]);
	}

	/** 清除图标可见时，点在图标上清空内容 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hit test on release, active only while the icon is shown: x must lie between the icon's
		// left edge and the right padding. For example, with width 400, paddingRight 10 and a
		// 40-pixel icon, totalPaddingRight is 50, so 350 < x < 390 clears the text.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight() && event.getX() < getWidth() - getPaddingRight()) {
			// The text change triggers onTextChanged, which hides the icon again.
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}

	public void addValidator(Validator validator) {
		validators.add(validator);
	}

	/** 校验内容，不通过时显示错误并返回false */
	public boolean testValidity() {
		// Only zero-length text counts as empty, so text made only of spaces passes this check.
		if (!emptyAllowed && TextUtils.isEmpty(getText())) {
			showUIError(emptyErrorString);
			return false;
		}
		for (Validator v : validators) {
			// The first failing validator's message is shown and the validators after it are not
			// run.
			if (!v.isValid(this)) {
				showUIError(v.getErrorMessage());
				return false;
			}
		}
		return true;
	}

	public void showUIError(String error) {
		setError(error);
	}
}
