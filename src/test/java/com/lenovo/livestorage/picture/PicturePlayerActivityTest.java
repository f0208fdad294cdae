package com.lenovo.livestorage.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lenovo.livestorage.AppHost;
import com.lenovo.livestorage.BoxFixture;
import com.lenovo.livestorage.MediaFiles;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.activity.HomeActivity;
import com.lenovo.livestorage.dialog.LiveStorageAlertDialog;
import com.lenovo.livestorage.utils.PictureUtils;

import java.awt.Color;
import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A picture opened from the box's file list shows in the viewer, fetched from the box's file port
 * through the image loader; the viewer pages through the list, by hand or as a slideshow, and keeps
 * scene tags on the box.
 */
@RunWith(RobolectricTestRunner.class)
public class PicturePlayerActivityTest {
    private final AppHost host = new AppHost(name -> { });
    private BoxFixture fixture;

    @Before
    public void startBox() throws Exception {
        fixture = new BoxFixture(host);
    }

    @After
    public void stopBox() {
        fixture.stop();
    }

    /** Pictures of their own colour and size (640x480, 480x640, 400x400), each newer than the one before. */
    private void pictures(String... names) throws Exception {
        Color[] colors = {Color.RED, Color.BLUE, Color.GREEN};
        int[][] sizes = {{640, 480}, {480, 640}, {400, 400}};
        long time = System.currentTimeMillis() - 60000;
        for (int i = 0; i < names.length; i++) {
            File file = fixture.boxFile("share/pictures/" + names[i], MediaFiles.jpeg(colors[i], sizes[i][0], sizes[i][1]));
            file.setLastModified(time + i * 1000);
        }
    }

