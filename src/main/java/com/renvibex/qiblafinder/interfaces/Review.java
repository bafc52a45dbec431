/*
 * Building the object starts the request at once. The answer comes later on a listener and, when
 * it succeeds, the review flow is launched over the given activity. The object keeps no state, so
 * callers need not hold it.
 */
package com.renvibex.qiblafinder.interfaces;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

/**
 * Asks Play for an in-app review. A failed request (no Play Store) shows nothing.
 */
public class Review {

    public Review(final Activity activity) {
        final ReviewManager manager = ReviewManagerFactory.create(activity);
        manager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                // Only a successful request carries the ReviewInfo that launchReviewFlow needs.
                if (task.isSuccessful())
                    manager.launchReviewFlow(activity, task.getResult());
            }
        });
    }
}
