/*
 * Built empty and filled through setters on success, or built from an exception, which leaves
 * isSuccess false and data null.
 */
package com.galreren.makeup.model;

/**
 * Outcome of a background job: success with its data, or the error that stopped it.
 */
public class ResultModel<T> {
	private boolean isSuccess;
	private T data;
	private Exception error;

	public ResultModel() {
	}

	public ResultModel(Exception error) {
		this.isSuccess = false;
		this.error = error;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	/**
	 * Nothing ties this flag to data or error; callers set each of them separately.
	 */
	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public Exception getError() {
		return error;
	}

	public void setError(Exception error) {
		this.error = error;
	}
}
