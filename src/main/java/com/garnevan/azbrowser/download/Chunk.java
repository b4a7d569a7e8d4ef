/*
 * Mutable holder for one piece of a download task: the owning task id and its own id, a begin/end
 * pair of long bounds, a second tempBegin/tempEnd pair, and completed, paused and error flags with
 * an int last-error code. Members are plain accessors without checks; only addTempBegin computes a
 * value.
 */
package com.garnevan.azbrowser.download;

public class Chunk {

	private int taskId;
	private int id;

	private long begin;
	private long end;

	private boolean completed;
	private boolean paused;
	private boolean error;
	private int lastError;

	private long tempBegin;
	private long tempEnd;

	public Chunk() {
		this.id = 0;
	}
	/**
	 * Sets only the task id; id keeps the int default 0, as with the no-argument constructor.
	 */
	public Chunk(int task_id) {
		this.taskId = task_id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public int getTaskId() {
		return taskId;
	}

	public void setBegin(long begin) {
		this.begin = begin;
	}

	public long getBegin() {
		return begin;
	}

	public void setEnd(long end) {
		this.end = end;
	}

	public long getEnd() {
		return end;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public boolean isCompleted() {
		return completed;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public boolean isPaused() {
		return paused;
	}

	public void setHasError(boolean b) {
		this.error = b;
	}

	public boolean hasError() {
		return error;
	}

	public void setLastError(int error) {
		this.lastError = error;
	}

	public int getLastError() {
		return lastError;
	}

	public void setTempBegin(long begin) {
		this.tempBegin = begin;
	}

	/**
	 * Moves tempBegin forward by length without touching begin or checking tempEnd; for example, a
	 * tempBegin of 1000 plus 512 gives 1512.
	 */
	public void addTempBegin(long length) {
		this.tempBegin += length;
	}

	public long getTempBegin() {
		return this.tempBegin;
	}

	public void setTempEnd(long end) {
		this.tempEnd = end;
	}

	public long getTempEnd() {
		return tempEnd;
	}
}
