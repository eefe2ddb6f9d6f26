/*
 * Collects an email address and sends the user into slide creation, with side routes to pricing
 * and free ebooks. The start button saves the typed text under "email" in the private "MiriRa"
 * preferences. It then opens NewSlideInformationActivity with fade transitions. A static TestApp
 * flag can make that start button empty the shared slide list first. Tapping outside the field
 * hides the keyboard. The field's cursor stays hidden until the field is first tapped.
 */
package org.mirira.dropbox.uploading.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.mirira.dropbox.firebase.FirebaseEvent;
import org.mirira.dropbox.uploading.R;
import org.mirira.dropbox.uploading.app.TestApp;
import org.mirira.dropbox.uploading.util.ButtonHighLighter;

public class LoginActivity extends Activity {

	TextView txt_enteryouraddress;
	EditText et_enteryouraddress;

	ImageView btn_start_slide;
	LinearLayout lin_view_pricing;
	Button txt_view_pricing;
	InputMethodManager imm;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		txt_enteryouraddress = findViewById(R.id.txt_enteryouraddress);

		et_enteryouraddress = findViewById(R.id.et_enteryouraddress);

		txt_view_pricing = findViewById(R.id.view_pricing_btn);


		btn_start_slide = findViewById(R.id.btn_start);
		lin_view_pricing = findViewById(R.id.l9);

		View bodyBtn = findViewById(R.id.body_btn);

		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		Typeface regular = Typeface.createFromAsset(getAssets(), "Oswald-Regular.ttf");
		Typeface light = Typeface.createFromAsset(getAssets(), "Oswald-Light.ttf");

		txt_enteryouraddress.setTypeface(regular);
		txt_view_pricing.setTypeface(regular);
		et_enteryouraddress.setTypeface(light);

		// The cursor stays hidden until the click listener below turns it on.
		et_enteryouraddress.setCursorVisible(false);
		et_enteryouraddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swap in the custom cursor drawable through the hidden TextView field
				try {
					Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
					f.setAccessible(true);
					f.set(et_enteryouraddress, R.drawable.cursor);
				} catch (Exception ignored) {
				}

				// This line runs even if the reflective swap failed, so the cursor still shows,
				// using the default drawable.
				et_enteryouraddress.setCursorVisible(true);
			}
		});

		btn_start_slide.setOnTouchListener(new ButtonHighLighter(btn_start_slide));
		lin_view_pricing.setOnTouchListener(new ButtonHighLighter(lin_view_pricing));

		// Each listener below is attached only when its view exists in the inflated layout.
		if (bodyBtn != null)
			bodyBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onBodyButton();
				}
			});

		if (btn_start_slide != null)
			btn_start_slide.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onStartButtonClick();
				}
			});

		if (lin_view_pricing != null)
			lin_view_pricing.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onViewPricingButtonClick();
				}
			});

		findViewById(R.id.free_ebooks_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onFreeEbooksClick();
			}
		});
	}


	void onBodyButton() {
		imm.hideSoftInputFromWindow(et_enteryouraddress.getWindowToken(), 0);
	}

	void onStartButtonClick() {
		// When the flag is set, the shared list is emptied once and the flag is cleared. Later
		// presses keep whatever slides the list holds.
		if (TestApp.flagFinish) {
			TestApp.flagFinish = false;
			((TestApp) getApplication()).getContentList().clear();
		}


		SharedPreferences sharedPref = this.getApplicationContext().getSharedPreferences("MiriRa", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sharedPref.edit();
		// The text is stored as typed, including an empty string, with no format check.
		ed.putString("email", et_enteryouraddress.getText().toString());
		// commit() writes synchronously, so the address is saved before the next screen starts.
		ed.commit();

		Intent intent = new Intent(LoginActivity.this,
				NewSlideInformationActivity.class);

		// CLEAR_TOP removes any activities above an existing NewSlideInformationActivity in the
		// task instead of stacking another copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	void onViewPricingButtonClick() {


		Intent intent = new Intent(LoginActivity.this,
				ViewPricingActivity.class);
		startActivity(intent);
	}

	void onFreeEbooksClick() {
		// The analytics event is logged under the resource string's value before the ebook screen
		// opens.
		FirebaseEvent.getInstance(getApplication()).setEvent(getString(R.string.free_ebooks));
		startActivity(new Intent(LoginActivity.this, FreeEbookActivity.class));
	}

}
