/*
 * Drives the app's custom views and helpers under Robolectric the way input and the system do:
 * touch sequences with chosen timestamps go through dispatchTouchEvent, and views are measured and
 * laid out by hand, then drawn into bitmaps that are read back pixel by pixel. The touch and
 * layout helpers serve the view tests, while the bitmap tests compare sizes, pixels or JPEG byte
 * counts. The permission test changes the shadowed grant and rationale state between checks,
 * walking PermissionUtils through its three callbacks.
 */
package com.syvitra.unit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;

import com.alravia.watch.R;
import com.syvitra.wheelview.ArrayWheelAdapter;
import com.syvitra.wheelview.WheelView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The custom views and helpers the screens use, driven as a user or the system would. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Each event has down time 0 and the given event time; the gaps between times set the speed
	 * the view measures, which decides between drag and fling. The event is recycled once it has
	 * been dispatched.
	 */
	private static void touch(View view, int action, long time, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * The width is exact and the height follows the given spec, and the view is then placed at the
	 * origin at its measured size.
	 */
	private static void layout(View view, int width, int heightSpec) {
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	}

	@Test
	public void wheelSettlesOnTheDraggedOrFlungItemAndReportsItsId() {
		ArrayList<String> minutes = new ArrayList<>();
		for (int i = 0; i < 60; i++) {
			minutes.add(String.format("%02d", i));
		}
		WheelView wheel = new WheelView(app);
		int[] got = {-1, -1};
		wheel.setOnItemSelectedListener((index, id) -> {
			got[0] = index;
			got[1] = id;
		});
		// The id given with the adapter is what the listener receives as its second value.
		wheel.setAdapter(new ArrayWheelAdapter<>(minutes, minutes.size()), R.id.mintue_wv);
		wheel.setCurrentItem(5);
		layout(wheel, 300, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// Rows come from the measured height, so the touch distances below scale with whatever
		// height the wheel chose.
		int row = wheel.getHeight() / 7; // the wheel shows seven rows

		// A slow drag up by 2.4 rows, held still before release: no fling, two items on.
		touch(wheel, MotionEvent.ACTION_DOWN, 0, 150, 200);
		touch(wheel, MotionEvent.ACTION_MOVE, 100, 150, 200 - 1.2f * row);
		touch(wheel, MotionEvent.ACTION_MOVE, 200, 150, 200 - 2.4f * row);
		// Holding still from 200 to 500 ms leaves no speed at release, so 2.4 rows from item 5
		// settle on 5 + 2 = 7.
		touch(wheel, MotionEvent.ACTION_MOVE, 500, 150, 200 - 2.4f * row);
		touch(wheel, MotionEvent.ACTION_UP, 600, 150, 200 - 2.4f * row);
		assertArrayEquals(new int[] {7, R.id.mintue_wv}, got);

		// A quick flick up by 1.5 rows carries the wheel much further, never past the last item.
		touch(wheel, MotionEvent.ACTION_DOWN, 1000, 150, 200);
		touch(wheel, MotionEvent.ACTION_MOVE, 1010, 150, 200 - 0.5f * row);
		touch(wheel, MotionEvent.ACTION_MOVE, 1020, 150, 200 - row);
		// 1.5 rows in 30 ms is fast; a plain drag from 7 would stop near 8 or 9, so an index above
		// 12 shows the fling carried on, and one below 60 shows it stopped inside the list.
		touch(wheel, MotionEvent.ACTION_UP, 1030, 150, 200 - 1.5f * row);
		assertTrue("fling landed on " + got[0], got[0] > 12 && got[0] < 60);
		assertEquals(R.id.mintue_wv, got[1]);

		// Dragging down past the first item stops on it.
		touch(wheel, MotionEvent.ACTION_DOWN, 2000, 150, 0);
		// 100 rows down from an item above 12 would go far past index 0, yet the wheel stops on 0.
		touch(wheel, MotionEvent.ACTION_MOVE, 2100, 150, 100 * row);
		touch(wheel, MotionEvent.ACTION_MOVE, 2400, 150, 100 * row);
		touch(wheel, MotionEvent.ACTION_UP, 2500, 150, 100 * row);
		assertEquals(0, got[0]);
	}

	@Test
	public void dialTouchSetsProgressByAngleClockwiseFromTop() {
		CircularSeekBarPion dial = new CircularSeekBarPion(app);
		List<Integer> reported = new ArrayList<>();
		// The listener records the view's progress rather than its argument; the UP event adds
		// nothing to the list.
		dial.setSeekBarChangeListener((view, progress) -> reported.add(view.getProgress()));
		layout(dial, 200, MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
		// The dial is 200 by 200 with its centre at (100, 100); 3 o'clock is a quarter turn
		// clockwise from the top, giving 25, 6 o'clock gives 50 and 9 o'clock gives 75.
		touch(dial, MotionEvent.ACTION_DOWN, 0, 195, 100); // 3 o'clock
		touch(dial, MotionEvent.ACTION_MOVE, 50, 100, 195); // 6 o'clock
		touch(dial, MotionEvent.ACTION_UP, 100, 100, 195);
		touch(dial, MotionEvent.ACTION_DOWN, 200, 5, 100); // 9 o'clock
		assertEquals(Arrays.asList(25, 50, 75), reported);
	}

	@Test
	public void roundBitmapKeepsTheCentredCircleAndClearsTheCorners() {
		Bitmap wide = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
		wide.eraseColor(Color.BLUE);
		Canvas middle = new Canvas(wide);
		middle.clipRect(20, 0, 80, 60);
		middle.drawColor(Color.RED);

		// The 100 by 60 source gives a 60 by 60 result cut from its centred square, source x 20 to
		// 80, which is the red strip.
		Bitmap round = ImageHelper.toRoundBitmap(wide);
		assertEquals(60, round.getWidth());
		assertEquals(60, round.getHeight());
		// The corners lie outside the inscribed circle and come out transparent.
		assertEquals(0, Color.alpha(round.getPixel(0, 0)));
		assertEquals(0, Color.alpha(round.getPixel(59, 59)));
		assertEquals(Color.RED, round.getPixel(30, 30));
		assertEquals(Color.RED, round.getPixel(5, 30)); // the middle square, not the left edge
	}

	@Test
	public void compressedImageDecodesAndShrinks() {
		Bitmap noise = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		// The fixed seed makes the noise, and so the byte counts, the same on every run.
		Random random = new Random(1);
		for (int x = 0; x < 400; x++) {
			for (int y = 0; y < 400; y++) {
				noise.setPixel(x, y, 0xff000000 | random.nextInt(0x1000000));
			}
		}
		// Random pixels hardly compress, so the quality-100 JPEG exceeds 100 KB.
		assertTrue(jpegSize(noise) > 100 * 1024);
		Bitmap small = ImageHelper.compressImage(noise);
		// The size stays 400 by 400, so the smaller JPEG below comes from the pixels and not from
		// scaling.
		assertEquals(400, small.getWidth());
		assertEquals(400, small.getHeight());
		// Lower quality smooths the noise away, so the copy encodes into fewer bytes.
		assertTrue(jpegSize(small) < jpegSize(noise));
	}

	private static int jpegSize(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Both bitmaps are encoded at quality 100, so their sizes differ only by content.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.size();
	}

	@Test
	public void createFileGivesAWritablePathInTheImagesFolder() throws Exception {
		// The returned path's parent, the images folder under getCacheDirectory, already exists,
		// so the write below succeeds.
		File file = new File(FileHelper.createFile(app, FileHelper.FileType.Image, "me.jpg"));
		assertEquals(new File(FileHelper.getCacheDirectory(app), "images"), file.getParentFile());
		assertTrue(file.getParentFile().isDirectory());
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[] {1, 2, 3});
		}
		assertEquals(3, file.length());
	}

	@Test
	public void permissionCheckReportsGrantedOrTurnedDownAndRequestsTheMissingOnes() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String[] both = {Manifest.permission.CAMERA, Manifest.permission.READ_SMS};
		List<String> calls = new ArrayList<>();
		PermissionUtils.PermissionCheckCallBack callBack = new PermissionUtils.PermissionCheckCallBack() {
			public void onHasPermission() {
				calls.add("granted");
			}

			public void onUserHasAlreadyTurnedDown(String... permission) {
				calls.add("down " + Arrays.toString(permission));
			}

			public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
				calls.add("for good " + Arrays.toString(permission));
			}
		};
		// Neither permission is granted and neither has a rationale, so both are reported as
		// turned down for good.
		PermissionUtils.checkMorePermissions(activity, both, callBack);
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_SMS, true);
		// CAMERA is now granted and READ_SMS has a rationale, so only READ_SMS comes back as
		// turned down.
		PermissionUtils.checkMorePermissions(activity, both, callBack);
		// The request asks only for the missing READ_SMS, with request code 7.
		PermissionUtils.requestMorePermissions(activity, both, 7);
		shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
		// Both permissions are now granted, so the callback hears granted.
		PermissionUtils.checkMorePermissions(activity, both, callBack);

		assertEquals(Arrays.asList("for good [" + both[0] + ", " + both[1] + "]",
				"down [" + both[1] + "]", "granted"), calls);
		assertArrayEquals(new String[] {both[1]},
				shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);
	}

	@Test
	public void pagerIndicatorDrawsOutlinedDotsAndTheFilledOne() {
		PagerIndicator dots = new PagerIndicator(app);
		dots.setCount(3);
		dots.setPosition(1, 0);
		// At 40 px tall the dots sit on y = 20.
		layout(dots, 200, MeasureSpec.makeMeasureSpec(40, MeasureSpec.EXACTLY));
		Bitmap bitmap = Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888);
		dots.draw(new Canvas(bitmap));
		// Radius 8, 56 px apart, centred: dots at x = 44, 100, 156 on y = 20.
		assertEquals(Color.BLACK, bitmap.getPixel(100, 20)); // filled: page 1
		for (int x : new int[] {44, 156}) {
			assertEquals(0, Color.alpha(bitmap.getPixel(x, 20))); // hollow inside
			assertEquals(Color.BLACK, bitmap.getPixel(x - 8, 20)); // on the outline
		}
		// x 72 lies halfway between the first two dots.
		assertEquals(0, Color.alpha(bitmap.getPixel(72, 20))); // nothing between dots
	}
}
