package com.torriria.savorphone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Parcel;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.view.View;
import android.widget.GridView;

import com.google.gson.Gson;
import com.torriria.savorphone.infovo.ModelPic;
import com.torriria.savorphone.service.CreateVideoThumbnailsService;
import com.torriria.savorphone.service.LocalFtpService;
import com.torriria.savorphone.ui.activity.MainActivity;
import com.torriria.savorphone.ui.activity.PhotoShareActivity;
import com.torriria.savorphone.ui.activity.PhotoShareActivity2;
import com.torriria.savorphone.ui.activity.PhotoShareActivity3;
import com.torriria.savorphone.ui.activity.SlidesActivity;
import com.torriria.savorphone.ui.activity.VideoShareActivity;
import com.torriria.savorphone.util.SavorContants;
import com.torriria.savorphone.util.UnzipFromAssets;
import com.torriria.savorphone.util.VideoUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Jobs 13, 17 and 18: the phone's photos and videos, its media server and its video thumbnails. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MediaStoreProvider media;

    @Before
    public void setUp() {
        SavorContants.clear();
        SavorContants.setLocalHttp("127.0.0.1");
        media = MediaStoreProvider.register();
    }

    @Test
    public void projectionTabPhotoGridSelectsAtMost50AndSlideshowNeedsTwoPhotosAndATv() throws Exception {
        StandIns.box();
        List<String> paths = addPhotos(51);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.projection).performClick();
        shadowOf(main.getMainLooper()).idle();
        main.findViewById(R.id.tv_share_video).performClick();
        assertEquals(VideoShareActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.photo_share).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoShareActivity.class.getName(), next.getComponent().getClassName());
        Activity grid = Robolectric.buildActivity(PhotoShareActivity.class, next).setup().get();
        GridView photos = grid.findViewById(R.id.photos);
        StandIns.waitFor(() -> photos.getAdapter() != null);
        assertEquals(51, photos.getAdapter().getCount());
        ModelPic first = (ModelPic) photos.getAdapter().getItem(0);
        assertEquals(paths.get(0), first.getAssetpath());
        assertEquals(SavorContants.LocalUrl + paths.get(0), first.getAsseturl());

        View show = grid.findViewById(R.id.show);
        View all = grid.findViewById(R.id.checkall);
        grid.findViewById(R.id.choose).performClick();
        assertEquals(View.VISIBLE, grid.findViewById(R.id.bottom).getVisibility());
        all.performClick();
        show.performClick();
        assertEquals("使用该功能需要先配对电视", StandIns.toast());
        assertNull(shadowOf(grid).getNextStartedActivity());

        StandIns.bind();
        show.performClick();
        assertEquals(50, slides(grid).length);
        photos.performItemClick(null, 50, 50);
        assertEquals("最多只能选择50张.", StandIns.toast());
        photos.performItemClick(null, 0, 0);
        photos.performItemClick(null, 50, 50);
        show.performClick();
        assertEquals(paths.subList(1, 51), Arrays.stream(slides(grid)).map(ModelPic::getAssetpath).toList());
        all.performClick();
        photos.performItemClick(null, 3, 3);
        show.performClick();
        assertEquals("请选两张以上照片", StandIns.toast());
        assertNull(shadowOf(grid).getNextStartedActivity());
        photos.performItemClick(null, 0, 0);
        show.performClick();
        ModelPic[] chosen = slides(grid);
        assertEquals(Arrays.asList(paths.get(3), paths.get(0)),
                Arrays.asList(chosen[0].getAssetpath(), chosen[1].getAssetpath()));
    }

    @Test
    public void photoShare2ChooseButtonTogglesModeAndDropsTheSelection() throws Exception {
        List<String> paths = addPhotos(3);
        StandIns.bind();
        Activity grid = Robolectric.buildActivity(PhotoShareActivity2.class).setup().get();
        GridView photos = grid.findViewById(R.id.photos);
        StandIns.waitFor(() -> photos.getAdapter() != null);
        grid.findViewById(R.id.choose).performClick();
        grid.findViewById(R.id.checkall).performClick();
        grid.findViewById(R.id.show).performClick();
        ModelPic[] chosen = slides(grid);
        assertEquals(paths.get(2), chosen[2].getAssetpath());
        grid.findViewById(R.id.choose).performClick();
        assertEquals(View.GONE, grid.findViewById(R.id.bottom).getVisibility());
        grid.findViewById(R.id.show).performClick();
        assertEquals("请选择要添加到幻灯片里的照片", StandIns.toast());
    }

    @Test
    public void photoShare3FillsItsGridThroughALoader() throws Exception {
        List<String> paths = addPhotos(3);
        StandIns.bind();
        Activity grid = Robolectric.buildActivity(PhotoShareActivity3.class).setup().get();
        GridView photos = grid.findViewById(R.id.photos);
        StandIns.waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getCount() > 0);
        assertEquals(3, photos.getAdapter().getCount());
        grid.findViewById(R.id.choose).performClick();
        photos.performItemClick(null, 1, 1);
        photos.performItemClick(null, 2, 2);
        grid.findViewById(R.id.show).performClick();
        ModelPic[] chosen = slides(grid);
        assertEquals(Arrays.asList(paths.get(1), paths.get(2)),
                Arrays.asList(chosen[0].getAssetpath(), chosen[1].getAssetpath()));
    }

    @Test
    public void mediaServerAnswersAFileByItsPathAnd404ForAMissingOne() throws Exception {
        File photo = folder.newFile("my photo.jpg");
        byte[] bytes = {1, 2, 3, 4};
        Files.write(photo.toPath(), bytes);
        ServiceController<LocalFtpService> server = Robolectric.buildService(LocalFtpService.class).create();
        try {
            HttpURLConnection found = get(SavorContants.LocalUrl + photo.getAbsolutePath().replace(" ", "%20"));
            assertEquals(200, found.getResponseCode());
            assertEquals("image/jpeg", found.getContentType());
            assertArrayEquals(bytes, found.getInputStream().readAllBytes());
            assertEquals(404, get(SavorContants.LocalUrl + folder.getRoot().getAbsolutePath() + "/none.jpg")
                    .getResponseCode());
        } finally {
            server.destroy();
        }
    }

    @Test
    public void thumbnailCheckStartsTheServiceForExactlyTheVideosThatLackOne() throws Exception {
        addVideo(1, true, true);
        addVideo(2, true, false);
        addVideo(3, false, false);
        addVideo(4, true, false);
        Application app = RuntimeEnvironment.getApplication();
        VideoUtil.checkVideos(new ContextWrapper(app) {
            // the platform copies (parcels) the intent when the service is started
            @Override
            public ComponentName startService(Intent service) {
                Parcel parcel = Parcel.obtain();
                parcel.writeParcelable(service, 0);
                parcel.setDataPosition(0);
                Intent copy = parcel.readParcelable(Intent.class.getClassLoader(), Intent.class);
                parcel.recycle();
                return super.startService(copy);
            }
        });
        Intent thumbs = shadowOf(app).getNextStartedService();
        assertEquals(CreateVideoThumbnailsService.class.getName(), thumbs.getComponent().getClassName());
        assertEquals(Arrays.asList("4", "2"), thumbs.getStringArrayListExtra("orgids"));

        Robolectric.buildService(CreateVideoThumbnailsService.class, thumbs).create().startCommand(0, 1);
        StandIns.waitFor(() -> media.thumbnails.size() == 2);
        assertEquals(Arrays.asList("4 Point(512, 384)", "2 Point(512, 384)"), media.thumbnails);
    }

    @Test
    public void unzipFromAssetsMakesTheFoldersOfNestedFiles() throws Exception {
        ByteArrayOutputStream archive = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(archive)) {
            zip.putNextEntry(new ZipEntry("a/b/c.txt"));
            zip.write("hi".getBytes());
        }
        File apk = folder.newFile("assets.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/x.zip"));
            zip.write(archive.toByteArray());
        }
        AssetManager assets = AssetManager.class.getConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        File out = new File(folder.getRoot(), "out");
        UnzipFromAssets.unZip(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        }, "x.zip", out.getPath(), false);
        assertEquals("hi", new String(Files.readAllBytes(new File(out, "a/b/c.txt").toPath())));
    }

    /** Adds n JPEG/PNG photos and a newer GIF; returns the photos' paths, newest first. */
    private List<String> addPhotos(int n) throws IOException {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i <= n; i++) {
            File file = folder.newFile("photo" + i + (i == 0 ? ".gif" : ".jpg"));
            Files.write(file.toPath(), new byte[] {(byte) i});
            MediaStoreProvider.add(Images.Media.EXTERNAL_CONTENT_URI, "_data", file.getAbsolutePath(),
                    "title", "photo" + i, "_size", file.length(),
                    "mime_type", i == 0 ? "image/gif" : i % 2 == 0 ? "image/png" : "image/jpeg",
                    "datetaken", i == 0 ? n + 1 : i);
            if (i > 0) {
                paths.add(0, file.getAbsolutePath());
            }
        }
        return paths;
    }

    /** Adds video id (newer for a higher id), its file when onDisk, and its thumbnail row when thumbnail. */
    private void addVideo(int id, boolean onDisk, boolean thumbnail) throws IOException {
        File file = new File(folder.getRoot(), "video" + id + ".mp4");
        if (onDisk) {
            Files.write(file.toPath(), new byte[] {(byte) id});
        }
        MediaStoreProvider.add(Video.Media.EXTERNAL_CONTENT_URI, "_id", id, "_data", file.getAbsolutePath(), "datetaken", id);
        if (thumbnail) {
            MediaStoreProvider.add(Video.Thumbnails.EXTERNAL_CONTENT_URI, "video_id", id,
                    "_data", folder.newFile("thumb" + id + ".jpg").getAbsolutePath());
        }
    }

    private static HttpURLConnection get(String url) throws IOException {
        return (HttpURLConnection) new URL(url).openConnection();
    }

    /** The slideshow the grid has opened: the photos it was given. */
    private static ModelPic[] slides(Activity grid) {
        Intent next = shadowOf(grid).getNextStartedActivity();
        assertEquals(SlidesActivity.class.getName(), next.getComponent().getClassName());
        return new Gson().fromJson(next.getStringExtra("mCheckPicList"), ModelPic[].class);
    }
}
