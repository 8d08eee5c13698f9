/*
 * Lets the user pick one entry from a searchable list in an AlertDialog and writes the pick into a
 * given TextView. City entries are loaded through setList, either as City objects or from a
 * JSONArray, and are shown by showDialog. Category entries are loaded through setCatList and shown
 * by showCategoryDialog. Both dialogs filter by substring as the search box changes, and on a row
 * click they store the row id in finalID and the row text in tv. The list must be set before a
 * dialog is opened, because each dialog reads the current list when it builds its adapter.
 */
package com.dralerel.Old.MyClasses;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dralerel.Old.Adapters.CatsDialogAdapter;
import com.dralerel.Old.Adapters.LocationDialogAdapter;
import com.dralerel.Old.POJOs.Cats;
import com.dralerel.Old.POJOs.City;
import com.dralerel.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectionDialog {


    /**
     * Entries for showDialog; it starts empty, so a dialog opened before setList shows no rows.
     */
    private List<City> list;
    /**
     * Entries for showCategoryDialog, filled only through setCatList.
     */
    private List<Cats> catList;
    private Context context;
    /**
     * Target view that receives the chosen row text; when needSetOns is true, a click on it also
     * opens showDialog.
     */
    private TextView tv;
    /**
     * Shown as the dialog header, and also compared against fixed literals in showDialog to decide
     * how tv is updated and whether the follow-up notice appears.
     */
    private String title;
    /**
     * Id of the last clicked row, as a string; it stays empty until a row is picked or setFinalID
     * is called.
     */
    private String finalID;
    String TvValue; //text of the last selected item
    private boolean isProvinceNeeded; //when false, choosing from the province dialog leaves tv unchanged


    /**
     * Adapter currently attached to showDialog's list; it is replaced on every filter change, so a
     * click position always indexes the filtered rows.
     */
    private LocationDialogAdapter myAdapter;


    /**
     * With needSetOns false, tv gets no click listener and the caller must open the dialog itself,
     * as SelectionDialogSeries does.
     */
    public SelectionDialog(Context context, TextView tv , String title , boolean needSetOns , boolean isProvinceNeeded){
        this.context = context;
        this.tv = tv;
        this.title = title;
        finalID = "";
        list = new ArrayList<>();
        catList = new ArrayList<>();
        this.isProvinceNeeded = isProvinceNeeded;

        if(needSetOns){
            setOns();
        }
    }


    private void setOns(){
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
    }

    public String getFinalID(){
        return finalID;
    }

    public String getTitle(){ return title; }

    public void setText(String text){
        tv.setText(text);
    }

    public String getText(){
        return String.valueOf(tv.getText());
    }

    public String getTvValue(){ return TvValue; }

    /**
     * Lets callers restore or clear a selection without the dialog; it does not change the text of
     * tv.
     */
    public void setFinalID(String finalID){
        this.finalID = finalID;
    }



    /**
     * A fresh dialog is built on each call, so the search text and filtering start over every
     * time.
     */
    public void showDialog() {
        final android.support.v7.app.AlertDialog alertDialog;
        final android.support.v7.app.AlertDialog.Builder builder   = new android.support.v7.app.AlertDialog.Builder(context);


        //set parameters
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View row = inflater.inflate(R.layout.dialog_location,  null);
        builder.setView(row);

        //get and set defines
        final ListView listView = row.findViewById(R.id.locationDialog_lv);
        final EditText editText = row.findViewById(R.id.locationDialog_etjostoju);
        TextView titleTv = row.findViewById(R.id.locationDialog_tvTitle);
        ImageView enserafImage = row.findViewById(R.id.locationDialog_img_enseraf);

        //fill others
        titleTv.setText(title);
        // Each edit rebuilds the adapter from getList using the full search text, rather than
        // narrowing the previous results.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                myAdapter = new LocationDialogAdapter(context , getList(editText.getText().toString()));
                listView.setAdapter(myAdapter);
            }
        });

        // Clearing the search box also fires the watcher above; the explicit empty-filter adapter
        // here yields the same full list.
        enserafImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
                myAdapter = new LocationDialogAdapter(context , getList(""));
                listView.setAdapter(myAdapter);
            }
        });


        alertDialog = builder.create();
        // The list starts unfiltered, because getList matches every name against an empty string.
        myAdapter = new LocationDialogAdapter(context , getList("") );
        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView tv = view.findViewById(R.id.locationAdapter_tv_name);
                // The ListView supplies this id from the adapter's item id for the clicked row.
                finalID = String.valueOf(id);
                TvValue = tv.getText().toString();

                // When title equals this literal and isProvinceNeeded is false, tv is set to its
                // own text. The shown value stays the same, but the setText call still notifies
                // any TextWatcher on tv, such as the ones SelectionDialogSeries adds.
                if(title.equals("استان") ) {
                    if(isProvinceNeeded){
                        SelectionDialog.this.tv.setText(tv.getText().toString());
                    }
                    else{
                        SelectionDialog.this.tv.setText(SelectionDialog.this.tv.getText());
                    }
                }
                else{
                    SelectionDialog.this.tv.setText(tv.getText().toString());
                }

                alertDialog.dismiss();
                // The follow-up notice opens only for these two titles, and only when the current
                // filtered adapter returns "0" from getCityLaunched for the clicked position; it
                // opens after the list dialog has been dismissed.
                if ((title.matches("شهر") || title.matches("انتخاب کلان شهر/مرکز استان")) && (myAdapter.getCityLaunched(position).matches("0")) ) {
                    showCityAlertDialog(tv.getText().toString());
                }
            }
        });
        alertDialog.show();

    }


    /**
     * Shows a one-button message that includes cityName and then centers the dialog's buttons by
     * changing their LinearLayout gravity; the getButton lookups come after show() because
     * AlertDialog creates its buttons only at that point.
     */
    public void showCityAlertDialog(String cityName){
        AlertDialog.Builder cityAlertDialogBuilder = new AlertDialog.Builder(context);
        cityAlertDialogBuilder.setCancelable(true);
        cityAlertDialogBuilder.setMessage("کارگرین هنوز در شهر " + cityName + " بصورت رسمی شروع به کار نکرده است و احتمال دستیابی به کار یا نیروی کار کم میباشد.");


        cityAlertDialogBuilder.setNeutralButton("ادامه", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog b = cityAlertDialogBuilder.create();
        b.show();
        final Button positive = b.getButton(AlertDialog.BUTTON_POSITIVE);
        final Button negative = b.getButton(AlertDialog.BUTTON_NEGATIVE);
        final Button neutral = b.getButton(AlertDialog.BUTTON_NEUTRAL);
        LinearLayout.LayoutParams positiveLayoutParams = (LinearLayout.LayoutParams) positive.getLayoutParams();
        LinearLayout.LayoutParams negativeLayoutParams = (LinearLayout.LayoutParams) negative.getLayoutParams();
        LinearLayout.LayoutParams neutralLayoutParams = (LinearLayout.LayoutParams) neutral.getLayoutParams();
        positiveLayoutParams.gravity = Gravity.CENTER;
        negativeLayoutParams.gravity = Gravity.CENTER;
        neutralLayoutParams.gravity = Gravity.CENTER;
        positive.setLayoutParams(positiveLayoutParams);
        negative.setLayoutParams(negativeLayoutParams);
        neutral.setLayoutParams(neutralLayoutParams);


    }

    /**
     * Uses the same layout and filtering as showDialog, but over catList with CatsDialogAdapter. A
     * click here only stores the id and copies the text: there are no title checks, TvValue is not
     * set and no follow-up notice appears.
     */
    public void showCategoryDialog(){
        final android.support.v7.app.AlertDialog alertDialog;
        final android.support.v7.app.AlertDialog.Builder builder   = new android.support.v7.app.AlertDialog.Builder(context);


        //set parameters
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View row = inflater.inflate(R.layout.dialog_location,  null);
        builder.setView(row);

        //get and set defines
        final ListView listView = row.findViewById(R.id.locationDialog_lv);
        final EditText editText = row.findViewById(R.id.locationDialog_etjostoju);
        TextView titleTv = row.findViewById(R.id.locationDialog_tvTitle);
        ImageView enserafImage = row.findViewById(R.id.locationDialog_img_enseraf);

        //fill others
        titleTv.setText(title);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                CatsDialogAdapter catsDialogAdapter = new CatsDialogAdapter(context, getCategoryList(editText.getText().toString()));
                listView.setAdapter(catsDialogAdapter);
            }
        });

        enserafImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
                CatsDialogAdapter catsDialogAdapter = new CatsDialogAdapter(context, getCategoryList(""));
                listView.setAdapter(catsDialogAdapter);
            }
        });


        alertDialog = builder.create();
        CatsDialogAdapter catsDialogAdapter = new CatsDialogAdapter(context, getCategoryList(""));
        listView.setAdapter(catsDialogAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView tv = view.findViewById(R.id.locationAdapter_tv_name);
                finalID = String.valueOf(id);
                SelectionDialog.this.tv.setText(tv.getText().toString());
                alertDialog.dismiss();
            }
        });
        alertDialog.show();


    }

    public void setList(List<City> list){
        this.list=list;
    }


    public void setCatList(List<Cats> catList){
        this.catList=catList;
    }

    /**
     * Reads each object's id and name plus the optional launched value, which is empty when
     * absent. The list is replaced only after every element parses, so any exception leaves the
     * previous list in place.
     */
    public void setList(JSONArray jsonArray){
        try {

            List<City> list = new ArrayList<>();
            for (int i = 0 ; i<jsonArray.length() ; i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                City city = new City(jsonObject.getString("id") , jsonObject.getString("name") , jsonObject.optString("launched"));
                list.add(city);
            }
            setList(list);
        }
        catch (Exception e){}
    }


    /**
     * Works like the overload above but reads the display text from the key named by cat; for
     * example, cat "title" reads getString("title") for each element.
     */
    public void setList(JSONArray jsonArray , String cat){
        try {

            List<City> list = new ArrayList<>();
            for (int i = 0 ; i<jsonArray.length() ; i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                City city = new City(jsonObject.getString("id") , jsonObject.getString(cat) , jsonObject.optString("launched"));
                list.add(city);
            }
            setList(list);
        }
        catch (Exception e){}
    }

    /**
     * Keeps the entries whose name contains constraint as a case-sensitive substring; an empty
     * constraint keeps every entry, and the result is a new list, so list itself is never
     * shortened.
     */
    private List<City> getList(String constraint){
        List<City> finalList = new ArrayList<>();
        for (int i = 0 ; i<list.size(); i++){
            if(list.get(i).getName().contains(constraint)){
                finalList.add(list.get(i));
            }
        }

        return finalList;
    }

    /**
     * Applies the same substring filter to catList, matching on each entry's title.
     */
    private List<Cats> getCategoryList(String constraint){
        List<Cats> finalList = new ArrayList<>();
        for (int i = 0 ; i<catList.size(); i++){
            if(catList.get(i).getTitle().contains(constraint)){
                finalList.add(catList.get(i));
            }
        }

        return finalList;
    }



}
