/*
 * Shows a dialog with two 24-hour TimePickers for a start time and an end time, prefilled from the
 * given strings. The chosen hours and minutes are reported through a callback when OK is pressed.
 * show builds the instance, wires both buttons to its onClick and returns it so the caller can
 * attach the callback afterwards. Any button press dismisses the dialog, and only OK reports the
 * times.
 */
package com.yd.kj.ebuy_e.help;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TimePicker;

import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.help.ViewHelp;
import com.yd.kj.ebuy_e.R;

public class TimeSelectStartEndDialog implements View.OnClickListener{
    public interface TimeSelectStartEndDialogBC{
        void onSelectTime(TimeSelectStartEndDialog mTimeSelectStartEndDialog, int startHour, int startMinute, int endHour, int endMinute);
    }
    public void setTimeSelectStartEndDialogBC(TimeSelectStartEndDialogBC bc){
        this.mTimeSelectStartEndDialogBC=bc;
    }
    private TimeSelectStartEndDialogBC mTimeSelectStartEndDialogBC;
    /**
     * A private constructor, so instances come only from show, which fills in the dialog and
     * picker fields that onClick relies on.
     */
    private TimeSelectStartEndDialog(){

    }
    public static TimeSelectStartEndDialog show(Context c, String timeStart, String timeEnd){
        TimeSelectStartEndDialog mTimeSelectStartEndDialog=new TimeSelectStartEndDialog();
        Dialog d= ViewHelp.showDialog(c);
        d.setContentView(R.layout.view_time_start_end);
        d.findViewById(R.id.tv_ok).setOnClickListener(mTimeSelectStartEndDialog);
        d.findViewById(R.id.tv_cancle).setOnClickListener(mTimeSelectStartEndDialog);
        mTimeSelectStartEndDialog.timePickerStart=(TimePicker)d.findViewById(R.id.timePicker_start);
        mTimeSelectStartEndDialog.timePickerEnd=(TimePicker)d.findViewById(R.id.timePicker_end);
        mTimeSelectStartEndDialog.mDialog=d;

        TimePicker timePickerStart=mTimeSelectStartEndDialog.timePickerStart;
        TimePicker timePickerEnd=mTimeSelectStartEndDialog.timePickerEnd;
        timePickerStart.setIs24HourView(true); // 设置24小时制
        timePickerEnd.setIs24HourView(true); // 设置24小时制

        // Splits on ':'. For example, "08:30" gives hour 8 and minute 30. A string with fewer than
        // two parts leaves the picker at its default, but the string itself must not be null.
        String[] timeStarts=timeStart.split(":");
        if(CollectionHelp.getSize(timeStarts)>=2){
            timePickerStart.setCurrentHour(StringUtils.toInt(timeStarts[0]));
            timePickerStart.setCurrentMinute(StringUtils.toInt(timeStarts[1]));
        }
        String[] timeEnds=timeEnd.split(":");
        if(CollectionHelp.getSize(timeEnds)>=2){
            timePickerEnd.setCurrentHour(StringUtils.toInt(timeEnds[0]));
            timePickerEnd.setCurrentMinute(StringUtils.toInt(timeEnds[1]));
        }
        return mTimeSelectStartEndDialog;
    }
    private Dialog mDialog;
    private TimePicker timePickerStart;
    private TimePicker timePickerEnd;

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the id is checked, so cancel closes it without reporting
        // anything.
        mDialog.dismiss();
        switch (v.getId()){
            case R.id.tv_ok:
                int startH=timePickerStart.getCurrentHour();
                int startM=timePickerStart.getCurrentMinute();
                int endH=timePickerEnd.getCurrentHour();
                int endM=timePickerEnd.getCurrentMinute();
                // The callback is optional; without one, OK only closes the dialog.
                if(mTimeSelectStartEndDialogBC!=null){
                    mTimeSelectStartEndDialogBC.onSelectTime(this,startH,startM,endH,endM);
                }
                break;
        }
    }
}
