/*
 * Dialog fragment that shows the user's credit and the accepted projects that can be given up in
 * exchange for the project open in the host activity. It builds the model and controller in
 * onCreate, wires the layout and an adapter over the model's item list in onCreateView, and starts
 * the fetch in onViewCreated once the views exist. The controller answers through the notify
 * interface: updateView swaps the progress bar for the data, and the two error methods show a
 * message and the retry button. The dialog must be hosted by ProjectDetailActivity, whose getters
 * supply the replace data.
 */
package com.dralerel.New.Fragments.DialogManageCredit;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralerel.New.Adapters.Dmc_RecyclerViewAdapter;
import com.dralerel.Old.Activities.Requests.ProjectDetailActivity;
import com.dralerel.Old.MyClasses.UTL;
import com.dralerel.R;

import java.util.HashMap;

public class DialogManageCredit_V extends DialogFragment implements DialogManageCredit_notifyViewInterface {

    /*view*/
    LinearLayout showDataLL,recyclerViewContainerLL,dmc_creditContainer;
    Button btnAddCredit,btnRetry;
    TextView tv_title,tv_description,tv_credit,tv_error,tv_Pre_cancel_Description;
    TextView tv_cancel_description;
    ProgressBar progressBar;
    RecyclerView recyclerView;
    FrameLayout parent;

