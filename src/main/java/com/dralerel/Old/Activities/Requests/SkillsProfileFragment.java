/*
 * Shows a worker's skills profile to an employer, using ids that ProfileToEmployerActivity holds
 * in static fields. onCreateView looks up the views, hiding or showing rows according to which id
 * is set. It then creates the Volleying and UTL helpers, attaches a watcher to tvResult and issues
 * a single SHOW request. The reply comes back through that watcher into result, which fills the
 * rows from the info object and may relabel the activity's static reserve button with the price.
 * When laborId is set, it takes precedence over expertId both in the request and in filling the
 * rows.
 */
package com.dralerel.Old.Activities.Requests;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralerel.Old.MyClasses.UTL;
import com.dralerel.Old.MyClasses.Volleying;
import com.dralerel.R;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SkillsProfileFragment extends Fragment {

    /**
     * The only request case this fragment sends; the watcher passes it back and result switches on
     * it.
     */
    private final int SHOW = 0;

    /**
     * tv fields hold values from the server and txt fields hold their labels. Most txt fields and
     * the Ekip, Masaleh, Metrazh and Tamirat rows are looked up only when expertId is set, so they
     * stay null otherwise.
     */
    private TextView tvResult,
            tvResultCase,
            tvHerfe,
            tvHerETC,
            tvAbzar,
            tvKareDaem,
            tvVasile,
            tvProposePrice,
            tvExpertDesc,
            txtAbzar,
            txtHerfe,
            txtKareDaem,
            txtVasile,
            txtHerETC,
            txtEkip,
            tvEkip,
            txtMasaleh,
            tvMasaleh,
            txtMetrazh,
            tvTamirat,
            tvMEtrazh,
            txtTamirat,
            txtProposrPrice,
            txtExpertDesc;
    private Volleying volleying;
    private UTL utl;


    public SkillsProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here. Volleying needs tvResult and tvResultCase from findViews, and
        // startVolley needs utl from pries. The watcher is attached before startVolley so that it
        // sees whatever is written to tvResult.
        View view = inflater.inflate(R.layout.fragment_skills_profile, container, false);
        findViews(view);
        pries();
        setOns();
        startVolley(SHOW);

        return view;
    }

    private void setOns() {

        tvResult.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Reacts to each change of tvResult. The text tryAgain repeats the request for the
            // case in tvResultCase, and any other text is parsed as its JSON reply. A non-integer
            // case text makes parseInt throw.
            @Override public void afterTextChanged(Editable editable) {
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

    private void findViews(View view) {
        tvResult = (TextView) view.findViewById(R.id.skillsProfileFragment_tvResult);
        tvResultCase = (TextView) view.findViewById(R.id.skillsProfileFragment_tvResultCase);
        tvHerfe = (TextView) view.findViewById(R.id.skillsProfileFragment_Herfe);
        tvHerETC = (TextView) view.findViewById(R.id.skillsProfileFragment_HerfeEtc);
        tvAbzar = (TextView) view.findViewById(R.id.skillsProfileFragment_Abzar);
        tvKareDaem = (TextView) view.findViewById(R.id.skillsProfileFragment_KareDaem);
        tvVasile = (TextView) view.findViewById(R.id.skillsProfileFragment_Vasile);

        // For an expert this hides the HerETC, KareDaem and Vasile rows and their labels, and
        // shows the Ekip, Masaleh, Metrazh and Tamirat rows.
        if (ProfileToEmployerActivity.expertId != null) {

            txtHerfe = (TextView) view.findViewById(R.id.skillsProfileFragment_TxtHerfe);
            txtHerETC = (TextView) view.findViewById(R.id.skillsProfileFragment_TxtHerfeEtc);
            txtAbzar = (TextView) view.findViewById(R.id.skillsProfileFragment_TxtAbzar);
            txtKareDaem = (TextView) view.findViewById(R.id.skillsProfileFragment_TxtKareDaem);
            txtVasile = (TextView) view.findViewById(R.id.skillsProfileFragment_TxtVasile);

            txtHerETC.setVisibility(View.GONE);
            tvHerETC.setVisibility(View.GONE);
            txtKareDaem.setVisibility(View.GONE);
            tvKareDaem.setVisibility(View.GONE);
            txtVasile.setVisibility(View.GONE);
            tvVasile.setVisibility(View.GONE);

            txtEkip = (TextView) view.findViewById(R.id.skillsProfileFragment_TxtEkip);
            tvEkip = (TextView) view.findViewById(R.id.skillsProfileFragment_Ekip);
            txtMasaleh = (TextView) view.findViewById(R.id.skillsProfileFragment_TxtMasaleh);
            tvMasaleh = (TextView) view.findViewById(R.id.skillsProfileFragment_Masaleh);
            txtTamirat = (TextView) view.findViewById(R.id.skillsProfileFragment_TxtTamirat);
            tvMEtrazh = (TextView) view.findViewById(R.id.skillsProfileFragment_Tamirat);
            txtMetrazh = (TextView) view.findViewById(R.id.skillsProfileFragment_TxtMetrazh);
            tvTamirat = (TextView) view.findViewById(R.id.skillsProfileFragment_Metrazh);

            txtEkip.setVisibility(View.VISIBLE);
            tvEkip.setVisibility(View.VISIBLE);
            txtMasaleh.setVisibility(View.VISIBLE);
            tvMasaleh.setVisibility(View.VISIBLE);
            txtMetrazh.setVisibility(View.VISIBLE);
            tvMEtrazh.setVisibility(View.VISIBLE);
            txtTamirat.setVisibility(View.VISIBLE);
            tvTamirat.setVisibility(View.VISIBLE);
        }
        tvProposePrice = (TextView) view.findViewById(R.id.skillsProfileFragment_ProposePrice);
        txtProposrPrice = (TextView) view.findViewById(R.id.skillsProfileFragment_TxtProposePrice);
        tvExpertDesc = (TextView) view.findViewById(R.id.skillsProfileFragment_ExpertDesc);
        txtExpertDesc = (TextView) view.findViewById(R.id.skillsProfileFragment_TxtExpertDesc);
        // Labor profiles hide the ProposePrice and ExpertDesc rows together with their labels.
        if (ProfileToEmployerActivity.laborId != null) {

            tvProposePrice.setVisibility(View.GONE);
            txtProposrPrice.setVisibility(View.GONE);
            tvExpertDesc.setVisibility(View.GONE);
            txtExpertDesc.setVisibility(View.GONE);

        }


    }


    private void startVolley(int c) {

        String url = null;
        HashMap<String, String> h = new HashMap<>();
        switch (c) {
            case SHOW:
                // labor_profile takes the labor id. skillworker_profile takes the expert id plus
                // the request id from ProfileToEmployerActivity.id. If laborId is set, expertId is
                // ignored here.
                h.put("mobile", utl.getPhone());
                h.put("password", utl.getPass());
                if (ProfileToEmployerActivity.laborId != null) {
                    h.put("labor", ProfileToEmployerActivity.laborId);
                    url = getString(R.string.webservices) + "employers/labor_profile";
                } else if (ProfileToEmployerActivity.expertId != null) {
                    h.put("skillworker", ProfileToEmployerActivity.expertId);
                    h.put("request", ProfileToEmployerActivity.id);
                    url = getString(R.string.webservices) + "employers/skillworker_profile";
                }
                volleying.volleying(SHOW, url, h);

                break;
        }


    }

    private void result(int caseVolley, String jsonString) {

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            switch (caseVolley) {
                case SHOW:
                    Log.e("arash", "mobile:" + ProfileToEmployerActivity.mobile);
                    getShowResult(jsonObject.getJSONObject("info"));
                    // The reserve button is relabelled only when the reply has a price and the
                    // static accepted flag is not exactly 1; otherwise the button keeps its
                    // existing label.
                    if (jsonObject.has("price") && !ProfileToEmployerActivity.accepted.matches("1")) {
                        showPrice(jsonObject.getString("price"));
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void showPrice(String price) {

        Log.e("arash", "laborId:" + ProfileToEmployerActivity.laborId);
        Log.e("arash", "expertId:" + ProfileToEmployerActivity.expertId);

        // The raw price string is inserted without formatting: price 150000 gives the labor or
        // expert label, then (150000 followed by the toman unit. With neither id set, the button
        // is left alone.
        if (ProfileToEmployerActivity.laborId != null) {
            ProfileToEmployerActivity.btnReserveCall.setText("رزرو کارگر (" + price + "تومان)");
        } else if (ProfileToEmployerActivity.expertId != null) {
            ProfileToEmployerActivity.btnReserveCall.setText("رزرو متخصص (" + price + "تومان)");
        }
    }

    private void getShowResult(JSONObject jsonObject) {

        try {
            // tools is read for both roles. The outer catch takes any exception, such as a missing
            // key, a non-numeric price or a malformed skill item. It logs the message and leaves
            // all later rows untouched.
            tvAbzar.setText(utl.editedString(jsonObject.getString("tools")));
            if (ProfileToEmployerActivity.laborId != null) {
                Log.e("arash", "laborId null nist");
                tvHerfe.setText(utl.editedString(jsonObject.getString("skills")));
                tvHerETC.setText(utl.editedString(jsonObject.getString("more_skills")));
                tvKareDaem.setText(utl.intToHasNot(jsonObject.getString("fixed_work_interested")));
                tvVasile.setText(utl.intToHasNot(jsonObject.getString("vehicle")));
            } else if (ProfileToEmployerActivity.expertId != null) {
                Log.e("arash", "expertId null nist");
                Log.e("arash", "expert_propose_price: " + jsonObject.getString("expert_propose_price"));
                Log.e("arash", "info: " + jsonObject.toString());

                // skills is a comma-separated list, and the second dash-separated part of each
                // item is kept. For example, 3-A,7-B becomes "A ,B ," before editedString runs. An
                // item without a dash throws ArrayIndexOutOfBoundsException, which the outer catch
                // handles.
                String[] skillsAr = jsonObject.getString("skills").split(",");
                String skills = "";
                for (int i = 0; i < skillsAr.length; i++) {
                    skills += skillsAr[i].split("-")[1] + " ,";
                }
                tvHerfe.setText(utl.editedString(skills));
                // matches needs the whole value to be 1, so 1 gives yes and anything else, even
                // 01, gives no. has_group must be present, while the other three flags count as no
                // when they are absent.
                tvEkip.setText(utl.editedString(jsonObject.getString("has_group").matches("1") ? "بله" : "خیر"));
                tvTamirat.setText(utl.editedString((jsonObject.has("repairswork_interested") && jsonObject.getString("repairswork_interested").matches("1")) ? "بله" : "خیر"));
                tvMEtrazh.setText(utl.editedString((jsonObject.has("meter_word_interested") && jsonObject.getString("meter_word_interested").matches("1")) ? "بله" : "خیر"));
                tvMasaleh.setText(utl.editedString(((jsonObject.has("materialworks_interested") && jsonObject.getString("materialworks_interested").matches("1")) ? "بله" : "خیر")));

                // expert_propose_price is tried first. The text null, 0 or an empty value shows
                // the fixed agreed text. Any other value is formatted with grouping, so 2500000 is
                // shown as 2,500,000. Only a JSONException, such as a missing key, falls through
                // to the agreed_price and min/max fields.
                DecimalFormat formatter = new DecimalFormat("#,###,###");
                try {
                    String expert_propose_price = jsonObject.getString("expert_propose_price");
                    if (expert_propose_price.equals("null") || expert_propose_price.equals("0") || expert_propose_price.equals("")) {
                        tvProposePrice.setText("توافقی");
                    } else {

                        tvProposePrice.setText(formatter.format(Double.parseDouble(expert_propose_price)));
                    }
                } catch (JSONException e) {
                    // agreed_price of 1 shows the same agreed text. Otherwise a minimum line is
                    // shown, plus a maximum line when expert_max_propose_price is not the text
                    // null. Each amount is formatted with the grouping pattern and followed by the
                    // toman unit.
                    if (jsonObject.getString("agreed_price").equals("1")) {
                        tvProposePrice.setText("توافقی");
                    } else {
                        if (jsonObject.getString("expert_max_propose_price").equals("null")) {
                            tvProposePrice.setText("حداقل : " + formatter.format(Double.parseDouble(jsonObject.getString("expert_min_propose_price"))) + "تومان");

                        } else {
                            tvProposePrice.setText("حداقل : " + formatter.format(Double.parseDouble(jsonObject.getString("expert_min_propose_price"))) +
                                    "تومان\n" +
                                    "حداکثر : " + formatter.format(Double.parseDouble(jsonObject.getString("expert_max_propose_price"))) + "تومان");

                        }
                    }
                }

                // A missing description, or one that reads as the text null, is shown as a row of
                // dots instead.
                tvExpertDesc.setText((jsonObject.has("expert_description") && !jsonObject.getString("expert_description").matches("null")) ? jsonObject.getString("expert_description") : ".....");


            }


        } catch (Exception e) {
            Log.e("arash", "error:" + e.getMessage());
        }


    }


}
