// Stand-in for Play In-App Review's ReviewInfo: a review flow the app may launch.
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() {
    }
}
