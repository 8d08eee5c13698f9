/*
 * Chains several SelectionDialog steps, one per TextView, so that each step can be opened only
 * after the previous step has an id. This class owns the click handling of every TextView. A text
 * change in one step writes that step's title to tvResultCase and a fixed marker to tvResult, then
 * clears the id and text of all later steps. Lists arrive per step through setList or
 * setCategoryList, and either may open that step's dialog at once.
 */
package com.dralerel.Old.MyClasses;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dralerel.Old.POJOs.Cats;
import com.dralerel.Old.POJOs.City;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectionDialogSeries {


    private Context context;
    private List<SelectionDialog> selectionList;
    private List<TextView> tvList;
    private List<String> titleList;
    private TextView tvResult;
    private TextView tvResultCase;
    /**
     * When true, setList opens a later step's dialog by itself as soon as that step's list
     * arrives.
     */
    private boolean StaticSetValue;

    /**
     * titleList must have at least as many entries as tvList, because titles are read by the same
     * index.
     */
    public SelectionDialogSeries(Context context, List<TextView> tvList , List<String> titleList , TextView tvResult , TextView tvResultCase) {
        StaticSetValue = true;
        this.context =context;
        this.tvList=tvList;
        this.titleList=titleList;
        this.tvResult = tvResult;
        this.tvResultCase = tvResultCase;
        selectionList = new ArrayList<>();

        //one selection dialog per text view, clicks are handled in setOns
        for(int i=0 ; i<tvList.size() ; i++){
            // needSetOns false keeps SelectionDialog from adding its own click listener, so only
            // the gating listener in setOns opens it.
            selectionList.add(new SelectionDialog(context , tvList.get(i) , titleList.get(i) , false , true));
        }


        setOns();
    }

    private void setOns() {

        for( int i = 0; i < selectionList.size(); i++ ) {
            final int position = i;
            tvList.get(position).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Step 0 always opens; step i opens only when step i-1 has a non-empty id, and
                    // otherwise a toast names the previous step's title.
                    if(position == 0){
                        selectionList.get(position).showDialog();
                    }
                    else{
                        if(selectionList.get(position-1).getFinalID().length()!=0){
                            selectionList.get(position).showDialog();
                        }
                        else{
                            Toast.makeText(context , titleList.get(position-1) + " را وارد کنید " , Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            tvList.get(position).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String text = tvList.get(position).getText().toString();
                    // Empty text is ignored, which also stops the cascade below: clearing the
                    // later steps fires their watchers with empty text, and those return here at
                    // once. Text equal to the fixed literal is ignored as well.
                    if(text.length() == 0 || text.equals("انتخاب استان") ){
                        return;
                    }
                    tvResultCase.setText(titleList.get(position));
                    tvResult.setText("SingleSelection");
                    // For example, with three steps, a new pick in step 0 clears the id and text
                    // of steps 1 and 2, so step 2 cannot be opened again until step 1 is chosen
                    // anew.
                    for (int j=position+1 ; j<selectionList.size() ; j++){
                        selectionList.get(j).setFinalID("");
                        selectionList.get(j).setText("");
                    }
                }
            });
        }
    }


    public SelectionDialog getSelectionDialog(int position){
        return selectionList.get(position);
    }

    public void setSelectionDialogText(int position , String text){
        selectionList.get(position).setText(text);
    }

    public void setSelectionDialogID(int position , String id){
        selectionList.get(position).setFinalID(id);
    }

    public void setStaticSetValue(boolean staticSetValue){
        StaticSetValue = staticSetValue;
    }

    public boolean getStaticSetValue(){
        return StaticSetValue;
    }

    public void setList(int position , JSONArray jsonArray){
        try {

            List<City> list = new ArrayList<>();
            for (int i = 0 ; i<jsonArray.length() ; i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                City city = new City(jsonObject.getString("id") , jsonObject.getString("name") , jsonObject.optString("launched"));
                list.add(city);
            }
            selectionList.get(position).setList(list);
            // Position 0 never opens automatically; a later step opens only while its field is
            // empty and StaticSetValue is true. A parse failure is swallowed before setList runs,
            // so neither the list nor the dialog changes.
            if(position<selectionList.size() && position>0 && tvList.get(position).getText().length()==0 && StaticSetValue) { //open the dialog of a later step automatically while its field is still empty
                selectionList.get(position).showDialog();
            }
        }
        catch (Exception e){}

    }


    public void setCategoryList(int position , JSONArray jsonArray){
        try {
            List<Cats> list = new ArrayList<>();
            for (int i = 0 ; i<jsonArray.length() ; i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // All four keys are required; if one is missing, the exception is swallowed,
                // catList stays as it was and the category dialog is not shown. On success, the
                // dialog always opens.
                Cats cats = new Cats(jsonObject.getString("id") , jsonObject.getString("title") , jsonObject.getString("sub_title") , jsonObject.getString("parent"));
                list.add(cats);
            }
            selectionList.get(position).setCatList(list);
            selectionList.get(position).showCategoryDialog();
        }
        catch (Exception e){}
    }





    public void setList(int position , List<City> list){
        selectionList.get(position).setList(list);
    }
}
