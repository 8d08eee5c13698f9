/*
 * Shows the user's credit balance and transaction history, and lets the user start a top-up in the
 * browser. Each onResume posts two requests, one per case constant, through a Volleying helper
 * that is given tvResult and tvResultCase. The text watcher on tvResult reads the case number from
 * tvResultCase, then either reissues that request when the text is tryAgain or parses the text as
 * JSON in result. The credit fills tvEtebar and may reveal the top-up area, and the transactions
 * become rows in the RecyclerView.
 */
package com.dralerel.Old.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralerel.Old.Adapters.TarakoneshAdapter;
import com.dralerel.Old.MyClasses.UTL;
import com.dralerel.Old.MyClasses.Volleying;
import com.dralerel.Old.POJOs.Tarakonesh;
import com.dralerel.R;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KifePoolAcitivity extends AppCompatActivity {

    private TextView tvEtebar,tvAfzayesheEtebar,tvResult,tvResultCase;
    private ImageView imgAfzayesheEtebar;
    private RecyclerView rv;
    private ConstraintLayout kifePulActivity_cloAfzayesheEtebar;
    private Volleying volleying;
    private UTL utl;

    /**
     * Case codes used by startVolley, passed to Volleying and matched in result; a value in
     * tvResultCase outside these makes result do nothing.
     */
    private final int ETEBAR=0,TARAKONESH=1;


    /**
     * Maps each Persian digit to its ASCII digit, then reads the UTF-8 bytes back as ISO-8859-1.
     * For example ۵۰۰۰ becomes 5000. ASCII characters are the same single byte in both charsets,
     * so pure digits pass through unchanged, while any other non-ASCII character becomes one
     * Latin-1 character per UTF-8 byte. Returns null only if a charset name is unsupported.
     */
    public static String convertToUTF8(String str) {

        String str2 = str.replaceAll("۰","0").replaceAll("۱", "1")
                .replaceAll("۲", "2")
                .replaceAll("۳", "3")
                .replaceAll("۴", "4")
                .replaceAll("۵", "5")
                .replaceAll("۶", "6")
                .replaceAll("۷", "7")
                .replaceAll("۸", "8")
                .replaceAll("۹", "9");

        try {
            return new String(str2.getBytes("UTF-8"), "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kife_pool_acitivity);

        findViews();
        pries();
        setOns();

    }

    /**
     * Runs on first start and again whenever the screen comes back, for example after the payment
     * page, so the balance and history are fetched again each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        startVolley(ETEBAR);
        startVolley(TARAKONESH);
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
            public void afterTextChanged(Editable editable) {

                // tvResultCase must already hold a number when tvResult changes, or parseInt
                // throws. The text tryAgain reissues the same request instead of parsing anything.
                if (tvResult.getText().toString().equals("tryAgain")) {

                    int theCase = Integer.parseInt(tvResultCase.getText().toString());

                    startVolley(theCase);

                } else {

                    int theCase = Integer.parseInt(tvResultCase.getText().toString());

                    result(theCase, tvResult.getText().toString());
                }
            }
        });

        tvAfzayesheEtebar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder dialog=new AlertDialog.Builder(KifePoolAcitivity.this);
                // Cancelable, so back or an outside tap closes the dialog, the same as btnEnseraf.
                dialog.setCancelable(true);
                View view1 = getLayoutInflater().inflate(R.layout.dialog_afzayeshe_etebar, null);
                dialog.setView(view1);
                final EditText etMablagh=view1.findViewById(R.id.afzayesheEtebarDialog_etMablagh);
                Button btnPardakht=view1.findViewById(R.id.afzayesheEtebarDialog_btnPardakht);
                Button btnEnseraf=view1.findViewById(R.id.afzayesheEtebarDialog_btnEnseraf);



                final AlertDialog alertDialog=dialog.create();
                btnEnseraf.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
                btnPardakht.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The amount is converted from Persian digits first, so ۲۰۰۰۰ is sent as
                        // amount=20000; the phone comes from UTL.
                        Uri uri=Uri.parse(getString(R.string.fullsite)+"webservice/payment/pay?mobile="+utl.getPhone()+"&amount="+convertToUTF8(etMablagh.getText().toString())+"&type=charge");

                        Intent intent=new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });

                alertDialog.show();
            }
        });
    }

    /**
     * Parses one reply according to its case. For ETEBAR, credit must be an int: 1500000 is
     * formatted by #,###,### as 1,500,000 using the default locale's grouping separator, and the
     * Toman label is then added. A JSONException, such as a missing key, is only logged and leaves
     * tvEtebar unchanged.
     */
    private void result(int theCase, String result) {
        try {
            JSONObject rootObject=new JSONObject(result);

            switch(theCase) {
                case ETEBAR:

                    int i=rootObject.getInt("credit");
                    DecimalFormat decimalFormat=new DecimalFormat("#,###,###");
                    String toToman=decimalFormat.format(i);

                    String mablaghe_entehaei=toToman+" تومان";

                    boolean show = rootObject.getBoolean("show_charge_accounte");

                    // A false flag leaves the area's visibility as it was; nothing here hides it.
                    if (show) {
                        kifePulActivity_cloAfzayesheEtebar.setVisibility(View.VISIBLE);
                    }

                    tvEtebar.setText(mablaghe_entehaei);

                    break;

                case TARAKONESH:

                    // Reads the array under the key detials, which has to match the key in the
                    // server's JSON exactly.
                    JSONArray array=rootObject.getJSONArray("detials");
                    tarakoneshha(array);

                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one Tarakonesh per array entry, taking the type from the amount's sign and using the
     * unsigned text as the amount. The adapter is set inside the loop, so if an entry throws, the
     * exception is swallowed and the rows built before it stay on screen. An empty array sets no
     * adapter and leaves any earlier list in place.
     */
    private void tarakoneshha(JSONArray array) {
        List<Tarakonesh> list=new ArrayList<>();

        try {
            for (int i=0; i < array.length(); i++) {
                JSONObject object=array.getJSONObject(i);
                list.add(new Tarakonesh(
                        object.getString("id"),
                        object.getString("date"),
                        getType(object.getString("amount")),
                        object.getString("description"),
                        getAmount(object.getString("amount"))
                ));

                TarakoneshAdapter adapter=new TarakoneshAdapter(this, list);
                rv.setAdapter(adapter);
                rv.setLayoutManager(new LinearLayoutManager(this));
            }
        } catch (Exception e) {
        }

    }

    /**
     * Any minus sign in the text marks a payment: -20000 gives the paid label and 20000 gives the
     * received label.
     */
    private String getType(String amount) {
        if (amount.contains("-")) {
            return "پرداختی";
        } else {
            return "دریافتی";
        }
    }

    /**
     * Drops the first character when the text contains a minus, so -20000 becomes 20000.
     */
    private String getAmount(String toString) {
        if (toString.contains("-")) {
            return toString.substring(1);
        } else {
            return toString;
        }
    }

    /**
     * Must run after findViews, because Volleying receives tvResult and tvResultCase, and before
     * setOns and onResume, which use volleying and utl.
     */
    private void pries() {

        volleying=new Volleying(this, tvResult, tvResultCase);
        utl=new UTL(this);
    }

    private void findViews() {
        tvEtebar=findViewById(R.id.kifePulActivity_tvEtebar);
        tvAfzayesheEtebar=findViewById(R.id.kifePulActivity_tvAfzayesheEtebar);
        imgAfzayesheEtebar=findViewById(R.id.kifePulActivity_imgAfzayesheEtebar);
        rv=findViewById(R.id.kifePulActivity_rv);
        tvResult=findViewById(R.id.kifePulActivity_tvResult);
        tvResultCase=findViewById(R.id.kifePulActivity_tvResultCase);
        kifePulActivity_cloAfzayesheEtebar=findViewById(R.id.kifePulActivity_cloAfzayesheEtebar);
    }

    /**
     * Both cases post the same phone and password from UTL to different endpoints and hand their
     * case code to Volleying with the request; any other value sends nothing.
     */
    private void startVolley(int volleyCase) {
        String url;
        HashMap<String, String> p=new HashMap<>();

        switch (volleyCase) {
            case ETEBAR:

                p.put("mobile", utl.getPhone());
                p.put("password", utl.getPass());

                url=getString(R.string.webservices)+"main/credit";
                volleying.volleying(ETEBAR, url, p);

                break;

            case TARAKONESH:

                p.put("mobile", utl.getPhone());
                p.put("password", utl.getPass());

                url=getString(R.string.webservices)+"main/transactions";
                volleying.volleying(TARAKONESH, url, p);

                break;
        }

    }

}