    /** The picture shown on the page of the position, or null. */
    private static Bitmap picture(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (Integer.valueOf(position).equals(page.getTag()) && ((ImageView) page).getDrawable() instanceof BitmapDrawable) {
                return ((BitmapDrawable) ((ImageView) page).getDrawable()).getBitmap();
            }
        }
        return null;
    }

    /** A finger drawn from right to left across the view. */
    private static void swipeLeft(View view) {
        float y = view.getHeight() / 2f;
        float from = view.getWidth() * 0.9f;
        float to = view.getWidth() * 0.1f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE,
                    from + (to - from) * step / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, to, y, 0));
    }

    @Test
    public void viewerOpensOnThePictureChosenAndPagesToTheNext() throws Exception {
        pictures("a.jpg", "b.jpg", "c.jpg");
        HomeActivity home = fixture.startAtHome();
        assertNotNull(home);

        // b.jpg, the second newest
        MediaFiles.openPicture(host, home, 2);
        PicturePlayerActivity viewer = host.waitFor(PicturePlayerActivity.class, BoxFixture.WAIT_MS);
        assertNotNull(viewer);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pic_viewpager);
        TextView title = (TextView) viewer.findViewById(R.id.title_name);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("b.jpg", title.getText().toString());
        // the picture itself, after its 160 pixel thumbnail, comes from the box
        assertTrue(host.runUntil(() -> picture(pager, 1) != null && picture(pager, 1).getHeight() == 640, BoxFixture.WAIT_MS));
        assertEquals(480, picture(pager, 1).getWidth());

        // the list runs from the newest picture: the next is the older a.jpg
        swipeLeft(pager);
        assertTrue(host.runUntil(() -> pager.getCurrentItem() == 2, BoxFixture.WAIT_MS));
        assertEquals("a.jpg", title.getText().toString());
        assertTrue(host.runUntil(() -> picture(pager, 2) != null && picture(pager, 2).getWidth() == 640, BoxFixture.WAIT_MS));
    }

    /** The menu's slideshow moves on by itself and comes round from the last picture to the first. */
    @Test
    public void slideshowFromTheMenuComesRoundToTheFirstPicture() throws Exception {
        pictures("a.jpg", "b.jpg", "c.jpg");
        HomeActivity home = fixture.startAtHome();
        assertNotNull(home);
        // the oldest, last in the list
        MediaFiles.openPicture(host, home, 3);
        PicturePlayerActivity viewer = host.waitFor(PicturePlayerActivity.class, BoxFixture.WAIT_MS);
        assertNotNull(viewer);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pic_viewpager);
        View titleBar = viewer.findViewById(R.id.picturepage_title_bar);

        // a tap shows the title bar, whose menu offers the slideshow
        viewer.findViewById(R.id.pictureplayer_container).performClick();
        assertEquals(View.VISIBLE, titleBar.getVisibility());
        viewer.findViewById(R.id.title_more_btn).performClick();
        PopupWindow menu = shadowOf(host.app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        ViewGroup items = (ViewGroup) menu.getContentView().findViewById(R.id.popup_view_listView);
        assertEquals(viewer.getString(R.string.picturepage_menu_slideplay), ((TextView) items.getChildAt(0)).getText().toString());
        items.getChildAt(0).performClick();
        assertFalse(menu.isShowing());
        assertEquals(View.INVISIBLE, titleBar.getVisibility());

        assertTrue(host.runUntil(() -> pager.getCurrentItem() == 0, BoxFixture.WAIT_MS));
        assertEquals("c.jpg", ((TextView) viewer.findViewById(R.id.title_name)).getText().toString());
    }

    /** The dimension row of the shown picture's details, opened from the title bar's menu. */
    private String dimension(PicturePlayerActivity viewer) {
        viewer.findViewById(R.id.pictureplayer_container).performClick();
        viewer.findViewById(R.id.title_more_btn).performClick();
        PopupWindow menu = shadowOf(host.app).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView().findViewById(R.id.popup_view_listView)).getChildAt(1).performClick();
        LiveStorageAlertDialog details = (LiveStorageAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(details.isShowing());
        String value = details.getFileDetailvalueView(viewer.getString(R.string.dialog_details_dimension)).getText().toString();
        details.dismiss();
        return value;
    }

    /** Details give a picture's size as the box reads it from the file, and unknown where it can't be read. */
    @Test
    public void detailsShowThePictureSizeOrUnknown() throws Exception {
        fixture.boxFile("share/pictures/broken.jpg", new byte[] {1, 2, 3, 4}).setLastModified(System.currentTimeMillis() - 120000);
        pictures("a.jpg");
        HomeActivity home = fixture.startAtHome();
        assertNotNull(home);
        MediaFiles.openPicture(host, home, 1);
        PicturePlayerActivity viewer = host.waitFor(PicturePlayerActivity.class, BoxFixture.WAIT_MS);
        assertNotNull(viewer);
        assertEquals("640*480", dimension(viewer));

        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pic_viewpager);
        swipeLeft(pager);
        assertTrue(host.runUntil(() -> pager.getCurrentItem() == 1, BoxFixture.WAIT_MS));
        assertEquals("broken.jpg", ((TextView) viewer.findViewById(R.id.title_name)).getText().toString());
        assertEquals(viewer.getString(R.string.common_unknown), dimension(viewer));
    }

    /** Taking the last scene off a picture reaches the box too. */
    @Test
    public void sceneTagTakenOffInTheViewerIsTakenOffOnTheBox() throws Exception {
        String path = "/share/pictures/a.jpg";
        fixture.box.setPictureScene(path, PictureUtils.SCENE_TYPE_FOOD);
        pictures("a.jpg");
        HomeActivity home = fixture.startAtHome();
        assertNotNull(home);

        MediaFiles.openPicture(host, home, 1);
        PicturePlayerActivity viewer = host.waitFor(PicturePlayerActivity.class, BoxFixture.WAIT_MS);
        assertNotNull(viewer);
        View sceneButton = viewer.findViewById(R.id.scene_select);
        View food = viewer.findViewById(R.id.scene_food);
        assertEquals(View.VISIBLE, sceneButton.getVisibility());
        assertTrue("the panel shows the picture's tag", food.isSelected());

        sceneButton.performClick();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.scene_layout).getVisibility());
        food.performClick();
        sceneButton.performClick();
        assertEquals(View.GONE, viewer.findViewById(R.id.scene_layout).getVisibility());
        assertTrue(host.runUntil(() -> fixture.box.pictureScene(path) == 0, BoxFixture.WAIT_MS));
    }
}