    /*controller*/
    DialogManageCredit_C dialogManageCredit_c;
    /*model*/
    DialogManageCredit_M dialogManageCredit_m;
    /*other model & view instance*/
    String request_id;
    String title;
    Dmc_RecyclerViewAdapter dmc_RecyclerViewAdapter;
    UTL utl;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogManageCredit_m=new DialogManageCredit_M();
        dialogManageCredit_c=new DialogManageCredit_C(getContext(),dialogManageCredit_m,this);
        Bundle bundle=getArguments();
        // The fragment must be created with an arguments bundle holding request_id and title;
        // without one, getArguments returns null and this line throws.
        request_id=bundle.getString("request_id");
        title=bundle.getString("title");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.dialog_manage_credit,container,false);
        utl=new UTL(getContext());
        findView(rootView);
        setOns();

        // Sets the root's minimum size to the full display size so the dialog covers the screen.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        parent.setMinimumHeight(size.y);
        parent.setMinimumWidth(size.x);


        // The adapter receives the model's list itself, with the controller as the row click
        // listener. Rows appended by initialModel therefore appear after notifyDataSetChanged
        // without being handed over.
        dmc_RecyclerViewAdapter=new Dmc_RecyclerViewAdapter(dialogManageCredit_m.getDialogManageCredit_items(),dialogManageCredit_c,getContext());
        LinearLayoutManager layoutManager=new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(dmc_RecyclerViewAdapter);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dialogManageCredit_c.showRequest(request_id);
    }

    /*updateView*/
    @Override
    public void updateView() {
        progressBar.setVisibility(View.GONE);
        showDataLL.setVisibility(View.VISIBLE);
        tv_title.setText(title);
        tv_description.setText(dialogManageCredit_m.getDescription());
        // With no items, only the cancel description is hidden. The recycler container and the
        // blocked-credit line keep the visibility the layout gives them.
        if(dialogManageCredit_m.getDialogManageCredit_items().size() == 0)
        {
            tv_cancel_description.setVisibility(View.GONE);
        }else {
            recyclerViewContainerLL.setVisibility(View.VISIBLE);
            tv_cancel_description.setText(dialogManageCredit_m.getCancelDescription());



            // The text states the total reserved credit followed by the currency.
            String cancelDescription = "مجموع اعتبار ذخیره شما  : " + dialogManageCredit_m.getBlock_Credit() + " تومان";
            // highlight only the amount, between ": " and the currency
            int amountEnd = cancelDescription.length() - " تومان".length();
            SpannableString payamakMessage = new SpannableString(cancelDescription);
            // For a blocked credit of 5000, indexOf(":") + 2 skips the colon and the space, and
            // the span ends before the currency suffix. Only "5000" is shown in orange at 1.3
            // times the size.
            payamakMessage.setSpan(new ForegroundColorSpan(Color.parseColor("#f55105")), cancelDescription.indexOf(":") + 2, amountEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            payamakMessage.setSpan(new RelativeSizeSpan(1.3f), cancelDescription.indexOf(":") + 2, amountEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            tv_Pre_cancel_Description.setText(payamakMessage);
        }
        // The credit is shown as a plain integer with no formatting.
        tv_credit.setText(dialogManageCredit_m.getUserCredit()+"");
        dmc_creditContainer.setVisibility(View.VISIBLE);
        btnAddCredit.setVisibility(View.VISIBLE);
        dmc_RecyclerViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void printError(String error) {
        progressBar.setVisibility(View.GONE);
        tv_error.setVisibility(View.VISIBLE);
        tv_error.setText(error);
        btnRetry.setVisibility(View.VISIBLE);
        // This label also acts as a mode flag that the retry handler compares against.
        btnRetry.setText("بستن");
    }
    @Override
    public void printNetworkError() {
        progressBar.setVisibility(View.GONE);
        tv_error.setVisibility(View.VISIBLE);
        // The button label is left unchanged here, so a click fetches again instead of closing.
        tv_error.setText(" خطا در اتصال ");
        btnRetry.setVisibility(View.VISIBLE);
    }

    /*defualt method*/

    public void findView(View rootView)
    {
        showDataLL=(LinearLayout)rootView.findViewById(R.id.dmc_ShowDataLL);
        btnAddCredit=(Button)rootView.findViewById(R.id.dmc_btnAddCredit);
        // The font is loaded from assets for each of the two views that use it.
        btnAddCredit.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"YB.ttf"));
        tv_title=(TextView)rootView.findViewById(R.id.dmc_title);
        tv_title.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"YB.ttf"));
        tv_description=(TextView)rootView.findViewById(R.id.dmc_description);
        tv_cancel_description=(TextView)rootView.findViewById(R.id.dmc_cancelDescription);
        tv_Pre_cancel_Description =(TextView)rootView.findViewById(R.id.dmc_PrecancelDescription);
        tv_credit=(TextView)rootView.findViewById(R.id.dmc_credit);
        progressBar=(ProgressBar)rootView.findViewById(R.id.dmc_ProgressBar);
        recyclerView=(RecyclerView)rootView.findViewById(R.id.dmc_recyclerView);
        parent=(FrameLayout)rootView.findViewById(R.id.dmc_parent);
        tv_error=(TextView)rootView.findViewById(R.id.dmc_errorMessage);
        btnRetry=(Button)rootView.findViewById(R.id.dmc_retry);
        recyclerViewContainerLL=(LinearLayout)rootView.findViewById(R.id.dmc_recyclerView_LLcontainer);
        dmc_creditContainer=(LinearLayout)rootView.findViewById(R.id.dmc_creditContainer);

    }

    public void setOns()
    {
        btnAddCredit.setOnClickListener(dialogManageCredit_c);
        // After a server error the button reads "بستن" and closes the dialog; after a network
        // error it asks again.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (btnRetry.getText().toString().equals("بستن")) {
                    dismiss();
                    return;
                }
                btnRetry.setVisibility(View.GONE);
                tv_error.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                dialogManageCredit_c.showRequest(request_id);
            }
        });
    }

    @Override
    public void dismissDialog() {
        dismiss();
    }

    @Override
    public HashMap<String, String> prepareDataForReplaceProject() {
        HashMap<String, String> map=new HashMap<String, String>();
        // The cast requires the host activity to be ProjectDetailActivity, and the values are read
        // at call time.
        map.put("currentProjectId",String.valueOf(((ProjectDetailActivity)getActivity()).getId()));
        int swtTavafoghi = ((ProjectDetailActivity) getActivity()).getSwtTavafoghi();
        map.put("isAgreed", String.valueOf(swtTavafoghi));
        // A price range is added only when swtTavafoghi is 0, which matches the controller's
        // optional min and max keys.
        if (swtTavafoghi == 0) {
            map.put("minPrice",((ProjectDetailActivity) getActivity()).getExpertMinProposePrice());
            map.put("maxPrice",((ProjectDetailActivity) getActivity()).getExpertMaxProposePrice());
        }
        map.put("description",((ProjectDetailActivity)getActivity()).getExpertDescription());
        return map;
    }

    @Override
    public Activity getViewActivity() {
        return getActivity();
    }

    @Override
    public void close() {
        dismiss();
    }

    /**
     * The controller uses this to get a context for its loading dialog.
     */
    @Override
    public Fragment returnViewInstance() {
        return this;
    }
}
