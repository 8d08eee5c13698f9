/*
 * Lists statistics entries by id and name for picking in a dialog. The picks live in chosen, a
 * string of ids each wrapped in commas such as ",3,8,". The adapter edits it and copies it into
 * Statistics after each change. With chooseSitution true, a tap picks a single entry, replaces
 * chosen and fires tvFire's click handler. Otherwise each row's check box adds or removes its id,
 * and a tap on the row toggles the box.
 */
package com.dralerel.Old.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dralerel.Old.POJOs.Statistics;
import com.dralerel.R;

import java.util.List;

public class StatisticsDialogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * True means single choice with the check boxes hidden; false means multiple choice.
     */
    private boolean chooseSitution;
    private List<Statistics> list;
    TextView tvFire;
    private String chosen;
    boolean[] checkBoxValuex;


    public StatisticsDialogAdapter(Context context, List<Statistics> list , String chosen , boolean chooseSitution , TextView tvFire) {
        this.context  = context;
        this.list     = list;
        this.chosen   = chosen;
        this.chooseSitution = chooseSitution;
        this.tvFire   = tvFire;
        checkBoxValuex = new boolean[list.size()];
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int ViewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_dialog_statistics, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        final MyViewHolder myViewHolder = (MyViewHolder) viewHolder;


        if (chooseSitution == true){
            if (list.size()>0){
                myViewHolder.tvID.setText(list.get(position).getID());
                myViewHolder.tvname.setText(list.get(position).getName());
                myViewHolder.chb.setVisibility(View.GONE);

                myViewHolder.clo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The previous pick is discarded, so chosen holds one id, such as ",4,".
                        // tvFire's click handler runs before the new value is passed to
                        // Statistics.
                        chosen = "";
                        chosen = chosen + "," + myViewHolder.tvID.getText().toString() + ",";
                        System.out.println(chosen);
                        tvFire.callOnClick();
                        Statistics.setChosen(chosen);
                    }
                });
            }



        }else{
        if (list.size()>0){
            myViewHolder.tvID.setText(list.get(position).getID());
            myViewHolder.tvname.setText(list.get(position).getName());

            // Matching with commas on both sides keeps id 1 from matching inside ",12,". The box
            // is set before this bind's listener is attached, so setting it does not run that
            // listener.
            if (chosen.contains("," + list.get(position).getID() + ",")){
                myViewHolder.chb.setChecked(true);
            }else{
                myViewHolder.chb.setChecked(false);
            }

            myViewHolder.chb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked == true){
                        // An empty string gets a leading comma, so "" becomes ",5,". A non-empty
                        // one is expected to end in a comma already, so ",5," becomes ",5,7,".
                        if (chosen.length() == 0){
                            if (!chosen.contains("," + list.get(position).getID() + ",")){
                                chosen = chosen + "," + myViewHolder.tvID.getText().toString() + ",";
                            }
                        }else{
                            if (!chosen.contains("," + list.get(position).getID() + ",")){
                                chosen = chosen + myViewHolder.tvID.getText().toString() + ",";
                            }
                        }
                    }else{
                        // One comma is kept in place of the id's pair: unchecking 5 in ",5,7,"
                        // gives ",7,".
                        if (chosen.contains("," + list.get(position).getID() + ",")) {
                            chosen = chosen.replace("," + myViewHolder.tvID.getText().toString() + ",", ",");
                        }
                    }
                    Statistics.setChosen(chosen);
                }
            });

            myViewHolder.clo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggling the box runs its change listener, so a row tap updates chosen the
                    // same way a box tap does.
                    switchChb(myViewHolder.chb);
                }
            });
        }
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Clearing the listener here stops a later setChecked during rebinding from running a
        // listener that captured another row's position.
        super.onViewRecycled(holder);
        ((MyViewHolder) holder).chb.setOnCheckedChangeListener(null);
    }

    public String getChosen() {
        return chosen;
    }

    /**
     * Appends rather than replaces, so the caller's text must continue the comma-wrapped form.
     */
    public void setChosen(String chosen){
        this.chosen = this.chosen + chosen;
    }

    /**
     * Replaces the view's text followed by a comma, only where a comma comes before it, so the
     * same digits at the end of a longer id are left alone.
     */
    public void replaceChosen(String replacement , TextView tvID){
        this.chosen = this.chosen.replace("," + tvID.getText().toString()+","  , "," + replacement);
    }

    private void switchChb(CheckBox chb){
        if (chb.isChecked() == true){
            chb.setChecked(false);
        }else{
            chb.setChecked(true);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private class MyViewHolder extends RecyclerView.ViewHolder{

        TextView tvname;
        TextView tvID;
        CheckBox chb;
        ConstraintLayout clo;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvname = itemView.findViewById(R.id.adapterStatisticsDialog_tv_name);
            tvID   = itemView.findViewById(R.id.adapterStatisticsDialog_tv_ID);
            chb    = itemView.findViewById(R.id.adapterStatisticsDialog_chb);
            clo    = itemView.findViewById(R.id.adapterStatisticsDialog_clo);
        }
    }
}
