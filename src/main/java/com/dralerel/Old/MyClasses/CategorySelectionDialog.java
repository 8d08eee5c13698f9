/*
 * Wires a TextView to a searchable pick-list dialog of Cats. Clicking the view (when the
 * constructor is asked to) or calling showCategoryDialog opens a list with a filter box. Choosing
 * a row writes the row's name into the view and keeps the adapter's row id as finalID. The list
 * must be supplied through setCatList before the dialog opens, and every filter change rebuilds
 * from the current list, so a later setCatList call shows up on the next open or keystroke.
 */
package com.dralerel.Old.MyClasses;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralerel.Old.Adapters.CatsDialogAdapter;
import com.dralerel.Old.POJOs.Cats;
import com.dralerel.R;

import java.util.ArrayList;
import java.util.List;

public class CategorySelectionDialog {
    private TextView tv;
    private List<Cats> catList;
    private Context context;
    /**
     * Empty until a row is picked; CategorySelectionDialogSeries treats an empty value as "nothing
     * chosen yet" for this level.
     */
    private String finalID;
    private String title;

    /**
     * With setOns false the caller attaches its own click handling, as
     * CategorySelectionDialogSeries does so it can gate each level on the one before.
     */
    public CategorySelectionDialog(Context context, TextView tv, String title, boolean setOns) {
        this.context = context;
        this.tv = tv;
        this.title = title;
        finalID = "";
        catList = new ArrayList<>();
        if (setOns) {
            setOns();
        }
    }

    private void setOns() {
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategoryDialog();
            }
        });

    }

    public String getFinalID() {
        return finalID;
    }

    public void showCategoryDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_location, null);
        dialogBuilder.setView(dialogView);

        ListView listView = dialogView.findViewById(R.id.locationDialog_lv);
        EditText etPlace = dialogView.findViewById(R.id.locationDialog_etjostoju);
        TextView tvTitle = dialogView.findViewById(R.id.locationDialog_tvTitle);
        ImageView imgClear = dialogView.findViewById(R.id.locationDialog_img_enseraf);

        tvTitle.setText(title);

        etPlace.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit rebuilds the adapter from the full list rather than the last result,
                // so deleting characters widens the matches again.
                CatsDialogAdapter customAdapter = new CatsDialogAdapter(context, getCategoryList(etPlace.getText().toString()));
                listView.setAdapter(customAdapter);
            }
        });

        imgClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etPlace.setText("");

                // Setting the text to empty also fires the watcher above; both paths end on the
                // unfiltered list.
                CatsDialogAdapter customAdapter = new CatsDialogAdapter(context, getCategoryList(""));
                listView.setAdapter(customAdapter);
            }
        });

        // The dialog is created before the item listener is attached because that listener
        // dismisses this exact instance.
        final AlertDialog alertDialog = dialogBuilder.create();
        listView.setAdapter(new CatsDialogAdapter(context, getCategoryList("")));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int which, long l) {
                TextView tvName = view.findViewById(R.id.locationAdapter_tv_name);
                // l is the id the CatsDialogAdapter reports for the row, kept as text; the shown
                // name is copied from the row's own view rather than from the list.
                finalID = String.valueOf(l);
                tv.setText(tvName.getText().toString());

                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    public void setCatList(List<Cats> catList) {
        this.catList = catList;
    }

    public void setText(String s) {
        this.tv.setText(s);
    }

    public void setFinalID(String s) {
        this.finalID = s;
    }

    /**
     * Keeps, in list order, every entry whose title contains filter as a case-sensitive substring,
     * and an empty filter keeps all entries. For example, titles "Cars" and "Cats" with filter
     * "ts" return only "Cats".
     */
    private List<Cats> getCategoryList(String filter) {
        List<Cats> catsTemp;
        catsTemp = new ArrayList<>();
        for (int i = 0; i < catList.size(); i++) {
            if (catList.get(i).getTitle().contains(filter)) {
                catsTemp.add(catList.get(i));
            }
        }
        return catsTemp;
    }

}
