/*
 * LoginResutlModel extends this unchanged, so login and sign-up share one shape.
 */
package com.galreren.makeup.model;

/**
 * Response of user/create and user/update, with the user in data.
 */
public class SignUpResultModel {
	public String result;
	public String errorDescription;
	public SignUpDataModel data;
}
