/*
 * Lets the user walk down a category tree fetched from the server and passes the chosen category
 * id and its path text back through static fields on the calling screen. getCats posts a request,
 * and result parses the reply into a flat list of Cats and shows the children of the current id.
 * Tapping a row pushes the current id onto a stack and descends one level; the back image pops one
 * level; the select button stores the choice according to the caller's mode and closes. The path
 * is kept in tvDaste as titles joined by " : ", and the string "null" is the root id that
 * top-level categories name as their parent.
 */
package com.dralerel.Old.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dralerel.Old.Activities.Adv.AdvCreateActivity;
import com.dralerel.Old.Activities.Adv.MyAdvsActivity;
import com.dralerel.Old.Adapters.SelectCatAdapter;
import com.dralerel.Old.ETC.VolleySingleton;
import com.dralerel.Old.Fragments.AdvFragment;
import com.dralerel.Old.POJOs.Cats;
import com.dralerel.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCategoryActivity extends AppCompatActivity {
    private TextView tvDaste, tvEntekhab, tvHameDasteha;
    private ImageView imgBack;
    private ListView lv;
    /**
     * A stack of earlier values of chosen. Its top entry is the id of the level above the one
     * being shown, and when it is empty the list is at the starting level.
     */
    private List<String> prev;
    private List<Cats> list;
    private int mode;
    /**
     * The id of the level being listed. listWithTrueParent compares it as a string with each
     * category's parent, so "null" selects the top-level entries.
     */
    private String chosen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_category);
        actionbar();
        findViews();
        pries();
        getCats();
        setOns();
    }

    private void pries() {
        chosen = "null";
        // The placeholder is a hint, so it never becomes the first segment of the path text.
        tvDaste.setHint("انتخاب دسته");
        // prevActivity selects the receiver in ersaaleMaghadir: 0, 1 and 2 each write to a
        // different screen, and 3 only adds the "all categories" option. getExtras must not be
        // null here.
        mode = getIntent().getExtras().getInt("prevActivity");
        if (mode == 1) {
            // Mode 1 opens at a given parent with its path already shown. Because prev starts
            // empty, the back image stays hidden and the user cannot climb above that parent.
            chosen = getIntent().getExtras().getString("parent");
            tvDaste.setText(getIntent().getExtras().getString("daste"));
        }
        prev = new ArrayList<>();

        if (mode == 3) { // have hame daste ha option
            tvHameDasteha.setVisibility(View.VISIBLE);
        }
    }

    private void actionbar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        TextView tvTitle = findViewById(R.id.actionbar_tvTitle);
        tvTitle.setText("دسته بندی");
        TextView tvBack = findViewById(R.id.actionbar_tvBack);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    private void setOns() {
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The current id is pushed before it is overwritten, so the back image can restore
                // it.
                prev.add(chosen);
                imgBack.setVisibility(View.VISIBLE);
                tvEntekhab.setVisibility(View.VISIBLE);
                // The row id reported by SelectCatAdapter becomes the new parent to filter on.
                chosen = String.valueOf(l);
                TextView textView = view.findViewById(R.id.selectCatAdapter_tv_name);
                // The tapped title is appended to the path, for example "A" becomes "A : B". On an
                // empty path the title is set alone, so the text never starts with a separator.
                String str = tvDaste.getText().toString();
                if (str.length() != 0)
                    tvDaste.setText(str + " : " + textView.getText().toString());
                else tvDaste.setText(textView.getText().toString());

                List<Cats> list = listWithTrueParent();

                // A category with children lists them and can itself be picked with the select
                // button. A category with no children is a leaf: it is picked at once.
                if (list.size() > 0) {
                    SelectCatAdapter adapter = new SelectCatAdapter(SelectCategoryActivity.this, list);
                    lv.setAdapter(adapter);
                } else tvEntekhab.performClick();
            }
        });
        tvEntekhab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ersaaleMaghadir();
                finish();
            }
        });
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chosen = prev.get(prev.size() - 1);
                prev.remove(prev.size() - 1);
                // Once the stack is empty, the list is back at the starting level, so the back and
                // select views are hidden again.
                if (prev.size() == 0) {
                    imgBack.setVisibility(View.INVISIBLE);
                    tvEntekhab.setVisibility(View.INVISIBLE);
                }

                String str = tvDaste.getText().toString();
                // The last path segment is dropped. For example, "A : B : C" splits into 3 parts,
                // the loop keeps indexes 0 and 1, and the result is "A : B". A single segment
                // gives "", which brings the hint back.
                String[] mostakhreje = str.split(" : ");
                String newstr = "";
                for (int i = 0; i < mostakhreje.length - 1; i++) {
                    if (i != mostakhreje.length - 2) newstr += mostakhreje[i] + " : ";
                    if (i == mostakhreje.length - 2) newstr += mostakhreje[i];
                }
                tvDaste.setText(newstr);
                SelectCatAdapter adapter = new SelectCatAdapter(SelectCategoryActivity.this, listWithTrueParent());
                lv.setAdapter(adapter);
            }
        });

        tvHameDasteha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This closes the screen without calling ersaaleMaghadir, so no static field is
                // changed.
                finish();
            }
        });
    }

    private void getCats() {
        // The list is reset before the request, and result appends the server's categories to it.
        list = new ArrayList<>();
        int mCase = 0;
        String url = getString(R.string.webservices) + "info/categories";
        HashMap<String, String> params = null;
        volleying(mCase, url, params);
    }

    private void volleying(final int mCase, String url, final HashMap<String, String> params) {
        RequestQueue requestQueue = VolleySingleton.getInstance(this).getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                result(mCase, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only a toast is shown: the list stays empty and the screen stays
                // open.
                Toast.makeText(SelectCategoryActivity.this, "مشکلی در دریافت اطلاعات وجود دارد . لطفا بعداً سعی کنید", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // A 30-second timeout with 0 retries, so each request is tried exactly once.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * The expected reply is an object whose "categories" array holds items with "id", "title" and
     * "parent"; the third Cats value is always an empty string. A JSONException stops the parse
     * before the adapter is set, so the list stays unchanged on screen.
     */
    private void result(int mCase, String response) {
        try {
            JSONObject object = new JSONObject(response);
            JSONArray array = object.getJSONArray("categories");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object1 = array.getJSONObject(i);
                Cats cats = new Cats(object1.getString("id"),
                        object1.getString("title"),
                        "",
                        object1.getString("parent"));
                list.add(cats);
            }

            SelectCatAdapter adapter = new SelectCatAdapter(this, listWithTrueParent());
            lv.setAdapter(adapter);

            // If the starting level has no children, the current choice is delivered and the
            // screen closes at once; with mode 1 this happens when the given parent is a leaf.
            if (listWithTrueParent().size() == 0) { // payan derakht bud
                ersaaleMaghadir();
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The current id and path text are written into static fields of the screen that matches the
     * mode; mode 1 also opens MyAdvsActivity with isMyAdvs false. Any other mode, including 3,
     * writes nothing.
     */
    private void ersaaleMaghadir() {
        switch (mode) {
            case 0:
                AdvCreateActivity.CatID = chosen;
                AdvCreateActivity.CatQuee = tvDaste.getText().toString();
                break;
            case 1:
                MyAdvsActivity.CatID = chosen;
                MyAdvsActivity.CatQuee = tvDaste.getText().toString();
                Intent intent = new Intent(SelectCategoryActivity.this, MyAdvsActivity.class);
                intent.putExtra("isMyAdvs", false);
                startActivity(intent);
                break;
            case 2:
                AdvFragment.CatID = chosen;
                AdvFragment.CatQuee = tvDaste.getText().toString();

                break;
        }
    }

    /**
     * A linear scan over the whole flat list that collects every category whose parent equals
     * chosen, in server order.
     */
    private List<Cats> listWithTrueParent() {
        List<Cats> temp = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getParent().equals(chosen)) temp.add(list.get(i));
        }
        return temp;
    }

    private void findViews() {
        tvDaste = findViewById(R.id.selectCategoryActivity_tv_daste);
        tvEntekhab = findViewById(R.id.selectCategoryActivity_tv_entekhab);
        tvHameDasteha = findViewById(R.id.selectCategoryActivity_tv_hameDaste);
        imgBack = findViewById(R.id.selectCategoryActivity_img_Back);
        lv = findViewById(R.id.selectCategoryActivity_lv);
    }


}
