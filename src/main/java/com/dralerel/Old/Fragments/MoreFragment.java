/*
 * Builds a screen that shows the user's credit and opens other activities, the share sheet or a
 * browser from its rows. onCreateView inflates the layout, looks up views, creates the Volleying
 * and UTL helpers, attaches listeners and logs an analytics event. Each onResume sends the credit
 * request. A text watcher on tvResult reads the request tag from tvResultCase, then either resends
 * that request or passes the text to result(), which formats the credit into tvEtebar. onDestroy
 * cancels the requests tagged with this fragment's Volleying.
 */
package com.dralerel.Old.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dralerel.Old.Activities.EnteghadatActivity;
import com.dralerel.Old.Activities.InformationsActivity;
import com.dralerel.Old.Activities.KifePoolAcitivity;
import com.dralerel.Old.Activities.ProfileActivity;
import com.dralerel.Old.ETC.VolleySingleton;
import com.dralerel.Old.MyClasses.UTL;
import com.dralerel.Old.MyClasses.Volleying;
import com.dralerel.R;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreFragment extends Fragment {

    //---------------- ماکرو ها ----------------
    private final int ETEBAR=0;

    //---------------- ابزار ها ----------------
    private Volleying volleying;
    /**
     * Supplies the phone and password sent with the credit request; created in pries(), which
     * onCreateView runs before any onResume can use it.
     */
    private UTL utl;
    private FirebaseAnalytics mFirebaseAnalytics;

    //---------------- ویوها ----------------
    private ConstraintLayout cloKif;
    private ConstraintLayout cloTarefe;
    private ConstraintLayout cloMoarrefi;
    private ConstraintLayout cloDarbare;
    private ConstraintLayout cloAmoozesh;
    private ConstraintLayout cloBazdid;
    private ConstraintLayout cloPishnahadat;
    private ConstraintLayout cloGhavanin;
    private ConstraintLayout cloNeshan;
    private TextView tvEtebar,tvName,tvNamayeshProfile;
    /**
     * Used as a result channel and handed to Volleying: the watcher treats tvResult's text as
     * either the marker "tryAgain" or a JSON response, and tvResultCase's text as the integer
     * request tag.
     */
    private TextView tvResult, tvResultCase;
    private ImageView imgProfile,icProfile;


    public MoreFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_more, container, false);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

        // Must come first, since pries() passes tvResult and tvResultCase to Volleying and
        // setOns() calls methods on the found views, which would still be null.
        findViews(view);
        pries();
        setOns();
        analytics();

        return view;
    }

    private void pries() {
        volleying = new Volleying(getContext(), tvResult, tvResultCase);
        utl=new UTL(getContext());
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the credit is refetched whenever the user comes back to this
        // screen, not only when it is first shown.
        startVolley(ETEBAR);
    }

    /**
     * Builds the parameters and URL for the given tag and hands them to Volleying; a tag other
     * than ETEBAR matches no case and sends nothing. The watcher also calls this to retry.
     */
    private void startVolley(int tag) {
        HashMap<String, String> hash;
        hash = new HashMap<>();
        String url;

        switch (tag) {
            case ETEBAR:
                hash.put("mobile", utl.getPhone());
                hash.put("password",utl.getPass());

                // Endpoint is the webservices string resource followed by "main/credit".
                url=getString(R.string.webservices) + "main/credit";
                volleying.volleying(ETEBAR,url,hash);
                break;
        }
    }



    /**
     * Logs one SELECT_CONTENT event with a fixed item id, name and content type each time the view
     * is created.
     */
    private void analytics() {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "3");
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "MoreFragment");
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "fragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }


    private void setOns() {

        // Only this listener starts ProfileActivity; the icon and name below reuse it through
        // performClick, so all three open the same screen.
        tvNamayeshProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), ProfileActivity.class));
            }
        });

        icProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvNamayeshProfile.performClick();
            }
        });


        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvNamayeshProfile.performClick();
            }
        });

        //---------------- معرفی ----------------
        cloMoarrefi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sp = getContext().getSharedPreferences("mypref", Context.MODE_PRIVATE);

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Share text is the moarrefti string, then the fullsite string, then a register
                // link carrying the stored unique_code; for example, code "a1" ends the text with
                // "register?reagent=a1", and with no stored code the default "0" is used.
                String tex=getString(R.string.moarrefti)+getString(R.string.fullsite)+"register?reagent="+sp.getString("unique_code","0");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "اپلیکیشن نمونه");
                shareIntent.putExtra(Intent.EXTRA_TEXT,tex);
                // createChooser shows the app picker on every share instead of using a remembered
                // default app.
                startActivity(Intent.createChooser(shareIntent, "Share using"));
            }
        });

        //---------------- درباره ما ----------------
        cloDarbare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // InformationsActivity serves several rows; the "mode" extra ("darbare",
                // "ghavanin", "rahnama" or "website") chooses what it shows.
                Intent intent = new Intent(getContext(), InformationsActivity.class);
                intent.putExtra("mode","darbare");
                startActivity(intent);
            }
        });

        //---------------- قوانین ----------------
        cloGhavanin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), InformationsActivity.class);
                intent.putExtra("mode", "ghavanin");
                startActivity(intent);
            }
        });

        //---------------- تعرفه ها ----------------
        cloTarefe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW hands the site resource plus "tariffs" to whatever app handles that
                // URI, so the page opens outside this app.
                String url = getString(R.string.site) +"tariffs" ;
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        //---------------- آموزش ----------------
        cloAmoozesh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), InformationsActivity.class);
                intent.putExtra("mode","rahnama");
                startActivity(intent);
            }
        });



        //---------------- پیشنهادات و انتقادات  ----------------
        cloPishnahadat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), EnteghadatActivity.class));
            }
        });
        //---------------- سایت  ----------------
        cloBazdid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), InformationsActivity.class);
                intent.putExtra("mode", "website");
                startActivity(intent);
            }
        });


        //---------------- کیف پول ----------------
        cloKif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), KifePoolAcitivity.class);
                startActivity(intent);
            }
        });


        // The only route by which text in tvResult reaches result() or starts a retry.
        tvResult.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The literal "tryAgain" resends the request whose tag is in tvResultCase; any
                // other text is treated as a JSON response for that tag.
                if (tvResult.getText().toString().equals("tryAgain")) {
                    //try again
                    startVolley(Integer.parseInt(tvResultCase.getText().toString()));
                } else {
                    // tvResultCase must hold an integer such as "0"; on this path and the retry
                    // path, empty or non-numeric text makes parseInt throw NumberFormatException.
                    result(Integer.parseInt(tvResultCase.getText().toString()),tvResult.getText().toString());
                }
            }
        });
    }

    /**
     * Parses res as JSON and updates the view for tag. If the text is not JSON or has no int
     * "credit", JSONException is thrown and only printed, so tvEtebar keeps its old text.
     */
    private void result(int tag,String res) {

        try {
            JSONObject jsonObjectResult=new JSONObject(res);

            switch (tag){
                // ETEBAR is 0, so tvResultCase must read "0" to reach this branch.
                case ETEBAR:
                    // Groups digits in threes with the default locale's separator. For example,
                    // credit 1234567 becomes "1,234,567", and then a space and the unit label are
                    // appended.
                    DecimalFormat decimalFormat = new DecimalFormat("#,###,###");
                    String yourFormattedString = decimalFormat.format(jsonObjectResult.getInt("credit"));
                    String s=yourFormattedString+" "+"تومان";
                    tvEtebar.setText(s);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }




    private void findViews(View view) {
        imgProfile=view.findViewById(R.id.moreFragment_img_profile);
        tvName=view.findViewById(R.id.moreFragment_tv_name);
        tvNamayeshProfile=view.findViewById(R.id.moreFragment_tv_namayeshProfile);
        icProfile=view.findViewById(R.id.moreFragment_ic_profile);

        cloKif=view.findViewById(R.id.moreFragment_clo_kif);
        cloNeshan=view.findViewById(R.id.moreFragment_clo_neshan);
        cloTarefe=view.findViewById(R.id.moreFragment_clo_tarefe);
        cloMoarrefi=view.findViewById(R.id.moreFragment_clo_moarrefi);
        cloAmoozesh=view.findViewById(R.id.moreFragment_clo_amoozesh);
        cloBazdid=view.findViewById(R.id.moreFragment_clo_bazdid);
        cloGhavanin=view.findViewById(R.id.moreFragment_clo_ghavanin);
        cloPishnahadat=view.findViewById(R.id.moreFragment_clo_pishnahadat);
        cloDarbare=view.findViewById(R.id.moreFragment_clo_darbare);

        tvResult=view.findViewById(R.id.moreFragment_tvResult);
        tvResultCase=view.findViewById(R.id.moreFragment_tvResultCase);
        tvEtebar=view.findViewById(R.id.moreFragment_tvEtebar);
    }






    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Only the requests this fragment's Volleying queued are cancelled; other screens keep
        // theirs.
        VolleySingleton.getInstance(getContext()).getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                // Compares by reference, so a request matches only if its tag is this very
                // Volleying object.
                return request.getTag() == volleying;
            }
        });
    }



}
