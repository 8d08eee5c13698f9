/*
 * Shows the signed-in user's profile screen: the name and picture saved in the "mypref"
 * preferences, plus tappable sections that open the details form, a profession-choice dialog, the
 * user's own ads, and logout. onCreate binds the views, attaches the click handlers and installs
 * the custom action bar. onResume re-reads the name and picture every time the screen returns to
 * the front, and it also builds the CheckUser instance that the profession dialog consults. Logout
 * clears the stored phone and pass, records a reload flag through HandleReload, and opens the
 * login screen in a fresh task.
 */
package com.dralerel.Old.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralerel.New.CheckUser.CheckUser;
import com.dralerel.New.Utilities.HandleReload;
import com.dralerel.Old.Activities.Adv.MyAdvsActivity;
import com.dralerel.Old.Activities.Signup.EnginnerRegActivity;
import com.dralerel.Old.Activities.Signup.LaborRegActivity;
import com.dralerel.Old.Activities.Signup.LoginActivity;
import com.dralerel.Old.Activities.Signup.RegisterActivity;
import com.dralerel.Old.Activities.Signup.WorkerRegActivity;
import com.dralerel.Old.MyClasses.UTL;
import com.dralerel.R;

public class ProfileActivity extends AppCompatActivity {
    public static boolean haveInfo = false;
    private ConstraintLayout cloMoshakhasat, cloHerfeha, cloAgahi, cloDarkhast, cloList, cloSakhteman, cloTanzimat, cloPackage, cloBashgah;
    private LinearLayout lloKhoruj;
    private ImageView imgPic;
    private TextView tvName;
    /**
     * Assigned in getProfile, so it is first set when onResume runs. modeDialog reads it, and this
     * is safe because onResume always runs before the user can tap anything.
     */
    CheckUser checkUser;
    private UTL utl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // findViews must come before setOns, because the listeners are attached to the fields it
        // fills; in the other order every listener call would hit a null view.
        findViews();
        setOns();
        actionbar();
        utl = new UTL(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume lets edits made on the registration screens appear when the
        // user comes back here, without recreating the activity.
        getProfile();
    }

    /**
     * Both values come from the same private "mypref" file that the logout handler later edits. A
     * missing key reads as an empty string, which is treated as "not set".
     */
    private void getProfile() {
        SharedPreferences pref = getSharedPreferences("mypref", MODE_PRIVATE);
        String name = pref.getString("profilename", "");
        // An empty stored name is replaced with a fixed placeholder label, so the name view is
        // never blank.
        if (name.length() == 0) name = "کاربر جدید";

        tvName.setText(name);
        // profile picture is stored as a Base64 string
        String picStr = pref.getString("profilepic", "");
        // An empty string means no picture was saved, and the layout's default image is left in
        // place. Otherwise the Base64 text is decoded back to bytes and then to a bitmap.
        if (picStr.length() != 0) {
            byte[] imagearray = Base64.decode(picStr, Base64.DEFAULT);
            Bitmap imgBitmap = BitmapFactory.decodeByteArray(imagearray, 0, imagearray.length);
            imgPic.setImageBitmap(imgBitmap);

        }

        // A new instance is built on every resume rather than once in onCreate, so each visit gets
        // a freshly constructed CheckUser for the dialog's isEmployerDone checks.
        checkUser = new CheckUser(this);
    }

