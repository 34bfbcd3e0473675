/*
 * Opens a video article from the first home tab and checks that its player view gets a player
 * loaded with the article's video URL and prepared. It then checks that pausing the activity
 * releases that player. The lifecycle runs through a Robolectric ActivityController, so the pause
 * step can be fired on its own.
 */
package com.elnobex.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.elnobex.AppTestCase;
import com.elnobex.ui.home.HomeActivity;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.mobilesrepublic.qnet.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class DetailVideoActivityTest extends AppTestCase {

    @Test
    public void aVideoArticleHandsItsVideoToThePlayerAndReleasesItOnPause() {
        HomeActivity home = DetailActivityTest.home(0);
        DetailActivityTest.tap(home, "Club opens new museum");
        // Building from the home activity's next started intent gives the detail screen the extras
        // the tap produced. Keeping the controller, not just the activity, is what lets the test
        // call pause below.
        ActivityController<DetailVideoActivity> video = Robolectric.buildActivity(DetailVideoActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        SimpleExoPlayerView view = video.get().findViewById(R.id.home_detail_video_view);
        // The player is attached asynchronously, so the test polls until the view holds one before
        // reading its URI and state.
        waitUntil(() -> view.getPlayer() != null);
        SimpleExoPlayer player = view.getPlayer();
        assertEquals("http://localhost:18089/videos/11.mp4", player.getUri().toString());
        assertEquals(SimpleExoPlayer.State.PREPARED, player.getState());
        video.pause();
        assertEquals(SimpleExoPlayer.State.RELEASED, player.getState());
    }
}
