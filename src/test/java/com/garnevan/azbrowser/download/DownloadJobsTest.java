/*
 * Robolectric tests of the download pipeline and the downloads screen against a local HTTP server.
 * Utils calls send intents to DownloadService; deliverStartedService hands each to one service
 * instance, whose confirm dialog the tests answer, and the task and chunk rows are then read
 * through DownloadDbTracker. Task states are compared as numbers: 2 while chunks run, 3 when
 * paused, 5 when complete and 6 when failed, as the tests use them. A latch holds every response
 * after its first 1000 bytes so a pause or remove lands mid-download, and waitFor polls while
 * running main-looper work. The later tests fill the database directly and drive
 * DownloadActivity's list, filter dialog and selection menu.
 */
package com.garnevan.azbrowser.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.SubMenu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.garnevan.azbrowser.R;
import com.garnevan.azbrowser.constant.AppConstants;
import com.garnevan.azbrowser.download.database.DownloadDbTracker;
import com.garnevan.azbrowser.utils.Utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
    /**
     * A fixed seed gives the same 100000 bytes on every run, and downloaded files are compared to
     * them byte for byte.
     */
    private static final byte[] DATA = new byte[100000];

    static {
        new Random(7).nextBytes(DATA);
    }

    private HttpServer server;
    /** Each response sends 1000 bytes, then waits here, so a pause lands mid-download. */
    private volatile CountDownLatch gate = new CountDownLatch(0);
    private Application app;
    private DownloadDbTracker db;
    private DownloadService service;
    private int startId;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // The tracker opened here reads the same database the service and screen write, and is
        // closed in tearDown.
        db = new DownloadDbTracker(app);
        // Port 0 lets the system pick a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each response needs its own thread: with the server's single default thread, one
        // response waiting on the latch would stall the others.
        server.setExecutor(Executors.newCachedThreadPool());
        // Serves byte ranges with a length.
        HttpHandler ranged = ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            // No Range header means the whole file with status 200.
            int from = 0, to = DATA.length - 1;
            if (range != null) {
                // An open range such as "bytes=25000-" gives from 25000 and to 99999, so 75000
                // bytes follow with status 206 and Content-Range "bytes 25000-99999/100000".
                String[] bounds = range.substring("bytes=".length()).split("-", -1);
                from = Integer.parseInt(bounds[0]);
                if (!bounds[1].isEmpty()) to = Integer.parseInt(bounds[1]);
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + DATA.length);
            }
            ex.sendResponseHeaders(range != null ? 206 : 200, to - from + 1);
            send(ex, from, to + 1);
        };
        server.createContext("/ranged.bin", ranged);
        // Holds only the first half: a range starting past it gets 416, with a text body.
        server.createContext("/short.bin", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            // Starts below 50000 are served like the ranged path; a start at or beyond that gets
            // 416 with a short text body.
            if (Integer.parseInt(range.substring("bytes=".length()).split("-")[0]) < DATA.length / 2) {
                ranged.handle(ex);
                return;
            }
            byte[] body = "out of range".getBytes();
            ex.sendResponseHeaders(416, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        // Ignores ranges and sends no length.
        server.createContext("/plain.bin", ex -> {
            // A length of 0 makes the server send the body chunked with no Content-Length, and the
            // Range header is never read, so each request restarts at byte 0.
            ex.sendResponseHeaders(200, 0);
            send(ex, 0, DATA.length);
        });
        server.start();
    }

    private void send(HttpExchange ex, int from, int to) {
        try (OutputStream out = ex.getResponseBody()) {
            // For from 25000 and to 50000, first is 26000; a range shorter than 1000 bytes is sent
            // whole before waiting.
            int first = Math.min(to, from + 1000);
            out.write(DATA, from, first - from);
            out.flush();
            // Once the first part is flushed the client has data on disk, and the rest waits until
            // the test counts the latch down.
            gate.await();
            out.write(DATA, first, to - first);
        } catch (IOException | InterruptedException ignored) {
            // the client went away (pause)
        }
    }

    @After
    public void tearDown() {
        // Releasing the latch first lets any response still waiting finish or fail before the
        // server stops.
        gate.countDown();
        server.stop(0);
        db.close();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Worker threads move on their own, while dialogs and notification updates are posted to the
     * main looper, so each poll also runs that queue; the deadline is 30 seconds.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    /** Hands the service intent that the app just sent to the (one) running DownloadService. */
    private void deliverStartedService() {
        // The first intent creates the service; later intents go to the same instance, with a
        // rising start id as the system would give.
        Intent intent = shadowOf(app).getNextStartedService();
        if (service == null) {
            service = Robolectric.buildService(DownloadService.class, intent).create().get();
        }
        service.onStartCommand(intent, 0, ++startId);
        idle();
    }

    private int state(int taskId) {
        return db.getTaskInfoFromId(taskId).getState();
    }

    private long chunkBytes(int taskId) {
        Task task = db.getTaskInfoFromId(taskId);
        long bytes = 0;
        for (Chunk chunk : db.getChunksFromTaskId(taskId)) {
            // Each chunk's file is named by its id under the task's chunk path; their sizes add up
            // to the bytes received.
            bytes += FileUtils.size(task.getChunkPath(), String.valueOf(chunk.getId()));
        }
        return bytes;
    }

    private boolean allChunksStarted(int taskId, int count) {
        Task task = db.getTaskInfoFromId(taskId);
        // True only while the task runs with the expected number of chunk rows and every chunk
        // file already holds data, that is, every chunk has connected and now waits on the latch.
        if (task.getState() != 2 || db.getChunksFromTaskId(taskId).size() != count) return false;
        for (Chunk chunk : db.getChunksFromTaskId(taskId)) {
            if (FileUtils.size(task.getChunkPath(), String.valueOf(chunk.getId())) == 0) return false;
        }
        return true;
    }

    private Intent notificationAction(int titleRes) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The action's PendingIntent is opened to get the saved intent, which the tests pass
        // straight to onStartCommand instead of firing it.
        Notification notification = shadowOf(nm).getNotification(102);
        if (notification != null && notification.actions != null) {
            for (Notification.Action action : notification.actions) {
                if (app.getString(titleRes).equals(action.title.toString())) {
                    return shadowOf(action.actionIntent).getSavedIntent();
                }
            }
        }
        return null;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void confirmedDownloadsRunInChunksAndSurvivePauseAndResume() throws Exception {
        // A closed latch keeps every chunk waiting after its first 1000 bytes until the pause has
        // been sent.
        gate = new CountDownLatch(1);
        Utils.startDownload(app, "file.bin", url("/ranged.bin"), "application/octet-stream", DATA.length);
        deliverStartedService();

        // Confirm dialog: rename, pick a new folder, remember it, start.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.findViewById(R.id.rename_file).performClick();
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.edit_value)).setText("renamed.bin");
        click(rename, AlertDialog.BUTTON_POSITIVE);
        confirm.findViewById(R.id.pick_directory).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        picker.findViewById(R.id.btn_new_directory).performClick();
        AlertDialog newFolder = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) newFolder.findViewById(R.id.edit_value)).setText("picked");
        click(newFolder, AlertDialog.BUTTON_POSITIVE);
        click(picker, AlertDialog.BUTTON_POSITIVE);
        ((CheckBox) confirm.findViewById(R.id.checkbox)).setChecked(true);
        // The checked box makes the picked folder the saved default, which the second download
        // below relies on.
        click(confirm, AlertDialog.BUTTON_POSITIVE);

        File picked = new File(AppConstants.DEFAULT_SAVE_DIRECTORY, "picked");
        assertEquals(picked.getAbsolutePath(), service.preferenceManager.getSavedDirectory());

        // Known size with ranges: four chunks; pause all and start all from the notification.
        waitFor(() -> allChunksStarted(1, 4) && notificationAction(R.string.btn_title_pause) != null);
        service.onStartCommand(notificationAction(R.string.btn_title_pause), 0, ++startId);
        // The latch opens only after the pause, so the waiting chunks see the pause instead of
        // finishing.
        gate.countDown();
        waitFor(() -> state(1) == 3 && notificationAction(R.string.btn_title_start) != null);
        // Fewer bytes than the file size on disk proves the pause stopped the chunks partway.
        assertTrue(chunkBytes(1) < DATA.length);
        service.onStartCommand(notificationAction(R.string.btn_title_start), 0, ++startId);
        waitFor(() -> state(1) == 5);
        assertArrayEquals(DATA, Files.readAllBytes(new File(picked, "renamed.bin").toPath()));
        // After the chunks are joined into the final file their rows are deleted.
        assertTrue(db.getChunksFromTaskId(1).isEmpty());

        // Unknown size (as "save link" sends): one chunk, restarted on resume; remembered folder.
        gate = new CountDownLatch(1);
        // A size of 0 stands for an unknown size and gives one chunk; the dialog then only needs
        // confirming, since the remembered folder is used.
        Utils.startDownload(app, "plain.bin", url("/plain.bin"), "text/html", 0L);
        deliverStartedService();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> allChunksStarted(2, 1));
        Utils.pauseDownload(app, 2);
        deliverStartedService();
        gate.countDown();
        waitFor(() -> state(2) == 3);
        assertTrue(chunkBytes(2) < DATA.length);
        // The server ignores ranges, so the single chunk starts over; the exact byte match shows
        // no leftover part was kept.
        Utils.startDownload(app, 2);
        deliverStartedService();
        waitFor(() -> state(2) == 5);
        assertArrayEquals(DATA, Files.readAllBytes(new File(picked, "plain.bin").toPath()));

        waitFor(() -> notificationAction(R.string.btn_title_exit) != null);
        // The exit action stops the service itself.
        service.onStartCommand(notificationAction(R.string.btn_title_exit), 0, ++startId);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** The start task's probe gets a 404: the task fails (6) and the service shows its toast. */
    @Test
    public void refusedDownloadFailsWithTheOutdatedLinkToast() throws Exception {
        Utils.startDownload(app, "gone.bin", url("/gone.bin"), "application/octet-stream", 10L);
        deliverStartedService();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> app.getString(R.string.toast_url_outdated).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(6, state(1));
        // The failed task leaves no chunk rows behind.
        assertTrue(db.getChunksFromTaskId(1).isEmpty());
    }

    /** The server's file is shorter than the size given: a range past its end gets 416 and fails the task. */
    @Test
    public void aRangePastTheServersFileFailsTheDownload() throws Exception {
        Utils.startDownload(app, "short.bin", url("/short.bin"), "application/octet-stream", DATA.length);
        deliverStartedService();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        // Waiting for either end state lets a wrong finish fail at once instead of timing out.
        waitFor(() -> state(1) == 5 || state(1) == 6);
        assertEquals(6, state(1));
        // The failed task and its files are removed so nothing is left for later tests.
        Utils.removeDownload(app, 1, true);
        deliverStartedService();
    }

    /** A chunk whose last bytes came in just as the pause landed is full on disk but paused in its row. */
    @Test
    public void aChunkFilledAsThePauseLandedDoesNotKeepTheTaskPaused() throws Exception {
        gate = new CountDownLatch(1);
        startConfirmed("late.bin");
        waitFor(() -> allChunksStarted(1, 4));
        Utils.pauseDownload(app, 1);
        deliverStartedService();
        gate.countDown();
        waitFor(() -> state(1) == 3);
        Task task = db.getTaskInfoFromId(1);
        Chunk first = db.getChunksFromTaskId(1).get(0);
        File chunkFile = new File(FileUtils.getAbsolutePath(task.getChunkPath(), String.valueOf(first.getId())));
        // Bytes on disk start at the chunk's begin, so the file ends at begin plus its length; the
        // write appends from there up to end inclusive, filling the chunk.
        int from = (int) (first.getBegin() + chunkFile.length());
        try (OutputStream out = new FileOutputStream(chunkFile, true)) {
            out.write(DATA, from, (int) first.getEnd() + 1 - from);
        }
        // Starting again must see the full chunk and finish the task, not leave it paused.
        Utils.startDownload(app, 1);
        deliverStartedService();
        waitFor(() -> state(1) == 5);
        assertArrayEquals(DATA, Files.readAllBytes(new File(task.getSavePath(), "late.bin").toPath()));
    }

    private static RecyclerView laidOutList(DownloadActivity activity) {
        RecyclerView list = activity.mRecyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static String statusText(RecyclerView list, int row) {
        // The row's speed and size text also carries the state word, such as "Paused" or
        // "Completed".
        return ((DownloadAdapter.DownloadItemViewHolder) list.findViewHolderForAdapterPosition(row))
                .mSpeedSizeTv.getText().toString();
    }

    private static void filter(DownloadActivity activity, int type, int time, int state) {
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        idle();
        DownloadFilterDialog filter = (DownloadFilterDialog) activity.getSupportFragmentManager().findFragmentByTag("filter_fragment");
        // The three spinners are set by position: file type, time and state.
        filter.spinnerTypes.setSelection(type);
        filter.spinnerTime.setSelection(time);
        filter.spinnerState.setSelection(state);
        ((android.support.v7.app.AlertDialog) filter.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog posts the click: run it, so the new load has begun before a test waits for it.
        idle();
    }

    private void startConfirmed(String name) {
        Utils.startDownload(app, name, url("/ranged.bin"), "application/octet-stream", DATA.length);
        deliverStartedService();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
    }

    /** Removed mid-way, a download stops: no chunk thread throws, and its row and chunk files go. */
    @Test
    public void removingARunningDownloadStopsItQuietly() throws Exception {
        // Exceptions thrown on chunk threads are collected here instead of killing the test; the
        // handler is reset once they have stopped.
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        gate = new CountDownLatch(1);
        startConfirmed("running.bin");
        waitFor(() -> allChunksStarted(1, 4));
        File temp = new File(db.getTaskInfoFromId(1).getChunkPath());
        // Removing with its file while every chunk waits on the latch; opening the latch
        // afterwards makes each chunk write into a task that is gone.
        Utils.removeDownload(app, 1, true);
        deliverStartedService();
        gate.countDown();
        // The download is over only when no thread of class ChunkDownloader is still alive.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getSimpleName().equals("ChunkDownloader")));
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals(new ArrayList<Throwable>(), thrown);
        assertNull(db.getTaskInfoFromId(1));
        // The chunk folder is left empty, and no chunk file of the removed task remains.
        assertEquals(0, temp.list().length);
    }

    /** A completed row whose file is gone sends a remove at each bind; the second one finds no task. */
    @Test
    public void completedRowWithoutItsFileIsRemovedOnce() throws Exception {
        // A completed task whose file does not exist in the folder.
        Task gone = new Task("gone.txt", url("/gone.txt"), "text/plain", app.getFilesDir().getPath(), 5);
        gone.setState(5);
        db.insertTask(gone);
        final DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        waitFor(() -> activity.mProgressBar.getVisibility() == View.GONE);
        // Marking row 0 changed and laying out again binds the row a second time, which sends a
        // second remove intent.
        laidOutList(activity).getAdapter().notifyItemChanged(0);
        laidOutList(activity);
        deliverStartedService();
        deliverStartedService();
        // Both intents are handed to the service; the second finds the task already gone, and no
        // further intent follows.
        assertNull(db.getTaskInfoFromId(1));
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** The same URL downloaded again after "From list" replaces the file left in the folder. */
    @Test
    public void downloadingAgainAfterRemovingFromTheListRewritesTheFile() throws Exception {
        for (int run = 0; run < 2; run++) {
            startConfirmed("again.bin");
            // The emptied table gives each new task id 1.
            waitFor(() -> db.getTaskInfoFromId(1) != null && state(1) == 5);
            // Removing with false keeps the file on disk, so the second run meets an existing file
            // of the same name.
            Utils.removeDownload(app, 1, false);
            deliverStartedService();
        }
        // The second run wrote to the same name, and the file holds exactly one copy of DATA.
        assertArrayEquals(DATA, Files.readAllBytes(new File(AppConstants.DEFAULT_SAVE_DIRECTORY, "again.bin").toPath()));
    }

    /** A folder in the way of the file fails the rebuild: the task is paused, and a start rebuilds it. */
    @Test
    public void aFailedRebuildPausesTheTaskAndAStartRebuildsIt() throws Exception {
        File blocker = new File(AppConstants.DEFAULT_SAVE_DIRECTORY, "blocked.bin");
        // A folder with the target file's name makes writing the final file fail, and the task
        // ends paused.
        blocker.mkdirs();
        startConfirmed("blocked.bin");
        waitFor(() -> state(1) == 3);
        // With the folder gone, a plain start rebuilds the file from the chunks already
        // downloaded.
        blocker.delete();
        Utils.startDownload(app, 1);
        deliverStartedService();
        waitFor(() -> state(1) == 5);
        assertArrayEquals(DATA, Files.readAllBytes(blocker.toPath()));
    }

    /** An image row's holder takes a paused download that then rebuilds: its thumbnail shows and starts nothing. */
    @Test
    public void aReusedRowShowsAndActsForItsOwnItemOnly() throws Exception {
        // An empty image file that cannot be decoded; it must still stay listed without a remove
        // being sent.
        new File(app.getFilesDir(), "photo.png").createNewFile();
        Task photo = new Task("photo.png", url("/photo.png"), "image/*", app.getFilesDir().getPath(), 5);
        photo.setState(5);
        db.insertTask(photo);
        final DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        // Without an item animator, changes are bound at the next layout with no pending
        // animation.
        activity.mRecyclerView.setItemAnimator(null);
        waitFor(() -> activity.mProgressBar.getVisibility() == View.GONE);
        laidOutList(activity);
        Task part = new Task("part.bin", url("/ranged.bin"), "application/octet-stream", app.getFilesDir().getPath(), 1000);
        part.setState(3);
        db.insertTask(part);
        // The state filter at position 2 leaves only the paused task, so the holder that showed
        // the image now shows it.
        filter(activity, 0, 0, 2);
        waitFor(() -> activity.mProgressBar.getVisibility() == View.GONE && activity.mRecyclerView.getAdapter().getItemCount() == 1);
        DownloadAdapter.DownloadItemViewHolder row = (DownloadAdapter.DownloadItemViewHolder) laidOutList(activity).findViewHolderForAdapterPosition(0);
        assertEquals(View.VISIBLE, row.mThumbnail.getVisibility());
        // The empty image file fails to decode; it stays listed.
        assertNull(shadowOf(app).getNextStartedService());
        // Task 2's rebuild start is reported to the screen; after the next layout the reused
        // holder must still act only for its own item.
        activity.OnDownloadRebuildStart(2);
        idle();
        laidOutList(activity);
        row.mThumbnail.performClick();
        // Tapping the thumbnail starts no service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** Two filters whose lists have the same size and states still swap the rows shown. */
    @Test
    public void changingTheFilterShowsTheRowsOfTheNewFilter() throws Exception {
        for (String[] file : new String[][]{{"song.mp3", "audio/mpeg"}, {"photo.png", "image/png"}}) {
            Task task = new Task(file[0], url("/" + file[0]), file[1], app.getFilesDir().getPath(), 5);
            task.setState(5);
            db.insertTask(task);
        }
        final DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        final DownloadAdapter adapter = (DownloadAdapter) activity.mRecyclerView.getAdapter();
        waitFor(() -> activity.mProgressBar.getVisibility() == View.GONE);
        // "Completed" lists the same rows, but the icon shows the filter in use.
        filter(activity, 0, 0, 3);
        waitFor(() -> activity.mProgressBar.getVisibility() == View.GONE);
        assertEquals(R.drawable.ic_filter_yellow, shadowOf(activity.mToolbar.getMenu().findItem(R.id.action_filter).getIcon()).getCreatedFromResId());
        // A type filter that keeps one of the two rows.
        filter(activity, 4, 0, 0);
        waitFor(() -> activity.mProgressBar.getVisibility() == View.GONE && adapter.getItemCount() == 1);
        // A filter whose list has the same size and states as the last one must still swap in the
        // photo row.
        filter(activity, 2, 1, 3);
        waitFor(() -> activity.mProgressBar.getVisibility() == View.GONE);
        assertEquals("photo.png", adapter.getDownloadItems().get(0).getFileName());
    }

    @Test
    public void downloadsScreenListsFiltersAndActsOnSelectedItems() throws Exception {
        File dir = new File(app.getFilesDir(), "dl");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "done.txt"))) {
            out.write("hello".getBytes());
        }
        // A completed task whose file exists, and a paused one listed before it.
        Task done = new Task("done.txt", url("/done.txt"), "text/plain", dir.getPath(), 5);
        done.setState(5);
        db.insertTask(done);
        Task paused = new Task("part.mp3", url("/part.mp3"), "audio/mpeg", dir.getPath(), 1000);
        paused.setState(3);
        db.insertTask(paused);

        // A share target for the share action.
        ComponentName target = new ComponentName("x.share", "x.share.Target");
        // An activity that takes ACTION_SEND for any type gives the share provider a target at
        // position 0.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(target);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(target, new IntentFilter(Intent.ACTION_SEND, "*/*"));
        final DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        waitFor(() -> activity.mProgressBar.getVisibility() == View.GONE);
        RecyclerView list = laidOutList(activity);
        assertTrue(statusText(list, 0).contains("Paused"));
        assertTrue(statusText(list, 1).contains("Completed"));

        // Renaming an unfinished file is refused.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        shadowOf(activity).clickMenuItem(R.id.action_rename);
        assertEquals(activity.getString(R.string.toast_can_not_rename_uncompleted_file), ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.action_stop_select_mode);

        // Filter on state "Completed".
        filter(activity, 0, 0, 3);
        waitFor(() -> activity.mProgressBar.getVisibility() == View.GONE && activity.mRecyclerView.getAdapter().getItemCount() == 1);
        list = laidOutList(activity);
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();

        // Detail, share, rename.
        shadowOf(activity).clickMenuItem(R.id.action_detail);
        AlertDialog detail = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("done.txt", shadowOf(detail).getTitle().toString());
        assertTrue(shadowOf(detail).getMessage().toString().contains("text/plain"));
        // The share action provider fills a new submenu with targets; item id 0 is the one target
        // added above.
        SubMenu shareTargets = new MenuBuilder(activity).addSubMenu("share");
        MenuItemCompat.getActionProvider(activity.mToolbar.getMenu().findItem(R.id.action_share_download_items))
                .onPrepareSubMenu(shareTargets);
        shareTargets.performIdentifierAction(0, 0);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared stream points at the file itself.
        assertEquals(new File(dir, "done.txt").getPath(), ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        shadowOf(activity).clickMenuItem(R.id.action_rename);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.edit_value)).setText("renamed.txt");
        click(rename, AlertDialog.BUTTON_POSITIVE);
        assertTrue(new File(dir, "renamed.txt").exists());

        // Move one folder up.
        list = laidOutList(activity);
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        shadowOf(activity).clickMenuItem(R.id.action_move);
        AlertDialog move = ShadowAlertDialog.getLatestAlertDialog();
        // Going one folder up from dl moves the file into the app's files folder.
        move.findViewById(R.id.btn_directory_up).performClick();
        click(move, AlertDialog.BUTTON_POSITIVE);
        final File moved = new File(app.getFilesDir(), "renamed.txt");
        final DownloadAdapter adapter = (DownloadAdapter) activity.mRecyclerView.getAdapter();
        // The move finishes off the main thread, so the test waits for the row's saved path to
        // change.
        waitFor(() -> moved.getPath().equals(adapter.getDownloadItems().get(0).getSaveAddress()));

        // A tap opens the file.
        list = laidOutList(activity);
        // A tap on a completed row opens its file with ACTION_VIEW.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(moved.getPath(), view.getData().getPath());

        // Delete with file, through the service.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        shadowOf(activity).clickMenuItem(R.id.action_delete_selected_items);
        // The negative button deletes the file as well, through the service intent delivered next.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        deliverStartedService();
        assertFalse(moved.exists());
        assertEquals(0, adapter.getItemCount());
    }
}
