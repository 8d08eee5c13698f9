/*
 * Loads and shows the personal profile of the labor or skill worker chosen in
 * ProfileToEmployerActivity, reading which one it is from that activity's static fields.
 * onCreateView binds the views, creates the Volleying and UTL helpers, attaches a watcher and
 * sends the single SHOW request. Responses arrive as text on tvResult, with the request case in
 * tvResultCase; the watcher either resends or parses the JSON and fills the views. The contact
 * fields stay hidden unless the static accepted flag is "1", and the raw mobile from the response
 * is written back to the activity's static mobile for its call button.
 */
package com.dralerel.Old.Activities.Requests;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralerel.Old.MyClasses.UTL;
import com.dralerel.Old.MyClasses.Volleying;
import com.dralerel.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalProfileFragment extends Fragment {
    /**
     * Case number for the profile request: it is passed to Volleying and read back from
     * tvResultCase to route the response.
     */
    private final int SHOW = 0;
    private TextView tvResult, tvResultCase;
    private Volleying volleying;
    private UTL utl;
    private TextView tvName, tvAddress, tvJensiyat, tvMelliyat, tvTahsilat, tvSen, tvTamas, tvTamas2;
    private ImageView imgProfilePic;

    public PersonalProfileFragment() {
        //  Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_personal_profile, container, false);
        // Order matters here: pries passes the views found here to Volleying, and startVolley
        // needs utl from pries and the watcher from setOns so the response is handled.
        findViews(v);
        pries();
        setOns();
        startVolley(SHOW);
        return v;
    }

    private void setOns() {
        tvResult.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A response text of "tryAgain" resends the request for the same case, and any
                // other text is treated as the JSON body; tvResultCase must hold an integer or
                // parseInt throws.
                if (tvResult.getText().toString().equals("tryAgain")) {
                    startVolley(Integer.parseInt(tvResultCase.getText().toString()));
                } else {
                    result(Integer.parseInt(tvResultCase.getText().toString()), tvResult.getText().toString());
                }
            }
        });
    }

    private void pries() {
        volleying = new Volleying(getContext(), tvResult, tvResultCase);
        utl = new UTL(getContext());
    }

    private void findViews(View v) {
        tvResult = (TextView) v.findViewById(R.id.personalProfileFragment_tvResult);
        tvResultCase = (TextView) v.findViewById(R.id.personalProfileFragment_tvResultCase);
        tvName = (TextView) v.findViewById(R.id.personalProfileFragment_Activity_tv_name);
        tvAddress = (TextView) v.findViewById(R.id.personalProfileFragment_tv_address);
        tvJensiyat = (TextView) v.findViewById(R.id.personalProfileFragment_tv_Jensiyat);
        tvMelliyat = (TextView) v.findViewById(R.id.personalProfileFragment_tv_Melliyat);
        tvTahsilat = (TextView) v.findViewById(R.id.personalProfileFragment_tv_Tahsilat);
        tvSen = (TextView) v.findViewById(R.id.personalProfileFragment_tv_Sen);
        imgProfilePic = (ImageView) v.findViewById(R.id.personalProfileFragment_img_profile);
        tvTamas = (TextView) v.findViewById(R.id.personalProfileFragment_tv_Tamas);
        tvTamas2 = (TextView) v.findViewById(R.id.personalProfileFragment_tv_Tamas2);

        // matches needs the whole string to be "1", so any other value, including "", hides both
        // contact fields; INVISIBLE keeps their space in the layout.
        if (!ProfileToEmployerActivity.accepted.matches("1")) {
            tvTamas.setVisibility(View.INVISIBLE);
            tvTamas2.setVisibility(View.INVISIBLE);
        }
    }

    private void startVolley(int whichCase) {
        HashMap<String, String> Hashmap = new HashMap<>();
        switch (whichCase) {
            case SHOW: {
                Hashmap.put("mobile", utl.getPhone());
                Hashmap.put("password", utl.getPass());
                String webservice = null;
                // laborId wins when both ids are set; if both are null, no id is added and
                // webservice stays null when passed to Volleying.
                if (ProfileToEmployerActivity.laborId != null) {
                    Hashmap.put("labor", ProfileToEmployerActivity.laborId);
                    webservice = getString(R.string.webservices) + "employers/labor_profile";
                } else if (ProfileToEmployerActivity.expertId != null) {
                    Hashmap.put("skillworker", ProfileToEmployerActivity.expertId);
                    webservice = getString(R.string.webservices) + "employers/skillworker_profile";
                }
                volleying.volleying(SHOW, webservice, Hashmap);
                break;
            }
        }
    }

    private void result(int whichCase, String result) {
        JSONObject jobj;
        try {
            jobj = new JSONObject(result);
            switch (whichCase) {
                case SHOW: {
                    // The profile fields sit under the "info" object; a body that is not JSON or
                    // lacks "info" is only printed, and the views keep their old content.
                    getShowResult(jobj.getJSONObject("info"));
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getShowResult(JSONObject jobj) {

        try {
            // getString throws on the first missing key, so every field after it, the stored
            // mobile and the image load are all skipped.
            tvName.setText(utl.editedString(jobj.getString("fullname")));
            tvAddress.setText(utl.editedString(jobj.getString("address")));
            tvJensiyat.setText(utl.intToGender(utl.editedString(jobj.getString("gender"))));
            tvMelliyat.setText(utl.editedString(jobj.getString("nationality")));
            tvTahsilat.setText(utl.editedString(jobj.getString("education")));
            tvSen.setText(utl.editedString(jobj.getString("age")));
            tvTamas.setText(utl.editedString(jobj.getString("mobile")));
            // Stored unedited, unlike the displayed text, because the activity dials this value.
            ProfileToEmployerActivity.mobile = jobj.getString("mobile");
            tvTamas2.setText(utl.editedString(jobj.getString("phone")));

            // The response can carry the text "null" or an empty string when there is no picture;
            // only a real name is appended to the images base and loaded into imgProfilePic.
            if (!jobj.getString("image").matches("null") && !jobj.getString("image").matches("")) {
                String webservice = getString(R.string.images);
                String currentImagePath = webservice + jobj.getString("image");

                volleying.imageVolleying(currentImagePath, imgProfilePic);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
