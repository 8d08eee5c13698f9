/*
 * Hosts a two-tab pager, with MyProjectFragment in tab 0 and MyTaskFragment, given the "Filters"
 * argument, in tab 1. Both children receive the same boolean array FirstTime. MyProjectFragment
 * sets slot 0 in its onResume, and the parent reads the slots on resume and on tab selection to
 * decide whether to ask a child to reload. On resume it may also jump to the tab named by a
 * one-shot "TabIndex" argument, and once per install it shows a two-step guide over the tab
 * headers. The fragment must be created with arguments, because onCreateView and onResume read
 * them without a null check.
 */
package com.dralerel.New.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralerel.New.Adapters.InboxFragmentAdapter;
import com.dralerel.Old.MyClasses.UTL;
import com.dralerel.R;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

public class InboxFragment extends Fragment {


    /**
     * Index 0 holds MyProjectFragment and index 1 holds MyTaskFragment; the casts in onResume and
     * setOns depend on that order.
     */
    Fragment[] fragments;
    ViewPager inboxVp;
    TabLayout inboxVpHeader;
    /**
     * Passed to both children by reference, so writes they make are seen here; slot 0 is set by
     * MyProjectFragment's onResume.
     */
    boolean[] FirstTime;
    UTL utl;
    /**
     * Opened in onCreateView, so ShowInboxTutorial only works once the view exists, which holds
     * when onResume calls it.
     */
    SharedPreferences inboxSh;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        utl = new UTL(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inbox, container, false);
        findViews(view);

        fragments = new Fragment[2];
        FirstTime = new boolean[2];
        MyProjectFragment myProjectFragment = new MyProjectFragment();
        myProjectFragment.setMyArguments(FirstTime);
        fragments[0] = myProjectFragment;


        MyTaskFragment myTaskFragment = new MyTaskFragment();
        // A missing "Filters" key passes an empty filter string to the task child.
        myTaskFragment.setRequestFilters(""+getArguments().getString("Filters",""));
        myTaskFragment.setMyArguments(FirstTime);
        fragments[1] = myTaskFragment;
        inboxSh = getContext().getSharedPreferences("isFirstTime",Context.MODE_PRIVATE);

        InboxFragmentAdapter inboxFragmentAdapter = new InboxFragmentAdapter(getChildFragmentManager(), getActivity(), fragments);
        inboxVp.setAdapter(inboxFragmentAdapter);
        inboxVpHeader.setupWithViewPager(inboxVp);

        setOns();

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        ShowInboxTutorial();
        // TabIndex goes through Integer.parseInt, so it must be a decimal tab number such as "1".
        // Removing it afterwards stops later resumes from jumping back to that tab.
        String tabIndex = getArguments().getString("TabIndex", "undefined");
        if (!tabIndex.equals("undefined")) {
            inboxVp.setCurrentItem(Integer.parseInt(tabIndex));
             getArguments().remove("TabIndex");
        }
        // With tab 0 showing and FirstTime[1] set, the task child's list is emptied and
        // request(true, 0, 20) is issued. The branch below does the same for the project child
        // when tab 1 is showing and FirstTime[0] is set.
        if (inboxVpHeader.getSelectedTabPosition() == 0 && FirstTime[1]) {
            if (((MyTaskFragment) fragments[1]).getMyTaskModels() != null) {
                ((MyTaskFragment) fragments[1]).getMyTaskModels().clear();
            }
            ((MyTaskFragment) fragments[1]).request(true,0,20);
        }
        if (inboxVpHeader.getSelectedTabPosition() == 1 && FirstTime[0]) {
            if (((MyProjectFragment)fragments[0]).getMyProjectModels() != null) {
                ((MyProjectFragment)fragments[0]).getMyProjectModels().clear();
            }
            ((MyProjectFragment)fragments[0]).request();
        }
    }

    public void ShowInboxTutorial()
    {
        // The flag is written false right after the guide is shown, not on dismissal. The guide
        // therefore appears at most once per install, even if the fragment goes away before the
        // guide is dismissed.
        boolean isFirstTime = inboxSh.getBoolean("isFirstTime", true);
        if (isFirstTime) {
            // The TabLayout's first child is taken as its tab strip, and child 1 of that strip is
            // the second tab header; the second step targets child 0, the first header.
            new GuideView.Builder(getContext())
                    .setGuideListener(new GuideListener() {
                        @Override
                        public void onDismiss(View view) {
                        seconStepTut();
                        }
                    })
                    .setTitle("درخواست های من")
                    .setContentSpan((Spannable) Html.fromHtml("<div style=\"background:#fff; border-radius:8px; width:400px; line-height:30px; padding:5px;\">" +
                                            "<p style=\"text-align:right; direction:rtl; display:inline-block; padding:7px;\">\n<b>\n" +
                            "اگر درخواستی برای نیرو(کارگر ، استادکار ، نیروهای مهندسی) ثبت کردی <br>\n" +
                            "در این قسمت می تونی نیرو هایی که برای درخواستت اعلام آمادگی کردن را ببینی\n" +
                                    "</b></p>" +
                                    "<center><font size=\"+1\" color=\"red\">متوجه شدم</font></center></b></div>"))
                    .setGravity(Gravity.auto)
                    .setDismissType(DismissType.anywhere)
                    .setTargetView(((ViewGroup)inboxVpHeader.getChildAt(0)).getChildAt(1))
                    .setContentTextSize(14)
                    .setTitleTextSize(18)
                    .build()
                    .show();

            SharedPreferences.Editor editor = inboxSh.edit();
            editor.putBoolean("isFirstTime", false);
            editor.commit();

            // Sets "moreTutorial" in the separate "submitButton" preference file; this fragment
            // never reads that flag.
            SharedPreferences submitshared = getActivity().getSharedPreferences("submitButton", Context.MODE_PRIVATE);
            SharedPreferences.Editor mycommit = submitshared.edit();

            mycommit.putBoolean("moreTutorial",true);
            mycommit.commit();
        }
    }




    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void setOns() {
        inboxVpHeader.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Same checks as onResume, but selecting a tab reloads without first clearing the
                // child's list here.
                if (inboxVpHeader.getSelectedTabPosition() == 0 && FirstTime[1]) {
                    ((MyTaskFragment) fragments[1]).request(true,0,20);
                }
                if (inboxVpHeader.getSelectedTabPosition() == 1 && FirstTime[0]) {
                    ((MyProjectFragment) fragments[0]).request();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void findViews(View view) {
        inboxVp = (ViewPager) view.findViewById(R.id.inboxvp);
        inboxVpHeader = (TabLayout) view.findViewById(R.id.inboxvp_header);
    }



    public void seconStepTut()
    {
        new GuideView.Builder(getContext())
                .setTitle("پیشنهادی های کار")
                .setContentSpan((Spannable) Html.fromHtml("<div style=\"background:#fff; border-radius:8px; width:400px; line-height:30px; padding:5px;\"><p style=\"text-align:right; direction:rtl; display:inline-block; padding:7px;\">\n<b>\n"+
                        "کارهای پیشنهادی متناسب با شهر و حرفه انتخابی شما در\"\n<font color='#77b300'>کارگرین</font>\nرا از اینجا ببین" +
                        "\n</b></p>" +
                                "<center><font size=\"+1\" color=\"red\">متوجه شدم</font></center></b></div>"))
                .setGravity(Gravity.auto)
                .setDismissType(DismissType.anywhere)
                .setTargetView(((ViewGroup)inboxVpHeader.getChildAt(0)).getChildAt(0))
                .setContentTextSize(14)
                .setTitleTextSize(18)
                .build()
                .show();
    }
}
