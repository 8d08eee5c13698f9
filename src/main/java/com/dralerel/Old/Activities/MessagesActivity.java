/*
 * Shows a fixed, locally built list of messages in a RecyclerView, with a back control that closes
 * the screen. attachBaseContext wraps the context with Calligraphy so that its font settings apply
 * to this activity's views.
 */
package com.dralerel.Old.Activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dralerel.Old.Adapters.MessagesAdapter;
import com.dralerel.Old.POJOs.Messages;
import com.dralerel.R;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MessagesActivity extends AppCompatActivity {

    private RecyclerView rv;
    private TextView tvBazgasht;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);

        findViews();
        setOns();
        recycler();
    }

    private void recycler() {
        MessagesAdapter adapter=new MessagesAdapter(this, getlist());
        rv.setAdapter(adapter);
        rv.setLayoutManager(new LinearLayoutManager(this));
    }

    private void setOns() {
        tvBazgasht.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void findViews() {
        rv=findViewById(R.id.MessagesActivity_rv);
        tvBazgasht=findViewById(R.id.MessagesActivity_tb_tvbazgasht);
    }

    /**
     * Returns five entries that are all the same Messages object, so a change to that object shows
     * in every row.
     */
    private List<Messages> getlist() {

        List<Messages> list=new ArrayList<>();
        Messages messages=new Messages(7, "نمونه",
                "اضافه شدن قابلیت جدید در اپ نمونه", "");

        list.add(messages);
        list.add(messages);
        list.add(messages);
        list.add(messages);
        list.add(messages);
        return list;

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

}
