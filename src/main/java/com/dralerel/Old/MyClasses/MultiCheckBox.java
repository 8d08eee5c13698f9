package com.dralerel.Old.MyClasses;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dralerel.Old.Adapters.StatisticsDialogAdapter;
import com.dralerel.Old.Interfaces.RequestCallBack;
import com.dralerel.Old.POJOs.Statistics;
import com.dralerel.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;


/**
 * Wraps a clickable layout that opens a checkbox dialog of Statistics items and writes the chosen
 * names into tv. Chosen IDs are kept as one string wrapped in commas, e.g. ",3,7,".
 */
public class MultiCheckBox {

    private Context context;
    private List<Statistics> statisticList;
    private ConstraintLayout clo;
    StatisticsDialogAdapter adapter;
    private TextView tv;
    private String chosen;
    private boolean chooseSitution;
    RequestCallBack requestCallBack;
    TextView sabt;


    public MultiCheckBox(Context context, ConstraintLayout clo, TextView tv, boolean chooseSitution, RequestCallBack requestCallBack){
        this.context = context;
        this.clo = clo;
        this.tv = tv;
        chosen = "";
        this.chooseSitution = chooseSitution;
        statisticList = new ArrayList<>();
        this.requestCallBack = requestCallBack;
        setOns();
    }


    private void setOns(){
        clo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
    }

    //send parameter to show as checkbox
    public void setStatisticList(List<Statistics> list){
        statisticList = list;
    }

    //send parameter to show checkbox
    public void setStatisticListWithJSON(JSONArray jsonArray){
        try {
            List<Statistics> list = new ArrayList<>();

            for (int i = 0 ; i<jsonArray.length() ; i++){
                Statistics statistics;
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String name;

                //use "name" if present, otherwise "title", otherwise empty
                if(jsonObject.has("name")){
                    name=jsonObject.getString("name");
                }
                else if(jsonObject.has("title")){
                    name=jsonObject.getString("title");
                }
                else{
                    name="";
                }

                // "id" is required. If any item lacks it, the catch below drops the whole array
                // and the previous list stays in place.
                statistics = new Statistics(jsonObject.getString("id") , name);
                list.add(statistics);
            }
            setStatisticList(list);
        }
        catch (Exception e){}

    }

    //send previous selected items
    public void setChosen(String chosen){
        //set subscribtion 'the comma' at start and end of chosens to filter erroes
        if(chosen.length()==0){
            // Empty input stays empty instead of becoming ",,".
            this.chosen = "";
        }
        else {
            // The wrapping lets refreshingMulticheckboxTv look for ",7," so that ID 7 never
            // matches inside 17. For example "3,7" is stored as ",3,7,".
            this.chosen = "," + chosen + ",";
        }

        refreshingMulticheckboxTv();
    }

    //send previous selected items
    public void setChosenWithoutRefresh(String chosen){

        //set subscribtion 'the comma' at start and end of chosens to filter erroes
        if(chosen.length()==0){
            this.chosen = "";
        }
        else {
            this.chosen = "," + chosen + ",";
        }

    }

    //get selected items from last selected item
    public String getChosen(){
        // Returns the IDs without the wrapping commas, e.g. ",3,7," gives "3,7".
        return subStringing(chosen);
    }

    //open a dialog to show checkboxes (this dialog show automatically if you set ConstraintLayout ON for this class[setOn])
    public void showDialog(){
        final android.support.v7.app.AlertDialog alertDialog;
        final android.support.v7.app.AlertDialog.Builder builder   = new android.support.v7.app.AlertDialog.Builder(context);

        //set parameters
        builder.setCancelable(true);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout depends on whether statisticList is empty. Any exception while wiring the
        // views is caught below and shows a toast instead of the dialog.
        View row = inflater.inflate(getLayout(),  null);
        builder.setView(row);
        alertDialog = builder.create();


        //get and set defines
        final RecyclerView recyclerView = row.findViewById(R.id.statisticsDialog_rv);
        try{
            TextView enserafTv = row.findViewById(R.id.statisticsDialog_tvEnseraf);
            sabt = row.findViewById(R.id.statisticsDialog_tvSabt);
            adapter = new StatisticsDialogAdapter(context , statisticList , chosen , chooseSitution , sabt);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            sabt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // chosen is replaced before the callback and the refresh, so both see the new
                    // selection.
                    chosen = adapter.getChosen();
                    alertDialog.dismiss();
                    if(requestCallBack!=null){
                        requestCallBack.afterSelection(chosen);
                    }
                    refreshingMulticheckboxTv();

                }
            });

            enserafTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            alertDialog.show();
        }
        catch (Exception e){
            Toast.makeText(context, "حرفه ای برای این دسته پیدا نشد!", Toast.LENGTH_SHORT).show();
        }
    }

    //refresh textview of multicheckbox
    public void refreshingMulticheckboxTv(){


        String chosenTV = "";

        for (int j = 0 ; j<statisticList.size(); j++){
            if (chosen.contains("," + statisticList.get(j).getID() + ",")) {
                // Names follow statisticList order, not selection order, and each one keeps a
                // trailing separator, e.g. "A , B , ".
                chosenTV = chosenTV + statisticList.get(j).getName() + " , ";
            }
        }

        tv.setText(chosenTV);
    }

    //get layout dialog due to zero size of statisticlist
    private int getLayout(){
        if(statisticList.size()>0){
            return R.layout.dialog_statistics;
        }
        else{
            return R.layout.dialog_norows;
        }
    }

    //to remove first and last ,
    private String subStringing(String chosen) {
        //selected items are saved wrapped in commas,
        //so we cut the first and the last char

        if (chosen.length()>0){
            // A lone "," has length 1, so substring(1,0) would throw; this returns "" instead.
            if(chosen.equals(","))
                return "";

            else
                return  chosen.substring(1,chosen.length()-1);
        }
        else
            return chosen;
    }

    //get static list size and return it 0 or bigger
    public int getStaticListSize(){
        return statisticList.size();
    }


    public void changeStatistic(List<Statistics> newStatistics){
    }



}
