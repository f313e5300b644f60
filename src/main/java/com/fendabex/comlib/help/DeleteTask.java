/*
 * Background task that deletes each file path passed to it and ignores any failure. It is
 * constructed with its class name, the cached user id and the context.
 */
package com.fendabex.comlib.help;

import android.content.Context;

import com.fendabex.comlib.MyApplicationL;
import com.fendabex.comlib.task.UserTask;

import java.io.File;

public class DeleteTask extends UserTask<String[], Void, Void> {

    public DeleteTask(Context c) {
        super(DeleteTask.class.getName(), MyApplicationL.getInstance(c)
                .getUserInfoCache().userid, c);
    }


    @Override
    public Void onExecuting(final String[] fs) {
        // A null array does nothing.
        if (fs == null) {
            return null;
        }
        for (String f : fs) {
            try {
                new File(f).delete();
            } catch (Exception e) {

            }
        }
        return null;
    }
}
