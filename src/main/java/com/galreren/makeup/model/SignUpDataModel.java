/*
 * SignUpInputModel extends this with facebookid and device, and SignUpResultModel wraps it as
 * data.
 */
package com.galreren.makeup.model;

/**
 * A user as the server sends it; avatar is the picture's path on the server.
 */
public class SignUpDataModel {
	public String id;
	public String username;
	public String email;
	public String password;
	public String dateofbirth;
	public String avatar;
}
