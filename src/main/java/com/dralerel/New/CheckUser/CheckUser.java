/*
 * Keeps per-device registration and status flags in the private preference file "checkUserPref".
 * Each setter writes one key and commits, and each getter reads the same key with a default of
 * false or an empty string. notYetRegister combines five of the boolean getters into a list of the
 * UserType values still missing. The personal, online and reserved entries are read and written on
 * their own. Every call goes through shareSP, so any instance built on a Context sees the same
 * stored values.
 */
package com.dralerel.New.CheckUser;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import java.util.ArrayList;

public class CheckUser {

    /**
     * Only used to open the preference file; every read and write fetches it again through
     * shareSP.
     */
    private Context context;

    public CheckUser(Context context) {
        this.context = context;
    }

    private SharedPreferences shareSP() {
        return context.getSharedPreferences("checkUserPref", Context.MODE_PRIVATE);
    }

    /**
     * Each call makes a fresh editor, so a setter must put and commit on the same editor, as every
     * setter here does.
     */
    private SharedPreferences.Editor share_editor() {
        return shareSP().edit();
    }

    /**
     * Checks the five role flags in enum order and adds each one not yet set. For example, with
     * only Labor and Engineer stored as true, the result is [SkilledWorker, Employer, Machines].
     * With no keys stored, all five come back. The personal flag plays no part.
     */
    public ArrayList<UserType> notYetRegister() {

        ArrayList<UserType> notyet = new ArrayList<>();
        if (!isLaborDone()) {
            notyet.add(UserType.Labor);
        }
        if (!isSkilledWorkerDone()) {
            notyet.add(UserType.SkilledWorker);
        }
        if (!isEmployerDone()) {
            notyet.add(UserType.Employer);
        }
        if (!isEngineerDone()) {
            notyet.add(UserType.Engineer);
        }
        if (!isMachinesDone()) {
            notyet.add(UserType.Machines);
        }
        return notyet;
    }

    /**
     * commit writes synchronously, so a getter called right after sees the new value; the setters
     * below follow the same pattern with their own key.
     */
    public void setPersonal(boolean b) {
        SharedPreferences.Editor editor = share_editor();
        editor.putBoolean("isPersonalReg", b);
        editor.commit();
    }

    public void setLabor(boolean b) {
        SharedPreferences.Editor editor = share_editor();
        editor.putBoolean("isLaborReg", b);
        editor.commit();
    }

    public void setSkilledWorker(boolean b) {
        SharedPreferences.Editor editor = share_editor();
        editor.putBoolean("isSkilledWorkerReg", b);
        editor.commit();
    }

    public void setEmployer(boolean b) {
        SharedPreferences.Editor editor = share_editor();
        editor.putBoolean("isEmployerReg", b);
        editor.commit();
    }

    public void setEngineer(boolean b) {
        SharedPreferences.Editor editor = share_editor();
        editor.putBoolean("isEngineerReg", b);
        editor.commit();
    }

    public void setMachines(boolean b) {
        SharedPreferences.Editor editor = share_editor();
        editor.putBoolean("isMachinesReg", b);
        editor.commit();
    }

    public void setOnlineLabor(boolean b) {
        SharedPreferences.Editor editor = share_editor();
        editor.putBoolean("isLaborOnline", b);
        editor.commit();
    }

    /**
     * Null and "" both store an empty string, which isLaborReserved reads as not reserved.
     * setReservedLabor("15") stores "15", so laborReservedProject returns "15" and isLaborReserved
     * returns true.
     */
    public void setReservedLabor(@Nullable String projectId) {
        SharedPreferences.Editor editor = share_editor();
        if (projectId != null && !projectId.equals("")) {
            editor.putString("isLaborReserved", projectId);
        } else {
            editor.putString("isLaborReserved", "");
        }
        editor.commit();
    }

    public String laborReservedProject() {
        return shareSP().getString("isLaborReserved", "");
    }

    public boolean isLaborOnline() {
        return shareSP().getBoolean("isLaborOnline", false);
    }

    public boolean isPersonalDone() {
        return shareSP().getBoolean("isPersonalReg", false);
    }

    public boolean isLaborDone() {
        return shareSP().getBoolean("isLaborReg", false);
    }

    /**
     * True only when a non-empty project id is stored; a missing key defaults to "" and so reads
     * as false.
     */
    public boolean isLaborReserved() {
        return !shareSP().getString("isLaborReserved", "").equals("");
    }

    public boolean isSkilledWorkerDone() {
        return shareSP().getBoolean("isSkilledWorkerReg", false);
    }

    public boolean isEmployerDone() {
        return shareSP().getBoolean("isEmployerReg", false);
    }

    public boolean isEngineerDone() {
        return shareSP().getBoolean("isEngineerReg", false);
    }

    public boolean isMachinesDone() {
        return shareSP().getBoolean("isMachinesReg", false);
    }
}
