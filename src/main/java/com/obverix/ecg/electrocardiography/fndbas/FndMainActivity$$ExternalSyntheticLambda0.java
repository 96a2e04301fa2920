/*
 * Holds the activity and the review manager captured at construction. On completion it hands the
 * stored manager and the finished task to the activity's matching method.
 */
package com.obverix.ecg.electrocardiography.fndbas;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewManager;

// Forwards the completed review request to FndMainActivity together with the review manager.
public final class FndMainActivity$$ExternalSyntheticLambda0
    implements OnCompleteListener
{

    public final FndMainActivity activity;
    public final ReviewManager manager;

    public FndMainActivity$$ExternalSyntheticLambda0(FndMainActivity fndmainactivity, ReviewManager reviewmanager)
    {
        activity = fndmainactivity;
        manager = reviewmanager;
    }

    @Override
    public final void onComplete(Task task)
    {
        // The task is passed on unchanged, and nothing about its success is checked here.
        activity._lambda$ShowInAppRatingDialog$1$com_obverix_ecg_electrocardiography_fndbas_FndMainActivity(manager, task);
    }
}