    /**
     * Replaces the default bar with the shared actionbar layout. Its title and back views are
     * looked up from the activity once the custom view is attached, and back simply closes this
     * screen.
     */
    private void actionbar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        TextView tvTitle = findViewById(R.id.actionbar_tvTitle);
        tvTitle.setText("پروفایل");
        TextView tvBack = findViewById(R.id.actionbar_tvBack);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void setOns() {
        cloMoshakhasat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProfileActivity.this, RegisterActivity.class);
                // Mode -1 is the same value the dialog sends to the profession screens once
                // isEmployerDone is true. The dialog's other branches send 0, 2 or 3 to
                // RegisterActivity instead.
                intent.putExtra("mode", -1);
                startActivity(intent);
            }
        });
        cloHerfeha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                modeDialog();
            }
        });

        cloAgahi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProfileActivity.this, MyAdvsActivity.class);
                intent.putExtra("isMyAdvs", true);
                startActivity(intent);
            }
        });

        lloKhoruj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout blanks the phone and pass in the same preferences file. commit writes
                // synchronously, so the values are already stored when the login screen starts.
                SharedPreferences preferences = getSharedPreferences("mypref", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("phone", "");
                editor.putString("pass", "");
                editor.commit();
                new HandleReload(getBaseContext()).SaveMainReloadSituation(true);
                // The login screen starts a new task and clears the old one, so Back there does
                // not lead to the logged-out profile or home screens.
                startActivity(new Intent(getBaseContext(), LoginActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

            }
        });
    }

    /**
     * Builds a three-button dialog, one button per profession. If checkUser.isEmployerDone() is
     * true, each button opens its own registration screen with mode -1. If it is false, each
     * button opens RegisterActivity with its own mode instead: 0 for the positive button, 2 for
     * the negative and 3 for the neutral.
     */
    private void modeDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("انتخاب پروفایل");
        builder.setCancelable(true);

        builder.setPositiveButton("پروفایل کارگری", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (checkUser.isEmployerDone()) {
                    Intent intent = new Intent(ProfileActivity.this, LaborRegActivity.class);
                    intent.putExtra("mode", -1);
                    startActivity(intent);

                } else {
                    Intent intent = new Intent(ProfileActivity.this, RegisterActivity.class);
                    intent.putExtra("mode", 0);
                    startActivity(intent);
                }
            }
        });
        builder.setNegativeButton("پروفایل استادکاری", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (checkUser.isEmployerDone()) {
                    Intent intent = new Intent(ProfileActivity.this, WorkerRegActivity.class);
                    intent.putExtra("mode", -1);
                    startActivity(intent);

                } else {
                    Intent intent = new Intent(ProfileActivity.this, RegisterActivity.class);
                    intent.putExtra("mode", 2);
                    startActivity(intent);
                }
            }
        });
        builder.setNeutralButton("پروفایل مهندسی", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (checkUser.isEmployerDone()) {
                    Intent intent = new Intent(ProfileActivity.this, EnginnerRegActivity.class);
                    intent.putExtra("mode", -1);
                    startActivity(intent);

                } else {
                    Intent intent = new Intent(ProfileActivity.this, RegisterActivity.class);
                    intent.putExtra("mode", 3);
                    startActivity(intent);
                }
            }
        });
        AlertDialog dialog = builder.create();
        // The window exists only after create(), so the right-to-left direction is set between
        // create() and show(); this mirrors the button row and title for the Persian text.
        dialog.getWindow().getDecorView().setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_RTL);
        dialog.show();
    }

    /**
     * Only the picture, the name and the first three sections plus the logout row get behaviour in
     * this class; the other section views are just looked up.
     */
    private void findViews() {
        imgPic = findViewById(R.id.newLaborProfileToEmployerActivity_imgProfile);
        tvName = findViewById(R.id.profileActivity_tv_name);

        cloMoshakhasat = findViewById(R.id.profileActivity_clo_moshakhasat);
        cloHerfeha = findViewById(R.id.profileActivity_clo_herfeha);
        cloAgahi = findViewById(R.id.profileActivity_clo_agahi);
        cloDarkhast = findViewById(R.id.profileActivity_clo_darkhast);
        cloList = findViewById(R.id.profileActivity_clo_list);
        cloSakhteman = findViewById(R.id.profileActivity_clo_sakhteman);
        cloTanzimat = findViewById(R.id.profileActivity_clo_tanzimat);
        cloPackage = findViewById(R.id.profileActivity_clo_package);
        cloBashgah = findViewById(R.id.profileActivity_clo_bashgah);
        lloKhoruj = findViewById(R.id.profileActivity_llo_khoruj);
    }
}
