package com.garnevan.azbrowser.download.core.chunkWorker;

import com.garnevan.azbrowser.R;
import com.garnevan.azbrowser.download.Chunk;
import com.garnevan.azbrowser.download.FileUtils;
import com.garnevan.azbrowser.download.Task;
import com.garnevan.azbrowser.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Joins the chunk files into the final file on its own thread.
 */
public class ReBuilder extends Thread {
    private List<Chunk> chunks;
    private Task task;
    private Moderator moderator;

    public ReBuilder(Task task, List<Chunk> chunks, Moderator moderator) {
        this.chunks = chunks;
        this.task = task;
        this.moderator = moderator;
    }

    @Override
    public void run() {
        moderator.listener.OnDownloadRebuildStart(task.getId());
        File file = FileUtils.create(task.getSavePath(), task.getFileName());
        // Rewritten from the start, so a file left by an earlier download or a failed rebuild
        // does not stay in front. The stream is closed however the rebuild ends.
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            byte[] buffer = new byte[1024];
            int len;
            // Chunks are written in list order, which must be their byte order.
            for (Chunk chunk : chunks) {
                FileInputStream inputStream = FileUtils.getInputStream(task.getChunkPath(), String.valueOf(chunk.getId()));
                while ((len = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, len);
                }
                inputStream.close();
                outputStream.flush();
            }
            // Reached only when every chunk was copied. On any exception the chunk files and rows
            // stay, and the task is paused so that a start rebuilds it.
            moderator.onRebuildFinished(task, chunks);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            moderator.onRebuildFailed(task);
        } catch (Exception e) { //other error(full memory, unwrite permission,...)
            Utils.showToastFromBackground(R.string.toast_can_not_create_file_error, false);
            e.printStackTrace();
            moderator.onRebuildFailed(task);
        }
    }
}
