/*
 * Holds only the activity and passes each completed task to it unchanged, without checking whether
 * the task succeeded.
 */
package com.obverix.ecg.electrocardiography.fndbas;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

// Forwards the completed review flow to FndMainActivity.
public final class FndMainActivity$$ExternalSyntheticLambda1
    implements OnCompleteListener
{

    public final FndMainActivity activity;

    public FndMainActivity$$ExternalSyntheticLambda1(FndMainActivity fndmainactivity)
    {
        activity = fndmainactivity;
    }

    @Override
    public final void onComplete(Task task)
    {
        activity._lambda$ShowInAppRatingDialog$0$com_obverix_ecg_electrocardiography_fndbas_FndMainActivity(task);
    }
}
