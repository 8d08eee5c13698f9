/*
 * Collects an engineer's skills profile and submits it: one or more education and licence rows
 * with experience and insurance pickers, an optional engineering licence with a rate and one or
 * two supervision quotas, job categories, three sample images and free-text fields. onCreate first
 * shows a progress dialog, starts the metropolis request and then fetches needed_info. That
 * response fills the name-to-id maps, the spinners and the category picker; if the user already
 * completed this step, it then requests the saved profile, which jsonToUi copies into the form.
 * Volleying results come back through the tvResult/tvResultCase watcher into result(). The submit
 * button validates the form and sends UiToMap() as the CREATE request.
 */
package com.dralerel.Old.Activities.Signup;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dralerel.Old.ETC.VolleySingleton;
import com.dralerel.New.CheckUser.CheckUser;
import com.dralerel.New.Utilities.HandleReload;
import com.dralerel.Old.Adapters.SpinnerAdapter;
import com.dralerel.Old.Models.IdNameModel;
import com.dralerel.Old.MyClasses.MultiCheckBox;
import com.dralerel.Old.MyClasses.SelectionDialogSeries;
import com.dralerel.Old.MyClasses.TrippleImages;
import com.dralerel.Old.MyClasses.UTL;
import com.dralerel.Old.MyClasses.Volleying;
import com.dralerel.Old.POJOs.Statistics;
import com.dralerel.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnginnerRegActivity extends AppCompatActivity {
	NumberPicker
			Nm_Exprince
			, Nm_Insurance;
	ConstraintLayout
			clo_Education,
			clo_License,
			clo_cityQouatos,
			cloPlusQoutos
			, cloCategory;
	private MultiCheckBox mchbHerfe;
	LinearLayout main0;
	/**
	 * Insertion index into main0 for the next extra licence row. It starts at 3, and each add
	 * pre-increments it before use, so the first extra row lands at child index 4 and the second
	 * at 5. Each removal decrements it, so the next insert reuses the freed slot.
	 */
	int main1AddCounter = 3;
	/**
	 * Either 0 or 1: whether the second supervision quota row is shown. UiToMap sends supervise1
	 * only while it is above 0, so hiding the row is enough to drop that value from the request.
	 */
	int addedQuatosCounter = 0;
	/**
	 * Extra licence rows in insertion order; UiToMap numbers them education1, education2 by their
	 * position here. The add button stops at two entries, so together with the fixed row there are
	 * at most three.
	 */
	ArrayList<View> addedEducationView = new ArrayList<>();
	Button
			btn_EnginnerRate_1
			, btn_EnginnerRate_2
			, btn_EnginnerRate_3
			, btn_PlusLicence
			, btn_plusQuatos
			, btn_removeQuatos1
			, btn_sabt
			, btn_removeLicence;
    private TrippleImages ti;
    TextView tvAx;
    SwitchCompat sc_hasEngineerLicence;
	TextView
			citySpinner
			, citySpinner1
			, Tv_img1
			, Tv_img2
			, Tv_img3
			, tv_PlusLicence
			, tv_plusQuatos;
	EditText
			tv_workExprince
			, tv_activity
			, tv_LiceneNUmber,
			tv_meterQuatos,
			tv_meterQuatos1;
	ImageView
			img_cloAxNemunekar_1, img_cloAxNemunekar_2, img_cloAxNemunekar_3, img_removeNemune1, img_removeNemune2, img_removeNemune3;
	/**
	 * Three-slot array created in init; the same instance is handed to TrippleImages and later to
	 * ti.getDraws when the form is submitted.
	 */
	private String[] BitmapArray;
	LinearLayout
			LLEngineerRate, LLTvQuatos, LLmeterQuatos, LLTvQuatos1, LLmeterQuatos1;
	Spinner
			educationSpinner, licenceSpinner;
	private Volleying volleying;
	private TextView
			tvResult, tvResultCase;
	private SelectionDialogSeries selectionDialogSeries;
	private SelectionDialogSeries selectionDialogSeries1;
	private UTL utl;
	/**
	 * These step codes travel through tvResultCase and pick the branch in both startVolley and
	 * result. CITIES has no branch in result, so its reply is parsed and then dropped.
	 */
	private final int CITIES = 3;
	private final int CATEGORY_AND_METROPOLIS =1;
	private final int CREATE=4;
	private final int SHOW=2;
	ScrollView scrollView;
	Button[] rateButtons=new Button[3];
	/**
	 * Filled from the CATEGORY_AND_METROPOLIS reply; setSuperviseValues maps a saved metropolis id
	 * to its display name through this list.
	 */
	ArrayList<IdNameModel> MetroPolis=new ArrayList<>();
	/**
	 * Name-to-id maps from needed_info, keyed by the text each spinner shows. The placeholder
	 * label is not a key, so get() returns null while it is selected, and validation relies on
	 * that. If two entries share a name, the later id replaces the earlier one.
	 */
	HashMap<String, String> LicenceModel=new HashMap<>();
	HashMap<String, String> EducationModel=new HashMap<>();
	 SharedPreferences userInfoStatus;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enginner_reg);
		findViews();
		actionbar();
		init();
		setOns();
		requestForEducationInfo();
	}
	@Override
	public void onBackPressed() {
		AlertDialog alertDialog = new AlertDialog.Builder(EnginnerRegActivity.this).create();
		alertDialog.setTitle("  توجه  ");
		alertDialog.setMessage("کاربر محترم ایا می خواهید اخرین تغییرات ثبت شود ؟ ");
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "  بلی  ",
				(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						btn_sabt.performClick();
					}
				}));
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "  خیر  ",
				(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						finish();
					}
				}));
		alertDialog.show();
	}

	/**
	 * Spinner label arrays built by spinnerIntialize, with the placeholder in the last slot. They
	 * stay null until needed_info succeeds; extra rows and setSpinnerFromValues both read them.
	 */
	String[] EducationValue, LicenceValue;
	/**
	 * The non-cancelable progress dialog from createDialog; the success and error listeners of
	 * needed_info dismiss it.
	 */
	AlertDialog alertDialog;

	/**
	 * Permission request codes 10, 11 and 12 map to pick request codes 0, 1 and 2 in
	 * onRequestPermissionsResult, so each image slot still reaches ti.porkardan with its own index
	 * after a permission prompt.
	 */
	private final int GalleyPermisionRequestCode1 = 10;
	private final int GalleyPermisionRequestCode2 = 11;
	private final int GalleyPermisionRequestCode3 = 12;

	private void findViews() {
		clo_Education = (ConstraintLayout) findViewById(R.id.EngRegActivity_cloEducation);
		clo_License = (ConstraintLayout) findViewById(R.id.EngRegActivity_cloLicence);
		Nm_Exprince = (NumberPicker) findViewById(R.id.EngRegActivity_NmExprince);
		Nm_Insurance = (NumberPicker) findViewById(R.id.EngRegActivity_NmInsurance);
		btn_PlusLicence = (Button) findViewById(R.id.EngRegActivity_ButtonPlusLicence);
		btn_EnginnerRate_1 = (Button) findViewById(R.id.EngRegActivity_EnginnerRate_1);
		btn_EnginnerRate_2 = (Button) findViewById(R.id.EngRegActivity_EnginnerRate_2);
		btn_EnginnerRate_3 = (Button) findViewById(R.id.EngRegActivity_EnginnerRate_3);
		rateButtons[0]=btn_EnginnerRate_1;
		rateButtons[1]=btn_EnginnerRate_2;
		rateButtons[2]=btn_EnginnerRate_3;
		btn_plusQuatos = (Button) findViewById(R.id.EngRegActivity_ButtonPlusQoutas);
		tv_PlusLicence = (TextView) findViewById(R.id.EngRegActivity_TextViewPlusLicence);
		clo_cityQouatos = (ConstraintLayout) findViewById(R.id.EngRegActivity_cityQuatos);
		tv_meterQuatos = (EditText) findViewById(R.id.EngRegActivity_meterQuatos);
		tv_meterQuatos1 = (EditText) findViewById(R.id.EngRegActivity_meterQuatos1);
		tv_plusQuatos = (TextView) findViewById(R.id.EngRegActivity_TextViewPlusQoutas);
		tv_workExprince = (EditText) findViewById(R.id.EngRegActivity_workEٍٍٍٍٍٍxperience);
		tv_LiceneNUmber = (EditText) findViewById(R.id.EngRegActivity_LicenceNumber);
		tv_activity = (EditText) findViewById(R.id.EngRegActivity_activity);
		sc_hasEngineerLicence = (SwitchCompat) findViewById(R.id.EngRegActivity_hasEngineerLicence);
		img_cloAxNemunekar_1 = (ImageView) findViewById(R.id.EngRegActivity_cloAxNemunekar_img_1);
		img_cloAxNemunekar_2 = (ImageView) findViewById(R.id.EngRegActivity_cloAxNemunekar_img_2);
		img_cloAxNemunekar_3 = (ImageView) findViewById(R.id.EngRegActivity_cloAxNemunekar_img_3);
		img_removeNemune1 = (ImageView) findViewById(R.id.EngRegActivity_img_removeNemune1);
		img_removeNemune2 = (ImageView) findViewById(R.id.EngRegActivity_img_removeNemune2);
		img_removeNemune3 = (ImageView) findViewById(R.id.EngRegActivity_img_removeNemune3);
		educationSpinner = (Spinner) findViewById(R.id.EngRegActivity_spn_Education);
		licenceSpinner = (Spinner) findViewById(R.id.EngRegActivity_spn_Licence);
		citySpinner = (TextView) findViewById(R.id.EngRegActivity_citySpinner);
		citySpinner1 = (TextView) findViewById(R.id.EngRegActivity_citySpinner1);
		tvResult = (TextView) findViewById(R.id.EngRegActivity_tvResult);
		tvResultCase = (TextView) findViewById(R.id.EngRegActivity_tvResultCase);
		main0 = (LinearLayout) findViewById(R.id.EngRegActivity_main0);
		LLEngineerRate = (LinearLayout) findViewById(R.id.EngRegActivity_LLEnginnerRate);
		LLTvQuatos = (LinearLayout) findViewById(R.id.EngRegActivit_LLTvQuatos);
		LLmeterQuatos = (LinearLayout) findViewById(R.id.EngRegActivity_LLmeterQuatos);
		cloPlusQoutos = (ConstraintLayout) findViewById(R.id.EngRegActivity_cloPlusQoutas);
		LLTvQuatos1 = (LinearLayout) findViewById(R.id.EngRegActivit_LLTvQuatos1);
		LLmeterQuatos1 = (LinearLayout) findViewById(R.id.EngRegActivity_LLmeterQuatos1);
		btn_removeQuatos1 = (Button) findViewById(R.id.EngRegActivity_removeQuatos1);
		Tv_img1 = (TextView) findViewById(R.id.EngRegActivity_tv_img1);
		Tv_img2 = (TextView) findViewById(R.id.EngRegActivity_tv_img2);
		Tv_img3 = (TextView) findViewById(R.id.EngRegActivity_tv_img3);
		tvAx = findViewById(R.id.EngRegActivity_cloAxNemunekar_tv);
		cloCategory = findViewById(R.id.EngineerActivity_clo_herfe);
		tvCategory = findViewById(R.id.EngineerActivityActivity_tvHerfe);
		btn_sabt=findViewById(R.id.btn_sabt);
		 scrollView=findViewById(R.id.EngineerMainScroll);
	}

	/**
	 * Replaces the action bar with a custom layout. Its back label finishes directly, skipping the
	 * save prompt that onBackPressed shows.
	 */
	private void actionbar() {
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar);

		TextView tv_text = (TextView) findViewById(R.id.actionbar_tvTitle);
		tv_text.setText("ثبت حرفه ها و مهارت ها" );
		TextView tvBack = (TextView) findViewById(R.id.actionbar_tvBack);
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * sampleImages wires the three image slots; the rest of this method attaches the form
	 * listeners.
	 */
	private void setOns() {
		sampleImages();
		btn_sabt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean valid=true;

				// Only one of the education or licence toasts is shown at a time. The category
				// check below runs regardless and shows its own toast. A spinner still without
				// items (needed_info failed) has no selected item and counts as not chosen.
				if (EducationModel.get(String.valueOf(educationSpinner.getSelectedItem())) == null) {
					valid = false;
					Toast.makeText(getBaseContext(), "تحصیلات خود را وارد کنید.", Toast.LENGTH_LONG).show();
				} else if (LicenceModel.get(String.valueOf(licenceSpinner.getSelectedItem())) == null) {
					valid = false;
					Toast.makeText(getBaseContext(), "مدرک تحصیلی خود را وارد کنید", Toast.LENGTH_LONG).show();
				}
				// An empty chosen value means no category is picked. This check runs even after an
				// education or licence failure, so two toasts can appear together.
				if(mchbHerfe.getChosen().length()==0){
					if(valid){
					    valid=false;
                    }
                    Toast.makeText(EnginnerRegActivity.this,"لطفا حداقل یکی از حرفه ها را انتخاب کنید",Toast.LENGTH_SHORT).show();
                }
				// The reload flag is saved as soon as the request is started, before the server
				// answers.
				if (valid) {
					startVolley(CREATE);
					new HandleReload(getBaseContext()).SaveMainReloadSituation(true);
				}
			}
		});
		btn_PlusLicence.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Without the needed_info lists (the request failed) a row has nothing to offer.
				if (EducationValue == null) return;
				// The cap counts only extra rows. The fixed row is the third allowed entry, which
				// matches the limit the toast reports.
				if (addedEducationView.size() < 2) {
					LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					// The row is inflated without a parent; prepareLicenceView registers it, and
					// the next line places it inside main0.
					View addView = inflater.inflate(R.layout.add_licence_view, null);
					prepareLicenceView(addView);
					main0.addView(addView, ++main1AddCounter);
				} else {
					Toast.makeText(getBaseContext(), "حداکثر تعداد مجاز ورود مدرک سه عدد می باشد. ", Toast.LENGTH_LONG).show();
				}
			}
		});
		// Delegating to the button means the label and the button share the same null guard and
		// row cap.
		tv_PlusLicence.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				btn_PlusLicence.performClick();
			}
		});

		btn_plusQuatos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The second quota row is already in the layout and is only revealed. Its text is
				// cleared so a previously hidden value does not return.
				if (addedQuatosCounter < 1) {
					addedQuatosCounter++;
					LLTvQuatos1.setVisibility(View.VISIBLE);
					btn_removeQuatos1.setVisibility(View.VISIBLE);
					LLmeterQuatos1.setVisibility(View.VISIBLE);
					tv_meterQuatos1.setText("");

				} else {
					Toast.makeText(getBaseContext(), "حداکثر تعداد مجاز ورود سهمیه دو عدد می باشد. ", Toast.LENGTH_LONG).show();
				}
			}
		});

		tv_plusQuatos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				btn_plusQuatos.performClick();
			}
		});
		// tvResult acts as a message channel; Volleying and both selection dialogs are constructed
		// with it and with tvResultCase.
		tvResult.addTextChangedListener(new TextWatcher() {
			@Override

			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// "tryAgain" restarts the step whose code is in tvResultCase, "SingleSelection" is
				// ignored, and any other text is parsed as a JSON reply. tvResultCase must hold an
				// integer whenever tvResult changes, or parseInt throws NumberFormatException.
				if (tvResult.getText().toString().equals("tryAgain")) {
					startVolley(Integer.parseInt(tvResultCase.getText().toString()));
				} else if (!tvResult.getText().toString().equals("SingleSelection")) {
					result(Integer.parseInt(tvResultCase.getText().toString()), tvResult.getText().toString());
				}
			}
		});

		// The text in tv_meterQuatos1 is kept while the row is hidden, but it is not sent, because
		// the counter drops to 0. The plus button clears it when the row is reopened.
		btn_removeQuatos1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				addedQuatosCounter--;
				LLTvQuatos1.setVisibility(View.GONE);
				LLmeterQuatos1.setVisibility(View.GONE);
				btn_removeQuatos1.setVisibility(View.GONE);

			}
		});
		// Turning the switch off also hides the optional quota row and resets its counter, so
		// supervise1 is dropped. Turning it on again reveals only the first quota row.
		sc_hasEngineerLicence.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if (b) {
					LLEngineerRate.setVisibility(View.VISIBLE);
					LLTvQuatos.setVisibility(View.VISIBLE);
					LLmeterQuatos.setVisibility(View.VISIBLE);
					cloPlusQoutos.setVisibility(View.VISIBLE);
				} else {
					LLEngineerRate.setVisibility(View.GONE);
					LLTvQuatos.setVisibility(View.GONE);
					LLmeterQuatos.setVisibility(View.GONE);
					cloPlusQoutos.setVisibility(View.GONE);
					LLTvQuatos1.setVisibility(View.GONE);
					LLmeterQuatos1.setVisibility(View.GONE);
					btn_removeQuatos1.setVisibility(View.GONE);
					addedQuatosCounter = 0;
				}
			}
		});
		// Each rate button stores its number and highlights itself while whitening the other two.
		// setRate reuses these handlers through performClick.
		btn_EnginnerRate_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectedRate=1;
				btn_EnginnerRate_1.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.colorPrimary));
				btn_EnginnerRate_2.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.white));
				btn_EnginnerRate_3.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.white));
			}
		});
		btn_EnginnerRate_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectedRate=2;
				btn_EnginnerRate_1.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.white));
				btn_EnginnerRate_2.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.colorPrimary));
				btn_EnginnerRate_3.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.white));
			}
		});
		btn_EnginnerRate_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectedRate=3;
				btn_EnginnerRate_1.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.white));
				btn_EnginnerRate_2.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.white));
				btn_EnginnerRate_3.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.colorPrimary));
			}
		});

	}

	/**
	 * Builds one extra row from the current EducationValue and LicenceValue arrays and appends it
	 * to addedEducationView. It does not insert the row into main0; the caller does that.
	 */
	public void prepareLicenceView(View addView) {
//  add_licence_view.xml Views initializing
		Spinner spn_Education, spn_Licence;
		spn_Education = (Spinner) addView.findViewById(R.id.addView_Licence_spn_Education);
		SpinnerAdapter adapterStatus = new SpinnerAdapter(EnginnerRegActivity.this, EducationValue, null);
		spn_Education.setAdapter(adapterStatus);

		// Both spinners select position getCount(), the same way spinnerIntialize does for the
		// fixed row.
		spn_Education.setSelection(adapterStatus.getCount());
		spn_Licence = (Spinner) addView.findViewById(R.id.addView_Licence_spn_Licence);
		SpinnerAdapter adapterStatus2 = new SpinnerAdapter(EnginnerRegActivity.this, LicenceValue, null);
		spn_Licence.setAdapter(adapterStatus2);
		spn_Licence.setSelection(adapterStatus2.getCount());

		ImageView imgv_Education = (ImageView) addView.findViewById(R.id.addView_Licence_imageViewEducation);
		imgv_Education.setImageResource(R.drawable.ic_arrow_drop_down_black_24dp);
		ImageView imgv_Licence = (ImageView) addView.findViewById(R.id.addView_Licence_imageViewLicence);
		imgv_Licence.setImageResource(R.drawable.ic_arrow_drop_down_black_24dp);
		NumberPicker
				Nm_Exprince = (NumberPicker) addView.findViewById(R.id.addView_Licence_NmExprince);
		Nm_Exprince.setMinValue(0);
		Nm_Exprince.setMaxValue(40);
		NumberPicker
				Nm_Insurance = (NumberPicker) addView.findViewById(R.id.addView_Licence_NmInsurance);
		Nm_Insurance.setMinValue(0);
		Nm_Insurance.setMaxValue(40);

		// The field is overwritten for every row, but the listener works from the clicked view, so
		// each button removes only its own row.
		btn_removeLicence = (Button) addView.findViewById(R.id.addView_Licence_removeView);
		btn_removeLicence.setText("حذف مدرک");
		btn_removeLicence.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The row root is taken as two levels above the remove button. That same object is
				// removed from main0 and from addedEducationView, so later rows shift down and
				// UiToMap's numbering stays contiguous.
				main0.removeView((View) view.getParent().getParent());
				addedEducationView.remove(addedEducationView.indexOf(view.getParent().getParent()));
				view.getRootView().scrollTo(((View) view.getParent().getParent()).getScrollX(), ((View) view.getParent().getParent()).getScrollY());
				main1AddCounter--;
			}
		});
		addedEducationView.add(addView);
	}

	/**
	 * Creates the helpers and shows the progress dialog before any request starts. The Volleying
	 * instance and both selection series must exist before startVolley(CATEGORY_AND_METROPOLIS),
	 * because its result writes into them.
	 */
	public void init() {
		utl = new UTL(EnginnerRegActivity.this);
		BitmapArray = new String[3];
		// Created here, before setOns and requestForEducationInfo, both of which use it.
		mchbHerfe = new MultiCheckBox(this,cloCategory,tvCategory,false,null);
		createDialog();
		// The fixed row's pickers allow 0 to 40 and start at 0; extra rows use the same range.
		Nm_Exprince.setMinValue(0);
		Nm_Exprince.setMaxValue(40);Nm_Exprince.setValue(0);
		Nm_Insurance.setMinValue(0);
		Nm_Insurance.setMaxValue(40);Nm_Insurance.setValue(0);
		// Each series is built from a one-item list of views and hints, and the rest of the code
		// only ever asks for getSelectionDialog(0).
		List<TextView> cities = new ArrayList<>();
		cities.add(citySpinner);
		List<String> cityText = new ArrayList<>();
		cityText.add("انتخاب کلان شهر/مرکز استان");
		volleying = new Volleying(this, tvResult, tvResultCase);
		selectionDialogSeries = new SelectionDialogSeries(this, cities, cityText, tvResult, tvResultCase);
		List<TextView> cities1 = new ArrayList<>();
		cities1.add(citySpinner1);
		List<String> cityText1 = new ArrayList<>();
		cityText1.add("انتخاب کلان شهر/مرکز استان");
		selectionDialogSeries1 = new SelectionDialogSeries(this, cities1, cityText1, tvResult, tvResultCase);
		startVolley(CATEGORY_AND_METROPOLIS);
		// The switch listener fires only on a change, so the licence section is hidden here to
		// match a switch that starts unchecked.
		if (!sc_hasEngineerLicence.isChecked()) {
			LLEngineerRate.setVisibility(View.GONE);
			LLTvQuatos.setVisibility(View.GONE);
			LLmeterQuatos.setVisibility(View.GONE);
			cloPlusQoutos.setVisibility(View.GONE);
			btn_removeQuatos1.setVisibility(View.GONE);
			LLTvQuatos1.setVisibility(View.GONE);
			LLmeterQuatos1.setVisibility(View.GONE);
		}
        List<ImageView>imageViews=new ArrayList<>();
		imageViews.add(img_cloAxNemunekar_1);
		imageViews.add(img_cloAxNemunekar_2);
		imageViews.add(img_cloAxNemunekar_3);
		List<ImageView>removeImage=new ArrayList<>();
		removeImage.add(img_removeNemune1);
		removeImage.add(img_removeNemune2);
		removeImage.add(img_removeNemune3);
		List<TextView>vList=new ArrayList<>();
		vList.add(Tv_img1);
		vList.add(Tv_img2);
		vList.add(Tv_img3);
		// The helper receives the shared BitmapArray, the three slots with their labels and remove
		// icons, and the base image URL built from the fullsite string.
		ti=new TrippleImages(BitmapArray,imageViews,vList,removeImage,tvAx,this,getString(R.string.fullsite)+"//images/engineer/");

	}

	/**
	 * Builds the URL for each step and sends it through Volleying. SHOW and CREATE carry the
	 * stored phone and password. An unknown step sends nothing.
	 */
	private void startVolley(int step) {
		final String webAddress;
		HashMap<String, String> params=new HashMap<>();
		switch (step) {
			case CATEGORY_AND_METROPOLIS:
				webAddress = getString(R.string.webservices) + "info/"+"skilledworkerscategories_metropolis";
				volleying.volleying(CATEGORY_AND_METROPOLIS, webAddress, params);

				break;
			case CITIES:
			    webAddress = getString(R.string.webservices) + "info/"+"metropolis_only";
				volleying.volleying(CITIES, webAddress,params);
				break;
			case SHOW:
			    params.put("mobile",utl.getPhone());
			    params.put("password",utl.getPass());
				webAddress = getString(R.string.webservices) + "/engineer/"+"profile";
				volleying.volleying(SHOW, webAddress, params);
				break;
			case CREATE:
				webAddress = getString(R.string.webservices) + "/engineer/"+"complete_second_step_profile";
				// When ti.isVolleyPlus() is true, the form goes out together with the images from
				// ti.getDraws; otherwise only the form map is sent.
				if(ti.isVolleyPlus()){
					volleying.volleyingplus(CREATE, webAddress, UiToMap(), ti.getDraws("engineerphoto",BitmapArray));
				} else {
					volleying.volleying(CREATE, webAddress, UiToMap());
				}
				break;

		}

	}

	/**
	 * Builds the progress dialog from dialog_progressbar, makes it non-cancelable and shows it at
	 * once. The needed_info listeners are the only code here that dismisses it.
	 */
	private void createDialog() {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder
				.setCancelable(false);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_progressbar, null);
		alertDialogBuilder.setView(view);
		alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}

	/**
	 * For n JSON entries it builds n+1 labels: the names in order, then the placeholder. For
	 * example, 3 licences give indexes 0 to 2 as names and index 3 as the licence placeholder. An
	 * entry that fails to parse is printed and its slot stays null.
	 */
	private void spinnerIntialize(JSONArray mJsonArray, Spinner spinner1) {
		String[] eduArray = new String[mJsonArray.length() + 1];
		for (int i = 0; i < mJsonArray.length(); i++) {

			try {
				eduArray[i] = mJsonArray.getJSONObject(i).getString("name");

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The placeholder and the stored array are chosen by spinner id; a clone is kept so that
		// later changes to eduArray do not alter the stored labels.
		if (spinner1.getId() == R.id.EngRegActivity_spn_Education) {
			eduArray[eduArray.length - 1] = "تحصیلات";
			EducationValue = eduArray.clone();
		}
		if (spinner1.getId() == R.id.EngRegActivity_spn_Licence) {
			eduArray[eduArray.length - 1] = "مدرک";
			LicenceValue = eduArray.clone();
		}
		SpinnerAdapter adapterStatus = new SpinnerAdapter(EnginnerRegActivity.this, eduArray, null);
		spinner1.setAdapter(adapterStatus);
		spinner1.setSelection(adapterStatus.getCount());
	}


	/**
	 * GET of needed_info. Both outcomes dismiss the progress dialog. A missing key throws
	 * JSONException, which skips every later step in the listener; for example, without
	 * "categories" the spinners stay empty and no SHOW request is made.
	 */
	public void requestForEducationInfo() {
		RequestQueue requestQueue = VolleySingleton.getInstance(getBaseContext()).getRequestQueue();
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,  getString(R.string.fullsite) + "webservice/engineer/needed_info", null,
				new Response.Listener<JSONObject>() {


					@Override
					public void onResponse(JSONObject response) {
						alertDialog.dismiss();
						try {

							JSONArray mJsonArrayLicence = response.getJSONArray("license");
							for(int i = 0; i<mJsonArrayLicence.length(); i++) {
								LicenceModel.put(mJsonArrayLicence.getJSONObject(i).getString("name"),mJsonArrayLicence.getJSONObject(i).getString("id"));
							}
							JSONArray mJsonArrayEducation = response.getJSONArray("education");
							for(int i = 0; i<mJsonArrayEducation.length(); i++) {
								EducationModel.put(mJsonArrayEducation.getJSONObject(i).getString("name"),mJsonArrayEducation.getJSONObject(i).getString("id"));
							}
							JSONArray mJsonArrayCategories = response.getJSONArray("categories");
							List<Statistics> list=new ArrayList<>();
							for(int i = 0; i<mJsonArrayCategories.length(); i++) {
                                JSONObject jsonObject=mJsonArrayCategories.getJSONObject(i);
							  list.add(new Statistics(jsonObject.getString("id"),jsonObject.getString("title")));
							}
							// refreshingMulticheckboxTv runs right after the list is replaced, so
							// the displayed categories come from this response.
							mchbHerfe.setStatisticList(list);
							mchbHerfe.refreshingMulticheckboxTv();
							// The spinners are built after both maps are filled, so every
							// selectable name has an id.
							spinnerIntialize(response.getJSONArray("license"), licenceSpinner);
							spinnerIntialize(response.getJSONArray("education"), educationSpinner);

							// SHOW starts only from here, after EducationValue and LicenceValue
							// exist, because jsonToUi looks up saved ids in those arrays.
							if (new CheckUser(EnginnerRegActivity.this).isEngineerDone()) {
							    startVolley(SHOW);
								btn_sabt.setText("ویرایش");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				alertDialog.dismiss();
			}
		});
		// The timeout is 30 seconds with zero retries, so a single slow response reaches the error
		// listener.
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		requestQueue.add(jsonObjectRequest);
	}


	/**
	 * Parses the reply for the given step and acts on it; any JSON error is printed and the form
	 * is left as it was.
	 */
	private void result(int post, String result) {
		try {
			JSONObject jsonResult = new JSONObject(result);
			switch (post) {
				case CATEGORY_AND_METROPOLIS:
					// The same metropolis array feeds both selection series and MetroPolis, so the
					// two quota rows offer the same cities.
					JSONArray metroPoliss=jsonResult.getJSONArray("metropolis");
					selectionDialogSeries.setList(0,metroPoliss);
					selectionDialogSeries1.setList(0,metroPoliss);
					for(int i = 0; i<metroPoliss.length(); i++) {
						JSONObject jsonObject=metroPoliss.getJSONObject(i);
						IdNameModel idNameModel = new IdNameModel(jsonObject.optString("id"),jsonObject.optString("name"));
						MetroPolis.add(idNameModel);
					}
					break;
				case SHOW:
					// optString gives "" for a missing status, so SHOW ignores a reply without
					// one. Android's org.json returns the text "null" for a JSON null, which is
					// why eng_id is compared with that string.
					if (jsonResult.optString("status").equals("ok")) {
					    JSONObject engineerInfo=new JSONObject(result).getJSONObject("engineer_info");
						if(!engineerInfo.optString("eng_id").equals("null")){
					    jsonToUi(new JSONObject(result).getJSONObject("engineer_info"));}
					}
					break;
				case CREATE:
					// get() throws when status is missing; the exception lands in the catch below,
					// and no toast is shown.
					if(jsonResult.get("status").equals("ok")){
						Toast.makeText(getBaseContext(), "ثبت نام شما با موفقیت به پایان رسید.", Toast.LENGTH_LONG).show();
						new CheckUser(getBaseContext()).setEngineer(true);
						finish();
					} else {Toast.makeText(getBaseContext(), ""+jsonResult.get("message"), Toast.LENGTH_LONG).show();}
					break;
			}
		} catch (JSONException je) {
			je.printStackTrace();
		}
	}


	/**
	 * Opens the gallery picker. The request code is the image slot index, which onActivityResult
	 * passes to ti.porkardan.
	 */
	private void intenting(int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		startActivityForResult(intent, requestCode);
	}

	/**
	 * Each slot opens the picker directly when read permission is held. Otherwise it asks for
	 * permission with its own code, and onRequestPermissionsResult opens the picker once
	 * permission is granted.
	 */
	private void sampleImages() {

		img_cloAxNemunekar_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (checkGalleyPermission()) {
					intenting(0);
				} else {
					requestPermission(GalleyPermisionRequestCode1);
				}
			}
		});
		img_cloAxNemunekar_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (checkGalleyPermission()) {
					intenting(1);
				} else {
					requestPermission(GalleyPermisionRequestCode2);

				}
			}
		});
		img_cloAxNemunekar_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (checkGalleyPermission()) {
					intenting(2);
				} else {
					requestPermission(GalleyPermisionRequestCode3);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick that returns data is passed on; a cancelled pick changes nothing.
		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				ti.porkardan(requestCode,data.getData(),"");
			}
		}
	}

    /**
     * Each education entry is "eduId,licenceId,experience,insurance"; for example, ids 5 and 2
     * with pickers at 7 and 3 give "5,2,7,3". The fixed row is education0, and extra rows follow
     * as education1 and up.
     */
    private HashMap<String, String> UiToMap() {
		HashMap<String, String> map = new HashMap<>();
		map.put("mobile",utl.getPhone());
		map.put("password",utl.getPass());

		Spinner spin =educationSpinner;

		String
				eduID = EducationModel.get(spin.getSelectedItem().toString())
				, licenceID = LicenceModel.get(licenceSpinner.getSelectedItem().toString())
				, ExprinceID = "" + Nm_Exprince.getValue()
				, InsuranceID = "" + Nm_Insurance.getValue();
		map.put("education0", eduID + "," + licenceID + "," + ExprinceID + "," + InsuranceID);
		for (int i = 0; i < (addedEducationView.size()); i++) {
			spin = (Spinner) addedEducationView.get(i).findViewById(R.id.addView_Licence_spn_Education);
			Spinner spin1 = (Spinner) addedEducationView.get(i).findViewById(R.id.addView_Licence_spn_Licence);
			NumberPicker numberPicker = (NumberPicker) addedEducationView.get(i).findViewById(R.id.addView_Licence_NmExprince);
			NumberPicker numberPicker1 = (NumberPicker) addedEducationView.get(i).findViewById(R.id.addView_Licence_NmInsurance);
			eduID = EducationModel.get(spin.getSelectedItem().toString());
			licenceID = LicenceModel.get(spin1.getSelectedItem().toString());
			InsuranceID = "" + numberPicker1.getValue();
			ExprinceID = "" + numberPicker.getValue();
			map.put("education" + (i + 1), eduID + "," + licenceID + "," + ExprinceID + "," + InsuranceID);
		}

		// engineering_rate is sent only while the switch is on; if no rate button was clicked, it
		// is the default 3.
		if (sc_hasEngineerLicence.isChecked()) {
			map.put("engineering_rate",""+selectedRate);
		}
		// supervise0 is "meters,metropolisId" and is sent whether or not the switch is on.
		map.put("supervise0", tv_meterQuatos.getText().toString()+","+ selectionDialogSeries.getSelectionDialog(0).getFinalID());
		if (addedQuatosCounter > 0) {
			map.put("supervise1",tv_meterQuatos1.getText() + ","+ selectionDialogSeries1.getSelectionDialog(0).getFinalID() );
		}
		// Each non-null path is cut to its last "/" segment and joined with a trailing comma; for
		// example, "a/b/x.jpg", null, "c/y.png" give "x.jpg,y.png,". When nothing was deleted, the
		// value is an empty string.
		String[] namesToBeDeleted = ti.getDeletedImage();
		String deleteStrings = "";
		for (int i = 0; i < namesToBeDeleted.length; i++) {
			if (namesToBeDeleted[i] != null) {
				String[] mNames = namesToBeDeleted[i].split("/");
				deleteStrings += (mNames[mNames.length - 1]) + ",";
			}
		}
		map.put("delete_photo", deleteStrings);

		map.put("categories",mchbHerfe.getChosen());

		map.put("performance_type",tv_activity.getText().toString());
		map.put("eng_sys_certificate_code",tv_LiceneNUmber.getText().toString());
		map.put("bio_description", tv_workExprince.getText().toString());
		return map;
	}

	/**
	 * Reverse lookup: it finds the first name whose id equals id, then selects that name's index
	 * in EducationValue or LicenceValue, choosing the array by spinner id. Both the fixed-row and
	 * extra-row spinner ids are handled. If no id matches, the spinner is left as it was.
	 */
	public void setSpinnerFromValues(String id, HashMap<String, String> mHashMap, Spinner spinner) {
		boolean isFounded = false;
		for (String key : mHashMap.keySet()) {
			if (mHashMap.get(key).equals(id)) {
				if (spinner.getId() == R.id.EngRegActivity_spn_Education || spinner.getId() == R.id.addView_Licence_spn_Education) {
					for (int i = 0; i < EducationValue.length; i++) {
						if (EducationValue[i].equals(key)) {
							spinner.setSelection(i);
							break;
						}
					}
				}
				if (spinner.getId() == R.id.EngRegActivity_spn_Licence || spinner.getId() == R.id.addView_Licence_spn_Licence) {
					for (int i = 0; i < LicenceValue.length; i++) {
						if (LicenceValue[i].equals(key)) {
							spinner.setSelection(i);
							break;
						}
					}
				}
				isFounded = true;
			}
			if (isFounded)break;
		}
	}

    /**
     * education holds comma-separated "eduId&licenceId&experience&insurance" entries. For example,
     * "4&2&10&5,6&3&2&1" fills the fixed row with ids 4 and 2 and pickers at 10 and 5, then adds
     * one extra row.
     */
    public void jsonToUi(JSONObject response) {
		String education[] = response.optString("education").split(",");
		// The add button stays invisible until the end of this method, which shows it again.
		btn_PlusLicence.setVisibility(View.INVISIBLE);
		setSpinnerFromValues(education[0].split("&")[0], EducationModel, educationSpinner);
		setSpinnerFromValues(education[0].split("&")[1], LicenceModel, licenceSpinner);
		setNumPicker(Integer.valueOf(education[0].split("&")[2]), Nm_Exprince);
		setNumPicker(Integer.valueOf(education[0].split("&")[3]), Nm_Insurance);
		for (int i = 1; i < education.length; i++) {
			LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View addView = inflater.inflate(R.layout.add_licence_view, null);
			prepareLicenceView(addView);
			// Pre-increment, as the add button does, puts each row after the main row's pickers
			// and before the add button. addedEducationView.get(i - 1) relies on
			// prepareLicenceView having appended this row just now.
			main0.addView(addView, ++main1AddCounter);
			setSpinnerFromValues(education[i].split("&")[0], EducationModel, (Spinner) addedEducationView.get(i - 1).findViewById(R.id.addView_Licence_spn_Education));
			setSpinnerFromValues(education[i].split("&")[1], LicenceModel, (Spinner) addedEducationView.get(i - 1).findViewById(R.id.addView_Licence_spn_Licence));
			setNumPicker(Integer.valueOf(education[i].split("&")[2]), (NumberPicker) addedEducationView.get(i - 1).findViewById(R.id.addView_Licence_NmExprince));
			setNumPicker(Integer.valueOf(education[i].split("&")[3]), (NumberPicker) addedEducationView.get(i - 1).findViewById(R.id.addView_Licence_NmInsurance));
		}
		// setChecked fires the switch listener, so the licence section is revealed before the rate
		// and quotas are set. Each supervise entry is "meters&metropolisId"; for example,
		// "120&7,80&9" gives row 0 120 meters in city 7 and row 1 80 meters in city 9.
		if (response.optBoolean("has_case")) {
			sc_hasEngineerLicence.setChecked(true);
			setRate(response.optInt("eng_rate"));
 		String[] superVies=response.optString("supervise").split(",");
		setSuperviseValues(superVies[0].split("&")[1],superVies[0].split("&")[0],0);
		if(superVies.length>1)
			setSuperviseValues(superVies[1].split("&")[1],superVies[1].split("&")[0],1);
		}

		tv_activity.setText(response.optString("eng_performance_type",""));
		tv_LiceneNUmber.setText( response.optString("eng_certificate",""));
		// The bio is skipped when the JSON value is null, which optString reports as the text
		// "null".
		if (!response.optString("eng_bio").equals("null")&&!(response.optString("eng_bio")==null))
		tv_workExprince.setText(  response.optString("eng_bio"));
		if(!response.optString("job_category").equals("null"))
		mchbHerfe.setChosen(response.optString("job_category"));
		// The stored photo names go to ti, which owns the image slots.
		ti.setImageNames(response.optString("photo"));
        btn_PlusLicence.setVisibility(View.VISIBLE);
	}

	/**
	 * Used by jsonToUi for the pickers of both the fixed row and the extra rows.
	 */
	public void setNumPicker(int value, NumberPicker numberPicker) {
		numberPicker.setValue(value);
	}

	/**
	 * Uses performClick so that the stored rate and the highlight change together. Any value other
	 * than 1, 2 or 3 leaves both unchanged.
	 */
	public void setRate(int rate) {
		switch (rate) {
			case 1:
				btn_EnginnerRate_1.performClick();
				break;
			case 2:
				btn_EnginnerRate_2.performClick();
				break;
			case 3:
				btn_EnginnerRate_3.performClick();
				break;
		}
	}
	/**
	 * Applies only when metropolisID is already in MetroPolis, which the CATEGORY_AND_METROPOLIS result
	 * fills. If the id is absent, nothing is set and the second row stays hidden. Index 0 fills
	 * the always-present row, index 1 reveals the optional row.
	 */
	public void setSuperviseValues(String metropolisID,String sharh,int index){
	for(int i=0;i<MetroPolis.size();i++){
		if(MetroPolis.get(i).getId().equals(metropolisID)){
			if(index==0){
			selectionDialogSeries.getSelectionDialog(0).setFinalID(MetroPolis.get(i).getId());
			selectionDialogSeries.getSelectionDialog(0).setText(MetroPolis.get(i).getName());
			tv_meterQuatos.setText(sharh);
			}
			else if(index==1){
	            selectionDialogSeries1.getSelectionDialog(0).setFinalID(MetroPolis.get(i).getId());
				selectionDialogSeries1.getSelectionDialog(0).setText(MetroPolis.get(i).getName());
				if (addedQuatosCounter < 1 )
				addedQuatosCounter++;
				tv_meterQuatos1.setText(sharh);
				LLTvQuatos1.setVisibility(View.VISIBLE);
				btn_removeQuatos1.setVisibility(View.VISIBLE);
				LLmeterQuatos1.setVisibility(View.VISIBLE);
				tv_meterQuatos1.clearFocus();
			}
			break;
		}
	}
	}

	/**
	 * Checks only READ_EXTERNAL_STORAGE, the permission that the gallery picker path asks for.
	 */
	public boolean checkGalleyPermission() {
		int selfPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
		if (selfPermission != PackageManager.PERMISSION_GRANTED) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Both branches make the same request, so the rationale result does not change what happens.
	 */
	public void requestPermission(int requestCode) {
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
		} else {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
		}
	}

	/**
	 * Maps codes 10, 11 and 12 back to pick slots 0, 1 and 2. If permission is denied or the
	 * request is cancelled, nothing opens, and the user has to tap the slot again.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case GalleyPermisionRequestCode1: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Intent intent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, 0);
				}
				return;
			}case GalleyPermisionRequestCode2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Intent intent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, 1);
				}
				return;
			}case GalleyPermisionRequestCode3: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Intent intent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, 2);
				}
				return;
			}

		}
	}
	/**
	 * Found in findViews and passed to MultiCheckBox in init.
	 */
	TextView tvCategory;
	/**
	 * Defaults to 3 until a rate button or setRate changes it.
	 */
	int selectedRate = 3;
}
