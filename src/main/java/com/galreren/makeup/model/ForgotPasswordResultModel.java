/*
 * Carries only a status and an error text; there is no data field.
 */
package com.galreren.makeup.model;

/**
 * Response of user/resetpassword.
 */
public class ForgotPasswordResultModel {
	public String result;
	public String errorDescription;
}
