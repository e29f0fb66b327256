/*
 * Inherits id, username, email, password, dateofbirth and avatar, and adds two fields.
 */
package com.galreren.makeup.model;

/**
 * User fields sent to user/create and user/update; avatar is a local file path here.
 */
public class SignUpInputModel extends SignUpDataModel {
	public String facebookid;
	public String device;
}
