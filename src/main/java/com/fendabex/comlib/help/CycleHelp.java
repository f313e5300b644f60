/*
 * A Fragment that relays its own lifecycle events to plain objects registered with joinManage.
 * CheckObjectAble finds which of the four callback interfaces an object implements. addCheckResult
 * then stores the object in one list per interface, held only through weak references. Each
 * lifecycle override walks its list in registration order, calls the live objects and removes
 * entries whose referent has been collected. Registered objects therefore get callbacks only while
 * something else keeps them reachable.
 */
package com.fendabex.comlib.help;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CycleHelp extends Fragment {

    /**
     * Holds the same object under each interface it implements; fields for interfaces it lacks
     * stay null.
     */
    public static class CheckResult {

        DestroyAble destroyAble;

        SaveInstanceStateAble saveInstanceStateAble;

        ActivityResultAble activityResultAble;

        PauseResumeAble pauseResumeAble;

    }

    public static interface DestroyAble {

        public void destroy();

    }

    public static interface SaveInstanceStateAble {

        public void onSaveInstanceState(Bundle outState);

        public void onRestoreInstanceState(Bundle outState);

    }


    public static interface PauseResumeAble {

        public void onPause();

        public void onResume();

    }

    public static interface ActivityResultAble {

        /**
         * Returning true marks the result as consumed and keeps later registrants from seeing it.
         */
        public boolean onActivityResult(int requestCode, int resultCode, Intent data);

    }

    public static CheckResult CheckObjectAble(Object obj) {
        // Stays null when obj implements none of the four interfaces, so callers get null rather
        // than an empty result.
        CheckResult cr = null;
        if(obj==null){
            return cr;
        }
        boolean check = false;
        // The checks are independent rather than else-if, so an object implementing several
        // interfaces is recorded under each one. cr is created on the first match.
        if (obj instanceof DestroyAble) {
            check = true;
            if (cr == null) {
                cr = new CheckResult();
            }
            cr.destroyAble = (DestroyAble) obj;
        }
        if (obj instanceof SaveInstanceStateAble) {
            check = true;
            if (cr == null) {
                cr = new CheckResult();
            }
            cr.saveInstanceStateAble = (SaveInstanceStateAble) obj;
        }
        if (obj instanceof ActivityResultAble) {
            check = true;
            if (cr == null) {
                cr = new CheckResult();
            }
            cr.activityResultAble = (ActivityResultAble) obj;
        }
        if (obj instanceof PauseResumeAble) {
            check = true;
            if (cr == null) {
                cr = new CheckResult();
            }
            cr.pauseResumeAble = (PauseResumeAble) obj;
        }
        return cr;
    }

    /**
     * Registering the same object twice adds two entries, and it then receives each callback
     * twice.
     */
    public void joinManage(Object obj) {
        addCheckResult(CheckObjectAble(obj));
    }

    public void addCheckResult(CheckResult cr) {
        if (cr != null) {
            // Only weak references are kept, so the fragment does not extend a registrant's
            // lifetime.
            if (cr.destroyAble != null) {
                holdDestroyAbles().add(new WeakReference<DestroyAble>(cr.destroyAble));
            }
            if (cr.saveInstanceStateAble != null) {
                holdSaveInstanceStateAbles().add(new WeakReference<SaveInstanceStateAble>(cr.saveInstanceStateAble));
            }
            if (cr.activityResultAble != null) {
                holdActivityResultAbles().add(new WeakReference<ActivityResultAble>(cr.activityResultAble));
            }
            if (cr.pauseResumeAble != null) {
                holdPauseResumeAbles().add(new WeakReference<PauseResumeAble>(cr.pauseResumeAble));
            }
        }
    }

    /**
     * These lists are created lazily by the hold methods. The lifecycle overrides test for null,
     * so a list that is never used is never allocated.
     */
    private List<WeakReference<DestroyAble>> DestroyAbles;

    private List<WeakReference<SaveInstanceStateAble>> SaveInstanceStateAbles;

    private List<WeakReference<ActivityResultAble>> ActivityResultAbles;

    private List<WeakReference<PauseResumeAble>> PauseResumeAbles;

    private List<WeakReference<DestroyAble>> holdDestroyAbles() {
        if (DestroyAbles == null) {
            DestroyAbles = new ArrayList<WeakReference<CycleHelp.DestroyAble>>();
        }
        return DestroyAbles;
    }

    private List<WeakReference<SaveInstanceStateAble>> holdSaveInstanceStateAbles() {
        if (SaveInstanceStateAbles == null) {
            SaveInstanceStateAbles = new ArrayList<WeakReference<CycleHelp.SaveInstanceStateAble>>();
        }
        return SaveInstanceStateAbles;
    }

    private List<WeakReference<ActivityResultAble>> holdActivityResultAbles() {
        if (ActivityResultAbles == null) {
            ActivityResultAbles = new ArrayList<WeakReference<CycleHelp.ActivityResultAble>>();
        }
        return ActivityResultAbles;
    }

    private List<WeakReference<PauseResumeAble>> holdPauseResumeAbles() {
        if (PauseResumeAbles == null) {
            PauseResumeAbles = new ArrayList<WeakReference<CycleHelp.PauseResumeAble>>();
        }
        return PauseResumeAbles;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Iterator.remove drops collected entries during the loop without a
        // ConcurrentModificationException.
        if (PauseResumeAbles != null) {
            Iterator<WeakReference<PauseResumeAble>> its = PauseResumeAbles.iterator();
            while (its.hasNext()) {
                WeakReference<PauseResumeAble> wobj = its.next();
                PauseResumeAble obj = wobj.get();
                if (obj != null) {
                    obj.onPause();
                } else {
                    its.remove();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (PauseResumeAbles != null) {
            Iterator<WeakReference<PauseResumeAble>> its = PauseResumeAbles.iterator();
            while (its.hasNext()) {
                WeakReference<PauseResumeAble> wobj = its.next();
                PauseResumeAble obj = wobj.get();
                if (obj != null) {
                    obj.onResume();
                } else {
                    its.remove();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Calls run in registration order, and the first live object that returns true ends the
        // loop. Cleared references met before that object are still pruned.
        super.onActivityResult(requestCode, resultCode, data);
        if (ActivityResultAbles != null) {
            Iterator<WeakReference<ActivityResultAble>> its = ActivityResultAbles.iterator();
            while (its.hasNext()) {
                // Reset for each entry so that a cleared reference never counts as handled.
                boolean handle = false;
                WeakReference<ActivityResultAble> wobj = its.next();
                ActivityResultAble obj = wobj.get();
                if (obj != null) {
                    handle = obj.onActivityResult(requestCode, resultCode, data);
                } else {
                    its.remove();
                }
                if (handle) {
                    break;
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Every registrant writes into the same outState Bundle, so they share one key space.
        super.onSaveInstanceState(outState);
        if (SaveInstanceStateAbles != null) {
            Iterator<WeakReference<SaveInstanceStateAble>> its = SaveInstanceStateAbles.iterator();
            while (its.hasNext()) {
                WeakReference<SaveInstanceStateAble> wobj = its.next();
                SaveInstanceStateAble obj = wobj.get();
                if (obj != null) {
                    obj.onSaveInstanceState(outState);
                } else {
                    its.remove();
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restoration is delivered here, and only when a saved Bundle exists, so a fresh start
        // sends no restore call. Objects must be registered before this runs to receive it.
        if (SaveInstanceStateAbles != null && savedInstanceState != null) {
            Iterator<WeakReference<SaveInstanceStateAble>> its = SaveInstanceStateAbles.iterator();
            while (its.hasNext()) {
                WeakReference<SaveInstanceStateAble> wobj = its.next();
                SaveInstanceStateAble obj = wobj.get();
                if (obj != null) {
                    obj.onRestoreInstanceState(savedInstanceState);
                } else {
                    its.remove();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Collected entries are removed, but live entries stay in the list after destroy is
        // called.
        super.onDestroy();
        if (DestroyAbles != null) {
            Iterator<WeakReference<DestroyAble>> its = DestroyAbles.iterator();
            while (its.hasNext()) {
                WeakReference<DestroyAble> wobj = its.next();
                DestroyAble obj = wobj.get();
                if (obj != null) {
                    obj.destroy();
                } else {
                    its.remove();
                }
            }
        }
    }

}
