/*
 * Downloads one chunk of a task on its own thread into a file named after the chunk id in the
 * task's chunk folder, reporting each read to the Moderator. The request covers tempBegin to
 * tempEnd, and tempBegin advances with every write so that a retry resumes where it stopped. Up to
 * five attempts are made, cut short by an interrupt, a pause or an HTTP failure. At the end the
 * completed, paused, error and last-error flags are copied onto the chunk and handed to
 * onChunkUpdated.
 */
package com.garnevan.azbrowser.download.core.chunkWorker;

import com.garnevan.azbrowser.constant.DownloadConstants;
import com.garnevan.azbrowser.download.Chunk;
import com.garnevan.azbrowser.download.FileUtils;
import com.garnevan.azbrowser.download.Task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

class ChunkDownloader extends Thread {
    private final Task task;
    private final Chunk chunk;
    private final Moderator moderator;
    /**
     * Set by pause from the Moderator's side and checked in every loop condition here, so a pause
     * ends both the retry loop and the read loop.
     */
    private boolean paused = false;
    private boolean hasError = false;
    private boolean completed = false;
    private int lastError = -1;

    ChunkDownloader(Task task, Chunk chunk, Moderator moderator) {
        this.task = task;
        this.chunk = chunk;
        this.moderator = moderator;
    }

    void pause() {
        paused = true;
    }

    @Override
    public void run() {
        int retry = 0;
        HttpURLConnection httpURLConnection = null;
        while (retry < 5
                && !this.isInterrupted()
                && !paused) {
            try {
                URL url = new URL(task.getDownloadUrl());
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setConnectTimeout(10000);
                httpURLConnection.setReadTimeout(15000);

                // a temp end of zero means the range is open-ended
                if (chunk.getTempEnd() != 0L) {
                    String bytesRange = "bytes=" + chunk.getTempBegin() + "-" + chunk.getTempEnd();
                    // Without this header the whole resource is requested from the start, which is
                    // what a single chunk whose temp end was reset to zero gets.
                    httpURLConnection.setRequestProperty("Range", bytesRange);
                }

                httpURLConnection.connect();
                int responseCode = httpURLConnection.getResponseCode();
                // A 403 gives error 2. Any code other than 200 or 206, a 416 too, gives error 3.
                // Both end the attempts.
                if (responseCode != HttpURLConnection.HTTP_PARTIAL
                        & responseCode != HttpURLConnection.HTTP_OK
                        && responseCode != HttpURLConnection.HTTP_FORBIDDEN) {
                    hasError = true;
                    lastError = DownloadConstants.ERROR_UNHANDLED_HTTP_RESPONSE_CODE;
                    break;
                } else if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
                    hasError = true;
                    lastError = DownloadConstants.ERROR_LINK_BROKEN;
                    break;
                }

                InputStream inputStream = httpURLConnection.getInputStream();
                File file = new File(FileUtils.getAbsolutePath(task.getChunkPath(), String.valueOf(chunk.getId())));
                // Append mode keeps bytes from earlier runs, matching the resume offset set in
                // Moderator.start. A single chunk always starts over, so its file is rewritten.
                FileOutputStream fos = new FileOutputStream(file, task.getNumberOfChunks() != 1);

                byte[] buffer = new byte[18];
                int len;
                if (task.getNumberOfChunks() == 1) {
                    while (!this.isInterrupted()
                            && !paused
                            && (len = inputStream.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                        moderator.onBytesReceived(chunk.getTaskId(), len);
                        chunk.addTempBegin(len);
                    }
                    // For a single chunk the real size is known only now, from the bytes written,
                    // and it is stored with the task.
                    task.setSize(file.length());
                    moderator.saveTask(task);
                } else {
                    // The range end is inclusive, so reading continues until tempBegin passes
                    // tempEnd. Example: a range of 0 to 999 stops once tempBegin reaches 1000.
                    while (!this.isInterrupted()
                            && !paused
                            && chunk.getTempBegin() <= chunk.getTempEnd()
                            && (len = inputStream.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                        moderator.onBytesReceived(chunk.getTaskId(), len);
                        chunk.addTempBegin(len);
                    }
                }

                fos.flush();
                fos.close();
                httpURLConnection.disconnect();
                //completed
                hasError = false;
                // If an interrupt stopped the reading, the chunk is reported as neither completed
                // nor in error.
                if (this.isInterrupted()) break;
                completed = true;
                break;
            } catch (MalformedURLException e) {
                // A malformed URL is not retried: it leaves run as an unchecked exception, so
                // onChunkUpdated is not reached for this chunk.
                throw new RuntimeException(e);
            } catch (IOException e) {
                hasError = true;
                lastError = DownloadConstants.ERROR_IO_GENERAL;
                // The 3-second wait is skipped when stopping; an interrupt during the wait
                // restores the interrupt flag and leaves the retry loop.
                if (!this.isInterrupted() && !paused) {
                    try {
                        Thread.sleep(3000L);
                    } catch (InterruptedException ex) {
                        this.interrupt();
                        break;
                    }
                }
                if (task.getNumberOfChunks() == 1) {
                    // A single chunk cannot resume, so its offsets go back to zero and the next
                    // attempt requests the whole file without a Range header and rewrites the
                    // chunk file.
                    chunk.setTempBegin(0L);
                    chunk.setTempEnd(0L);
                } else {
                    // If the whole range was already received, the failure is ignored and the
                    // chunk ends completed, without error.
                    if (chunk.getTempBegin() > chunk.getTempEnd()) {
                        hasError = false;
                        completed = true;
                        break;
                    }
                }
                retry++;
            } catch (Exception e) {
                e.printStackTrace();
                hasError = true;
                // Other exceptions use up an attempt but leave lastError as it was.
                retry++;
            }
        }

        // Every exit from the loop arrives here, so the Moderator learns how this chunk ended and
        // drops its thread.
        chunk.setCompleted(completed);
        chunk.setPaused(paused);
        chunk.setHasError(hasError);
        chunk.setLastError(lastError);
        moderator.onChunkUpdated(chunk);
    }
}
