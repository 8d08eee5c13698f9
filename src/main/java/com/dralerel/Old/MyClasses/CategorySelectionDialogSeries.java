/*
 * Chains several CategorySelectionDialogs into ordered levels, one per TextView, with the title at
 * the same index. A level opens only once the previous level has a chosen id. Whenever a level's
 * text becomes non-empty, that level's title is written into tvResultCase and tvResult is set to
 * "subCategory". Each level's options come from setCategoryList, which turns a JSON array into
 * Cats for that level.
 */
package com.dralerel.Old.MyClasses;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dralerel.Old.POJOs.Cats;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategorySelectionDialogSeries {
    private List<TextView> tvList;
    private TextView tvResultCase, tvResult;
    private List<CategorySelectionDialog> selectionList;
    private Context context;
    private List<String> titleList;

    /**
     * titleList needs at least as many entries as tvList, since each index is read from both. The
     * dialogs are built with setOns false so the listeners below can enforce the level order.
     */
    public CategorySelectionDialogSeries(Context context, List<TextView> tvList, List<String> titleList, TextView tvResult, TextView tvResultCase) {
        this.context = context;
        this.tvList = tvList;
        this.titleList = titleList;
        this.tvResult = tvResult;
        this.tvResultCase = tvResultCase;
        selectionList = new ArrayList<>();

        for (int i = 0; i < tvList.size(); i++) {
            selectionList.add(new CategorySelectionDialog(context, tvList.get(i), titleList.get(i), false));
        }

        setOns();

    }

    private void setOns() {
        for (int i = 0; i < selectionList.size(); i++) {
            final int finalI = i;

            tvList.get(finalI).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Level 0 always opens; level i opens only once level i-1 has a non-empty
                    // finalID. With three levels, tapping the third before the second is picked
                    // shows a toast built from the second level's title.
                    if (finalI == 0) {
                        selectionList.get(finalI).showCategoryDialog();
                    } else if (selectionList.get(finalI - 1).getFinalID().length() != 0) {
                        selectionList.get(finalI).showCategoryDialog();
                    } else {
                        Toast.makeText(context, titleList.get(finalI - 1) + " را وارد کنید ", Toast.LENGTH_SHORT).show();
                    }

                }
            });

            tvList.get(finalI).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // This also fires for text set in code, so setCategorySelectionDialogText
                    // updates the result views too; clearing a level to empty leaves them as they
                    // were.
                    if (tvList.get(finalI).getText().toString().length() != 0) {
                        tvResultCase.setText(titleList.get(finalI));
                        tvResult.setText("subCategory");
                    }
                }
            });
        }

    }

    public CategorySelectionDialog getSelectionDialog(int i) {
        return selectionList.get(i);
    }

    public void setCategorySelectionDialogText(int i, String s) {
        selectionList.get(i).setText(s);
    }

    public void setCategorySelectionDialogID(int i, String s) {
        selectionList.get(i).setFinalID(s);
    }

    /**
     * Expects objects with string fields id, title, sub_title and parent. The new list reaches
     * level i only if every element parses; if any one fails, level i keeps the list it had
     * before.
     */
    public void setCategoryList(int i, JSONArray jsonarray) {
        List<Cats> cats2 = new ArrayList<>();

        try {
            for (int k = 0; k < jsonarray.length(); k++) {
                JSONObject json2 = jsonarray.getJSONObject(k);

                Cats cats = new Cats(
                        json2.getString("id"),
                        json2.getString("title"),
                        json2.getString("sub_title"),
                        json2.getString("parent")
                );
                cats2.add(cats);
            }
            selectionList.get(i).setCatList(cats2);
        } catch (Exception e) {
        }

    }
}
